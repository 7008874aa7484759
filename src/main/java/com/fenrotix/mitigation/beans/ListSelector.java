/*
 * Row model for a selectable list that carries an id and title, a Loss, or a DryLevel, plus
 * selection and leaf flags.
 */
package com.fenrotix.mitigation.beans;

public class ListSelector {
    public String _id;
    public Loss _loss;
    public DryLevel _dLevel;
    public String _title;
    public boolean _isItemSelected;
    public boolean _isLeafNode;
    /** Icon resource of the row; -1 keeps the layout's default image. */
    public int mDrawable = -1;

    /**
     * Each constructor sets only its own fields; the rest stay null or false, and mDrawable stays
     * -1.
     */
    public ListSelector() {
    }

    public ListSelector(String id, String title, boolean b) {
        this._id = id;
        this._title = title;
        this._isItemSelected = b;
    }

    public ListSelector(String id, String title, boolean b, boolean isLeafNode) {
        // Reuses the three-argument constructor for id, title and selection, then adds the leaf
        // flag.
        this(id, title, b);
        this._isLeafNode = isLeafNode;
    }

    public ListSelector(Loss loss, boolean b) {
        this._loss = loss;
        this._isItemSelected = b;
    }

    public ListSelector(DryLevel dLevel, boolean b) {
        this._dLevel = dLevel;
        this._isItemSelected = b;
    }

    public String getId() {
        return _id;
    }

    public void setItemSelected(boolean isChecked) {
        this._isItemSelected = isChecked;
    }

    public boolean isItemSel() {
        return _isItemSelected;
    }
}
