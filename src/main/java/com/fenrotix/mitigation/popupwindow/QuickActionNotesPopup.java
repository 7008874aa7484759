package com.fenrotix.mitigation.popupwindow;

import android.widget.EditText;

/**
 * Notes popup of a picture; voice input is written into its notes field.
 */
public class QuickActionNotesPopup {

	public EditText _etNotes;
}
