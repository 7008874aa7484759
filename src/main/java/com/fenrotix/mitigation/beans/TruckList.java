/*
 * Wraps a single public String, _serial, which is null until assigned.
 */
package com.fenrotix.mitigation.beans;

public class TruckList {
    public String _serial;
}
