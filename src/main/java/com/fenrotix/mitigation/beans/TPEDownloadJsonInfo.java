package com.fenrotix.mitigation.beans;

/**
 * One site whose third-party equipment is asked for; Gson writes it as {siteId, siteType}.
 */
public class TPEDownloadJsonInfo {

    private long siteId;
    private String siteType;

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public void setSiteType(String siteType) {
        this.siteType = siteType;
    }
}
