/*
 * Holds an integer _id and a string _meg behind plain accessors with no checks; unset, they read
 * as 0 and null.
 */
package com.fenrotix.mitigation.beans;

public class VAlidationQuery {
    private int _id ;
    private String _meg;


    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_meg() {
        return _meg;
    }

    public void set_meg(String _meg) {
        this._meg = _meg;
    }
}
