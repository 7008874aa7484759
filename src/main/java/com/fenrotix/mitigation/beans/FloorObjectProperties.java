/*
 * Mutable record of one named property value on a floor object, keyed by parent id and floor id,
 * plus an active flag and creation and update stamps. All values are strings, and no field is
 * checked or converted here.
 */
package com.fenrotix.mitigation.beans;

public class FloorObjectProperties {
    private String _parentId;
    private String _floorId;
    private String _propertyName;
    /**
     * Public and also reachable through get_propertyValue and set_propertyValue, so both paths
     * read and write the same value.
     */
    public String _propertyValue;
    /**
     * Kept as a string; no parsing of the flag happens here.
     */
    private String _active;
    /**
     * Audit stamps are plain strings, and this class enforces no date or id format on them.
     */
    private String _creationUserId;
    private String _creationDt;
    private String _updateUserId;
    private String _updateDt;

    public String get_parentId() {
        return _parentId;
    }

    public void set_parentId(String parentId) {
        this._parentId = parentId;
    }

    public String get_floorId() {
        return _floorId;
    }

    public void set_floorId(String floorId) {
        this._floorId = floorId;
    }

    public String get_propertyName() {
        return _propertyName;
    }

    public void set_propertyName(String propertyName) {
        this._propertyName = propertyName;
    }

    public String get_propertyValue() {
        return _propertyValue;
    }

    public void set_propertyValue(String propertyValue) {
        this._propertyValue = propertyValue;
    }

    public String get_active() {
        return _active;
    }

    public void set_active(String active) {
        this._active = active;
    }

    public String get_creationUserId() {
        return _creationUserId;
    }

    public void set_creationUserId(String creationUserId) {
        this._creationUserId = creationUserId;
    }

    public String get_creationDt() {
        return _creationDt;
    }

    public void set_creationDt(String creationDt) {
        this._creationDt = creationDt;
    }

    public String get_updateUserId() {
        return _updateUserId;
    }

    public void set_updateUserId(String updateUserId) {
        this._updateUserId = updateUserId;
    }

    public String get_updateDt() {
        return _updateDt;
    }

    public void set_updateDt(String updateDt) {
        this._updateDt = updateDt;
    }
}
