/*
 * Callback told which drawable position was clicked: top, bottom, left or right.
 */
package com.fenrotix.mica.timecard.beans;

public interface DrawableClickListener {

    public  enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT };
    public void onClick(DrawablePosition target);
}
