package com.fenrotix.mitigation.util;

import com.fenrotix.mitigation.beans.MoistureReading;

import java.util.Comparator;

/**
 * Returns -1 when the first point number is smaller, otherwise 0, and 1 if either fails to parse.
 */
public class CustomComparator implements Comparator<MoistureReading> {
	@Override
	public int compare(MoistureReading str1, MoistureReading str2) {
		int ret = 0;
		try {
			if (Integer.parseInt(str2._pointNm) > Integer.parseInt(str1._pointNm))
				ret = -1;
		} catch (Throwable t) {
			ret = 1;
		}
		return ret;
	}

}
