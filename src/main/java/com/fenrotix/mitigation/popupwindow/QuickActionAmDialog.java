package com.fenrotix.mitigation.popupwindow;

/**
 * Air mover entry popup; its listener receives the obstruction number, the air mover count and
 * the obstruction note.
 */
public class QuickActionAmDialog {

	public interface OnTextChangedListener {
		void valuesChanged(String obstNb, String airCnt, String obstNote);
	}
}
