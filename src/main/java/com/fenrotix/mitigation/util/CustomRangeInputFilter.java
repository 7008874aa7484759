package com.fenrotix.mitigation.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.math.BigDecimal;

/**
 * Keeps an edit only when the resulting text is a decimal within the meter's low and high range.
 * A lone "-" or "." is kept so a value can be typed.
 */
public class CustomRangeInputFilter implements InputFilter {

	private BigDecimal _min;
	private BigDecimal _max;

	public CustomRangeInputFilter(BigDecimal min, BigDecimal max) {
		_min = min;
		_max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (result.length() == 0 || "-".equals(result) || ".".equals(result) || "-.".equals(result))
			return null;
		try {
			BigDecimal value = new BigDecimal(result);
			if (value.compareTo(_min) >= 0 && value.compareTo(_max) <= 0)
				return null;
		} catch (NumberFormatException e) {
		}
		return "";
	}
}
