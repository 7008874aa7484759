/*
 * Lists ListSelector entries, each row showing its level's name beside a floor icon, plus an edit
 * icon. Selected entries are drawn with a white icon and white text on the selection color.
 * Tapping the edit icon hands the row's level to the parent fragment, but only when that parent is
 * a DrawFloorPlanActivity2.
 */
package com.fenrotix.mitigation.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.DrawFloorPlanActivity2;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.ListSelector;
import com.fenrotix.mitigation.util.UIUtils;

public class ListAdapterWithEdit extends ArrayAdapter<ListSelector> {
	private Fragment _parent;

	/**
	 * The same array given to ArrayAdapter; getView indexes it directly by position.
	 */
	private ListSelector[] _data;

	public ListAdapterWithEdit(Fragment parent, ListSelector[] selectors) {
		super(parent.getActivity(), R.layout.listwithedit, selectors);
		_parent = parent;
		_data = selectors;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, which the ViewHolder
		// lint suppression allows.
		LayoutInflater inflater = _parent.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.listwithedit, parent, false);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
        ImageView editImage = (ImageView) rowView.findViewById(R.id.imglistedit);
		TextView textView = (TextView) rowView.findViewById(R.id.label);
		textView.setText(_data[position]._dLevel.get_level_nm());
		imageView.setImageResource(R.drawable.floor_v);
		if (_data[position]._isItemSelected) {
			UIUtils.setImageColor(_parent, imageView.getDrawable(),
			_parent.getResources().getColor(R.color.white));	
			textView.setTextColor(_parent.getResources().getColor(R.color.white));
			rowView.setBackgroundColor(_parent.getResources().getColor(
					R.color.listitemselectcolor));
		} else
			rowView.setBackgroundColor(0);

        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editLevel(position);
            }

            // will be invoked when user clicks on edit button of a list item
            private void editLevel(int position) {
                // For any other parent type the tap does nothing.
                if (_parent instanceof DrawFloorPlanActivity2)
                    ((DrawFloorPlanActivity2) _parent).editDryLevel(_data[position]._dLevel);
            }

        });
		return rowView;
	}
}
