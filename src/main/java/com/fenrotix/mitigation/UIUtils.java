/*
 * Builds table rows for list screens in code, with one TextView or CheckBox per cell. Each add*
 * method creates a cell through its matching get* method, appends it to the given TableRow and
 * sets the row's background drawable. Callers then attach the row to a container with addTableRow.
 * Cell width is the integer share screenWidth / noColumn, so noColumn must be nonzero. Most text
 * cells show "---" in place of a null value.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class UIUtils {

    /**
     * Fills a new DisplayMetrics from the activity's default display, so the sizes are those of
     * the display at the time of the call.
     */
    public static DisplayMetrics getDisplayMetrics(Activity act) {
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm;
    }

    /**
     * Adds an unlabelled checkbox with a fixed width of 50 px, replacing the label and column
     * width that getCheckBox set.
     */
    public static CheckBox addCheckBoxToList(TableRow row, Activity parent, String value, String tag, int screenWidth, int noColumn) {
        CheckBox chkBoxItem = getCheckBox(parent, value, tag, screenWidth, noColumn);
        chkBoxItem.setText("");
        chkBoxItem.setTag(tag);
        chkBoxItem.setLayoutParams(new TableRow.LayoutParams(50, LayoutParams.WRAP_CONTENT));
        chkBoxItem.setPadding(5, 2, 10, 2);
        row.addView(chkBoxItem);
        return chkBoxItem;
    }

    /**
     * Shared by both checkbox adders; each one then overrides some of these settings.
     */
    private static CheckBox getCheckBox(Activity parent, String value, String tag, int screenWidth, int noColumn) {

        CheckBox chkBoxItem = new CheckBox(parent);
        chkBoxItem.setText(value);
        chkBoxItem.setTextAppearance(parent, R.style.cboxtextstyle);
        chkBoxItem.setTextColor(Color.parseColor("#EEE09D"));
        chkBoxItem.setTag(tag);

        // With screenWidth 720 and noColumn 4 the cell is 180 px wide; any remainder of the
        // division is dropped.
        chkBoxItem.setLayoutParams(new TableRow.LayoutParams(screenWidth / noColumn, LayoutParams.WRAP_CONTENT));
        return chkBoxItem;
    }

    public static TextView addListTextItemForCalc(TableRow row, Activity parent, String value, int screenWidth, int noColumn) {
        TextView txtItem = getListTextItemForCalc(parent, value, screenWidth, noColumn);
        row.addView(txtItem);
        row.setBackgroundResource(R.drawable.table_row_title);
        return txtItem;
    }

    public static TextView getListTextItemForCalc(Activity parent, String value, int screenWidth, int noColumn) {
        TextView txtItem = new TextView(parent);

        // Matches null and the text "null" in any case, so "NULL" also becomes "---"; the gravity
        // set here is overridden by the unconditional centring below.
        if (value == null || value.equalsIgnoreCase("null")) {
            txtItem.setGravity(Gravity.CENTER);
            value = "---";
        } else if (value.trim().equals("")) {
            value = "---";
        }
        txtItem.setText(value);
        txtItem.setTextAppearance(parent, R.style.tableheaderbodyforequip);

        txtItem.setGravity(Gravity.CENTER);

        // Height is a fixed 40 px, so longer text is clipped rather than wrapped into a taller
        // row.
        txtItem.setLayoutParams(new TableRow.LayoutParams(screenWidth / noColumn, 40));
        return txtItem;
    }

    public static TextView addHeaderTextItem(TableRow row, Activity parent, String value, int screenWidth, int noColumn) {
        TextView txtItem = getHeaderTextItem(parent, value, screenWidth, noColumn);
        row.addView(txtItem);
        row.setBackgroundResource(R.drawable.table_header);
        return txtItem;
    }

    /**
     * Returns an empty TextView: value, screenWidth and noColumn are not applied, so the header
     * cell gets no text or layout params here.
     */
    public static TextView getHeaderTextItem(Activity parent, String value, int screenWidth, int noColumn) {
        TextView txtItem = new TextView(parent);

        return txtItem;
    }

    public static TextView addListTextItemForDesc(TableRow row, Activity parent, String value, int screenWidth, int noColumn) {
		
        TextView txtItem = getListTextItemForDesc(parent, value, screenWidth, noColumn);
        row.addView(txtItem);
        row.setBackgroundResource(R.drawable.table_row_title);
        return txtItem;
    }

	public static TextView addListTextItem(TableRow row, Activity parent, String value, int screenWidth, int noColumn) {
        // Picks the cell builder by activity type: in a QuickmenuTabActivity every cell is
        // centred, while getListTextItem centres only the "---" placeholder.
        TextView txtItem = parent instanceof QuickmenuTabActivity?getListTextItemForWoTemp(parent, value, screenWidth, noColumn):getListTextItem(parent, value, screenWidth, noColumn);
        row.addView(txtItem);
        row.setBackgroundResource(R.drawable.table_row_title);

        return txtItem;
    }
	
	/**
	 * Only null becomes "---"; an empty string or "null" is shown as given.
	 */
	public static TextView getListTextItemForWoTemp(Activity parent, String value, int screenWidth, int noColumn) {
        TextView txtItem = new TextView(parent);
        if (value == null) {
            txtItem.setGravity(Gravity.CENTER);
            value = "---";
        }
        txtItem.setText(value);
        txtItem.setTextAppearance(parent, R.style.tableheaderbodyforequip);

        txtItem.setGravity(Gravity.CENTER);
        txtItem.setLayoutParams(new TableRow.LayoutParams(screenWidth / noColumn, 40));
        return txtItem;
    }

    /**
     * Renders the value as HTML with a trailing line break, which adds an empty line under the
     * text. The height wraps content, so multi-line descriptions make the row taller.
     */
    public static TextView getListTextItemForDesc(Activity parent, String value, int screenWidth, int noColumn) {
    	TextView txtItem = new TextView(parent);
       
        txtItem.setTextAppearance(parent, R.style.tableheaderbodyforequip);

        // This text is replaced by the setText further down, after a null value has become "---".
        txtItem.setText(Html.fromHtml(value + "<br/>"));
        if (value == null){
            txtItem.setGravity(Gravity.CENTER_VERTICAL);
            value= "---";
        }
        txtItem.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        txtItem.setText(Html.fromHtml(value + "<br/>"));
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(screenWidth / noColumn, LayoutParams.WRAP_CONTENT);
        // Adds a bottom margin of 10 dp, converted to pixels by the helper in the util package.
        layoutParams.setMargins(0,0,0,com.fenrotix.mitigation.util.UIUtils.getConvertDpToPx(parent, 10.0F));
        txtItem.setLayoutParams(layoutParams);
        return txtItem;
    }

    /**
     * The text appearance is set before the text, and a non-null value keeps the TextView's
     * default gravity.
     */
    public static TextView getListTextItem(Activity parent, String value, int screenWidth, int noColumn) {
        TextView txtItem = new TextView(parent);

        txtItem.setTextAppearance(parent, R.style.tableheaderbodyforequip);
        if (value == null) {
            txtItem.setGravity(Gravity.CENTER);
            value = "---";
        }
        txtItem.setText(value);
        txtItem.setLayoutParams(new TableRow.LayoutParams(screenWidth / noColumn, 40));
        return txtItem;
    }

    /**
     * Appends the row to the container with no layout params of its own; call setTableRowLayout
     * first if the row must span the width.
     */
    public static void addTableRow(RelativeLayout tableLayout, TableRow tableRow) {
        tableLayout.addView(tableRow);
    }

    public static void addTableRow(LinearLayout tableLayout, TableRow tableRow) {
        tableLayout.addView(tableRow);
    }

    public static void setTableRowLayout(TableRow tableRow, Activity parent) {
        // FILL_PARENT width makes the row span its container, with its cells vertically centred.
        tableRow.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        tableRow.setGravity(Gravity.CENTER_VERTICAL);
    }


    /**
     * Builds a one-cell heading row. The label wraps its content instead of taking a column share,
     * so it is not sized by screenWidth.
     */
    public static TableRow getTableListGroup(Activity parent, String groupName) {
        TableRow tableRow = new TableRow(parent);
        TextView txtViewGroup = new TextView(parent);
        txtViewGroup.setText(groupName);
        txtViewGroup.setTextSize(16);
        txtViewGroup.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        txtViewGroup.setTextColor(Color.parseColor("#D7A40A"));
        txtViewGroup.setPadding(5, 5, 0, 5);
        tableRow.setBackgroundResource(R.drawable.table_row_title);

        tableRow.addView(txtViewGroup);
        return tableRow;
    }

    public static  TextView addListTextFirstItem(TableRow row, Activity parent, String value, String tag, int screenWidth, int noColumn) {

        TextView txtItem = getListTextFirstItem(parent, value, tag, screenWidth, noColumn);
        row.addView(txtItem);
        row.setBackgroundResource(R.drawable.table_row_title);
        return txtItem;
    }


    public static TextView getListTextFirstItem(Activity parent, String value, String tag, int screenWidth, int noColumn) {
        TextView txtItem = new TextView(parent);

        if (value == null) {
            txtItem.setGravity(Gravity.CENTER);
            value = "---";
        } else if (value.trim().equals("")) {
            txtItem.setGravity(Gravity.CENTER);
            value = "---";
        }
        txtItem.setTextAppearance(parent, R.style.tableheaderbodyforequip);

        // Overrides the centring set for empty values, so every first-column cell is left-aligned.
        txtItem.setGravity(Gravity.LEFT);
        txtItem.setTag(tag);
        txtItem.setText(value);
        // The cell is 30 px narrower than a plain column share and starts 10 px in: with
        // screenWidth 720 and noColumn 4 it is 150 px wide.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(screenWidth / noColumn - 30, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 0, 0, 0);
        txtItem.setLayoutParams(layoutParams);

        return txtItem;
    }

    /**
     * Unlike addCheckBoxToList, this keeps the label and the full column width; the text, tag and
     * params repeat what getCheckBox already set.
     */
    public static CheckBox addCheckBoxToListForDcham(TableRow row, Activity parent, String value, String tag, int screenWidth, int noColumn) {
        CheckBox chkBoxItem = getCheckBox(parent, value, tag, screenWidth, noColumn);
        chkBoxItem.setText(value);
        chkBoxItem.setTag(tag);
        chkBoxItem.setLayoutParams(new TableRow.LayoutParams(screenWidth / noColumn, LayoutParams.WRAP_CONTENT));
        row.addView(chkBoxItem);
        return chkBoxItem;
    }

    public static int getConvertDpToPx(Activity parent, float dp){
        DisplayMetrics displayMetrics = getDisplayMetrics(parent);
        // scaledDensity includes the user's font-size setting, so the result grows when system
        // text is enlarged.
        float logicalDensity = displayMetrics.scaledDensity;
        // The cast truncates: 10 dp at a density of 1.5 gives 15 px, and at 1.33 gives 13 px.
        int px = (int) (dp * logicalDensity);
        return px;
    }
}
