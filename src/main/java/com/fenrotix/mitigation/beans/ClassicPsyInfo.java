/*
 * Holds the values of one log reading for a chamber as a plain mutable object with getters and
 * setters. It stores names, a code and a date as strings, three float readings (Temp, Rh and Gpp),
 * a dehu name, and the GUIDs that tie the reading to its log and chamber. Nothing is validated, so
 * strings stay null until set.
 */
package com.fenrotix.mitigation.beans;

public class ClassicPsyInfo {


    private String chamberNm;
    private String logCd;
    private String date;
    /**
     * The float readings default to 0 when never set, so an unset reading looks the same as a real
     * zero.
     */
    private float logDetTemp;
    private float logDetRh;
    private float logDetGpp;
    private String dehuName;


    /**
     * Together with logGuid and chamberGuid, these identify the reading and the log and chamber
     * records it belongs to.
     */
    private String logReadingGuid;
    private String logGuid;
    private String chamberGuid;
    private String logNm;


    public String getChamberNm() {
        return chamberNm;
    }

    /**
     * The parameter is named chamberName, but the value is stored in chamberNm and read back by
     * getChamberNm.
     */
    public void setChamberNm(String chamberName) {
        this.chamberNm = chamberName;

    }

    public String getLogCd() {
        return logCd;
    }

    public void setLogCd(String logCd) {
        this.logCd = logCd;
    }

    public float getLogDetTemp() {
        return logDetTemp;
    }

    public void setLogDetTemp(float logDetTemp) {
        this.logDetTemp = logDetTemp;
    }

    public float getLogDetRh() {
        return logDetRh;
    }

    public void setLogDetRh(float logDetRh) {
        this.logDetRh = logDetRh;
    }

    public float getLogDetGpp() {
        return logDetGpp;
    }

    public void setLogDetGpp(float logDetGpp) {
        this.logDetGpp = logDetGpp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDehuName() {
        return dehuName;
    }

    public void setDehuName(String dehuName) {
        this.dehuName = dehuName;
    }

    public String getLogReadingGuid() {
        return logReadingGuid;
    }

    public void setLogReadingGuid(String logReadingGuid) {
        this.logReadingGuid = logReadingGuid;
    }

    public String getLogGuid() {
        return logGuid;
    }

    public void setLogGuid(String logGuid) {
        this.logGuid = logGuid;
    }

    public String getChamberGuid() {
        return chamberGuid;
    }

    public void setChamberGuid(String chamberGuid) {
        this.chamberGuid = chamberGuid;
    }

    public String getLogNm() {
        return logNm;
    }

    public void setLogNm(String logNm) {
        this.logNm = logNm;
    }
}
