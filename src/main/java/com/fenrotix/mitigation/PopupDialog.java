/*
 * Dialog that edits a PadInformation's description in a text field filled from it. Save passes the
 * current text to the OnTextChangedListener and then dismisses; Close dismisses without calling
 * the listener, so edits are dropped.
 */
package com.fenrotix.mitigation;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenrotix.mitigation.beans.PadInformation;

public class PopupDialog extends Dialog {
	private OnTextChangedListener mListener;
	private EditText _etNotes;
	private Button _btnSave, _btnClose;
	private PadInformation _pi;

	public PopupDialog(Context context, OnTextChangedListener mListener,
			PadInformation pi) {
		super(context);
		this.mListener = mListener;
		_pi = pi;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatenoteshistory);

		_etNotes = (EditText) findViewById(R.id.EditNoteHistory);
		_etNotes.setText(_pi.get_description());

		_btnSave = (Button) findViewById(R.id.ButtonSave);
		_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mListener.getDialogValue(_etNotes.getText().toString());
				dismiss();
			}
		});

		_btnClose = (Button) findViewById(R.id.ButtonClose);
		_btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	/**
	 * Receives the edited text once, when Save is pressed.
	 */
	public interface OnTextChangedListener {
		void getDialogValue(String value);
	}
}
