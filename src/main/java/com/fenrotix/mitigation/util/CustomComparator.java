package com.fenrotix.mitigation.util;

import com.fenrotix.mitigation.beans.MoistureReading;

import java.util.Comparator;

/**
 * Returns -1 when the first point number is smaller, 1 when it is greater, otherwise 0; a point number that fails to parse sorts last.
 */
public class CustomComparator implements Comparator<MoistureReading> {
	@Override
	public int compare(MoistureReading str1, MoistureReading str2) {
		int ret = 0;
		Integer p1 = parsePoint(str1);
		Integer p2 = parsePoint(str2);
		if (p1 == null || p2 == null)
			ret = (p1 == null ? 1 : 0) - (p2 == null ? 1 : 0);
		else
			ret = Integer.compare(p1, p2);
		return ret;
	}

	private static Integer parsePoint(MoistureReading reading) {
		try {
			return Integer.parseInt(reading._pointNm);
		} catch (RuntimeException e) {
			return null;
		}
	}

}
