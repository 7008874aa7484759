/*
 * A shape with an id, a type, an active flag and its walls, which use the numeric beans
 * WallDataSet.
 */
package com.fenrotix.mitigation.util.floorplan.beans;

public class IrregularShapeDataSet {
    public String id;
    public String type;
    public String active;
    public WallDataSet[] walls;
}
