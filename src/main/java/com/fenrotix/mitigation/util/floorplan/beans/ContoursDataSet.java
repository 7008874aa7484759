/*
 * A contour point used by SnapDataSet; toString prints X=3.0,Y=4.0 for 3 and 4.
 */
package com.fenrotix.mitigation.util.floorplan.beans;

public class ContoursDataSet {
    public double X;
    public double Y;

    @Override
    public String toString(){
        return "X="+X+",Y="+Y;
    }
}
