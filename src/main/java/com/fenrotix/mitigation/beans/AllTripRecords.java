package com.fenrotix.mitigation.beans;

/**
 * Plain holder for five text fields. Every field starts null and nothing is checked on set. The
 * date fields are kept as strings, so nothing here parses them or keeps _minDt at or before
 * _maxDt.
 */
public class AllTripRecords {
    private String _creationDt;
    private String _lossGuidTx;
    private String _lossIdNb;
    private String _maxDt;
    private String _minDt;

    /**
     * @return the _lossIdNb
     * @uml.property name="_lossIdNb"
     */
    public String get_lossIdNb() {
        // Returns the stored value as is, or null if it was never set.
        return _lossIdNb;
    }

    /**
     * @param _lossIdNb the _lossIdNb to set
     * @uml.property name="_lossIdNb"
     */
    public void set_lossIdNb(String _lossIdNb) {
        this._lossIdNb = _lossIdNb;
    }

    /**
     * @return the _lossGuidTx
     * @uml.property name="_lossGuidTx"
     */
    public String get_lossGuidTx() {
        return _lossGuidTx;
    }

    /**
     * @param _lossGuidTx the _lossGuidTx to set
     * @uml.property name="_lossGuidTx"
     */
    public void set_lossGuidTx(String _lossGuidTx) {
        this._lossGuidTx = _lossGuidTx;
    }

    /**
     * @return the _creationDt
     * @uml.property name="_creationDt"
     */
    public String get_creationDt() {
        return _creationDt;
    }

    /**
     * @param _creationDt the _creationDt to set
     * @uml.property name="_creationDt"
     */
    public void set_creationDt(String _creationDt) {
        this._creationDt = _creationDt;
    }

    /**
     * @return the _minDt
     * @uml.property name="_minDt"
     */
    public String get_minDt() {
        return _minDt;
    }

    /**
     * @param _minDt the _minDt to set
     * @uml.property name="_minDt"
     */
    public void set_minDt(String _minDt) {
        this._minDt = _minDt;
    }

    /**
     * @return the _maxDt
     * @uml.property name="_maxDt"
     */
    public String get_maxDt() {
        return _maxDt;
    }

    /**
     * @param _maxDt the _maxDt to set
     * @uml.property name="_maxDt"
     */
    public void set_maxDt(String _maxDt) {
        this._maxDt = _maxDt;
    }

}
