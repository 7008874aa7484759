package com.fenrotix.mitigation;

/**
 * A screen that flips between its summary and its detailed class-determination view.
 */
public interface flipView {
	void switchLayoutView();
}
