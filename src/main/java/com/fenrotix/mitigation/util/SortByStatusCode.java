/*
 * Sorts Pictureguideline items by status code, highest first. For codes 3 and 5, compare returns 5
 * - 3 = 2, so the item with code 5 comes first.
 */
package com.fenrotix.mitigation.util;

import com.fenrotix.mitigation.beans.Pictureguideline;

import java.util.Comparator;

public class SortByStatusCode implements Comparator<Pictureguideline> {
	public int compare(Pictureguideline PL1, Pictureguideline PL2) {
		int pl1StatusCode = PL1.getStatusCode();
		int pl2StatusCode = PL2.getStatusCode();
		
		return pl2StatusCode - pl1StatusCode;
	}
}
