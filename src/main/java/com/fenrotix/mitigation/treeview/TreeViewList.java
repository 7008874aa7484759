package com.fenrotix.mitigation.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that shows an AbstractTreeViewAdapter and hands each row click to the adapter's
 * handleItemClick with the clicked row and its node id.
 */
public class TreeViewList extends ListView {
    private AbstractTreeViewAdapter<?> treeAdapter;
    private boolean collapsible = true;

    public TreeViewList(Context context) {
        this(context, null);
    }

    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (treeAdapter != null) {
                    treeAdapter.handleItemClick(view, view.getTag());
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter != null && !(adapter instanceof AbstractTreeViewAdapter)) {
            throw new TreeConfigurationException("The adapter is not of TreeViewAdapter type");
        }
        treeAdapter = (AbstractTreeViewAdapter<?>) adapter;
        if (treeAdapter != null) {
            treeAdapter.setCollapsible(collapsible);
        }
        super.setAdapter(adapter);
    }

    /** Whether clicking an expanded node collapses it. */
    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
        if (treeAdapter != null) {
            treeAdapter.setCollapsible(collapsible);
            treeAdapter.refresh();
        }
    }
}
