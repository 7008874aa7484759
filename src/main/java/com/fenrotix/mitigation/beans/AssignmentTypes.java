/*
 * Holds one assignment type as strings (guid, parent type, type code, description, creator id,
 * creation date and active flag) alongside two static values, _franId and _priAcctCd. The instance
 * accessors store and return their fields unchanged. The static pair is shared by the whole class
 * rather than copied into each object.
 */
package com.fenrotix.mitigation.beans;

public class AssignmentTypes {

    private String _guidTx;
    private String _parentType;
    private String _typeCdTx;
    private String _typeDesc;
    private String _creationUserId;
    private String _creationUserDate;
    private String _active;
    /**
     * Both statics belong to the class, so a value set while handling one AssignmentTypes is what
     * every other instance and caller reads until it is set again.
     */
    private static String _franId;
    private static String _priAcctCd;

    public static String get_franId() {
        return _franId;
    }

    /**
     * Writes the class-wide value; whichever caller sets it last wins for all readers.
     */
    public static void set_franId(String _franId) {
        AssignmentTypes._franId = _franId;
    }

    public static String get_priAcctCd() {
        return _priAcctCd;
    }

    /**
     * Same class-wide rule as set_franId: one shared value, overwritten by each call.
     */
    public static void set_priAcctCd(String _priAcctCd) {
        AssignmentTypes._priAcctCd = _priAcctCd;
    }

    public String get_parentType() {
        return _parentType;
    }

    public void set_parentType(String _parentType) {
        this._parentType = _parentType;
    }

    public String get_typeCdTx() {
        return _typeCdTx;
    }

    public void set_typeCdTx(String _typeCdTx) {
        this._typeCdTx = _typeCdTx;
    }

    public String get_typeDesc() {
        return _typeDesc;
    }

    public void set_typeDesc(String _typeDesc) {
        this._typeDesc = _typeDesc;
    }

    public String get_guidTx() {
        return _guidTx;
    }

    public void set_guidTx(String _guidTx) {
        this._guidTx = _guidTx;
    }

    public String get_creationUserId() {
        return _creationUserId;
    }

    public void set_creationUserId(String _creationUserId) {
        this._creationUserId = _creationUserId;
    }

    public String get_creationUserDate() {
        return _creationUserDate;
    }

    public void set_creationUserDate(String _creationUserDate) {
        this._creationUserDate = _creationUserDate;
    }

    public String get_active() {
        return _active;
    }

    public void set_active(String _active) {
        this._active = _active;
    }
   
}
