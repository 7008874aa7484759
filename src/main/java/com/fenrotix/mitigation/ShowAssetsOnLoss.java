/*
 * Lists the assets held under a source loss as a multi-select list of barcodes. On save it moves
 * the checked ones to a destination loss, or, when an inventory id was passed, to that inventory.
 * The inventory id decides the mode everywhere: the heading text, which save method runs and where
 * back leads. Each move first updates the asset's previous record, then writes a new container
 * record with a fresh GUID and UTC timestamp. After all moves it opens the asset tracker menu.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.AtContentHolderDetails;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.AssetTrackingUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class ShowAssetsOnLoss extends Activity
{
	private ImageButton _imgBtnHome;
    private Button _btnBack;
    private Button _btnSave;
    private String _srclossId="";
    private String _destlossId="";
    private String _inventoryId;
    private ListView _lvShowLossAssets;
    private TextView _tvMsg;
    
    ArrayList<AtContentHolderDetails> atConDetails;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showassetsonloss);
		
		_lvShowLossAssets=(ListView)findViewById(R.id.ListViewLossAssets);
		_btnSave=(Button)findViewById(R.id.Button02);
		
		_imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
		_imgBtnHome.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v)
			{
				Utils.changeActivity(ShowAssetsOnLoss.this, HomeActivity.class);
			}			
		});
		_btnBack=(Button)findViewById(R.id.Button01);
		try
		{
		 // The two reads sit in separate try blocks. With no extras bundle at all, both fail: the
		 // loss ids stay empty and the inventory id stays null, which selects loss mode.
		 _srclossId=getIntent().getExtras().getString("srclossid");
		 _destlossId=getIntent().getExtras().getString("destlossid");
		}catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		try
		{
		_inventoryId=getIntent().getExtras().getString("inventoryid");
		}catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		_tvMsg=(TextView)findViewById(R.id.TextView01);
		
		String msg;
		if(!StringUtil.isEmpty(_inventoryId))
		  msg="Select assets to check-out from loss to inventory:"+_inventoryId;
		else
		 msg="You are checking in assets to loss#"+AssetTrackingUtils.getLossName(_destlossId);	
		_tvMsg.setText(msg);
		
		resetList(_srclossId);
		
		_btnSave.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if(StringUtil.isEmpty(_inventoryId))
				    checkInAssetsToLoss();
				else
					checkInAssetsToInventory();
			}
		});
		
		_btnBack.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View view)
			{
				moveBack();
			}
		});
		
		setTitle(R.string.asset_tracker_checkout_from_loss);
	}
		

    private void checkInAssetsToLoss()
    {
    	// Row index ktr is also the index into atConDetails, which holds because resetList built
    	// the adapter in that same order.
    	for(int ktr=0;ktr < _lvShowLossAssets.getCount();ktr++)
    	{
    	   boolean flag=_lvShowLossAssets.isItemChecked(ktr);    			
    	   if(flag)
    	   {    		
    		  String guid=StringUtil.getGuid();
    		  String ts=StringUtil.getUTCTime();
    		  AssetTrackingUtils atUtils=new AssetTrackingUtils(ShowAssetsOnLoss.this);
    		  String bcode=atConDetails.get(ktr)._barcode;
    		  atUtils.updatePreviousRecord(bcode);
    		  // Loss mode: the destination loss is the container, the status is ONSITE and both
    		  // type codes are LOS. The supervisor fields come from the static SupervisorInfo.
    		  atUtils.checkAssetIntoContainer(guid,_destlossId,"DEHU","","1","1",SupervisorInfo.supervisor_pri_acct_cd,
    		  SupervisorInfo.supervisor_franchise,SupervisorInfo.supervisor_id,bcode,"ONSITE",ts,"LOS","LOS");
    	   }
    	}

    	Utils.changeActivity(this, AssetTrackerMenuActivity.class);  	
    }
    
	private void checkInAssetsToInventory()
	{
	 	for(int ktr=0;ktr < _lvShowLossAssets.getCount();ktr++)
    	{
    	   boolean flag=_lvShowLossAssets.isItemChecked(ktr);    			
    	   if(flag)
    	   {    		
    		  String guid=StringUtil.getGuid();
    		  String ts=StringUtil.getUTCTime();
    		  AssetTrackingUtils atUtils=new AssetTrackingUtils(ShowAssetsOnLoss.this);
    		  String bcode=atConDetails.get(ktr)._barcode;
    		  atUtils.updatePreviousRecord(bcode);
    		  // Inventory mode: the loss slot is empty and the inventory id fills the other
    		  // container slot, with status ININVT and type codes CNT.
    		  atUtils.checkAssetIntoContainer(guid,"","DEHU",_inventoryId,"1","1",SupervisorInfo.supervisor_pri_acct_cd,
    		  SupervisorInfo.supervisor_franchise,SupervisorInfo.supervisor_id,bcode,"ININVT",ts,"CNT","CNT");
    	   }
    	}

    	Utils.changeActivity(this, AssetTrackerMenuActivity.class);   		
	}	
    
    private void resetList(String lossId)
    {
    	 atConDetails=GenericDAO.getAssetsByParentGuid(lossId);
    	 // With no assets no adapter is set, so the list shows nothing and saving goes straight to
    	 // the menu.
    	 if(atConDetails!=null && atConDetails.size()!=0){
    	   String []data=new String[atConDetails.size()];
    	   int ctr=0;
    	   for(AtContentHolderDetails ad:atConDetails)
    	   {
    		   data[ctr++]=ad._barcode;
    	   }
    	   ArrayAdapter<String> adAapter =new ArrayAdapter<String>(this,R.layout.mycheckedlist,data);
    	   _lvShowLossAssets.setAdapter(adAapter);
    	   _lvShowLossAssets.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    	 }
    }
   
	
 	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ke)
	{
		boolean handled=false;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
		  moveBack();
		  handled=true;
		}
		return handled;
	}
    
 	/**
 	 * Loss mode goes back to the source-loss selection, passing the destination loss as lossguid.
 	 * Inventory mode goes back to the loss-to-inventory return screen with the inventory id.
 	 * Either way this screen is finished.
 	 */
 	private void moveBack()
 	{
		if(StringUtil.isEmpty(_inventoryId))
		{	
		 Intent intent=new Intent(this,ChcInLosSrcLosSelectActivity.class);
	  	 intent.putExtra("lossguid",_destlossId);
		 startActivity(intent);
		 finish();
		}
		else
		{
		 Intent intent=new Intent(this,ReturnFromLossToInventoryActivity.class);
		 intent.putExtra("inventoryid",_inventoryId);
		 startActivity(intent);
		 finish();
		}
	}
	
   
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

}
