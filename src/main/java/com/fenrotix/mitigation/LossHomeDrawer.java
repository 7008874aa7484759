/*
 * Shows the home screen for one loss, the one whose id is held in CachedInfo._lossId, as a
 * navigation drawer beside a fragment that holds an option list. onCreate fills the parallel label
 * and icon lists from local SQLite state before it adds PlanetFragment, whose IconicAdapter reads
 * those lists back by position. Drawer taps are routed by position through handleDrawerEvent, and
 * option taps are routed by label text through handleEvent. Each route ends in a confirmation
 * dialog, a row inserted into the database, a server refresh or a switch to another activity.
 * onResume starts LossSyncService whenever the device is online and no export is running. The map
 * option geocodes on an AsyncTask thread and falls back from the platform Geocoder to the web
 * geocoding API.
 */
package com.fenrotix.mitigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.ui.event.DataDownloadHandler;
import com.fenrotix.mitigation.ui.event.LossDownloadHandler;
import com.fenrotix.mitigation.util.BackgroundImageSender;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.LossExportService;
import com.fenrotix.mitigation.util.LossSyncService;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.DBWiper;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * Every lookup, insert and navigation in this activity is keyed on the static CachedInfo._lossId
 * rather than on extras in its own starting intent.
 */
@SuppressWarnings("rawtypes")
public class LossHomeDrawer extends Activity {
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	/**
	 * Drawer labels come from R.array.planets_array1. handleDrawerEvent gives positions 0 to 2
	 * their own actions and sends any other position to the home drawer, while DrawerIconicAdapter
	 * supplies icons for positions 0 to 3.
	 */
	private String[] mPlanetTitles;
	/**
	 * Replaced with a new adapter each time PlanetFragment creates its view.
	 */
	IconicAdapter adap = null;
	/**
	 * Static, so one reference is shared across every instance of this activity; PlanetFragment
	 * sets it when it creates its view and clears it when that view is destroyed.
	 */
	private static ListView _lvOptions;
	DrawerIconicAdapter dic;

	private Intent syncServiceintent;

	public static LocationManager locationManager;
	String provider;
	public static boolean _isServiceStarted = false;

	private boolean _doDownload;

