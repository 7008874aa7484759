package com.fenrotix.mitigation;

/**
 * Told when a background upload of a picture starts and when it ends.
 */
public interface BackgroundUploadNotifyListener {

    void uploadStarted(String picGuid, String path);

    void uploadFinished(String picGuid, String path);
}
