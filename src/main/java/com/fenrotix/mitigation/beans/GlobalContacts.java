package com.fenrotix.mitigation.beans;

/**
 * A contact of the global address list: guid, e-mail and name.
 */
public class GlobalContacts {

    private String _guid;
    private String _email;
    private String _name;

    public void set_guid(String _guid) {
        this._guid = _guid;
    }

    public String get_email() {
        return _email;
    }

    public void set_email(String _email) {
        this._email = _email;
    }

    public void set_name(String _name) {
        this._name = _name;
    }
}
