/*
 * Base contract for items that expose an id and a display name.
 */
package com.fenrotix.mitigation.beans;

public interface ILossItem {
    public String Id();
    public String Name();
}
