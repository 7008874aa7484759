/*
 * Holds a snap result: the snap type, the target shape and a two-dimensional array of contour
 * points whose rows may differ in length.
 */
package com.fenrotix.mitigation.util.floorplan.beans;

public class SnapDataSet {
    public String snap_type;
    public TargetDataSet target;
    public ContoursDataSet [][] contours;

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();

        sb.append("Snap type="+snap_type+"\n");
        sb.append("\nPrinting contours...\n");
        // Rows are walked in order and each row by its own length, one point per line; the
        // target's text follows.
        for(int i = 0;i<contours.length;i++){
            for(int j=0;j<contours[i].length;j++){
                sb.append(contours[i][j].toString());
                sb.append("\n");
            }
        }

        //printing target object data
        sb.append("Printing target data\n");
        sb.append(target.toString());

        return sb.toString();
    }
}
