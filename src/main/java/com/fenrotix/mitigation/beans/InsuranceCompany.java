/*
 * Holds four public String fields, _blnFlag among them, all kept as text.
 */
package com.fenrotix.mitigation.beans;

public class InsuranceCompany {
    public String _name;
    public String _id;    
    public String _filterText;
    public String _blnFlag;
}
