/*
 * Holds a list entry's title, id and selection flag; a new entry starts unselected, and toString
 * returns the title for display.
 */
package com.fenrotix.mitigation;

public class StateListItem {
	public String itemTitle;
	public String itemId;
	public Boolean isItemSelected;

	public StateListItem(String title, String id) {
		itemTitle = title;
		itemId = id;
		isItemSelected = false;
	}

	@Override
	public String toString() {
		return itemTitle;
	}
}
