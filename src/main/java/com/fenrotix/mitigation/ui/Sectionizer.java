/*
 * Gives the title of the section that a list item falls under.
 */
package com.fenrotix.mitigation.ui;

public interface Sectionizer<T> {
	String getSectionTitleForItem(T item);

}
