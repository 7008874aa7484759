/*
 * Holds the same values WorkOrderNotes writes to WORKORDERCREW, each as a public String.
 */
package com.fenrotix.mica.timecard.beans;

public class WorkOrderCrew {
    public String woId,userName,userType,userStatus,franchise,userId;
}
