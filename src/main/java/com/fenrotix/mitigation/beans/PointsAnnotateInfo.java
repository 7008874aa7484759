/*
 * Public-field record for an annotated point, with float emc and reading values and a string date.
 */
package com.fenrotix.mitigation.beans;

public class PointsAnnotateInfo {
    public String _pointTx;
    public String _foName;
    public float _emc;
    public float _reading;
    public String _contentName;
    public String _date;
}
