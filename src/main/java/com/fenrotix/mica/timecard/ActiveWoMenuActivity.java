/*
 * Shows the list of actions for one work order, whose id arrives as the "woid" extra, and loads
 * that order's master record once in onCreate. Each tapped row goes through handleEvent, which
 * uses the row position as the action code, so the constants, the _options labels and the setIcon
 * cases must keep the same order. Most branches start another activity and finish this one. The
 * info branches store an ActiveMenuId in CachedInfo._activemenuId and pass it on, so
 * ActiveWoMenuInfoActivity knows which table to show. Ending the order deletes its local records,
 * queues an outgoing "Completed" record and returns to the work order list.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.beans.WorkOrderMaster;
import com.fenrotix.mica.timecard.data.DBInitializer;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mica.timecard.utils.StringUtils;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.string.StringUtil;

/**
 * Active Work Order Menu sceen.
 * 
 */
public class ActiveWoMenuActivity extends Activity {

	/**
	 * Each constant equals the position of its row in _options and the case labels in handleEvent
	 * and setIcon; reordering one without the others sends taps and icons to the wrong action.
	 */
	private static final int TIMECARD = 0;
	private static final int ENDWO = 1;
	private static final int LOSSNOTES = 2;
	private static final int WOINFO = 3;
	private static final int PHONEINFO = 4;
	private static final int TASKINFO = 5;
	private static final int DRIVINGDIRECTION = 6;

	/**
	 * Labels in row order, so index 0 "Timecard" is TIMECARD and index 6 "Driving Direction" is
	 * DRIVINGDIRECTION.
	 */
	private String[] _options = { "Timecard", "End Work Order", "Loss Notes",
			"Work Order Info", "Phone", "Tasks", "Driving Direction" };

