/*
 * Runs an on-screen KeyboardView in place of the system soft keyboard for NumericTextBox fields.
 * The constructor binds the view to a Keyboard built from a layout resource and hides the system
 * keyboard. registerEditText makes focus, clicks and touches on a field call showCustomKeyboard or
 * hideCustomKeyboard. Key presses reach the inner action listener, which looks up whichever
 * NumericTextBox has window focus, edits its text, moves its cursor or moves focus, and then
 * notifies the optional IKeyboardListener. The module value picks which scroll view is resized to
 * sit above the keyboard.
 */
package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.math.BigDecimal;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.string.StringUtil;

public class CustomKeyboard {

    /**
     * Optional listener; every callback helper checks it for null before calling it.
     */
    private IKeyboardListener _listnerObject;

    /**
     * Module selectors for the constructor; any value other than MOISTURE_READING_MODULE makes
     * showCustomKeyboard use the scrollGPsyReading scroll view.
     */
    public static final int PSY_READING_MODULE = 2;
    public static final int MOISTURE_READING_MODULE = 1;

    public IKeyboardListener ListnerObject() {
        return _listnerObject;
    }

    public void setListnerObject(IKeyboardListener listnerObject) {
        this._listnerObject = listnerObject;
    }

    private KeyboardView mKeyboardView;
    private Activity mHostActivity;
    private int _selectedModule;


    private Keyboard _keyboardObject;
    private View mRootView;

