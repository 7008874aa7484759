/*
 * Clears the error marker on a watched EditText once it holds non-empty text, acting as a
 * TextWatcher attached to an input field. The constructors also store a context, a dependent field
 * and a checkbox, but afterTextChanged reads only the watched field.
 */
package com.fenrotix.mitigation.ui.event;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenrotix.mitigation.util.string.StringUtil;

public class AddListenerOnTextChange implements TextWatcher {
	EditText mEdittextview;
	private Context mContext;
	EditText mDepEditText;
	private String depVal = "";
	private CheckBox mCBox;

	public AddListenerOnTextChange(Context context, EditText edittext) {
		this.mContext = context;
		this.mEdittextview = edittext;
	}

	public AddListenerOnTextChange(Context context, EditText edittext,
			CheckBox checkBox) {
		this.mContext = context;
		this.mEdittextview = edittext;
		this.mCBox = checkBox;
	}

	public AddListenerOnTextChange(Context context, EditText checkEdittext,
			EditText depEdt, CheckBox checkBox) {
		this.mContext = context;
		this.mEdittextview = checkEdittext;
		this.mDepEditText = depEdt;
		// The dependent field is read once here, so depVal keeps its text from construction time
		// and later edits are not reflected; a null depEdt would throw.
		depVal = mDepEditText.getText().toString();
		this.mCBox = checkBox;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {

		// Only afterTextChanged acts; the two earlier callbacks are deliberately empty.
		if (mEdittextview != null) {
			String checkValSt = mEdittextview.getText().toString();
			// clear the error once text has been entered
			if (!StringUtil.isEmpty(checkValSt) && checkValSt.length() > 0) {
				mEdittextview.setError(null);
			}
		}
	}
}
