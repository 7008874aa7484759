/*
 * A wall from (X1,Y1) to (X2,Y2) with double coordinates and an int index, unlike the String
 * fields of the floorplan package WallDataSet; toString puts every field on one line.
 */
package com.fenrotix.mitigation.util.floorplan.beans;

public class WallDataSet {
    public String id;
    public String parentId;
    public String type;
    public String active;
    public int index;

    public double X1;
    public double Y1;
    public double X2;
    public double Y2;

    @Override
    public String toString(){
        return ("active="+active+",type="+type +",id="+id+",parentid="+parentId+",index="+index
        +",X1="+X1+",Y1="+Y1+",X2="+X2+",Y2="+Y2);
    }
}
