package com.fenrotix.mitigation.beans;

/**
 * A picture guideline of a program: which pictures a loss needs, with its validation status and the icon shown for it.
 */
public class Pictureguideline {

    private String code;
    private String type;
    private String masswg;
    private String entityQ;
    private String displayname;
    private String projectid;
    private String category;
    private String displayType;
    private String programId;
    private String programCode;
    private String programName;
    private int statusCode;
    private int visibilityCode;
    private int iconCode;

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

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getProjectid() {
        return projectid;
    }

    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getProgramCode() {
        return programCode;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getVisibilityCode() {
        return visibilityCode;
    }

    public void setVisibilityCode(int visibilityCode) {
        this.visibilityCode = visibilityCode;
    }

    public int getIconCode() {
        return iconCode;
    }

    public void setIconCode(int iconCode) {
        this.iconCode = iconCode;
    }
}
