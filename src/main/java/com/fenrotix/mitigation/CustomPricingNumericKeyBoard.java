/*
 * Drives an on-screen numeric KeyboardView that edits whichever EditText in the host fragment has
 * focus, in place of the system soft keyboard. registerEditText sets up a field's focus, click and
 * touch listeners, so focusing or tapping the field calls showCustomKeyboard and losing focus
 * calls hideCustomKeyboard. Each key press goes to the anonymous listener's onKey, which looks up
 * the focused field again and then edits its Editable, moves its cursor or moves focus.
 * registerEditText sets _selectedItem, which picks the scroll view and keyboard view that
 * showCustomKeyboard lays out. When cancelling, _areaId is used to fill a related quantity field
 * for dry areas.
 */
package com.fenrotix.mitigation;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class CustomPricingNumericKeyBoard {

    /**
     * Only SAVED_ITEMS is tested by name, so showCustomKeyboard treats any other value, including
     * WORKSHEET_ITEMS and MACRO_ITEMS, the same way.
     */
    public static final int SAVED_ITEMS = 1,
            WORKSHEET_ITEMS = 2,
            MACRO_ITEMS = 3;
    private String _areaId;
    private int _selectedItem;

    public void setAreaId(String areaId) {
        _areaId = areaId;
    }

    public String getAreaId() {
        return StringUtil.toString(_areaId);
    }

    public void setSelectedItem(int selected) {
        _selectedItem = selected;
    }

    public int getSelectedItem() {
        return _selectedItem;
    }

    protected CustomPricingHome mHostActivity;

    private KeyboardView mKeyboardView;

    /**
     * viewid names the KeyboardView inside the host's _rootView and layoutid names the keyboard
     * XML; _rootView must already be set when this runs.
     */
    public CustomPricingNumericKeyBoard(CustomPricingHome host,
                                        int viewid, int layoutid) {
        mHostActivity = host;
        mKeyboardView = (KeyboardView) mHostActivity._rootView
                .findViewById(viewid);
        mKeyboardView.setKeyboard(new Keyboard(mHostActivity.getActivity(),
                layoutid));
        // Key previews are turned off, so pressing a key shows no popup.
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);

        // Keep the standard soft keyboard hidden
        mHostActivity.getActivity().getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Codes 55000 to 55006 are custom values, and the keyboard layout's navigation and clear keys
     * must use them to be recognised. CodeCancel and CodeDelete match the framework's
     * Keyboard.KEYCODE_CANCEL and KEYCODE_DELETE.
     */
    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        public static final int CodePrev = 55000;
        public static final int CodeAllLeft = 55001;
        public static final int CodeLeft = 55002;
        public static final int CodeRight = 55003;
        public static final int CodeAllRight = 55004;
        public static final int CodeNext = 55005;
        public static final int CodeCancel = -3;
        public static final int CodeDelete = -5; // Keyboard.KEYCODE_DELETE
        public static final int CodeClear = 55006;

        public void onKey(int primaryCode, int[] keyCodes) {

            // get the EditText and its Editable
            try {
                // The target field is looked up afresh on every key press rather than stored, so
                // keys always act on whichever field holds focus now; with no focused view the
                // press is ignored.
                View focusCurrent = mHostActivity.getView().findFocus();

                if (focusCurrent == null)
                    return;
                if (!(focusCurrent instanceof EditText)) {
                    EditText edittext = (EditText) focusCurrent;
                    setComputedValueToRelativeField(edittext, edittext.getText()
                            .toString());
                    return;
                }
                EditText edittext = (EditText) focusCurrent;
                Editable editable = edittext.getText();
                // start is the cursor position, or the selection start, and is used by delete, the
                // arrow keys and insertion.
                int start = edittext.getSelectionStart();

                // Handle key
                if (primaryCode == CodeCancel) {
                    // Cancel first updates the related quantity field from the current text, then
                    // hides the keyboard.
                    setComputedValueToRelativeField(edittext, edittext.getText()
                            .toString());
                    hideCustomKeyboard();
                } else if (primaryCode == CodeDelete) {
                    // Deletes the one character before the cursor, and at position 0 nothing
                    // happens; for example, "125" with the cursor at 3 becomes "12".
                    if (editable != null && start > 0)
                        editable.delete(start - 1, start);
                } else if (primaryCode == CodeClear) {
                    if (editable != null)
                        editable.clear();
                } else if (primaryCode == CodeLeft) {
                    if (start > 0)
                        edittext.setSelection(start - 1);
                } else if (primaryCode == CodeRight) {
                    if (start < edittext.length())
                        edittext.setSelection(start + 1);
                } else if (primaryCode == CodeAllLeft) {
                    edittext.setSelection(0);
                } else if (primaryCode == CodeAllRight) {
                    edittext.setSelection(edittext.length());
                } else if (primaryCode == CodePrev) {
                    // Moving focus fires the focus listeners from registerEditText, so the old
                    // field hides the keyboard and a registered new field shows it again.
                    View focusNew = edittext.focusSearch(View.FOCUS_BACKWARD);
                    if (focusNew != null)
                        focusNew.requestFocus();
                } else if (primaryCode == CodeNext) {
                    View focusNew = edittext.focusSearch(View.FOCUS_FORWARD);
                    if (focusNew != null)
                        focusNew.requestFocus();
                } else if (primaryCode == 46) {
                    // Code 46 is the character '.', handled apart from other characters so the
                    // text gets at most one decimal point.
                    dot();
                } else {
                    // Any selected range is deleted first, so when showCustomKeyboard has selected
                    // a whole value, the first key typed replaces it.
                    ClearSelection();
                    EditText edt = edittext;
                    // Once the text ends in C, W, P or F, nothing more is inserted. For example,
                    // key 71 turns "12" into "12PF", which ends in F, so later digit keys are
                    // ignored while delete and clear still work.
                    if (!shouldStopEntries(edt.getText().toString())) {
                        // Codes 71, 68 and 88 insert the two-letter tokens "PF", "PC" and "WC" at
                        // the cursor instead of a single character.
                        if ((primaryCode == 71) || (primaryCode == 68) || (primaryCode == 88)) {
                            if (primaryCode == 71) {
                                editable.insert(start, "PF");
                            } else if (primaryCode == 68) {
                                editable.insert(start, "PC");
                            } else if (primaryCode == 88) {
                                editable.insert(start, "WC");
                            }
                        } else {
                            // Every other code is cast straight to a char, so key code 55 inserts
                            // "7".
                            editable.insert(start,
                                    Character.toString((char) primaryCode));
                        }
                    }

                }
            } catch (Exception e) {
                // Any exception is printed and dropped, so a failed key press leaves the keyboard
                // running.
                e.printStackTrace();
            }
        }
        void ClearSelection() {

            int selStart = TextBox().getSelectionStart();
            int selEnd = TextBox().getSelectionEnd();
            if (selStart != selEnd)
                Text().delete(Math.min(selStart, selEnd), Math.max(selStart, selEnd));

        }

        // Ignores where the cursor was: the selection is deleted, the cursor moves to the end and
        // the point is appended there. Examples: "" becomes "0.", "-" becomes "-0.", "12" becomes
        // "12.", and "1.5" is left unchanged.
        void dot() {
            // If text is empty then insert 0 and .
            // else insert . if not already present.

            ClearSelection();
            allRight();

            if (isTextEmpty() == false && !(text().length() == 1 && text().equals("-"))) {
                if (!text().contains("."))
                    Text().insert(text().length(), ".");

            } else
                Text().insert(text().length(), "0.");

        }

        void allRight() {
            TextBox().setSelection(Text().length());
        }

        boolean isTextEmpty() {
            return StringUtil.isEmpty(text());
        }
        // Returns null when the focused view is not an EditText; text(), Text(), clear() and
        // ClearSelection all go through this lookup.
        EditText TextBox() {
            // Get the EditText now on focus
            View focusCurrent = mHostActivity.getView().findFocus();
            if (focusCurrent != null && focusCurrent instanceof EditText) {
                return (EditText) focusCurrent;
            }
            return null;
        }

        String text() {
            if (Text() != null)
                return Text().toString();
            else
                return "";
        }

        // clear in Text Area
        void clear() {
            if (Text() != null)
                Text().clear();
        }

        Editable Text() {
            return TextBox().getText();
        }
        // An area counts as dry when GenericDAO.getDryArea returns a non-null result for the id
        // with the argument "1".
        protected boolean isDryArea(String area_id) {
            return GenericDAO.getDryArea(area_id, "1") != null;
        }
        // The field's tag must hold the related quantity EditText. For dry areas, that field is
        // overwritten with GenericDAO.getAttQty for the typed text and the current area id; for
        // other areas nothing changes.
        protected void setComputedValueToRelativeField(EditText edtText,
                                                       String orgvalue) {
            EditText qtyFld = ((EditText) edtText.getTag());
            if (isDryArea(getAreaId()))
                qtyFld.setText("" + GenericDAO.getAttQty(edtText.getText().toString(), getAreaId()));

        }

        private boolean shouldStopEntries(String s) {
            if (s.endsWith("C") || s.endsWith("W") || s.endsWith("P") || s.endsWith("F"))
                return true;

            return false;
        }

        // The remaining callbacks exist for the interface and do nothing, since all key handling
        // happens in onKey.
        @Override
        public void onPress(int arg0) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }
    };

    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows and enables the keyboard view, then resizes the matching scroll view to fill the space
     * above it. SAVED_ITEMS uses ScrollViewSaved above keyboardviewcustpricenum; every other value
     * uses scrollViewCat above keyboardviewcatnum.
     */
    public void showCustomKeyboard(View v) {

        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
        ScrollView sv1;
        if (_selectedItem == SAVED_ITEMS) {
            sv1 = (ScrollView) mHostActivity._rootView.findViewById(R.id.ScrollViewSaved);
        } else {
            sv1 = (ScrollView) mHostActivity._rootView.findViewById(R.id.scrollViewCat);
        }
        RelativeLayout.LayoutParams optionsParamss = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (_selectedItem == SAVED_ITEMS) {
            optionsParamss.addRule(RelativeLayout.ABOVE, mHostActivity._rootView.findViewById(R.id.keyboardviewcustpricenum).getId());
        } else {
            optionsParamss.addRule(RelativeLayout.ABOVE, mHostActivity._rootView.findViewById(R.id.keyboardviewcatnum).getId());
        }
        sv1.setLayoutParams(optionsParamss);

        EditText e = (EditText) v;
        boolean change = false;
        // An empty field briefly holds "0" while the scroll view scrolls to the field's baseline,
        // and is then emptied again.
        if (StringUtil.isEmpty(e.getText().toString())) {
            change = true;
            e.setText("0");
        }
        sv1.scrollTo(0, v.getBaseline());
        if (change == true) {
            e.setText("");
        } else {
            StringBuilder buffer = new StringBuilder();
            buffer.append(e.getText().toString());
            buffer.append(" ");
            e.setText(buffer.toString());
            buffer.deleteCharAt(buffer.length() - 1);
            e.setText(buffer.toString());
            e.selectAll();
        }

        if (v != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mHostActivity
                    .getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            // The system soft keyboard is closed for the field's window, so only the custom
            // keyboard is on screen.
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Hiding uses GONE, so the keyboard's space is released and isCustomKeyboardVisible then
     * returns false.
     */
    public void hideCustomKeyboard() {
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
    }

    /**
     * _selectedItem is a single value shared by every registered field, so the last registration
     * decides which layout showCustomKeyboard uses for all of them.
     */
    public void registerEditText(EditText e, int selitem) {

        _selectedItem = selitem;

        // Make the custom keyboard appear
        e.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // NOTE By setting the on focus listener, we can show the custom keyboard when the edit box gets focus, but also hide it when the edit box loses focus
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showCustomKeyboard(v);
                else
                    hideCustomKeyboard();
            }
        });
        e.setOnClickListener(new View.OnClickListener() {
            // NOTE By setting the on click listener, we can show the custom keyboard again, by tapping on an edit box that already had focus (but that had the keyboard hidden).

            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
            }
        });
        e.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText edittext = (EditText) v;
                int inType = edittext.getInputType(); // Backup the input type
                edittext.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
                edittext.onTouchEvent(event); // Let the EditText handle the touch
                edittext.setInputType(inType); // Restore input type
                return true; // Consume touch event
            }
        });
        // Disable suggestions
        e.setInputType(e.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }
}
