/*
 * Shows, in a multi-select list, the barcodes of the assets held by one truck, found by the truck
 * barcode passed as the truckid extra. Nothing in this class reads the selection.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrotix.mitigation.beans.AtContentHolderDetails;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class ShowAssetsOnTrucks extends Activity
{
    private ListView _lvTruckAssets;
	 private String truckId="";
    ArrayList<AtContentHolderDetails> atConDetails;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showassetsontruck);
		
		_lvTruckAssets=(ListView)findViewById(R.id.ListViewAssets);
		// The truckid extra is needed: with no extras, getExtras() returns null and this line
		// throws.
		truckId=getIntent().getExtras().getString("truckid");
		
		resetList(truckId);

	}	

    
    private void resetList(String truckId)
    {
    	 // Looks assets up by parent barcode rather than GUID. A null or empty result leaves the
    	 // list without an adapter.
    	 atConDetails=GenericDAO.getAssetsByParentBarCode(truckId);
    	
    	 if(atConDetails!=null && atConDetails.size()!=0){
    	   String []data=new String[atConDetails.size()];
    	   int ctr=0;
    	   for(AtContentHolderDetails ad:atConDetails)
    	   {
    		   data[ctr++]=ad._barcode;
    	   }
    	   ArrayAdapter<String> adAapter =new ArrayAdapter<String>(this,R.layout.mycheckedlist,data);
    	   _lvTruckAssets.setAdapter(adAapter);
    	  
    	   _lvTruckAssets.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    	   	 }
    }
   
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	 super.onConfigurationChanged(newConfig);
	}

}
