/*
 * Mutable holder for one property of a project: the project id plus a property code, name and
 * value, all strings returned exactly as set.
 */
package com.fenrotix.mitigation.beans;

public class ProjectProprety {
    private String projectId;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * Unlike PropertyDetails, these getters return null for unset fields rather than an empty
     * string.
     */
    private String _propCd;
    private String _propName;
    private String _propValue;

    public String get_propCd() {
        return _propCd;
    }

    public void set_propCd(String _propCd) {
        this._propCd = _propCd;
    }

    public String get_propName() {
        return _propName;
    }

    public void set_propName(String _propName) {
        this._propName = _propName;
    }

    public String get_propValue() {
        return _propValue;
    }

    public void set_propValue(String _propValue) {
        this._propValue = _propValue;
    }

}
