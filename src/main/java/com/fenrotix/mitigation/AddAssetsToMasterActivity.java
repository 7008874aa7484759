/*
 * Builds a checklist of asset barcodes and, on Done, records each checked asset into one parent
 * container: a truck, a loss or inventory, depending on the intent extras. Barcodes arrive three
 * ways: typed into the field, filled in from a ZXing camera scan in onActivityResult, or delivered
 * by the shared Bluetooth stream processor through submitAction. The static _alBarCodes list
 * outlives each activity instance, and onCreate redraws rows from it. checkBoxes() and tableRows()
 * stay index-aligned so that a row click toggles its own checkbox. The loss and equipment helpers
 * near the end forward data to the FindAssets dialog, so they need the dialog that Search opened.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrotix.mitigation.beans.AtContentHolder;
import com.fenrotix.mitigation.beans.AtContentHolderDetails;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SearchEquipInfo;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.FindAssets;
import com.fenrotix.mitigation.util.AssetTrackingUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.FlashlightManager;
import com.fenrotix.mitigation.util.ServiceRecordScheduler;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.btutils.BTEventListener;
import com.fenrotix.mitigation.util.btutils.BTStreamProcessor;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * One listener object handles three kinds of events: clicks on the buttons, row checkboxes and
 * rows; the select-all check change; and barcodes from the Bluetooth reader.
 */
public class AddAssetsToMasterActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, BTEventListener {
	private CheckBox _cbSelectAll;
	private Button _btnOk;
	private Button _btnDone;
	private EditText _etBarCode;
	private Button _btnBack;
	/**
	 * One toggle button per barcode, rebuilt by populateList inside _tlRowHolder.
	 */
	private ToggleButton[] _tbAssets;
	/**
	 * Parallel to _assetsTableRows: entry i is the checkbox of row i, which is what highlightRow
	 * relies on.
	 */
	private ArrayList<CheckBox> _assetsCheckBoxes;
	private ArrayList<TableRow> _assetsTableRows;
	private TableLayout _tlRowHolder;
	private CheckBox _cbUseCamera;
	private AlertDialog _adlg;
	private TextView _tvMsg;
	/**
	 * Static and public, so barcodes survive leaving and reopening this screen; only the add
	 * methods change it, and they reject duplicates.
	 */
	public static ArrayList<String> _alBarCodes = new ArrayList<String>();
	/**
	 * These parent values are static, so if the extras cannot be read, the values from the
	 * previous launch stay in effect.
	 */
	private static String _parentGuid = null;
	private static String _parentBarCode = null;
	private static String _parentType = null;
	private static String _lossNm = null;
	private DisplayMetrics dm;
	private Button _btnSearch;
	private FindAssets fAsset;
	/**
	 * Scratch objects reused by populateList and getImageWidth while building the portrait toggle
	 * backgrounds.
	 */
	private Matrix matrix;
	private Bitmap bitmap;
	private Bitmap resizedBitmap;
	private float scale;
	private Drawable drawable;
	private StateListDrawable states;
	public ArrayList<Loss> _lossList;
	private ImageButton _imgBtnHome;
	/**
	 * When true, Done also deactivates each checked barcode through Utils.deactivateDehu after
	 * checking it in.
	 */
	public boolean _isCheckOutFromLoss = false;
	private LinearLayout lnAssetsList;
	

