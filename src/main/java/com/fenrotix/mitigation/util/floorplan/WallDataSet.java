/*
 * One wall of an AreaDataSet as Gson binds it, with coordinates kept as strings; Gson also fills
 * the package-private moisturepoints array.
 */
package com.fenrotix.mitigation.util.floorplan;

public class WallDataSet {
    public String id;
    public String parentId;
    public String type;
    public String active;
    public String name;
    public String wallIndex;

    public String X1;
    public String X2;
    public String Y1;
    public String Y2;
    MoisturePointsDataSet [] moisturepoints;
}
