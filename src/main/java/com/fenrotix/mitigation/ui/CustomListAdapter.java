/*
 * Adapts an array of ListSelector items into rows of the customlist layout. Each call inflates a
 * new row and does not reuse convertView. Leaf items get 8 dp of left padding and 16 sp text. The
 * icon is set only when mDrawable is not -1, and it is visible only on selected items, so it marks
 * the current selection.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.ListSelector;
import com.fenrotix.mitigation.util.UIUtils;

public class CustomListAdapter extends ArrayAdapter<ListSelector>{
	private Activity _parent;
	private ListSelector[] _data;

	public CustomListAdapter(Activity parent, ListSelector[] data) {
		super(parent,R.layout.customlist, data);
		this._parent = parent;
		this._data = data;
	}

	@Override
	public View getView(int position, View Convertview, ViewGroup parent) {
		View row = this._parent.getLayoutInflater().inflate(
				R.layout.customlist, parent, false);
		TextView label = (TextView) row.findViewById(R.id.label);
		if (_data[position]._isLeafNode) {
			label.setPadding(UIUtils.getConvertDpToPx(_parent, 8), 0, 0, 0);
			label.setTextSize(16);
		}
		label.setText(_data[position]._title);
		ImageView img = (ImageView) row.findViewById(R.id.icon);
		// -1 means no icon resource, so the layout's default image is kept.
		if (_data[position].mDrawable != -1) {
			img.setImageResource(_data[position].mDrawable);
		}
		if(_data[position]._isItemSelected){
			img.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned whether or
			// not a row is selected.
			img.setVisibility(View.INVISIBLE);
		}
		return row;
	}

}
