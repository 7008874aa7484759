/*
 * Works as a dropdown for a Spinner anchor. It shows one button per string in a popup laid out
 * from R.layout.drychamberlist. Pressing button i sets the anchor spinner's selection to i and
 * dismisses the popup. The popup takes its width from the anchor's layout params, wraps its height
 * for up to five entries, and uses a fixed height beyond that. The constructor must assign the
 * strings before setParent, and must find the container before building the buttons.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Spinner;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;

public class SpinnerAdapterForDialog<T extends View> extends PopupWindow implements
        OnDismissListener, OnItemLongClickListener,
        View.OnTouchListener, android.view.View.OnClickListener {

    private LinearLayout lnParent;
    private T _parent;
    /**
     * Entry labels; each index matches a button in _btn and the spinner position set when that
     * button is pressed.
     */
    private String[] _fran;
    private Button[] _btn;
    private Activity _act;

    private View _popupView;
    private Context context;


    /**
     * Order matters: _fran is read by setSpinnerProperties inside setParent, and lnParent is
     * looked up in initialize before buildSpinnerAdapterData uses it.
     */
    public SpinnerAdapterForDialog(Activity context, T parent,
                                   String[] frntls) {
        super(context);
        this._act = context;
        this.context = context;
        this._fran = frntls;
        setParent(parent);
        LayoutInflater inflater = context.getLayoutInflater();
        this._popupView = inflater.inflate(R.layout.drychamberlist, null);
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

    /**
     * Changing the anchor also resizes the popup and moves focus to the new anchor.
     */
    public void setParent(T v) {
        this._parent = v;
        setSpinnerProperties();
    }

    public void setSpinnerProperties() {
        // popup size follows the anchor view
        T parent = parent();
        if ((parent) != null) {
            // Copies the anchor's declared layout width, so the anchor must already have layout
            // params, or getLayoutParams returns null and this call fails.
            setWidth(parent.getLayoutParams().width);
            // Five entries wrap their content; six or more get a fixed height of 250 pixels, so
            // the list scrolls inside that height.
            if (_fran.length <= 5)
                setHeight(LayoutParams.WRAP_CONTENT);
            else
                setHeight(250);

            parent.requestFocus();
            parent.setFocusableInTouchMode(true);
        }

    }


    private void buildSpinnerAdapterData() {
        // Removes any children the inflated layout already has before adding one button per entry.
        lnParent.removeAllViews();
        _btn = new Button[_fran.length];
        for (int i = 0, s = _fran.length; i < s; i++) {
            _btn[i] = new Button(_act);
            _btn[i].setText(_fran[i]);
            _btn[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Each button fills the popup's width and wraps its height, so the buttons stack as
            // rows.
            _btn[i].setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            _btn[i].setBackgroundColor(Color.parseColor("#595859"));
            _btn[i].setBackgroundResource(R.drawable.btnlistselector);
            _btn[i].setOnClickListener(this);
            lnParent.addView(_btn[i]);
        }

    }

    private void initialize() {
        lnParent = (LinearLayout) _popupView.findViewById(R.id.LnDialog);
        // The inflated layout needs at least one child here, or getChildAt(0) returns null.
        lnParent.getChildAt(0).setClickable(true);
    }


    public void show() {
        // Drops down directly below the anchor with no offset.
        showAsDropDown(parent(), 0, 0);
    }


    public void dispose() {

    }


    @Override
    public void onDismiss() {
        dispose();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returns false, so the touch is not consumed and normal handling continues; only
        // ACTION_DOWN shows the toast.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Utils.showToast(_act, "Clicked");
        }
        return false;
    }

    /**
     * Casts the anchor to Spinner, so T must be a Spinner for this and for onClick; returning true
     * consumes the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View arg1,
                                   int position, long id) {
        ((Spinner) parent()).setSelection(position);

        return true;
    }

    @Override
    public void onClick(View v) {
        Spinner spinner = (Spinner) parent();
        // Matches by identity, so the button's array index is also the spinner position, e.g. the
        // third button selects position 2.
        for (int i = 0; i < _btn.length; i++) {
            if (v == _btn[i]) {
                spinner.setSelection(i);
                dismiss();
            }
        }

    }
}