    public Keyboard KeyboardObject() {
        return _keyboardObject;
    }

    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * v must be a NumericTextBox, or the cast throws. The show callback fires first, even when the
     * field is tagged TEXT and ends up with the system keyboard.
     */
    public void showCustomKeyboard(View v) {
        onShowCallback();

        NumericTextBox editText = (NumericTextBox) v;
        Utils.closeSoftKeyBoard(mHostActivity, editText);
        // Fields tagged as TEXT use the standard keyboard instead
        if (!"TEXT".equalsIgnoreCase(StringUtil.toString(editText.getTag()))) {
            mKeyboardView.setVisibility(View.VISIBLE);
            mKeyboardView.setEnabled(true);

            ScrollView _scrollview;
            if (_selectedModule == MOISTURE_READING_MODULE) {
                _scrollview = (ScrollView) getRootView().findViewById(
                        R.id.scrollAddReading);
            } else {
                _scrollview = (ScrollView) getRootView().findViewById(
                        R.id.scrollGPsyReading);
            }

            // Replaces the scroll view's layout params so it fills the parent but stays above the
            // keyboard and does not sit under it; this assumes the scroll view's parent is a
            // RelativeLayout.
            RelativeLayout.LayoutParams lprams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lprams.addRule(RelativeLayout.ABOVE, mKeyboardView.getId());
            _scrollview.setLayoutParams(lprams);
            // The net result leaves an empty field empty, but the text passes through "0" first,
            // so any text watcher on the field sees two changes.
            if (StringUtil.isEmpty(editText.getText().toString())
                    && !"TEXT".equalsIgnoreCase(StringUtil.toString(editText
                    .getTag()))) {
                editText.setText("0");
                editText.setText("");
            }
            // Selecting everything means the next digit replaces the old value, because processKey
            // clears the whole field when a selection exists.
            editText.selectAll();
            // Converts the field's bounds into the scroll view's coordinates and scrolls so the
            // field's top edge lands at the top of the visible area.
            Rect fieldRect = new Rect();
            v.getDrawingRect(fieldRect);
            _scrollview.offsetDescendantRectToMyCoords(v, fieldRect);
            _scrollview.scrollTo(0, fieldRect.top);

            if (v != null) {
                InputMethodManager imm = (InputMethodManager) mHostActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } else {
            // The hide reports "-3" to the listener before the system keyboard is opened.
            hideCustomKeyboard();
            Utils.openSoftKeyBoard(mHostActivity);
        }
    }

    /**
     * Every hide reports "-3", the same code as the cancel key, so the listener cannot tell a
     * cancel from a focus loss.
     */
    public void hideCustomKeyboard() {
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
        onKeyboardCloseCallback("-3");
    }

    public void registerEditText(NumericTextBox editText) {
        // Make the custom keyboard appear
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // NOTE By setting the on focus listener, we can show the custom
            // keyboard when the edit box gets focus, but also hide it when the
            // edit box loses focus
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showCustomKeyboard(v);
                else
                    hideCustomKeyboard();
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            // NOTE By setting the on click listener, we can show the custom
            // keyboard again, by tapping on an edit box that already had focus
            // (but that had the keyboard hidden).
            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
            }

        });

        // Disable standard keyboard hard way
        // NOTE There is also an easy way:
        // 'edittext.setInputType(InputType.TYPE_NULL)' (but you will not have a
        // cursor, and no 'edittext.setCursorVisible(true)' doesn't work )
        editText.setOnTouchListener(new View.OnTouchListener() {

            // Setting the input type to TYPE_NULL for the length of the native handler lets the
            // touch place the cursor without raising the system keyboard. Restoring it keeps flags
            // such as numeric input. Returning true stops the default handling from running a
            // second time.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText edittext = (EditText) v;
                int inType = edittext.getInputType(); // Backup the input type
                edittext.setInputType(InputType.TYPE_NULL); // Disable
                // standard
                // keyboard

                edittext.onTouchEvent(event); // Call native handler

                edittext.setInputType(inType); // Restore input type
                return true; // Consume touch event
            }

        });
        // Disable spell check
        editText.setInputType(editText.getInputType()
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * viewid must name a KeyboardView inside vg, and layoutid must be a keyboard XML resource. vg
     * is kept as the root view that showCustomKeyboard later searches for the scroll views.
     */
    @SuppressWarnings("deprecation")
    public CustomKeyboard(Activity host, View vg, int viewid,
                          int layoutid, int module) {

        _selectedModule = module;
        mHostActivity = host;
        setRootView(vg);
        mKeyboardView = (KeyboardView) vg.findViewById(viewid);
        _keyboardObject = new Keyboard(mHostActivity, layoutid);
        mKeyboardView.setKeyboard(_keyboardObject);
        mKeyboardView.setPreviewEnabled(false); // NOTE Do not show the
        // preview balloons
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
        // Hide the standard keyboard initially
        mHostActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    void onKeyboardCloseCallback(String value) {
        if (ListnerObject() != null)
            ListnerObject().onKeyboardClosed(value);
    }

    void onKeypressCallback(String value) {
        if (ListnerObject() != null)
            ListnerObject().onKeyPressed(value);
    }

    void onShowCallback() {
        if (ListnerObject() != null)
            ListnerObject().onKeaboardShow();

    }

    private View getRootView() {
        return mRootView;
    }

    private void setRootView(View rootView) {
        this.mRootView = rootView;
    }

    /**
     * Handles each key; every edit acts on the field that currently holds window focus.
     */
    private OnKeyboardActionListener mOnKeyboardActionListener = new OnKeyboardActionListener() {

        // -3 and -5 match Keyboard.KEYCODE_CANCEL and KEYCODE_DELETE, 45 and 46 are the character
        // codes for '-' and '.', and the 550xx codes must match the codes declared in the keyboard
        // layout XML.
        private static final int CodeCancel = -3;
        private static final int CodeDot = 46;
        private static final int CodeMinus = 45;
        private static final int CodeDelete = -5; // Keyboard.KEYCODE_DELETE
        private static final int CodePrev = 55000;
        private static final int CodeAllLeft = 55001;
        private static final int CodeLeft = 55002;
        private static final int CodeRight = 55003;
        private static final int CodeAllRight = 55004;
        private static final int CodeNext = 55005;
        private static final int CodeClear = 55006;

        // A key that fails validate does nothing and is not reported. Any other key is reported
        // after it is handled as its code in text, for example "46" for the dot.
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            if (!validate(primaryCode))
                return;

            switch (primaryCode) {
                case CodeCancel:
                    cancel();
                    break;
                case CodeDelete:
                    delete();
                    break;
                case CodeMinus:
                    minus();
                    break;
                case CodeDot:
                    dot();
                    break;
                case CodeAllLeft:
                    allLeft();
                    break;
                case CodeLeft:
                    left();
                    break;
                case CodeRight:
                    right();
                    break;
                case CodeAllRight:
                    allRight();
                    break;
                case CodePrev:
                    prev();
                    break;
                case CodeNext:
                    next();
                    break;
                case CodeClear:
                    clear();
                    break;
                // Unlisted codes are typed as characters, so code 55 inserts '7'.
                default:
                    processKey(primaryCode);
                    break;
            }
            onKeypressCallback(StringUtil.toString(primaryCode));
        }

        // The remaining interface callbacks are deliberately empty; only onKey acts.
        @Override
        public void onPress(int primaryCode) {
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

        // Uses an exact class match, so a subclass of NumericTextBox yields null and validate
        // ignores all keys. Focus is looked up on each call, so a method sees the new field once
        // focus has moved.
        NumericTextBox TextBox() {
            View v = mHostActivity.getWindow().getCurrentFocus();
            if (v != null && (v.getClass() == NumericTextBox.class))
                return ((NumericTextBox) v);

            return null;
        }

        // Minus is allowed when there is a selection. Otherwise any '-' rejects it, and since
        // indexOf then returns -1, any non-empty text also rejects it. Trace: "" accepted, "12"
        // rejected, "-" rejected. Dot is rejected only when a '.' is already present and nothing
        // is selected.
        boolean validate(int k) {
            if (TextBox() == null)
                return false;

            if (k == CodeMinus) {
                // Allow only if not present previously
                if (TextBox().hasSelection())
                    return true;
                if (Text().toString().contains("-"))
                    return false;
                if (Text().toString().length() > 0)
                    if (Text().toString().indexOf("-") != 0)
                        return false;
            } else if (k == CodeDot) {
                // Allow only if not present previously
                if (TextBox().hasSelection())
                    return true;
                if (Text().toString().contains("."))
                    return false;
            }

            return true;
        }

        // Needs a focused NumericTextBox; callers rely on validate having already checked this.
        Editable Text() {
            return TextBox().getText();
        }

        void cancel() {
            hideCustomKeyboard();
        }

        void clear() {
            if (Text() != null)
                Text().clear();
        }

        // Deletes one character before the selection start. A selection is not removed as a whole:
        // "123" with the cursor at 3 becomes "12", and a cursor at 0 does nothing.
        void delete() {
            int start = TextBox().getSelectionStart();

            if (Text() != null && start > 0)
                Text().delete(start - 1, start);
        }

        // Moving left or right collapses any selection to a single cursor position.
        void left() {
            int start = TextBox().getSelectionStart();

            if (start > 0)
                TextBox().setSelection(start - 1);
        }

        void right() {
            int start = TextBox().getSelectionStart();

            if (start < TextBox().length())
                TextBox().setSelection(start + 1);
        }

        void allLeft() {
            TextBox().setSelection(0);
        }

        void allRight() {
            TextBox().setSelection(Text().length());
        }

        // Normalizes the value before leaving the field, so the field is left with cleaned-up
        // text.
        void prev() {
            setDecimalValue();
            View v;
            if ((v = TextBox().focusSearch(View.FOCUS_BACKWARD)) != null)
                v.requestFocus();
        }

        // requestFocus fires the new field's focus listener, which shows the keyboard for it. The
        // keyboard view is skipped if the focus search lands on it. With no next view the keyboard
        // is hidden. Any failure, such as the next view not being an EditText, is printed and also
        // hides the keyboard.
        void next() {
            try {
                setDecimalValue();
                View v;
                if ((v = TextBox().focusSearch(View.FOCUS_FORWARD)) != null) {
                    // Skip over the keyboard view itself
                    if (v == mKeyboardView)
                        v = mKeyboardView.focusSearch(View.FOCUS_FORWARD);

                    v.requestFocus();

                    EditText textBox = (EditText) v;
                    if (StringUtil.isEmpty(textBox.getText().toString())
                            && !"TEXT".equalsIgnoreCase(StringUtil.toString(textBox.getTag()))) {
                        textBox.setText("0");
                        textBox.setText("");
                    }
                    textBox.selectAll();
                } else
                    cancel();

            } catch (Throwable t) {
                t.printStackTrace();
                cancel();
            }
        }

        String text() {
            if (Text() != null)
                return Text().toString();

            return "";
        }

        // Text that does not parse gives 0. integerValue also gives 0 for "5.5", because
        // Integer.parseInt rejects decimals.
        float decimalValue() {
            try {
                return Float.parseFloat(text());
            } catch (Exception e) {
            }
            return (float) 0;
        }

        int integerValue() {
            try {
                return Integer.parseInt(text());
            } catch (Exception e) {
            }
            return 0;
        }

        // Whatever the prior text, the field ends as "-": "" then "9", then "-9" built from the
        // current text, cursor at 2, and delete removes the '9'.
        void minus() {
            if (TextBox().AllowNegetiveValue()) {
                TextBox().setText("");
                TextBox().setText("9");
                TextBox().setText("-" + text());
                TextBox().setSelection(TextBox().getText().length());
                delete();
            }
        }

        boolean isTextEmpty() {
            return StringUtil.isEmpty(text());
        }

        // ClearSelection empties the whole field when anything is selected. "" and "-" get "0."
        // appended, giving "0." and "-0.", while "12" becomes "12.".
        void dot() {
            if (TextBox().AllowDecimalValue()) {
                ClearSelection();
                allRight();
                if (isTextEmpty() || (text().length() == 1 && text().equals("-")))
                    Text().insert(text().length(), "0.");
                else
                    Text().insert(text().length(), ".");
            }
        }

        // Empty text counts as invalid; otherwise the text is valid when Float parses it.
        boolean isValidDecimal() {
            boolean result = true;
            try {
                if (isTextEmpty())
                    return false;
                Float.parseFloat(text());
            } catch (Exception e) {
                result = false;
            }
            return result;
        }

        // A non-empty selection clears the whole field, not only the selected part.
        void ClearSelection() {
            if (TextBox().getSelectionStart() != TextBox().getSelectionEnd())
                clear();
        }

        // Text equal to its integer form, like "7", is written back as an integer. "5.5" keeps
        // decimal form. Text parsing as neither becomes 0 (float 0 equals int 0). Blank text is left
        // as is.
        void setDecimalValue() {
            // More traces: "007" gives float 7 and int 7, written back as "7". "-" gives 0 for
            // both, written as "0". "5.50" gives 5.5 and 0, and goes through plainDecimalText to
            // "5.5".
            float value = decimalValue();
            int intvalue = integerValue();

            if (!text().trim().equals("")) {
                if (value == intvalue)
                    TextBox().setText(StringUtil.toString(intvalue));
                else
                    TextBox().setText(plainDecimalText(value));
            }
            // Leaves the cursor after the last character.
            allRight();
        }

        // Builds the result from the typed text with BigDecimal, not from the float, so the digits
        // are not rounded to float precision and no exponent form appears; "1.250" gives "1.25".
        // Text that Float accepts but BigDecimal rejects, such as "NaN", falls back to the float
        // via StringUtil.toString.
        private String plainDecimalText(float value) {
            try {
                return new BigDecimal(text().trim()).stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                return StringUtil.toString(value);
            }
        }

        // After ClearSelection empties a selected field the cursor is at 0, so the typed character
        // becomes the whole new value.
        void processKey(int primaryCode) {
            ClearSelection();
            Text().insert(TextBox().getSelectionStart(),
                    Character.toString((char) primaryCode));
        }

    };

}
