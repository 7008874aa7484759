/*
 * The shape a snap points at, with walls held as numeric beans WallDataSet. toString writes the
 * active flag, type and id on separate lines, then each wall's text in array order.
 */
package com.fenrotix.mitigation.util.floorplan.beans;

public class TargetDataSet {
    public String id;
    public String type;
    public String active;

    public WallDataSet[] walls;

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();

        sb.append("target active="+active+"\n");
        sb.append("target type="+type +"\n");
        sb.append("target id="+id+"\n");

        sb.append("target walls\n");
        int index = 0;

        while(index < walls.length){
            sb.append(walls[index].toString());
            index++;
        }

        return sb.toString();
    }
}
