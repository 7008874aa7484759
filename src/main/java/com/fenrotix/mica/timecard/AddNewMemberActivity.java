/*
 * Collects a first and last name and adds that person as a crew member of the work order given by
 * the "woid" extra. On save the full name is checked against existing members, a CREWINFO row is
 * inserted with "@" plus the name as its user id, TimeCardScreenHandler clocks the member in, and
 * the user returns to TimecardScreenActivity. The insert must succeed before clock-in runs, while
 * a failed clock-in still returns to the timecard screen after a toast. The Back button and the
 * back key both lead to the timecard screen for the same work order.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.beans.WorkOrderMaster;
import com.fenrotix.mica.timecard.data.DBInitializer;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mica.timecard.handlers.TimeCardScreenHandler;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.string.StringUtil;

/**
 * New Member activity.This allows user to save Employee profiles and associate
 * employees to WO.
 * 
 */
public class AddNewMemberActivity extends Activity implements View.OnClickListener {

	private EditText _etFname;
	private EditText _etLname;
	private Button _btnBack;
	private Button _btnSave;
	private String _woId;
	private TextView _tvWoDetails;
	public String getCrewInfoGuid;

	@Override
	public void onCreate(Bundle b) {

		super.onCreate(b);
		// A missing extra is ignored and leaves _woId null, which then reaches the DAO lookup and
		// the later intents.
		try {
			_woId = this.getIntent().getExtras().getString("woid");
		} catch (Throwable e) {

		}
		setContentView(R.layout.addnewmember);
		WorkOrderMaster wom = GenericDAO.getWorkorderMaster(_woId);
		_tvWoDetails = (TextView) findViewById(R.id.TextView03);
		if (wom != null)
			_tvWoDetails.setText("WO#" + wom.woName + "(" + wom.ownerName
					+ ")");
		initialization();
		CachedInfo._lastActivity = this;
	}

	/**
	 * Initialization.
	 */
	private void initialization() {
		_etFname = (EditText) findViewById(R.id.etfName);
		_etLname = (EditText) findViewById(R.id.etlName);
		_btnBack = (Button) findViewById(R.id.btnback);
		_btnBack.setOnClickListener(this);
		_btnSave = (Button) findViewById(R.id.btnsave);
		_btnSave.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Only the Back and Save buttons register this listener, so any button other than Back is
		// treated as Save.
		if (v instanceof Button) {
			Button b = (Button) v;
			if (b == _btnBack) {
				this.moveBack();
			} else {
				// Checks run in order: at least one name given, no special characters, then no
				// existing member with the same full name.
				if (areEntriesGiven()) {
					if (!entriesContainsSpecialCharacters()) {

						getCrewInfoGuid = "@"+_etFname.getText().toString() + " "
								+ _etLname.getText().toString();
						// The name without "@" is both the USERNAME column and the key for the
						// duplicate check.
						String getUsername = _etFname.getText().toString() + " "
									+ _etLname.getText().toString();
						boolean isExist = GenericDAO.isMemberExists(getUsername);
						if (!isExist) {

							// The CREWINFO row is written before clock-in. If the insert throws,
							// a toast is shown and clock-in does not run.
							try {
								saveCrewInfoCredentials(getUsername);
							} catch (RuntimeException e) {
								Utils.showToast(this, "Unable to save member",
										Toast.LENGTH_LONG);
								return;
							}
							try {
								// When clock-in throws, a toast is shown but navigation still
								// continues, because the CREWINFO row already exists.
								TimeCardScreenHandler.clockInNewCrewMember(this,
										_woId, getCrewInfoGuid, "MEMBER", getUsername);
							} catch (RuntimeException e) {
								Utils.showToast(this, "Could not send the time card change to the server.",
										Toast.LENGTH_LONG);
							}
							Intent intent = new Intent(this,
									TimecardScreenActivity.class);
							intent.putExtra("woid", _woId);
							startActivity(intent);
							finish();

						}
						else {
							Utils.showToast(this, "Member Exists",
									Toast.LENGTH_LONG);
						}
					} else
						Utils.showToast(this,
								"Special characters are not supported in search criteria",
								Toast.LENGTH_LONG);
				} else {
					Utils.showToast(this, "Please give all the inputs",
							Toast.LENGTH_LONG);
				}
			}
		}
	}

	/**
	 * Save crew info credentials.
	 */
	private void saveCrewInfoCredentials(String userName) {
		
		// The CREWINFO row stores STATUS as the string "true" and takes FRANCHISE from
		// SupervisorInfo.
		ContentValues cv = new ContentValues();
		
		cv.put("USERNAME", userName);
		cv.put("USERID", getCrewInfoGuid);
		cv.put("USERTYPE", "MEMBER");
		cv.put("FRANCHISE", SupervisorInfo.supervisor_fran);
		cv.put("STATUS", "true");
		// Any Throwable, errors included, is rethrown wrapped in a RuntimeException so onClick's
		// catch stops before clock-in.
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			dh.insertRow("CREWINFO", cv);
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Checks whether the input fields contain special characters.
	 * 
	 * @return true if any of the fields has special characters present in it,
	 *         otherwise false
	 */
	private boolean entriesContainsSpecialCharacters() {

		String fname = _etFname.getText().toString();
		String lname = _etLname.getText().toString();

		// Returns true if either name has a special character, as decided by
		// StringUtil.containSpecialCharacters.
		return StringUtil.containSpecialCharacters(fname)	|| StringUtil.containSpecialCharacters(lname);
	}

	/**
	 * Checks the input fields (both) are empty or not.
	 * 
	 * @return true if FirstName or LastName has some characters, otherwise
	 *         false
	 */
	private boolean areEntriesGiven() {

		String fname = _etFname.getText().toString();
		String lname = _etLname.getText().toString();
		// True when at least one name is non-empty, so first "A" with an empty last name passes
		// and builds username "A " with a trailing space.
		return !StringUtil.isEmpty(fname) || !StringUtil.isEmpty(lname);
	}

	private void moveBack() {

		// The work order id is sent back under "woid" so the timecard screen opens for the same
		// order.
		Intent intent = new Intent(this, TimecardScreenActivity.class);
		intent.putExtra("woid", _woId);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent keyEvent) {
		boolean isHandled = false;
		// Back gives the same result as the Back button; other keys return false.
		if (key == KeyEvent.KEYCODE_BACK) {
			this.moveBack();
			isHandled = true;
		}
		return isHandled;
	}
}
