/*
 * Shows each ListSelector as a checked line whose title is read as HTML, with its check mark taken
 * from _isItemSelected.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.ListSelector;

/**
 * Custom Adapter to support Equipment product info display 
 */
public class EqpCheckedListAdapter extends CheckedListAdapter {
    
	private Activity _parent;
    
    public EqpCheckedListAdapter(Activity context, ListSelector[] lsPair) {
    	super(context, lsPair);
    	
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the superclass's _parent and _data, not this class's own _parent field.
        View row = super._parent.getLayoutInflater().inflate(R.layout.checkedlistview, parent, false);
        final CheckedTextView isActiveCh = (CheckedTextView) row.findViewById(R.id.checkedTextViewPr);
        // Html.fromHtml turns markup in the title into styled text, so tags are not shown as
        // typed.
        isActiveCh.setText(Html.fromHtml(_data[position]._title));
        if (_data[position]._isItemSelected)
            isActiveCh.setChecked(true);
        else
            isActiveCh.setChecked(false);
        return row;
    }
}
