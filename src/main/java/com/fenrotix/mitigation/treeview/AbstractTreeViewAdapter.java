package com.fenrotix.mitigation.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrotix.mitigation.R;

/**
 * List adapter over the shown nodes of a tree state. Each row is the subclass's view for the node,
 * indented by level, after an expand/collapse indicator for nodes that have children. A click on
 * a row (see TreeViewList) reaches handleItemClick with the row and its node id.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {
    private final Activity activity;
    private final TreeStateManager<T> treeStateManager;
    private final int numberOfLevels;
    private final int indentWidth;
    private boolean collapsible = true;

    private final DataSetObserver managerObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager,
            int numberOfLevels) {
        this.activity = activity;
        this.treeStateManager = treeStateManager;
        this.numberOfLevels = numberOfLevels;
        this.indentWidth = (int) (20 * activity.getResources().getDisplayMetrics().density);
        treeStateManager.registerDataSetObserver(managerObserver);
    }

    /**
     * The flag is taken for callers that pass it; the rows are built the same way either way.
     */
    public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager,
            int numberOfLevels, boolean flag) {
        this(activity, treeStateManager, numberOfLevels);
    }

    /** The view for a node shown for the first time. */
    public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

    /** Rebinds a view made by getNewChildView to another node. */
    public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

    /** Called on every row click, after any expand or collapse. */
    public abstract void nodeClicked(TreeNodeInfo treeNodeInfo);

    public Activity getActivity() {
        return activity;
    }

    public TreeStateManager<T> getManager() {
        return treeStateManager;
    }

    void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return treeStateManager.getVisibleList().size();
    }

    @Override
    public Object getItem(int position) {
        return getTreeId(position);
    }

    public T getTreeId(int position) {
        return treeStateManager.getVisibleList().get(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, numberOfLevels);
    }

    @Override
    public int getItemViewType(int position) {
        int level = treeStateManager.getLevel(getTreeId(position));
        return Math.min(Math.max(level, 0), getViewTypeCount() - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeInfo<T> nodeInfo = treeStateManager.getNodeInfo(getTreeId(position));
        LinearLayout row;
        FrameLayout frame;
        if (convertView == null) {
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundResource(R.drawable.treeviewbgrnd);
            ImageView indicator = new ImageView(activity);
            indicator.setOnClickListener(indicatorListener);
            row.addView(indicator, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            frame = new FrameLayout(activity);
            row.addView(frame, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            frame.addView(getNewChildView(nodeInfo));
        } else {
            row = (LinearLayout) convertView;
            frame = (FrameLayout) row.getChildAt(1);
            updateView(frame.getChildAt(0), nodeInfo);
        }
        ImageView indicator = (ImageView) row.getChildAt(0);
        indicator.setPadding(indentWidth * Math.max(nodeInfo.getLevel(), 0), 0, 0, 0);
        indicator.setTag(nodeInfo.getId());
        if (nodeInfo.isWithChildren() && collapsible) {
            indicator.setImageResource(nodeInfo.isExpanded() ? R.drawable.collapse_list
                    : R.drawable.expand_list);
        } else {
            indicator.setImageDrawable(null);
        }
        row.setTag(nodeInfo.getId());
        return row;
    }

    private final View.OnClickListener indicatorListener = new View.OnClickListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            expandCollapse((T) v.getTag());
        }
    };

    /** Expands a collapsed node or collapses an expanded one; leaves do nothing. */
    private void expandCollapse(T id) {
        TreeNodeInfo<T> info = treeStateManager.getNodeInfo(id);
        if (!info.isWithChildren()) {
            return;
        }
        if (info.isExpanded()) {
            if (collapsible) {
                treeStateManager.collapseChildren(id);
            }
        } else {
            treeStateManager.expandDirectChildren(id);
        }
    }

    @SuppressWarnings("unchecked")
    public void handleItemClick(View view, Object id) {
        expandCollapse((T) id);
        nodeClicked(treeStateManager.getNodeInfo((T) id));
    }

    /**
     * As handleItemClick, after giving the previously selected row back its plain background; then
     * the rows are rebound, so a subclass that paints the selection while binding marks the new row.
     */
    @SuppressWarnings("unchecked")
    public void handleItemClick(View view, Object id, View prevView) {
        if (prevView != null) {
            prevView.setBackgroundResource(R.drawable.treeviewbgrnd);
        }
        expandCollapse((T) id);
        nodeClicked(treeStateManager.getNodeInfo((T) id));
        refresh();
    }

    /** The same click for the recommendation panels, which keep their own previous row. */
    public void handleItemClickForRec(View view, Object id, View prevView) {
        handleItemClick(view, id, prevView);
    }
}
