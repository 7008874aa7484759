/*
 * Holds seven public fields: _wfdState and _isActive are ints defaulting to 0, and the rest are
 * Strings.
 */
package com.fenrotix.mitigation.beans;

public class WfStep {
    public String _stepName;
    public String _displayName;
    public int _wfdState;
    public String _wfStepId;
    public String _franId;
    public String _priAcctCd;
    public int _isActive;
}
