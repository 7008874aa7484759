/*
 * Adapter that shows an array of ListSelector items, each as a CheckedTextView row with the item's
 * title and checked state. getView inflates a new row on every call, ignoring convertView, and
 * sets the text to black.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.ListSelector;

public class CheckedListAdapter extends ArrayAdapter<ListSelector> {
    public Activity _parent;
    public ListSelector[] _data;

    public CheckedListAdapter(Activity parent, ListSelector[] selData) {
        super(parent, R.layout.checkedlistview, selData);
        this._parent = parent;
        this._data = selData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the parent activity's inflater; the row is not attached to the list but takes its
        // layout params.
        LayoutInflater inflater = _parent.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.checkedlistview, parent, false);

        CheckedTextView tv = (CheckedTextView) rowView.findViewById(R.id.checkedTextViewPr);
        tv.setText(_data[position]._title);
        // _data is read on each draw, so a changed _isItemSelected shows the next time the row is
        // drawn.
        if (_data[position]._isItemSelected)
            tv.setChecked(true);
        else
            tv.setChecked(false);
        tv.setTextColor(Color.BLACK);
        return rowView;
    }
}
