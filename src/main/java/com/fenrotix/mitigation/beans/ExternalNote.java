/*
 * Note variant holding the extra text fields of a note from an external source: the full note
 * text, its source, when and by whom it was entered, and a visibility code. Every field is a
 * String, including the entry date, which is kept as given and never parsed. Accessors only store
 * and return values.
 */
package com.fenrotix.mitigation.beans;

public class ExternalNote extends Note {

    private String _fullNote;
    private String _noteSource;
    private String _dateEntered;
    private String _enteredBy;
    private String _visibilityCode;


    public String get_fullNote() {
        return _fullNote;
    }

    public void set_fullNote(String _fullNote) {
        this._fullNote = _fullNote;
    }

    public String get_noteSource() {
        return _noteSource;
    }

    public void set_noteSource(String _noteSource) {
        this._noteSource = _noteSource;
    }

    public String get_dateEntered() {
        return _dateEntered;
    }

    public void set_dateEntered(String _dateEntered) {
        this._dateEntered = _dateEntered;
    }

    public String get_enteredBy() {
        return _enteredBy;
    }

    public void set_enteredBy(String _enteredBy) {
        this._enteredBy = _enteredBy;
    }

    public String get_visibilityCode() {
        return _visibilityCode;
    }

    public void set_visibilityCode(String _visibilityCode) {
        this._visibilityCode = _visibilityCode;
    }


}
