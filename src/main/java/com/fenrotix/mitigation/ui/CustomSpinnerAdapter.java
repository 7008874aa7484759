/*
 * Spinner adapter that shows each ListSelector's _title as the spinner's text, inflating a new
 * spinner_text view on each call.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.ListSelector;

/**
 * Custom Adapter to support SpinnerAdapter
 */
public class CustomSpinnerAdapter extends ArrayAdapter<ListSelector> {
    
	private ListSelector[] _data;
    private Activity _parent;
    
    public CustomSpinnerAdapter(Activity activity, ListSelector[] lsPair) {
        super(activity, R.layout.spinner_text,lsPair);
        _parent = activity;
        _data = lsPair;
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
    	final View row = _parent.getLayoutInflater().inflate(R.layout.spinner_text, prnt, false);
        // The layout's root view must itself be a TextView, or this cast throws
        // ClassCastException.
        final TextView label = (TextView) row;
        label.setText(_data[pos]._title);
        return row;
    }
}
