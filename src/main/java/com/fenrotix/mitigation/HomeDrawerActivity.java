/*
 * Shows the home screen with a navigation drawer, and during onCreate runs a series of normalising
 * writes to the local SQLite database through DBInitializer's DBHelper before placing
 * HomeOptionsFragment in the content frame. Drawer taps flow from DrawerItemClickListener to
 * handleDrawerEvent, whose positions line up with the icons DrawerIconicAdapter.setIcon picks.
 * Shared state lives in static fields of CachedInfo and SupervisorInfo and in the static
 * locationManager. Location updates are requested in onResume and removed in onPause, and onResume
 * also starts LossSyncService. The back key and the options menu lead to confirmation dialogs that
 * either shut the app down or wipe the database.
 */
package com.fenrotix.mitigation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.event.DataDownloadHandler;
import com.fenrotix.mitigation.ui.event.LossExportHandler;
import com.fenrotix.mitigation.util.BackgroundImageSender;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.LossExportService;
import com.fenrotix.mitigation.util.LossSyncService;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.PermissionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.DBWiper;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

/**
 * Implements LocationListener so the instance can be passed to requestLocationUpdates in onResume
 * and to removeUpdates in onPause.
 */
public class HomeDrawerActivity extends Activity implements LocationListener {
	/**
	 * Holds both the drawer list and the content frame; closeDrawer is called on it after each
	 * drawer tap and after the fragment is placed.
	 */
	public DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	/**
	 * Drawer row labels loaded from R.array.planets_array; the adapter indexes it by row position,
	 * so its order must match the cases in handleDrawerEvent and setIcon.
	 */
	private String[] mPlanetTitles;
	DrawerIconicAdapter dic;
	static String[] items = {"My Loss", "Search Loss",
			"Assigned Losses", "Documents", "Help", "Exit"
	};

	private GridView _lvOptions;

