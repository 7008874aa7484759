/*
 * Holds one equipment location entry and turns it into Android ContentValues for a database write.
 * Every setter passes its argument through getNotNullString, which delegates to
 * StringUtil.toString, while the getters return the stored field directly, so a field that was
 * never set is still null. toContentValues reads all ten fields through their getters and puts
 * each under a fixed column key.
 */
package com.fenrotix.mitigation.beans;

import android.content.ContentValues;

import com.fenrotix.mitigation.util.string.StringUtil;

public class ThirdPartyCurrentLocation
{
  private String equipmentUniqueId;
  /**
   * The field and its accessors are spelled siteUniueId, but toContentValues writes it under the
   * key SiteUniqueId.
   */
  private String siteUniueId;
  private String siteType;
  private String timeStamp;
  private String status;
  private String synched;
  private String synchedTimeStamp;
  private String timeStampUtc;
  private String statusUpdateUserName;
  private String statusUpdateUserFullName;
  
  /**
   * Every setter normalizes its input here, so changing how StringUtil.toString is called changes
   * all ten setters at once.
   */
  private String getNotNullString(String paramString)
  {
    return StringUtil.toString(paramString);
  }
  
  public String getEquipmentUniqueId()
  {
    return this.equipmentUniqueId;
  }
  
  public void setEquipmentUniqueId(String paramString)
  {
    this.equipmentUniqueId = getNotNullString(paramString);
  }
  
  public String getSiteUniueId()
  {
    return this.siteUniueId;
  }
  
  public void setSiteUniueId(String paramString)
  {
    this.siteUniueId = getNotNullString(paramString);
  }
  
  public String getSiteType()
  {
    return this.siteType;
  }
  
  public void setSiteType(String paramString)
  {
    this.siteType = getNotNullString(paramString);
  }
  
  public String getTimeStamp()
  {
    return this.timeStamp;
  }
  
  public void setTimeStamp(String paramString)
  {
    this.timeStamp = getNotNullString(paramString);
  }
  
  public String getStatus()
  {
    return this.status;
  }
  
  public void setStatus(String paramString)
  {
    this.status = getNotNullString(paramString);
  }
  
  public String getSynched()
  {
    return this.synched;
  }
  
  public void setSynched(String paramString)
  {
    this.synched = getNotNullString(paramString);
  }
  
  public String getSynchedTimeStamp()
  {
    return this.synchedTimeStamp;
  }
  
  public void setSynchedTimeStamp(String paramString)
  {
    this.synchedTimeStamp = getNotNullString(paramString);
  }
  
  public String getTimeStampUtc()
  {
    return this.timeStampUtc;
  }
  
  public void setTimeStampUtc(String paramString)
  {
    this.timeStampUtc = getNotNullString(paramString);
  }
  
  /**
   * Builds a new ContentValues on each call with ten keys. Several key names differ from the field
   * names: synchedTimeStamp goes to SynchTimestamp, timeStampUtc to TIMESTAMPUTC and
   * statusUpdateUserName to StatusUpdaterName, so any column rename must be matched here. A field
   * that was never set is put as a null value rather than omitted.
   */
  public ContentValues toContentValues()
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("EquipmentUniqueId", getEquipmentUniqueId());
    localContentValues.put("SiteUniqueId", getSiteUniueId());
    localContentValues.put("SiteType", getSiteType());
    localContentValues.put("Timestamp", getTimeStamp());
    localContentValues.put("Status", getStatus());
    localContentValues.put("Synched", getSynched());
    localContentValues.put("SynchTimestamp", getSynchedTimeStamp());
    localContentValues.put("TIMESTAMPUTC", getTimeStampUtc());
    localContentValues.put("StatusUpdaterName", getStatusUpdateUserName());
    localContentValues.put("StatusUpdaterFullName", getStatusUpdateUserFullName());
    return localContentValues;
  }
  
  public String getStatusUpdateUserName()
  {
    return this.statusUpdateUserName;
  }
  
  public void setStatusUpdateUserName(String paramString)
  {
    this.statusUpdateUserName = getNotNullString(paramString);
  }
  
  public String getStatusUpdateUserFullName()
  {
    return this.statusUpdateUserFullName;
  }
  
  public void setStatusUpdateUserFullName(String paramString)
  {
    this.statusUpdateUserFullName = getNotNullString(paramString);
  }
}
