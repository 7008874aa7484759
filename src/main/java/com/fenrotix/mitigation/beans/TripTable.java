/*
 * Mutable record for one trip row: text identifiers, audit stamps and a min and max date held as
 * strings, integer trip and trip-day numbers, a day name, a trip type and an integer active flag.
 * Every getter and setter passes values through unchanged, with no parsing, range check or null
 * check.
 */
package com.fenrotix.mitigation.beans;

public class TripTable {
    private String guidTx;
    private String lossId;
    private String creationDt;
    private String updateDt;
    private String creationUserId;
    private String updateUserId;
    /**
     * Both dates stay raw strings; nothing here parses them or checks that minDate comes before
     * maxDate.
     */
    private String maxDate;
    private String minDate;

    /**
     * Unset int fields read as 0, so a trip or trip day that was never set cannot be told apart
     * from an explicit 0.
     */
    private int tripDay;
    private int trip;
    private String lossIdNb;
    private String dayName;
	private String tripType;

    public String getCreationDt() {
        return creationDt;
    }

    public void setCreationDt(String creationDt) {
        this.creationDt = creationDt;
    }

    public String getUpdateDt() {
        return updateDt;
    }

    public void setUpdateDt(String updateDt) {
        this.updateDt = updateDt;
    }

    public String getCreationUserId() {
        return creationUserId;
    }

    public void setCreationUserId(String creationUserId) {
        this.creationUserId = creationUserId;
    }

    public String getUpdateUserId() {
        return updateUserId;
    }

    public void setUpdateUserId(String updateUserId) {
        this.updateUserId = updateUserId;
    }


    public String getLossIdNb() {
        return lossIdNb;
    }

    public void setLossIdNb(String lossIdNb) {
        this.lossIdNb = lossIdNb;
    }

    public String getMinDate() {
        return minDate;
    }

    public void setMinDate(String minDate) {
        this.minDate = minDate;
    }

    public String getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(String maxDate) {
        this.maxDate = maxDate;
    }

    public int getTrip() {
        return trip;
    }

    public void setTrip(int trip) {
        this.trip = trip;
    }

    public int getTripDay() {
        return tripDay;
    }

    public void setTripDay(int tripday) {
        this.tripDay = tripday;
    }

    public String getLossId() {
        return lossId;
    }

    public void setLossId(String lossId) {
        this.lossId = lossId;
    }

    public String getGuidTx() {
        return guidTx;
    }

    public void setGuidTx(String guidTx) {
        this.guidTx = guidTx;
    }

    public String getTripType() {
        return tripType;
    }

    public void setTripType(String tripType) {
        this.tripType = tripType;
    }

    /**
     * Held as an int rather than a boolean, with no limit on its value; it reads as 0 until
     * setActive is called.
     */
    private int active;


    public void setActive(int value) {
        active = value;
    }
  
	
    public int getActive() {
        return active;
    }


    public String getDayName() {
        return dayName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }
}
