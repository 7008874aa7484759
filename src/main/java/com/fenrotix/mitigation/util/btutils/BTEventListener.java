/*
 * Callback that receives each line BTStreamProcessor reads from the connected device.
 */
package com.fenrotix.mitigation.util.btutils;

public interface BTEventListener {
    void submitAction(String data);
}
