/*
 * Carries one loss adjustment row as thirteen string fields, each with a plain getter and setter.
 * Nothing is validated, converted or derived from other fields, so any value callers treat as a
 * number or date stays text and must be parsed by them.
 */
package com.fenrotix.mitigation.beans;

public class CustomLossAdjustment {

    /**
     * All thirteen fields are declared in one statement with no initial value, so on a new
     * instance each reads null until its setter runs.
     */
    private String _lossAdjIdNb, _adjIdNb, _valueDc, _creationDt, _creationUid, _guidTx,_rateDc,_pidTx,
    _active,_priTempId,_adjNotes,_lossIdNb,_lossGuid;

    public String get_lossAdjIdNb() {
        return _lossAdjIdNb;
    }

    public void set_lossAdjIdNb(String lossAdjIdNb) {
        this._lossAdjIdNb = lossAdjIdNb;
    }

    public String get_adjIdNb() {
        return _adjIdNb;
    }

    public void set_adjIdNb(String adjIdNb) {
        this._adjIdNb = adjIdNb;
    }

    /**
     * Two loss references are held, this id and the loss guid below; nothing here keeps them
     * consistent with each other.
     */
    public String get_lossIdNb() {
        return _lossIdNb;
    }

    public void set_lossIdNb(String lossIdNb) {
        this._lossIdNb = lossIdNb;
    }

    /**
     * Stored as text; the setter accepts any string, including one that does not parse as a
     * number.
     */
    public String get_valueDc() {
        return _valueDc;
    }

    public void set_valueDc(String valueDc) {
        this._valueDc = valueDc;
    }

    public String get_creationDt() {
        return _creationDt;
    }

    public void set_creationDt(String creationDt) {
        this._creationDt = creationDt;
    }

    public String get_creationUid() {
        return _creationUid;
    }

    public void set_creationUid(String creationUid) {
        this._creationUid = creationUid;
    }

    public String get_guidTx() {
        return _guidTx;
    }

    public void set_guidTx(String guidTx) {
        this._guidTx = guidTx;
    }

    public String get_rateDc() {
        return _rateDc;
    }
    public void set_rateDc(String rateDc) {
        this._rateDc=rateDc;
    }

    public String get_pidTx()
    {
        return _pidTx;
    }
    public void set_pidTx(String pidTx)
    {
        this._pidTx=pidTx;
    }

    public String get_active()
    {
        return _active;
    }
    public void set_active(String active)
    {
        this._active=active;
    }

    public String get_priTempId()
    {
        return _priTempId;
    }
    public void set_priTempId(String priTempId)
    {
        this._priTempId=priTempId;
    }

    public String get_adjNotes()
    {
        return _adjNotes;
    }
    public void set_adjNotes(String adjNotes)
    {
        this._adjNotes=adjNotes;
    }

    public String get_lossGuid() {
        return _lossGuid;
    }

    public void set_lossGuid(String lossGuid) {
        this._lossGuid = lossGuid;
    }
}
