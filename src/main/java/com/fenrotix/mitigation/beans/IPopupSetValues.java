/*
 * Single hook passing popup values to the implementer as one string.
 */
package com.fenrotix.mitigation.beans;

public interface IPopupSetValues {
    public void setPopupValues(String values);
}
