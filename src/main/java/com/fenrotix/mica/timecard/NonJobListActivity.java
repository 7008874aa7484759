/*
 * Lists work-order types of kind "NJ" from the local database by name, each with an icon chosen
 * from the status of the work order that has that name. Tapping a name looks up its work order. If
 * there is none, it creates a local work order with id '@' plus a new GUID, adds the supervisor to
 * its crew, and queues an outgoing message for the outgoing-queue processor. updateWorkOrderMaster
 * then checks the supervisor's membership and updates the master row, and the timecard screen
 * opens with "woid". The supervisor's identity comes from static SupervisorInfo fields, and the
 * `data` name array must be filled before the adapter or any click handler reads it by position.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mica.timecard.beans.CrewInfo;
import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.beans.WoTypesInfo;
import com.fenrotix.mica.timecard.data.DBInitializer;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mica.timecard.handlers.WoTypeDownloadHandler;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mica.timecard.utils.OutgoingQueueProcessor;
import com.fenrotix.mica.timecard.utils.StringUtils;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.string.StringUtil;

public class NonJobListActivity extends Activity {
	private ListView _lvNonJobs;
	private Button _btnRefresh, _btnBack;
	private ImageButton _imgBtnHome;
	/**
	 * Types loaded by populateDataArray; data holds their names in the same order, so list row i,
	 * data[i] and _wotypesArray[i] describe the same type.
	 */
	WoTypesInfo[] _wotypesArray;
	String[] data = null;
	/**
	 * Name of the row last tapped; createNewWo reads it for WONAME, so it must be assigned before
	 * createNewWo runs.
	 */
	String _woName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nonjoblist);
		_lvNonJobs = (ListView) findViewById(R.id.ListView01);
		_btnRefresh = (Button) findViewById(R.id.ButtonRefresh);
		_btnBack = (Button) findViewById(R.id.ButtonBack);
		// Must run before setAdapter, because IconicAdapter's constructor hands data to the
		// ArrayAdapter.
		populateDataArray();
		setAdapter();
		_imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
		_imgBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.changeActivity(NonJobListActivity.this,
						com.fenrotix.mitigation.HomeActivity.class);
			}
		});

		_btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				downloadFromServer();
			}

		});

		_btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.changeActivity(NonJobListActivity.this,
						MyWoListActivity.class);
			}

		});
		_lvNonJobs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position indexes data directly, which matches the adapter's rows.
				_woName = data[position];
				String woId = GenericDAO.getWoIdForWoName(_woName);
				if (StringUtil.isEmpty(woId)) {
					// No work order yet for this non-job type: create one locally and queue it
					String guid = StringUtils.getGuid();
					// The id is the GUID with an '@' prefix, so a GUID "g" gives the id "@g". The
					// bare GUID goes into the queue record's GUID column and into the message
					// body.
					woId = '@' + guid;
					createNewWo(woId);
					createOutgoingQueueRecord(NonJobListActivity.this, woId,
							_woName, guid);
					OutgoingQueueProcessor oq = new OutgoingQueueProcessor();
					oq.processOutgoingMessage();
				}
				// Runs for found and newly created ids alike; if getWorkorderMaster returns null
				// for the id, it creates the row instead of updating it.
				updateWorkOrderMaster(woId);
				Intent intent = new Intent(NonJobListActivity.this,
						TimecardScreenActivity.class);
				intent.putExtra("woid", woId);
				startActivity(intent);
				// finish() closes this list so it is not left beneath the timecard screen.
				finish();
			}
		});

		// Records this activity in the shared static CachedInfo as both the previous and the last
		// activity.
		CachedInfo._prevActivity = this;
		CachedInfo._lastActivity = this;
	}

	private void downloadFromServer() {
		// The handler receives this activity, and the download of work-order types starts from it.
		WoTypeDownloadHandler wd = new WoTypeDownloadHandler(this);
		wd.downloadWoTypes();
	}

	/**
	 * Any exception from building the adapter is printed and swallowed, leaving the list without
	 * an adapter.
	 */
	public void setAdapter() {
		try {
			_lvNonJobs.setAdapter(new IconicAdapter());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void populateDataArray() {
		// When the lookup returns null or an empty array, data keeps its earlier value, which is
		// null on the first load.
		_wotypesArray = GenericDAO.getWoType("NJ");
		if (_wotypesArray != null && _wotypesArray.length > 0) {
			int len = _wotypesArray.length;
			data = new String[len];
			for (int i = 0; i < len; i++) {
				WoTypesInfo info = _wotypesArray[i];
				data[i] = info.woname;
			}
		}
	}

	/**
	 * Back goes to MyWoListActivity and reports the key as handled; every other key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.changeActivity(this, MyWoListActivity.class);
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Inflates a new R.layout.row for each position without reusing convertView, sets the label
	 * from data, and picks the icon through setIcon.
	 */
	class IconicAdapter extends ArrayAdapter {
		IconicAdapter() {
			super(NonJobListActivity.this, R.layout.row, data);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.row, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText(data[position]);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			setIcon(icon, position);
			return (row);
		}

		/**
		 * Maps name to work-order id with getWoIdForWoName, then id to status; "Active" in any
		 * case shows wo_actv, and every other status, null included, shows wo_acpt.
		 */
		private void setIcon(ImageView icon, int position) {
			String name = data[position];
			String id = GenericDAO.getWoIdForWoName(name);
			String status = GenericDAO.getWoStatusForWoName(id);
			if ("Active".equalsIgnoreCase(status)) {
				icon.setImageResource(R.drawable.wo_actv);
			} else {
				icon.setImageResource(R.drawable.wo_acpt);
			}
		}
	}

	private void updateWorkOrderMaster(String woId) {
		// Only an existing master row takes this path: the first check, by id, name and work
		// order, adds a WORKORDERCREW row, and the second, by name alone, adds crew info.
		if (GenericDAO.getWorkorderMaster(woId) != null) {
			if (!(GenericDAO.isMemberExists(SupervisorInfo.supervisor_id,
					SupervisorInfo.supervisor_fname + " "
							+ SupervisorInfo.supervisor_lname, woId))) {
				createWoCrew(woId);
			}
			// The member name is first + " " + last name, e.g. "Ann" and "Lee" give "Ann Lee". A
			// missing name adds crew info as userType "USER" with status "true".
			if (!GenericDAO.isMemberExists(SupervisorInfo.supervisor_fname + " "
					+ SupervisorInfo.supervisor_lname)) {
				CrewInfo crwInfo = new CrewInfo();
				crwInfo.userName = SupervisorInfo.supervisor_fname + " "
						+ SupervisorInfo.supervisor_lname;
				crwInfo.userId = SupervisorInfo.supervisor_id;
				crwInfo.userType = "USER";
				crwInfo.status = "true";
				GenericDAO.createCrewInfoData(this, crwInfo.userName,
						crwInfo.userId, crwInfo.userType,
						SupervisorInfo.supervisor_fran, crwInfo.status);
			}
			// Two updates in order: first with four empty strings, then with status "A".
			GenericDAO.updateWorkorderMaster(woId, "", "", "", "");
			GenericDAO.updateWorkorderMaster(woId, "A");
		} else {
			createNewWo(woId);
		}
	}
	/**
	 * Inserts a WORKORDERMASTER row with WONAME from _woName, blank owner, address, phone and
	 * notes, and status "A". A failed insert is swallowed, and the supervisor crew checks below
	 * still run.
	 */
	private void createNewWo(String woId) {
		ContentValues cv = new ContentValues();
		cv.put("WOID", woId);
		cv.put("WONAME", _woName);
		cv.put("OWNERNAME", "");
		cv.put("ADDRESS", "");
		cv.put("PHONENUM", "");
		cv.put("WONOTES", "");
		cv.put("WOSTATUS", "A");
		try {
			DBInitializer.getDbHelper().insertRow("WORKORDERMASTER", cv);
		} catch (Throwable t) {
		}
		if (!(GenericDAO.isMemberExists(SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_fname + " "
						+ SupervisorInfo.supervisor_lname, woId))) {
			createWoCrew(woId);
		}
		if (!GenericDAO.isMemberExists(SupervisorInfo.supervisor_fname + " "
				+ SupervisorInfo.supervisor_lname)) {
			CrewInfo crwInfo = new CrewInfo();
			crwInfo.userName = SupervisorInfo.supervisor_fname + " "
					+ SupervisorInfo.supervisor_lname;
			crwInfo.userId = SupervisorInfo.supervisor_id;
			crwInfo.userType = "USER";
			crwInfo.status = "true";
			GenericDAO.createCrewInfoData(this, crwInfo.userName,
					crwInfo.userId, crwInfo.userType,
					SupervisorInfo.supervisor_fran, crwInfo.status);
		}
	}
	/**
	 * Builds header, body and footer pairs, joins them as "header=…&body=…&footer=bb", stores the
	 * result with the GUID and a current-millis timestamp in OUTGOINGQUEUE, then triggers the
	 * processor. Any Throwable is swallowed.
	 */
	private static void createOutgoingQueueRecord(Activity activity,
			String woId, String woName, String guid) {
		String xml = "";

		String[][] paramValues = new String[3][2];
		paramValues[0][0] = "header";
		paramValues[0][1] = getHeaderForFlyWo(
				SupervisorInfo.supervisor_name, SupervisorInfo.supervisor_password,
				"");
		paramValues[1][0] = "body";
		paramValues[1][1] = StringUtils
				.getXmlForFlyWoMessage(woId, woName, guid);
		paramValues[2][0] = "footer";
		paramValues[2][1] = "bb";
		xml = getQueryStringForGetRequest(paramValues);
		DBHelper dbHelper = DBInitializer.getDbHelper();


		try {
			ContentValues cv = new ContentValues();
			cv.put("XMLDATA", xml);
			cv.put("GUID", guid);
			cv.put("TIMESTAMP", StringUtils
					.getCurrentMillis());
			dbHelper.insertRow("OUTGOINGQUEUE", cv);
			OutgoingQueueProcessor oqProcessor = new OutgoingQueueProcessor();
			oqProcessor.processOutgoingMessage();
		} catch (Throwable t) {
		}

	}

	private static String getHeaderForFlyWo(String uid, String pass,
			String licKey) {
		String url = StringUtils.getHeaderXml("FLYWO", uid, pass);
		return url;
	}
	/**
	 * Appends "name=value&" for each pair and drops the final '&', so {{"a","1"},{"b","2"}} gives
	 * "a=1&b=2". Values are not URL-encoded, and an empty array would make substring(0, -1) throw.
	 */
	private static String getQueryStringForGetRequest(
			String[][] paramNameValues) {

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

	/**
	 * Inserts a WORKORDERCREW row for the supervisor with type "USER", status "Accepted", name as
	 * first plus " " plus last, and the franchise; insert failures are swallowed.
	 */
	private void createWoCrew(String woId) {

		ContentValues cv = new ContentValues();
		cv.put("WOID", woId);
		cv.put("USERID",
				SupervisorInfo.supervisor_id);
		cv.put("USERTYPE", "USER");
		cv.put("USERSTATUS", "Accepted");
		cv.put("USERNAME",
				SupervisorInfo.supervisor_fname + " "
						+ SupervisorInfo.supervisor_lname);
		cv.put("FRANCHISE",
				SupervisorInfo.supervisor_fran);
		try {
			DBInitializer.getDbHelper().insertRow("WORKORDERCREW", cv);
		} catch (Throwable t) {
		}

	}

}
