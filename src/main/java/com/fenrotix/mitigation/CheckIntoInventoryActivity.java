/*
 * Lets the user choose or create a warehouse, then opens AddAssetsToMasterActivity with that
 * warehouse as the parent. A name reaches the barcode field in one of three ways: typing, a camera
 * scan through IntentIntegrator when CachedInfo._useCameraScanner is set, or submitAction. OK
 * creates the WAREHOUSE row when no such warehouse exists, while Go takes an existing name from
 * the spinner. Both paths clear the shared AddAssetsToMasterActivity._alBarCodes list and finish
 * this screen. Scanner mode, the connection flag and the Bluetooth processor are static CachedInfo
 * fields shared with other screens.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;

import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.FlashlightManager;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.btutils.BTEventListener;
import com.fenrotix.mitigation.util.btutils.BTStreamProcessor;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class CheckIntoInventoryActivity extends Activity implements
		View.OnClickListener, BTEventListener {

	private Button _btnOk;
	private EditText _etBarCode;
	/**
	 * Only ever set to null here. onActivityResult fills the barcode field only while it is null,
	 * so clearing it before each scan lets the result through.
	 */
	private AlertDialog _adlg;
	private CheckBox _cbUseCamera;
	private Button _btnGo;
	private Spinner _spnWareHouse;
	private Button _btnBack;
	private Button _btnAsHome;

	private DisplayMetrics dm;
	private ImageButton _imgBtnHome;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectinventory);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		_etBarCode = (EditText) findViewById(R.id.EditTextBarCode);
		_btnOk = (Button) findViewById(R.id.ButtonOk);
		_btnGo = (Button) findViewById(R.id.ButtonGo);
		_btnAsHome = (Button) findViewById(R.id.BtnAsHome);
		_spnWareHouse = (Spinner) findViewById(R.id.Spinner01);

		_btnOk.setOnClickListener(this);
		_btnGo.setOnClickListener(this);

		_btnAsHome.setOnClickListener(this);
		// Go and the spinner start disabled and are enabled below only when populateWareHouseList
		// gave the spinner at least one entry.
		_btnGo.setEnabled(false);
		_spnWareHouse.setEnabled(false);

		_cbUseCamera = (CheckBox) findViewById(R.id.CheckBox01);
		_btnBack = (Button) findViewById(R.id.ButtonBack);
		setLayoutParameters();
		populateWareHouseList();

		if (_spnWareHouse.getCount() > 0) {
			_btnGo.setEnabled(true);
			_spnWareHouse.setEnabled(true);
		}

		_cbUseCamera
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(final CompoundButton buttonView,
							final boolean isChecked) {
						// The flag follows the checkbox state. Checking turns the
						// flashlight on where supported; unchecking turns it off.
						CachedInfo._useCameraScanner = isChecked;
						if (isChecked) {
							if (FlashlightManager.isFlashlightSupported())
								FlashlightManager.enableFlashlight();
						} else
							FlashlightManager.disableFlashlight();
					}
				});

		_imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
		_imgBtnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CheckIntoInventoryActivity.this,
						com.fenrotix.mitigation.HomeActivity.class);
				startActivity(intent);
			}

		});

		// With camera mode on, a touch starts a scan instead of editing. Returning true consumes
		// the event, so the field itself does not handle it.
		_etBarCode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& CachedInfo._useCameraScanner) {
					new IntentIntegrator(CheckIntoInventoryActivity.this).initiateScan();
					_adlg = null;
					return true;
				}
				return false;
			}
		});
		_btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				moveBack();
			}
		});

		// One BTStreamProcessor is shared across screens. It is created and started on its own
		// thread only when a socket exists and none is running yet, and each new screen just
		// registers itself as the event listener.
		if (CachedInfo._socket != null) {
			if (CachedInfo._btProcessor == null) {
				CachedInfo._btProcessor = new BTStreamProcessor(this);
				new Thread(CachedInfo._btProcessor).start();
			}

			CachedInfo._btProcessor.setEventListener(this);
		}
		// Scanner mode cannot be changed while CachedInfo._connected is set.
		if (CachedInfo._connected) {
			_cbUseCamera.setEnabled(false);
		} else {
			_cbUseCamera.setEnabled(true);
		}
	}

	public void onActivityResult(int requestCode, int resultCode,
			final Intent intent) {
		// parseActivityResult gives null for results that are not from the scanner, and a
		// cancelled scan has no contents, so either case leaves the typed text unchanged.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);
		if ((_adlg == null) && scanResult != null) {
			String contents = scanResult.getContents();
			if (contents != null && contents.length() > 0) {
				_etBarCode.setText(contents);
			}
		}

	}

	public void onClick(View v) {
		if (v == _btnOk) {
			handleOkClickEvent();
		} else if (v == _btnAsHome) {
			moveBack();
		} else {
			// Position 0 is the "Select" entry of getWarehouseList, so Go ignores it.
			if (_spnWareHouse.getSelectedItemPosition() > 0) {
				switchToActivity(_spnWareHouse.getSelectedItem().toString());
			}
		}
	}

	/**
	 * Sends the warehouse name as parentBarCode with an empty parentGuid and type WAREHOUSE, after
	 * clearing the shared barcode list, and then finishes this screen.
	 */
	private void switchToActivity(String barcode) {
		AddAssetsToMasterActivity._alBarCodes.clear();
		Intent _in = new Intent(this, AddAssetsToMasterActivity.class);
		_in.putExtra("parentGuid", "");
		_in.putExtra("parentBarCode", barcode);
		_in.putExtra("parentType", "WAREHOUSE");
		startActivity(_in);
		finish();
	}

	/**
	 * A null or empty list leaves the spinner without an adapter, so its count is 0 and onCreate
	 * keeps Go disabled.
	 */
	private void populateWareHouseList() {
		String[] wareHouseList = GenericDAO.getWarehouseList();
		if (wareHouseList != null && wareHouseList.length > 0) {
			ArrayAdapter aa = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, wareHouseList);
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_spnWareHouse.setAdapter(aa);
		} else {
			_spnWareHouse.setAdapter(null);
		}
	}

	private boolean isWareHouseExists(String name) {
		return GenericDAO.isWareHouseExists(name);
	}

	/**
	 * The name is stored in the SERIAL column. An insert failure is only printed, and
	 * handleOkClickEvent still switches to the next screen.
	 */
	private void creteNewWareHouse(String name) {
		ContentValues cVl = new ContentValues();
		cVl.put("SERIAL", name);
		DBHelper helper = DBInitializer.getDbHelper();
		try {
			helper.insertRow("WAREHOUSE", cVl);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public boolean onKeyDown(int key, KeyEvent e) {
		if (key == KeyEvent.KEYCODE_BACK) {
			moveBack();
			return true;
		}
		return false;
	}

	private void moveBack() {
		Utils.changeActivity(this, QuickmenuTabActivity.class);
	}

	/**
	 * Puts the given text in the field and runs the same path as pressing OK, so empty text does
	 * nothing.
	 */
	public void submitAction(String str) {
		_etBarCode.setText(str);
		handleOkClickEvent();
	}

	/**
	 * Portrait passes the real width and height, scaling sizes by their ratio. Landscape or a
	 * square screen passes 1 and 1, which is ratio 1.
	 */
	private void setLayoutParameters() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		if (dm.widthPixels < dm.heightPixels) {
			setWidthPixels(dm.widthPixels, dm.heightPixels);
		} else {
			setWidthPixels(1, 1);
		}
	}

	/**
	 * All arithmetic is integer. On a 480x800 portrait screen the field is 480*240/800 = 144 px
	 * wide with a 45 px margin, and each button is 72 by 36 before multiplying by density. With 1
	 * and 1 the field is 240 px with a 75 px margin. The three buttons share one LayoutParams
	 * object.
	 */
	private void setWidthPixels(int width, int height) {
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(width
				* 240 / height, TableRow.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(width * 75 / height, 0, 0, 0);
		_etBarCode.setLayoutParams(layoutParams);

		layoutParams = new TableRow.LayoutParams((int) (width * 120 / height * dm.density),
				(int) (width * 60 / height * dm.density));

		_btnBack.setLayoutParams(layoutParams);
		_btnGo.setLayoutParams(layoutParams);
		_btnOk.setLayoutParams(layoutParams);
	}

	private void handleOkClickEvent() {
		if (!StringUtil.isEmpty(_etBarCode.getText().toString())) {
			AddAssetsToMasterActivity._alBarCodes.clear();
			String newWareHouse = _etBarCode.getText().toString();
			if (!isWareHouseExists(newWareHouse)) {
				creteNewWareHouse(newWareHouse);
			}
			switchToActivity(newWareHouse);
		}
	}

	/**
	 * When a rotation is delivered here instead of recreating the screen, the field and button
	 * sizes are recomputed for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setLayoutParameters();
	}

}
