/*
 * Carries the parent reference of an equipment entry as four independent strings: a super parent,
 * parent id, parent type and parent name. Each is set and read without validation or defaults, so
 * fields never set stay null.
 */
package com.fenrotix.mitigation.beans;

public class EquipmentParentInfo {
    private String _superParent;
    private String _parentId;
    private String _parentType;
    private String _parentName;


    public void setSuperParent(String superParent) {
        this._superParent = superParent;
    }

    public  String getSuperParent() {
        return _superParent;
    }

    public void setParentId(String pId) {
        this._parentId = pId;
    }

    public String getParentId() {
        return _parentId;
    }

    public void setParentName(String pName) {
        this._parentName = pName;
    }

    public String getParentName() {
        return _parentName;
    }

    public void setParentType(String pType) {
        this._parentType = pType;
    }

    public String getParentType() {
        return _parentType;
    }
}
