/*
 * Holds one reading: its id, active flag, timestamp, value text, parent id, trip number and a row
 * count, all kept as given, with no validation. Two accessors read the value, one as text and one
 * as a float.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.string.StringUtil;

public class ReadingsData {
    private String _active;
    private String _readingId;
    private String _timeStamp, _readingVal, parentId;
    /**
     * Defaults to 0 until it is set.
     */
    private int trip;
    /**
     * Starts at 0 and changes only through setRowCount.
     */
    private int _rowCount = 0;

    public void setTimeStamp(String val) {
        _timeStamp = val;
    }

    public String timeStamp() {
        return _timeStamp;
    }

    public void setReadingId(String val) {
        _readingId = val;
    }

    public String readingId() {
        return _readingId;
    }

    public void setActive(String val) {
        _active = val;
    }

    public String active() {
        return _active;
    }

    public void setReadingVal(String val) {
        _readingVal = val;
    }

    public String readingVal() {
        // Null or empty text comes back as "", so callers get no null from this accessor.
        return StringUtil.isEmpty(_readingVal) ? "" : _readingVal;
    }

    public float readingValue() {
        // An empty reading counts as 0. Float.parseFloat still throws NumberFormatException on
        // non-numeric text.
        return StringUtil.isEmpty(_readingVal) ? 0 : Float.parseFloat(_readingVal);
    }

    public int getTrip() {
        return trip;
    }

    public void setTrip(int trip) {
        this.trip = trip;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setRowCount(int val) {
        this._rowCount = val;
    }

    public int rowCount() {
        return this._rowCount;
    }
}
