/*
 * Moves assets from a truck into the loss named by the "lossguid" extra. The user chooses a truck
 * from the spinner of stored trucks, or enters or scans its barcode and presses Next. resetList
 * then shows that truck's assets as a multiple-choice list backed by atConDetails. Refresh creates
 * the truck record when it is missing and sends an AT_GETCONTENTDETAIL request for it. Save checks
 * every ticked asset into the loss and opens AssetTrackerMenuActivity, while camera and Bluetooth
 * scans set the barcode and act like Next.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.AtContentHolder;
import com.fenrotix.mitigation.beans.AtContentHolderDetails;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.event.AssetsServiceHandler;
import com.fenrotix.mitigation.util.AssetTrackingUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.FlashlightManager;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.btutils.BTEventListener;
import com.fenrotix.mitigation.util.btutils.BTStreamProcessor;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

public class PutTruckItemsToLossActivity extends Activity implements View.OnClickListener, BTEventListener
{
	private EditText _etBarCode;
	private Button _btnNext, _btnBack, _btnSave,_btnRefresh;
	private Spinner _spnTruckList;
	private ListView _lvTruckAssets;
	private ArrayList<AtContentHolder> _alTrucks;
	ArrayList<AtContentHolderDetails> atConDetails;
	/**
	 * Set to the spinner position for each asset that Save checks in.
	 */
	public int lastPos=0;
	/**
	 * True after Next and false after a spinner pick; resetList receives the same fact as its
	 * buttonClick parameter.
	 */
	public boolean _btnClick;
	private AlertDialog _adlg;
	private String _lossGuid="";
	private TextView _tvMsg;
	private CheckBox _cbUseCamera;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.puttruckitemstoloss);
		_lossGuid = getIntent().getExtras().getString("lossguid");
		setTitle(R.string.asset_tracker_chekin_to_loss);
		initialize();
		// initialize must already have run, since it binds _tvMsg and the spinner that
		// populateSpinner fills.
		_tvMsg.setText("Put selected assets to loss#"+ AssetTrackingUtils.getLossName(_lossGuid));
		populateSpinner();
		// Reuses the single BTStreamProcessor kept in CachedInfo. It is started on a new thread
		// only if a socket exists and none was started yet, and then this activity is made its
		// listener.
		if(CachedInfo._socket!=null){
			if(CachedInfo._btProcessor==null){
				CachedInfo._btProcessor = new BTStreamProcessor(PutTruckItemsToLossActivity.this);
			    Thread t = new Thread(CachedInfo._btProcessor);
			    t.start();	
			}
			CachedInfo._btProcessor.setEventListener(PutTruckItemsToLossActivity.this);
		}
	}
	
	private void initialize()
	{
		_etBarCode = (EditText) findViewById(R.id.EditTextBarCode);

		_btnNext = (Button) findViewById(R.id.ButtonNext);
		_btnBack = (Button) findViewById(R.id.ButtonBack);
		_btnSave = (Button) findViewById(R.id.ButtonSave);
		_btnRefresh = (Button) findViewById(R.id.Button01);
		_spnTruckList = (Spinner) findViewById(R.id.SpinnerTruckList);
		_lvTruckAssets = (ListView) findViewById(R.id.ListView01);
		_tvMsg=(TextView)findViewById(R.id.TextView08);
		_btnNext.setOnClickListener(this);
		_btnBack.setOnClickListener(this);
		_btnSave.setOnClickListener(this);
		_btnRefresh.setOnClickListener(this);
		
		_cbUseCamera = (CheckBox) findViewById(R.id.CheckBox01);
		// While a Bluetooth scanner is connected, the camera option cannot be toggled.
		if(CachedInfo._connected){
			_cbUseCamera.setEnabled(false);
		}
		else _cbUseCamera.setEnabled(true);
		_cbUseCamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The camera choice is stored in CachedInfo for the touch handler below. The
				// flashlight is enabled only where it is supported and is disabled on uncheck.
				CachedInfo._useCameraScanner=isChecked;
				if(isChecked){
					if(FlashlightManager.isFlashlightSupported()){
						FlashlightManager.enableFlashlight();
					}
				}
				else FlashlightManager.disableFlashlight();
				
			}
		});
		
		_etBarCode.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				    if(CachedInfo._useCameraScanner ){
						// In camera mode a tap starts the scan and consumes the touch. _adlg is
						// cleared so that onActivityResult accepts the result.
						new IntentIntegrator(PutTruckItemsToLossActivity.this).initiateScan(); _adlg = null;
						return true;
				    }
				}
				return false;
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // Results not from the scanner, and cancelled scans with no contents, are ignored.
        if (_adlg == null && scanResult != null) {
		 String contents = scanResult.getContents();
		 if (contents != null && contents.length()>0) {
			 submitAction(contents);
		 }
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

	public void onClick(View v)
	{
		if (v == _btnBack)
			moveBack();
		else if (v == _btnNext)
			doOkClick();
		else if(v==_btnRefresh){
			// Refresh needs a barcode. An unknown barcode is first stored as a vehicle so that
			// refreshList can find its master record.
			if(!StringUtil.isEmpty(_etBarCode.getText().toString())){
				if(!isTruckExists())
					createNewTruck();
				refreshList();
			}
			else Utils.showToast(this, "Plaese put the truck barcode", Toast.LENGTH_LONG);
		}
		else
		{	checkAssetsIntoLoss();
			Utils.changeActivity(PutTruckItemsToLossActivity.this, AssetTrackerMenuActivity.class);
		}
	}

	private void doOkClick()
	{
		// For a barcode not stored as a vehicle, an empty field stops here. A non-empty one
		// reloads the spinner and still falls through to resetList, which reports when the barcode
		// has no assets.
		if (!isTruckExists())
		{
			if (StringUtil.isEmpty(_etBarCode.getText().toString()))
			{
				Utils.showToast(this, "Truck barcode is required", Toast.LENGTH_LONG);
				return;
			}
			else
			{
				populateSpinner();
			}
		} _btnClick=true;
		// A true argument makes resetList show a toast when the barcode has no assets. The field
		// is cleared afterwards so the next scan starts empty.
		resetList(_etBarCode.getText().toString(),true);
		_etBarCode.setText("");
	}
	
	private void moveBack()
	{
		Intent intent = new Intent(PutTruckItemsToLossActivity.this, ChkInLosMenuActivity.class);
		intent.putExtra("lossguid", _lossGuid);
		startActivity(intent);
		finish();
	}
	
	private boolean isTruckExists()
	{
		// True only when the typed barcode is stored under the vehicle category constant.
		return GenericDAO.isEquipmentExist(_etBarCode.getText().toString(),
				Constants.ContentTypes.CONS_CATEGOTY_VEHICLE);		
	}
	
	private String createNewTruck()
	{
		String guid = StringUtil.getGuid();
		return AssetTrackingUtils.createNewEquipment(guid, _etBarCode.getText().toString(),
				Constants.ContentTypes.CONS_CATEGOTY_VEHICLE, "Vechicle");
	}
	
	private void refreshList()
	{
		AtContentHolder ac=GenericDAO.getEquipmentMasterByBarCode(_etBarCode.getText().toString());
		// ac is dereferenced without a null check, so a master record must exist for the barcode.
		// The Refresh handler, the only caller, creates one first when isTruckExists reports none.
		AssetsServiceHandler ad=new AssetsServiceHandler(this, "AT_GETCONTENTDETAIL",_etBarCode.getText().toString(), ac._guidTx);
	    ad.processRequest();
	}
	
	public void populateSpinner()
	{
  		    _alTrucks=GenericDAO.getTruckList("TRUCK");
  		    if(_alTrucks==null || _alTrucks.size()==0){// no trucks: spinner stays disabled
	    	    _spnTruckList.setEnabled(false);
	    	    return;
  		    }
			int ktr=0;
			String data[]=new String[_alTrucks.size()+1];// one extra slot for '--Select--'
			data[ktr++]="--Select--";
			for(AtContentHolder ach:_alTrucks){
				data[ktr++]=ach._barCode;
			}
	 		// The spinner holds the placeholder at position 0, followed by the truck barcodes in
	 		// _alTrucks order.
	 		ArrayAdapter<String> adAapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,data);
			adAapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_spnTruckList.setAdapter(adAapter);
			// Setting the adapter selects position 0, and the selIndex check makes that initial
			// selection do nothing.
			_spnTruckList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> arg0, View arg1,int selIndex, long arg3) {
					if(selIndex > 0){// index 0 is '--Select--'
						_btnClick=false;
						// Positions are shifted by one for the placeholder. With trucks [T1, T2]
						// the spinner holds [--Select--, T1, T2], so position 2 loads
						// _alTrucks.get(1), which is T2. The barcode field is also filled, so
						// Refresh and Next act on the picked truck.
						resetList(_alTrucks.get(selIndex -1)._barCode,false);
						_etBarCode.setText(_alTrucks.get(selIndex -1)._barCode);
					}
				}
 				public void onNothingSelected(AdapterView<?> arg0) {}
			});
	    
	}

    public void resetList(String barCode, boolean buttonClick){// buttonClick: called from the Next button
		 atConDetails=GenericDAO.getAssetsByParentBarCode(barCode);
		 // On null or empty the previous adapter and its checked rows are cleared.
		 if(atConDetails==null || atConDetails.size()==0){		 
		   _lvTruckAssets.setAdapter(null);
		   if(buttonClick)
		      Utils.showToast(this, "No assets found", Toast.LENGTH_LONG);
		   return;
		 }
		int ctr=0;
		 String data[]=new String[atConDetails.size()];
		 for(AtContentHolderDetails ad:atConDetails){
			 data[ctr++]=ad._barcode;
		 }
		 // Row i shows atConDetails.get(i)._barcode, and checkAssetsIntoLoss relies on this
		 // ordering to map a checked row back to its asset.
		 ArrayAdapter<String> adAapter=new ArrayAdapter<String>(this, R.layout.mycheckedlist,data);
		 _lvTruckAssets.setAdapter(adAapter);	
		 // Multiple choice lets Save check in several ticked assets at once.
		 _lvTruckAssets.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	 }
	
    private void checkAssetsIntoLoss(){
    	// getCount is zero after resetList clears the adapter, so Save then writes nothing.
    	int len=_lvTruckAssets.getCount();
    	for(int ktr=0;ktr<len;ktr++){
    		    boolean flag=_lvTruckAssets.isItemChecked(ktr);
    		    if(flag){
	    	    String guid = StringUtil.getGuid();
	    		String  string_ts = StringUtil.getUTCTime();
	    		AssetTrackingUtils atUtils = new AssetTrackingUtils(PutTruckItemsToLossActivity.this);
	    		// Row index ktr matches atConDetails because the adapter and the list come from
	    		// the same resetList call.
	    		String bcode = atConDetails.get(ktr)._barcode;
	    		lastPos = _spnTruckList.getSelectedItemPosition();
	    		// Each ticked asset gets its own guid and timestamp. Its earlier record is updated
	    		// before the new row is written with the fixed "DEHU" category argument and the
	    		// cached supervisor fields.
	    		atUtils.updatePreviousRecord(bcode);
	    		atUtils.checkAssetIntoContainer(guid,_lossGuid, "DEHU", "", "1", "1",SupervisorInfo.supervisor_pri_acct_cd,SupervisorInfo.supervisor_franchise,SupervisorInfo.supervisor_id, bcode, "ONSITE", string_ts, "LOS","LOS");
    		    }
    	}
    }

	@Override
	public void submitAction(String data) {
		// Bluetooth and camera input follow the same path as a typed barcode confirmed with Next.
		_etBarCode.setText(data);
		doOkClick();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
	}
}
