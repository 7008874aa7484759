/*
 * Adds a heading and a visibility flag to BasicWorkflow, passing name and description to its
 * constructor; both new values are fixed at construction since no setters exist.
 */
package com.fenrotix.mitigation.beans;

public class VisualRepresentationWorkflow extends BasicWorkflow {
    private String _heading;
    private boolean _isVisible;

    public VisualRepresentationWorkflow(String name, String description, String heading, boolean isVisible) {
        super(name, description);
        this._heading = heading;
        this._isVisible = isVisible;
    }

    public String getHeading() {
        return _heading;
    }

    public boolean isVisible() {
        return _isVisible;
    }
}
