package com.fenrotix.mitigation;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

/**
 * Class that creates and manages a numeric touch screen keyboard for the
 * Worksheet module.
 * <p/>
 * Usage Directions: <br/>
 * Declare and register a Keyboard:
 * <br/><br/>
 * <code>WorksheetNumericKeyboard mKeyboard = new
 * WorksheetNumericKeyboard(this, viewResId, keyboardXmlResId, keyboardView);<br/>
 * mKeyboard.registerEditText(mEditCell, WorksheetNumericKeyboard.WORKSHEET_ITEMS);</code>
 * <br/>
 */
public class WorksheetNumericKeyboard {
    /**
     * Item types for registerEditText. Only SAVED_ITEMS is tested: it picks ScrollView03 and
     * keyboardviewnumeric; any other value picks ScrollViewWs and keyboardviewwsnumeric.
     */
    public final static int SAVED_ITEMS = 1;
    public final static int WORKSHEET_ITEMS = 2;
    public final static int MACRO_ITEMS = 3;
    private KeyboardView mKeyboardView;
    protected Activity mHostActivity;
    private String _areaId;
    private OnKeyboardActionListener mOnKeyboardActionListener;
    /**
     * Shared by every registered field, so the last registerEditText call decides the layout for
     * all of them.
     */
    private int _selectedItem;

    public void setAreaId(String id) {
        this._areaId = id;
    }

    public String getAreaId() {
        return StringUtil.toString(_areaId);
    }

    public void setSelectedItem(int itemNo) {
        this._selectedItem = itemNo;
    }

    public int getSelectedItem() {
        return _selectedItem;
    }

