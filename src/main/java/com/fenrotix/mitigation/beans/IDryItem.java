/*
 * Loss item that also exposes an integer Count.
 */
package com.fenrotix.mitigation.beans;

public interface IDryItem extends ILossItem {
    public int Count();
}
