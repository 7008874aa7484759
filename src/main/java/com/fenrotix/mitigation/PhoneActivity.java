/*
 * Lists the phone numbers of the cached contact in a dialog and dials the one the user picks.
 * onCreate only opens PhonePopup; the popup's onCreate loads the layout, wires its three buttons
 * to the activity's onClick, sets the loss and contact titles and adds one radio button per
 * non-empty number. _rbPhns and _phNums are filled in step, so the index of a checked button
 * selects its number in makeCall.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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

import com.fenrotix.mitigation.beans.Contact;
import com.fenrotix.mitigation.beans.Phone;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class PhoneActivity extends Activity implements View.OnClickListener {

	private Button _btnBack;
	private Button _btnHome;
	private Button _btnCall;

	private TableLayout _tlInfos;
	private TextView _tvCnt;

	/**
	 * Sized to all phone rows, but only entries for non-empty numbers are filled, and those come
	 * first; the rest stay null, and makeCall skips them.
	 */
	private RadioButton[] _rbPhns;
	private RadioGroup _rgrp;
	private ArrayList<String> _phNums;
	/**
	 * The dialog holds the whole UI, so the view fields stay null until its onCreate runs.
	 */
	PhonePopup _pp = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		_pp = new PhonePopup(this);
		_pp.show();
	}

	/**
	 * Views are looked up in the dialog, not the activity, because the activity never sets a
	 * content view.
	 */
	private void initializeButtons(final Dialog showPop) {
		_btnBack = (Button) showPop.findViewById(R.id.phoneback);
		_btnHome = (Button) showPop.findViewById(R.id.phonehome);
		_btnCall = (Button) showPop.findViewById(R.id.phonecall);

		_btnBack.setOnClickListener(this);
		_btnHome.setOnClickListener(this);
		_btnCall.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v instanceof Button) {
			Button btn = (Button) v;

			// The popup is closed before Back and Home; a call closes it only once a number is selected.
			if (btn == _btnBack || btn == _btnHome) {
				_pp.dismiss();
			}

			// Any button other than Back or Home is treated as Call.
			if (btn == _btnBack) {
				moveBack();
			} else if (btn == _btnHome) {
				moveHome();
			} else {
				makeCall();
			}
		}
	}

	private void buildPhoneScreen() {
		ArrayList<Phone> results = GenericDAO.getPhone(CachedInfo._cntId);
		// With no phone rows, a toast is shown and Call is hidden, so makeCall cannot run while
		// _rbPhns is unset.
		if (results == null || results.size() == 0) {
			Utils.showToast(this, "Phone number not found", 1);
			_btnCall.setVisibility(View.INVISIBLE);
			return;
		}
		_phNums = new ArrayList<String>();
		_rbPhns = new RadioButton[results.size()];
		// One RadioGroup holds all the buttons, so only one number can be checked at a time.
		_rgrp = new RadioGroup(this);
		int i = 0;
		for (Phone phone : results) {
			if (!StringUtil.isEmpty(phone.get_phone_nb())) {
				_rbPhns[i] = new RadioButton(this);
				_rgrp.addView(_rbPhns[i], i);
				_rbPhns[i].setText(phone.get_phone_type() + "#  "
						+ phone.get_phone_nb());

				_phNums.add(phone.get_phone_nb());

				TableRow tRow = new TableRow(this);
				try {
					tRow.addView(_rgrp);
				} catch (Throwable t) {

				}

				_tlInfos.addView(tRow);

				// A 2-pixel white line goes under each number as a separator.
				View v = new View(this);
				TableLayout.LayoutParams lp = new TableLayout.LayoutParams();
				lp.height = 2;
				v.setLayoutParams(lp);
				v.setBackgroundColor(Color.WHITE);
				_tlInfos.addView(v);

				i++;
			}
		}
	}

	private void moveBack() {
		Utils.changeActivity(this, AddressActivity.class);
	}

	private void moveHome() {
		Utils.changeActivity(this, HomeDrawerActivity.class);
	}

	/**
	 * selIndex also advances past null entries, but filled entries come first, so a checked
	 * button's index is also its index in _phNums. Example: with numbers A and B and B checked,
	 * the index is 1 and B is dialed. ACTION_CALL dials directly and needs the CALL_PHONE
	 * permission.
	 */
	private void makeCall() {
		int selIndex = 0;

		String rb = "";
		for (RadioButton eachRB : _rbPhns) {
			if (eachRB != null) {
				if (eachRB.isChecked()) {
					rb = _phNums.get(selIndex);
					break;
				}
			}
			selIndex++;
		}

		if (!StringUtil.isEmpty(rb)) {
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + rb));
			_pp.dismiss();
			startActivity(callIntent);
		} else {
			// With nothing checked the dialog stays open.
			Utils.showToast(this, "None Selected", 1);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.changeActivity(this, AddressActivity.class);
			return true;
		}
		return false;
	}

	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Inner, not static, so it can set the activity's view fields and call initializeButtons and
	 * buildPhoneScreen.
	 */
	class PhonePopup extends Dialog {
		PhonePopup(Context ctx) {
			super(ctx);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.phone);
			_tlInfos = (TableLayout) findViewById(R.id.phonetl);
			initializeButtons(this);

			_tvCnt = (TextView) findViewById(R.id.phncnt);
			setTitle("Loss#"
					+ GenericDAO.getLoss(CachedInfo._lossId, "1").get_loss_nm());

			Contact cont = GenericDAO.getSelectedContact(CachedInfo._cntId);
			// The name turns %26 into an ampersand; a name A%26B of type T displays as A&B(T), and
			// an empty name leaves only (T).
			String contact_nm = (!StringUtil.isEmpty(cont.get_contact_nm())) ? cont
					.get_contact_nm().replaceAll("%26", "&")
					: "";

			String cntDetails = new StringBuffer().append(contact_nm)
					.append("(").append(cont.get_contact_type()).append(")")
					.toString();

			_tvCnt.setText(cntDetails);
			buildPhoneScreen();
			_tvCnt.requestFocus();
		}

		/**
		 * While the popup is showing it receives key events, so this handler, not the activity's,
		 * handles Back.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent msg) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Utils.changeActivity(PhoneActivity.this, AddressActivity.class);
				return true;
			}
			return false;
		}
	}
}
