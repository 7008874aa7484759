/*
 * Popup window that lists the parent's PopupItems map as one button per entry, showing the value
 * and tagged with the key. Clicking a button passes that key to the parent's onPopupItemClicked
 * and then closes the popup. The buttons are built in the constructor, in the map's key iteration
 * order. If the parent asks for it, the entry matching its current object key is still added but
 * hidden.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.IPopupForListItems;
import com.fenrotix.mitigation.util.Utils;

import java.util.Iterator;

public class MoveAreasToDcPopup extends PopupWindow implements
        View.OnClickListener {
    private IPopupForListItems _parent;
    private View _popupView;
    /**
     * Sized from the parent's item count when first accessed; populateItems nulls it so the array
     * matches the current map.
     */
    View[] _listItems;
    TextView _headerControl;
    LinearLayout _lnParent;
    Activity _currentActivity;

    IPopupForListItems Parent() {
        return _parent;
    }

    Activity CurrentActivity() {
        return _currentActivity;
    }

    public MoveAreasToDcPopup(Activity activity, IPopupForListItems parent) {
        super(activity);
        this._currentActivity = activity;
        this._parent = parent;
        _popupView = CurrentActivity().getLayoutInflater().inflate(R.layout.drychamberlist, null);
        setContentView(_popupView);
        _popupView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        // Width and height are set to wrap content only after the items are added, so the popup
        // sizes to the list.
        setOutsideTouchable(true);
        populateItems();
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    TextView HeaderControl() {
        if (_headerControl == null) {
            _headerControl = (TextView) _popupView.findViewById(R.id.txtpopupheader);
        }
        return _headerControl;
    }

    LinearLayout Container() {
        if (_lnParent == null) {
            _lnParent = (LinearLayout) _popupView.findViewById(R.id.LnDialog);
        }
        return _lnParent;
    }

    View[] ListItems() {
        if (_listItems == null) {
            _listItems = new Button[Parent().PopupItems().size()];
        }
        return _listItems;
    }

    private void populateItems() {
        int i = 0;
        Container().removeAllViews();
        HeaderControl().setText(Parent().PopupHeaderCaption());
        // Clearing the array before filling it makes ListItems allocate a new one sized to the
        // map's current entry count, so index i stays in range.
        _listItems = null;
        if (Parent() != null) {
            Iterator iterator = Parent().PopupItems().keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String txt = Parent().PopupItems().get(key);
                Button btnItem = (Button) getListItem(key, txt);
                ListItems()[i] = btnItem;
                Container().addView(ListItems()[i]);
                // The matching button is hidden with GONE rather than skipped, so every key still
                // takes one slot and i keeps counting.
                if (Parent().ExcludeIfKeyMatches()) {
                    if (key.equals(Parent().CurentObjectKey())) {
                        btnItem.setVisibility(View.GONE);
                    }
                }
                i++;
            }

        }
    }

    View getListItem(String key, String txt) {
        Button btnItem = new Button(CurrentActivity());
        btnItem.setText(txt);
        LinearLayout.LayoutParams p_text = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.convertDpeqvPix(CurrentActivity(), 50));
        btnItem.setLayoutParams(p_text);
        int iPix = Utils.convertDpeqvPix(CurrentActivity(), 16);
        btnItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, iPix);
        btnItem.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        btnItem.setBackgroundColor(Color.parseColor("#EEEEEE"));
        btnItem.setBackgroundResource(R.drawable.btnlistselector);
        btnItem.setOnClickListener(this);
        // The key is stored as the tag, so onClick reports the key, not the displayed text.
        btnItem.setTag(key);
        return btnItem;
    }

    @Override
    public void onClick(View view) {
        if (Parent() != null) {
            // The parent is notified before the popup closes; the popup is dismissed even when
            // there is no parent.
            Parent().onPopupItemClicked(view.getTag().toString());
        }
        dismiss();
    }

    public void show(View view) {
        try {
            // Shown centred vertically with no offset; any exception is printed rather than
            // thrown.
            showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
