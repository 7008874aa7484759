package com.fenrotix.mitigation.treeview;

/**
 * Fills a tree state from nodes given in display order with their levels: a node goes under the
 * nearest earlier node one level up.
 */
public class TreeBuilder<T> {
    private final TreeStateManager<T> manager;
    private T lastAdded = null;
    private int lastLevel = -1;

    public TreeBuilder(TreeStateManager<T> manager) {
        this.manager = manager;
    }

    /**
     * Throws TreeConfigurationException when the level skips one (e.g. 0 then 2) or the first node
     * is not at level 0; such a node is not added and the next one is placed against the last
     * node that was.
     */
    public synchronized void sequentiallyAddNextNode(T id, int level, NodeInfo node) {
        T parent = lastAdded;
        if (level <= lastLevel) {
            parent = manager.getParent(lastAdded);
            while (parent != null && manager.getLevel(parent) != level - 1) {
                parent = manager.getParent(parent);
            }
        }
        int parentLevel = parent == null ? -1 : manager.getLevel(parent);
        if (parentLevel != level - 1) {
            throw new TreeConfigurationException("Node " + id + " at level " + level
                    + " has no parent at level " + (level - 1));
        }
        manager.addAfterChild(parent, id, null, node);
        lastAdded = id;
        lastLevel = level;
    }

}