	/**
	 * Taken from the "download" boolean extra; true makes onCreate show the master-data download
	 * prompt.
	 */
	private boolean _doDownload;
	private Intent syncServiceintent;
	/**
	 * Static, so it is created by the first onCreate and reused by later instances of this
	 * activity.
	 */
	public static LocationManager locationManager = null;
	public static boolean _isServiceStarted = false;
	protected RelativeLayout lnrListParent;
	private Button forget;
	/**
	 * Name of the provider chosen by getBestProvider with an empty Criteria and enabledOnly false,
	 * so the chosen provider may be disabled; onResume requests updates from it.
	 */
	String provider;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.homedrawer);
		
		// Runs every launch, like the other database fixes in onCreate; each swallows its own
		// failure so a missing table does not stop the screen from appearing.
		hideAssetFromWorkFlow();
		
		// Leads to the logout confirmation, whose Ok asks for an access code and opens
		// Forgotpwdweb with it.
		forget=(Button) findViewById(R.id.button23);
		forget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertcheck();
			
			}
		});
		
		mTitle = mDrawerTitle = getTitle();
		mPlanetTitles = getResources().getStringArray(R.array.planets_array);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		lnrListParent = (RelativeLayout) findViewById(R.id.lldrawercontent);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		// set up the drawer's list view with items and click listener
		dic = new DrawerIconicAdapter();
		mDrawerList.setAdapter(dic);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.acccode,
				R.string.access_sd_fail
		) {

			public void onDrawerClosed(View view) {
				invalidateOptionsMenu(); // creates call to
				// onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu(); // creates call to
				// onPrepareOptionsMenu()
			}
		};
		// Registering the toggle as listener keeps the action bar icon in step with the drawer's
		// slide state.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// getExtras returns null when the activity is started without extras; the resulting
		// exception is caught here, so no prompt is shown, and a missing "download" key reads as
		// false.
		try {
			Bundle bundle = getIntent().getExtras();
			_doDownload = bundle.getBoolean("download");
			if (_doDownload) {
				showDownloadConfirmDialog();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		getFromFile();

		DBInitializer.writeVersionInfo(DBInitializer.getPreviousVersion());
		updatePricingReference();

		updateManualData();	
		
		updateTagValue();

		try {
			// Forces isrequired to '1' for one DYNAMIC_FIELDS row picked by its fixed id; any
			// error is ignored.
			DBInitializer
					.getDbHelper()
					.executeWithArgs(
							"update DYNAMIC_FIELDS set isrequired='1' where id='64fdb776-1d60-450c-ad52-7a614a79c788'");
		} catch (Throwable t) {
		}

		setTitle("MICA");

		// Records this instance in CachedInfo and clears the saved workflow activity stack.
		CachedInfo._lastActivity = this;
		CachedInfo._prevWkFlowActivityStack = null;

		// Schedules the background image sender only when the user's IMAGEUPLOAD configuration is
		// "1".
		startTimer();

		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		Criteria criteria = new Criteria();
		provider = locationManager.getBestProvider(criteria, false);

		// The negated condition is true when at least one of fine or coarse location is granted,
		// since both checks must fail for it to be false.
		if (!(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			// The last known location is read only when a location permission is granted; the
			// home fragment and the data setup below run either way.
			Location location = locationManager.getLastKnownLocation(provider);

			if (location != null && provider != null) {
				onLocationChanged(location);
			}
		}

		// A failure placing the fragment is logged and onCreate carries on with the remaining data
		// setup.
		try {
			populateFragment();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		createDessicantDehus();
		
		// DESICANNTFACTOR is emptied every launch, so factorsCreated normally finds no row and
		// createDESICANNTFACTORs inserts the four default rows again; if the DELETE fails,
		// existing rows stay and the insert is skipped.
		try {
			DBInitializer.getDbHelper().executeWithArgs(
					"DELETE FROM DESICANNTFACTOR");
		} catch (Throwable t) {
		}

		if (!factorsCreated()) {
			createDESICANNTFACTORs();
		}
		
		// Stores a default TRIPRANGE of "8" only when no trip configuration exists, so an existing
		// value is kept.
		setTripConfig();
		
		saveCameraConfig();
		toTest();
	}
	
	/**
	 * Ok opens the access-code prompt; Cancel only dismisses the dialog.
	 */
	private void alertcheck() {
		
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.create();


        alertDlg.setMessage("This action will log you out from the application.\n\n Do you want to continue?");
        
        alertDlg.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int i) {
                            accalert();

                        }
                });
        alertDlg.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDlg.show();
	}
	
	/**
	 * Whatever text is typed, including an empty string, is passed unchanged as the "code" extra
	 * to Forgotpwdweb; Cancel only dismisses.
	 */
	private void accalert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	      builder.create();

	     
	     final EditText editTextDialog = new EditText(this);
		  editTextDialog.setLayoutParams(new LinearLayout.LayoutParams(
				        LinearLayout.LayoutParams.MATCH_PARENT,
				        LinearLayout.LayoutParams.WRAP_CONTENT));
		        editTextDialog.setHint("Access code");
		        builder.setView(editTextDialog);
		  
	     builder.setTitle("Enter Access Code");
	      
	      SharedPreferences sharedPref = getSharedPreferences("Content_main",MODE_PRIVATE);
	      SharedPreferences.Editor ed = sharedPref.edit();
	       builder.setPositiveButton("Ok",
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog,
                                           int i) {
                    	   String value = editTextDialog.getText().toString();
                    	 
                    	   Intent intent = new Intent(HomeDrawerActivity.this, Forgotpwdweb.class);
                    	   intent.putExtra("code", value);
              				startActivity(intent);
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
	 * Deactivates the workflow step whose name is ASSET in any letter case, because UPPER is
	 * applied before comparing.
	 */
	private void hideAssetFromWorkFlow() {
		try {
			DBInitializer
					.getDbHelper()
					.executeWithArgs(
							"UPDATE WF_STEP SET IsActive='0' WHERE UPPER(StepName)='ASSET'");
		} catch (Throwable t) {
		}
	}
	
	/**
	 * Deletes ids 999 and 1000 before inserting, so repeated launches keep a single row 999; each
	 * insert gets a fresh GUID from StringUtil.getGuid.
	 */
	private void toTest(){
		try {
			ContentValues row = new ContentValues();
			
			DBInitializer.getDbHelper().executeWithArgs("DELETE FROM NOTEMACRO WHERE NOTE_MAC_ID_NB in ('999','1000')");
			
			row.put("NOTE_MAC_ID_NB","999");
			row.put("NOTE_MAC_CAT","COMPLIANCE_NOTE");
			row.put("NOTE_MAC_NM","Customer not available");
			row.put("NOTE_MAC_DESC","Customer not available");
			row.put("FRANID","FRAN1");
			row.put("PRI_ACCT_CD","DEMO");
			row.put("GUID_TX", StringUtil.getGuid());
		
			DBInitializer.getDbHelper().insertRow("NOTEMACRO", row);
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	private void setTripConfig() {
	   String trp = GenericDAO.getTripConfig();
	   if(StringUtil.isEmpty(trp)){
		   Utils.createUserConfigurationRecord("TRIPRANGE", "8");
	   }
	}
	
	/**
	 * The order matters: null, '0' and 'FALSE' in any case become '0' first, then 'TRUE' in any
	 * case or '1' become '1'. For example 'True' ends as '1', while a value such as 'yes' matches
	 * neither update and stays as it is.
	 */
	private void createDessicantDehus() {
		DBHelper dh = DBInitializer.getDbHelper();
		try {
			dh.executeWithArgs("UPDATE LGR_HUMIDITY SET ISDESICCANT = '0' WHERE (ifnull(isdesiccant,'0')='0'  or upper(isdesiccant)='FALSE')");
			dh.executeWithArgs("UPDATE LGR_HUMIDITY SET ISDESICCANT = '1' WHERE (upper(isdesiccant)='TRUE' OR isdesiccant='1')");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * All four inserts share one try block, so if the second insert throws, the third and fourth
	 * are skipped and the error is swallowed.
	 */
	private void createDESICANNTFACTORs() {
		DBHelper dh = DBInitializer.getDbHelper();
		try {
			dh.executeWithArgs("insert into DESICANNTFACTOR values(1,1,1)");
			dh.executeWithArgs("insert into DESICANNTFACTOR values(2,2,2)");
			dh.executeWithArgs("insert into DESICANNTFACTOR values(3,3,3)");
			dh.executeWithArgs("insert into DESICANNTFACTOR values(4,4,3)");

		} catch (Throwable t) {

		}
	}

	/**
	 * Returns true only when the query yields at least one row; any exception yields false.
	 * closeCursor is called even when c is still null because rawQuery failed.
	 */
	private boolean factorsCreated() {
		Cursor c = null;
		boolean b = false;
		DBHelper dh = DBInitializer.getDbHelper();
		try {
			String[] args = new String[1];
			args[0] = String.valueOf(1);

			SQLiteDatabase db = dh.getWritableDatabase();
			c = db.rawQuery("SELECT *,'1' as active FROM DESICANNTFACTOR where active=?", args);
			b = c.moveToNext();
		} catch (Throwable t) {
			b = false;
		}
		GenericDAO.closeCursor(c);
		return b;
	}

	/**
	 * Reads all of tempinfo.txt from internal storage in one read into a buffer sized to the file
	 * length and decodes it with the platform default charset. It returns "" when the file is
	 * missing or reading fails; in the missing-file case fs is still null and the exception from
	 * close is swallowed by the inner catch.
	 */
	private String getFromFile() {
		FileInputStream fs = null;
		String data = "";
		try {

			String path = getFilesDir().toString();
			File f = new File(path + "/tempinfo.txt");
			if (!f.exists()) {
				return data;
			}
			byte[] b = new byte[(int) f.length()];
			fs = new FileInputStream(f);
			fs.read(b);
			data = new String(b);
		} catch (Exception ex) {
			return data;
		} finally {
			try {
				fs.close();
			} catch (Exception ex) {
			}
		}
		return data;
	}

	/**
	 * Loads supervisor info first so supervisor_pri_acct_cd is set before it is bound. Blank
	 * franid becomes 'SYSTEM', blank PRI_ACCT_CD becomes the supervisor's code, and every loss row
	 * has Address_City copied into Address_City_Nm; a failure in the first update skips the other
	 * two.
	 */
	public static void updatePricingReference() {
		Utils.loadSupervisorInfo();
		// The format string has no specifiers, so the extra argument is ignored; the account code
		// actually reaches the query through the '?' bound by tryExecuteWithArgs.
		String qry = String
				.format("update PRICING_REFERENCE set PRI_ACCT_CD=? where (PRI_ACCT_CD is  null or length(PRI_ACCT_CD)=0)",
						SupervisorInfo.supervisor_pri_acct_cd);
		DBHelper dh = DBInitializer.getDbHelper();
		try {
			dh.executeWithArgs("update PRICING_REFERENCE set franid='SYSTEM' where (franid is  null or length(franid)=0)");
			dh.tryExecuteWithArgs(qry, SupervisorInfo.supervisor_pri_acct_cd);
			dh.executeWithArgs("update loss set Address_City_Nm=Address_City");
		} catch (Throwable t) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.drawermenu4, menu);

		boolean visible=false;

		// The context menu item is shown when the user holds either of the two permissions.
		if(PermissionUtils.hasPermission("PROASSIST_APPOINTMENTS") || PermissionUtils.hasPermission("PROASSIST_SMSINVITE"))
		{
			visible = true;
		}

	    menu.findItem(R.id.contextMenu).setVisible(visible);

		return super.onCreateOptionsMenu(menu);
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		// These three items are hidden on every menu refresh, whether or not the drawer is open.
		menu.findItem(R.id.action_websearch).setVisible(false);
		menu.findItem(R.id.button16).setVisible(false);
		menu.findItem(R.id.action_Home).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle action buttons
		switch (item.getItemId()) {
		case R.id.action_websearch:

			Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
			// resolveActivity returns null when no installed app handles web search, so a toast is
			// shown instead of starting a missing activity.
			if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else
			Toast.makeText(HomeDrawerActivity.this, "Not available",
					Toast.LENGTH_LONG).show();

			return true;

		case R.id.button15:

			// Asks for confirmation first; only Ok wipes the database.
			deleteCredentials();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/* The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// Handles the tap, then closes the drawer; a failure while closing is ignored.
			handleDrawerEvent(position);
			try {
				mDrawerLayout.closeDrawer(mDrawerList);
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Position 0 opens settings, 1, 2 and 4 open TabsFragmentActivity on the named tab, 3 shows
	 * the about dialog, and 5 opens the chat screen, adding the resume action when a chat has
	 * already started. Positions outside 0–5 do nothing, and any exception is logged.
	 */
	private void handleDrawerEvent(int pos) {
		try {
			switch (pos) {
			case 0:
				Utils.changeActivity(this, SettingsActivity.class);
				break;
			case 1:				
				Utils.changeActivity(this, new Intent(this, TabsFragmentActivity.class).putExtra("tab", "Downloads"));
				break;
				
			case 2:
				Utils.changeActivity(this, new Intent(this, TabsFragmentActivity.class).putExtra("tab", "Contacts"));
				break;
			case 3:
				aboutUsDialog();
				break;
			case 4:
				Utils.changeActivity(this, new Intent(this, TabsFragmentActivity.class).putExtra("tab", "Help"));
				break;
			case 5: {
				Intent i = new Intent(this, SampleChatActivity.class);
				if (SampleChatActivity.chatStarted) {
					i.setAction("zopim.action.RESUME_CHAT");
				}
				startActivity(i);
			}
				break;
			
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Replaces whatever is in content_frame with a new HomeOptionsFragment; the committed
	 * transaction is applied asynchronously by the fragment manager.
	 */
	private void populateFragment() {
		HomeOptionsFragment ftorg = new HomeOptionsFragment();
		android.app.FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, ftorg).commit();
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Keeps mTitle matching the title shown.
		mTitle = title;
		super.setTitle(title);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState); 
		// Syncing after onPostCreate lets the indicator reflect the drawer state restored from
		// savedInstanceState.
		mDrawerToggle.syncState(); 
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes configuration changes to the toggle so it can update its indicator.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * When shown, its onCreate sets no content of its own and instead opens TabsFragmentActivity
	 * on the "About Us" tab.
	 */
	class AboutUsDialog extends Dialog {

		ImageView img;
		TextView txtVname, txtPname, txtUrl;
		Button btnClose;

		public AboutUsDialog(Context context) {
			super(context);
		}

		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			Utils.changeActivity(HomeDrawerActivity.this, new Intent(HomeDrawerActivity.this, TabsFragmentActivity.class).putExtra("tab", "About Us"));
		}
		
	}
	
	

	/**
	 * getView inflates a fresh row32 view for every call without reusing convertView, sets a white
	 * 18sp label from mPlanetTitles and picks the icon by position.
	 */
	class DrawerIconicAdapter extends ArrayAdapter {
	 

		DrawerIconicAdapter() {
			super(HomeDrawerActivity.this, R.layout.row32, mPlanetTitles);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = getLayoutInflater()
					.inflate(R.layout.row32, parent, false);

			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText(mPlanetTitles[position]);
			label.setTextColor(Color.WHITE);
			label.setTextSize(18);

			ImageView icon = (ImageView) row.findViewById(R.id.icon);

			setIcon(icon, position);

			return row;
		}

		/**
		 * Positions outside 0–5 leave whatever image the row32 layout supplies.
		 */
		private void setIcon(ImageView icon, int position) {

			switch (position) {
			case 0:
				icon.setImageResource(R.drawable.settings23);
				break;
			case 1:
				icon.setImageResource(R.drawable.download332);
				break;
				
			case 2:
				icon.setImageResource(R.drawable.contcts32);
				break;
			case 3:
				icon.setImageResource(R.drawable.information1);
				break;
			case 4:
				icon.setImageResource(R.drawable.help23);
				break;
			case 5:
				icon.setImageResource(R.drawable.support223);
				break;
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	void showHelp() {
		Utils.changeActivity(this, HelpActivity.class);
	}

	private void wipeOffDatabase() {
		DBWiper dw = new DBWiper(this);
		dw.wipeOffDatabase();
	}

	void getLoss() {
		Utils.changeActivity(this, LossSearchActivity.class);
	}

	void showExportLog() {
		Intent it = new Intent(this, ProgressNotificationActivity.class);
		startActivity(it);
	}

	/**
	 * Runs the query from getActionStatusInsertQrySql with parentId bound and, for each result
	 * whose column 4 differs from supervisor_id ignoring case, inserts an ACTION_ITEM_STATUS row.
	 * Column 2 supplies the status, mapped to "V" when it is "C" in any case or empty; "O" stays
	 * "O". Column 0 becomes PARENT_ID and CachedInfo._lossId becomes PROJECT_ID. A failed insert
	 * skips only that row, but a null in column 4 throws into the outer catch and ends the loop.
	 */
	void createItemStatusRows(String parentId) {
		Cursor c = null;
		String statutsCode = "V";
		GenericDAO.getLoss(parentId, "1");
		String qry = Utils.getActionStatusInsertQrySql(this);
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			SQLiteDatabase db = dh.getWritableDatabase();
			String[] bindArgs = new String[1];
			bindArgs[0] = parentId;
			c = db.rawQuery(qry, bindArgs);
			while (c.moveToNext()) {
				String groupId = c.getString(4);
				if (!groupId.equalsIgnoreCase(SupervisorInfo.supervisor_id)) {
					ContentValues row = new ContentValues();
					row.put("GUID_TX",
							StringUtil.getGuid());
					String status = c.getString(2);
					if ("C".equalsIgnoreCase(status)
							|| StringUtil.isEmpty(status)) {
						status = statutsCode;
					}
					row.put("STATUS_CD", status);
					row.put("PARENT_ID",
							c.getString(0));
					row.put("PROJECT_ID",
							CachedInfo._lossId);
					row.put("ACTIVE", "1");
					row.put("CREATION_USER_ID",
							SupervisorInfo.supervisor_id);
					long dt = Calendar.getInstance().getTimeInMillis();
					new Date(dt);
					row.put("CREATION_DT",
							StringUtil.getUTCTime2());
					row.put("PROJECT_TYPE", "LOSS");
					row.put("PRI_ACCT_CD",
							SupervisorInfo.supervisor_pri_acct_cd);
					try {
						dh.insertRow("ACTION_ITEM_STATUS", row);

					} catch (Throwable t) {
					}
				}
			}
		} catch (Throwable t) {
		}
		GenericDAO.closeCursor(c);
	}

	/**
	 * The lossId argument is not used; the View choice reads CachedInfo._lossId instead.
	 */
	void showActionItemsScreen(String lossId) {
		showActionItemChoices();
	}

	private void showActionItemChoices() {

		String items[] = {"View", "Add New"};

		AlertDialog.Builder menuList = new AlertDialog.Builder(this);
		menuList.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// View first creates the status rows so the action item screen has entries for the
				// current loss, then opens it.
				case 0:
					createItemStatusRows(CachedInfo._lossId);
					viewActionItems();
					finish();
					break;
				case 1:					
					createActionItems();
					finish();
					break;				
				}
			}
		});
		menuList.show();
	}

	/**
	 * Opens CreateActionItems at the GLOBAL level and closes this activity.
	 */
	private void createActionItems() {
		Intent it = new Intent(this, CreateActionItems.class);
		it.putExtra("parentType", "GLOBAL");
		startActivity(it);
		finish();

	}

	/**
	 * Opens ViewActionItem at the GLOBAL level with an empty loss id and closes this activity.
	 */
	private void viewActionItems() {
		Intent it = new Intent(this, ViewActionItem.class);
		it.putExtra("parentType", "GLOBAL");
		it.putExtra("lossid", "");
		startActivity(it);
		finish();
	}

	public void aboutUsDialog() {
		AboutUsDialog d = new AboutUsDialog(this);
		d.show();
	}

	public void deleteCredentials() {
		showConfirmPrompt(true);
	}

	/**
	 * delCreds true shows the delete-credentials message and Ok wipes the database; false shows
	 * the app-closed message and Ok shuts the app down. Cancel does nothing.
	 */
	void showConfirmPrompt(final boolean delCreds) {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.create();

		if (delCreds) {
			alertDlg.setMessage(Messages.DELETE_CREDENTIALS);
		} else {
			alertDlg.setMessage(Messages.MICA_APP_CLOSED);
		}
		alertDlg.setTitle("Warning");
		TextView tv = new TextView(this);
		tv.setText(Messages.MICA_APP_CLOSED);		
		alertDlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (delCreds) {
						wipeOffDatabase();
					} else {
						shutDownApp();
					}
				}
			}
		});
		alertDlg.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {

					}
				});
		alertDlg.show();
	}

	/**
	 * Runs the app's own shutdown through Utils and closes every activity in this task before
	 * killing the current process.
	 */
	private void shutDownApp() {
		Utils.shutDownApp(this);
		finishAffinity();
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
		SampleChatActivity.chatStarted = false;
	}

	/**
	 * Shown instead of the normal close prompt while LossExportHandler reports an export in
	 * progress; Yes shuts down and No, having a null listener, only dismisses.
	 */
	void showExitConfirmation() {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setTitle("Information");
		alertDlg.setMessage("Your loss export request is currently in progress, if you exit application now, data may not be uploaded to server successfully!!Exit Application?");
		alertDlg.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						shutDownApp();
						SampleChatActivity.chatStarted = false;
					}
				});
		alertDlg.setNegativeButton("No", null);
		alertDlg.show();
	}

	void showSmartForm() {
		Utils.changeActivity(this, SmartFormSelectActivity.class);
	}

	/**
	 * Restores the URL value before asking. The dialog is not cancelable, so the user must answer
	 * Yes, which starts DataDownloadHandler with an empty-string argument, or No.
	 */
	private void showDownloadConfirmDialog() {
		GenericDAO.restoreUrlValue();
		AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
		alertBox.setTitle("Warning");
		alertBox.setCancelable(false);
		String str = "System requires some master data for e.g. Worksheets,"
				+ " Dehumidifiers for application execution. "
				+ " You can either download the details now or you can download details"
				+ " later as per your requirement.  Press Yes to download now, No to download later";
		alertBox.setMessage(str);
		alertBox.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new DataDownloadHandler(HomeDrawerActivity.this).execute("");
					}
				});
		alertBox.setNegativeButton("No", null);

		alertBox.create();
		alertBox.show();
	}

	/**
	 * Sets TAG to 1 on the current loss's active rows whose TAG is null, empty or 0. Active means
	 * ACTIVE is null, '1' or 'true' in any case; for example ACTIVE NULL with TAG '' becomes TAG
	 * 1, while ACTIVE '0' is left alone.
	 */
	private void updateTagValue() {
		String qry = "UPDATE WORKAUTHORIZATION_SAVETEMPLATE_STORE SET TAG=1";
		qry += " WHERE PROJECT_ID_TX=?";
		qry += " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		qry += " AND (TAG IS NULL OR LENGTH(TAG)=0 OR TAG=0)";
		DBHelper dh = DBInitializer.getDbHelper();
		try {
			dh.tryExecuteWithArgs(qry, CachedInfo._lossId);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Fills a null or empty KEYTYPE with 'TB'; errors are ignored.
	 */
	private void updateManualData() {
		try {
			DBInitializer
					.getDbHelper()
					.executeWithArgs(
							"UPDATE WORKAUTHORIZATION_TEMPLATE_DETAILS SET KEYTYPE='TB' WHERE KEYTYPE IS NULL OR LENGTH(KEYTYPE)=0");
		} catch (Throwable e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and opens one of two confirmation dialogs depending on the
		// export flag; other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!LossExportHandler._isExporting) {
				showConfirmPrompt(false);
			} else {
				showExitConfirmation();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		 // Without either location permission the method returns here, so neither location updates
		 // nor LossSyncService are started.
		 if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		// Asks for updates no more often than every 300000 ms (5 minutes) and only after a move of
		// at least 500 metres.
		locationManager.requestLocationUpdates(provider, 300000, 500, this);
		startLossSyncService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (locationManager != null) {
			// Stops location callbacks while the activity is paused; onResume registers them
			// again.
			locationManager.removeUpdates(this);
		}
	}

	/**
	 * The Timer is kept in a static CachedInfo field, so only the first eligible call creates it.
	 * It runs the sender immediately and then every 300000 ms, which is 5 minutes.
	 */
	private void startTimer() {
		if (isImageUploadRequired()) {
			BackgroundImageSender b = new BackgroundImageSender(this, null);
			if (CachedInfo._bgExptTimer == null) {
				CachedInfo._bgExptTimer = new Timer();
				long time = 300000;
				CachedInfo._bgExptTimer.scheduleAtFixedRate(b, 0, time);
			}
		}
	}

	private void startLossSyncService() {
		// Starts the sync service only when a connection is available and LossExportService is not
		// exporting.
		if (InetConnectionUtils.isInetConnectionAvailable(this)) {
			if (!LossExportService._isExporting) {
				System.out.println("Sync service started...");
				syncServiceintent = new Intent(this, LossSyncService.class);
				startService(syncServiceintent);
			}
		}
	}

	/**
	 * Reads the first IMAGEUPLOAD row for the current supervisor and returns true only when its
	 * value is "1" in any case; no row or any error gives false.
	 */
	private boolean isImageUploadRequired() {
		String qry = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID =? AND TYPE='IMAGEUPLOAD'";
		Cursor c = null;
		boolean b = false;
		DBHelper dh = DBInitializer.getDbHelper();
		try {
			SQLiteDatabase db = dh.getWritableDatabase();
			String[] bindArgs = new String[1];
			bindArgs[0] = SupervisorInfo.supervisor_id;
			c = db.rawQuery(qry, bindArgs);
			if (c.moveToNext()) {
				b = "1".equalsIgnoreCase(c.getString(0));
			}
		} catch (Throwable t) {
		}
		GenericDAO.closeCursor(c);
		return b;
	}
	
	private void forTest() {
	}
	
	private void saveCameraConfig() {
	}
	
}
