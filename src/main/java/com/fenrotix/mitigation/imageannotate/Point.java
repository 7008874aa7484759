/*
 * An x/y coordinate pair, used as the element type of Object.points.
 */
package com.fenrotix.mitigation.imageannotate;

public class Point {
    public double x;
    public double y;
}
