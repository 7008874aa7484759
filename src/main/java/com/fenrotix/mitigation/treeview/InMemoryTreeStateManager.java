package com.fenrotix.mitigation.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tree state kept in memory. New nodes are shown when their parent's children are shown, so a
 * freshly built tree is fully expanded.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

    private static class Node<T> {
        final T id;
        final T parent;
        final int level;
        final NodeInfo info;
        final List<Node<T>> children = new ArrayList<Node<T>>();
        boolean visible = true;

        Node(T id, T parent, int level, NodeInfo info) {
            this.id = id;
            this.parent = parent;
            this.level = level;
            this.info = info;
        }
    }

    private final Node<T> root = new Node<T>(null, null, -1, null);
    private final Map<T, Node<T>> allNodes = new HashMap<T, Node<T>>();
    private final Set<DataSetObserver> observers = new HashSet<DataSetObserver>();
    private List<T> visibleListCache = null;

    private Node<T> getNode(T id) {
        if (id == null) {
            return root;
        }
        Node<T> node = allNodes.get(id);
        if (node == null) {
            throw new NodeNotInTreeException(id.toString());
        }
        return node;
    }

    @Override
    public synchronized void addAfterChild(T parent, T newChild, T afterChild, NodeInfo info) {
        if (allNodes.containsKey(newChild)) {
            throw new TreeConfigurationException("The node has already been added to the tree: " + newChild);
        }
        Node<T> parentNode = getNode(parent);
        Node<T> node = new Node<T>(newChild, parent, parentNode.level + 1, info);
        // Shown when its siblings are, or when it is the first child of a shown parent.
        node.visible = parentNode.children.isEmpty() ? parentNode == root || parentNode.visible
                : parentNode.children.get(0).visible;
        int index = parentNode.children.size();
        if (afterChild != null) {
            index = parentNode.children.indexOf(getNode(afterChild)) + 1;
        }
        parentNode.children.add(index, node);
        allNodes.put(newChild, node);
        changed();
    }

    @Override
    public T getParent(T id) {
        return getNode(id).parent;
    }

    @Override
    public int getLevel(T id) {
        return getNode(id).level;
    }

    @Override
    public synchronized TreeNodeInfo<T> getNodeInfo(T id) {
        Node<T> node = getNode(id);
        boolean withChildren = !node.children.isEmpty();
        boolean expanded = withChildren && node.children.get(0).visible;
        return new TreeNodeInfo<T>(id, node.level, withChildren, expanded, node.info);
    }

    @Override
    public synchronized void expandDirectChildren(T id) {
        for (Node<T> child : getNode(id).children) {
            child.visible = true;
        }
        changed();
    }

    @Override
    public synchronized void collapseChildren(T id) {
        Node<T> node = getNode(id);
        if (node == root) {
            for (Node<T> child : root.children) {
                hideDescendants(child);
            }
        } else {
            hideDescendants(node);
        }
        changed();
    }

    private void hideDescendants(Node<T> node) {
        for (Node<T> child : node.children) {
            child.visible = false;
            hideDescendants(child);
        }
    }

    @Override
    public synchronized List<T> getVisibleList() {
        if (visibleListCache == null) {
            List<T> list = new ArrayList<T>();
            addVisible(root, list);
            visibleListCache = list;
        }
        return visibleListCache;
    }

    private void addVisible(Node<T> node, List<T> list) {
        for (Node<T> child : node.children) {
            if (child.visible) {
                list.add(child.id);
                addVisible(child, list);
            }
        }
    }

    @Override
    public synchronized void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    private void changed() {
        visibleListCache = null;
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
            observer.onChanged();
        }
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        appendTree(root, sb);
        return sb.toString();
    }

    private void appendTree(Node<T> node, StringBuilder sb) {
        for (Node<T> child : node.children) {
            for (int i = 0; i < child.level; i++) {
                sb.append("  ");
            }
            sb.append(child.id).append(child.visible ? "" : " (hidden)").append('\n');
            appendTree(child, sb);
        }
    }
}
