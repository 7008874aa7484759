/*
 * Raises an affected square-foot total using the stored dry area for a floor code; the constructor
 * takes an Activity but keeps nothing.
 */
package com.fenrotix.mitigation.util.floorplan;

import android.app.Activity;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.util.data.GenericDAO;

public class FloorPlanUtils4 {


    public FloorPlanUtils4(Activity activity) {
    }

    public static double getTotalAffSqftDc(double totalAffSqft, String floorCode) {
        DryArea da = GenericDAO.getDryArea(floorCode, "1");
        if (da != null) {
            double taffsq = da.totAffSqft();
            // Adds only the part beyond the floor itself: a total of 500 with totAffSqft 800 and
            // getAffFloorSqft 300 gives 500 + 500 = 1000. A stored total of 500 or less leaves 500
            // unchanged, as does a null dry area.
            if (taffsq > totalAffSqft) totalAffSqft += (taffsq - da.getAffFloorSqft());
        }
        return totalAffSqft;
    }
}
