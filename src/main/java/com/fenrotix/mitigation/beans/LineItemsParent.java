/*
 * Keeps a tag given at construction, which it stores through a private setter; every field is
 * private.
 */
package com.fenrotix.mitigation.beans;

public class LineItemsParent {
    private String _tag;
    private String _catCode;
    private String _itemCode;

    public LineItemsParent(String tag) {
        setTag(tag);
    }

    private void setTag(String tg) {
        this._tag = tg;
    }
}
