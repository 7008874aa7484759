package com.fenrotix.mitigation.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps an edit only when the resulting text is a number from min to max. Callers pass int,
 * float or double bounds.
 */
public class InputFilterMinMax implements InputFilter {

	private double min;
	private double max;

	public InputFilterMinMax(double min, double max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		try {
			// The text as it would be after the edit, so edits in the middle are checked too.
			String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
					+ dest.subSequence(dend, dest.length());
			if (result.length() == 0 || ".".equals(result))
				return null;
			double input = Double.parseDouble(result);
			if (input >= min && input <= max)
				return null;
		} catch (NumberFormatException nfe) {
		}
		return "";
	}
}
