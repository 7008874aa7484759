/*
 * Holds three public String fields, all kept as text and null until set.
 */
package com.fenrotix.mitigation.beans;

public class LoadFactor {
    public String _loadFactorIdNb;
    public String _loadFactorNb;
    public String _gpp;
}