	/**
	 * Holds the last result of getContentHolderDetails; it is reset to null on each call.
	 */
	private ArrayList<AtContentHolderDetails> alContentHolderDetails;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addassettomaster);

		dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Density is kept for getImageWidth, which divides bitmap sizes by it.
		scale = dm.density;

		_cbSelectAll = (CheckBox) findViewById(R.id.CbSelAll);

		_cbSelectAll.setOnCheckedChangeListener(this);

		_etBarCode = (EditText) findViewById(R.id.EditTextBarCode);

		_btnOk = (Button) findViewById(R.id.ButtonOk);

		_btnBack = (Button) findViewById(R.id.ButtonBack);

		_btnSearch = (Button) findViewById(R.id.ButtonSearch);
		
		_btnDone = (Button) findViewById(R.id.ButtonDone);

		_cbUseCamera = (CheckBox) findViewById(R.id.CheckBox01);
		
		lnAssetsList = (LinearLayout) findViewById(R.id.LnAssetList);
		
		// Run before any row is added: it clears tableRows() and sizes the header row, then
		// showPickedUpEquipments redraws the barcodes still held in the static list.
		refreshAssetListTable();
		showPickedUpEquipments();

		_cbUseCamera
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The choice is stored in CachedInfo because the barcode field's touch
						// handler reads it from there; the flashlight follows the checkbox when
						// the device supports one.
						CachedInfo._useCameraScanner = isChecked;

						if (isChecked) {
							if (FlashlightManager.isFlashlightSupported()) {
								FlashlightManager.enableFlashlight();
							}
						} else {
							FlashlightManager.disableFlashlight();
						}
					}
				});

		_imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
		_imgBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AddAssetsToMasterActivity.this,
						HomeActivity.class);
				startActivity(intent);
			}
		});

		// With camera scanning on, a touch on the field starts the ZXing scan instead of editing
		// and consumes the event. Clearing _adlg lets onActivityResult accept the result.
		_etBarCode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN
						&& CachedInfo._useCameraScanner) {
					new IntentIntegrator(AddAssetsToMasterActivity.this).initiateScan();
					_adlg = null;
					return true;
				}
				return false;
			}
		});

		_tvMsg = (TextView) findViewById(R.id.TextView03);

		_btnOk.setOnClickListener(this);
		_btnSearch.setOnClickListener(this);
		_btnDone.setOnClickListener(this);
		// Done stays hidden until at least one barcode exists (see showButtonVisibility and
		// populateList).
		_btnDone.setVisibility(View.GONE);

		_tlRowHolder = (TableLayout) findViewById(R.id.TableLayout01);

		// Any failure here, for example missing extras, is swallowed.
		try {
			_parentGuid = getIntent().getExtras().getString("parentGuid");
			_parentBarCode = getIntent().getExtras().getString("parentBarCode");
			_parentType = getIntent().getExtras().getString("parentType");
			_lossNm = getIntent().getExtras().getString("lossNm");
		} catch (Throwable e) {

		}

		// Any type other than LOSS or TRUCK, including null, is treated as inventory, both here
		// and in moveBack and Done.
		if ("LOSS".equalsIgnoreCase(_parentType)) {
			_tvMsg.setText("You are moving assets to loss # " + _lossNm);
		} else if ("TRUCK".equalsIgnoreCase(_parentType)) {
			_tvMsg.setText("You are putting assets to truck # " + _parentBarCode);
		} else {
			_tvMsg.setText("You are moving assets to inventory # "
					+ _parentBarCode);
		}

		_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveBack();
			}
		});

		// The processor thread is created and started only once per process; later screens just
		// re-point its listener to themselves so that submitAction receives the scans.
		if (CachedInfo._socket != null) {
			if (CachedInfo._btProcessor == null) {
				CachedInfo._btProcessor = new BTStreamProcessor(this);
				new Thread(CachedInfo._btProcessor).start();
			}

			CachedInfo._btProcessor.setEventListener(this);
		}

		// The camera option is locked while a Bluetooth scanner is connected.
		if (CachedInfo._connected) {
			_cbUseCamera.setEnabled(false);
		} else {
			_cbUseCamera.setEnabled(true);
		}
	}
	
	/**
	 * Adds a checklist row for each barcode kept from an earlier visit, in list order.
	 */
	private void showPickedUpEquipments(){
		for (String barcode : _alBarCodes) {
    		buildTableRow(barcode);
    	}
	}

	/**
	 * parseActivityResult yields null for requests that are not scans. The result is used only
	 * when _adlg is null, and an empty scan is ignored; the text lands in the field and still
	 * needs OK to be added.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);
		if (_adlg == null) {
			if (scanResult != null) {
				String ls_RFID = scanResult.getContents();

				if (ls_RFID != null && ls_RFID.length() > 0) {
					_etBarCode.setText(ls_RFID);
				}
			}
		}
	}

	public void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		// CheckBox is tested first because a CheckBox is also a Button, so the Button branch would
		// otherwise capture it.
		if (v instanceof CheckBox) {
			CheckBox checkBox = (CheckBox) v;

			for (int i = 0, count = checkBoxes().size(); i < count; i++) {
				CheckBox chkBox = checkBoxes().get(i);
				if (checkBox == chkBox) {
					chkBox.setChecked(checkBox.isChecked());
				}
			}
		} else if (v instanceof Button) {
			Button btn = (Button) v;

			if (btn == _btnOk) {
				addAssetsToTableList();
				showButtonVisibility();
			} else if (btn == _btnDone) {
				if (checkBoxes() == null) {
					return;
				}

				// At least one row must be checked, otherwise a message is shown and nothing is
				// recorded.
				boolean isItemSelected = false;

				for (int i = 0, count = checkBoxes().size(); i < count; i++) {
					CheckBox chkBox = checkBoxes().get(i);

					if (chkBox.isChecked()) {
						isItemSelected = true;
					}
				}

				if (!isItemSelected) {
					try {
						Utils.showFailedMessage(AddAssetsToMasterActivity.this,
								"Please select at least one item to add");
					} catch (Throwable e) {
						e.printStackTrace();
					}

					return;
				}
				
				for (int i = 0, count = checkBoxes().size(); i < count; i++) {
					CheckBox chkBox = checkBoxes().get(i);

					if (chkBox.isChecked()) {
						// Each row checkbox carries its barcode as its tag.
						String barCodeId = (String) chkBox.getTag();
						
						// For each checked barcode, the previous record is closed first, then a
						// new record is written with a fresh guid and the current UTC time.
						AssetTrackingUtils assets = new  AssetTrackingUtils(this);
						
						//update previous record
						assets.updatePreviousRecord(barCodeId);
						
						String guid = StringUtil.getGuid();
						String serverDateTime = StringUtil.getUTCTime();
						String entityCatCd=null;
						
						// If the barcode is absent from the equipment master, a new master entry
						// with category "Equipment" is created before the check-in, so unknown
						// barcodes are accepted.
						AtContentHolder ach=GenericDAO.getEquipmentMasterByBarCode(barCodeId);
						if(ach !=null){
							entityCatCd=ach.get_entityCatCode();
							}
						// TRUCK passes the truck's guid and barcode, the vehicle content type and
						// status ONTRPT; LOSS passes the loss guid, an empty barcode, LOS and
						// ONSITE; inventory passes an empty parent guid, category "DEHU" whatever
						// the lookup found, the parent barcode and ININVT.
						if ("TRUCK".equalsIgnoreCase(_parentType)) {
							if(entityCatCd !=null){
							assets.checkAssetIntoContainer(guid, _parentGuid, 
														   entityCatCd, _parentBarCode, "1", "1",SupervisorInfo.supervisor_pri_acct_cd, 
									                       SupervisorInfo.supervisor_franchise, 
									                       SupervisorInfo.supervisor_id, 
									                       Constants.ContentTypes.CONS_CATEGOTY_VEHICLE, barCodeId, 
									                       "ONTRPT", serverDateTime, "CNT", "TRUCK");
							}else{
								AssetTrackingUtils.createNewEquipment(StringUtil.getGuid(), barCodeId, "Equipment", "Equipment");
								entityCatCd = "Equipment";
								assets.checkAssetIntoContainer(guid, _parentGuid, 
										   entityCatCd, _parentBarCode, "1", "1",SupervisorInfo.supervisor_pri_acct_cd, 
										   SupervisorInfo.supervisor_franchise, 
										   SupervisorInfo.supervisor_id, 
										   Constants.ContentTypes.CONS_CATEGOTY_VEHICLE, barCodeId, 
										   "ONTRPT", serverDateTime, "CNT", "TRUCK");
							}
						} else if("LOSS".equalsIgnoreCase(_parentType)){
							if(entityCatCd !=null){
								assets.checkAssetIntoContainer(guid, _parentGuid, entityCatCd, "", "1", "1",SupervisorInfo.supervisor_pri_acct_cd, 
									    SupervisorInfo.supervisor_franchise, SupervisorInfo.supervisor_id, 
									    "LOS", barCodeId, "ONSITE", serverDateTime, "LOS",
									    "LOS");
								}else{
									AssetTrackingUtils.createNewEquipment(StringUtil.getGuid(), barCodeId, "Equipment", "Equipment");
									entityCatCd = "Equipment";
									assets.checkAssetIntoContainer(guid, _parentGuid, entityCatCd, "", "1", "1",SupervisorInfo.supervisor_pri_acct_cd, 
										    SupervisorInfo.supervisor_franchise, SupervisorInfo.supervisor_id, 
										    "LOS", barCodeId, "ONSITE", serverDateTime, "LOS",
										    "LOS");
								}
						}else {
							if(entityCatCd !=null){
                               assets.checkAssetIntoContainer(guid, "", "DEHU", _parentBarCode, "1", "1",SupervisorInfo.supervisor_pri_acct_cd, 
                            		   SupervisorInfo.supervisor_franchise, SupervisorInfo.supervisor_id, 
                            		   "CNT", barCodeId, "ININVT", serverDateTime, "CNT", "CNT");
							}else{
								AssetTrackingUtils.createNewEquipment(StringUtil.getGuid(), barCodeId, "Equipment", "Equipment");
								assets.checkAssetIntoContainer(guid, "", "DEHU", _parentBarCode, "1", "1",SupervisorInfo.supervisor_pri_acct_cd, 
			                            	   SupervisorInfo.supervisor_franchise, SupervisorInfo.supervisor_id, 
			                            		   "CNT", barCodeId, "ININVT", serverDateTime, "CNT", "CNT");
							}
						}
						
						if (_isCheckOutFromLoss) {
							Utils.deactivateDehu(barCodeId);
						}
					}
				}

				// The first Done press starts a single Timer: the first run after 2 * 60000 = 120000 ms,
				// then every 5 * 60000 = 300000 ms.
				updateAssetsAtRegularInterval();
				// Only the view lists are emptied; _alBarCodes keeps its entries, which
				// showPickedUpEquipments redraws on the next visit.
				clearAll();
				
				// The saved index tells QuickmenuTabActivity which tab to open.
				Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._assetTabActivity));

				Utils.changeActivity(this, QuickmenuTabActivity.class);
			} else if (btn == _btnSearch) {
				// Clearing the cached losses makes the dialog start without old search results.
				// One FindAssets instance is reused while open; dismissing it nulls fAsset, so the
				// next Search builds a new one.
				CachedInfo._vLosses = null;

				if (fAsset == null) {
					fAsset = new FindAssets(this);
				}

				fAsset.show();

				fAsset.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						fAsset = null;
					}
				});
			}
		} else {
			highlightRow(v);
		}
	}

	private void clearAll() {
		checkBoxes().clear();
		tableRows().clear();
	}

	/**
	 * Done shows once any barcode is listed; for example, one barcode makes it visible and zero
	 * hides it.
	 */
	public void showButtonVisibility() {
		if (_alBarCodes.size() > 0) {
			_btnDone.setVisibility(View.VISIBLE);
		} else {
			_btnDone.setVisibility(View.GONE);
		}
	}

	/**
	 * Finds the clicked row's index and flips the checkbox at the same index; for example, a click
	 * on the third row toggles checkBoxes().get(2). Errors are printed and ignored.
	 */
	private void highlightRow(View v) {
		try {
			for (int i = 0, count = tableRows().size(); i < count; i++) {
				TableRow tblRow = tableRows().get(i);

				if (v.equals(tblRow)) {
					CheckBox chk = checkBoxes().get(i);

					if (chk.isChecked()) {
						chk.setChecked(false);
					} else {
						chk.setChecked(true);
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static, so every instance shares one schedule per process.
	 */
	private static Timer _assetTimer = null;

	/**
	 * A second call returns at once, so repeated Done presses never stack timers.
	 */
	private void updateAssetsAtRegularInterval() {
		if (_assetTimer != null) {
			return;
		}
		_assetTimer = new Timer();
		_assetTimer.scheduleAtFixedRate(new ServiceRecordScheduler(), 2 * 60000,
				5 * 60000);
	}

	/**
	 * An empty field or a barcode already listed is ignored; for example, scanning "A1" twice
	 * leaves one row. The field is cleared after a successful add.
	 */
	private void addAssetsToTableList() {
		if (StringUtil.isEmpty(_etBarCode.getText().toString())
				|| _alBarCodes.contains(_etBarCode.getText().toString())) {
			return;
		}
		_alBarCodes.add(_etBarCode.getText().toString());
		buildTableRow(_etBarCode.getText().toString());
		_etBarCode.setText("");

	}

	/**
	 * Drops the rows below the header, printing any failure and carrying on, then adds a row for
	 * each barcode in _alBarCodes.
	 */
	public void buildTableRow() {
		try {
			lnAssetsList.removeViews(1, lnAssetsList.getChildCount());
		} catch (Throwable e) {
			e.printStackTrace();
		}

		for (String barcode : _alBarCodes) {
			buildTableRow(barcode);
		}
	}

	/**
	 * The new row is appended to tableRows() right after its checkbox was appended to
	 * checkBoxes(), which keeps both lists aligned.
	 */
	private void buildTableRow(String barcode) {
		tableRows().add(addAvailableAreaRow(lnAssetsList, barcode));
	}

	/**
	 * Builds the cells checkbox, barcode, blank. The checkbox tag holds the barcode that Done
	 * reads back. Making the row clickable sends its clicks to onClick's last branch and so to
	 * highlightRow.
	 */
	private TableRow addAvailableAreaRow(LinearLayout tblAssetsList,
			String barcode) {
		int width = dm.widthPixels;

		TableRow tblRow = new TableRow(this);

		UIUtils.setTableRowLayout(tblRow);

		CheckBox chkBox = UIUtils.addCheckBoxToList(tblRow, this, "", "", width, 3);
		chkBox.setTag(barcode);
		chkBox.setOnClickListener(this);

		checkBoxes().add(chkBox);

		UIUtils.addListTextItem(tblRow, this, barcode, width, 3);
		UIUtils.addListTextItem(tblRow, this, "", width, 3);
		UIUtils.addTableRow(tblAssetsList, tblRow);

		tblRow.setClickable(true);
		tblRow.setOnClickListener(this);
		return tblRow;
	}

	private ArrayList<CheckBox> checkBoxes() {
		if (_assetsCheckBoxes == null) {
			_assetsCheckBoxes = new ArrayList<CheckBox>();
		}

		return _assetsCheckBoxes;
	}

	/**
	 * Adds the barcode with the same empty and duplicate checks as addAssetsToTableList, but shows
	 * it through populateList as toggle buttons instead of checklist rows.
	 */
	private void handleOkClickEvent() {
		if (StringUtil.isEmpty(_etBarCode.getText().toString())
				|| _alBarCodes.contains(_etBarCode.getText().toString())) {
			return;
		}

		_alBarCodes.add(_etBarCode.getText().toString());

		_etBarCode.setText("");

		populateList();
	}

	/**
	 * Expects child 0 of lnAssetsList to be a TableRow whose first child is a CheckBox; other
	 * layouts fail the casts. The local metrics shadow the field dm.
	 */
	private void refreshAssetListTable() {
		DisplayMetrics dm = UIUtils.getDisplayMetrics(this);

		int rowCount = lnAssetsList.getChildCount();

		if (rowCount > 1) {
			for (int i = 1; i < rowCount; i++) {
				((TableRow) lnAssetsList.getChildAt(i)).removeAllViews();
			}
		}

		tableRows().clear();

		TableRow row = (TableRow) lnAssetsList.getChildAt(0);
		CheckBox chkBox = (CheckBox) row.getChildAt(0);
		// The header checkbox is 30 px wide; each other header cell is (width - 40) / 2 by 40, for
		// example 220 px on a 480 px wide screen.
		chkBox.setLayoutParams(new TableRow.LayoutParams(30, TableRow.LayoutParams.FILL_PARENT));


		for (int i = 1; i < row.getChildCount(); i++) {
			row.getChildAt(i).setLayoutParams(
					new TableRow.LayoutParams((dm.widthPixels - 40) / 2, 40));
		}
	}

	private ArrayList<TableRow> tableRows() {
		if (_assetsTableRows == null) {
			_assetsTableRows = new ArrayList<TableRow>();
		}

		return _assetsTableRows;
	}

	/**
	 * Rebuilds every toggle button from scratch on each call, one table row per barcode.
	 */
	private void populateList() {
		int buttonCount = _alBarCodes.size();

		if (buttonCount > 0) {
			_btnDone.setVisibility(View.VISIBLE);
		}

		String[] toggleButtonText = new String[buttonCount];

		_tbAssets = new ToggleButton[buttonCount];

		_tlRowHolder.removeAllViews();

		int index = 0;
		for (String barcode : _alBarCodes) {
			_btnDone.setVisibility(View.VISIBLE);

			toggleButtonText[index] = barcode;

			_tbAssets[index] = new ToggleButton(this);
			_tbAssets[index].setTextOn(toggleButtonText[index]);
			_tbAssets[index].setTextOff(toggleButtonText[index]);
			_tbAssets[index].setText(toggleButtonText[index]);
			_tbAssets[index].setTextColor(Color.WHITE);

			// In portrait the width is width * 200 / height, for example 480 * 200 / 800 = 120; in
			// landscape it is fixed at 200 with the plain selector.
			if (dm.widthPixels < dm.heightPixels) {
				_tbAssets[index]
						.setWidth(((dm.widthPixels * 200) / dm.heightPixels));

				states = new StateListDrawable();
				// The selector loaded from resources replaces the instance created just above;
				// density-scaled pressed and default images are then added to it.
				states = (StateListDrawable) this.getResources().getDrawable(
						R.drawable.toggleselectorreading);
				bitmap = getImageWidth(R.drawable.selectedreading);
				drawable = new BitmapDrawable(bitmap);
				states.addState(new int[] { android.R.attr.state_pressed },
						drawable);

				bitmap = getImageWidth(R.drawable.notselectedreading);
				drawable = new BitmapDrawable(bitmap);

				states.addState(new int[] {}, drawable);
				_tbAssets[index].setBackgroundDrawable(states);
			} else {
				_tbAssets[index].setWidth(200);
				_tbAssets[index]
						.setBackgroundResource(R.drawable.toggleselectorreading);
			}

			TableRow row = new TableRow(this);
			row.addView(_tbAssets[index]);

			_tlRowHolder.addView(row);

			index++;
		}
	}

	/**
	 * Back is consumed and routed through moveBack; any other key returns false so the system
	 * handles it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Returns to the screen matching the parent type.
	 */
	private void moveBack() {
		if ("LOSS".equalsIgnoreCase(_parentType)) {
			Utils.changeActivity(AddAssetsToMasterActivity.this,
					CheckIntoLossActivity.class);
		} else if ("TRUCK".equalsIgnoreCase(_parentType)) {
			Utils.changeActivity(AddAssetsToMasterActivity.this,
					LoadToTruckActivity.class);
		} else {
			Utils.changeActivity(AddAssetsToMasterActivity.this,
					CheckIntoInventoryActivity.class);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			// Only the select-all box is handled here; it copies its state to every row checkbox.
			if (buttonView == _cbSelectAll) {
				for (int i = 0, count = checkBoxes().size(); i < count; i++) {
					CheckBox chkBox = checkBoxes().get(i);
					chkBox.setChecked(isChecked);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A Bluetooth barcode is treated like text typed into the field, then added as if OK were
	 * pressed.
	 */
	@Override
	public void submitAction(String barcodeData) {
		_etBarCode.setText(barcodeData);
		handleOkClickEvent();
	}

	/**
	 * Scales a drawable down by the screen density; for example, 300 x 100 at density 2.0 gives
	 * 150 x 50. Integer truncation applies: 301 / 1.5 gives 200.
	 */
	private Bitmap getImageWidth(int drawable) {
		Bitmap toggleButtonBitMap = BitmapFactory.decodeResource(
				this.getResources(), drawable);

		int sourceWidth = toggleButtonBitMap.getWidth();
		int soucreHeight = toggleButtonBitMap.getHeight();

		float newWidth = sourceWidth;
		float newHeight = soucreHeight;

		int resizedWidth = (int) (newWidth / scale);
		int resizedHeight = (int) (newHeight / scale);

		float scaleWidth = ((float) resizedWidth) / newWidth;
		float scaleHeight = ((float) resizedHeight) / newHeight;

		matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight);

		resizedBitmap = Bitmap.createBitmap(toggleButtonBitMap, 0, 0,
				sourceWidth, soucreHeight, matrix, true);
		return resizedBitmap;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}

	/**
	 * Turns each Loss into an OWNER entry (contact name with "%26" shown as "&") and an ADDRESS
	 * entry (loss name). A null or empty list passes null to the dialog. This needs fAsset to be
	 * open.
	 */
	public void addLossRows() {
		_lossList = CachedInfo._vLosses;

		if (_lossList == null || _lossList.size() == 0) {
			fAsset.showLossInfo(null);
			return;
		}

		ArrayList<HashMap<String, String>> loss = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> h = new HashMap<String, String>();

		for (Loss l : _lossList) {
			h = new HashMap<String, String>();
			h.put("OWNER", StringUtil.toString(l.getContactName())
					.replaceAll("%26", "&"));
			h.put("ADDRESS", l.get_loss_nm());
			loss.add(h);
		}
 
		fAsset.showLossInfo(loss);
	}

	/**
	 * Forwards to the open FindAssets dialog; fAsset must be non-null.
	 */
	public void showEquipmentsUnderLoss(String lossNumber,
			String assetBarcodeNum) {
		fAsset.showEquipmentTable(lossNumber, assetBarcodeNum);
	}

	/**
	 * Gives the content inside a Parent passed, whether it is a Vehicle or a
	 * Loss
	 * 
	 * @param parentKey
	 *            - Could be barcode for vehicle Or parentGuid for Loss
	 * @param contentType
	 *            -Loss/Vehicle
	 * @return the assets held by the parent
	 */
	public ArrayList<AtContentHolderDetails> getContentHolderDetails(
			String parentKey, String contentType) {

		alContentHolderDetails = null;

		// The vehicle content type is looked up by parent barcode; any other type is looked up by
		// parent guid. contentType must be non-null.
		if (contentType
				.equalsIgnoreCase(Constants.ContentTypes.CONS_CATEGOTY_VEHICLE))
			alContentHolderDetails = GenericDAO
					.getAssetsByParentBarCode(parentKey);
		else
			alContentHolderDetails = GenericDAO
					.getAssetsByParentGuid(parentKey);
		return alContentHolderDetails;
	}

	/**
	 * Passes search results to the open FindAssets dialog, so fAsset must not be null.
	 */
	public void loadEquipSearch(ArrayList<SearchEquipInfo> aryList) {
		fAsset.showEquipmentsonSearch(aryList);
	}

}
