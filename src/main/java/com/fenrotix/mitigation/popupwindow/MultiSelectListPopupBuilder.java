/*
 * Builds a popup containing a table: a checkbox column, one heading per visible workflow of the
 * first wrapper, and a list rendered by MultiSelectListAdapter with this builder passed in as the
 * selection handler. onItemSelected adds or removes wrappers in _selectedItems, which
 * getSelectedItems exposes. The constructor runs four setup steps in order: inflate and find
 * views, style the backgrounds, size the columns, then add the headings. Callers can then chain
 * setTitle and the button setters before calling showPopup, which sizes the window from the
 * screen.
 */
package com.fenrotix.mitigation.popupwindow;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.BasicWorkflow;
import com.fenrotix.mitigation.beans.ContextualWorkflowWrapper;
import com.fenrotix.mitigation.beans.ISelectItemCallbackHandler;
import com.fenrotix.mitigation.beans.VisualRepresentationWorkflow;
import com.fenrotix.mitigation.ui.MultiSelectListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiSelectListPopupBuilder extends PopupWindows implements ISelectItemCallbackHandler {
	private List<ContextualWorkflowWrapper<BasicWorkflow>> _contextualWorkflowWrapperCollection;
	private List<ContextualWorkflowWrapper<VisualRepresentationWorkflow>> _selectedItems;
	private Button _multiSelectPositiveButton;
	private Button _multiSelectNegativeButton;

	/**
	 * Returns the live list, so later selections and deselections show up in a list the caller
	 * already holds.
	 */
	public List<ContextualWorkflowWrapper<VisualRepresentationWorkflow>> getSelectedItems() {
		return _selectedItems;

	}

	@Override
	public void onItemSelected(ContextualWorkflowWrapper<BasicWorkflow> contextualWorkflowWrapper, boolean isHandleSelected) {
		// Entries are matched by equals on the workflow list. Deselecting removes only the first
		// match; selecting appends without checking whether an equal entry is already present.
		List<BasicWorkflow> basicWorkflowsForDeletion = contextualWorkflowWrapper.getContextualWorkflowInfo();
		if (!isHandleSelected) {

			Iterator<ContextualWorkflowWrapper<VisualRepresentationWorkflow>> iter = _selectedItems.iterator();
			while (iter.hasNext()) {
				if (iter.next().getContextualWorkflowInfo().equals(basicWorkflowsForDeletion)) {
					iter.remove();
					break;
				}
			}
		} else {
			// The new wrapper reuses the same list object, which is what lets the equals check
			// above find it on deselection.
			ContextualWorkflowWrapper<VisualRepresentationWorkflow> wrapper = new ContextualWorkflowWrapper(basicWorkflowsForDeletion);
			_selectedItems.add(wrapper);
		}
	}

	public MultiSelectListPopupBuilder(Context context, List<ContextualWorkflowWrapper<BasicWorkflow>> contextualWorkflowWrapperCollection) {
		super(context);
		_contextualWorkflowWrapperCollection = contextualWorkflowWrapperCollection;
		_selectedItems = new ArrayList<>();
		// initialize must run first, because every later step reads mRootView or the views it
		// found.
		initialize();
		setScreenBackground();
		setColumnsLayout();
		createColumns();
	}

	public MultiSelectListPopupBuilder setTitle(String title) {
		TextView titleTextView = (TextView) mRootView.findViewById(R.id.multiSelectPopupTitle);

		titleTextView.setText(title);

		return this;
	}

	/**
	 * Passing show as false hides the button with GONE, but the text and listener are still set.
	 */
	public MultiSelectListPopupBuilder setPositiveButton(String positiveButtonText, boolean show, View.OnClickListener listener) {
		_multiSelectPositiveButton.setText(positiveButtonText);
		_multiSelectPositiveButton.setVisibility(show ? View.VISIBLE : View.GONE);
		_multiSelectPositiveButton.setOnClickListener(listener);

		return this;
	}

	public MultiSelectListPopupBuilder setNegativeButton(String negativeButtonText, boolean show, View.OnClickListener listener) {
		_multiSelectNegativeButton.setText(negativeButtonText);
		_multiSelectNegativeButton.setVisibility(show ? View.VISIBLE : View.GONE);
		_multiSelectNegativeButton.setOnClickListener(listener);

		return this;
	}

	public void showPopup(View parentView) {
		Point size = new Point();
		mWindowManager.getDefaultDisplay().getSize(size);
		// Worked example: on a 1080x1920 screen, the margins become 184 and 200, giving a width of
		// 1080-368=712 and a height of 1920-200-100=1620 at (184,200). On an 800x900 screen, both
		// margins stay 100, giving 600 by 750.
		int widthMargin = 100;
		int heightMargin = 100;

		if (size.x > 1000) {
			widthMargin = 184;
		}

		if (size.y > 1000) {
			heightMargin = 200;
		}

		mWindow.setWidth(size.x - widthMargin * 2);
		// The height removes the top margin plus half of it again, leaving half a margin below the
		// popup.
		mWindow.setHeight(size.y - heightMargin - heightMargin / 2);

		mWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, widthMargin, heightMargin);
	}

	private void initialize() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = inflater.inflate(R.layout.multiselectlist, null);
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(mRootView);

		_multiSelectPositiveButton = (Button) mRootView.findViewById(R.id.multiSelectPositiveButton);
		_multiSelectNegativeButton = (Button) mRootView.findViewById(R.id.multiSelectNegativeButton);

		// The adapter gets new wrapper objects around the same workflow lists, so its wrappers are
		// separate from the caller's while the lists are shared.
		List<ContextualWorkflowWrapper<BasicWorkflow>> newWrapperList = new ArrayList<>();

		for (ContextualWorkflowWrapper<BasicWorkflow> currentWrapper : _contextualWorkflowWrapperCollection) {
			ContextualWorkflowWrapper<BasicWorkflow> newWrapper = new ContextualWorkflowWrapper<>(currentWrapper.getContextualWorkflowInfo());
			newWrapperList.add(newWrapper);
		}

		ListView multiSelectListView = (ListView) mRootView.findViewById(R.id.multiSelectListView);
		MultiSelectListAdapter multiSelectListAdapter = new MultiSelectListAdapter(mRootView.getContext(), this, (List) newWrapperList);

		multiSelectListView.setAdapter(multiSelectListAdapter);
	}

	private void setScreenBackground() {
		// The window background is the rounded container tinted with popup_background; a second
		// drawable fetched below is tinted white for the list area.
		Drawable backgroundView = mRootView.getResources().getDrawable(R.drawable.background_view_rounded_container);
		backgroundView.setColorFilter(mRootView.getResources().getColor(R.color.popup_background), PorterDuff.Mode.SRC_ATOP);
		mWindow.setBackgroundDrawable(backgroundView);
		mWindow.setElevation(100);

		TableRow multiSelectListLayout = (TableRow) mRootView.findViewById(R.id.multiSelectListContainer);
		backgroundView = mRootView.getResources().getDrawable(R.drawable.background_view_rounded_container);
		backgroundView.setColorFilter(mRootView.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

		multiSelectListLayout.setBackground(backgroundView);
	}

	private void setColumnsLayout() {
		// One column per workflow of the first wrapper plus one for the checkbox column; for
		// example, 3 workflows give a weightSum of 4 and a list span of 4. An empty collection
		// fails here on get(0).
		int columnCount = _contextualWorkflowWrapperCollection.get(0).getContextualWorkflowInfo().size() + 1;
		TableLayout multiSelectListTableLayout = (TableLayout) mRootView.findViewById(R.id.multiSelectListWithHeadings);
		multiSelectListTableLayout.setWeightSum(columnCount);

		TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
		tableRowLayoutParams.span = columnCount;

		ListView multiSelectListView = (ListView) mRootView.findViewById(R.id.multiSelectListView);
		multiSelectListView.setLayoutParams(tableRowLayoutParams);

		TextView multiSelectListCirculasCheckboxColumn = (TextView) mRootView.findViewById(R.id.multiSelectListCheckboxColumn);
		// A width of 0 with weight 0.35 makes the checkbox column take its width from its weight
		// share.
		tableRowLayoutParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 0.35f);
		multiSelectListCirculasCheckboxColumn.setLayoutParams(tableRowLayoutParams);
	}

	private void createColumns() {
		TableRow multiSelectColumnHeadingsTableRow = (TableRow) mRootView.findViewById(R.id.multiSelectColumnHeadings);
		List<BasicWorkflow> visualRepresentationWorkflows = _contextualWorkflowWrapperCollection.get(0).getContextualWorkflowInfo();
		// Headings are inserted from index 1 so the checkbox column stays at index 0. Hidden
		// workflows are skipped, so with 3 workflows and the second hidden, headings land at 1 and
		// 2, while the weightSum still counts all 3.
		int columnIndex = 1;

		for (int i = 0; i < visualRepresentationWorkflows.size(); i++) {
			// Each workflow is cast to VisualRepresentationWorkflow, so the first wrapper's list
			// must contain only that type.
			if (((VisualRepresentationWorkflow) visualRepresentationWorkflows.get(i)).isVisible()) {
				TextView currentColumnTextView = new TextView(mContext);
				currentColumnTextView.setText(((VisualRepresentationWorkflow) visualRepresentationWorkflows.get(i)).getHeading());
				currentColumnTextView.setTextAppearance(mContext, R.style.item_label_style);
				currentColumnTextView.setGravity(Gravity.CENTER);
				multiSelectColumnHeadingsTableRow.addView(currentColumnTextView, columnIndex++, new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1f));
			}
		}
	}
}
