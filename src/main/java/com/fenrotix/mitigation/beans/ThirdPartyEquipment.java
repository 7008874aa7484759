/*
 * Holds one piece of equipment: its serial, name, type and source, plus type codes, site and bar
 * code, two String arrays and an int index. Every setter stores its argument unchanged and every
 * getter returns the stored value. The only derived value is getTagString, which joins the serial,
 * name, type and source into one tilde-separated string.
 */
package com.fenrotix.mitigation.beans;

public class ThirdPartyEquipment
{
  private String actualType;
  private String barCodeText;
  /**
   * This is an int, so it reads as 0 until setDefaultDropDownIndex is called.
   */
  private int defaultDropDownIndex;
  private String dehuLogCode;
  private String eqpName;
  private String eqpSerial;
  private String eqpSource;
  private String eqpType;
  private String eqpUniqueId;
  private String equipmentId;
  private String equipmentTypeId;
  private String logCode;
  private String micaDehuId;
  /**
   * Both array setters keep the caller's array reference rather than a copy. Later changes the
   * caller makes to that array show through the getters, which hand out the same array.
   */
  private String[] micaDehuids;
  private String[] micaEqpSubTpeCodes;
  private String micaEquipSubType;
  private String micaEquipType;
  private String siteText;
  /**
   * micaDehuId holds a single value while micaDehuids holds an array. The class keeps the two
   * independent and never fills one from the other.
   */
  private String siteUniqueId;
  
  public String getEqpSerial()
  {
    return this.eqpSerial;
  }
  
  public void setEqpSerial(String paramString)
  {
    this.eqpSerial = paramString;
  }
  
  public String getEqpName()
  {
    return this.eqpName;
  }
  
  public void setEqpName(String paramString)
  {
    this.eqpName = paramString;
  }
  
  public String getEqpType()
  {
    return this.eqpType;
  }
  
  public void setEqpType(String paramString)
  {
    this.eqpType = paramString;
  }
  
  /**
   * Concatenates four fields in a fixed order with a tilde between them, and Java string
   * concatenation turns a null field into the text null. Example: serial S1, name Fan, type Air
   * and source Own give S1~Fan~Air~Own, while an unset serial gives null~Fan~Air~Own. A tilde
   * inside a field is not escaped.
   */
  public String getTagString()
  {
    return this.eqpSerial + "~" + this.eqpName + "~" + this.eqpType + "~" + this.eqpSource;
  }
  
  public String getEqpSource()
  {
    return this.eqpSource;
  }
  
  public void setEqpSource(String paramString)
  {
    this.eqpSource = paramString;
  }
  
  public String getEqpUniqueId()
  {
    return this.eqpUniqueId;
  }
  
  public void setEqpUniqueId(String paramString)
  {
    this.eqpUniqueId = paramString;
  }
  
  public String getLogCode()
  {
    return this.logCode;
  }
  
  public void setLogCode(String paramString)
  {
    this.logCode = paramString;
  }
  
  public String getMicaEquipType()
  {
    return this.micaEquipType;
  }
  
  public void setMicaEquipType(String paramString)
  {
    this.micaEquipType = paramString;
  }
  
  public String getMicaEquipSubType()
  {
    return this.micaEquipSubType;
  }
  
  public void setMicaEquipSubType(String paramString)
  {
    this.micaEquipSubType = paramString;
  }
  
  public String getMicaDehuId()
  {
    return this.micaDehuId;
  }
  
  public void setMicaDehuId(String paramString)
  {
    this.micaDehuId = paramString;
  }
  
  public String getActualType()
  {
    return this.actualType;
  }
  
  public void setActualType(String paramString)
  {
    this.actualType = paramString;
  }
  
  public String getDehuLogCode()
  {
    return this.dehuLogCode;
  }
  
  public void setDehuLogCode(String paramString)
  {
    this.dehuLogCode = paramString;
  }
  
  public String[] getMicaEqpSubTpeCodes()
  {
    return this.micaEqpSubTpeCodes;
  }
  
  public void setMicaEqpSubTpeCodes(String[] paramArrayOfString)
  {
    this.micaEqpSubTpeCodes = paramArrayOfString;
  }
  
  public int getDefaultDropDownIndex()
  {
    return this.defaultDropDownIndex;
  }
  
  public void setDefaultDropDownIndex(int paramInt)
  {
    this.defaultDropDownIndex = paramInt;
  }
  
  public String[] getMicaDehuids()
  {
    return this.micaDehuids;
  }
  
  public void setMicaDehuids(String[] paramArrayOfString)
  {
    this.micaDehuids = paramArrayOfString;
  }
  
  public String getBarCodeText()
  {
    return this.barCodeText;
  }
  
  public void setBarCodeText(String paramString)
  {
    this.barCodeText = paramString;
  }
  
  public String getSiteUniqueId()
  {
    return this.siteUniqueId;
  }
  
  public void setSiteUniqueId(String paramString)
  {
    this.siteUniqueId = paramString;
  }
  
  public String getSiteText()
  {
    return this.siteText;
  }
  
  public void setSiteText(String paramString)
  {
    this.siteText = paramString;
  }
  
  public String getEquipmentId()
  {
    return this.equipmentId;
  }
  
  public void setEquipmentId(String paramString)
  {
    this.equipmentId = paramString;
  }
  
  public String getEquipmentTypeId()
  {
    return this.equipmentTypeId;
  }
  
  public void setEquipmentTypeId(String paramString)
  {
    this.equipmentTypeId = paramString;
  }
}
