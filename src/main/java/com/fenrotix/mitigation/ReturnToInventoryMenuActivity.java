/*
 * Menu for returning assets to an inventory: the user fills in an inventory id, then picks a list
 * row that opens the matching return screen with that id, or goes to a home screen. The id can be
 * typed, scanned with the camera (the result arrives in onActivityResult), or delivered through
 * submitAction. submitAction is the BTEventListener method, and the shared Bluetooth processor is
 * pointed at this activity. Shared state lives in CachedInfo: the socket, the single processor
 * instance, the connection flag and the camera-scanner preference.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.FlashlightManager;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.btutils.BTEventListener;
import com.fenrotix.mitigation.util.btutils.BTStreamProcessor;
import com.fenrotix.mitigation.util.string.StringUtil;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ReturnToInventoryMenuActivity extends Activity implements BTEventListener
{	
	/**
	 * Row positions of the options list; handleEvent compares the clicked index with these, so
	 * they must match the order of the list's rows.
	 */
	private static final int RETURN_FROM_TRUCK_EVENT=0;
	private static final int SCAN_T0_RETURN_EVENT=1;
	private static final int CHECK_OUT_FROM_LOSS=2;	
	private static final int ASSET_TRACKER_HOME_EVENT=3;
	private static final int HOME_EVENT=4;
		
	private ListView _lvOptions;
	private EditText _etBarCode;
	private CheckBox _cbUseCamera;
    private AlertDialog _adlg;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.returntoinventorymenu);
		
		_etBarCode=(EditText)findViewById(R.id.EditText01);
		_lvOptions=(ListView)findViewById(R.id.ListView01);
		_lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int selIndex, long id)
			{				
				handleEvent(selIndex);
			}
		});
		
		setTitle(R.string.asset_tracker_return_to_inventory);
		
		// The processor is created, and its thread started, only when a socket exists and none is
		// cached yet. Later screens reuse it and replace only its listener, so the most recently
		// created screen becomes the listener.
		if(CachedInfo._socket!=null)
		{
			if(CachedInfo._btProcessor==null)
			{
				CachedInfo._btProcessor=new BTStreamProcessor(this);
			  	Thread t=new Thread(CachedInfo._btProcessor);
			  	t.start();
			}
			CachedInfo._btProcessor.setEventListener(this);	
		}
		
		_etBarCode.setOnTouchListener(new View.OnTouchListener(){				
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
			 boolean handled=false;
			 // Action 0 is ACTION_DOWN. With the camera preference on, a touch launches the ZXing
			 // scanner instead of focusing the field, and returning true consumes the event. _adlg
			 // is cleared so the scan result is accepted afterwards.
			 if(event.getAction() == 0 && CachedInfo._useCameraScanner)
			 {
				 new IntentIntegrator(ReturnToInventoryMenuActivity.this).initiateScan(); _adlg = null;
				 handled=true;
			 }
			 return handled;
			}
		});
		
		_cbUseCamera=(CheckBox)findViewById(R.id.CheckBox01);
		if(CachedInfo._connected)
			_cbUseCamera.setEnabled(false);
		else
			_cbUseCamera.setEnabled(true);				

		_cbUseCamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
			  // The choice is stored in CachedInfo, where other screens can read it. The
			  // flashlight is switched on only where supported, but switched off without any
			  // check.
			  CachedInfo._useCameraScanner=isChecked;
			  if(isChecked)
			  {
				  if(FlashlightManager.isFlashlightSupported())
					  FlashlightManager.enableFlashlight();
			  }
			  else
				  FlashlightManager.disableFlashlight();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent intent)
	{
		// parseActivityResult gives null for results that did not come from the scanner, and a
		// cancelled or empty scan has no contents, so in those cases the field is left unchanged.
		IntentResult result=IntentIntegrator.parseActivityResult(requestCode,resultCode, intent);
		if(_adlg==null && result!=null)
		{
		    String contents=result.getContents();
		    if(contents!=null && contents.length()>0)
		    	submitAction(contents);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ke)
	{		
		boolean handled=false;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			Utils.changeActivity(ReturnToInventoryMenuActivity.this, AssetTrackerMenuActivity.class);
			handled=true;
		}
		return handled;
	}

	private void handleEvent(int selIndex)
	{
		Intent intent=null;
		// The id is required only for the three return options. For example, index 3 (asset
		// tracker home) or 4 passes with an empty field.
		if(selIndex!=ASSET_TRACKER_HOME_EVENT && selIndex!=HOME_EVENT && StringUtil.isEmpty(_etBarCode.getText().toString()))
		{
			Utils.showToast(this,"Inventory id is required",Toast.LENGTH_LONG);
			return;
		}
		
		String inventoryId=_etBarCode.getText().toString();
		
		switch(selIndex)
		{		
		 case RETURN_FROM_TRUCK_EVENT:
			intent=new Intent(this,ReturnFromTruckToInventoryActivity.class);
			intent.putExtra("inventoryid",inventoryId);
			break;
		 case SCAN_T0_RETURN_EVENT:	
			 intent=new Intent(this,ReturnScannedItemsToInventoryActivity.class);
			 intent.putExtra("inventoryid", inventoryId);
			 break;
		 case CHECK_OUT_FROM_LOSS:
			intent=new Intent(this,ReturnFromLossToInventoryActivity.class);
			intent.putExtra("inventoryid",inventoryId);
			break;			 		 
		 case ASSET_TRACKER_HOME_EVENT:				
			intent=new Intent(ReturnToInventoryMenuActivity.this,AssetTrackerMenuActivity.class);
			break;
		 default:
			intent=new Intent(this,HomeActivity.class);
		 	break;
		}
		startActivity(intent);
		// This menu is finished after every navigation, so it is removed from the back stack.
		finish();
	}
	
	@Override
	public void submitAction(String data)
	{
	   // Received data only fills the field; the user still has to pick an option to act on it.
	   _etBarCode.setText(data);
    }	

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	 super.onConfigurationChanged(newConfig);
	}
}
