/*
 * Holds a single note string, read and written through a plain getter and setter with no checks.
 */
package com.fenrotix.mitigation.beans;

public class ComplainceNote {
    /**
     * @uml.property name="_note"
     */
    private String _note;

    /**
     * @uml.property name="_note"
     */
    public String get_note() {
        return _note;
    }

    /**
     * @uml.property name="_note"
     */
    public void set_note(String value) {
        _note = value;
    }

}
