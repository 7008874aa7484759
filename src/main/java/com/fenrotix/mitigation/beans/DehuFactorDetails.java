/*
 * Holds one item under a factor: its key, an int id, a name, a description and a float value whose
 * sign is dropped on both write and read.
 */
package com.fenrotix.mitigation.beans;

public class DehuFactorDetails
{

	private String dehuFactor;
	/**
	 * This is a primitive int, so an item whose id was never set reads as 0.
	 */
	private int factorItemId;
	private String factorItemName;
	private String factorItemDesc;
	private float factorItemValue;

	public String getDehuFactor()
	{
		return dehuFactor;
	}

	public void setDehuFactor(String dehuFactor)
	{
		this.dehuFactor = dehuFactor;
	}

	public int getFactorItemId()
	{
		return factorItemId;
	}

	public void setFactorItemId(int factorItemId)
	{
		this.factorItemId = factorItemId;
	}

	public String getFactorItemName()
	{
		return factorItemName;
	}

	public void setFactorItemName(String factorItemName)
	{
		this.factorItemName = factorItemName;
	}

	public String getFactorItemDesc()
	{
		return factorItemDesc;
	}

	public void setFactorItemDesc(String factorItemDesc)
	{
		this.factorItemDesc = factorItemDesc;
	}

	/**
	 * Math.abs is applied here as well as in the setter, so the value comes back without a sign
	 * either way. For example, setting -2.5f stores 2.5f and returns 2.5f.
	 */
	public float getFactorItemValue()
	{
		return Math.abs(factorItemValue);
	}

	public void setFactorItemValue(float factorItemValue)
	{
		this.factorItemValue = Math.abs(factorItemValue);
	}

}
