/*
 * Main menu of the timecard part: five fixed options, each with its own icon, lead to the work
 * order, dispatch and settings screens or run an outgoing sync. When the boolean extra
 * downloadnonjobs is true, onCreate also starts downloads of work order types and of GPS and sync
 * info. Both the home image button and the back key go to the mitigation HomeActivity.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mica.timecard.handlers.GpsExportHandler;
import com.fenrotix.mica.timecard.handlers.WoTypeDownloadHandler;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mica.timecard.utils.OutgoingQueueProcessor;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;

import java.util.Timer;

public class HomeActivity extends Activity {
	/**
	 * Public static timer shared across the app; nothing here reads or sets it.
	 */
	public static Timer _tmr = null;
	/**
	 * The order matters: indexes must match the constants below, which drive both click routing
	 * and icons.
	 */
	private String[] _options = { "My Work Orders", "Create New Work Order",
			"Dispatch Work Order", "Settings", "Sync" };

	private static final int MY_WOS = 0;
	private static final int CREATE_NEW_WO = 1;
	private static final int DISPATCH_WO = 2;
	private static final int SETTINGS = 3;
	private static final int SYNC_DATA = 4;
	private boolean _doDownload;
	private ImageButton _imgBtnHome;
	private ListView _lView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// With no extras, getExtras() returns null and the call throws. The throw is caught,
		// leaving _doDownload false.
		try {
			_doDownload = getIntent().getExtras().getBoolean("downloadnonjobs");
		} catch (Throwable t) {
		}

		_lView = (ListView) findViewById(R.id.ListView01);
		_lView.setAdapter(new IconicAdapter());
		_lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				handleEvent(position);
			}
		});
		_imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
		_imgBtnHome.setOnClickListener(new  View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Utils.changeActivity(HomeActivity.this, com.fenrotix.mitigation.HomeActivity.class);
			}
		});
		CachedInfo._lastActivity=this;

		// Both downloads are started one after the other, each given this activity.
		if (_doDownload) {
			// download wo types
			WoTypeDownloadHandler wdh = new WoTypeDownloadHandler(this);
			wdh.downloadWoTypes();

			// download gps freq and other sync details
			GpsExportHandler geh = new GpsExportHandler(this);
			geh.downloadGpsAndSyncInfo();
		}
	}

	/**
	 * Maps the clicked position to a constant, so position 2, for example, opens
	 * DispatchActivityScreen1. Every screen switch finishes this menu, while Sync stays on it.
	 */
	private void handleEvent(int selection) {
		switch (selection) {
			case MY_WOS:
				switchActivity(MyWoListActivity.class, true);
				break;
			case CREATE_NEW_WO:
				switchActivity(FlyWoSelectActivity.class, true);
				break;
			case DISPATCH_WO:
				switchActivity(DispatchActivityScreen1.class, true);
				break;
			case SETTINGS:
				switchActivity(SettingsMenuActivity.class, true);
				break;
			case SYNC_DATA:
				exportData();
				break;
			default:
				break;
		}
	}

	/**
	 * Hands queued outgoing messages to an OutgoingQueueProcessor built with this activity.
	 */
	private void exportData() {
		OutgoingQueueProcessor oq = new OutgoingQueueProcessor(this);
		oq.processOutgoingMessage();
	}

	@SuppressWarnings("unchecked")
	private void switchActivity(Class cls, boolean finishCurrentActivity) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		if (finishCurrentActivity) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back leaves for the mitigation home screen rather than closing this menu.
			Utils.changeActivity(this, com.fenrotix.mitigation.HomeActivity.class);
			return true;
		}
		return false;
	}

	/**
	 * Draws each option with its label and its icon, both chosen by position.
	 */
	class IconicAdapter extends ArrayAdapter {
		IconicAdapter() {
			super(HomeActivity.this, R.layout.row, _options);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, and convertView is not reused.
			View row = getLayoutInflater().inflate(R.layout.row, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText(_options[position]);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			setIcon(icon, position);
			return (row);
		}

		/**
		 * Position 5 has an icon case, but the adapter holds only the five entries of _options
		 * (positions 0 to 4).
		 */
		private void setIcon(ImageView icon, int position) {
			switch (position) {
				case MY_WOS:
					icon.setImageResource(R.drawable.mywos);
					break;
				case CREATE_NEW_WO:
					icon.setImageResource(R.drawable.create_newwo);
					break;
				case DISPATCH_WO:
					icon.setImageResource(R.drawable.dispatch);
					break;
				case SETTINGS:
					icon.setImageResource(R.drawable.settings);
					break;
				case SYNC_DATA:
					icon.setImageResource(R.drawable.sync);
					break;
				case 5:
					icon.setImageResource(R.drawable.about);
				default:
					break;
			}
		}
	}
}
