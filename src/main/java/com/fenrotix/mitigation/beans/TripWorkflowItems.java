/*
 * Data holder for one workflow step: its key, name and description, a validation query string,
 * default, warning and error colour strings, integer flags for default visibility, active state
 * and whether it is required, an order number, and acCode, acType and trip type strings. Apart
 * from the name and description getters, each accessor passes the value through unchanged.
 */
package com.fenrotix.mitigation.beans;

public class TripWorkflowItems {

    private String wfStepKey;
    private String wfStepName;
    private String wfStepDescription;
    /**
     * Kept only as text; nothing in this class runs or checks the query.
     */
    private String wfStepValQry;
    private String wfStepDefColor;
    private String wfStepWarnColor;
    private String wfStepErrColor;
    /**
     * The int flags carry no range check and read as 0 until set.
     */
    private int visibleByDef;
    private int active;
    private int orderNb;
    private int required;
    private String acCode;
    private String acType;
    private String tripType;


    public String getAcCode() {
        return acCode;
    }

    public void setAcCode(String acCode) {
        this.acCode = acCode;
    }

    public String getAcType() {
        return acType;
    }

    public void setAcType(String acType) {
        this.acType = acType;
    }

    public String getTripType() {
        return tripType;
    }

    public void setTripType(String tripType) {
        this.tripType = tripType;
    }

    public String getWfStepKey() {
        return wfStepKey;
    }

    public void setWfStepKey(String wfStepKey) {
        this.wfStepKey = wfStepKey;
    }

    public String getWfStepName() {
        // Prepends three spaces on every read, so the getter never returns exactly what was
        // stored; an unset name comes back as three spaces followed by null.
        return "   "+ this.wfStepName;
    }

    public void setWfStepName(String wfStepName) {
        this.wfStepName = wfStepName;
    }

    public String getWfStepDescription() {
        // Prepends five spaces in the same way; an unset description reads as five spaces followed
        // by null.
        return "     "+this.wfStepDescription;
    }

    public void setWfStepDescription(String wfStepDescription) {
        this.wfStepDescription = wfStepDescription;
    }

    public String getWfStepValQry() {
        return wfStepValQry;
    }

    public void setWfStepValQry(String wfStepValQry) {
        this.wfStepValQry = wfStepValQry;
    }

    public String getWfStepDefColor() {
        return wfStepDefColor;
    }

    public void setWfStepDefColor(String wfStepDefColor) {
        this.wfStepDefColor = wfStepDefColor;
    }

    public String getWfStepWarnColor() {
        return wfStepWarnColor;
    }

    public void setWfStepWarnColor(String wfStepWarnColor) {
        this.wfStepWarnColor = wfStepWarnColor;
    }

    public String getWfStepErrColor() {
        return wfStepErrColor;
    }

    public void setWfStepErrColor(String wfStepErrColor) {
        this.wfStepErrColor = wfStepErrColor;
    }

    public int getVisibleByDef() {
        return visibleByDef;
    }

    public void setVisibleByDef(int visibleByDef) {
        this.visibleByDef = visibleByDef;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getOrderNb() {
        return orderNb;
    }

    public void setOrderNb(int orderNb) {
        this.orderNb = orderNb;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }
}
