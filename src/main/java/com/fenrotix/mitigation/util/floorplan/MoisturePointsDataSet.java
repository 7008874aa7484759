/*
 * One moisture point whose X and Y positions are bound from JSON as strings.
 */
package com.fenrotix.mitigation.util.floorplan;

public class MoisturePointsDataSet {
    public String X;
    public String Y;
}
