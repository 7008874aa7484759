package com.fenrotix.mitigation.beans;

/**
 * The ARGB colour of one ink stroke.
 */
public class StrokePointColor {

    private int _alpha;
    private int _red;
    private int _green;
    private int _blue;

    public int get_alpha() {
        return _alpha;
    }

    public void set_alpha(int _alpha) {
        this._alpha = _alpha;
    }

    public int get_red() {
        return _red;
    }

    public void set_red(int _red) {
        this._red = _red;
    }

    public int get_green() {
        return _green;
    }

    public void set_green(int _green) {
        this._green = _green;
    }

    public int get_blue() {
        return _blue;
    }

    public void set_blue(int _blue) {
        this._blue = _blue;
    }
}
