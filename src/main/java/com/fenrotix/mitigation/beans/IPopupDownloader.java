/*
 * Single hook for updating the UI after a popup's download.
 */
package com.fenrotix.mitigation.beans;

public interface IPopupDownloader {
    public void postDownloadUiUpdate();
}
