/*
 * Unchecked exception for a node the tree does not hold; the caller's text follows a fixed prefix.
 */
package com.fenrotix.mitigation.treeview;

public class NodeNotInTreeException extends RuntimeException {
    private static final long serialVersionUID = 1L;


    public NodeNotInTreeException(String message) {
        super("The tree does not contain the node specified: " + message);
    }

}
