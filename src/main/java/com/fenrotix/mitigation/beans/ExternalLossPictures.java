/*
 * Loss picture variant describing a remotely held image. It holds a name, a resource path and
 * separate URLs for the full file and its thumbnail, each paired with its own expiration Date.
 * Getters and setters store values as given, with no checking or derivation between fields.
 */
package com.fenrotix.mitigation.beans;

import java.util.Date;

public class ExternalLossPictures extends LossPictures {

    protected String _name;
    protected String _resourcePath;
    protected String _fileUrl;
    /**
     * Kept apart from _thumbnailExpirationTime, so the file URL and the thumbnail URL can expire
     * at different times.
     */
    protected Date _fileExpirationTime;

    protected String _thumbnailUrl;
    protected Date _thumbnailExpirationTime;

    protected String _id;

    public String getName() {
        return this._name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public String getResourcePath() { return this._resourcePath; }

    public void setResourcePath(String _resourcePath) {
        this._resourcePath = _resourcePath;
    }

    public String getFileUrl() {
        return this._fileUrl;
    }

    public void setFileUrl(String _fileUrl) {
        this._fileUrl = _fileUrl;
    }

    public Date getFileExpirationTime() {
        return this._fileExpirationTime;
    }

    public void setFileExpirationTime(Date _fileExpirationTime) {
        this._fileExpirationTime = _fileExpirationTime;
    }

    public String getThumbnailUrl() {
        return this._thumbnailUrl;
    }

    public void setThumbnailUrl(String _thumbnailUrl) {
        this._thumbnailUrl = _thumbnailUrl;
    }

    public Date getThumbnailExpirationTime() {
        return this._thumbnailExpirationTime;
    }

    public void setThumbnailExpirationTime(Date _thumbnailExpirationTime) {
        this._thumbnailExpirationTime = _thumbnailExpirationTime;
    }
}
