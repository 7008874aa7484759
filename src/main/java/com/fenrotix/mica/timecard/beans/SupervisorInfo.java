/*
 * Keeps one supervisor's details in static fields; WorkOrderNotes joins supervisor_fname and
 * supervisor_lname with a space to form the crew user name.
 */
package com.fenrotix.mica.timecard.beans;

public class SupervisorInfo {
    public static String supervisor_name;
    public static String supervisor_fname;
    public static String supervisor_lname;
    public static String supervisor_pri_acct_cd;
    public static String supervisor_fran;
    public static String supervisor_id;
    public static String supervisor_first_name;
    public static String supervisor_password;
}
