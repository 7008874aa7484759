/*
 * IDryItem header with the constant name Drying Chambers; Id returns a new GUID on every call, and
 * Count is zero.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.string.StringUtil;

public class HeaderInfo implements IDryItem {

    @Override
    public String Id() {
        return StringUtil.getGuid();
    }

    @Override
    public String Name() {
        return "Drying Chambers";
    }

    @Override
    public int Count() {
        return 0;
    }

}
