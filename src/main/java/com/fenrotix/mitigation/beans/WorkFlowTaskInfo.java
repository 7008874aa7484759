package com.fenrotix.mitigation.beans;

/**
 * One trip of the loss workflow: its number, day and date range.
 */
public class WorkFlowTaskInfo {

    private int trip;
    private String tripDay;
    private int tripDate;
    private String tripType;
    private String minDate;
    private String maxDate;
    private boolean finalTrip;
    private boolean isNew;

    public int getTrip() {
        return trip;
    }

    public void setTrip(int trip) {
        this.trip = trip;
    }

    public String getTripDay() {
        return tripDay;
    }

    public void setTripDay(String tripDay) {
        this.tripDay = tripDay;
    }

    public int getTripDate() {
        return tripDate;
    }

    public void setTripDate(int tripDate) {
        this.tripDate = tripDate;
    }

    public String getTripType() {
        return tripType;
    }

    public void setTripType(String tripType) {
        this.tripType = tripType;
    }

    public void setMinDate(String minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(String maxDate) {
        this.maxDate = maxDate;
    }

    public void setFinalTrip(boolean finalTrip) {
        this.finalTrip = finalTrip;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
