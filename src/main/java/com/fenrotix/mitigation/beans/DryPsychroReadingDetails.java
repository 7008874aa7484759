/*
 * Carries one psychrometric reading and formats it for display. Setters store the raw values. Most
 * string getters return "" in place of empty text. Temperature and RelativeHumidity show zero as
 * blank. The comment note is cleaned as it is read, and the meter text is cut down to a whole
 * number as it is stored. Name is the only member that reaches the database, through two
 * GenericDAO lookups keyed by the parent log id.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.math.BigDecimal;

public class DryPsychroReadingDetails {
    private String chmaberGuId;
    private String chmaberNm;
    private String logParentId;
    private String logIdNb;
    private String logNm;
    private String dehuNm;
    /**
     * These start at zero, and Temperature and RelativeHumidity treat zero as "no reading", so a
     * reading that is really 0.0 also shows as blank.
     */
    private double temp = 0d;
    private double rh = 0d;
    private double gpp = 0d;
    private double gd = 0d;
    private String tStamp;
    private String logGuId;
    private String logcd;
    private String commentId;
    private String commentNote;
    /**
     * Starts as "" so getMeter returns empty text, not null, until setMeter receives non-empty
     * input.
     */
    private String meterReading = "";
    private String meterGuId;
    private String logType;
    private int trip;
    private int tripDay;

    public DryPsychroReadingDetails()
    {

    }

    public void setChamberNm(String chmaberNm)
    {
        this.chmaberNm = chmaberNm;
    }

    public void setChamberGuId(String guid)
    {
        this.chmaberGuId = guid;
    }

    public void setLogParentId(String parentId)
    {
        this.logParentId = parentId;
    }

    public void setLogGuId(String guid)
    {
        this.logGuId = guid;
    }

    public void setLogIdNb(String logIdNb)
    {
        this.logIdNb = logIdNb;
    }

    public String getLogIdNb()
    {
        return this.logIdNb;
    }

    public void setLogNm(String logNm)
    {
        this.logNm = logNm;
    }

    public void setDehuNm(String name)
    {
        this.dehuNm = name;
    }

    public void setTemp(double temper)
    {
        this.temp = temper;
    }

    public void setRh(double rh)
    {
        this.rh = rh;
    }

    public void setGpp(double gpp)
    {
        this.gpp = gpp;
    }

    public void setGd(double gd)
    {
        this.gd = gd;
    }

    public void setLogCd(String logcd)
    {
        this.logcd = logcd;
    }

    public void setTimeStamp(String stamp)
    {
        this.tStamp = stamp;
    }

    /**
     * Passes the stored stamp straight to DateUtil, null included; getTimeOnLy checks for
     * emptiness first.
     */
    public String getFormmatedTimeStamp()
    {
        return DateUtil.formatTo12Hours(tStamp);
    }

    public void setCommentId(String commentId)
    {
        this.commentId = commentId;
    }

    public void setCommentNote(String note)
    {
        this.commentNote = note;
    }

    public String getCommentId()
    {
        if (!StringUtil.isEmpty(commentId))
            return commentId;
        return "";
    }

    /**
     * Rewrites the stored note on each call, so the cleanup is kept; running it again finds
     * nothing more to change. The first call drops every "%26#xA;" and the second turns "%26quot;"
     * into "&".
     */
    public String getCommentNote()
    {
        if (!StringUtil.isEmpty(commentNote)) {
            commentNote = commentNote.replaceAll("%26#xA;", "");
            commentNote = commentNote.replaceAll("%26quot;", "&");
            return commentNote;
        }
        return "";
    }

    public String getChamberNm()
    {
        if (!StringUtil.isEmpty(chmaberNm))
            return chmaberNm;
        return "";
    }

    public String getChamberGuid()
    {
        if (!StringUtil.isEmpty(chmaberGuId))
            return chmaberGuId;
        return "";
    }

    public String getParentId()
    {
        if (!StringUtil.isEmpty(logParentId))
            return logParentId;
        return "";
    }

    public String getLogNm()
    {
        if (!StringUtil.isEmpty(logNm))
            return logNm;
        return "";
    }

    public String getTimeStamp()
    {
        if (!StringUtil.isEmpty(tStamp))
            return tStamp;
        return "";
    }

    public String getTimeOnLy() {
        // Falls back to "--" when there is no timestamp, so the time formatter only sees non-empty
        // text.
        return StringUtil.isEmpty(getTimeStamp()) ? "--" : DateUtil.formatTo12HoursTime(getTimeStamp());
    }

    public double getTemp()
    {
        return this.temp;
    }

    public double getRh()
    {
        return this.rh;
    }

    /**
     * Returns "" for 0.0, otherwise the text StringUtil.toString gives, for example for 72.5.
     */
    public String Temperature()
    {
        double temper = this.temp;
        if (temper == 0d) {
            return "";
        } else {
            return StringUtil.toString(temper);
        }

    }

    public String RelativeHumidity()
    {
        double rh = this.rh;
        if (rh == 0d) {
            return "";
        } else {
            return StringUtil.toString(rh);
        }
    }

    public double getGpp()
    {
        return this.gpp;
    }

    public double getGd()
    {
        return this.gd;
    }

    public String getGuId()
    {
        return this.logGuId;
    }

    public String getLogCd()
    {
        return this.logcd;
    }

    public int getTrip()
    {
        return this.trip;
    }

    public int getTripDay()
    {
        return this.tripDay;
    }

    public void setTrip(int trip)
    {
        this.trip = trip;
    }

    public void setTripDay(int trpDay)
    {
        this.tripDay = trpDay;
    }

    /**
     * Empty or null input leaves the previous reading in place. BigDecimal.intValue drops the
     * fraction toward zero, so "12.7" is stored as "12" and "-3.9" as "-3". Text that is not a
     * number makes the BigDecimal constructor throw NumberFormatException.
     */
    public void setMeter(String meter)
    {
        if (!StringUtil.isEmpty(meter)) {
            BigDecimal m = new BigDecimal(meter);
            meterReading = String.valueOf(m.intValue());
        }
    }

    public void setMeterGuId(String guid)
    {
        this.meterGuId = guid;
    }

    public String getMeter()
    {
        return meterReading;
    }

    public String getMeterGuId()
    {
        return meterGuId;
    }

    public void setLogType(String insType)
    {
        this.logType = insType;
    }

    public String getLogtype()
    {
        return this.logType;
    }

    /**
     * Both lookups use logParentId. A chamber log found with "1" supplies the base name; otherwise
     * logNm is used. A non-empty dehumidifier name is added in brackets, so log "LGR 1" with
     * dehumidifier "D-2" gives "LGR 1[D-2]".
     */
    public String Name()
    {
        String dehuName = GenericDAO.getDehuNameByDlogGuid(this.logParentId);
        DryLog dc = GenericDAO.getDryChamberLog(this.logParentId, "1");
        if (dc != null) {
            if (!StringUtil.isEmpty(dehuName)) {
                return dc.get_log_nm() + "[" + dehuName + "]";
            }
            return dc.get_log_nm();
        }
        if (!StringUtil.isEmpty(dehuName)) {
            return this.logNm + "[" + dehuName + "]";
        }
        return this.logNm;
    }

}
