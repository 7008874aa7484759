/*
 * Carries one piece of equipment as a mutable bean: id, type and subtype, label, name, code,
 * removal flag, start and stop dates, barcode, category code and name, parent name, log code,
 * floor and parent ids, and an untyped properties object. Most values are public fields read
 * through bare accessors such as Id() and Label(). Several of them have no setter, so they can
 * only be written by assigning the field. The only logic is the barcode default.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.string.StringUtil;

public class EquipmentInfo {
    public String _guId;
    public String _equipSubType;
    public String _label;
    public String _equipNm;
    public String _equpmentType;
    public String _equipmentCode;
    public String _isRemove;
    public String _strtDt;
    public String _stopDt;
    private String _barcode;
    public String _entityCatCode;
    public String _entityCatName;
    public String _entityParentName;
    private Object _propsValue;
    private String _logCd;
    private String floorId;
    private String parentId;

    /**
     * The barcode starts as the empty string, while every other field starts null.
     */
    public EquipmentInfo() {
        _barcode = "";
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getFloorId() {
        return floorId;
    }

    public String Id() {
        return _guId;
    }

    public String EquipSubType() {
        return _equipSubType;
    }

    public String StartDate() {
        return _strtDt;
    }

    public String StopDate() {
        return _stopDt;
    }

    public String Label() {
        return _label;
    }

    public String EquipmentCode() {
        return _equipmentCode;
    }

    public String EquipmentType() {
        return _equpmentType;
    }

    /**
     * This only returns the removal flag and changes nothing, despite its name.
     */
    public String remove() {
        return _isRemove;
    }

    public String equipmentName() {
        return _equipNm;
    }

    public void setEquipName(String name) {
        _equipNm = name;
    }

    public void setBarcode(String b) {
        _barcode = b;
    }

    /**
     * Returns the stored barcode, or the literal "" whenever StringUtil.isEmpty reports it empty,
     * so callers get "" in place of whatever empty value setBarcode stored.
     */
    public String barcode() {
        return !StringUtil.isEmpty(_barcode) ? _barcode : "";
    }

    public void setEntityCatCode(String ck) {
        _entityCatCode = ck;
    }

    public String entityCatCode() {
        return _entityCatCode;
    }

    public void setEntityCatName(String ck) {
        _entityCatName = ck;
    }

    public String entityCatName() {
        return _entityCatName;
    }

    public void setEntityParentName(String ck) {
        _entityParentName = ck;
    }

    public String entityParentName() {
        return _entityParentName;
    }

    public void setLogCode(String lgcode) {
        _logCd = lgcode;
    }

    public String getLogCode() {
        return _logCd;
    }

    public void setPropsValue(Object propsValue) {
        _propsValue = propsValue;
    }

    public Object propsValue() {
        return _propsValue;
    }

}
