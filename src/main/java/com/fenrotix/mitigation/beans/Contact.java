/*
 * Holds one contact record as plain string fields with getters and setters. Most getters return
 * the stored value unchanged. The first, middle and last name getters instead pass their value
 * through a shared helper that checks the encryption flag, so callers should read those three
 * names only through the getters. Setters always store what they are given. The flag can be set at
 * any time and affects later name reads.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.string.StringUtil;

public class Contact {

    private String _guid_tx;
    private String _contact_nm;
    private String _contact_email_tx;
    private String _contact_type;
    private String _parent_id_tx;
    private String _contact_ref_type;

    private String _contact_ssn_nb;
    private String _contact_priority;

    private String _contact_first_name;
    private String _contact_middle_name;
    private String _contact_last_name;
    /**
     * Encryption marker: only the exact string "1" makes the name getters decode. A null, "0" or
     * any other value leaves names as stored. It has a setter but no getter.
     */
    private String _contact_is_encrypted;


    public String get_guid_tx() {
        return _guid_tx;
    }

    public void set_guid_tx(String _guid_tx) {
        this._guid_tx = _guid_tx;
    }

    public String get_contact_nm() {
        return _contact_nm;
    }

    public void set_contact_nm(String _contact_nm) {
        this._contact_nm = _contact_nm;
    }

    public String get_contact_email_tx() {
        return _contact_email_tx;
    }

    public void set_contact_email_tx(String _contact_email_tx) {
        this._contact_email_tx = _contact_email_tx;
    }

    public String get_contact_type() {
        return _contact_type;
    }

    public void set_contact_type(String _contact_type) {
        this._contact_type = _contact_type;
    }

    public String get_parent_id_tx() {
        return _parent_id_tx;
    }

    public void set_parent_id_tx(String _parent_id_tx) {
        this._parent_id_tx = _parent_id_tx;
    }

    public String get_contact_ref_type() {
        return _contact_ref_type;
    }

    public void set_contact_ref_type(String _contact_ref_type) {
        this._contact_ref_type = _contact_ref_type;
    }

    public String get_contact_priority() {
        return _contact_priority;
    }

    public void set_contact_priority(String _contact_priority) {
        this._contact_priority = _contact_priority;
    }


    public String get_contact_ssn_nb() {
        return _contact_ssn_nb;
    }

    public void set_contact_ssn_nb(String _contact_ssn_nb) {
        this._contact_ssn_nb = _contact_ssn_nb;
    }

    /**
     * Decoded on every call rather than cached, so changing the flag after loading changes what
     * this returns.
     */
    public String get_first_name() {
        return decryptValueIfEncrypted(_contact_first_name);
    }

    /**
     * Stores the argument as given; nothing is encoded here.
     */
    public void set_first_name(String _contact_first_name) {
        this._contact_first_name = _contact_first_name;
    }

    public String get_middle_name() {
        return decryptValueIfEncrypted(_contact_middle_name);
    }

    public void set_middle_name(String _contact_middle_name) {
        this._contact_middle_name = _contact_middle_name;
    }

    public String get_last_name() {
        return decryptValueIfEncrypted(_contact_last_name);
    }

    public void set_last_name(String _contact_last_name) {
        this._contact_last_name = _contact_last_name;
    }


    public void set_is_encrypted(String is_encrypted) {
        this._contact_is_encrypted = is_encrypted;
    }

    /**
     * Example: with the flag "1" the value goes through StringUtil.getDecodedData1 and its result
     * is returned. With the flag null the value comes back unchanged, even if it is null.
     */
    private String decryptValueIfEncrypted(String value){
        return "1".equals(_contact_is_encrypted) ? StringUtil.getDecodedData1(value) : value;
    }
}
