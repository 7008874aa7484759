/*
 * Unchecked exception for tree setup errors that passes the caller's message through unchanged.
 */
package com.fenrotix.mitigation.treeview;

public class TreeConfigurationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TreeConfigurationException(String message) {
        super(message);
    }
}
