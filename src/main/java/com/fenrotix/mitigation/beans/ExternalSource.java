/*
 * Generic loss item with an id, a name and a list of child items of type T; Items returns the live
 * list, so callers add to it directly.
 */
package com.fenrotix.mitigation.beans;

import java.util.ArrayList;

public class ExternalSource<T extends ILossItem> implements ILossItem {
    private String _id;
    private String _name;
    private ArrayList<T> _items = new ArrayList<T>();

    @Override
    public String Id() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    @Override
    public String Name() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public ArrayList<T> Items() {
        return _items;
    }
}
