/*
 * Callback that receives which of four sides, TOP, BOTTOM, LEFT or RIGHT, was clicked.
 */
package com.fenrotix.mitigation.beans;

public interface DrawableClickListener
{

	public static enum DrawablePosition
	{
		TOP, BOTTOM, LEFT, RIGHT
	};

	public void onClick(DrawablePosition target);

}
