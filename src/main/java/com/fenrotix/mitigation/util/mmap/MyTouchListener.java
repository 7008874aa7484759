/*
 * Turns a tap on an EditText into popup-driven entry. On finger lift it focuses the field, selects
 * its text and opens a popup bound to that field, after closing the popup it opened on the
 * previous tap. Fragments other than ReadingModule_MM get a QuickAction, or a QuickActionWorkCalc
 * with the soft keyboard hidden when isWcalc is set. A ReadingModule_MM fragment gets a
 * QuickAction. Every event is reported as handled, so the field's own touch handling does not run.
 */
package com.fenrotix.mitigation.util.mmap;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.ReadingModule_MM;
import com.fenrotix.mitigation.popupwindow.QuickAction;
import com.fenrotix.mitigation.popupwindow.QuickActionWorkCalc;
import com.fenrotix.mitigation.ui.CalculatorPopup;
import com.fenrotix.mitigation.ui.NumericPopup;
import com.fenrotix.mitigation.util.Utils;

public class MyTouchListener implements View.OnTouchListener {

    ScrollView _svParent;
    Fragment _act;
    QuickAction qAction;
    QuickActionWorkCalc qActionWcalc;
    NumericPopup np;
    CalculatorPopup cp;
    private EditText _etRelativeEditText;
    private String _areaId;
    /**
     * When true, fragments other than ReadingModule_MM get the QuickActionWorkCalc popup, with the
     * keyboard hidden, instead of the plain QuickAction.
     */
    private boolean isWcalc = false;

    public MyTouchListener(Fragment act) {
        _act = act;
    }

    @Override
    public boolean onTouch(View element, MotionEvent event) {
        // Down and move events are consumed without action, so the popup opens once per tap, on
        // lift, and the field's own handling never sees the tap.
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        // The listener must be attached only to EditText views; any other view fails this cast.
        EditText edittext = (EditText) element;
        edittext.requestFocus();
        edittext.selectAll();
        if (!(_act instanceof ReadingModule_MM)) {

            if (!isWcalc) {
                // Each listener keeps at most one popup of each kind: the previous one is closed
                // before a new one replaces it.
                if (qAction != null) {
                    qAction.dismiss();
                    qAction = null;
                }
                qAction = new QuickAction(_act.getActivity(), edittext, 1);
                qAction.addActionItem();
                qAction.show(edittext);
            } else {
                if (qActionWcalc != null) {
                    qActionWcalc.dismiss();
                    qActionWcalc = null;
                }
                try {
                    // The keyboard is hidden twice, here and again after the popup is shown. A
                    // failure here is printed and the popup still opens.
                    InputMethodManager imm = (InputMethodManager) _act.getActivity()
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                qActionWcalc = new QuickActionWorkCalc(_act, edittext, 1,
                        _etRelativeEditText);
                qActionWcalc.addActionItem();
                qActionWcalc.show(edittext);
                Utils.closeSoftKeyBoard(_act.getActivity(), edittext);
            }
            edittext.setFocusable(true);
            edittext.setFocusableInTouchMode(true);
            edittext.requestFocus();
        } else {

            if (_act instanceof ReadingModule_MM) {
                if (qAction != null) {
                    qAction.dismiss();
                    qAction = null;
                }
                qAction = new QuickAction(_act.getActivity(), edittext, 1);
                qAction.addActionItem();
                qAction.show(edittext);
            } else {
                if (np != null) {
                    np.dismiss();
                    np = null;
                }
                np = new NumericPopup(_act, edittext);
                np.showAsDropDown(edittext, 0,
                        -Utils.convertDpeqvPix(_act.getActivity(), 300));
                np.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                    }
                });
            }
        }
        return true;
    }
}
