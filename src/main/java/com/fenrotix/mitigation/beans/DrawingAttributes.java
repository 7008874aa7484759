/*
 * Holds a single public int width, read and written directly with no accessors.
 */
package com.fenrotix.mitigation.beans;

public class DrawingAttributes
{
	public int _width;
}
