/*
 * Holds nine public String fields, _creationDt and _guidTx among them, all kept as text and null
 * until assigned.
 */
package com.fenrotix.mitigation.beans;

public class NoteMacro {
    public String _noteMacIdNb;
    public String _noteMacName;
    public String _noteMacDesc;
    public String _noteMacCat;
    public String _priAcctCode;
    public String _creationUserId;
    public String _creationDt;
    public String _guidTx;
    public String _franId;
}
