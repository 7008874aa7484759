/*
 * Lets the user pick another loss from the stored loss list as the source of assets for the loss
 * whose guid arrives in the "lossguid" extra. onCreate reads that guid, binds the views, shows the
 * target loss name and fills the list. Tapping a row opens ShowAssetsOnTrucks with the picked loss
 * as source and the current one as destination. Back, by key or button, reopens
 * ChkInLosMenuActivity with the same guid.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.AtContentHolderDetails;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.AssetTrackingUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class PutLossItemsToLossActivity extends Activity implements View.OnClickListener
{
	private String _lossGuid="";
	private ListView _lvLossList;
	private Button _btnSave, _btnBack;
	private ArrayList<Loss> _alLoses;
	private TextView _tvMsg;
	
	ArrayList<AtContentHolderDetails> atConDetails;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.putlossitemtoloss);
		// The launching intent must carry extras holding "lossguid"; getExtras() is dereferenced
		// directly.
		_lossGuid=getIntent().getExtras().getString("lossguid");
		setTitle(R.string.asset_tracker_chekin_to_loss);
		// initialize has to run before the next line, which writes to _tvMsg, and before
		// populateList, which uses _lvLossList.
		initialize();
		_tvMsg.setText("You are checking in assets to loss#"+AssetTrackingUtils.getLossName(_lossGuid));
		populateList();
	}
	
	private void initialize(){
		_lvLossList=(ListView)findViewById(R.id.ListViewLossId);
		_btnSave=(Button)findViewById(R.id.ButtonSave);
		_btnBack=(Button)findViewById(R.id.ButtonBack);
		_btnSave.setOnClickListener(this);
		_btnBack.setOnClickListener(this);	
		_tvMsg=(TextView)findViewById(R.id.TextView08);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent ke) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The Back key is consumed, so instead of the default finish moveBack reopens the menu
			// with the loss guid.
			moveBack();
			return true;
		default:
			break;
		}
		return false;
	}
	
	

	public void onClick(View v) {
		if(v==_btnBack)
			moveBack();
			
	}

	private void moveBack(){
		Intent intent=new Intent(PutLossItemsToLossActivity.this,ChkInLosMenuActivity.class);
		intent.putExtra("lossguid", _lossGuid);
		startActivity(intent);
		finish();
	}
	
	private void populateList(){
		_alLoses=GenericDAO.getLoss();
		// On null or empty only the toast is shown and the list gets no adapter, so there is
		// nothing to tap.
		if(_alLoses==null || _alLoses.size()==0){
			Utils.showToast(this, "No loss found", Toast.LENGTH_LONG);
			return;
		}
		int ktr=0;
		// Row i shows _alLoses.get(i)._loss_nm, which lets the click handler map selIndex straight
		// back to its Loss object.
		String data[]=new String[_alLoses.size()];
		for(Loss l:_alLoses){
			data[ktr++]=l._loss_nm;
		}
		ArrayAdapter<String> adAapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,data);
		adAapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_lvLossList.setAdapter(adAapter);
		_lvLossList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,int selIndex, long arg3) {
				// Example: with losses [A, B] and B tapped, selIndex is 1, so B's guid becomes
				// srclossid while _lossGuid stays the destination.
				String lossId=_alLoses.get(selIndex)._guid_tx;
				Intent intent=new Intent(PutLossItemsToLossActivity.this,ShowAssetsOnTrucks.class);
				intent.putExtra("srclossid", lossId);
				intent.putExtra("destlossid", _lossGuid);
				startActivity(intent);
			}
			
		});
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	}

}
