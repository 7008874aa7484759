/*
 * Mutable holder for float x and y coordinates, both starting at 0.
 */
package com.fenrotix.mitigation.util;

public class CustomPoint {
	public float x;
	public float y;

	public CustomPoint() {
	}
}
