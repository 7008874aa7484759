/*
 * Second step of moving assets from a loss onto a truck: it reads the asset barcodes already
 * chosen from the shared CachedInfo._selectedBarCodes list, and this screen picks the truck. The
 * truck comes from a spinner of known vehicle barcodes, or from a barcode that is typed,
 * camera-scanned or sent by the shared Bluetooth stream processor into the text field. Picking a
 * truck in the spinner copies its barcode into the field. Save or a scan runs doOkClick, which
 * makes sure a vehicle record exists, writes one truck check-in per selected asset and opens the
 * asset tracker menu.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.fenrotix.mitigation.beans.AtContentHolder;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.AssetTrackingUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.btutils.BTEventListener;
import com.fenrotix.mitigation.util.btutils.BTStreamProcessor;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

public class ChkOutLosToTruckSelectActivity extends Activity implements BTEventListener {

	/**
	 * Position 0 is the "--Select--" placeholder; position n maps to _alTrucks.get(n - 1).
	 */
	private Spinner _spnTruckNames;
	private Button _btnBack;
	private Button _btnSave;
	private EditText _etBarCode;
	private String _lossGuid;
	private ArrayList<AtContentHolder> _alTrucks;
	private ImageButton _imgBtnHome;
	private AlertDialog _adlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkoutlosstotruckselect);
		setTitle(R.string.asset_tracker_checkout_from_loss);
		_lossGuid = this.getIntent().getExtras().getString("lossguid");

		_imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
		_imgBtnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChkOutLosToTruckSelectActivity.this, HomeActivity.class);
				startActivity(intent);
			}
		});

		initializeComponents();
		populateTruckSpinner();
		setTitle(R.string.asset_tracker_checkout_from_loss);
		// Only when a Bluetooth socket is cached. The shared processor is created and started
		// once, and its listener is re-pointed here so scans reach submitAction.
		if (CachedInfo._socket != null) {
			if (CachedInfo._btProcessor == null) {
				CachedInfo._btProcessor = new BTStreamProcessor(this);
				Thread t = new Thread(CachedInfo._btProcessor);
				t.start();
			}
			CachedInfo._btProcessor.setEventListener(this);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			moveBack();
			ret = true;
			break;
		default:
			break;
		}
		return ret;
	}

	private void initializeComponents() {
		_etBarCode = (EditText) findViewById(R.id.EditTextBarCode);
		_btnBack = (Button) findViewById(R.id.Button01);
		_btnSave = (Button) findViewById(R.id.Button02);

		_spnTruckNames = (Spinner) findViewById(R.id.SpinnerTruckList);

		// Placeholder listener that populateTruckSpinner replaces once trucks are loaded.
		_spnTruckNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
			}

			public void onNothingSelected(final AdapterView<?> parent) {
			}

		});

		_btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				moveBack();
			}
		});

		_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				doOkClick();
			}
		});

		_etBarCode.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// call intentintegrator if use_camera_scanner is true;
					if (CachedInfo._useCameraScanner) {
						// Opens the camera scan instead of the keyboard only when the camera
						// scanner is enabled; otherwise the touch is left to the field.
						new IntentIntegrator(ChkOutLosToTruckSelectActivity.this).initiateScan(); _adlg = null;
						return true;
					}
				}
				return false;
			}
		});

	}

	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		// Only a non-empty scan result is used; it takes the same path as a Bluetooth scan.
		if (_adlg == null && scanResult != null) {
			// handle scan result
			String contents = scanResult.getContents();
			if (contents != null && contents.length() > 0)
				submitAction(contents);

		}
	}

	/**
	 * An empty barcode makes Save do nothing. Otherwise a vehicle equipment record is created
	 * under a new guid when none exists for the barcode, so the check-in below has a truck to
	 * point at.
	 */
	private void doOkClick() {
		final String bcode = _etBarCode.getText().toString();
		if (!StringUtil.isEmpty(bcode)) {
			if (!GenericDAO.isEquipmentExist(bcode, Constants.ContentTypes.CONS_CATEGOTY_VEHICLE)) {
				final String guid = StringUtil.getGuid();
				AssetTrackingUtils.createNewEquipment(guid, bcode, Constants.ContentTypes.CONS_CATEGOTY_VEHICLE,
						"Vehicle");
			}
			checkInAssetsToTruck();
            Utils.changeActivity(this,AssetTrackerMenuActivity.class);
		}
	}

	/**
	 * For every barcode in the shared selection list, it resolves the truck's guid and barcode,
	 * closes the asset's previous record, writes a container record with status ONTRPT and type
	 * TRUK, and deactivates the asset as a dehu. When the truck list is null or empty, every
	 * _alTrucks.get call throws, so the parent always comes from the barcode field.
	 */
	private void checkInAssetsToTruck() {

		// With the placeholder selected, get(-1) throws, so the catch path always takes the parent
		// from the barcode field. doOkClick only calls this method with a non-empty barcode.
		if (_spnTruckNames.getSelectedItemPosition() == 0) {
			if (StringUtil.isEmpty(_etBarCode.getText().toString())) {
				Utils.showToast(ChkOutLosToTruckSelectActivity.this, "Please select a truck or enter the barcode", 1);
			} else {
				for (final String bcode : CachedInfo._selectedBarCodes) {
					final String guid = StringUtil.getGuid();
					final String ts = StringUtil.getUTCTime();
					final AssetTrackingUtils atUtils = new AssetTrackingUtils(ChkOutLosToTruckSelectActivity.this);
					String parentGuid;
					String parentBarCode;
					try {
						parentGuid = _alTrucks.get(_spnTruckNames.getSelectedItemPosition() - 1)._guidTx;
						parentBarCode = _alTrucks.get(_spnTruckNames.getSelectedItemPosition() - 1)._barCode;
					} catch (Throwable e) {
						// The parent guid comes from the equipment master matching the field's
						// barcode; a new truck is created when no match is found.
						parentBarCode = _etBarCode.getText().toString();
						final AtContentHolder ach = GenericDAO.getEquipmentMasterByBarCode(_etBarCode.getText().toString());
						if (ach != null)
							parentGuid = ach._guidTx;
						else
							parentGuid = createNewTruck();
						e.printStackTrace();
					}

					atUtils.updatePreviousRecord(bcode);
					atUtils.checkAssetIntoContainer(guid, parentGuid, "DEHU",
							parentBarCode, "1", "1", SupervisorInfo.supervisor_pri_acct_cd,
							SupervisorInfo.supervisor_franchise, SupervisorInfo.supervisor_id, bcode,
							"ONTRPT", ts, "CNT", "TRUK");

					deactivateDehu(bcode);

				}
			}
		} else {
			// For example, with the spinner at position 2, the parent is _alTrucks.get(1). If a
			// scan later put a different barcode into the field, the catch path uses the scanned
			// barcode instead.
			for (final String bcode : CachedInfo._selectedBarCodes) {
				final String guid = StringUtil.getGuid();
				final String ts = StringUtil.getUTCTime();
				final AssetTrackingUtils atUtils = new AssetTrackingUtils(ChkOutLosToTruckSelectActivity.this);
				String parentGuid;
				String parentBarCode;
				try {
					// The catch path also applies here if _alTrucks is null, the position is out
					// of range, or the barcode field names a different truck than the spinner.
					parentGuid = _alTrucks.get(_spnTruckNames.getSelectedItemPosition() - 1)._guidTx;
					parentBarCode = _alTrucks.get(_spnTruckNames.getSelectedItemPosition() - 1)._barCode;
					if (!_etBarCode.getText().toString().equals(parentBarCode))
						throw new IllegalStateException("Barcode field differs from selected truck");
				} catch (Throwable e) {
					parentBarCode = _etBarCode.getText().toString();
					final AtContentHolder ach = GenericDAO.getEquipmentMasterByBarCode(_etBarCode.getText().toString());
					if (ach != null)
						parentGuid = ach._guidTx;
					else
						parentGuid = createNewTruck();
					e.printStackTrace();
				}

				atUtils.updatePreviousRecord(bcode);
				atUtils.checkAssetIntoContainer(guid, parentGuid, "DEHU",
						parentBarCode, "1", "1", SupervisorInfo.supervisor_pri_acct_cd,
						SupervisorInfo.supervisor_franchise, SupervisorInfo.supervisor_id, bcode,
						"ONTRPT", ts, "CNT", "TRUK");
				deactivateDehu(bcode);
			}
		}

	}

	/**
	 * Empty barcodes are skipped rather than passed to Utils.deactivateDehu.
	 */
	private void deactivateDehu(String barCode) {
		if (!StringUtil.isEmpty(barCode)) {
			Utils.deactivateDehu(barCode);
		}
	}

	/**
	 * With no trucks the spinner is disabled and gets no adapter. Otherwise the array has one
	 * extra slot for the placeholder: two trucks give a three-entry list.
	 */
	private void populateTruckSpinner() {
		_alTrucks = GenericDAO.getTruckList(Constants.ContentTypes.CONS_CATEGOTY_VEHICLE);
		if (_alTrucks == null || _alTrucks.size() == 0) {
			_spnTruckNames.setEnabled(false);
			return;
		}
		String[] data = new String[_alTrucks.size() + 1];
		data[0] = "--Select--";
		int ktr = 1;
		for (AtContentHolder ach : _alTrucks) {
			data[ktr++] = ach._barCode;
		}

		ArrayAdapter<String> adAapter = new ArrayAdapter<String>(ChkOutLosToTruckSelectActivity.this,
				android.R.layout.simple_spinner_item, data);
		adAapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spnTruckNames.setAdapter(adAapter);
		_spnTruckNames.setAdapter(adAapter);
		// Choosing a real truck copies its barcode into the field, so field and spinner agree and
		// the check-in uses the spinner's entry. Choosing the placeholder leaves the field as it
		// is.
		_spnTruckNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
				if (position > 0)
					_etBarCode.setText(_alTrucks.get(position - 1)._barCode);
			}

			public void onNothingSelected(final AdapterView<?> parent) {
			}

		});
	}

	/**
	 * Returns to the previous truck screen, passing the loss guid back so it can reload the same
	 * loss.
	 */
	private void moveBack() {
		Intent intent = new Intent(this, ChkOutkFromLossToTruck.class);
		intent.putExtra("lossguid", _lossGuid);
		startActivity(intent);
		finish();
	}

	/**
	 * The scanned value replaces the barcode field and Save runs at once; the spinner selection is
	 * left unchanged.
	 */
	@Override
	public void submitAction(String data) {
		_etBarCode.setText(data);
		doOkClick();
	}

	/**
	 * Registers the field's barcode as a new vehicle and returns the value from
	 * createNewEquipment, which the check-in uses as the parent guid.
	 */
	private String createNewTruck() {
		final String guid = StringUtil.getGuid();
		return AssetTrackingUtils.createNewEquipment(guid, _etBarCode.getText().toString(),
				Constants.ContentTypes.CONS_CATEGOTY_VEHICLE, "Vehicle");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
