/*
 * An X,Y point; toString gives X=1.5,Y=2.0 for 1.5 and 2.0.
 */
package com.fenrotix.mitigation.util.floorplan;

public class ContoursDataSet {
    public double X;
    public double Y;

    @Override
    public String toString(){
        return "X="+X+",Y="+Y;
    }
}
