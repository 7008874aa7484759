/*
 * Lets the user tick assets held under one loss as the first step of moving them to another loss.
 * onCreate reads the loss guid extra and fills a multi-choice list with the loss's child asset
 * barcodes. Save copies the ticked barcodes into the shared CachedInfo._selectedBarCodes list and
 * opens the destination-loss selection screen with the source loss guid. Back and the back key
 * return to the loss menu, and the home icon opens the home screen.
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
import com.fenrotix.mitigation.util.AssetTrackingUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class ChkOutFromLossToLoss extends Activity implements View.OnClickListener {
	/**
	 * Child assets of the source loss, indexed the same as the list rows.
	 */
	ArrayList<AtContentHolderDetails> _atConDetails;
	private ListView _lvAssetList;
	private Button _btnSave;
	private Button _btnBack;
	private String _lossGuid = "";
	private ImageButton _imgBtnHome;
	private TextView _tvMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.losstoanotherloss);
		_lossGuid = this.getIntent().getExtras().getString("lossguid");

		initialize();
		resetList();
		_imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
		_imgBtnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.changeActivity(ChkOutFromLossToLoss.this,HomeActivity.class);
			}
		});

		_tvMsg.setText("Select assets from loss#" + AssetTrackingUtils.getLossName(_lossGuid)
				+ " to asign to the new loss");
		setTitle(R.string.asset_tracker_checkout_from_loss);
	}

	public void initialize() {
		_lvAssetList = (ListView) findViewById(R.id.ListViewAssetList);
		_btnSave = (Button) findViewById(R.id.ButtonSave);
		_btnSave.setOnClickListener(this);
		_btnBack = (Button) findViewById(R.id.ButtonBack);
		_btnBack.setOnClickListener(this);
		_tvMsg = (TextView) findViewById(R.id.TextView02);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			moveBack();
			ret = true;
			break;
		default:
			break;
		}
		return ret;
	}

	public void onClick(View v) {
		handleEvent((Button) v);
	}

	/**
	 * The selection is stored before the next screen starts and this one finishes. Save with
	 * nothing ticked still moves on, with an empty shared list.
	 */
	private void handleEvent(Button button) {
		if (button == _btnBack) {
			moveBack();
		} else if (button == _btnSave) {
			checkInAssetsToLoss();
            Intent intent = new Intent(ChkOutFromLossToLoss.this, ChkOutFromLossDestLosSelectActivity.class);
            intent.putExtra("lossguid", _lossGuid);
            startActivity(intent);
            finish();
		}
	}

	/**
	 * On a null or empty result no adapter is set, so the list count stays zero.
	 */
	private void resetList() {
		_atConDetails = GenericDAO.getAssetsByParentGuid(_lossGuid);
		if (_atConDetails == null || _atConDetails.size() == 0)
			return;
		String[] data = new String[_atConDetails.size()];
		int ctr = 0;
		for (AtContentHolderDetails ad : _atConDetails) {
			data[ctr++] = ad._barcode;
		}
		ArrayAdapter<String> adAapter = new ArrayAdapter<String>(ChkOutFromLossToLoss.this, R.layout.mycheckedlist, data);
		_lvAssetList.setAdapter(adAapter);
		_lvAssetList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	/**
	 * Replaces the shared selection list on each call rather than adding to it, so earlier picks
	 * are dropped. Row positions line up with _atConDetails: with three assets and rows 0 and 2
	 * ticked, the list holds the barcodes of entries 0 and 2.
	 */
	private void checkInAssetsToLoss() {
		CachedInfo._selectedBarCodes = new ArrayList<>();
		final int len = _lvAssetList.getCount();
		for (int ktr = 0; ktr < len; ktr++) {
			final boolean flag = _lvAssetList.isItemChecked(ktr);
			if (flag) {
				String bcode = _atConDetails.get(ktr)._barcode;
				CachedInfo._selectedBarCodes.add(bcode);
			}
		}
	}

	private void moveBack() {
		Intent intent = new Intent(this, ChkOutFromLossMenuActivity.class);
		intent.putExtra("lossguid", _lossGuid);
		startActivity(intent);
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