	/**
	 * Array copy of _alMenuOptions, built at the end of initializeMenuItems. It is null until
	 * then, and IconicAdapter is built on it, so the fragment must be created after the menu has
	 * been initialized.
	 */
	String[] items = null;
	/**
	 * Parallel to _imageIds: entry i of _imageIds is the icon for label i, so every add or remove
	 * has to be made on both lists at once.
	 */
	ArrayList<String> _alMenuOptions = new ArrayList<String>();
	ArrayList<Integer> _imageIds = new ArrayList<Integer>();
	/**
	 * Holds the dialog most recently opened through the "Mitigation Workflow" option.
	 */
	WorkflowDialog wd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homedrawer);
		// Both titles start as the activity title; the drawer open and close callbacks switch the
		// action bar between them.
		mTitle = mDrawerTitle = getTitle();
		mPlanetTitles = getResources().getStringArray(R.array.planets_array1);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);
		// Runs before populateFragment so that items and _imageIds are already filled when the
		// fragment's IconicAdapter reads them.
		initializeMenuItems();
		dic = new DrawerIconicAdapter();
		mDrawerList.setAdapter(dic);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		// The two string resource ids fill the open and close content description slots of the
		// ActionBarDrawerToggle constructor.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.acccode,
				R.string.access_sd_fail) {

			/** Called when a drawer has settled in a completely closed state. */

			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}

			/** Called when a drawer has settled in a completely open state. */

			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Puts the option-list fragment into content_frame once the drawer is wired up.
		populateFragment();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.drawermenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);

		// the web search action is always hidden
		menu.findItem(R.id.action_websearch).setVisible(false);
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
			// create intent to perform web search for the current title
			Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
			intent.putExtra(SearchManager.QUERY, getActionBar().getTitle());
			// catch event that there's no activity to handle intent
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			} else {
				Toast.makeText(this, "Not available", Toast.LENGTH_LONG).show();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Maps a drawer position to an action. For example, 0 deletes the loss after confirmation, 1
	 * refreshes from the server only when online, 2 opens the loss list, and 3 (the home icon)
	 * falls to the default branch.
	 */
	private void handleDrawerEvent(int id) {
		switch (id) {
		case 0:// delete loss
			showConfirmPrompt();
			break;
		case 1:// Pull down from server
			if (!InetConnectionUtils.isInetConnectionAvailable(this)) {
				InetConnectionUtils.showInetConnectionError(LossHomeDrawer.this);
				return;
			}
			getFromServer();
			break;
		case 2:
			Utils.changeActivity(LossHomeDrawer.this, LossListActivity.class);
			break;
		default:
			Utils.changeActivity(LossHomeDrawer.this, HomeDrawerActivity.class);
			break;
		}
	}
	
	/**
	 * Refreshes the current loss through Utils.getFromServer. Both callers check connectivity
	 * before they call it.
	 */
	private void getFromServer() {
		Utils.getFromServer(this, CachedInfo._lossId);
	}

	/**
	 * Names the loss's contact in the warning. "%26" is turned back into "&" before upper-casing,
	 * so "smith %26 sons" is shown as "SMITH & SONS".
	 */
	private void showConfirmPrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LossHomeDrawer.this);
		builder.setMessage(Html
				.fromHtml("This will delete loss for <B><com.fenrotix.font color='yellow'>"
						+ StringUtil.toString(
								GenericDAO.getLoss(CachedInfo._lossId, "1")
										.getContactName()).replaceAll("%26",
								"&").toUpperCase()
						+ "</com.fenrotix.font></b> and all related data from <B><com.fenrotix.font color='yellow'>THIS DEVICE</com.fenrotix.font></b>.  Do you wish to continue?"));
		builder.setTitle("Warning!!");
		// On OK the loss data is deleted through LossHomeActivity.deleteLossInfo and the user is
		// sent to HomeActivity.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					LossHomeActivity.deleteLossInfo();
					Utils.changeActivity(LossHomeDrawer.this, HomeActivity.class);
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/* The click listner for ListView in the navigation drawer */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {

		/**
		 * The tapped position drives handleDrawerEvent, and the drawer is then closed even when
		 * the action has already switched activities.
		 */
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			handleDrawerEvent(position);
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	/**
	 * Puts a fresh PlanetFragment in content_frame in place of whatever it held and leaves the
	 * drawer closed; onCreate is the only caller.
	 */
	private void populateFragment() {
		Fragment fragment = null;
		fragment = new PlanetFragment();
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();

		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Inflates a new row for every call without reusing convertView, takes the label from
	 * mPlanetTitles and picks the icon by position.
	 */
	class DrawerIconicAdapter extends ArrayAdapter {
		DrawerIconicAdapter() {
			super(LossHomeDrawer.this, R.layout.row, mPlanetTitles);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.row, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText(mPlanetTitles[position]);
			label.setTextColor(Color.BLACK);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			setIcon(icon, position);
			return (row);
		}

		/**
		 * Positions beyond 3 keep whatever icon the row layout defines.
		 */
		private void setIcon(ImageView icon, int position) {
			switch (position) {
			case 0:
				icon.setImageResource(R.drawable.database);
				break;
			case 1:
				icon.setImageResource(R.drawable.sync23);
				break;
			case 2:
				icon.setImageResource(R.drawable.back23);
				break;
			case 3:
				icon.setImageResource(R.drawable.home32);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Option-list adapter built on items. Its icon lookup uses _imageIds.get(position), so it
	 * throws IndexOutOfBoundsException if the icon list is shorter than the labels.
	 */
	class IconicAdapter extends ArrayAdapter {
		IconicAdapter() {
			super(LossHomeDrawer.this, R.layout.row, items);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.row, parent, false);

			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText(items[position]);
			label.setTextColor(Color.BLACK);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			setIcon(icon, position);
			return (row);
		}

		private void setIcon(ImageView icon, int position) {
			icon.setImageResource(LossHomeDrawer.this._imageIds.get(position));
		}
	}

	@SuppressLint("validFragment")
	public static class PlanetFragment extends Fragment {
		public static final String ARG_PLANET_NUMBER = "planet_number";

		public PlanetFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_planet,
					container, false);
			final LossHomeDrawer activity = (LossHomeDrawer) getActivity();
			// _lvOptions is static, so it holds the list from the most recently created fragment
			// until that fragment's view is destroyed.
			_lvOptions = (ListView) rootView.findViewById(R.id.listView1);
			// A new adapter is bound on each view creation, so it reflects the items array as it
			// stands at that moment.
			activity.adap = activity.new IconicAdapter();
			_lvOptions.setAdapter(activity.adap);
			_lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long arg3) {
					// The label text, not the position, is passed on, so every label in items has
					// to match one of the literal strings that handleEvent compares against.
					activity.handleEvent(activity.items[position]);
				}

			});
			return rootView;
		}

		@Override
		public void onDestroyView() {
			View rootView = getView();
			// The identity check means an older fragment being destroyed cannot clear a list that
			// a newer fragment has already stored.
			if (rootView != null && _lvOptions == rootView.findViewById(R.id.listView1)) {
				_lvOptions = null;
			}
			super.onDestroyView();
		}
	}

	/**
	 * Compares the option label against fixed texts, ignoring case. The first match runs its
	 * action and returns, and a label that matches nothing does nothing.
	 */
	private void handleEvent(String item) {
		if ("I am on-site".equalsIgnoreCase(item)) {
			showOnSiteOffsiteConfirmation(true);
			return;
		}
		if ("Get Latest".equalsIgnoreCase(item)) {
			if (!InetConnectionUtils.isInetConnectionAvailable(this)) {
				InetConnectionUtils.showInetConnectionError(LossHomeDrawer.this);
				return;
			}
			getFromServer();
			return;
		}
		if ("I am off-site".equalsIgnoreCase(item)) {
			showOnSiteOffsiteConfirmation(false);
			return;
		}
		if ("Mitigation Workflow".equalsIgnoreCase(item)) {
			// The dialog is created during the click and its show is posted to the UI thread; any
			// exception from show is printed rather than passed up.
			wd = new WorkflowDialog(this);
			runOnUiThread(new Runnable() {

				public void run() {
					try {
						wd.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			return;
		}
		if ("Details".equalsIgnoreCase(item)) {
			Utils.changeActivity(LossHomeDrawer.this,
					AddressActivity.class);
			return;
		}
		if ("Contacts".equalsIgnoreCase(item)) {
			Utils.changeActivity(LossHomeDrawer.this, AddressActivity.class);
			return;
		}
		if ("Edit Loss Info".equalsIgnoreCase(item)) {
			// Sets CachedInfo.isEditLoss and passes the loss GUID so that the "Create Loss" tab
			// opens the existing loss. Finishing here takes this screen off the back stack.
			Intent lossCreate = new Intent(LossHomeDrawer.this,
					TabsFragmentActivity.class).putExtra("tab", "Create Loss");
			CachedInfo.isEditLoss = true;
			lossCreate.putExtra("lossGuid", CachedInfo._lossId);
			startActivity(lossCreate);
			finish();
			return;
		}
		if ("Mitigation".equalsIgnoreCase(item)) {
			Utils.changeActivity(LossHomeDrawer.this, LossListActivity.class);
			return;
		}
		if ("Alert Messages".equalsIgnoreCase(item)) {
			Utils.changeActivity(LossHomeDrawer.this, List6.class);
			return;
		}
		if ("Export Loss".equalsIgnoreCase(item)) {
			export();
			return;
		}
		if ("Back".equalsIgnoreCase(item)) {
			Utils.changeActivity(LossHomeDrawer.this, LossListActivity.class);
			return;
		}
		if ("Home".equalsIgnoreCase(item)) {
			Utils.changeActivity(LossHomeDrawer.this, HomeActivity.class);
			return;
		}
		if ("Delete Loss".equalsIgnoreCase(item)) {
			showConfirmPrompt();
			return;
		}
		if ("Forms".equalsIgnoreCase(item)) {
			WorkflowDialog.pushToStack(LossHomeDrawer.this);
			Utils.changeActivity(LossHomeDrawer.this, FormSelectActivity.class);
			return;
		}
		if ("View Map".equalsIgnoreCase(item)) {
			if (InetConnectionUtils.isInetConnectionAvailable(this)) {
				// Geocoding and the HTTP fallback block, so they run in MapLoader's background
				// thread; the empty-string argument is ignored.
				new MapLoader().execute("");
			} else {
				Utils.showToast(this, "Internet connection is required for selected action");
			}
			return;
		}
		if ("Mold Job".equalsIgnoreCase(item)) {
			Intent moldInt = new Intent(LossHomeDrawer.this,
					MoldJobActivity.class);
			// The extra carries the raw MOLD_PRESENT text, which is empty when no row is found,
			// while the menu icon uses the boolean from isMoldPresent.
			moldInt.putExtra("isMold", getMoldPresent(CachedInfo._lossId));
			startActivity(moldInt);
			return;
		}
		if("Report".equalsIgnoreCase(item)) {
			Utils.changeActivity(LossHomeDrawer.this, ReportViewerActivity.class);
			return;
		}
		
		// action items
		if("Action Items".equalsIgnoreCase(item)) {
			showActionItemChoices();
		}
	}
	
	/**
	 * A second label dispatcher, for labels of the general app menu, with the same
	 * case-insensitive first-match-returns rule as handleEvent.
	 */
	private void handleEvent1(String item) {
		if ("My Loss".equalsIgnoreCase(item)) {
			Utils.changeActivity(LossHomeDrawer.this, LossListActivity.class);
			return;
		}
		if ("Update Profile".equalsIgnoreCase(item)) {
			return;
		}
		if ("Search Loss from server".equalsIgnoreCase(item)) {
			getLoss();
			return;
		}
		// Any failure to start the new-loss activity is shown as a toast and printed.
		if ("Create New Loss".equalsIgnoreCase(item)) {
			try {
				Intent lossCreate = new Intent(this, TabsFragmentActivity.class).putExtra("tab", "Create Loss");
				lossCreate.putExtra("activityType", 0);
				startActivity(lossCreate);
				this.finish();
			} catch (Throwable t) {
				Utils.showToast(LossHomeDrawer.this, "Error loading new loss activity::" + t.toString());
				t.printStackTrace();
			}
			return;
		}
		if ("Download Assigned Losses".equalsIgnoreCase(item)) {
			if (!InetConnectionUtils.isInetConnectionAvailable(this)) {
				InetConnectionUtils
						.showInetConnectionError(LossHomeDrawer.this);
				return;
			}
			try {
				new LossDownloadHandler(this, true).downloadLoss();
			} catch (Throwable t) {

			}
			return;
		}
		if ("Downloads".equalsIgnoreCase(item)) {
			Utils.changeActivity(this, new Intent(this, TabsFragmentActivity.class).putExtra("tab", "Downloads"));
			return;
		}
		if ("Contacts".equalsIgnoreCase(item)) {
			Utils.changeActivity(LossHomeDrawer.this,
					new Intent(LossHomeDrawer.this, TabsFragmentActivity.class).putExtra("tab", "Contacts"));
			return;
		}
		if ("About".equalsIgnoreCase(item)) {
			aboutUsDialog();
			return;
		}
		if ("Delete Credentials".equalsIgnoreCase(item)) {
			deleteCredentials();
			return;
		}
		
		// While LossExportService reports an export in progress, the user is warned that the
		// upload may be incomplete; otherwise a plain exit confirmation is shown.
		if ("Exit".equalsIgnoreCase(item)) {
			if (!LossExportService._isExporting) {
				showConfirmPrompt(false);
			} else {
				showExitConfirmation();
			}
			return;
		}
		if ("Help".equalsIgnoreCase(item)) {
			showHelp();
			return;
		}
		if ("Smart Forms".equalsIgnoreCase(item)) {
			showSmartForm();
			return;
		}
		if ("Settings".equalsIgnoreCase(item)) {
			Utils.changeActivity(this, SettingsActivity.class);
			return;
		}
		if ("Documents".equalsIgnoreCase(item)) {
			Intent docLaunch = new Intent(this,
					FranchiseDocumentListActivity.class);
			docLaunch.putExtra("DOCTYPE", "USERDOC");
			startActivity(docLaunch);
			this.finish();
			return;
		}
		if ("Export Log".equalsIgnoreCase(item)) {
			showExportLog();
			return;
		}
		
		// action items
		  if("Action Items".equalsIgnoreCase(item)) {
		      // Passes an empty propagate id, which becomes the bound parameter of the status
		      // insert query.
		      createItemStatusRows("");
		      showActionItemsScreen("");
		  }
		 
	}

	private void showHelp() {
		Utils.changeActivity(this, HelpActivity.class);
	}

	/**
	 * Reached only from the OK button of the delete-credentials confirmation.
	 */
	private void wipeOffDatabase() {
		new DBWiper(LossHomeDrawer.this).wipeOffDatabase();
	}

	private void getLoss() {
		Utils.changeActivity(this, new Intent(this, TabsFragmentActivity.class).putExtra("tab", "Search Loss"));
	}

	private void showExportLog() {
		Intent intent = new Intent(this, ProgressNotificationActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Runs the query from Utils.getActionStatusInsertQrySql with propagate_id bound. For each row
	 * whose column 4 differs from the current supervisor id, it inserts an ACTION_ITEM_STATUS row
	 * owned by the current user, with parent taken from column 0 and status from column 2.
	 */
	private void createItemStatusRows(String propagate_id) {
	    Loss loss = GenericDAO.getLoss(propagate_id,"1");
	    
	    String qrySql = Utils.getActionStatusInsertQrySql(LossHomeDrawer.this);
	    DBHelper dbh = DBInitializer.getDbHelper();
	    Cursor cursor = null;
	    try {
	        cursor = dbh.getWritableDatabase().rawQuery(qrySql, new String[] {propagate_id});
	        while(cursor.moveToNext()) {
	            if (!cursor.getString(4).equalsIgnoreCase(SupervisorInfo.supervisor_id)) {
	                ContentValues values = new ContentValues();
	                values.put("GUID_TX", StringUtil.getGuid());
	                // a closed or empty status is stored as "V"
	                String statusTx = cursor.getString(2);
	                // The match ignores case, so both "C" and "c" become "V"; any other non-empty
	                // status such as "O" is copied unchanged.
	                if("C".equalsIgnoreCase(statusTx)) {
	                    statusTx="V";
	                } else
	                if(StringUtil.isEmpty(statusTx)) {
	                    statusTx="V";
	                }	      
	                values.put("STATUS_CD",statusTx);
	                values.put("PARENT_ID", cursor.getString(0));
	                // PROJECT_ID always comes from CachedInfo._lossId, whatever propagate_id was
	                // passed, so the rows attach to the loss on screen.
	                values.put("PROJECT_ID", CachedInfo._lossId);
	                values.put("ACTIVE", "1");
	                values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
	                Calendar calender = Calendar.getInstance();
	                long tstamp = calender.getTimeInMillis();
	                @SuppressWarnings("unused")
	                Date date = new Date(tstamp);
	                values.put("CREATION_DT", StringUtil.getUTCTime2());
	                values.put("PROJECT_TYPE", "LOSS");
	                values.put("PRI_ACCT_CD", SupervisorInfo.supervisor_pri_acct_cd);
	                // A failed insert is swallowed inside the loop, so the remaining rows are
	                // still attempted; an error outside it ends the loop, and the cursor is closed
	                // in finally either way.
	                try {
	                    dbh.insertRow("ACTION_ITEM_STATUS", values);
	                } catch(Throwable t) {
	                    
	                }
	            }
	        }
	    } catch(Throwable t) {
	        
	    } finally {
	        GenericDAO.closeCursor(cursor);
	    }
	}

    private void showActionItemsScreen(String propagateId) {
       showActionItemChoices();
    }
    
    /**
     * Offers two choices. "View" first creates the status rows for the current loss and then opens
     * the viewer, and "Add New" opens the creator; both leave this activity finished.
     */
    private void showActionItemChoices() {
        final String[] choices = {
                "View","Add New"};
             AlertDialog.Builder builder = new AlertDialog.Builder(LossHomeDrawer.this);
                builder.setItems(choices, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case 0:
                                createItemStatusRows(CachedInfo._lossId);
                                viewActionItems();
                                LossHomeDrawer.this.finish();
                                break;
                            case 1:
                                createActionItems();
                                LossHomeDrawer.this.finish();
                                break;
                        }
                    }   
                });
                builder.show();
            }

    private void createActionItems() {
        Intent actionItemIntent = new Intent(LossHomeDrawer.this, CreateActionItems.class);
        // "GLOBAL" is the parent type handed to the creator screen.
        actionItemIntent.putExtra("parentType", "GLOBAL");
        startActivity(actionItemIntent);
        LossHomeDrawer.this.finish();
        
    }

    private void viewActionItems() {
        Intent viewActionItemIntent = new Intent(LossHomeDrawer.this, ViewActionItem.class);
        // The viewer gets the "GLOBAL" parent type and an empty loss id.
        viewActionItemIntent.putExtra("parentType", "GLOBAL");
        viewActionItemIntent.putExtra("lossid", "");
        startActivity(viewActionItemIntent);
        LossHomeDrawer.this.finish();
    }
     
	
	class AboutUsDialog extends Dialog {

		TextView txtPname, txtVname, txtUrl;
		ImageView img;
		Button btnClose;

		public AboutUsDialog(Context context) {
			super(context);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Showing this dialog opens the About Us tab from its onCreate.
			Utils.changeActivity(LossHomeDrawer.this, new Intent(LossHomeDrawer.this, TabsFragmentActivity.class).putExtra("tab", "About Us"));

		}
	}

	/**
	 * Showing the dialog triggers its onCreate, which switches straight to the About Us tab.
	 */
	public void aboutUsDialog() {
		AboutUsDialog aboutdialog = new AboutUsDialog(LossHomeDrawer.this);
		aboutdialog.show();
	}

	private void deleteCredentials() {
		showConfirmPrompt(true);
	}

	/**
	 * Shared confirmation: with delCreds true, OK wipes the local database; with false, OK shuts
	 * the app down. The builder's message is chosen by the same flag, and Cancel only dismisses.
	 */
	private void showConfirmPrompt(final boolean delCreds) {
		AlertDialog.Builder builder = new AlertDialog.Builder(LossHomeDrawer.this);
		AlertDialog dlg = builder.create();
		if (delCreds) {
			builder.setMessage(Messages.DELETE_CREDENTIALS);
		} else {
			builder.setMessage(Messages.MICA_APP_CLOSED);
		}
		builder.setTitle("Warning");
		TextView tx = new TextView(LossHomeDrawer.this);
		tx.setText(Messages.MICA_APP_CLOSED);
		dlg.setView(tx);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Shutdown is delegated to Utils.shutDownApp with this activity.
	 */
	private void shutDownApp() {
		Utils.shutDownApp(this);
	}

	/**
	 * Shown only while an export is running; "Yes" shuts the app down, and the null listener on
	 * "No" just dismisses.
	 */
	private void showExitConfirmation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LossHomeDrawer.this);
		builder.setTitle("Information");
		builder.setMessage("Your loss export request is currently in progress, if you exit application now, "
				+ "data may not be uploaded to server successfully!!Exit Application?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				shutDownApp();
			}
		});
		builder.setNegativeButton("No", null);
		builder.show();
	}

	private void showSmartForm() {
		Utils.changeActivity(this, SmartFormSelectActivity.class);
	}

	/**
	 * Opens QuickmenuTabActivity with the ExportTab flag set to true.
	 */
	private void export() {
		Utils.changeActivity(this, new Intent(this, QuickmenuTabActivity.class).putExtra("ExportTab", true));
	}

	@SuppressWarnings("unused")
	private void showDownloadConfirmDialog() {
		// Restores the stored URL value before the user is asked; "Yes" starts DataDownloadHandler
		// with an empty argument.
		GenericDAO.restoreUrlValue();
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.MyDialogTheme);
		builder.setTitle("Warning");
		builder.setMessage("System requires some master data for e.g. Worksheets, Dehumidifiers for application execution." +
				"  You can either download the details now or you can download details later as per your requirement." +
				"  Press Yes to download now, No to download later");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DataDownloadHandler ddh = new DataDownloadHandler(LossHomeDrawer.this);
						ddh.execute("");
					}
				});
		builder.setNegativeButton("No", null);
		builder.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent k) {
		boolean retVal = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			retVal = true;
			moveBack();
		}
		return retVal;
	}
	
	/**
	 * Starts a new instance of the class of the activity popped from the workflow stack. For
	 * example, a stack holding a form activity on top returns to that form class, while a null
	 * stack, an empty stack or a null entry all fall back to LossListActivity.
	 */
	private void moveBack() {
		if (CachedInfo._prevWkFlowActivityStack != null) {
			if (!CachedInfo._prevWkFlowActivityStack.isEmpty()) {
				Activity activity = CachedInfo._prevWkFlowActivityStack.pop();
				if (activity != null) {
					Utils.changeActivity(this, activity.getClass());
				} else {
					Utils.changeActivity(this, LossListActivity.class);
				}
			} else {
				Utils.changeActivity(this, LossListActivity.class);
			}
		} else {
			Utils.changeActivity(this, LossListActivity.class);
		}
	}
	
	@Override
	protected void onResume() {
		// Called on every resume, so the sync service is started again each time the screen comes
		// back while online and not exporting.
		super.onResume();
		startLossSyncService();
	}
	
	/**
	 * Only when image upload is configured on, this creates one Timer shared through
	 * CachedInfo._bgExptTimer. The timer runs BackgroundImageSender at once and then every 300000
	 * ms (5 minutes), and the null check stops any instance from scheduling a second timer.
	 */
	private void startTimer() {
		if (isImageUploadRequired()) {
			BackgroundImageSender bis = new BackgroundImageSender(	this, null);
			 if(CachedInfo._bgExptTimer == null)
			 {
				 CachedInfo._bgExptTimer = new Timer();
				 CachedInfo._bgExptTimer.scheduleAtFixedRate(bis, 0, 300000);
			 }
		}
	}
	
	private void startLossSyncService() {
		if (InetConnectionUtils.isInetConnectionAvailable(this) && !LossExportService._isExporting) {
			System.out.println("Sync service started...");
			syncServiceintent = new Intent(this, LossSyncService.class);
			startService(syncServiceintent);
		}
	}
	
	/**
	 * Reads the first IMAGEUPLOAD configuration row for the current supervisor. Only "1" (in any
	 * case) gives true; a missing row or a failed query gives false.
	 */
	private boolean isImageUploadRequired() {
		boolean isUploadReq = false;
		DBHelper dbHelper = null;
		String[] params = { SupervisorInfo.supervisor_id };
		Cursor cursor = null;
		try {
			dbHelper = DBInitializer.getDbHelper();
			cursor = dbHelper
					.getWritableDatabase()
					.rawQuery(
							"SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID =? AND TYPE='IMAGEUPLOAD'",
							params);
			while (cursor.moveToNext()) {
				isUploadReq = "1".equalsIgnoreCase(cursor.getString(0));
				break;
			}
		} catch (Throwable t) {
		} finally {
			GenericDAO.closeCursor(cursor);
		}
		return isUploadReq;
	}

	/**
	 * Shows the progress dialog on the UI thread, geocodes in the background and dismisses the
	 * dialog afterwards. showInMap2 catches every Throwable, so onPostExecute is still reached
	 * when geocoding fails.
	 */
	class MapLoader extends AsyncTask<String, Integer, String> {

		ProgressScreenDialog pdlg;
		@Override
		public void onPreExecute() {
			pdlg = new ProgressScreenDialog(LossHomeDrawer.this, "Geocoding address");
			pdlg.show();
		}

		@Override
		protected String doInBackground(String... s) {
			showInMap2();
			return null;
		}

		@Override
		public void onPostExecute(String s) {
			pdlg.dismiss();
		}
	}

	/**
	 * Builds "street,city,zip" with newlines in the street turned into spaces and asks the
	 * platform Geocoder for one match. A match at lat 40.1, lon -75.2 opens
	 * "geo:40.1,-75.2?q=<encoded label>&z=16", where the label is the coordinates followed by the
	 * address in parentheses.
	 */
	private void showInMap2() {
		try {
			if (Geocoder.isPresent()) {
				Geocoder gc = new Geocoder(this);
				Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
				String address = StringUtil.toString(loss.getAddressTx()).replaceAll("\n", " ") + ","
						+ StringUtil.toString(loss.get_address_city()) + ","
						+ StringUtil.toString(loss.get_address_zip_cd());
				List<Address> list = gc.getFromLocationName(address, 1);
				if (list != null && list.size() > 0) {
					double lat = list.get(0).getLatitude();
					double lon = list.get(0).getLongitude();
					String uri = "geo:" + lat + "," + lon;
					Uri ruri = Uri.parse(uri + "?q=" + Uri.encode(lat + "," + lon + "(" + address + ")") + "&z=16");
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, ruri);
					startActivity(intent);
				} else {
					// No match falls back to the web geocoder with the same address. An
					// IOException falls back with an empty string, which makes showInMap1 rebuild
					// the address itself.
					showInMap1(address);
				}
			} else {
				showInMap1("");
			}

		} catch (IOException e) {
			showInMap1("");
		} catch (final Throwable t) {
			t.printStackTrace();
			// This method runs on the AsyncTask thread, so the toast is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.showToast(LossHomeDrawer.this, "Failed to geocode address2::" + t.toString());
				}
			});
		}
	}

	/**
	 * Queries the Google Geocoding XML endpoint for the address, which is rebuilt from the loss
	 * when addr is empty.
	 */
	private void showInMap1(final String addr) {
		try {
			String address = null;
			if (StringUtil.isEmpty(addr)) {
				Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
				address = StringUtil.toString(loss.getAddressTx()).replaceAll("\n", " ") + ","
						+ StringUtil.toString(loss.get_address_city()) + ","
						+ StringUtil.toString(loss.get_address_zip_cd());
			} else {
				address = addr;
			}

			final String response = HttpUtils.getHttpGetResponse("https://maps.googleapis.com/maps/api/geocode/xml?address="
					+ Uri.encode(address) + "&sensor=true");
			System.out.println(response);
			// Upper-casing the response makes the status check ignore case, so
			// "<status>OK</status>" matches.
			if (response.toUpperCase().indexOf("<STATUS>OK</STATUS>") >= 0) {
				double latlon[] = getLatLon(response);
				String uri = "geo:" + latlon[0] + "," + latlon[1];
				Uri ruri = Uri.parse(uri + "?q=" + Uri.encode(latlon[0] + "," + latlon[1] + "(" + address + ")") + "&z=16");
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, ruri);
				startActivity(intent);
			} else {
				// On any other status the whole raw response is shown in a toast on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int errCode = ParsingUtil.getResponseCode(response);
						Utils.showToast(LossHomeDrawer.this, "Failed to geocode address1, Response code::" + response);
					}
				});
			}
		} catch (final Throwable t) {
			t.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.showToast(LossHomeDrawer.this, "Failed to geocode address3::" + t.toString());
				}
			});
		}
	}

	/**
	 * Delegates to ParsingUtil.getLatLon; showInMap1 reads index 0 as latitude and index 1 as
	 * longitude.
	 */
	private double[] getLatLon(String response) {
		double[] latlon = new double[] { 0.0, 0.0 };
		return ParsingUtil.getLatLon(response);
	}

	/**
	 * Returns MOLD_PRESENT from the first row for the loss after StringUtil.toString, or "" when
	 * there is no row or the query fails.
	 */
	private static String getMoldPresent(String lossId) {
		String mp = "";
		Cursor cursor = null;
		try {
			String sql = "SELECT MOLD_PRESENT FROM LOSS WHERE GUID_TX=?";
			DBHelper dbh = DBInitializer.getDbHelper();
			cursor = dbh.getWritableDatabase().rawQuery(sql, new String[] { lossId });
			while (cursor.moveToNext()) {
				mp = StringUtil.toString(cursor.getString(0));
				break;
			}
		} catch (Throwable t) {
		} finally {
			GenericDAO.closeCursor(cursor);
		}
		return mp;
	}

	// "1" or "TRUE" in MOLD_PRESENT means mold is present
	private static boolean isMoldPresent(String lossId) {
		boolean moldPresent = false;
		Cursor cursor = null;
		try {
			String sql = "SELECT MOLD_PRESENT FROM LOSS WHERE GUID_TX=?";
			DBHelper dbh = DBInitializer.getDbHelper();
			cursor = dbh.getWritableDatabase().rawQuery(sql, new String[] { lossId });
			// Only the first row is read. For example, "1" and "True" give true, while "0", "Y",
			// null or a missing row give false.
			if (cursor.moveToNext()) {
				String value = cursor.getString(0);
				moldPresent = "1".equalsIgnoreCase(value) || "TRUE".equalsIgnoreCase(value);
			}
		} catch (Throwable t) {
		} finally {
			GenericDAO.closeCursor(cursor);
		}
		return moldPresent;
	}

	// Menu to be displayed
	private void initializeMenuItems() {
		String onSiteStatus = GenericDAO.getLastOnSiteStatus(CachedInfo._lossId);
		if (StringUtil.isEmpty(onSiteStatus)) {
			_alMenuOptions.add("I am on-site");
			_imageIds.add(R.drawable.dotgreen);
		} else if ("On Site".equalsIgnoreCase(onSiteStatus)) {
			_imageIds.add(R.drawable.dotred);
			_alMenuOptions.add("I am off-site");
		} else if ("Off Site".equalsIgnoreCase(onSiteStatus)) {
			_alMenuOptions.add("I am on-site");
			_imageIds.add(R.drawable.dotgreen);
		}
		_alMenuOptions.add("Mitigation Workflow");
		_imageIds.add(R.drawable.workflow1);
		_alMenuOptions.add("Edit Loss Info");
		_imageIds.add(R.drawable.editloss1);
		_alMenuOptions.add("Contacts");
		 _imageIds.add(R.drawable.phone1);
		_alMenuOptions.add("View Map");
		_imageIds.add(R.drawable.placeholder);
		_alMenuOptions.add("Alert Messages");
		_imageIds.add(R.drawable.warning);
		// The Mold Job icon is red when isMoldPresent is true and blue otherwise.
		_alMenuOptions.add("Mold Job");
		if (isMoldPresent(CachedInfo._lossId)) {
			_imageIds.add(R.drawable.fanred);
		} else {
			_imageIds.add(R.drawable.fanblue);
		}

		// Index 0 is removed from both lists together, so labels and icons stay aligned.
		if (!showOnSiteOption()) {
			_alMenuOptions.remove(0);
			_imageIds.remove(0);
		}

		getLossVersion(CachedInfo._lossId);
		_alMenuOptions.add("Report");
        _imageIds.add(R.drawable.folder);
        
            _alMenuOptions.add("Action Items");
            _imageIds.add(R.drawable.actioblue);
		
		// Copies the labels into items for the adapter. With the toggle shown the menu has 9
		// entries (toggle, six fixed options, Report, Action Items), and with SHOWONSITE off it
		// has 8.
		int length = _alMenuOptions.size();
		items = new String[length];
		for (int i = 0; i < length; i++) {
			items[i] = _alMenuOptions.get(i);

		}
	}

	/**
	 * Defaults to true. The first SHOWONSITE row hides the option only when its value is non-empty
	 * and not "1", such as "0"; a missing row or a failed query keeps it shown.
	 */
	private boolean showOnSiteOption() {
		boolean flag = true;
		String sql = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID=? AND TYPE='SHOWONSITE'";
		DBHelper dbh = DBInitializer.getDbHelper();
		Cursor cursor = null;
		try {
			cursor = dbh.getWritableDatabase().rawQuery(sql, new String[] { SupervisorInfo.supervisor_id });
			while (cursor.moveToNext()) {
				String cValue = cursor.getString(0);
				if (StringUtil.isEmpty(cValue)) {
					// empty value - show option.
					flag = true;
				} else if ("1".equalsIgnoreCase(cValue)) {
					flag = true;
				} else {
					flag = false;
				}
				break;
			}
		} catch (Throwable t) {
		} finally {
			GenericDAO.closeCursor(cursor);
		}
		return flag;
	}

	/**
	 * Returns VERSION_ID_NB from the first matching LOSS row, or 0 when there is no row or the
	 * query fails.
	 */
	private int getLossVersion(String propagateid) {
		int nb = 0;
		Cursor cursor = null;
		try {
			DBHelper dbh = DBInitializer.getDbHelper();
			cursor = dbh.getWritableDatabase().rawQuery("SELECT VERSION_ID_NB FROM LOSS WHERE GUID_TX=?", new String[] { propagateid });
			while (cursor.moveToNext()) {
				nb = cursor.getInt(0);
				break;
			}
		} catch (Throwable t) {
		} finally {
			GenericDAO.closeCursor(cursor);
		}
		return nb;
	}

	/**
	 * "Yes" records "On Site" with type "NS", or "Off Site" with type "FS", against the current
	 * loss. These NM texts are the same literals that initializeMenuItems compares against when it
	 * picks the toggle label.
	 */
	private void showOnSiteOffsiteConfirmation(final boolean isOnSite) {

		AlertDialog.Builder builder = new AlertDialog.Builder(LossHomeDrawer.this);
		if (isOnSite) {
			builder.setMessage(Messages.ONSITE_MESSAGE);
		} else {
			builder.setMessage(Messages.OFFSITE_MESSAGE);
		}
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (isOnSite) {
					createPadDateRecords(CachedInfo._lossId, "On Site", GenericDAO.getLoss(CachedInfo._lossId, "1")
							.get_loss_dt(), "NS");
				} else {
					createPadDateRecords(CachedInfo._lossId, "Off Site", GenericDAO.getLoss(CachedInfo._lossId, "1")
							.get_loss_dt(), "FS");
				}
			}
		});
		builder.setNegativeButton("No", null);
		builder.show();
	}

	/**
	 * Inserts one PAD_DATES row with a new GUID, the current time in on-site format and the
	 * current supervisor as creator. Success switches to the loss list; a failed insert is printed
	 * and the user stays on this screen.
	 */
	private void createPadDateRecords(String propagateId, String siteStatus, String retentionDate, String statusType) {
		String PadDataGuid = StringUtil.getGuid();
		ContentValues values = new ContentValues();
		values.put("GUID_TX", PadDataGuid);
		values.put("NM", siteStatus);
		values.put("TSTAMP", getCurrentDate());
		values.put("TYPE", statusType);
		values.put("ACTIVE", "true");
		values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		Calendar calender = Calendar.getInstance();
		long tstamp = calender.getTimeInMillis();
		@SuppressWarnings("unused")
		Date date = new Date(tstamp);
		values.put("CREATION_DT", StringUtil.getCreationOrUpdateDt());
		values.put("PARENT_ID_NB", propagateId);

		DBHelper dbh = DBInitializer.getDbHelper();
		try {
			dbh.insertRow("PAD_DATES", values);
			Utils.changeActivity(this, LossListActivity.class);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Formats the current moment with StringUtil.formatDateForOnSite for the TSTAMP column.
	 */
	private String getCurrentDate() {
		Calendar calender = Calendar.getInstance();
		long tstamp = calender.getTimeInMillis();
		Date date = new Date(tstamp);
		return StringUtil.formatDateForOnSite(date);
	}

}
