/*
 * Pairs a Loss with a selected flag; the no-argument constructor leaves them null and false.
 */
package com.fenrotix.mitigation.beans;

public class ListMultiRowSelector {

    public Loss mLoss;
    public boolean mItemSelected;

    public ListMultiRowSelector() {
    }

    public ListMultiRowSelector(Loss l, boolean isItemSelected) {
        mItemSelected = isItemSelected;
        mLoss = l;
    }
}
