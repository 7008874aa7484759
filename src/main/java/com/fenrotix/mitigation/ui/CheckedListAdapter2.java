/*
 * Adapts an array of ListSelector beans to checkable rows. Each row shows the item's id followed
 * by its title in brackets, and its check mark follows the bean's selection flag.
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

public class CheckedListAdapter2 extends ArrayAdapter<ListSelector> {

	private Activity _parent;
	private ListSelector[] _data;

	public CheckedListAdapter2(Activity parent, ListSelector[] data) {
		super(parent, R.layout.checkedlistview, data);
		_parent = parent;
		_data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row with the owning activity's inflater. Passing parent with
		// false takes layout params from the list without attaching the row.
		LayoutInflater inflater = _parent.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.checkedlistview, parent, false);

		CheckedTextView ct = (CheckedTextView) rowView
				.findViewById(R.id.checkedTextViewPr);
		ct.setText(_data[position]._id + "[ " + _data[position]._title + " ]");

		if (_data[position]._isItemSelected == true) {
			ct.setChecked(true);
		} else {
			ct.setChecked(false);
		}
		ct.setTextColor(Color.BLACK);
		return rowView;
	}
}
