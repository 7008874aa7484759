/*
 * Abstract base holding a picture record's guid, the id and type of the record it hangs off, and
 * its file path as plain get/set pairs; it declares no abstract methods, so being abstract only
 * forces callers to work through a subclass.
 */
package com.fenrotix.mitigation.beans;

public abstract class PicturesInfo {
    private String _guid;
    private String _parentId;
    private String _parentType;
    private String _picPath;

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

    public String get_picPath() {
        return _picPath;
    }

    public void set_picPath(String _picPath) {
        this._picPath = _picPath;
    }

    public String get_guid() {
        return _guid;
    }

    public void set_guid(String _guid) {
        this._guid = _guid;
    }
}
