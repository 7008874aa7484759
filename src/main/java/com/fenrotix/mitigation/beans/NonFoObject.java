package com.fenrotix.mitigation.beans;

/**
 * A point of a drawing that is not a floor object, kept as text coordinates.
 */
public class NonFoObject {

    private String _x;
    private String _y;

    public String get_x() {
        return _x;
    }

    public void set_x(String _x) {
        this._x = _x;
    }

    public String get_y() {
        return _y;
    }

    public void set_y(String _y) {
        this._y = _y;
    }
}
