/*
 * Album variant that also records where the album comes from and its external resource id and
 * path. Its constructor marks every instance as external through the inherited _isExternal flag,
 * while the accessors simply store and return values.
 */
package com.fenrotix.mitigation.beans;

public class ExternalAlbum extends Album {

    protected String _albumSource;
    protected String _resourceId;
    protected String _resourcePath;


    public String AlbumSource() {
        return _albumSource;
    }

    public void setAlbumSource(String _albumSource) {
        this._albumSource = _albumSource;
    }

    public String ResourceId() {
        return _resourceId;
    }

    public void setResourceId(String _resourceId) {
        this._resourceId = _resourceId;
    }

    public String ResourcePath() {
        return _resourcePath;
    }

    public void setResourcePath(String _resourcePath) {
        this._resourcePath = _resourcePath;
    }

    public ExternalAlbum() {
        this._isExternal = true;

    }
}
