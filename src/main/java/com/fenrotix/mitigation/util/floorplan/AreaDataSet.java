/*
 * Holds one area of a floor plan as Gson binds it from a JSON array, with every scalar kept as a
 * String; getWallCount reads the walls of the first such area to count them.
 */
package com.fenrotix.mitigation.util.floorplan;

public class AreaDataSet {
    public String id;
    public String type;
    public String areaType;
    public String height;
    public String active;
    public String name;
    public String backColor;
    public String wallWidth;
    public String amc;
    public String billed;
    public String description;
    public String perimeter;
    public String area;
    public String obstacles;
    public String category;
    public String catcls;
    public String affected;
    public String chamberId;

    public WallDataSet[] walls;
}
