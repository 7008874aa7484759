/*
 * Shows a message dialog whose title and text come from an IPopupForListItems. OK runs that
 * object's doActionOnOk and then dismisses, while any other click only dismisses; views and
 * listeners are set up in the constructor, so the dialog is ready before show().
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.IPopupForListItems;

public class GenericAlertDialog extends Dialog implements View.OnClickListener {
	private IPopupForListItems _parent;
	private TextView _txtMsgInfo;
	private Button _btnOk;
	private Button _btnCancel;

	IPopupForListItems Parent() {
		return _parent;
	}

	public GenericAlertDialog(Activity parent, IPopupForListItems genericListItems) {
		super(parent);
		_parent = genericListItems;
		// The caption is read before any null check, so the constructor needs a non-null
		// genericListItems.
		this.setTitle(Parent().PopupHeaderCaption());
		this.setContentView(R.layout.custom_alert_dialog);
		initialize();
		attachListener();
	}

	private void attachListener() {
		_btnOk.setOnClickListener(this);
		_btnCancel.setOnClickListener(this);
	}

	private void initialize() {
		_txtMsgInfo = (TextView) findViewById(R.id.txtAlertMsg);
		_btnOk = (Button) findViewById(R.id.dialogButtonOk);
		_btnCancel = (Button) findViewById(R.id.dialogButtonCancel);
		_txtMsgInfo.setText(Parent().Message());
	}

	@Override
	public void onClick(View v) {
		if (v == _btnOk) {
			if (Parent() != null) {
				Parent().doActionOnOk();
			}
			this.dismiss();
		} else {
			this.dismiss();
		}
	}
}
