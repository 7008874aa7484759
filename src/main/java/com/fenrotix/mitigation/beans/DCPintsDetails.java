/*
 * Holds five float values, an int method code and a guid string for one record, each with a plain
 * getter and setter and no calculation between them. The floats start at 0 and the guid at null
 * until set.
 */
package com.fenrotix.mitigation.beans;

public class DCPintsDetails {

    private float pintsDtl,cfmDtl, pints, cfm,totCft;
    /**
     * Unset instances read 0, and nothing here limits which codes may be stored.
     */
    private int dtlMethodUsed;
    private String dcGuid;

    public String getDcGuid() {
        return dcGuid;
    }

    public void setDcGuid(String dcGuid) {
        this.dcGuid = dcGuid;
    }

    public int getDtlMethodUsed() {
        return dtlMethodUsed;
    }

    public void setDtlMethodUsed(int dtlMethodUsed) {
        this.dtlMethodUsed = dtlMethodUsed;
    }

    public float getPints() {
        return pints;
    }

    public void setPints(float pints) {
        this.pints = pints;
    }

    public float getCfm() {
        return cfm;
    }

    public void setCfm(float cfm) {
        this.cfm = cfm;
    }

    public float getPintsDtl() {
        return pintsDtl;
    }

    public void setPintsDtl(float pintsDtl) {
        this.pintsDtl = pintsDtl;
    }

    public float getCfmDtl() {
        return cfmDtl;
    }

    public void setCfmDtl(float cfmDtl) {
        this.cfmDtl = cfmDtl;
    }

    public void setTotCft(float totCft) {
        this.totCft=totCft;
    }

    public float getTotCft() {
       return totCft;
    }
}
