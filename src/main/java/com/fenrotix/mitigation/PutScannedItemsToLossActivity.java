/*
 * Checks individual assets into the loss named by the "lossguid" extra, one barcode at a time. A
 * barcode can be typed and confirmed with Save, read by the camera through the ZXing
 * IntentIntegrator, or pushed by a Bluetooth scanner whose shared BTStreamProcessor calls
 * submitAction; all three routes end in doOkClick. doOkClick rejects empty or already-added
 * barcodes. Otherwise checkAssetsIntoLoss records the check-in, registering an unknown barcode as
 * new equipment first, and resetList redraws the barcodes now under the loss. The scanner mode
 * flags live in CachedInfo, so they persist across screens.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.AtContentHolder;
import com.fenrotix.mitigation.beans.AtContentHolderDetails;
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

public class PutScannedItemsToLossActivity extends Activity implements View.OnClickListener, BTEventListener
{
	private String _lossGuid = "";
	private EditText _etBarcode;
	private Button _btnBack, _btnSave;
	private ListView _lvAssets;
	private CheckBox _cbUseCamera;
	private TextView _tvMsg;
	private AlertDialog _adlg;
	ArrayList<AtContentHolderDetails> atConDetails;
	private int RM,AM,DEHU,SCRUBBERS,OTHERS;
	private ImageButton _imgBtnHome;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.putscanneditemstoloss);
		setTitle(R.string.asset_tracker_chekin_to_loss);
		// The launching intent must carry extras holding "lossguid"; getExtras() is dereferenced
		// directly.
		_lossGuid = getIntent().getExtras().getString("lossguid");
		initialize();
		_imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
		_imgBtnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.changeActivity(PutScannedItemsToLossActivity.this, HomeActivity.class);
				
			}
		});
		_tvMsg.setText("Scan your assets to add them to loss#"+ AssetTrackingUtils.getLossName(_lossGuid));
		// Shows the assets already under this loss before any scan.
		resetList(_lossGuid);
		// The Bluetooth processor is one shared instance in CachedInfo. It is created and started
		// on its own thread only when a socket exists and none is running yet. Each time this
		// screen opens, the listener is re-pointed here so scanned data reaches this activity's
		// submitAction.
		if(CachedInfo._socket!=null){
			if(CachedInfo._btProcessor==null){
				CachedInfo._btProcessor = new BTStreamProcessor(PutScannedItemsToLossActivity.this);
			    Thread t = new Thread(CachedInfo._btProcessor);
			    t.start();	
			}
			CachedInfo._btProcessor.setEventListener(PutScannedItemsToLossActivity.this);
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent ke)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			moveBack();
			return true;
		default:
			break;
		}
		return false;
	}
	
	private void initialize()
	{
		_etBarcode = (EditText) findViewById(R.id.EditText01);
		_lvAssets = (ListView) findViewById(R.id.ListView01);
		_btnBack = (Button) findViewById(R.id.ButtonBack);
		_btnSave = (Button) findViewById(R.id.ButtonSave);
		_btnBack.setOnClickListener(this);
		_btnSave.setOnClickListener(this);
		_tvMsg = (TextView) findViewById(R.id.TextView08);
		_cbUseCamera = (CheckBox) findViewById(R.id.CheckBox01);
		// While a Bluetooth scanner is connected, the camera option cannot be toggled.
		if(CachedInfo._connected){
			_cbUseCamera.setEnabled(false);
		}
		else _cbUseCamera.setEnabled(true);
		_cbUseCamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The choice is stored in CachedInfo, where the barcode field's touch handler
				// reads it. The flashlight is turned on only where it is supported, and it is
				// turned off when the box is unchecked.
				CachedInfo._useCameraScanner=isChecked;
				if(isChecked){
					if(FlashlightManager.isFlashlightSupported()){
						FlashlightManager.enableFlashlight();
					}
				}
				else FlashlightManager.disableFlashlight();
				
			}
		});
		
		_etBarcode.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				    if(CachedInfo._useCameraScanner ){
						// In camera mode a tap starts the scan instead of editing the field, and
						// returning true consumes the touch. _adlg is cleared so that
						// onActivityResult will accept the result.
						new IntentIntegrator(PutScannedItemsToLossActivity.this).initiateScan(); _adlg = null;
						return true;
				    }
				}
				return false;
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult gives null for results that do not come from the scanner, and a
		// cancelled scan yields no contents, so both cases are ignored.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (_adlg == null && scanResult != null) {
		 String contents = scanResult.getContents();
		 if (contents != null && contents.length()>0) {
			 submitAction(contents);
		 }
        }
	}

	public void onClick(View v)
	{
		// Only the two buttons register this listener, so any click other than Back is Save and
		// confirms the typed barcode.
		if (v == _btnBack)
			moveBack();
		else
			doOkClick();
	}

	private void doOkClick() {	
	    
		if(StringUtil.isEmpty(_etBarcode.getText().toString()))
			Utils.showToast(this, "Asset barcode is required", Toast.LENGTH_LONG);
		else{
			// getAssetByParentGuid is true when the barcode already sits under this loss. A second
			// scan of the same asset therefore shows a toast instead of writing a duplicate
			// check-in.
			if(! AssetTrackingUtils.getAssetByParentGuid(_etBarcode.getText().toString(), _lossGuid)){
				checkAssetsIntoLoss();
				resetList(_lossGuid);
			}
			else Utils.showToast(this, "Asset has been already added to loss", Toast.LENGTH_LONG);
			// The field is cleared in both branches so the next scan starts empty.
			_etBarcode.setText("");
		}
		
	}

	private void moveBack()
	{
		Intent intent = new Intent(PutScannedItemsToLossActivity.this, ChkInLosMenuActivity.class);
		intent.putExtra("lossguid", _lossGuid);
		startActivity(intent);
		finish();
	}
	
	private void checkAssetsIntoLoss()
	{
	  // One guid and one UTC timestamp identify this check-in; both branches use them.
	  String guid = StringUtil.getGuid();
	  String ts = StringUtil.getUTCTime();
	  AssetTrackingUtils atUtils = new AssetTrackingUtils(PutScannedItemsToLossActivity.this);
	  String bcode =_etBarcode.getText().toString();
	  AtContentHolder eqpm = GenericDAO.getEquipmentMasterByBarCode(bcode);
	  if(eqpm != null){
	    String catCode = eqpm._entityCatCode;
	    // updatePreviousRecord runs on the barcode before the new check-in row is written.
	    atUtils.updatePreviousRecord(bcode);
	    // Known equipment keeps its own category code. The row is tagged ONSITE and LOS and
	    // stamped with the cached supervisor account, franchise and id.
	    atUtils.checkAssetIntoContainer(guid,_lossGuid, catCode, "", "1", "1",SupervisorInfo.supervisor_pri_acct_cd,SupervisorInfo.supervisor_franchise,SupervisorInfo.supervisor_id, bcode, "ONSITE", ts, "LOS","LOS");
	    resetList(_lossGuid);
	  }else{
	    // unknown barcode: register it as new equipment first
	    String masterGuid = StringUtil.getGuid();
	    // The new master record gets its own guid, separate from the check-in guid, and the fixed
	    // "Equipment" category replaces a looked-up code.
	    AssetTrackingUtils.createNewEquipment(masterGuid, bcode, "Equipment", "Equipment");
	    AssetTrackingUtils au = new AssetTrackingUtils(PutScannedItemsToLossActivity.this);
	    au.checkAssetIntoContainer(guid,_lossGuid, "Equipment", "", "1", "1",SupervisorInfo.supervisor_pri_acct_cd,SupervisorInfo.supervisor_franchise,SupervisorInfo.supervisor_id, bcode, "ONSITE", ts, "LOS","LOS");
	  }
	}
	
	private void resetList(String parentGuid){
		 atConDetails=GenericDAO.getAssetsByParentGuid(parentGuid);
		 // On null or empty the method returns without touching the adapter, so the list keeps
		 // whatever it showed before.
		 if(atConDetails==null || atConDetails.size()==0)return;		 
		int ctr=0;
		 String data[]=new String[atConDetails.size()];
		 for(AtContentHolderDetails ad:atConDetails){
			 data[ctr++]=ad._barcode;
		 }
		 ArrayAdapter<String> adAapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,data);
		 _lvAssets.setAdapter(adAapter);		 
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void submitAction(String data) {
		// Called by the Bluetooth processor and by onActivityResult. Filling the field first lets
		// doOkClick handle scanned and typed input the same way.
		_etBarcode.setText(data);
		doOkClick();
		
	}

}
