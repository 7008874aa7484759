/*
 * Holds the list of workflow screen kinds and a shared, insertion-ordered String map that
 * createWorkFlowMap resets before calling the DAO workflow query.
 */
package com.fenrotix.mitigation.util;

import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.LinkedHashMap;

public class WorkFlowUtils{

    public enum DynamicWkFlow
    {
        DATES(), SMARTITEMS(), WORKAUTHORIZATION(), FLOORPLANNER(), CLASSNCATEGORY(), DRYCHAMBER(), OUTSIDE(), READINGS(), EQUIPMENT(), CUSTOMPRICING(), LINEITEMS(), NOTES(), PICTURE(), EXPORTLOSS(), ESTIMATE(), DRYINGENV(), WATERDAMAGE(), REPORT();
    }

    public static LinkedHashMap<String, String> _wkFlowAndStep = new LinkedHashMap<String, String>();

    public static void createWorkFlowMap()
    {
        // A fresh map is made before the DAO call, so entries from an earlier call do not carry
        // over.
        _wkFlowAndStep = new LinkedHashMap<String, String>();
        GenericDAO.getWorkFlowBasedOnInsAndFranchise(false);

    }

}
