package com.fenrotix.mitigation.treeview;

import android.database.DataSetObserver;

import java.util.List;

/**
 * Holds a tree of node ids and which of them are shown. A null id stands for the invisible root.
 */
public interface TreeStateManager<T> {

    /** Adds newChild under parent, after afterChild (or last when afterChild is null). */
    void addAfterChild(T parent, T newChild, T afterChild, NodeInfo node);

    T getParent(T id);

    int getLevel(T id);

    TreeNodeInfo<T> getNodeInfo(T id);

    /** Shows the direct children of id. */
    void expandDirectChildren(T id);

    /** Hides every descendant of id; null collapses the whole tree to its top level. */
    void collapseChildren(T id);

    /** The ids of the shown nodes, in display order. */
    List<T> getVisibleList();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
