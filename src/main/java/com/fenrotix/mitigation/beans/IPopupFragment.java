/*
 * Single hook asking a popup fragment to show a moisture reading.
 */
package com.fenrotix.mitigation.beans;

public interface IPopupFragment {
    public void showMoistureReading();
}
