/*
 * Shows a popup window with a checkable list of workflow entries and collects the checked ones.
 * The constructor inflates the layout and gives the list adapter this object as its callback, so
 * each checkbox change comes back through onItemSelected and updates the selection list. The
 * setters return this, so the title and buttons can be chained before showPopup sizes the window
 * from the display and shows it. getSelectedItems then reads what was picked.
 */
package com.fenrotix.mitigation.ui.popupwindow;

import com.fenrotix.mitigation.popupwindow.PopupWindows;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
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

    /**
     * Entries shown in the list; they are passed to the adapter as given.
     */
    private List<ContextualWorkflowWrapper<VisualRepresentationWorkflow>> _contextualWorkflowWrapperCollection;
    /**
     * Current selection, grown and shrunk by onItemSelected; it starts empty.
     */
    private List<ContextualWorkflowWrapper<VisualRepresentationWorkflow>> _selectedItems;
    private Button _multiSelectPositiveButton;
    private Button _multiSelectNegativeButton;

    public MultiSelectListPopupBuilder(Context context, List<ContextualWorkflowWrapper<VisualRepresentationWorkflow>> contextualWorkflowWrapperCollection) {
        super(context);
        this._contextualWorkflowWrapperCollection = contextualWorkflowWrapperCollection;
        this._selectedItems = new ArrayList<>();
        // initialize must run first: it sets mRootView, which setScreenBackground reads, and the
        // two button fields that the button setters use.
        initialize();
        setScreenBackground();
    }

    @Override
    public void onItemSelected(ContextualWorkflowWrapper<BasicWorkflow> callbackBean, boolean isChecked) {
        List<BasicWorkflow> contextualWorkflowInfo = callbackBean.getContextualWorkflowInfo();
        // Unchecking removes only the first selected entry whose workflow list equals this one,
        // then stops; if none matches, nothing changes.
        if (!isChecked) {
            for (Iterator<ContextualWorkflowWrapper<VisualRepresentationWorkflow>> iterator = this._selectedItems.iterator(); iterator.hasNext();) {
                ContextualWorkflowWrapper<VisualRepresentationWorkflow> selectedItem = iterator.next();
                if (selectedItem.getContextualWorkflowInfo().equals(contextualWorkflowInfo)) {
                    iterator.remove();
                    return;
                }
            }
        } else {
            // Checking wraps the same workflow list in a new wrapper and appends it without
            // looking for an existing entry, so checking one row twice gives two entries.
            ContextualWorkflowWrapper<VisualRepresentationWorkflow> item = new ContextualWorkflowWrapper(contextualWorkflowInfo);
            this._selectedItems.add(item);
        }
    }

    public MultiSelectListPopupBuilder setTitle(String title) {
        TextView titleTextView = (TextView) mRootView.findViewById(R.id.multiSelectPopupTitle);
        titleTextView.setText(title);
        return this;
    }

    public MultiSelectListPopupBuilder setPositiveButton(String text, boolean visible, View.OnClickListener click) {
        this._multiSelectPositiveButton.setText(text);
        // When visible is false the button is GONE, so it takes no room in the layout.
        this._multiSelectPositiveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        this._multiSelectPositiveButton.setOnClickListener(click);
        return this;
    }

    public MultiSelectListPopupBuilder setNegativeButton(String text, boolean visible, View.OnClickListener click) {
        this._multiSelectNegativeButton.setText(text);
        this._multiSelectNegativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        this._multiSelectNegativeButton.setOnClickListener(click);
        return this;
    }

    /**
     * Returns the list itself, so it keeps changing with later checks while the popup is open.
     */
    public List<ContextualWorkflowWrapper<VisualRepresentationWorkflow>> getSelectedItems() {
        return this._selectedItems;
    }

    public void showPopup(View paramView) {
        Point localPoint = new Point();
        this.mWindowManager.getDefaultDisplay().getSize(localPoint);
        // On a 1080 by 1920 display marginX is 50 and marginY is 300, so the width is 980 and the
        // height is 1920 - 300 - 150 = 1470, leaving 150 below the window; a side of 1000 or less
        // gets a margin of 100 instead.
        int marginX = localPoint.x > 1000 ? 50: 100;
        int marginY = localPoint.y > 1000 ? 300: 100;
        this.mWindow.setWidth(localPoint.x - (marginX * 2));
        this.mWindow.setHeight(localPoint.y - marginY - (marginY / 2));
        // Gravity 0 places the window's top-left corner at (marginX, marginY).
        this.mWindow.showAtLocation(paramView, 0, marginX,marginY);
    }

    private void initialize() {
        this.mRootView = ((LayoutInflater) this.mContext.getSystemService("layout_inflater")).inflate(R.layout.multiselectlist, null);
        this.mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(this.mRootView);
        this._multiSelectPositiveButton = (Button) mRootView.findViewById(R.id.multiSelectPositiveButton);
        this._multiSelectNegativeButton = (Button) mRootView.findViewById(R.id.multiSelectNegativeButton);
        ListView listView = (ListView) mRootView.findViewById(R.id.multiSelectListView);
        // Passing this as the handler is what routes checkbox changes to onItemSelected.
        listView.setAdapter(new MultiSelectListAdapter(mRootView.getContext(), this, _contextualWorkflowWrapperCollection));
    }

    private void setScreenBackground() {
        Drawable localDrawable = this.mRootView.getResources().getDrawable(R.drawable.background_view_rounded_container);
        // SRC_ATOP paints white only over the drawable's opaque pixels, which keeps the rounded
        // shape.
        localDrawable.setColorFilter(this.mRootView.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        this.mWindow.setBackgroundDrawable(localDrawable);
        this.mWindow.setElevation(100);
    }
}
