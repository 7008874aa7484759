/*
 * Plain holder of five public String fields with no behaviour.
 */
package com.fenrotix.mica.timecard.beans;

public class WoTypesInfo {
    public String type,woname,notes,st,userId ;
}
