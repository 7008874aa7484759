/*
 * Holds five public fields: three ints that default to 0 and two Strings that default to null.
 */
package com.fenrotix.mitigation.beans;

public class WfUser {
    public int _orderNo;
    public String _userId;
    public String _wfStepId;
    public int _wfDefState;
    public int _active;
}
