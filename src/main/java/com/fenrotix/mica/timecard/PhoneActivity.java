/*
 * Shows the owner's phone number in a dialog and lets the user call it. onCreate reads the
 * "OwnerName", "Phone" and "woid" extras and shows PhonePopup. The popup's onCreate inflates the
 * layout, wires the three buttons to the activity's onClick, and builds a radio-button row for the
 * number. Each button dismisses the dialog, then returns to AddressActivity, goes home, or places
 * an ACTION_CALL. A call is placed only when the radio button is checked; otherwise a toast shows
 * and the dialog reopens.
 */
package com.fenrotix.mica.timecard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PhoneActivity extends android.app.Activity implements
		View.OnClickListener {
    /**
     * Raw owner name from the intent; "%26" becomes "&" only in the header text, while the radio
     * row uses this value unchanged.
     */
    public String owname;
    public String ph;
	private RadioGroup _rgrp;
	private RadioButton _rbPhns;
	private TextView _tvCnt;
	private Button _btnBack, _btnHome, _btnCall;
	private String _phNum, _woId;
	private TableLayout _tlInfos;
	/**
	 * Shared dialog: onClick dismisses it, and makeCall shows it again when no number is selected.
	 */
	PhonePopup _pp = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        // The launching intent must carry extras, since getExtras() is dereferenced directly.
        owname=getIntent().getExtras().getString("OwnerName");
        ph=getIntent().getExtras().getString("Phone");
		_woId = getIntent().getExtras().getString("woid");
		_pp = new PhonePopup(PhoneActivity.this);
		_pp.show();
		CachedInfo._lastActivity = PhoneActivity.this;
	}

	class PhonePopup extends Dialog {
		PhonePopup(Context context) {
			super(context);
		}

		public void onCreate(Bundle icicle) {
			super.onCreate(icicle);
			setContentView(R.layout.phone);
			_tlInfos = (TableLayout) findViewById(R.id.phonetl);
			// Must run before buildPhoneScreen, which hides _btnCall when there is no phone
			// number.
			initializeButtons(this);
			_tvCnt = (TextView) findViewById(R.id.phncnt);
			StringBuffer sb = new StringBuffer();
			String name = "";
			if(!StringUtil.isEmpty(owname)){
				name = owname.replaceAll("%26", "&");
			}
			sb.append(name);
			// The header is the name followed by "()", so "Ann %26 Co" shows as "Ann & Co()".
			sb.append("(");
			sb.append(")");
			String data = sb.toString();
			_tvCnt.setText(data);
			buildPhoneScreen();
			_tvCnt.requestFocus();
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent ke) {
			boolean ret = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				dismiss();
				moveBack();
				ret = true;
			}
			return ret;
		}
	}

	private void initializeButtons(Dialog d) {
		_btnBack = (Button) d.findViewById(R.id.phoneback);
		_btnHome = (Button) d.findViewById(R.id.phonehome);
		_btnCall = (Button) d.findViewById(R.id.phonecall);
		_btnBack.setOnClickListener(this);
		_btnHome.setOnClickListener(this);
		_btnCall.setOnClickListener(this);
	}

	/**
	 * Every button dismisses the dialog first; any button that is neither back nor home is treated
	 * as the call button.
	 */
	public void onClick(View v) {
		if (v instanceof Button) {
			Button b = (Button) v;
			_pp.dismiss();
			if (b == _btnBack)
				moveBack();
			else if (b == _btnHome)
				moveHome();
			else
				makeCall();
		}
	}

	private void buildPhoneScreen() {
		// With no number, a toast shows, the call button is hidden and no row is added.
		if (StringUtil.isEmpty(ph)) {
			Utils.showToast(this,
					"Phone number not found", Toast.LENGTH_LONG);
			_btnCall.setVisibility(View.INVISIBLE);
		} else {
			List li = new ArrayList();
			_rgrp = new RadioGroup(this);
			int i = 0;
			if (!StringUtil.isEmpty(ph)) {
				RadioButton rb = new RadioButton(this);
				_rbPhns = rb;
				_rgrp.addView(rb);
				// The label is the raw owner name, a space, then the number, so "Ann" and "5551"
				// give "Ann 5551".
				rb.setText(owname + " " + ph);
				_phNum = ph;
				TableRow tr = new TableRow(this);
				try {
					tr.addView(_rgrp);
				} catch (Throwable t) {
				}
				_tlInfos.addView(tr);
				// Thin white separator line below the row
				View v = new View(this);
				TableLayout.LayoutParams p = new TableLayout.LayoutParams();
				p.height = 2;
				v.setLayoutParams(p);
				v.setBackgroundColor(Color.WHITE);
				_tlInfos.addView(v);
				i++;
			}
		}
	}

	private void moveBack() {
        Intent intent = new Intent(this,AddressActivity.class);
        intent.putExtra("woid",_woId);
        intent.putExtra("Owname",owname);
        intent.putExtra("Phone",ph);
        startActivity(intent);
		finish();
	}

	private void moveHome() {
		Utils.changeActivity(this,HomeActivity.class);
	}

	private void makeCall() {
		String selectedNum = "";
		try {
			// The radio button starts unchecked, so the user must tap it before calling.
			if (_rbPhns != null && _rbPhns.isChecked()) {
				selectedNum = _phNum;

			}
			if (!StringUtil.isEmpty(selectedNum)) {
				// ACTION_CALL dials at once and needs the CALL_PHONE permission; a
				// SecurityException from missing permission is caught and printed.
				startActivity(new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + selectedNum)));
			} else {
				Utils.showToast(this,
						"None Selected", Toast.LENGTH_LONG);
				_pp.show();
			}
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}

	/**
	 * Handles Back at the activity level when the dialog is not showing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent ke) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
			ret = true;
		}
		return ret;
	}
}
