package com.fenrotix.mitigation.util;

/**
 * Float bounds form of InputFilterMinMax, for decimal square and linear feet.
 */
public class InputFilterMinMaxFloat extends InputFilterMinMax {

	public InputFilterMinMaxFloat(float min, float max) {
		super(min, max);
	}
}
