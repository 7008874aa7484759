/*
 * A selectable list entry made of a title, an id and a selection flag. toString returns the title,
 * so anything that renders the object as text shows the title.
 */
package com.fenrotix.mitigation.beans;

public class StateListItem {
    public String itemTitle;
    public Boolean isItemSelected;
    public String id;

    public StateListItem(String title, String counId) {
        itemTitle = title;
        isItemSelected = false;
        id = counId;
    }

    public StateListItem(String title, String counId, boolean selected) {
        // Reuses the two-argument constructor, then replaces its false default with the given
        // selection.
        this(title, counId);
        isItemSelected = selected;
    }

    public String toString() {
        return itemTitle;

    }
}
