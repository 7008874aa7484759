/*
 * Holds fields that match the columns WorkOrderNotes writes to WORKORDERMASTER, and classifies a
 * work order by its id.
 */
package com.fenrotix.mica.timecard.beans;

import com.fenrotix.mitigation.util.string.StringUtil;

public class WorkOrderMaster {
    public String woStatus,woNotes,woId,woName,drivingNotes,lbrAmt,mtlAmt,tradeCatName,city,state;
    public String ownerFirstName,ownerLastName;
    public String ownerName,phoneNum;
    public String address,lossName,jobName;

    public int getWorkOrderType(){
        if(!StringUtil.isEmpty(woId))
            return woId.startsWith("@")?2:1;
        else
            return -1;
    }
}
