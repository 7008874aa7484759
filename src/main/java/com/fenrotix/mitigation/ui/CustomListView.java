/*
 * Fills one list row per HashMap, putting its Name, Peri, Obst and Act values in text views and
 * its AirMx and AirMn values on two buttons. Tapping either button copies that button's number
 * into the Act view, and tapping the Act view opens a QuickAction popup anchored to it. A row
 * counts as open when its Act value is empty or "0": then the buttons work and the Act view is
 * underlined, blue and clickable. Any other value locks the row.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ui.popupwindow.QuickAction;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomListView extends ArrayAdapter<HashMap<String, String>> {
	private Activity mParent;
	private ArrayList<HashMap<String, String>> mList;
	private DisplayMetrics dm;

	public CustomListView(Activity parent, ArrayList<HashMap<String, String>> list) {
		super(parent, R.layout.activity_am_recomlist, list);
		mParent = parent;
		mList = list;
		dm = UIUtils.getDisplayMetrics(parent);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not reused, so each call binds
		// text, listeners and state on a fresh view.
		View view = mParent.getLayoutInflater().inflate(R.layout.activity_am_recomlist, parent, false);

		final TextView tvName = ((TextView) view.findViewById(R.id.txtAreaNm));
		final TextView tvPeri = ((TextView) view.findViewById(R.id.txtLnFt));
		final TextView tvObst = ((TextView) view.findViewById(R.id.txtObst));
		final TextView tvActual = ((TextView) view.findViewById(R.id.txtAct));
		final TextView tvNotes = ((TextView) view.findViewById(R.id.txtNotes));

		final Button _btnMax = (Button) view.findViewById(R.id.btnMax);
		final Button _btnMin = (Button) view.findViewById(R.id.btnMin);

		HashMap<String, String> map = mList.get(position);

		if (map != null) {
			tvName.setText(map.get("Name"));
			tvPeri.setText(map.get("Peri"));
			tvObst.setText(map.get("Obst"));
			tvActual.setText(map.get("Act"));
			// The notes view gets the guid value and is hidden just below, so that value is never
			// shown.
			tvNotes.setText(map.get("guid"));

			_btnMax.setText(map.get("AirMx"));
			_btnMin.setText(map.get("AirMn"));

		}
		tvNotes.setVisibility(View.GONE);


		// When no display metrics were found, the views keep their layout sizes; otherwise each is
		// sized from the screen width in pixels, always with 6 as the last argument.
		if (dm != null) {
            int width = dm.widthPixels;
			UIUtils.setListTextParams(mParent, tvName, tvName.getText().toString(), width, 6);
			UIUtils.setListTextParams(mParent, tvPeri, tvPeri.getText().toString(), width, 6);
			UIUtils.setListTextParams(mParent, tvObst, tvObst.getText().toString(), width, 6);
			UIUtils.setListTextParams(mParent, tvActual, tvActual.getText().toString(), width, 6);
			UIUtils.setListTextParams(mParent, tvNotes, tvNotes.getText().toString(),width, 6);
			UIUtils.setButtonsLayout(mParent, _btnMax, _btnMax.getText().toString(), width, 6);
			UIUtils.setButtonsLayout(mParent, _btnMin, _btnMin.getText().toString(), width, 6);
		}

		tvName.setTextColor(Color.BLACK);
		tvPeri.setTextColor(Color.BLACK);
		tvObst.setTextColor(Color.BLACK);
		
		_btnMax.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				// The button text must parse as an int: "40" writes "40" into the Act view, while
				// empty or non-numeric text throws NumberFormatException.
				int maxVal = Integer.parseInt(_btnMax.getText().toString());
				tvActual.setText(maxVal + "");
			}
		});

		tvActual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				final QuickAction action = new QuickAction(mParent,
						tvActual,
						QuickAction.HORIZONTAL);
				action.addActionItem();
				action.show(tvActual);
			}
		});

		_btnMin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				int minVal = Integer.parseInt(_btnMin.getText().toString());
				tvActual.setText(minVal + "");
			}
		});

		// The lock is decided from the map's Act value, not from the Act view, so an Act set by
		// the buttons does not unlock or lock the row until getView builds it again.
		String text = map.get("Act");
		if (StringUtil.isEmpty(text) || "0".equalsIgnoreCase(text)) {
			_btnMax.setEnabled(true);
			_btnMin.setEnabled(true);
			tvActual.setPaintFlags(tvActual.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			tvActual.setTextColor(Color.BLUE);
			tvActual.setClickable(true);
			tvActual.setFocusable(true);
			tvActual.setFocusableInTouchMode(true);
		} else {
			_btnMax.setEnabled(false);
			_btnMin.setEnabled(false);
			_btnMax.setBackgroundColor(Color.TRANSPARENT);
			_btnMin.setBackgroundColor(Color.TRANSPARENT);
			// Clickable is cleared after setOnClickListener, which makes a view clickable; this
			// order keeps a locked Act view from opening the popup.
			tvActual.setClickable(false);
			tvActual.setFocusable(false);
			tvActual.setFocusableInTouchMode(false);
		}

		return view;
	}
}