    private OnKeyboardActionListener mOnKeyboardActionListener() {
        // Listener that applies the custom keyboard's keys to the focused EditText.
        OnKeyboardActionListener ocl = new OnKeyboardActionListener() {
            // -3 and -5 match Keyboard.KEYCODE_CANCEL and Keyboard.KEYCODE_DELETE. The 55000-55006
            // codes must match the codes in the keyboard layout XML.
            private static final int CodeCancel = -3;
            private static final int CodeDelete = -5;
            public static final int CodePrev = 55000;
            public static final int CodeAllLeft = 55001;
            public static final int CodeLeft = 55002;
            public static final int CodeRight = 55003;
            public static final int CodeAllRight = 55004;
            public static final int CodeNext = 55005;
            public static final int CodeClear = 55006;

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                try {
                    View focusIn = mHostActivity.getWindow().getCurrentFocus();
                    if (focusIn == null)
                        return;
                    if (!(focusIn instanceof EditText)) {
                        EditText et = ((EditText) focusIn);
                        setComputedValueToRelativeField(et, et.getText().toString());
                        return;
                    }

                    EditText edittext = (EditText) focusIn;
                    Editable editable = edittext.getText();
                    // The cursor position; every edit and move below is relative to it.
                    int start = edittext.getSelectionStart();
                    if (primaryCode == CodeCancel) {
                        //keyboard close and send value
                        setComputedValueToRelativeField(edittext, edittext.getText().toString());
                        hideCustomKeyboard();
                    } else if (primaryCode == CodeDelete) {
                        // Deletes the character before the cursor; at position 0 nothing happens.
                        if (editable != null && start > 0)
                            editable.delete(start - 1, start);
                    } else if (primaryCode == CodeClear) {
                        if (editable != null)
                            editable.clear();
                    } else if (primaryCode == CodeLeft) {
                        // Moves stay inside 0..length, so the cursor never goes out of range.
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
                        // Prev and Next move focus in the view's focus order; at either end there
                        // is no target and focus stays put.
                        View next = edittext.focusSearch(View.FOCUS_BACKWARD);
                        if (next != null)
                            next.requestFocus();
                    } else if (primaryCode == CodeNext) {
                        View next = edittext.focusSearch(View.FOCUS_FORWARD);
                        if (next != null)
                            next.requestFocus();
                    } else if (primaryCode == 46) { //code for dot
                        dot();
                    } else {
                        // A range selection clears the whole field, not just the range. Because
                        // showCustomKeyboard selects all, the first key after focusing replaces
                        // the old value.
                        ClearSelection();
                        start = edittext.getSelectionStart();
                        boolean shouldInsert = true;
                        String lastStr = edittext.getText().toString();
                        // Once the text ends in C, W, P or F (the end of an inserted PF, PC or
                        // WC), further keys insert nothing; delete and clear still work.
                        if (shouldStopEntries(lastStr)) {
                            shouldInsert = false;
                        }
                        //insert character if not stopping char.
                        if (shouldInsert) {
                            // These three codes insert a two-letter token instead of their own
                            // character.
                            if (primaryCode == 71 || primaryCode == 68 || primaryCode == 88) {
                                if (primaryCode == 71)
                                    editable.insert(start, "PF");
                                else if (primaryCode == 68)
                                    editable.insert(start, "PC");
                                else if (primaryCode == 88)
                                    editable.insert(start, "WC");
                            } else
                                editable.insert(start, Character.toString((char) primaryCode));
                        }

                    }
                } catch (Exception e) {
                    // Any failure is printed and that key press is dropped; the keyboard stays
                    // usable.
                    e.printStackTrace();
                }
            }


            @Override
            public void swipeDown() {
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void onPress(int arg0) {
            }

            @Override
            public void onRelease(int primaryCode) {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeUp() {
            }

            @Override
            public void onText(CharSequence text) {
            }

            // Clears everything when start and end differ, so typing over a selection always
            // starts from empty.
            void ClearSelection() {
                if (TextBox().getSelectionStart() != TextBox().getSelectionEnd())
                    clear();
            }

            // Keeps at most one dot and always gives it a leading digit: "" -> "0.", "-" -> "-0.",
            // "12" -> "12.", "1.5" unchanged.
            void dot() {
                ClearSelection();
                allRight();
                if (isTextEmpty() || ((text().length() == 1) && text().equals("-"))) {
                    Text().insert(text().length(), "0.");
                    return;
                }
                if (!text().contains("."))
                    Text().insert(text().length(), ".");
            }

            void allRight() {
                TextBox().setSelection(Text().length());
            }

            boolean isTextEmpty() {
                return StringUtil.isEmpty(text());
            }

            EditText TextBox() {
                View focusIn = mHostActivity.getWindow().getCurrentFocus();
                if (focusIn == null)
                    return null;
                return focusIn instanceof EditText ? (EditText) focusIn : null;
            }

            String text() {
                if (Text() != null)
                    return Text().toString();
                else
                    return "";
            }

            void clear() {
                if (Text() != null)
                    Text().clear();
            }

            Editable Text() {
                return TextBox().getText();
            }


            // Uses GenericDAO.getDryArea with "1"; any non-null result counts as a dry area.
            protected boolean isDryArea(String areaId) {
                return GenericDAO.getDryArea(areaId, "1") != null;
            }

            /**
             * this method is to update related value field editext or TextView from Eq&Atmos section
             *
             * @param editedField the edited field, whose tag holds the related field
             * @param value      the edited field's text
             */
            protected void setComputedValueToRelativeField(EditText editedField, String value) {
                // The edited field's tag must hold the related EditText. That field is overwritten
                // only in a dry area, using GenericDAO.getAttQty for the edited text and the
                // current area id.
                EditText relatedField = (EditText) editedField.getTag();
                if (isDryArea(getAreaId())) {
                    int attqty = com.fenrotix.mitigation.util.Utils.roundUpFloorAndCeiling(GenericDAO.getAttQty(editedField.getText().toString(), getAreaId()));
                    relatedField.setText(attqty + "");
                }
            }

            // Checks only the last character, so a C, W, P or F in the middle of the text does not
            // block input.
            private boolean shouldStopEntries(String lastStr) {
                boolean stopEntry = false;
                if (lastStr.endsWith("C") || lastStr.endsWith("W") || lastStr.endsWith("P") || lastStr.endsWith("F"))
                    stopEntry = true;
                return stopEntry;
            }

        };
        return ocl;
    }

    /**
     * Returns whether the CustomKeyboard is visible.
     */
    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Make the CustomKeyboard visible, and hide the system keyboard for view v.
     */
    public void showCustomKeyboard(View v) {

        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
        ScrollView sv = null;
        if (_selectedItem == SAVED_ITEMS)
            sv = (ScrollView) mHostActivity.findViewById(R.id.ScrollView03);
        else
            sv = (ScrollView) mHostActivity.findViewById(R.id.ScrollViewWs);

        // Ends the scroll view above the keyboard view so the keyboard never covers the field
        // being edited.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (_selectedItem == SAVED_ITEMS)
            rlp.addRule(RelativeLayout.ABOVE, mHostActivity.findViewById(R.id.keyboardviewnumeric)
                    .getId());
        else
            rlp.addRule(RelativeLayout.ABOVE, mHostActivity.findViewById(R.id.keyboardviewwsnumeric)
                    .getId());
        sv.setLayoutParams(rlp);
        EditText edittext = (EditText) v;
        boolean isZero = false;
        // A placeholder "0" gives the field text while scrolling to its baseline. It is removed
        // right after, so an empty field stays empty.
        if (StringUtil.isEmpty(edittext.getText().toString())) {
            edittext.setText("0");
            isZero = true;
        }
        sv.scrollTo(0, v.getBaseline());
        if (isZero)
            edittext.setText("");
        else {
            // Sets the text with a trailing space and then without it, e.g. "12" -> "12 " -> "12".
            // The value is unchanged, but text listeners see two changes before everything is
            // selected.
            StringBuilder sb = new StringBuilder();
            sb.append(edittext.getText().toString());
            sb.append(" ");
            edittext.setText(sb.toString());
            sb.deleteCharAt(sb.length() - 1);
            edittext.setText(sb.toString());
            edittext.selectAll();
        }

        // Hides the system soft keyboard so only the custom one shows.
        if (v != null) {
            ((InputMethodManager) mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Make the CustomKeyboard invisible.
     */
    public void hideCustomKeyboard() {
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
    }

    /**
     * Register <var>editText</var> for using this keyboard.
     *
     * @param editText The EditText that registers to the custom keyboard.
     * @param val      The selected item type (SAVED_ITEMS, WORKSHEET_ITEMS or MACRO_ITEMS).
     */
    public void registerEditText(EditText editText, int val) {
        // Overwrites the type for all registered fields, not just this one.
        _selectedItem = val;
        // Make the custom keyboard appear
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            // NOTE By setting the on focus listener, we can show the custom keyboard when the edit box
            // gets focus, but also hide it when the edit box loses focus
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus gain shows the keyboard and focus loss hides it, so moving with Prev or
                // Next reshows it for the new field.
                if (hasFocus) {
                    showCustomKeyboard(v);
                } else {
                    hideCustomKeyboard();
                }
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            // NOTE By setting the on click listener, we can show the custom keyboard again,
            // by tapping on an edit box that already had focus (but that had the keyboard hidden).
            @Override
            public void onClick(View v) {
                // Reopens the keyboard for a field that already has focus, because tapping such a
                // field fires no focus change.
                showCustomKeyboard(v);
            }
        });
        // Disable standard keyboard hard way
        editText.setOnTouchListener(new OnTouchListener() {

            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // The field's own handler still places the cursor and fires clicks. With TYPE_NULL
                // set during the call, it does not bring up the system keyboard.
                EditText edittext = (EditText) v;
                int inType = edittext.getInputType();       // Backup the input type
                edittext.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
                edittext.onTouchEvent(event);               // Call native handler
                edittext.setInputType(inType);              // Restore input type
                return true; // Consume touch event
            }
        });
        // ORs the flag in so the field keeps its existing input class and flags.
        int inType = editText.getInputType();       // Backup the input type
        // Disable suggestions
        editText.setInputType(inType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * Make a custom keyboard, which hosts the keyboard views and has backing
     * logic to handle input from <var>aKeyboard</var> where the host activity
     * is <var>host<var>.
     *
     * @param host         The activity hosting the keyboards and edit text field.
     * @param viewResId    Not used.
     * @param aKeyboard    The keyboard layout resource to show.
     * @param keyboardView The view that displays the keyboard.
     */
    public WorksheetNumericKeyboard(Activity host, int viewResId, int aKeyboard,
                                    KeyboardView keyboardView) {
        mHostActivity = host;
        mKeyboardView = keyboardView;
        // aKeyboard is the layout resource whose key codes onKey interprets.
        mKeyboardView.setKeyboard(new Keyboard(mHostActivity, aKeyboard));
        mKeyboardView.setPreviewEnabled(false); // NOTE Do not show the preview balloons

        mOnKeyboardActionListener = mOnKeyboardActionListener();
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
        // Hide the standard keyboard initially
        mHostActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}
