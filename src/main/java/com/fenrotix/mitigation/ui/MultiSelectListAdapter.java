/*
 * Array adapter that renders each ContextualWorkflowWrapper as a table row: a checkbox column
 * followed by one text column per visible VisualRepresentationWorkflow value. Checked states are
 * stored by position in a SparseBooleanArray, because getView inflates a new row each time and
 * must restore the box. Toggling a box records the state and reports a new wrapper for that row's
 * workflow list to the ISelectItemCallbackHandler. Within a row, the checkbox column must be added
 * before the value columns, because the values are inserted at indexes after it.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.ContextualWorkflowWrapper;
import com.fenrotix.mitigation.beans.ISelectItemCallbackHandler;
import com.fenrotix.mitigation.beans.VisualRepresentationWorkflow;

import java.util.List;

public class MultiSelectListAdapter extends
        ArrayAdapter<ContextualWorkflowWrapper<VisualRepresentationWorkflow>> {
    private Activity _context;
    private ISelectItemCallbackHandler _callbackHandler;
    private List<ContextualWorkflowWrapper<VisualRepresentationWorkflow>> _contextualWorkflowWrapperCollection;
    /**
     * Padding values go straight into setPadding, so they are pixels: 25 above the first row's
     * cells, 30 above the others, and 30 below every cell.
     */
    private final int FIRST_ROW_TOP_PADDING = 25;
    private final int DEFAULT_PADDING = 30;
    /**
     * Keyed by list position, with a default of false for rows never toggled; it is never cleared,
     * so changing the list keeps the old positions' states.
     */
    private final SparseBooleanArray _checkedPositions = new SparseBooleanArray();

    public MultiSelectListAdapter(
            Context context,
            ISelectItemCallbackHandler callbackHandler,
            List<ContextualWorkflowWrapper<VisualRepresentationWorkflow>> contextualWorkflowWrapperCollection) {
        super(context, R.layout.multiselectlistcontent,
                contextualWorkflowWrapperCollection);

        // A null handler, a null list or an empty list throws IllegalArgumentException; the
        // context must also be an Activity, or the cast below fails.
        if (callbackHandler == null || contextualWorkflowWrapperCollection == null
                || contextualWorkflowWrapperCollection.isEmpty()) {
            throw new IllegalArgumentException();
        }

        this._context = (Activity) context;
        this._callbackHandler = callbackHandler;
        this._contextualWorkflowWrapperCollection = contextualWorkflowWrapperCollection;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        // The recycled view argument is ignored; every call inflates a new row, so all state shown
        // must come from the fields.
        final LayoutInflater inflater = this._context.getLayoutInflater();
        final View rowView = inflater.inflate(
                R.layout.multiselectlistcontent, parent, false);
        TableLayout multiSelectListContentContainer = (TableLayout) rowView
                .findViewById(R.id.multiSelectListContentContainer);

        // If first row then set weight sum for table appropriately.
        if (position == 0) {
            List<VisualRepresentationWorkflow> vrwCollection = this._contextualWorkflowWrapperCollection
                    .get(position).getContextualWorkflowInfo();

            // For example, a first row with five values of which three are visible gets a weight
            // sum of 4.
            int weightSum = 0;
            for (VisualRepresentationWorkflow visualRepresentationWorkflow : vrwCollection) {
                if (visualRepresentationWorkflow.isVisible()) {
                    ++weightSum;
                }
            }

            // +1 for checkbox column
            weightSum += 1;
            multiSelectListContentContainer.setWeightSum(weightSum);
        }

        TableRow.LayoutParams childRowLayoutParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT, 1);

        TableRow appendableChildRow = new TableRow(this._context);
        appendableChildRow.setLayoutParams(childRowLayoutParams);
        multiSelectListContentContainer.addView(appendableChildRow);
        // Order matters: the value columns are inserted from index 1, which would be out of range
        // on an empty row if the checkbox were not already at index 0.
        displayCheckboxColumn(appendableChildRow, position);
        displayRemainingColumns(appendableChildRow, position);
        return rowView;

    }

    // Function for displaying first column with checkbox.
    private void displayCheckboxColumn(final TableRow childRow,
                                       final int position) {
        TableRow.LayoutParams layoutParams;
        final LinearLayout checkBoxContainer = new LinearLayout(
                this._context);
        checkBoxContainer.setGravity(Gravity.CENTER);

        // The checkbox column takes weight 0.35 against 1 for each value column, so it is narrower
        // than any value.
        layoutParams = new TableRow.LayoutParams(
                0,
                TableRow.LayoutParams.WRAP_CONTENT, 0.35f);
        checkBoxContainer.setLayoutParams(layoutParams);
        final CheckBox checkBox = new CheckBox(this._context);
        checkBox.setButtonDrawable(R.drawable.custom_checkbox_selector);

        checkBox.setGravity(Gravity.CENTER);
        checkBox.setPadding(0, position == 0 ? FIRST_ROW_TOP_PADDING
                : DEFAULT_PADDING, 0, 30);
        // The saved state is applied before the listener is attached, so restoring a check does
        // not fire the callback.
        checkBox.setChecked(_checkedPositions.get(position));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setChecked(isChecked);
                // The state is recorded by position before the callback, so a row rebuilt later
                // shows the same check.
                _checkedPositions.put(position, isChecked);

                List<VisualRepresentationWorkflow> list = _contextualWorkflowWrapperCollection
                        .get(position).getContextualWorkflowInfo();
                // A new wrapper is built around the row's list rather than passing the stored
                // item, so the handler receives a different wrapper object each time.
                ContextualWorkflowWrapper<VisualRepresentationWorkflow> wrapper =
                        new ContextualWorkflowWrapper<VisualRepresentationWorkflow>(
                                list);

                _callbackHandler.onItemSelected((ContextualWorkflowWrapper) wrapper, isChecked);

            }
        });

        checkBoxContainer.addView(checkBox);
        childRow.addView(checkBoxContainer, 0);
    }

    // Function for displaying remaining columns of a row.
    private void displayRemainingColumns(final TableRow childRow,
                                         final int position) {
        TextView child = null;
        int childCounter = 0;
        final List<VisualRepresentationWorkflow> visualRepresentationWorkflowCollection = this._contextualWorkflowWrapperCollection
                .get(position).getContextualWorkflowInfo();
        // Offset 1 skips the checkbox at index 0; childCounter counts only visible values, so
        // hidden ones leave no gaps, for example [visible, hidden, visible] land at indexes 1 and
        // 2.
        int offset = 1;

        for (int current = 0; current < visualRepresentationWorkflowCollection.size(); ++current) {
            VisualRepresentationWorkflow visualRepresentationWorkflow =
                    visualRepresentationWorkflowCollection
                            .get(current);

            if (visualRepresentationWorkflow.isVisible()) {
                child = new TextView(this._context);
                child.setText(visualRepresentationWorkflow.getValue());
                child.setTextAppearance(this._context,
                        R.style.item_value_style);
                child.setPadding(0, position == 0 ? FIRST_ROW_TOP_PADDING
                        : DEFAULT_PADDING, 0, 30);
                child.setGravity(Gravity.CENTER);
                childRow.addView(
                        child,
                        childCounter + offset,
                        new TableRow.LayoutParams(
                                0,
                                TableRow.LayoutParams.WRAP_CONTENT, 1));
                ++childCounter;
            }

        }

    }
}
