/*
 * Describes one equipment movement for upload and turns it into JSON with Gson. Eighteen String
 * fields cover the equipment, its bar code, the project and site, franId and primaryAccount, and
 * the mover and time of the move, and every setter stores its argument unchanged. toJsonStrig
 * serializes the whole object, and the SerializedName annotations fix each JSON key to the exact
 * text given. Renaming a Java field therefore leaves its key unchanged as long as the annotation
 * stays.
 */
package com.fenrotix.mitigation.beans;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class TPEUploadInfo
{
  /**
   * The annotation pins the JSON key to MICAEquipmentSubType, upper-case prefix included, so a
   * rename of this field keeps the same key only if the annotation value is kept.
   */
  @SerializedName("MICAEquipmentSubType")
  private String MICAEquipmentSubType;
  @SerializedName("MICAEquipmentType")
  private String MICAEquipmentType;
  @SerializedName("barCodeID")
  private String barCodeID;
  @SerializedName("barCodeText")
  private String barCodeText;
  @SerializedName("equipmentId")
  private String equipmentId;
  @SerializedName("equipmentName")
  private String equipmentName;
  @SerializedName("equipmentSource")
  private String equipmentSource;
  @SerializedName("equipmentType")
  private String equipmentType;
  @SerializedName("equipmentTypeId")
  private String equipmentTypeId;
  @SerializedName("equipmentUniqueId")
  private String equipmentUniqueId;
  @SerializedName("franId")
  private String franId;
  @SerializedName("moverFirstName")
  private String moverFirstName;
  @SerializedName("moverLastName")
  private String moverLastName;
  @SerializedName("primaryAccount")
  private String primaryAccount;
  @SerializedName("projectId")
  private String projectId;
  @SerializedName("siteId")
  private String siteId;
  @SerializedName("siteType")
  private String siteType;
  /**
   * whenMoved is a String, so Gson writes whatever text was set, with no date formatting.
   */
  @SerializedName("whenMoved")
  private String whenMoved;
  
  /**
   * The accessors do no trimming or null handling, so null values pass straight through to
   * toJsonStrig.
   */
  public String getPrimaryAccount()
  {
    return this.primaryAccount;
  }
  
  public void setPrimaryAccount(String paramString)
  {
    this.primaryAccount = paramString;
  }
  
  public String getFranId()
  {
    return this.franId;
  }
  
  public void setFranId(String paramString)
  {
    this.franId = paramString;
  }
  
  public String getEquipmentUniqueId()
  {
    return this.equipmentUniqueId;
  }
  
  public void setEquipmentUniqueId(String paramString)
  {
    this.equipmentUniqueId = paramString;
  }
  
  public String getEquipmentSource()
  {
    return this.equipmentSource;
  }
  
  public void setEquipmentSource(String paramString)
  {
    this.equipmentSource = paramString;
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
  
  public String getEquipmentName()
  {
    return this.equipmentName;
  }
  
  public void setEquipmentName(String paramString)
  {
    this.equipmentName = paramString;
  }
  
  public String getEquipmentType()
  {
    return this.equipmentType;
  }
  
  public void setEquipmentType(String paramString)
  {
    this.equipmentType = paramString;
  }
  
  public String getBarCodeID()
  {
    return this.barCodeID;
  }
  
  public void setBarCodeID(String paramString)
  {
    this.barCodeID = paramString;
  }
  
  public String getBarCodeText()
  {
    return this.barCodeText;
  }
  
  public void setBarCodeText(String paramString)
  {
    this.barCodeText = paramString;
  }
  
  public String getMICAEquipmentType()
  {
    return this.MICAEquipmentType;
  }
  
  public void setMICAEquipmentType(String paramString)
  {
    this.MICAEquipmentType = paramString;
  }
  
  public String getMICAEquipmentSubType()
  {
    return this.MICAEquipmentSubType;
  }
  
  public void setMICAEquipmentSubType(String paramString)
  {
    this.MICAEquipmentSubType = paramString;
  }
  
  public String getProjectId()
  {
    return this.projectId;
  }
  
  public void setProjectId(String paramString)
  {
    this.projectId = paramString;
  }
  
  public String getSiteId()
  {
    return this.siteId;
  }
  
  public void setSiteId(String paramString)
  {
    this.siteId = paramString;
  }
  
  public String getSiteType()
  {
    return this.siteType;
  }
  
  public void setSiteType(String paramString)
  {
    this.siteType = paramString;
  }
  
  public String getWhenMoved()
  {
    return this.whenMoved;
  }
  
  public void setWhenMoved(String paramString)
  {
    this.whenMoved = paramString;
  }
  
  public String getMoverFirstName()
  {
    return this.moverFirstName;
  }
  
  public void setMoverFirstName(String paramString)
  {
    this.moverFirstName = paramString;
  }
  
  public String getMoverLastName()
  {
    return this.moverLastName;
  }
  
  public void setMoverLastName(String paramString)
  {
    this.moverLastName = paramString;
  }
  
  /**
   * Builds a new Gson instance on each call and serializes all eighteen fields under their
   * annotated names. With Gson's default settings, fields that are still null are left out of the
   * output. Example: an object with only projectId set to P1 yields {"projectId":"P1"}.
   */
  public String toJsonStrig()
  {
    return new Gson().toJson(this);
  }
}
