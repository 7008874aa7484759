/*
 * Popup that acts as a drop-down for a spinner: it fills the LnDialog container of the
 * drychamberlist layout with one button per string and shows it below the anchor view. Tapping a
 * button selects the same index in the anchor, which must be a Spinner, and dismisses the popup.
 * The constructor's order matters: setParent sizes the popup from _fran, initialize needs the
 * inflated content, and buildSpinnerAdapterData needs the lnParent that initialize finds.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.fenrotix.mitigation.util.Utils;

public class SpinnerAdapter<T extends View> extends PopupWindow implements PopupWindow.OnDismissListener, AdapterView.OnItemLongClickListener, View.OnTouchListener,
		View.OnClickListener {
	private T _parent;
	private Context context;
	private WindowManager windowManager;
	private View _popupView;
	private ListView lvData;
	private LinearLayout lnParent;
	LinearLayout popUpLayout;
	private Activity _act;
	private String[] _fran;
	private Button[] _btn;

	public SpinnerAdapter(Activity activity, T parent, String[] fran) {
		super(activity);
		_act = activity;
		context = activity;
		_fran = fran;
		this.setParent(parent);
		_popupView = activity.getLayoutInflater().inflate(R.layout.drychamberlist, null);
		popUpLayout = new LinearLayout(context);
		setContentView(_popupView);
		initialize();
		setOutsideTouchable(true);
		setTouchable(true);
		buildSpinnerAdapterData();
		setOnDismissListener(this);
	}

	public T parent() {
		return _parent;
	}

	public void setParent(T parent) {
		this._parent = parent;
		setSpinnerProperties();
	}

	/**
	 * Width copies the anchor's layout width. Height wraps content for up to five entries and is
	 * fixed at 250 px beyond that, so six entries give a 250 px popup.
	 */
	public void setSpinnerProperties() {
		T parent = parent();

		if (parent != null) {
			setWidth(parent.getLayoutParams().width);
			if (_fran.length <= 5) {
				setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				setHeight(250);
			}
			parent.requestFocus();
			parent.setFocusableInTouchMode(true);
		}
	}

	private void buildSpinnerAdapterData() {
		lnParent.removeAllViews();
		// The layout's existing children are cleared first, so the buttons are its only content;
		// button i shows _fran[i].
		_btn = new Button[_fran.length];
		for (int i = 0, l = _fran.length; i < l; i++) {
			_btn[i] = new Button(_act);
			_btn[i].setText(_fran[i]);
			_btn[i].setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			_btn[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			// setBackgroundResource replaces this color, so the selector drawable is the
			// background that shows.
			_btn[i].setBackgroundColor(Color.parseColor("#595859"));
			_btn[i].setBackgroundResource(R.drawable.btnlistselector);

			_btn[i].setOnClickListener(this);
			  _btn[i].setTextColor(Color.BLACK);
			lnParent.addView(_btn[i]);
		}
	}

	private void initialize() {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		lnParent = (LinearLayout) _popupView.findViewById(R.id.LnDialog);
		// The layout must already hold at least one child, or getChildAt(0) returns null and this
		// call throws.
		lnParent.getChildAt(0).setClickable(true);
		lvData = (ListView) _popupView.findViewById(R.id.LvDcList);
	}

	public void show() {
		showAsDropDown(parent(), 0, 0);
	}

	public void dispose() {
		_popupView = null;
	}

	@Override
	public void onDismiss() {
		dispose();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_UP:
			Utils.showToast(_act, "Clicked");
			break;
		default:
			break;
		}

		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
		// Casting requires the anchor to be a Spinner; the popup's long-clicked position becomes
		// its selection.
		Spinner s = (Spinner) parent();
		s.setSelection(position);
		return true;
	}

	@Override
	public void onClick(View v) {
		Spinner s = (Spinner) parent();
		// Buttons are matched by identity, and the index is the selection: tapping the third
		// button selects position 2, then the popup closes.
		for (int i = 0; i < _btn.length; i++) {
			if (v == _btn[i]) {
				s.setSelection(i);
				dismiss();
			}
		}
	}
}
