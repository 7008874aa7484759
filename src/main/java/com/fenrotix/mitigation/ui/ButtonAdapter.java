/*
 * Shows a drop-down popup under a parent view with one full-width button per string in the given
 * array. Tapping a button hands its text and index to the hosting GridReadingFragment and closes
 * the popup. The constructor sizes the window from the parent, inflates the layout, finds the
 * button container and then fills it. The container lookup therefore has to run before the buttons
 * are built.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.fenrotix.mitigation.GridReadingFragment;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;

public class ButtonAdapter<T extends View> extends PopupWindow implements
		PopupWindow.OnDismissListener, AdapterView.OnItemLongClickListener, View.OnTouchListener, android.view.View.OnClickListener {

	private T _parent;
	private View _popupView;
	private Activity _act;
	private String _fran[];
	private LinearLayout lnParent; // container holding the item buttons
	private Fragment mFragment;
	private Button[] _btn;
	private Context context;

	public ButtonAdapter(Activity act, Fragment pmFragment, T parent, String[] fran) {
		super(act);

		this._act = act;
		mFragment = pmFragment;
		context = act;
		this._fran = fran;
		// setParent reads _fran.length while sizing the window, so _fran must already be assigned
		// here; a null array would throw at this call.
		setParent(parent);

		_popupView = _act.getLayoutInflater()
				.inflate(R.layout.drychamberlist, null);

		new LinearLayout(context);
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




	/*
	 * connects parent UI element with this spinner, setsup spinner properties
	 * that involves setting width,height that is displayed inside a popup
	 * window.
	 */
	public void setParent(T parentVw) {

		/** setup spinner properties */
		this._parent = parentVw;
		setSpinnerProperties();

	}

	public void setSpinnerProperties() {

		T parent = parent();// usually spinner
		if (parent != null) {
			setWidth((parent.getLayoutParams().width));

			// Up to five items wrap their content; six or more cap the height at 250, so ten items
			// still give a 250-pixel window.
			if (_fran.length <= 5)
				setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			else
				setHeight(250);

			parent.requestFocus();
			parent.setFocusableInTouchMode(true);
		}

	}
	
	private void buildSpinnerAdapterData() {
		// Child views from the inflated layout are removed so the container holds only the
		// generated buttons, in array order.
		lnParent.removeAllViews();
		_btn = new Button[_fran.length];

		int posIndx = 0;
		for (String val : _fran) {
			_btn[posIndx] = new Button(_act);
			_btn[posIndx].setText(_fran[posIndx]);
			_btn[posIndx].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL); 
			_btn[posIndx].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			_btn[posIndx].setBackgroundColor(Color.parseColor("#ACCAEB"));
			_btn[posIndx].setBackgroundResource(R.drawable.btnlistselector);
			_btn[posIndx].setOnClickListener(this);

			lnParent.addView(_btn[posIndx]);
			posIndx++;
		}
	}
	
	/** Initializes the button container of the popup */
	private void initialize() {

		lnParent = ((LinearLayout) _popupView.findViewById(R.id.LnDialog));
		// Expects the LnDialog layout to contain at least one child; otherwise getChildAt(0)
		// returns null and this call throws.
		lnParent.getChildAt(0).setClickable(true);

	}

	
	@Override
	public void onDismiss() {

		dispose();

	}

	public void show() {

		showAsDropDown(parent(), 0, 0);
	}

	public void dispose() {
	 

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) { 
		  
		// Returning false leaves the touch unconsumed, so normal click handling still runs.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Utils.showToast(_act, "Clicked");
		}

		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View itemView, int pos,
			long id) { 

		((Spinner) parent()).setSelection(pos);
		return true;
	}

	@Override
	public void onClick(View view) {
		
		 // The clicked view is matched by identity, and its array index is the item position: the
		 // third button sends index 2. mFragment must be a GridReadingFragment or the cast throws.
		 for(int indx=0;indx < _btn.length; indx++){ 
			 if(view == _btn[indx]){
				 ((GridReadingFragment)mFragment).setRoomName(_btn[indx].getText().toString(), indx);
				 dismiss();
			 }
		  } 
	}

}
