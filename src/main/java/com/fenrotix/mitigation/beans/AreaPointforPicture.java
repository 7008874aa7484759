package com.fenrotix.mitigation.beans;

/**
 * Holds four text fields for a picture point. All start null and none is checked or derived from
 * another.
 */
public class AreaPointforPicture {
    private String _id;
    private String _name;
    private String _dname;
    private String _dprefix;

    /**
     * @return the _id
     * @uml.property name="_id"
     */
    public String get_id() {
        return _id;
    }

    /**
     * @param _id the _id to set
     * @uml.property name="_id"
     */
    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * @return the _name
     * @uml.property name="_name"
     */
    public String get_name() {
        return _name;
    }

    /**
     * @param _name the _name to set
     * @uml.property name="_name"
     */
    public void set_name(String _name) {
        this._name = _name;
    }

    /**
     * @return the _dname
     * @uml.property name="_dname"
     */
    public String get_dname() {
        return _dname;
    }

    /**
     * @param _dname the _dname to set
     * @uml.property name="_dname"
     */
    public void set_dname(String _dname) {
        this._dname = _dname;
    }

    /**
     * @return the _dprefix
     * @uml.property name="_dprefix"
     */
    public String get_dprefix() {
        return _dprefix;
    }

    /**
     * @param _dprefix the _dprefix to set
     * @uml.property name="_dprefix"
     */
    public void set_dprefix(String _dprefix) {
        this._dprefix = _dprefix;
    }

}
