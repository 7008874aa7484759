/*
 * Lists stored losses by name in a spinner and acts on the selected one. buildList reads
 * GenericDAO.getLoss() once to fill the spinner. The Go button re-reads the same list and checks
 * the selected position against it before looking up that loss. The other buttons open related
 * screens without finishing this one.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.ui.event.LossDownloadHandler;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;
import java.util.HashMap;

public class FindfromLoss extends Activity{
	Button _btclose,_btsearchoption,_btsearchloss,_btgo;
	Spinner _sp;
	LinearLayout lnEqFromLoss;
	ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
	private LossDownloadHandler handler;
	
	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);
		setContentView(R.layout.findfromloss);
		_btclose=(Button)findViewById(R.id.button2);
		_btsearchoption=(Button)findViewById(R.id.buttonChangeArea);
		_btsearchloss=(Button)findViewById(R.id.button3);
		_btgo=(Button)findViewById(R.id.btngo);
		_sp=(Spinner)findViewById(R.id.spinner1);
		lnEqFromLoss=(LinearLayout)findViewById(R.id.LnEqFrLoss);
		buildList();
		
		// Not finishing this activity means Back from SearchPopUp returns here.
		_btsearchoption.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0){
			Intent i = new Intent(FindfromLoss.this,SearchPopUp.class);
				startActivity(i);		
			}
		});
		
		_btclose.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0){
				Intent i=new Intent(FindfromLoss.this,AddAssetsToTruckActivity.class );
				startActivity(i);	
			}
		});
		
		_btgo.setOnClickListener(new View.OnClickListener(){

			// The position is -1 when buildList set no adapter. It only points at the right loss
			// while getLoss returns the same order it did when buildList ran.
			public void onClick(View v) {
				ArrayList<Loss> alLoss =GenericDAO.getLoss();
				
				int pos = _sp.getSelectedItemPosition();
				if (alLoss == null || pos < 0 || pos >= alLoss.size()) {
					Utils.showToast(FindfromLoss.this, "No losses found", Toast.LENGTH_LONG);
					return;
				}
				downloadEquipmentsUnderLoss(pos,alLoss,lnEqFromLoss);
			}
			
		});
		
		
		_btsearchloss.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0){
				Intent i=new Intent(FindfromLoss.this,GetLossNamefromServer.class );
				startActivity(i);
				Toast msg = Toast.makeText(getApplicationContext(),"in findfromloss", Toast.LENGTH_LONG);
				msg.show();
			}
		});
		
	}
	
	/**
	 * Reads the guid of the loss at the spinner position, which the Go handler has already
	 * bounds-checked.
	 */
	protected void downloadEquipmentsUnderLoss(int selectedItemPosition, ArrayList<Loss> alLoss, LinearLayout lnEqFrLoss) {
		String s=alLoss.get(selectedItemPosition)._guid_tx;
		
	}

	/**
	 * Fills the spinner with loss names in list order, so losses A and B become entries 0 and 1.
	 * With no losses it shows a toast and sets no adapter.
	 */
	private void buildList(){
		ArrayList<Loss> al= GenericDAO.getLoss();
		if (al == null || al.size() == 0) {
			Utils.showToast(this, "No losses found", Toast.LENGTH_LONG);
			return;
		}
		int len = al.size();
		String[] data = new String[len];
		int ktr = 0;
		for (Loss s : al) {
			data[ktr] = s._loss_nm;
			ktr++;
		}

		ArrayAdapter<String> lstAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data);
		lstAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_sp.setAdapter(lstAdapter);
		lstAdapter.notifyDataSetChanged();
		
	} 

}
