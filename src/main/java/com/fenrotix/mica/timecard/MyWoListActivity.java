/*
 * Lists the supervisor's work orders from the local database, each row showing three text lines
 * and a status icon, and lets the user open, accept, reject or forward an order. populateWoList
 * fills parallel lists of ids, statuses and display text, and the row adapter, item click, context
 * menu and dialogs all read these by list position. An order whose status is N, in any case, gets
 * an Accept/Reject/Forward choice; any other status opens ActiveWoMenuActivity with the id as
 * "woid". Accept and reject change the local record, then queue an outgoing message and ask the
 * queue processor to send it.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.beans.WorkOrderInfo;
import com.fenrotix.mica.timecard.beans.WorkOrderMaster;
import com.fenrotix.mica.timecard.data.DBInitializer;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mica.timecard.handlers.NewWoDownloadHandler;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mica.timecard.utils.OutgoingQueueProcessor;
import com.fenrotix.mica.timecard.utils.StringUtils;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MyWoListActivity extends Activity {

	private ListView _lvWos;
	private Button _btnRefresh;
	private Button _btnNonJobs;
	private Button _btnBack;
	private ImageButton _imgBtnHome;
	/**
	 * Work order ids, parallel by index to _woStatus and to the rows of _woDetails, so a list
	 * position indexes all three.
	 */
	private ArrayList<String> _woIds;
	private ArrayList<String> _woStatus;
	/**
	 * Set only by onCreateContextMenu and read by onContextItemSelected; the tap-and-dialog path
	 * does not touch it.
	 */
	private String _selectedWoStatus;
	/**
	 * Set on every tap or long press, then read by forwardWo, createOutgoingQueueRecord and the
	 * dialog handlers.
	 */
	private String _selectedWoId;
	private WorkOrderMaster[] _crewArray;
	/**
	 * One row per work order holding name, owner and address; this is the backing array of
	 * IconicAdapter.
	 */
	private String[][] _woDetails = null;
	/**
	 * Row maps keyed line1 to line3, appended to by populateWoList.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywolist);
		initialize();
		CachedInfo._prevActivity = this;
		// Runs after initialize because it needs _lvWos to be bound.
		populateWoList();
	}

	private void initialize() {
		_lvWos = (ListView) findViewById(R.id.ListView01);
		_btnRefresh = (Button) findViewById(R.id.ButtonRefresh);
		_imgBtnHome=(ImageButton)findViewById(R.id.BtnWoHome);
		_imgBtnHome.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Utils.changeActivity(MyWoListActivity.this,
						com.fenrotix.mitigation.HomeActivity.class);
				
			}
		});
		_btnRefresh.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				downloadFromServer();
			}
		});
		_btnNonJobs = (Button) findViewById(R.id.ButtonNonJobs);
		_btnNonJobs.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Utils.changeActivity(MyWoListActivity.this,
						NonJobListActivity.class);
			}
		});
		_btnBack = (Button) findViewById(R.id.ButtonBack);
		_btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Utils.changeActivity(MyWoListActivity.this, HomeActivity.class);
			}
		});

	}

	public void populateWoList() {
		// Clearing the adapter first means an empty result leaves a blank list instead of stale
		// rows.
		_lvWos.setAdapter(null);
		_crewArray = GenericDAO.getWorkorderMaster();
		// On an empty result the parallel lists keep their previous contents, or stay null on
		// first load; onCreateContextMenu checks for null.
		if (_crewArray == null || _crewArray.length == 0)
			return;
		_woDetails = new String[_crewArray.length][3];
		_woIds = new ArrayList<String>();
		_woStatus = new ArrayList<String>();
		HashMap<String, String> item = new HashMap<String, String>();
		WorkOrderMaster wom = null;
		for (int x = 0; x < _crewArray.length; x++) {
			item = new HashMap<String, String>();
			wom = _crewArray[x];
			String woName = StringUtil.toString(wom.woName);
			String ownerName = StringUtil.toString(wom.ownerName);
			// Ampersands arrive encoded as %26, so "Main %26 5th" is shown as "Main & 5th".
			String address = StringUtil.toString(wom.address).replaceAll("%26", "&");
			_woIds.add(wom.woId);
			_woStatus.add(wom.woStatus);
			_woDetails[x][0] = woName;
			_woDetails[x][1] = ownerName;
			_woDetails[x][2] = address;
			item.put("line1", woName);
			item.put("line2", ownerName);
			item.put("line3", address);
			list.add(item);
		}
		
		SimpleAdapter sa = new SimpleAdapter(this, list, R.layout.threelinesrow,
				new String[] { "line1", "line2", "line3" }, new int[] { R.id.text1, R.id.text2, R.id.text3 });

		 // IconicAdapter reads _woDetails and _woStatus, so both must be filled before this line.
		 _lvWos.setAdapter(new IconicAdapter());
		_lvWos.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped position, used as the index into the parallel lists.
				String woStat = _woStatus.get(arg2);
				_selectedWoId = _woIds.get(arg2);
				// New orders need a decision first; any other order goes straight to its menu
				// screen, and finish removes this list from the back stack.
				if ("N".equalsIgnoreCase(woStat)) {
					showChoiceDialog();
				} else {
					Intent intent = new Intent(MyWoListActivity.this, ActiveWoMenuActivity.class);
					intent.putExtra("woid", _selectedWoId);
					startActivity(intent);
					finish();
				}
			}

		});
	}

	private void downloadFromServer() {
		// Hands the current id list and the flag true to NewWoDownloadHandler, which carries out
		// the download.
		NewWoDownloadHandler nwdh = new NewWoDownloadHandler(this,
				_woIds, true);
		nwdh.downloadWorkorders();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Guards against a long press before any orders have been loaded.
		if (_woStatus == null || _woStatus.size() == 0)
			return;
		AdapterContextMenuInfo acmInfo = (AdapterContextMenuInfo) menuInfo;
		// The menu position indexes the same parallel lists as a tap.
		_selectedWoStatus = _woStatus.get(acmInfo.position);
		_selectedWoId = _woIds.get(acmInfo.position);
		// Item ids 0, 1 and 2 match the switch in onContextItemSelected; for orders that are not
		// new, no items are added and the screen moves to ActiveWoMenuActivity instead.
		if ("N".equalsIgnoreCase(_selectedWoStatus)) {
			menu.add(0, 0, 0, "Accept");
			menu.add(0, 1, 1, "Reject");
			menu.add(0, 2, 2, "Forward");
		} else {
			Intent intent = new Intent(this, ActiveWoMenuActivity.class);
			intent.putExtra("woid", _selectedWoId);
			startActivity(intent);
			finish();
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Acts only when the long-pressed order was new, and returns the superclass result for
		// every item.
		if ("N".equalsIgnoreCase(_selectedWoStatus)) {
			switch (item.getItemId()) {
			case 0:
				// Marks the order A locally before queuing "Accepted" and opening its screen.
				GenericDAO.updateWorkorderMaster(_selectedWoId, "A");
				createOutgoingQueueRecord("Accepted");
				Intent intent = new Intent(this, ActiveWoMenuActivity.class);
				intent.putExtra("woid", _selectedWoId);
				startActivity(intent);
				finish();
				break;
			case 1:
				showConfirmDialog();
				break;
			case 2:
				forwardWo();
				break;
			default:
				break;
			}
		}
		return super.onContextItemSelected(item);
	}

	private void forwardWo() {
		// Puts a WorkOrderInfo carrying only the id, plus this activity, into CachedInfo before
		// switching to UserselectionActivity.
		WorkOrderInfo wi = new WorkOrderInfo();
		wi._woIdNb = _selectedWoId;
		CachedInfo._cWorkOrder = wi;
		CachedInfo._lastActivity = this;
		Utils.changeActivity(this, UserselectionActivity.class);
	}

	/**
	 * Builds header, body and footer parameters, joins them into a query string, stores that in
	 * OUTGOINGQUEUE with a fresh GUID and timestamp, then asks the processor to send pending
	 * messages. Any Throwable from the insert or the send only shows a toast, and the caller's
	 * local status change stays.
	 */
	private void createOutgoingQueueRecord(String activity) {
		String[][] paramValues = new String[3][2];
		paramValues[0][0] = "header";
		paramValues[0][1] = getHeader(SupervisorInfo.supervisor_name, SupervisorInfo.supervisor_password, "");
		paramValues[1][0] = "body";
		paramValues[1][1] = StringUtils.getXmlForTimecardAct(_selectedWoId, SupervisorInfo.supervisor_id, "USER",
				activity);
		paramValues[2][0] = "footer";
		paramValues[2][1] = "bb";
		String xml = getQueryStringForGetRequest(paramValues);
		String guid = StringUtils.getGuid();
		DBHelper dh = DBInitializer.getDbHelper();
		try {
			ContentValues cv = new ContentValues();
			cv.put("XMLDATA", xml);
			cv.put("GUID", guid);
			cv.put("TIMESTAMP", Long.valueOf(StringUtils.getCurrentMillis()));
			dh.insertRow("OUTGOINGQUEUE", cv);
			OutgoingQueueProcessor oqProcessor = new OutgoingQueueProcessor();
			oqProcessor.processOutgoingMessage();
		} catch (Throwable e) {
			Toast.makeText(getApplicationContext(), "Could not send the work order update to the server.",
					Toast.LENGTH_LONG).show();
		}
	}

	private static String getHeader(String uid, String pass, String licKey) {
		// The header XML carries the action code "TCACTS" and the supervisor's name and password.
		String url = StringUtils.getHeaderXml("TCACTS", uid, pass);
		return url;
	}

	/**
	 * Joins pairs as name=value separated by &: {{"header","H"},{"body","B"},{"footer","bb"}}
	 * becomes "header=H&body=B&footer=bb&", and the trailing & is then cut. Values are appended as
	 * they are, and at least one pair is needed.
	 */
	private static String getQueryStringForGetRequest(String[][] paramNameValues) {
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

	private void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Rejected worder will be deleted from device!!Continue?");
		builder.setTitle("Warning");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// Deletes the order locally, queues "Rejected", then rebuilds the list on the
					// UI thread so the removed order disappears.
					GenericDAO.deleteWorkorderMaster(_selectedWoId);
					createOutgoingQueueRecord("Rejected");
					MyWoListActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							populateWoList();
						}
					});
				}
			}
		});

		// Cancel leaves the order and the list unchanged.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ke) {
		boolean isKeyHandled = false;
		// Only the back key is consumed, sending the user home; every other key returns false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Utils.changeActivity(MyWoListActivity.this, HomeActivity.class);	
			isKeyHandled = true;
			break;
		}
		return isKeyHandled;
	}

	private void showChoiceDialog() {

		// Item order matches switch indexes 0 to 2, giving taps the same actions as the context
		// menu.
		final CharSequence[] items = { "Accept", "Reject", "Forward" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pick an option");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					GenericDAO.updateWorkorderMaster(_selectedWoId, "A");
					createOutgoingQueueRecord("Accepted");
					Intent intent = new Intent(MyWoListActivity.this, ActiveWoMenuActivity.class);
					intent.putExtra("woid", _selectedWoId);
					startActivity(intent);
					finish();
					break;
				case 1:
					showConfirmDialog();
					break;
				case 2:
					forwardWo();
					break;
				default:
					break;
				}
			}

		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds each row from _woDetails by position, so the row count is the length of that array;
	 * every call inflates a new row.
	 */
	class IconicAdapter extends ArrayAdapter {
		IconicAdapter() {
			super(MyWoListActivity.this, R.layout.row, _woDetails);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			 View row = inflater.inflate(R.layout.threelinesrow, parent, false);

			TextView woName = (TextView) row.findViewById(R.id.text1);
			TextView woOwner = (TextView) row.findViewById(R.id.text2);
			TextView woAddress = (TextView) row.findViewById(R.id.text3);

			woName.setText(_woDetails[position][0]);
			woOwner.setText(_woDetails[position][1]);
			woAddress.setText(_woDetails[position][2]);
			ImageView icon = (ImageView) row.findViewById(R.id.ImageView01);
			setIcon(icon, position);
			return (row);
		}

		private void setIcon(ImageView icon, int position) {
			String status = _woStatus.get(position);
			// Status A shows wo_actv; any other status, N included, shows wo_acpt.
			if ("A".equalsIgnoreCase(status))
				icon.setImageResource(R.drawable.wo_actv);
			else
				icon.setImageResource(R.drawable.wo_acpt);

		}

	}
}
