/*
 * Holds a single GPS policy in static strings, so all code shares one set of values.
 */
package com.fenrotix.mica.timecard.beans;

public class GpsPolicy {
    public static String freq;
    public static String pid;
    public static String s_time;
    public static String end_time;
    public static  String disabled;
    public static String sync;
    public static String send;
    public static String days;
}
