/*
 * Callback interface that reports which side's drawable was clicked as one of four positions.
 */
package com.fenrotix.mitigation.util;

public interface DrawableClickListener {
	
	  public static enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT };
	  public void onClick(DrawablePosition target);

}
