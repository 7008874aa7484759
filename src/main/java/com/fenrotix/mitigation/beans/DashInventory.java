/*
 * Mutable holder for one inventory row. It has nine String fields and one int, each with a plain
 * getter and setter. Nothing is validated or converted, so callers fill it field by field and read
 * the same values back.
 */
package com.fenrotix.mitigation.beans;

public class DashInventory
{

	private String siteUniqueId;
	private String siteType;
	private String franId;
	private String equipmentUniquId;
	private String equipmentType;
	private String equipmentName;
	private String micaEquipmentType;
	/**
	 * The doubled letters in this name appear again in its getter and setter. Code that refers to
	 * the property by name must use this exact spelling.
	 */
	private String micaEquuipmentSubType;
	private String micaDehuId;
	/**
	 * This is a primitive int, so an instance whose value was never set reads as 0 rather than
	 * null. Callers cannot tell an unset value from a stored zero.
	 */
	private int ahamValue;

	public String getSiteUniqueId()
	{
		return siteUniqueId;
	}

	public void setSiteUniqueId(String siteUniqueId)
	{
		this.siteUniqueId = siteUniqueId;
	}

	public String getSiteType()
	{
		return siteType;
	}

	public void setSiteType(String siteType)
	{
		this.siteType = siteType;
	}

	public String getFranId()
	{
		return franId;
	}

	public void setFranId(String franId)
	{
		this.franId = franId;
	}

	public String getEquipmentUniquId()
	{
		return equipmentUniquId;
	}

	public void setEquipmentUniquId(String equipmentUniquId)
	{
		this.equipmentUniquId = equipmentUniquId;
	}

	public String getEquipmentType()
	{
		return equipmentType;
	}

	public void setEquipmentType(String equipmentType)
	{
		this.equipmentType = equipmentType;
	}

	public String getEquipmentName()
	{
		return equipmentName;
	}

	public void setEquipmentName(String equipmentName)
	{
		this.equipmentName = equipmentName;
	}

	public String getMicaEquipmentType()
	{
		return micaEquipmentType;
	}

	public void setMicaEquipmentType(String micaEquipmentType)
	{
		this.micaEquipmentType = micaEquipmentType;
	}

	public String getMicaEquuipmentSubType()
	{
		return micaEquuipmentSubType;
	}

	public void setMicaEquuipmentSubType(String micaEquuipmentSubType)
	{
		this.micaEquuipmentSubType = micaEquuipmentSubType;
	}

	public String getMicaDehuId()
	{
		return micaDehuId;
	}

	public void setMicaDehuId(String micaDehuId)
	{
		this.micaDehuId = micaDehuId;
	}

	public int getAhamValue()
	{
		return ahamValue;
	}

	public void setAhamValue(int ahamValue)
	{
		this.ahamValue = ahamValue;
	}

}
