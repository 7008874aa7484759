/*
 * Holds five public String fields, _clsConversionFactor among them, all kept as text and null
 * until set.
 */
package com.fenrotix.mitigation.beans;

public class Classes {

    public String _clsIdNb;
    public String _clsName;
    public String _clsDesc;
    public String _clsConversionFactor;
    public String _active;
}
