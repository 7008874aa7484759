/*
 * Holds an id, name and value whose getters never return null: each returns the stored string only
 * when StringUtil.isEmpty reports it non-empty, and an empty string otherwise.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.string.StringUtil;

public class PropertyDetails {
    private String _id;
    private String _name;
    private String _value;

    public void setId(String id) {
        _id = id;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setValue(String value) {
        _value = value;
    }

    public String getId() {
        // Any exception from the emptiness check is printed and swallowed, so the getter still
        // falls through to the empty string; getName and getValue follow the same pattern.
        try {
            if (!StringUtil.isEmpty(_id))
                return _id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getName() {
        try {
            if (!StringUtil.isEmpty(_name))
                return _name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getValue() {
        try {
            if (!StringUtil.isEmpty(_value))
                return _value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
