/*
 * Holds six public String fields, _active among them, all kept as text and null until set.
 */
package com.fenrotix.mitigation.beans;

public class DehuMaster {
    public String _lgrName;
    public String _barCode;
    public String _notes;
    public String _priAcctCd;
    public String _franId;
    public String _active;
}
