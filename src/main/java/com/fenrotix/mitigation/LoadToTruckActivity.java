/*
 * Lets the user pick or create the truck that assets get loaded onto, then opens
 * AddAssetsToMasterActivity with that truck as parent. A truck comes from one of three places: a
 * barcode typed in and confirmed with Next, a barcode from the camera scanner or the Bluetooth
 * stream (both go through submitAction), or a row picked in the spinner of known trucks. The
 * spinner reads the trucks from GenericDAO through the cache in _alTrucks, which clearTruckList
 * empties so the next read reloads. Every path clears AddAssetsToMasterActivity._alBarCodes,
 * passes the parent GUID, barcode and type "TRUCK", and finishes this activity.
 */
package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.fenrotix.mitigation.beans.AtContentHolder;
import com.fenrotix.mitigation.ui.event.TruckDownloadHandler;
import com.fenrotix.mitigation.util.AssetTrackingUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.FlashlightManager;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.btutils.BTEventListener;
import com.fenrotix.mitigation.util.btutils.BTStreamProcessor;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

public class LoadToTruckActivity extends android.app.Activity implements
		BTEventListener {
	private Button _btnNext;
	private Button _btnAssetMenu;
	private Button _btnHome;
	private EditText _etBarCode;
	private AlertDialog _adlg;
	private Spinner _spnTruckNames;
	private Button _btnDownload;
	private ImageButton _imgBtnHome;
	private ArrayList<AtContentHolder> _alTrucks;
	private CheckBox _cbUseCamera;
	private DisplayMetrics dm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadtotruck);
		setTitle("Load to truck");
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		initializeComponents();

		// With an open Bluetooth socket, one shared BTStreamProcessor is created and started on
		// its own thread only once. Each new instance of this activity registers itself as the
		// listener, so the BTEventListener callback submitAction reaches the screen on display.
		if (CachedInfo._socket != null) {
			if (CachedInfo._btProcessor == null) {
				CachedInfo._btProcessor = new BTStreamProcessor(this);
				(new Thread(CachedInfo._btProcessor)).start();
			}
			
			CachedInfo._btProcessor.setEventListener(this);
		}
		
		this._btnNext.requestFocus();
	}

	private void initializeComponents() {
		_etBarCode = (EditText) this.findViewById(R.id.EditTextBarCode);
		_btnNext = (Button) this.findViewById(R.id.ButtonNext);
		_btnAssetMenu = (Button) this.findViewById(R.id.ButtonAssetMenu);
		_btnHome = (Button) this.findViewById(R.id.BtnAsHome);
		_imgBtnHome = (ImageButton) this.findViewById(R.id.BtnWoHome);
		_imgBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent _intent = new Intent(LoadToTruckActivity.this,
						HomeActivity.class);
				LoadToTruckActivity.this.startActivity(_intent);
			}
		});
		_btnDownload = (Button) this.findViewById(R.id.ButtonDownload);
		_spnTruckNames = (Spinner) this.findViewById(R.id.SpinnerTruckList);
		_cbUseCamera = (CheckBox) this.findViewById(R.id.CheckBox01);
		// While CachedInfo._connected is set the camera option stays disabled, so the connected
		// reader is the scan source.
		if (CachedInfo._connected)
			_cbUseCamera.setEnabled(false);
		else
			_cbUseCamera.setEnabled(true);

		_btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveBack();

			}
		});

		_cbUseCamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The flag is shared through CachedInfo and read by the barcode field's touch
				// handler. The flashlight is only turned on where it is supported.
				CachedInfo._useCameraScanner = isChecked;
				if (isChecked) {
					if (FlashlightManager.isFlashlightSupported())
						FlashlightManager.enableFlashlight();
				} else
					FlashlightManager.disableFlashlight();
			}
		});

		this._btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtil.isEmpty(_etBarCode.getText().toString()))
					createTruckToList(_etBarCode.getText().toString());
				else
					Utils.showToast(LoadToTruckActivity.this,"Barcode is required", 1);				 
			}
		});

		// setTruckList returns null when there are no trucks, and in that case the spinner keeps
		// no adapter. The second call reuses the list already cached in _alTrucks.
		if (this.setTruckList() != null && this.setTruckList().length > 0) {
			setSpinnerAdapter();
		}

		_spnTruckNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos,
					long id) {
				// The spinner position includes the "--Select--" entry at index 0, which
				// handleEvent(int) ignores.
				handleEvent(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		_btnAssetMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == _btnAssetMenu)
					moveBack();
			}
		});

		_etBarCode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// In camera mode a touch starts the ZXing scan and consumes the event, so no
				// keyboard editing happens. Otherwise the touch passes through to the normal field
				// behaviour.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (CachedInfo._useCameraScanner) {
						// Clearing _adlg allows onActivityResult to submit the scanned code, since
						// it only acts while _adlg is null.
						new IntentIntegrator(LoadToTruckActivity.this).initiateScan(); _adlg = null;
						return true;
					}
					return false;
				}
				return false;
			}
		});

		_btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadTrucks();
				// Enables or disables the spinner from the cached truck list as it stands right
				// after the download is started.
				setDropDownState();
			}
		});
	}

	private void setDropDownState() {
		ArrayList<AtContentHolder> alTrucks = this.getTruckList();
		if (alTrucks != null && alTrucks.size() != 0) {
			_spnTruckNames.setEnabled(true);
		} else
			_spnTruckNames.setEnabled(false);

	}

	/**
	 * Setting the list to null makes the next getTruckList reload it from GenericDAO.
	 */
	private void clearTruckList() {
		if (_alTrucks != null) _alTrucks.clear();
		_alTrucks = null;
	}

	public void setSpinnerAdapter() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinnerlayout, setTruckList());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spnTruckNames.setAdapter(adapter);

	}

	private void downloadTrucks() {
		TruckDownloadHandler _truckDL = new TruckDownloadHandler(this);
		_truckDL.execute("");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult _scanResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);
		if (_adlg == null && _scanResult != null) {
			String barCode = _scanResult.getContents();
			// A cancelled scan or empty contents are ignored. Otherwise the code goes through the
			// same path as a Bluetooth read.
			if (barCode != null && barCode.length() > 0) {
				submitAction(barCode);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the quick menu instead of finishing this activity. Every other key returns
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
			return true;
		}
		return false;
	}

	private void moveBack() {
		Utils.changeActivity(this, QuickmenuTabActivity.class);
	}

	private String createNewTruck() {
		// Registers a new vehicle with a fresh GUID and the field's barcode, and returns its GUID.
		return AssetTrackingUtils.createNewEquipment(StringUtil.getGuid(), _etBarCode.getText().toString(), Constants.ContentTypes.CONS_CATEGOTY_VEHICLE,"Vehicle");
	}

	private boolean isTruckExists() {
		return (GenericDAO.isEquipmentExist(_etBarCode.getText().toString(),Constants.ContentTypes.CONS_CATEGOTY_VEHICLE));
	}

	private void createTruckToList(String barCode) {
		// A null GUID from Utils.createTruckToList stops here, without refreshing the list or
		// leaving the screen.
		String guid = Utils.createTruckToList(barCode);
        if(guid ==  null)
        	return;        
        // Dropping the cache forces a reload, so the rebuilt spinner includes the new truck.
        this.clearTruckList();
        if (this.setTruckList() != null) this.setSpinnerAdapter();
        AddAssetsToMasterActivity._alBarCodes.clear();
		Intent intent = new Intent(this, AddAssetsToMasterActivity.class);
		intent.putExtra("parentGuid",guid);
		intent.putExtra("parentBarCode", _etBarCode.getText().toString());
		intent.putExtra("parentType", "TRUCK");
		startActivity(intent);
		finish();
	}

	private void handleEvent() {
		String guid = null;
		// An unknown barcode is created as a new vehicle and also recorded in the TRUCK_LIST
		// table. Failures of that insert are swallowed, so navigation still happens with the new
		// GUID.
		if (!isTruckExists()) {
			// An empty field with no matching truck does nothing.
			if (StringUtil.isEmpty(_etBarCode.getText().toString()))
				return;
			guid = createNewTruck();
			try
			{
				ContentValues newRow = new ContentValues();
				newRow.put("SERIAL", _etBarCode.getText().toString());
				DBInitializer.getDbHelper()
	    		.insertRow("TRUCK_LIST", newRow);
			}
			catch(Throwable e)
			{
			}
		} else {
		  // For a known barcode the existing equipment's GUID becomes the parent.
		  guid = GenericDAO.getEquipmentMasterByBarCode(_etBarCode.getText().toString()).get_guidTx();
		}
		AddAssetsToMasterActivity._alBarCodes.clear();
		Intent intent = new Intent(this, AddAssetsToMasterActivity.class);
		intent.putExtra("parentGuid",guid);
		intent.putExtra("parentBarCode", _etBarCode.getText().toString());
		intent.putExtra("parentType", "TRUCK");
		Utils.changeActivity(this, intent);		
		finish();
	}

	private void handleEvent(int pos) {

		// Position p maps to list index p-1. For example, with trucks [A, B] the spinner shows
		// ["--Select--", A, B], and picking position 2 opens truck B from index 1.
		if (pos >= 1) {
			String guid = null;
			String bc = null;
			Intent intent = new Intent(this, AddAssetsToMasterActivity.class);
			bc = this.getTruckList().get(pos - 1).get_barCode();
			guid = this.getTruckList().get(pos - 1).get_guidTx();
			AddAssetsToMasterActivity._alBarCodes.clear();
			intent.putExtra("parentGuid",guid);
			intent.putExtra("parentBarCode", bc);
			intent.putExtra("parentType", "TRUCK");
			Utils.changeActivity(this, intent);
			finish();
			this.clearTruckList();
		}
	}

	@Override
	public void submitAction(String barCode) {
		// Puts the received barcode into the field first, because handleEvent() reads it from
		// there.
		_etBarCode.setText(barCode);
		handleEvent();
	}

	private ArrayList<AtContentHolder> getTruckList() {
		// Lazy load: the DAO is queried only while the cache is null, and clearTruckList resets
		// it.
		if (_alTrucks == null) {
			_alTrucks = GenericDAO.getTruckList();
		}
		return _alTrucks;
	}

	/**
	 * Also enables the spinner when trucks exist and disables it otherwise. It returns null for an
	 * empty or null list.
	 */
	private String[] setTruckList() {
		ArrayList<AtContentHolder> alTrucks = this.getTruckList();
		if (alTrucks != null && alTrucks.size() != 0) {
			_spnTruckNames.setEnabled(true);
		} else {
			_spnTruckNames.setEnabled(false);
			return null;
		}

		// The labels are shifted by one so that index 0 holds the placeholder. For example, 3
		// trucks give an array of 4.
		int count = 1;
		String[] sAl = new String[alTrucks.size() + 1];
		sAl[0] = "--Select--";
		for (AtContentHolder ach : alTrucks) {
			sAl[count++] = ach.get_barCode();
		}
		return sAl;
	}
}
