/*
 * Adapts an array of strings to list rows, each showing its string beside the same fixed icon.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotix.mitigation.R;

public class SimpleListAdapter extends ArrayAdapter<String> {
	private Activity _parent;
	private String[] _data;

	public SimpleListAdapter(Activity context, String[] data) {
		super(context, R.layout.simplelist, data);
		this._parent = context;
		this._data = data;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = _parent.getLayoutInflater();
		// A new row is inflated on every call, so a recycled convertView is never reused.
		convertView = inflater.inflate(R.layout.simplelist, parent, false);
		TextView label = (TextView) convertView.findViewById(R.id.label);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		icon.setVisibility(View.VISIBLE);
		icon.setImageResource(R.drawable.rfdoc84);
		// The position indexes the same array that was handed to the base adapter, which sets the
		// row count.
		label.setText(_data[position]);
		
		return convertView;
	}
}
