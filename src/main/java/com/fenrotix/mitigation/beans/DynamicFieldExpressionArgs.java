/*
 * Holds one argument row for a field expression: its id, the owning expression id, an argument
 * code, a project group code, a default value and an active flag, all stored and returned as given
 * by plain accessors.
 */
package com.fenrotix.mitigation.beans;

public class DynamicFieldExpressionArgs {

    private String id;
    private String expressionId;
    private String argCd;
    private String projectGrpCd;
    private String defVal;
    private String active;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExpressionId() {
        return expressionId;
    }

    public void setExpressionId(String expressionId) {
        this.expressionId = expressionId;
    }

    public String getArgCd() {
        return argCd;
    }

    public void setArgCd(String argCd) {
        this.argCd = argCd;
    }

    public String getProjectGrpCd() {
        return projectGrpCd;
    }

    public void setProjectGrpCd(String projectGrpCd) {
        this.projectGrpCd = projectGrpCd;
    }

    public String getDefVal() {
        return defVal;
    }

    public void setDefVal(String defVal) {
        this.defVal = defVal;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }
}
