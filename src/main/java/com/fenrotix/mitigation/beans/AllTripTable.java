/*
 * Plain holder of four public String fields, each null until assigned.
 */
package com.fenrotix.mitigation.beans;

public class AllTripTable {

    public String _trip;
    public String _tripDay;
    public String _maxDate;
    public String _minDate;

}
