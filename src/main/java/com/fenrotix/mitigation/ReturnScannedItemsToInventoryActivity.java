/*
 * Collects barcodes one at a time into _assetBarCodes and shows them as a multi-choice list. A
 * barcode can be typed, read by a camera scan through the ZXing intent integrator, or sent by the
 * shared Bluetooth reader. Every entry route ends in doOkClick, which rejects barcodes already in
 * the target inventory or already collected. The return button checks each ticked barcode into the
 * inventory id from the launching intent, creating an equipment master record for barcodes that
 * have none, then moves to the asset tracker menu.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.AtContentHolder;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.AssetTrackingUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.FlashlightManager;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.btutils.BTEventListener;
import com.fenrotix.mitigation.util.btutils.BTStreamProcessor;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

public class ReturnScannedItemsToInventoryActivity extends Activity implements
		View.OnClickListener, BTEventListener {
	private EditText _etBarCode;
	private ListView _lvAssets;
	private Button _btnBack;
	private Button _btnRetToInventory;
	private Button _btnOk;
	private TextView _tvMsg;
	private CheckBox _cbUseCamera;
	/**
	 * Collected barcodes in entry order. List row i shows element i, and
	 * checkScannedItemsIntoInventory relies on that.
	 */
	private ArrayList<String> _assetBarCodes = new ArrayList<String>();
	private String _inventoryId;
	private int DEHU=0;
	private int RM=0;
	private int AM=0;
	private int SCRUBBERS=0;
	private int OTHERS=0;
	/**
	 * Set only to null in this class. onActivityResult handles a scan result only while it is
	 * null.
	 */
	private AlertDialog _adlg;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.returnscanneditemtoinventory);
		this.setTitle(R.string.asset_tracker_return_to_inventory);
		initialize();
		// getStringExtra yields null when the extra is missing, instead of failing on absent
		// extras.
		_inventoryId=this.getIntent().getStringExtra("inventoryid");
		_tvMsg.setText("Scan/Select your assets to release them back to inventory:"+_inventoryId);
		/* using bth scanner*/
		if(CachedInfo._socket!=null){			
			if(CachedInfo._btProcessor==null){
				CachedInfo._btProcessor=new BTStreamProcessor(this);
				Thread t=new Thread(CachedInfo._btProcessor);
				t.start();				
			}
			CachedInfo._btProcessor.setEventListener(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.changeActivity(ReturnScannedItemsToInventoryActivity.this,
					ReturnToInventoryMenuActivity.class);
			return true;
		}
		return false;
	}

	private void initialize() {
		_etBarCode = (EditText) findViewById(R.id.EditText01);
		_lvAssets = (ListView) findViewById(R.id.ListView01);
		_btnBack = (Button) findViewById(R.id.Button02);
		_btnRetToInventory = (Button) findViewById(R.id.Button01);
		_btnOk = (Button) findViewById(R.id.Button03);
		_btnBack.setOnClickListener(this);
		_btnRetToInventory.setOnClickListener(this);
		_btnOk.setOnClickListener(this);

		_tvMsg = (TextView) findViewById(R.id.TextView08);
		
		_cbUseCamera = (CheckBox) findViewById(R.id.CheckBox01);

		// The camera checkbox can't be toggled while CachedInfo._connected is set.
		if (CachedInfo._connected) {
			_cbUseCamera.setEnabled(false);
		} else {
			_cbUseCamera.setEnabled(true);
		}		
		_cbUseCamera
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The checkbox writes the global flag read by the touch listener below. It also
				// switches the flashlight on where supported, or off.
				CachedInfo._useCameraScanner = isChecked;
				if (isChecked) {
					if (FlashlightManager.isFlashlightSupported()) {
						FlashlightManager.enableFlashlight();
					}
				}else{
					FlashlightManager.disableFlashlight();
				}
			}
		});	
		
		_etBarCode.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the camera flag is set, pressing the barcode field starts a ZXing scan and
				// returning true consumes the touch. Otherwise false lets the field handle the
				// touch as usual.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					if(CachedInfo._useCameraScanner){
						new IntentIntegrator(ReturnScannedItemsToInventoryActivity.this).initiateScan(); _adlg = null;
						return true;
					}	
				}
				return false;
			}
			
		});

	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);
		// parseActivityResult gives null for results that are not scans. Null or empty contents
		// are dropped, and anything else goes through submitAction like a Bluetooth read.
		if(_adlg==null && scanResult != null){
			String cont = scanResult.getContents();
			if (cont != null) {
				if (cont.length() > 0) {
					submitAction(cont);
				}
			}
		}
	}

	private void resetList() {
		String[] data = new String[_assetBarCodes.size()];
		int ctr = 0;
		for (final String ad : _assetBarCodes) {
			data[ctr++] = ad;
		}
		ArrayAdapter<String> adAapter = new ArrayAdapter<String>(this,
				R.layout.mycheckedlist, data);
		// A new adapter replaces the old one each time a barcode is added, rebuilt from the whole
		// collected list.
		_lvAssets.setAdapter(adAapter);
		_lvAssets.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

	}	

	public void onClick(View v) {
		if (v == _btnBack) {
			Utils.changeActivity(ReturnScannedItemsToInventoryActivity.this,
					ReturnToInventoryMenuActivity.class);
		} else if (v == _btnRetToInventory) {
			checkScannedItemsIntoInventory();
			Utils.changeActivity(ReturnScannedItemsToInventoryActivity.this,
					AssetTrackerMenuActivity.class);
		} else {
			// Of the registered buttons only _btnOk reaches this branch.
			doOkClick();
		}

	}
	
	private void doOkClick(){
		if (!StringUtil.isEmpty(_etBarCode.getText().toString())) {
			// A barcode already under _inventoryId gets one toast, a barcode already in
			// _assetBarCodes gets another, and anything else is appended and the list rebuilt. In
			// all three cases the field is then cleared. An empty field is left untouched.
			if (AssetTrackingUtils.getAssetByParentBarCode(
					_etBarCode.getText().toString(), _inventoryId)) {
				Utils.showToast(ReturnScannedItemsToInventoryActivity.this,
						"Asset has been already added to inventory", Toast.LENGTH_LONG);
			} else {
				if (_assetBarCodes.contains(_etBarCode.getText().toString())) {
					Utils.showToast(ReturnScannedItemsToInventoryActivity.this,
							"Asset has been already scanned to add to inventory",
							Toast.LENGTH_LONG);
				} else {
					_assetBarCodes.add(_etBarCode.getText().toString());
					resetList();
				}
			}
			_etBarCode.setText("");
		}
	}


	private void checkScannedItemsIntoInventory() {
		int len = _lvAssets.getCount();
		for (int ktr = 0; ktr < len; ktr++) {
			boolean flag = _lvAssets.isItemChecked(ktr);
			if (flag) {
				String guid = StringUtil.getGuid();
				String ts = StringUtil.getUTCTime();
				AssetTrackingUtils atUtils = new AssetTrackingUtils(
						ReturnScannedItemsToInventoryActivity.this);
				// ktr indexes _assetBarCodes directly, because the rows were built from it in the
				// same order.
				String bcode=_assetBarCodes.get(ktr);
				AtContentHolder eqpm=GenericDAO.getEquipmentMasterByBarCode(bcode);
				if(eqpm!=null){
					// A known asset keeps its own category code. Its previous record is updated
					// before the ININVT check-in record is written.
					String catCode=eqpm._entityCatCode;
					atUtils.updatePreviousRecord(bcode);
					atUtils.checkAssetIntoContainer(guid, "", catCode, _inventoryId, "1","1",SupervisorInfo.supervisor_pri_acct_cd, SupervisorInfo.supervisor_franchise, SupervisorInfo.supervisor_id,bcode,"ININVT",ts,"CNT", "CNT");				
				}else{
					/* no equipment -hence add it in equipment masterlist*/
					String masterGuid=StringUtil.getGuid();
					// An unknown barcode first gets a master record with category "Equipment" and
					// is then checked in under that category. No previous record is updated for
					// it.
					AssetTrackingUtils.createNewEquipment(masterGuid, bcode, "Equipment", "Equipment");
					AssetTrackingUtils au=new AssetTrackingUtils(
							ReturnScannedItemsToInventoryActivity.this);
					au.checkAssetIntoContainer(guid, "", "Equipment", _inventoryId, "1","1",SupervisorInfo.supervisor_pri_acct_cd, SupervisorInfo.supervisor_franchise, SupervisorInfo.supervisor_id,bcode,"ININVT",ts,"CNT", "CNT");
				}
			}
		}
	}

	@Override
	public void submitAction(String data) {
		// Writing the barcode into the field lets doOkClick apply the same checks as a typed
		// entry.
		_etBarCode.setText(data);		
		doOkClick();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
