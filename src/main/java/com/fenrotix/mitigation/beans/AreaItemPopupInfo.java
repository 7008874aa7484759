package com.fenrotix.mitigation.beans;

/**
 * Plain holder for one item's popup values. All eight fields are strings and start null. Setters
 * store whatever they get: no trimming, parsing or null check.
 */
public class AreaItemPopupInfo {
    private String _actCode;
    private String _areaId;
    /**
     * Held as text only. Nothing here reads or evaluates it as a number or expression.
     */
    private String _calculation;
    private String _catCode;
    /**
     * Kept as a string even though it is an id, so callers compare it as text.
     */
    private String _idNb;
    private String _itemCode;
    private String _notes;
    private String _refType;

    /**
     * @return the _catCode
     * @uml.property name="_catCode"
     */
    public String get_catCode() {
        return _catCode;
    }

    /**
     * @param _catCode the _catCode to set
     * @uml.property name="_catCode"
     */
    public void set_catCode(String _catCode) {
        this._catCode = _catCode;
    }

    /**
     * @return the _itemCode
     * @uml.property name="_itemCode"
     */
    public String get_itemCode() {
        return _itemCode;
    }

    /**
     * @param _itemCode the _itemCode to set
     * @uml.property name="_itemCode"
     */
    public void set_itemCode(String _itemCode) {
        this._itemCode = _itemCode;
    }

    /**
     * @return the _actCode
     * @uml.property name="_actCode"
     */
    public String get_actCode() {
        return _actCode;
    }

    /**
     * @param _actCode the _actCode to set
     * @uml.property name="_actCode"
     */
    public void set_actCode(String _actCode) {
        this._actCode = _actCode;
    }

    /**
     * @return the _refType
     * @uml.property name="_refType"
     */
    public String get_refType() {
        return _refType;
    }

    /**
     * @param _refType the _refType to set
     * @uml.property name="_refType"
     */
    public void set_refType(String _refType) {
        this._refType = _refType;
    }

    /**
     * @return the _calculation
     * @uml.property name="_calculation"
     */
    public String get_calculation() {
        return _calculation;
    }

    /**
     * @param _calculation the _calculation to set
     * @uml.property name="_calculation"
     */
    public void set_calculation(String _calculation) {
        this._calculation = _calculation;
    }

    /**
     * @return the _notes
     * @uml.property name="_notes"
     */
    public String get_notes() {
        return _notes;
    }

    /**
     * @param _notes the _notes to set
     * @uml.property name="_notes"
     */
    public void set_notes(String _notes) {
        this._notes = _notes;
    }

    /**
     * @return the _areaId
     * @uml.property name="_areaId"
     */
    public String get_areaId() {
        return _areaId;
    }

    /**
     * @param _areaId the _areaId to set
     * @uml.property name="_areaId"
     */
    public void set_areaId(String _areaId) {
        this._areaId = _areaId;
    }

    /**
     * @return the _idNb
     * @uml.property name="_idNb"
     */
    public String get_idNb() {
        return _idNb;
    }

    /**
     * @param _idNb the _idNb to set
     * @uml.property name="_idNb"
     */
    public void set_idNb(String _idNb) {
        this._idNb = _idNb;
    }
}
