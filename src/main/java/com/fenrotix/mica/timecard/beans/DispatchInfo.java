/*
 * Plain holder linking a dispatch id to a work-order id and its notes.
 */
package com.fenrotix.mica.timecard.beans;

public class DispatchInfo {
    public String dispatchId,woId,dispatchNotes;
}
