/*
 * Holds one piece of equipment for lookup and display: public label, type, guid, stop date, name,
 * category, parent name, barcode and owner fields, plus private scfm, aham, manuId, modelNum and
 * subType strings and several flags. Beyond its accessors it does three things. setEntityCatName
 * keeps the first non-empty category name. fullName builds a display name from the label, name or
 * type, with the category in parentheses. setSubTypeknown decides whether the subtype is
 * recognised; it checks the parent name through isDehuTypeEquip to choose between GenericDAO
 * lookups and a fixed list. Both known flags start true and stay true until a setter clears them.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class EquipmentMaster {
    public String _label;
    public String _equipType;
    public String _guidTx;
    public String _stopDt;
    public String _lgrName;
    public String _entityCatCode;
    public String _entityCatName;
    public String _entityParentName;
    public String _barCode;
    public String _franId;
    public String _priAcctCode;
    public String _active;
    public String _note;
    private String scfm;
    private String aham;
    private String _fullName;
    private String manuId;
    private String modelNum;
    private String subType;
    private boolean qrEqp;
    private int amCount;
    private boolean isTypeknown = true;
    private boolean isSubTypeknown = true;
    /**
     * This starts as "" rather than null, unlike the other String fields.
     */
    private String _foPropsParentId = "";
    private Object _propsValue;
    private String _logCd;
    private String _fobjId;

    public int getAmCount() {
        return amCount;
    }

    public void setQrEqp(boolean qrEqp) {
        this.qrEqp = qrEqp;
    }

    public boolean isQrEqp() {
        return qrEqp;
    }

    public void setGuIdTx(String guidTx) {
        this._guidTx = guidTx;
    }

    public String guIdTx() {
        return _guidTx;
    }

    public void setEntityCatCode(String ck) {
        _entityCatCode = ck;
    }

    public String entityCatCode() {
        return _entityCatCode;
    }

    public void setEquipType(String eqType) {
        _equipType = eqType;
    }

    public String equipType() {
        return _equipType;
    }

    public void setEntityCatName(String ck) {
        // The name is written only while StringUtil.isEmpty reports the current one empty. Once a
        // name that counts as non-empty is stored, later calls are ignored: if "A" is set and then
        // "B", the name stays "A". The only way to replace it is to assign the public field
        // directly.
        if (StringUtil.isEmpty(_entityCatName))
            _entityCatName = ck;
    }

    public String entityCatName() {
        return _entityCatName;
    }

    public void setEntityParentName(String ck) {
        _entityParentName = ck;
    }

    public void setLogCode(String lgcode) {
        _logCd = lgcode;
    }

    public String getLogCode() {
        return _logCd;
    }

    public String entityParentName() {
        return _entityParentName;
    }

    public void setPropsValue(Object propsValue) {
        _propsValue = propsValue;
    }

    public Object propsValue() {
        return _propsValue;
    }

    public void setEquipName(String name) {
        _lgrName = name;
    }

    public String equipName() {
        return _lgrName;
    }

    public void setBarcode(String b) {
        _barCode = b;
    }

    public String barCode() {
        return _barCode;
    }

    public void setStopDate(String sd) {
        _stopDt = sd;
    }

    public String getStopDate() {
        return _stopDt;
    }

    public void setLabel(String l) {
        _label = l;
    }

    public String label() {
        return _label;
    }

    public void setTypeknown(boolean b) {
        isTypeknown = b;
    }

    public boolean isTypeknown() {
        return isTypeknown;
    }

    public void setSubTypeknown(boolean b) {
        isSubTypeknown = b;
    }

    /**
     * The lookups receive their arguments in the order equipType, manName, subtype, modelNum,
     * which is not the order of this method's parameters. A typeCode that none of the branches
     * matches leaves isSubTypeknown unchanged.
     */
    public void setSubTypeknown(String typeCode, String subtype, String equipType, String manName, String modelNum) {
        // The branch is chosen by the parent name, not by typeCode. With parent "Desiccant" and
        // typeCode "desc", the desiccant lookup runs. With typeCode "AMVR" under that same parent,
        // none of the three codes matches and nothing changes.
        if (isDehuTypeEquip()) {
            if ("DEHU".equalsIgnoreCase(typeCode))
                isSubTypeknown = GenericDAO.getDehuTypeForAsset(equipType, manName, subtype, modelNum);
            else if ("DESC".equalsIgnoreCase(typeCode))
                isSubTypeknown = GenericDAO.getDesiccantTypeForAsset(equipType, manName, subtype, modelNum);
            else if ("ASCR".equalsIgnoreCase(typeCode))
                isSubTypeknown = GenericDAO.getAsTypeForAsset(equipType, manName, subtype, modelNum);
        } else {
            if ("AMVR".equalsIgnoreCase(typeCode)) {
                String[] subtypes = new String[]{"AXIAL", "CENTRIFUGAL", "OTHERS"};
                for (int i = 0; i < subtypes.length; i++) {
                    // subtype must be non-null here, because equalsIgnoreCase is called on it. A
                    // subtype of "axial" matches AXIAL and sets the flag true, while "radial" runs
                    // through the loop and sets it false.
                    if (subtype.equalsIgnoreCase(subtypes[i])) {
                        this.setSubTypeknown(true);
                        return;
                    }
                }
                this.setSubTypeknown(false);
            } else if ("OTHERS".equalsIgnoreCase(typeCode) || "OTHER".equalsIgnoreCase(typeCode) || "EQP".equalsIgnoreCase(typeCode))
                isSubTypeknown = GenericDAO.getOtherTypeForAsset(equipType, manName, subtype, modelNum);
        }
    }

    public boolean isSubTypeknown() {
        return isSubTypeknown;
    }

    public boolean isDehuTypeEquip() {
        // Compares the parent name case-insensitively against four codes; a null parent name
        // matches none of them and gives false.
        return "DEHU".equalsIgnoreCase(entityParentName()) || "DESC".equalsIgnoreCase(entityParentName()) || "ASCR".equalsIgnoreCase(entityParentName()) || "DESICCANT".equalsIgnoreCase(entityParentName());
    }

    public void setfoPropsParentId(String b) {
        _foPropsParentId = b;
    }

    public String getfoPropsParentId() {
        return _foPropsParentId;
    }

    public String fullName() {
        // Picks the first non-empty value among label, name and type and appends the category name
        // in parentheses, with no space. With the label empty, a name of "N2" and a category of
        // "C", the result is "N2(C)". When none of the three is set, only the category name is
        // returned. A null category prints as "null" inside the parentheses.
        if (!StringUtil.isEmpty(label()))
            return label() + "(" + entityCatName() + ")";
        else if (!StringUtil.isEmpty(equipName()))
            return equipName() + "(" + entityCatName() + ")";
        else if (!StringUtil.isEmpty(equipType()))
            return equipType() + "(" + entityCatName() + ")";

        return entityCatName();
    }

    public void setFlObjectId(String flObjectId) {
        _fobjId = flObjectId;
    }

    public String florrobjId() {
        return this._fobjId;
    }

    public String getAham() {
        return aham;
    }

    public void setAham(String aham) {
        this.aham = aham;
    }

    public String getScfm() {
        return scfm;
    }

    public void setScfm(String scfm) {
        this.scfm = scfm;
    }

    public String getManuId() {
        return manuId;
    }

    public void setManuId(String manuId) {
        this.manuId = manuId;
    }

    public String getModelNum() {
        return modelNum;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }

    public void setAmCount(int count) {
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSubType() {
        return subType;
    }
}
