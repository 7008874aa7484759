package com.fenrotix.mitigation.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenrotix.mitigation.GridReadingFragment;
import com.fenrotix.mitigation.beans.MoistureReading;

import java.util.ArrayList;

/**
 * Popup under "add new point" of the moisture reading grid: one action per surface (wall, floor,
 * ceiling, inside wall) the readings hold. Choosing one adds a new point row for that surface.
 */
public class QuickActionAddPoint extends PopupWindows {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private final GridReadingFragment _fragment;
	private final ArrayList<MoistureReading> _readings;
	private final LinearLayout _track;

	public QuickActionAddPoint(Activity parent, GridReadingFragment fragment, int orientation,
			ArrayList<MoistureReading> readings) {
		super(parent);
		_fragment = fragment;
		_readings = readings;
		_track = new LinearLayout(parent);
		_track.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setContentView(_track);
	}

	/** Adds one action per distinct surface tag, in the order the readings hold them. */
	public void addActionItem() {
		ArrayList<String> tags = new ArrayList<String>();
		for (MoistureReading mr : _readings) {
			if (!tags.contains(mr.Tag()))
				tags.add(mr.Tag());
		}
		for (final String tag : tags) {
			Button btn = new Button(mContext);
			btn.setText(tag.charAt(0) + tag.substring(1).toLowerCase());
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					_fragment.MoistureReadingContainer().addLayout(_fragment.getParentContainer(), tag);
					_fragment.setScrollViewLayout();
				}
			});
			_track.addView(btn);
		}
	}

	/** Shows the popup just below the anchor. */
	public void show(View anchor) {
		preShow();
		mWindow.showAsDropDown(anchor);
	}
}
