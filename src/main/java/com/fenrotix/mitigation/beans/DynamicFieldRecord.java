/*
 * Holds one stored value of a dynamic field and turns it into display text. The data type text is
 * resolved to a FieldDataTypes constant, and FieldValue branches on it. Checkboxes become Yes or
 * No, choice types are looked up through GenericDAO by field id, and everything else is trimmed.
 * No accessor is shown for the data type text, the field id or the field value, so the public
 * fields are written directly.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class DynamicFieldRecord {
    /**
     * _id, _fieldId and _fieldVal are public; FieldValue reads the last two directly.
     */
    public String _id;
    private String _recId;
    public String _fieldId;
    private String _fieldCaption;
    private String _dataType;
    private int _visibility;
    public String _fieldVal;

    public void setDataType(String type) {
        this._dataType = type;
    }

    public FieldDataTypes DataType() {
        // The stored type is trimmed and upper-cased before the enum lookup, so " checkbox "
        // resolves to CHECKBOX. Unset text or text that names no FieldDataTypes constant resolves to NONE.
        if (_dataType == null) {
            return FieldDataTypes.NONE;
        }
        try {
            return FieldDataTypes.valueOf(_dataType.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return FieldDataTypes.NONE;
        }
    }

    public String FieldValue() {
        String value = "";
        switch (DataType()) {
            case CHECKBOX:
                // The value is trimmed first, so " 1 " gives "Yes"; null, "0", "true" or any other
                // text gives "No".
                if (StringUtil.toString(_fieldVal).trim().equalsIgnoreCase("1")) {
                    value = "Yes";
                } else {
                    value = "No";
                }
                break;
            case DROPDOWN:
            case LIST:
            case RADIO:
                // A null value is passed as text from StringUtil.toString, and the text shown is
                // whatever the lookup returns for this field id and value.
                value = GenericDAO.getDisplayText(_fieldId, StringUtil.toString(_fieldVal));
                break;
            default:
                // Covers NONE as well, so an unknown type still shows its value, trimmed, or ""
                // when empty.
                value = (!StringUtil.isEmpty(_fieldVal)) ? _fieldVal.trim() : "";
                break;

        }
        return value;
    }

    //==============Getters and Setters================//
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_recId() {
        return _recId;
    }

    public void set_recId(String _recId) {
        this._recId = _recId;
    }

    public String get_fieldCaption() {
        return _fieldCaption;
    }

    public void set_fieldCaption(String _fieldCaption) {
        this._fieldCaption = _fieldCaption;
    }

    public int get_visibility() {
        return _visibility;
    }

    public void set_visibility(int _visibility) {
        this._visibility = _visibility;
    }
}
