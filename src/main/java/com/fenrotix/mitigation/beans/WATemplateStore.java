/*
 * Mutable record for one stored template: string identifiers for the row, project and template,
 * two description texts, audit stamps, an active marker, an integer tag and a timestamp string.
 * Every accessor passes values through unchanged, with no checks or conversions, so nulls and any
 * text format are kept as given.
 */
package com.fenrotix.mitigation.beans;

public class WATemplateStore {
    private String _guidTx;
    private String _projectIdTx;
    private String _templateIdTx;
    private String _templateDesc;
    /**
     * The active marker is a String here, unlike the int active fields of the other beans, so
     * callers must compare it as text.
     */
    private String _active;
    private String _creationDt;
    private String _creationUid;
    private String _updateDt;
    private String _updateUserId;
    /**
     * The only numeric field; it reads as 0 until set.
     */
    private int _tag;
    /**
     * Kept as raw text, with no parsing and no link to the creation and update dates enforced.
     */
    private String _timeStamp;
	/**
	 * A second description kept apart from _templateDesc; neither getter falls back to the other.
	 */
	private String _templateClassicDesc;
   

    public String get_guidTx() {
        return _guidTx;
    }

    public void set_guidTx(String _guidTx) {
        this._guidTx = _guidTx;
    }

    public String get_projectIdTx() {
        return _projectIdTx;
    }

    public void set_projectIdTx(String _projectIdTx) {
        this._projectIdTx = _projectIdTx;
    }

    public String get_templateIdTx() {
        return _templateIdTx;
    }

    public void set_templateIdTx(String _templateIdTx) {
        this._templateIdTx = _templateIdTx;
    }

    public String get_templateDesc() {
        return _templateDesc;
    }

    public void set_templateDesc(String _templateDesc) {
        this._templateDesc = _templateDesc;
    }

    public String get_active() {
        return _active;
    }

    public void set_active(String _active) {
        this._active = _active;
    }

    public String get_creationDt() {
        return _creationDt;
    }

    public void set_creationDt(String _creationDt) {
        this._creationDt = _creationDt;
    }

    public String get_creationUid() {
        return _creationUid;
    }

    public void set_creationUid(String _creationUid) {
        this._creationUid = _creationUid;
    }

    public String get_updateDt() {
        return _updateDt;
    }

    public void set_updateDt(String _updateDt) {
        this._updateDt = _updateDt;
    }

    public String get_updateUserId() {
        return _updateUserId;
    }

    public void set_updateUserId(String _updateUserId) {
        this._updateUserId = _updateUserId;
    }

    public int get_tag() {
        return _tag;
    }

    public void set_tag(int _tag) {
        this._tag = _tag;
    }

    public String get_timeStamp() {
        return _timeStamp;
    }

    public void set_timeStamp(String _timeStamp) {
        this._timeStamp = _timeStamp;
    }

    public String get_templateClassicDesc() {
        return _templateClassicDesc;
    }

    public void set_templateClassicDesc(String _templateClassicDesc) {
        this._templateClassicDesc = _templateClassicDesc;
    }
}
