/*
 * Runs an on-screen calculator keyboard for EditText fields. Registered fields keep the system
 * keyboard hidden and show a KeyboardView whose layout depends on the current area's stored data.
 * Key presses go to the anonymous listener, which edits the focused field by inserting digits,
 * operators or area parameter codes such as PF or WCF. When a field loses focus or the cancel key
 * is pressed, its text is validated, the area codes are substituted and the expression is
 * evaluated. The result is written into the EditText stored as that field's tag. The area id and
 * selected item must be set before the keyboard is shown, because the layout and the scroll
 * container depend on them.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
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

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.util.LineItemUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class WorksheetCustomKeyBoard {
    public static final int SAVED_ITEMS = 1;
    public static final int WORKSHEET_ITEMS = 2;
    public static final int MACRO_ITEMS = 3;
    /**
     * Read through getAreaId each time the keyboard opens and each time a value is computed, so a
     * change takes effect at the next show or calculation.
     */
    private String _areaId;
    /**
     * Compared only against 1 (the SAVED_ITEMS value) in showCustomKeyboard: 1 picks ScrollView03
     * and keyboardview, and any other value picks the worksheet views.
     */
    private int _selectedItem;


    protected Activity mHostActivity;
    private KeyboardView mKeyboardView;
    /**
     * Parameter codes passed to LineItemUtils for substitution and truncation; filled once per
     * instance by initAreaParamCodes.
     */
    private ArrayList<String> areaParamCodes;

    public void setAreaId(String areaId) {
        this._areaId = areaId;
    }

    /**
     * Only the code list is set up here; mHostActivity and mKeyboardView stay null, so every
     * method that touches the keyboard or window needs an instance built by the other constructor.
     */
    public WorksheetCustomKeyBoard() {
        areaParamCodes = new ArrayList<String>();
        initAreaParamCodes();
    }


    public String getAreaId() {
        return StringUtil.toString(_areaId);
    }

    public void setSelectedItem(int arg) {
        _selectedItem = arg;
    }

    public int getSelectedItem() {
        return _selectedItem;
    }

    /**
     * Installs the layoutid keyboard, routes keys to mOnKeyboardActionListener and keeps the
     * system soft keyboard hidden for the window; resetKeyBoardLayout replaces this layout each
     * time the keyboard is shown.
     */
    public WorksheetCustomKeyBoard(Activity host, int viewid, int layoutid,
                                   KeyboardView kbrdv) {
        this.mHostActivity = host;
        mKeyboardView = kbrdv;
        mKeyboardView.setKeyboard(new Keyboard(mHostActivity, layoutid));
        mKeyboardView.setPreviewEnabled(false); // NOTE Do not show the preview
        // balloons
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
        mKeyboardView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {

            }
        });
        // Keep the standard keyboard hidden
        mHostActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        areaParamCodes = new ArrayList<String>();
        initAreaParamCodes();
    }

    /**
     * Each code comes before every shorter code contained in it, for example APF before PF before
     * P, and WCF before WC before W.
     */
    private void initAreaParamCodes() {
        areaParamCodes.add("APF");
        areaParamCodes.add("WCF");
        areaParamCodes.add("PF");
        areaParamCodes.add("PC");
        areaParamCodes.add("WC");
        areaParamCodes.add("AF");
        areaParamCodes.add("AC");
        areaParamCodes.add("P");
        areaParamCodes.add("W");
        areaParamCodes.add("F");
        areaParamCodes.add("C");
        areaParamCodes.add("V");

    }

    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * True when GenericDAO finds a dry area record for the id with the "1" argument; any non-null
     * result counts.
     */
    protected boolean isDryArea(String area) {
        DryArea darea = GenericDAO.getDryArea(area, "1");
        if (darea != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Without a saved total affected value the no-damage layout is used; otherwise usesLinearFeet
     * chooses between the linear-feet and floor-damage layouts.
     */
    private int getLayoutIdForArea() {
        int layout = 0;
        boolean saved = GenericDAO.isTotalAffectedSaved(getAreaId());
        if (saved) {
            layout = usesLinearFeet() ? R.xml.hexbdlnftdamage
                    : R.xml.hexbdfloordamage;
        } else {
            layout = R.xml.hexbdnodamage;
        }
        return layout;
    }

    /**
     * Runs on every show so the layout follows the current area id. Dry areas get a layout from
     * getLayoutIdForArea and all other areas get hexkbd3; both branches reattach the listener and
     * re-hide the system keyboard.
     */
    public void resetKeyBoardLayout() {
        if (isDryArea(getAreaId())) {
            mKeyboardView.setKeyboard(new Keyboard(mHostActivity,
                    getLayoutIdForArea()));
            mKeyboardView.setPreviewEnabled(false); // NOTE Do not show the
            // preview balloons
            mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);

            // Keep the standard keyboard hidden
            mHostActivity
                    .getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            mKeyboardView.setKeyboard(new Keyboard(mHostActivity,
                    R.xml.hexkbd3));
            mKeyboardView.setPreviewEnabled(false); // NOTE Do not show the
            // preview balloons
            mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);

            // Keep the standard keyboard hidden
            mHostActivity
                    .getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

    }

    /**
     * The keyboard's layout and visibility are set before the scroll view is resized, so the ABOVE
     * rule refers to a view that is already visible. v must be an EditText, because it is cast
     * without a check.
     */
    public void showCustomKeyboard(View v) {
        resetKeyBoardLayout();
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
        ScrollView sc;
        if (getSelectedItem() == 1) {
            sc = (ScrollView) mHostActivity.findViewById(R.id.ScrollView03);
        } else {
            sc = (ScrollView) mHostActivity.findViewById(R.id.ScrollViewWs);
        }

        // Fills the parent but sits above the matching keyboard view, so the field can scroll into
        // the space left above the keys.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if (getSelectedItem() == 1) {
            params.addRule(RelativeLayout.ABOVE, mHostActivity
                    .findViewById(R.id.keyboardview).getId());
        } else {
            params.addRule(RelativeLayout.ABOVE, mHostActivity
                    .findViewById(R.id.keyboardviewws).getId());
        }

        sc.setLayoutParams(params);
        // An empty field is given "0" while the scroll and error popup are placed, then emptied
        // again, so its final text is still empty.
        boolean stubbed = false;
        EditText text = (EditText) v;
        String val = text.getText().toString();
        if (StringUtil.isEmpty(val)) {
            text.setText("0");
            stubbed = true;
        }
        // Scrolls the container to the field's baseline; baseline is relative to the field itself,
        // not to the scroll content.
        sc.scrollTo(0, v.getBaseline());
        // Shows "Calculation" as the error popup with no icon, as a label beside the field being
        // edited.
        text.setError("Calculation", null);
        if (stubbed) {
            text.setText("");
        } else {
            // Sets the text with a trailing space and then without it, so the field ends with its
            // original content. It then selects everything, so ClearSelection on the next key
            // press empties the field and typing replaces the old value.
            StringBuilder sb = new StringBuilder();
            sb.append(text.getText().toString()).append(" ");
            text.setText(sb.toString());
            sb.deleteCharAt(sb.length() - 1);
            text.setText(sb.toString());
            text.selectAll();
        }

        // Hide the system input method
        if (v != null) {
            ((InputMethodManager) mHostActivity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

    }

    /**
     * GONE rather than INVISIBLE, so the keyboard gives up its space in the layout.
     */
    public void hideCustomKeyboard() {
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
    }

    /**
     * Each field's tag must hold the EditText that receives computed results;
     * setComputedValueToRelativeField casts it without checking.
     */
    public void registerEditText(final EditText edittext) {
        // Make the custom keyboard appear
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                // Gaining focus opens the keyboard; losing it evaluates the text into the tag
                // field before hiding, so moving with Next or Prev also commits the value.
                if (hasFocus) {
                    showCustomKeyboard(v);
                } else {
                    setComputedValueToRelativeField(edittext, edittext
                            .getText().toString());
                    hideCustomKeyboard();
                }
            }
        });

        // Focus changes fire only once, so a tap on a field that already has focus reopens the
        // keyboard through this click handler.
        edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
            }
        });

        // Handle touches without bringing up the standard keyboard
        edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText edittext = (EditText) v;
                // TYPE_NULL during the native handler lets the touch place the cursor without the
                // framework opening the system keyboard; the original type is restored right
                // after.
                int inType = edittext.getInputType(); // Backup the input type
                edittext.setInputType(InputType.TYPE_NULL); // Disable standard
                // keyboard
                edittext.onTouchEvent(event); // Call native handler
                edittext.setInputType(inType); // Restore input type
                return true; // Consume touch event
            }
        });

        // Disable spell check
        edittext.setInputType(edittext.getInputType()
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    }

    /**
     * Result is the hasOnlyLowerWallDamage check on the area's affected floor, ceiling and wall
     * values, linear feet and the floor-wet-only flag.
     */
    private boolean usesLinearFeet() {
        Utils.updateFloorValuesWithAreaValues(getAreaId());
        DryArea darea = GenericDAO.getDryArea(getAreaId(), "1");
        double affquant = 0d;
        // An unparseable linear feet value leaves affquant at 0 and the check continues.
        try {
            affquant = Double.parseDouble(darea.AffLnrFeet());
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        darea.getfloorSqft();
        double f = darea.getAffFloorSqft();
        double lows = 0.0d;
        // Same fallback: a lower wall value that fails to parse counts as 0.
        try {
            lows = Double.parseDouble(darea.affLowerWallSqft());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        double w = darea.getAffWallSqft();
        boolean onlylower = GenericDAO.hasOnlyLowerWallDamage(f, darea.getAffCeilSqft(), w, lows,
                affquant, GenericDAO.getFloorWetOnly(darea.get_guid_tx()));
        return onlylower;
    }

    /**
     * arg0 is the field being edited and arg1 its text. The computed number goes to arg0's tag
     * EditText, and any error empties both fields.
     */
    protected void setComputedValueToRelativeField(EditText arg0, String arg1) {
        // An invalid expression shows a toast and clears both the input and its target field.
        if (!isValidExpression(arg1)) {
            Utils.showToast(mHostActivity,
                    "Please enter a valid expression to calculate");
            ((EditText) arg0.getTag()).setText("");
            arg0.setText("");
            return;
        } else {
            // A trailing dot gets a zero, for example "12." becomes "12.0", and the field is
            // updated to match.
            if (arg1.endsWith(".")) {
                arg1 = arg1 + "0";
                arg0.setText(arg1);
            }

            // Plain input with no operator is passed to GenericDAO.getAttQty together with the
            // area id, and the quantity it returns is shown.
            if (!containsArithmaticOperator(arg1)) {

                ((EditText) arg0.getTag()).setText(String.valueOf(GenericDAO
                        .getAttQty(arg0.getText().toString(), getAreaId())));
            } else {
                // Area parameter codes are replaced by this area's values before evaluation.
                String arthmText = getArithmaticExpressionData2(arg1);
                double d = 0.0d;
                try {
                    d = Utils.evalBodmas(arthmText);
                    // setScale mode 4 is BigDecimal.ROUND_HALF_UP, so 3.3333 becomes 3.33 and
                    // 2.675 becomes 2.67, because the exact binary value of 2.675 lies just below
                    // it. The value then passes through Utils.round.
                    double f1 = new BigDecimal(d).setScale(2, 4).floatValue();
                    ((EditText) arg0.getTag()).setText(String.valueOf(Utils
                            .round(f1, 2)));
                } catch (Exception e) {
                    // A failed evaluation shows an HTML alert quoting the input and clears both
                    // fields.
                    e.printStackTrace();
                    String msg = "The given expression <b> <font color='red'> "
                            + arg0.getText().toString() + "</font>";
                    msg += "</b> is not a valid arithmetic expression, and can not be calculated.<br>\n";
                    msg += "Please enter a valid expression to calculate.";
                    LineItemUtils.showExpressionErrorAlert(mHostActivity, msg);
                    EditText et = (EditText) arg0.getTag();
                    et.setText("");
                    arg0.setText("");
                }
            }
        }
    }

    /**
     * Puts "*" between a closing bracket and a digit that follows it, for example "(2+3)4" becomes
     * "(2+3)*4". A bracket at the very end is left alone.
     */
    private String reconcileArithamticExpression(String arithExp) {
        StringBuilder exp = new StringBuilder(arithExp);
        ArrayList<Integer> bracketIndices = new ArrayList<Integer>();
        int pos = 0;
        // Collects the position of every ")" in the original string before any insertion.
        while (pos != -1) {
            pos = arithExp.indexOf(")", pos);
            if (pos != -1) {
                bracketIndices.add(pos);
                pos += 1;
            }
        }
        if (bracketIndices.size() > 0) {
            for (Integer i : bracketIndices) {
                if (i != (exp.length() - 1)) {
                    char next = exp.charAt(i + 1);
                    if (Character.isDigit(next)) {
                        exp.insert(i + 1, "*");
                    }
                }
            }
            arithExp = exp.toString();
        }
        return arithExp;
    }

    /**
     * Uses the current area id; getArithmaticExpressionData3 does the same substitution for an
     * area id given by the caller.
     */
    public String getArithmaticExpressionData2(String exp) {
        return LineItemUtils.getArithmaticExpressionData2(exp, areaParamCodes, getAreaId());
    }

    public String getArithmaticExpressionData3(String exp, String areaId) {
        return LineItemUtils.getArithmaticExpressionData2(exp, areaParamCodes, areaId);
    }

    private boolean containsArithmaticOperator(String arg1) {
        return LineItemUtils.containsArithmaticOperator(arg1);
    }

    private boolean isValidExpression(String exp) {
        return LineItemUtils.isValidExpression(exp);
    }


    /**
     * Passes the inserted token, the field and the code list to LineItemUtils.truncateData after
     * every insertion.
     */
    private void truncateData(String str, EditText editText) {
        LineItemUtils.truncateData(str, editText, areaParamCodes);
    }


    /**
     * All key handling acts on whichever view currently has window focus, not on a stored field.
     */
    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        // -3 and -5 equal Keyboard.KEYCODE_CANCEL and KEYCODE_DELETE; the 55000 to 55006 codes
        // must match the key codes in the layout XML files.
        public static final int CodeAllLeft = 55001;
        public static final int CodeAllRight = 55004;
        public static final int CodeCancel = -3;
        public static final int CodeClear = 55006;
        public static final int CodeDelete = -5;
        public static final int CodeLeft = 55002;
        public static final int CodeNext = 55005;
        public static final int CodePrev = 55000;
        public static final int CodeRight = 55003;

        // Returns "" when Text() is null, so isTextEmpty treats that case as empty.
        String text() {
            if (Text() != null) {
                return Text().toString();
            }
            return "";
        }

        Editable Text() {
            return TextBox().getText();
        }

        // Returns null unless the focused view is an EditText.
        EditText TextBox() {
            View v = mHostActivity.getWindow().getCurrentFocus();
            if (v == null || !(v instanceof EditText)) {
                return null;
            }
            return (EditText) v;
        }

        boolean isTextEmpty() {
            return StringUtil.isEmpty(text());
        }

        void clear() {
            if (Text() != null) {
                Text().clear();
            }
        }

        // The dot always goes at the end of the text after the cursor is moved there. Empty text
        // or a lone "-" gets "0." instead, so "-" becomes "-0.".
        void dot() {
            ClearSelection();
            allRight();
            if (isTextEmpty()
                    || (text().length() == 1 && text().equals("-"))) {
                Text().insert(text().length(), "0.");
            } else {
                Text().insert(text().length(), ".");
            }

        }

        void allRight() {
            TextBox().setSelection(Text().length());
        }

        // Any non-empty selection clears the whole text, not only the selected part.
        void ClearSelection() {
            if (TextBox().getSelectionStart() != TextBox().getSelectionEnd()) {
                clear();
            }
        }

        private boolean shouldStopEntries(String data) {
            return false;
        }

        // Keys that insert an area parameter or an operator instead of their own character
        private boolean isAffectedKeyCode(int k) {
            return ((k == 900)
                    || (k == 901)
                    || (k == 902)
                    || (k == 1000)
                    || (k == 1001)
                    || (k == 1002)
                    || (k == 1003)
                    || (k == 1004)
                    || (k == 1005)
                    || (k == 1006)
                    || (k == 9999) || (k == 9998));

        }

        // Any exception from a key is printed and ignored, so the keyboard stays open.
        @Override
        public void onKey(int k, int[] arg1) {
            try {
                View focus = mHostActivity.getWindow().getCurrentFocus();

                // With no focused view the key is ignored.
                if (focus == null) {
                    return;
                } else if (!(focus instanceof EditText)) {
                    EditText ewr = (EditText) focus;
                    setComputedValueToRelativeField(ewr, ewr.getText()
                            .toString());
                    return;
                }
                EditText edittext = (EditText) focus;
                Editable editable = edittext.getText();
                int start = edittext.getSelectionStart();
                // Cancel evaluates the field like a focus loss and then hides the keyboard.
                if (k == CodeCancel) {
                    setComputedValueToRelativeField(edittext, edittext
                            .getText().toString());
                    hideCustomKeyboard();
                } else if (k == CodeDelete) {
                    // start > 0 guarantees the text is non-empty, so reading its last character is
                    // safe.
                    if (editable != null && start > 0) {
                        // With the cursor at the end, a trailing area parameter is deleted as a whole
                        boolean isAlpha = start == edittext.length() && Character.isAlphabetic((edittext.getText().toString().charAt(edittext.getText().toString().length() - 1)));
                        // Deletes back to the last non-letter. With "2*APF" and the cursor at the
                        // end, len falls from 5 to 2 and "APF" is removed, leaving "2*".
                        if (isAlpha) {
                            int len = edittext.getText().toString().length();
                            while (len != 0 && Character.isAlphabetic(edittext.getText().toString().charAt(len - 1))) {
                                len--;
                            }
                            editable.delete(len, edittext.length());
                        } else {
                            // Otherwise only the character before the cursor is removed.
                            editable.delete(start - 1, start);
                        }
                    }
                } else if (k == CodeClear) {
                    if (editable != null) {
                        editable.clear();
                    }
                } else if (k == CodeLeft) {
                    // Left and right move the cursor one step, and stop at the start or end of the
                    // text.
                    if (start > 0) {
                        edittext.setSelection(start - 1);
                    }
                } else if (k == CodeRight) {
                    int x = edittext.length();
                    if (start < x) {
                        edittext.setSelection(start + 1);
                    }
                } else if (k == CodeAllLeft) {
                    edittext.setSelection(0);
                } else if (k == CodeAllRight) {
                    edittext.setSelection(edittext.length());
                } else if (k == CodePrev) {
                    // Prev and Next move focus to the adjacent field. The focus listener then
                    // evaluates the old field and shows the keyboard for the new one.
                    View v = edittext.focusSearch(View.FOCUS_BACKWARD);
                    if (v != null) {
                        v.requestFocus();
                    }
                } else if (k == CodeNext) {
                    View v = edittext.focusSearch(View.FOCUS_FORWARD);
                    if (v != null) {
                        v.requestFocus();
                    }
                } else if (k == 46) {
                    dot();
                    truncateData(".", edittext);
                } else {
                    // Clearing a selection moves the cursor, so start is read again before
                    // inserting.
                    ClearSelection();
                    start = edittext.getSelectionStart();
                    if (shouldStopEntries(edittext.getText().toString())) {
                        return;
                    }
                    // Keys not in the special set insert their own code as a character; the others
                    // insert the parameter code or operator string shown in each branch.
                    if ((k != 71)
                            && (k != 68)
                            && (k != 88)
                            && !(isAffectedKeyCode(k))) {
                        editable.insert(start, Character.toString((char) k));
                        truncateData(Character.toString((char) k), edittext);
                    } else if (k == 71) {
                        editable.insert(start, "PF");
                        truncateData("PF", edittext);
                    } else if (k == 68) {
                        editable.insert(start, "PC");
                        truncateData("PC", edittext);
                    } else if (k == 88) {
                        editable.insert(start, "WC");
                        truncateData("WC", edittext);
                    } else if (k == 900) {
                        editable.insert(start, "AF");
                        truncateData("AF", edittext);
                    } else if (k == 901) {
                        editable.insert(start, "AC");
                        truncateData("AC", edittext);
                    } else if (k == 902) {
                        editable.insert(start, "APF");
                        truncateData("APF", edittext);
                    } else if (k == 1000) {
                        editable.insert(start, "WCF");
                        truncateData("WCF", edittext);
                    } else if (k == 1001) {
                        editable.insert(start, "+");
                        truncateData("+", edittext);
                    } else if (k == 1002) {
                        editable.insert(start, "-");
                        truncateData("-", edittext);
                    } else if (k == 1003) {
                        editable.insert(start, "*");
                        truncateData("*", edittext);
                    } else if (k == 1004) {
                        editable.insert(start, "/");
                        truncateData("/", edittext);
                    } else if (k == 1005) {
                        editable.insert(start, "(");
                        truncateData("(", edittext);
                    } else if (k == 1006) {
                        editable.insert(start, ")");
                        truncateData(")", edittext);
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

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

    };
}
