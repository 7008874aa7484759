package com.fenrotix.mitigation.beans;

/**
 * Holds an upload's id, thumbnail URL, thumbnail size limits and presigned URL. The setters store
 * the values as given, with no checks.
 */
public class S3UploadInfo{
    private String id;
    private String thumnailUrl;
    /**
     * Both size limits default to 0 until they are set.
     */
    private int maxThummnailWidth;
    private int maxThumNailHeight;
    private String preSignedUrl;

    public void setMaxThummnailWidth(int maxThummnailWidth) {
        this.maxThummnailWidth = maxThummnailWidth;
    }

    public int getMaxThummnailWidth() {
        return maxThummnailWidth;
    }

    public void setMaxThumNailHeight(int maxThumNailHeight) {
        this.maxThumNailHeight = maxThumNailHeight;
    }

    public int getMaxThumNailHeight() {
        return maxThumNailHeight;
    }

    public void setThumnailUrl(String thumnailUrl) {
        this.thumnailUrl = thumnailUrl;
    }

    public String getThumnailUrl() {
        return thumnailUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setPreSignedUrl(String preSignedUrl) {
        this.preSignedUrl = preSignedUrl;
    }

    public String getPreSignedUrl() {
        return preSignedUrl;
    }
}
