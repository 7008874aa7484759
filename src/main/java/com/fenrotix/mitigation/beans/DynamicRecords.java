/*
 * One saved record of a dynamic form, linking a form id, a project id and a parent given by id and
 * type, with an active flag and a creation date and user. All values are Strings with plain
 * accessors, and unset fields stay null.
 */
package com.fenrotix.mitigation.beans;

public class DynamicRecords {
    /**
     * Public, so the id can be read or overwritten directly as well as through get_id and set_id.
     */
    public String _id;
    private String _formId;
    private String _projId;
    /**
     * Parent id and parent type travel as a pair; the id alone does not say which kind of parent
     * it names.
     */
    private String _parentId;
    private String _parentType;
    private String _active;
    private String _crDate;
    private String _crUserId;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_formId() {
        return _formId;
    }

    public void set_formId(String _formId) {
        this._formId = _formId;
    }

    public String get_projId() {
        return _projId;
    }

    public void set_projId(String _projId) {
        this._projId = _projId;
    }

    public String get_parentId() {
        return _parentId;
    }

    public void set_parentId(String _parentId) {
        this._parentId = _parentId;
    }

    public String get_parentType() {
        return _parentType;
    }

    public void set_parentType(String _parentType) {
        this._parentType = _parentType;
    }

    public String get_active() {
        return _active;
    }

    public void set_active(String _active) {
        this._active = _active;
    }

    public String get_crDate() {
        return _crDate;
    }

    public void set_crDate(String _crDate) {
        this._crDate = _crDate;
    }

    public String get_crUserId() {
        return _crUserId;
    }

    public void set_crUserId(String _crUserId) {
        this._crUserId = _crUserId;
    }
}
