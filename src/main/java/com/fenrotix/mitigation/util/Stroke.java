package com.fenrotix.mitigation.util;

import android.graphics.Paint;
import android.graphics.Point;

/**
 *
 * Class used to store strokes made with the pen
 *
 */
public class Stroke {
	/**
	 * Both fields start null and callers set them directly.
	 */
	public Paint paint;
	public Point pt;
}
