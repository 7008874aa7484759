package com.fenrotix.mitigation.beans;

/**
 * The server's version of one loss, read from LOSS_UPDATE_VERSION by the loss sync.
 */
public class LossUpdateVersion {

    private String guid;
    private String versionNum;
    private String status;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
