package com.fenrotix.mitigation.popupwindow;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenrotix.mitigation.CustomPricingHome;
import com.fenrotix.mitigation.beans.custompricing.PriceLists;

import java.util.ArrayList;

/**
 * Popup at the price list name offering to change the price list; choosing it hands the
 * available price lists to CustomPricingHome.setNewPriceList.
 */
public class QuickActionChPriceList extends PopupWindow {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private final CustomPricingHome _parent;
	private final View _anchor;
	private final ArrayList<PriceLists> _prItems;
	private final LinearLayout _track;

	public QuickActionChPriceList(CustomPricingHome parent, View anchor, int orientation,
			ArrayList<PriceLists> prItems) {
		super(anchor.getContext());
		_parent = parent;
		_anchor = anchor;
		_prItems = prItems;
		_track = new LinearLayout(anchor.getContext());
		_track.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		setContentView(_track);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	/** Adds the "Change Price List" action. */
	public void addActionItem() {
		Button btn = new Button(_anchor.getContext());
		btn.setText("Change Price List");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				_parent.setNewPriceList(_anchor, _prItems);
			}
		});
		_track.addView(btn);
	}

	/** Shows the popup just below the anchor. */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
