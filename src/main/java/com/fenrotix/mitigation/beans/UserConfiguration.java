package com.fenrotix.mitigation.beans;

/**
 * One USERCONFIGURATIONS row: a typed value of the user.
 */
public class UserConfiguration {

    private String _id;
    private String _type;
    private String _value;

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_type() {
        return _type;
    }

    public void set_type(String _type) {
        this._type = _type;
    }

    public String get_value() {
        return _value;
    }

    public void set_value(String _value) {
        this._value = _value;
    }
}