	private ListView _lvOptions;
	private String _woId;
	private TextView _tvWoDetails;
	/**
	 * Loaded in onCreate; it is null when no master record matches _woId, and handleEvent guards
	 * the branches that read its fields.
	 */
	WorkOrderMaster wom;
	private ImageButton _imgBtnHome;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activewomenu);
		CachedInfo._lastActivity = this;
		CachedInfo._prevActivity = this;
		_imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
		_imgBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			Utils.changeActivity(ActiveWoMenuActivity.this, com.fenrotix.mitigation.HomeActivity.class);
			}
		});
		
		// If the intent carries no extras, getExtras() returns null and the exception is caught,
		// leaving _woId null; the lookup below then runs with null.
		try {
			_woId = this.getIntent().getExtras().getString("woid");
		} catch (Exception e) {
			e.printStackTrace();
		}

		_lvOptions = (ListView) findViewById(R.id.ListView01);
		_lvOptions.setAdapter(new IconicAdapter());

		_lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				handleEvent(position);
			}
		});
		_tvWoDetails = (TextView) findViewById(R.id.TextView01);
		// The header is built from two fields, e.g. woName "77" and ownerName "X" give "WO#77(X)";
		// with no record the header keeps its layout text.
		wom = GenericDAO.getWorkorderMaster(_woId);
		if (wom != null)
			_tvWoDetails.setText("WO#" + wom.woName + "(" + wom.ownerName + ")");
	}

	/**
	 * Handling user click event based on the selection.
	 * 
	 * @param selection
	 */
	private void handleEvent(int selection) {
		// Only these four branches read wom's fields; TIMECARD, ENDWO and TASKINFO need just
		// _woId, so they still work without a master record.
		if (wom == null && (selection == LOSSNOTES || selection == WOINFO
				|| selection == PHONEINFO || selection == DRIVINGDIRECTION)) {
			Utils.showToast(this, "Work order not available", Toast.LENGTH_LONG);
			return;
		}
		// A position outside 0..6 matches no case and does nothing.
		switch (selection) {
		case TIMECARD:
			this.showTimeCardScreen();
			break;
		case ENDWO:
			this.showConfirmDialog();
			break;
		case LOSSNOTES:
			showlossnotes();
			break;
		case WOINFO:
			showWoInfo();
			break;
		case PHONEINFO:
			changeActivity();
			break;
		case TASKINFO:
			this.showTaskScreen();
			break;
		case DRIVINGDIRECTION:
			showDrivingDirection();
			break;
		}
	}

	private void showlossnotes() {
		
		// Id 0 makes ActiveWoMenuInfoActivity show the loss-notes table; the id is kept in
		// CachedInfo and also sent as the "ActiveMenuId" extra.
		CachedInfo._activemenuId = 0;
		String lossnotes = wom.woNotes;
		// With empty notes the user stays here and sees a toast instead of an empty info page.
		if (StringUtil.isEmpty(lossnotes)) {
			Utils.showToast(this, "Loss notes not available", Toast.LENGTH_LONG);
		} else {
			Intent intent = new Intent(this, ActiveWoMenuInfoActivity.class);
			intent.putExtra("WoId", _woId);
			intent.putExtra("LoNotes", lossnotes);
			intent.putExtra("ActiveMenuId", CachedInfo._activemenuId);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Opens AddressActivity with the owner name and phone; that screen shows its own toast when
	 * the phone is empty.
	 */
	private void changeActivity() {

		String phno = wom.phoneNum;
		String ownername = wom.ownerName;
		Intent myintent = new Intent(ActiveWoMenuActivity.this,
				AddressActivity.class);
		myintent.putExtra("Owname", ownername);
		myintent.putExtra("Phone", phno);
		myintent.putExtra("woid", _woId);
		startActivity(myintent);
		finish();
	}

	public void showDrivingDirection() {
		// Id 4 selects the driving-directions table; 0, 1 and 4 are the only ids
		// ActiveWoMenuInfoActivity's switch handles.
		CachedInfo._activemenuId = 4;
		String drnotes = wom.drivingNotes;
		if (StringUtil.isEmpty(drnotes)) {

			Utils.showToast(this, "Driving directions not available", Toast.LENGTH_LONG);
		} else {
			Intent intent = new Intent(this, ActiveWoMenuInfoActivity.class);
			intent.putExtra("WoId", _woId);
			intent.putExtra("DrNotes", drnotes);
			intent.putExtra("ActiveMenuId", CachedInfo._activemenuId);
			startActivity(intent);
			finish();
		}
	}

	public void showWoInfo() {
		
		// Id 1 selects the work order info table; every extra key below must match a key read in
		// handleMenuInfo's case 1.
		CachedInfo._activemenuId = 1;
		Intent intent = new Intent(this, ActiveWoMenuInfoActivity.class);
		intent.putExtra("WoId", _woId);
		intent.putExtra("WoName", wom.woName);
		intent.putExtra("WoCatName", wom.tradeCatName);
		intent.putExtra("Owname", wom.ownerName);
		intent.putExtra("Address", wom.address);
		intent.putExtra("Ph", wom.phoneNum);
		intent.putExtra("LossName", wom.lossName);
		intent.putExtra("ActiveMenuId", CachedInfo._activemenuId);
		startActivity(intent);
		finish();
	}

	private void showTimeCardScreen() {

		// The timecard screen receives only the id, under the same "woid" key this activity reads.
		Intent intent = new Intent(this, TimecardScreenActivity.class);
		intent.putExtra("woid", _woId);
		startActivity(intent);
		finish();
	}

	/**
	 * Displaying confirm dialog for delete
	 */
	private void showConfirmDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Selected worder will be deleted from device!!Continue?");
		builder.setTitle("Warning");

		// The positive listener deletes and then navigates; the Cancel listener is empty, so that
		// button only closes the dialog.
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					deleteWorkOrder();
					// Dialog click callbacks run on the main thread, so runOnUiThread runs the
					// navigation at once, after deleteWorkOrder has returned.
					runOnUiThread(new Runnable() {
						public void run() {

							Utils.changeActivity(ActiveWoMenuActivity.this, MyWoListActivity.class);
						}
					});
				}
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();

	}

	/**
	 * Deletes the work order's crew and master records and queues a
	 * Completed activity.
	 */
	private void deleteWorkOrder() {

		// Crew rows are removed before the master row, and the Completed record is queued last;
		// the queued record uses only _woId and supervisor data, not the deleted rows.
		GenericDAO.deleteWorkorderCrew(_woId);
		GenericDAO.deleteWorkorderMaster(_woId);
		createOutgoingQueueRecord("Completed");
	}

	/**
	 * Create outgoing record.
	 */
	private void createOutgoingQueueRecord(String activity) {

		// Three name/value pairs in the fixed order header, body, footer;
		// getQueryStringForGetRequest joins them as "header=...&body=...&footer=bb" without
		// URL-encoding the XML.
		String[][] paramValues = new String[3][2];
		paramValues[0][0] = "header";
		paramValues[0][1] = getHeader(SupervisorInfo.supervisor_name,
				SupervisorInfo.supervisor_password, "");
		paramValues[1][0] = "body";
		paramValues[1][1] = StringUtils.getXmlForTimecardAct(_woId,
				SupervisorInfo.supervisor_id, "USER", activity);

		paramValues[2][0] = "footer";
		paramValues[2][1] = "bb";
		String xml = getQueryStringForGetRequest(paramValues);
		// Each queued row gets a new GUID and a millisecond timestamp next to the XML.
		String guid = StringUtils.getGuid();
		DBHelper dh = DBInitializer.getDbHelper();
		// Any failure during the insert is caught and ignored; the deletion has already run, and
		// the dialog still moves to the work order list.
		try {
			ContentValues cv = new ContentValues();
			cv.put("XMLDATA", xml);
			cv.put("GUID", guid);
			cv.put("TIMESTAMP", StringUtils.getCurrentMillis());
			dh.insertRow("OUTGOINGQUEUE", cv);
		} catch (Throwable e) {
			// something went wrong
		}
	}

	/**
	 * Constructing headers.
	 * 
	 * @param uid
	 * @param pass
	 * @param licKey
	 * @return A String representing dynamic header.
	 */
	private static String getHeader(String uid, String pass, String licKey) {
		// Dynamic header.
		String url = StringUtils.getHeaderXml("TCACTS", uid, pass);
		// Returns the header XML built from the given user id and password with the fixed type
		// "TCACTS".
		return url;
	}

	/**
	 * Joins parameter names and values into a query string.
	 * 
	 * @param paramNameValues
	 * @return A String of name=value pairs separated by '&'.
	 */
	private static String getQueryStringForGetRequest(
			String[][] paramNameValues) {
		// Appends "&" after every pair, then strips the last character; e.g. {{"a","1"},{"b","2"}}
		// gives "a=1&b=2&", then "a=1&b=2". An empty array would make substring(0, -1) throw, but
		// this class always passes three pairs.
		StringBuffer sb = new StringBuffer();
		for (String[] s : paramNameValues) {
			sb.append(s[0]);
			sb.append("=");
			sb.append(s[1]);
			sb.append("&");
		}
		String qryStr = sb.toString();
		qryStr = qryStr.substring(0, qryStr.length() - 1);
		return qryStr;
	}

	private void showTaskScreen() {

		Intent intent = new Intent(this, TaskUpdateActivity.class);
		intent.putExtra("woid", _woId);
		startActivity(intent);
		finish();
	}

	/**
	 * Inflates a fresh row for every position instead of reusing convertView, then sets its label
	 * from _options and its icon from the same position constants.
	 */
	class IconicAdapter extends ArrayAdapter {

		IconicAdapter() {
			// The item count comes from _options, so getView only sees positions 0..6.
			super(ActiveWoMenuActivity.this, R.layout.row, _options);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.row, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText(_options[position]);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			setIcon(icon, position);
			return row;
		}

		private void setIcon(ImageView icon, int pos) {

			// A position without a case keeps the image set in the row layout.
			switch (pos) {
			case TIMECARD:
				icon.setImageResource(R.drawable.tcard);
				break;
			case ENDWO:
				icon.setImageResource(R.drawable.endwo);
				break;
			case LOSSNOTES:
				icon.setImageResource(R.drawable.notes);
				break;
			case WOINFO:
				icon.setImageResource(R.drawable.woinfo);
				break;
			case PHONEINFO:
				icon.setImageResource(R.drawable.phone);
				break;
			case TASKINFO:
				icon.setImageResource(R.drawable.task);
				break;
			case DRIVINGDIRECTION:
				icon.setImageResource(R.drawable.drivingdirections);
				break;
			}
		}
	}
	
	/**
	 * Back always goes to MyWoListActivity instead of the previous screen; other keys return false
	 * and are not handled here.
	 */
	@Override
	 public boolean onKeyDown(int key, KeyEvent ke) {
	  
	  boolean isConsumed = false;

	  // Back key was pressed
	  if (key == KeyEvent.KEYCODE_BACK) {
	   
		  Utils.changeActivity(this, MyWoListActivity.class);
	   isConsumed = true; // back key
	  }


	  return isConsumed;

	 }
}
