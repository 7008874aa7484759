/*
 * Mutable record for an object on a floor, with its position, size, area, name and audit values
 * all held as strings. It serves as an IDryItem: Id returns the unique id, Name returns the
 * cleaned name from get_name, and Count is always zero. Many fields are public and also have
 * getters and setters, so they can be changed either way.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.Utils;

public class FloorObject implements IDryItem {
    public String _uniqueId;
    public String _leftValue;
    public String _topValue;
    private String _width;
    private String _length;
    private String _height;
    public String _parentId;
    public String _floorId;
    public String _description;
    private String _active;
    private String _areaLnFt;
    private String _areaSqFt;
    private String _areaHt;
    public String _creationDt;
    public String _creationUserId;
    public String _updateDt;
    public String _updateUserId;
    public String _name;
    /**
     * Last point index, starting at 0; it is read and written only through setLastPoint and
     * lastPoint.
     */
    private int _lastPoint = 0;
    public String _type;
    /**
     * False until setHasLength is called.
     */
    private boolean hasLength;

    @Override
    public String Id() {
        // Goes through the getter, so it always matches get_uniqueId.
        return get_uniqueId();
    }

    @Override
    public String Name() {
        // Uses get_name, so the double-quote replacement also applies to this item's ILossItem
        // name.
        return get_name();
    }

    public void setLastPoint(int point) {
        _lastPoint = point;
    }

    public int lastPoint() {
        return _lastPoint;
    }

    public String get_description() {
        return _description;
    }

    public void set_description(String description) {
        this._description = description;
    }

    public String get_leftValue() {
        return _leftValue;
    }

    public void set_leftValue(String leftValue) {
        this._leftValue = leftValue;
    }

    public String get_topValue() {
        return _topValue;
    }

    public void set_topValue(String topValue) {
        this._topValue = topValue;
    }

    public String get_width() {
        return _width;
    }

    public void set_width(String width) {
        this._width = width;
    }

    public String get_height() {
        return _height;
    }

    public void set_height(String height) {
        this._height = height;
    }

    public String get_type() {
        return _type;
    }

    public void set_type(String type) {
        this._type = type;
    }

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

    public String get_length() {
        return _length;
    }

    public void set_length(String length) {
        this._length = length;
    }

    public String get_active() {
        return _active;
    }

    public void set_active(String active) {
        this._active = active;
    }

    public String get_areaHt() {
        return _areaHt;
    }

    public void set_areaHt(String areaHt) {
        this._areaHt = areaHt;
    }

    public String get_areaSqFt() {
        return _areaSqFt;
    }

    public void set_areaSqFt(String areaSqFt) {
        this._areaSqFt = areaSqFt;
    }

    public String get_areaLnFt() {
        return _areaLnFt;
    }

    public void set_areaLnFt(String areaLnFt) {
        this._areaLnFt = areaLnFt;
    }

    public boolean isHasLength() {
        return hasLength;
    }

    public void setHasLength(boolean hasLength) {
        this.hasLength = hasLength;
    }

    public String get_name() {
        // Double quotes in the stored name are replaced with single ones on each read and the
        // field itself is left unchanged; if the helper throws, the raw name is returned.
        try {
            return Utils.replaceDoubleQuoteWithSingle(_name);
        } catch (Exception e) {
            return _name;
        }
    }

    public void set_name(String name) {
        this._name = name;
    }

    public String get_uniqueId() {
        return _uniqueId;
    }

    public void set_uniqueId(String uniqueId) {
        this._uniqueId = uniqueId;
    }

    @Override
    public int Count() {
        // Always zero for this type.
        return 0;
    }

}
