/*
 * Shows the barcodes of the assets whose parent is the loss named by the "lossguid" extra, and
 * lets the user tick several of them. On save, the ticked barcodes are stored in the static
 * CachedInfo._selectedBarCodes list, and ChkOutLosToTruckSelectActivity opens with the same loss
 * guid. The Back button and the hardware back key both return to ChkOutFromLossMenuActivity. The
 * home button goes to HomeActivity.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.AtContentHolderDetails;
import com.fenrotix.mitigation.util.AssetTrackingUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class ChkOutkFromLossToTruck extends Activity implements
		OnClickListener {
	private Button _btnBack, _btnSave;
	private ListView _lvAssets;
	private String _lossGuid = "";
	private TextView _tvMsg;
	/**
	 * Kept in list-row order, so row i of the ListView shows element i's barcode and a checked
	 * index maps straight back to its asset.
	 */
	ArrayList<AtContentHolderDetails> _atConDetails;
	private ImageButton _imgBtnHome;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.returntotruck);
		// The starting intent must carry extras, because getExtras() returns null otherwise and
		// this line throws.
		_lossGuid = getIntent().getExtras().getString("lossguid");
		// initialize must run first, because resetList and the later setText call both use the
		// views it looks up.
		initialize();
		resetList();
		
		_imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
	
		_imgBtnHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Utils.changeActivity(ChkOutkFromLossToTruck.this, HomeActivity.class);
			}
		});
		_tvMsg.setText("Select assets to be checked-out from loss#"
				+ AssetTrackingUtils.getLossName(_lossGuid));
		this.setTitle(R.string.asset_tracker_checkout_from_loss);
	}

	public void initialize() {
		_lvAssets = (ListView) findViewById(R.id.ListView01);
		_btnSave = (Button) findViewById(R.id.ButtonSave);
		_btnSave.setOnClickListener(this);
		_btnBack = (Button) findViewById(R.id.ButtonBack);
		_btnBack.setOnClickListener(this);
		_tvMsg = (TextView) findViewById(R.id.TextView02);

	}

	/**
	 * Only the back key is handled here. Every other key returns false without calling super.
	 */
	public boolean onKeyDown(int iKeyCode, KeyEvent event) {
		boolean bResult = false;
		switch (iKeyCode) {
		case KeyEvent.KEYCODE_BACK: {
			moveBack();
			bResult = true;
			break;
		}
		}
		return bResult;
	}

	@Override
	public void onClick(View v) {
		// The cast holds because only the two Buttons register this activity as their listener.
		handleEvent((Button) v);
	}

	private void handleEvent(Button button) {
		if (button == _btnBack) {
			moveBack();
		} else if (button == _btnSave) {
			// The selection is written to CachedInfo before the next screen is started.
			checkInAssetsToTruck();
			Intent intent=new Intent(this,ChkOutLosToTruckSelectActivity.class);
			intent.putExtra("lossguid", _lossGuid);
			startActivity(intent);
			ChkOutkFromLossToTruck.this.finish();
		}
	}

	private void resetList() {
		_atConDetails = GenericDAO.getAssetsByParentGuid(_lossGuid);
		// A null or empty result leaves the list without an adapter, so getCount is 0 and a save
		// caches an empty selection.
		if(_atConDetails == null || _atConDetails.size()==0) {
			return;
		}
		int ctr = 0;
		String[] data = new String[_atConDetails.size()];
		for (AtContentHolderDetails ad : _atConDetails) {
			data[ctr++] = ad._barcode;
		}
		ArrayAdapter<String> adAapter = new ArrayAdapter<String>(this,
				R.layout.mycheckedlist, data);
		_lvAssets.setAdapter(adAapter);
		// Multiple-choice mode lets isItemChecked report each row on its own; for example, with
		// three assets, rows 0 to 2 can each be ticked.
		_lvAssets.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	private void checkInAssetsToTruck() {
		int len = _lvAssets.getCount();
		// A fresh list is made on each save, so any earlier selection is dropped.
		CachedInfo._selectedBarCodes = new ArrayList<String>();
		for (int ktr = 0; ktr < len; ktr++) {
			boolean flag = _lvAssets.isItemChecked(ktr);
			if (flag) {
				// If the lookup throws, an empty string is still added for that checked row.
				String bcode="";
				try {
				 bcode = _atConDetails.get(ktr)._barcode;
				}catch(Throwable e) {
					e.printStackTrace();
				}
				
				CachedInfo._selectedBarCodes.add(bcode);
			}
		}
    }

	private void moveBack() {
		Intent intent = new Intent(this, ChkOutFromLossMenuActivity.class);
		intent.putExtra("lossguid", _lossGuid);
		startActivity(intent);
		// Finishing this screen means it is not left on the back stack behind the menu.
		ChkOutkFromLossToTruck.this.finish();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
}
