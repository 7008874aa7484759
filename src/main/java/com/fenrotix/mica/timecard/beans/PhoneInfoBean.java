/*
 * Plain holder of three public String fields, tied to a work order by _woId.
 */
package com.fenrotix.mica.timecard.beans;

public class PhoneInfoBean {
    public String _phType;
    public String _phNo;
    public String _woId;
}
