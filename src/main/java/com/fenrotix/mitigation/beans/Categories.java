/*
 * Holds four public String fields that callers read and write directly; each starts null.
 */
package com.fenrotix.mitigation.beans;

public class Categories {

    public String _catIdNb;
    public String _catName;
    public String _catDesc;
    public String _active;
}
