/*
 * Holds one psychrometric log's name, code, GUIDs, chamber name, dehumidifier name, id and notes
 * for display. Most accessors store and return values unchanged. The exceptions are getDehuNm,
 * which wraps the name in brackets, and the notes pair, which passes values through
 * StringUtil.toString both ways.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.string.StringUtil;

public class DryPsychrometricLogs {
    private String log_nm;
    private String log_cd;
    private String log_guidTx;
    private String log_chamberNm;
    private String dehuNm;
    private String logIdNb;
    private String dcGuIdTx;
    private String _notes;

    public DryPsychrometricLogs() {
    }

    public void setLogNm(String nm) {
        this.log_nm = nm;
    }

    public void setLogCd(String cd) {
        this.log_cd = cd;
    }

    public void setLogGuId(String g) {
        this.log_guidTx = g;
    }

    public void setLogChamberNm(String n) {
        this.log_chamberNm = n;
    }

    public void setDehuNm(String nm) {
        this.dehuNm = nm;
    }

    public void setLogIdNb(String id) {
        this.logIdNb = id;
    }

    public void setDcGuId(String guid) {
        this.dcGuIdTx = guid;
    }

    public String getLogIdNb() {
        return this.logIdNb;
    }

    /**
     * Adds bracket and space padding, so "D1" comes back as "[ D1 ]"; empty or null gives "" so no
     * empty brackets appear.
     */
    public String getDehuNm() {
        if (StringUtil.isEmpty(dehuNm) == true) {
            return "";
        } else {
            return "[ " + dehuNm + " ]";
        }
    }

    public String getLogNm() {
        return this.log_nm;
    }

    public String getLogCd() {
        return this.log_cd;
    }

    public String getLogGuId() {
        return this.log_guidTx;
    }

    public String getLogChamberNm() {
        return this.log_chamberNm;
    }

    public String getDcGuIdTx() {
        return this.dcGuIdTx;
    }

    public void setNotes(String notes) {
        // Converted when stored and again when read, so getNotes passes through
        // StringUtil.toString even if the field was never set.
        this._notes = StringUtil.toString(notes);

    }

    public String getNotes() {
        return StringUtil.toString(this._notes);
    }
}
