/*
 * Shows one row per string in items by inflating R.layout.row and putting the string in the row's
 * label. The icon comes from a list parallel to items and depends on the runtime type of the
 * stored Fragment. For an ExportActivity, the icon reflects the Rules entry's type. For a
 * WoTemplateActivity, it shows whether GenericDAO reports the matching work authorization as
 * saved.
 */
package com.fenrotix.mitigation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.Rules;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class CustomListViewAdapter extends ArrayAdapter {
	private Fragment context;
	private String[] items;
	private ArrayList<WoAuthType> _alWoTemp;
	private ArrayList<Rules> _alRules;

	CustomListViewAdapter(ExportActivity context, ArrayList<Rules> alRules, String[] items) {
		super(context.getActivity(), R.layout.row, items);
		this.context = context;
		this.items = items;
		this._alRules = alRules;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// row stays null and null is returned when the fragment is neither type.
		View row = null;
		if (context instanceof WoTemplateActivity) {
			row = context.getLayoutInflater().inflate(R.layout.row, parent,
					false);
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText(items[position]);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			setIcon(icon, position);
		} else if (context instanceof ExportActivity) {
			row = context.getLayoutInflater()
					.inflate(R.layout.row, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText(items[position]);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			setIcon(icon, position);
		}
		return row;
	}

	/**
	 * position indexes the same slot in items and in the type-specific list, so both must share
	 * length and order.
	 */
	private void setIcon(ImageView icon, int position) {
		if (context instanceof WoTemplateActivity) {
			if (isAuthorizationCompleted(_alWoTemp.get(position)._guid_tx)) {
				icon.setImageResource(R.drawable.checked);
			} else {
				icon.setImageResource(R.drawable.cross);
			}
		} else if (context instanceof ExportActivity) {
			// Any type other than "Warning" or "Information", compared case-insensitively, gets
			// the hardstop icon; this includes null, since equalsIgnoreCase(null) is false.
			String _type = _alRules.get(position).get_type();
			if("Warning".equalsIgnoreCase(_type)){
				icon.setImageResource(R.drawable.warning);
			} else if("Information".equalsIgnoreCase(_type)) {
				icon.setImageResource(R.drawable.information);
			} else{
				icon.setImageResource(R.drawable.hardstop);
			}
		}
	}

	private boolean isAuthorizationCompleted(String guid_tx) {
		return GenericDAO.isWorkAuthorizationSaved(guid_tx);
	}

}
