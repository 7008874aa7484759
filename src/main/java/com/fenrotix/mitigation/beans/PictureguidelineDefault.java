package com.fenrotix.mitigation.beans;

/**
 * A default picture guideline of a franchise and primary account.
 */
public class PictureguidelineDefault {

    private String id;
    private String code;
    private String type;
    private String category;
    private String displayname;
    private String masswg;
    private String entityQ;
    private String validQ;
    private String programid;
    private String programName;
    private String franid;
    private String primaryAcct;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getMasswg() {
        return masswg;
    }

    public void setMasswg(String masswg) {
        this.masswg = masswg;
    }

    public String getEntityQ() {
        return entityQ;
    }

    public void setEntityQ(String entityQ) {
        this.entityQ = entityQ;
    }

    public String getValidQ() {
        return validQ;
    }

    public void setValidQ(String validQ) {
        this.validQ = validQ;
    }

    public String getProgramid() {
        return programid;
    }

    public void setProgramid(String programid) {
        this.programid = programid;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getFranid() {
        return franid;
    }

    public void setFranid(String franid) {
        this.franid = franid;
    }

    public String getPrimaryAcct() {
        return primaryAcct;
    }

    public void setPrimaryAcct(String primaryAcct) {
        this.primaryAcct = primaryAcct;
    }
}
