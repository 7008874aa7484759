package com.fenrotix.mitigation.beans;

/**
 * Where to download one stored picture or video: its id, URL and media type.
 */
public class S3DownloadInfo {

    private String id;
    private String downloadUrl;
    private int mediaType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
}
