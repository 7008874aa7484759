package com.fenrotix.mitigation.beans;

/**
 * One point of an ink stroke, in drawing units.
 */
public class StylusPoint {

    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
