/*
 * Holds one trip record with plain getters and setters. The trip number, trip day and active flag
 * are ints, and the guids, type, time stamp and minimum and maximum dates are unparsed Strings.
 * Unlike Trip, nothing here derives the maximum date from the minimum, so both are stored exactly
 * as given.
 */
package com.fenrotix.mitigation.beans;

public class TripInfo
{
  /**
   * This int flag reads as 0 until setActive is called, like trip and tripDay.
   */
  private int active;
  private String guidTx;
  private String lossGuid;
  private String maxDate;
  private String minDate;
  private String timeStamp;
  private int trip;
  private int tripDay;
  private String tripType;
  
  public String getGuidTx()
  {
    return this.guidTx;
  }
  
  public void setGuidTx(String paramString)
  {
    this.guidTx = paramString;
  }
  
  public String getLossGuid()
  {
    return this.lossGuid;
  }
  
  public void setLossGuid(String paramString)
  {
    this.lossGuid = paramString;
  }
  
  public String getTimeStamp()
  {
    return this.timeStamp;
  }
  
  public void setTimeStamp(String paramString)
  {
    this.timeStamp = paramString;
  }
  
  public int getTrip()
  {
    return this.trip;
  }
  
  public void setTrip(int paramInt)
  {
    this.trip = paramInt;
  }
  
  public int getTripDay()
  {
    return this.tripDay;
  }
  
  public void setTripDay(int paramInt)
  {
    this.tripDay = paramInt;
  }
  
  public String getTripType()
  {
    return this.tripType;
  }
  
  public void setTripType(String paramString)
  {
    this.tripType = paramString;
  }
  
  public int getActive()
  {
    return this.active;
  }
  
  public void setActive(int paramInt)
  {
    this.active = paramInt;
  }
  
  public String getMinDate()
  {
    return this.minDate;
  }
  
  public void setMinDate(String paramString)
  {
    this.minDate = paramString;
  }
  
  public String getMaxDate()
  {
    return this.maxDate;
  }
  
  public void setMaxDate(String paramString)
  {
    this.maxDate = paramString;
  }
}
