/*
 * Integer codes for floor planner drawing modes, running from MODE_SELECTION 0 to MODE_WINDOW 12
 * with no gaps, since the hex literals 0x0001 to 0x0009 equal 1 to 9. Because the values are
 * consecutive they are distinct values to compare, not bit flags: MODE_ROOM | MODE_FREEWALL equals
 * MODE_OFFSET.
 */
package com.fenrotix.mitigation.util.floorplan;

/**
 * Constants used in floor plan
 */
public class FloorPlannerConstants {
    public static final int MODE_SELECTION = 0;
    public static final int MODE_ROOM = 0x0001;
    public static final int MODE_FREEWALL = 0x0002;
    public static final int MODE_OFFSET = 0x0003;
    public static final int MODE_PARTITION_WALL = 0x0004;
    public static final int MODE_MISSING_WALL = 0x0005;
    public static final int MODE_PASSAGE = 0x0006;
    public static final int MODE_STAIR_VERTICAL = 0x0007;
    public static final int MODE_STAIR_HORIZONTAL = 0x0008;
    public static final int MODE_MARKER = 0x0009;
    public static final int MODE_ANNOTATE = 10;
    public static final int MODE_EQUIPMENT = 11;
    public static final int MODE_WINDOW = 12;

}
