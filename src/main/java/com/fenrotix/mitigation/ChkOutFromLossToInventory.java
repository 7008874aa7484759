/*
 * Lets the user tick assets held under one loss and check them into an inventory location. The
 * location id can be typed, camera-scanned or sent in by the shared Bluetooth stream processor.
 * onCreate reads the loss guid extra, fills a multi-choice list with the loss's child asset
 * barcodes and makes this activity the Bluetooth listener. Save, a camera result and a Bluetooth
 * scan all end in doOkClick, which writes one check-in per ticked asset and then opens the asset
 * tracker menu. Back returns to the loss menu with the same loss guid.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.AtContentHolderDetails;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.AssetTrackingUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.btutils.BTEventListener;
import com.fenrotix.mitigation.util.btutils.BTStreamProcessor;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

public class ChkOutFromLossToInventory extends Activity implements View.OnClickListener, BTEventListener {
	/**
	 * Child assets of the loss, in the same order as the list rows, so row ktr maps straight to
	 * atConDetails.get(ktr).
	 */
	ArrayList<AtContentHolderDetails> atConDetails;
	private Button _btnBack;
	private ListView _lvAsset;
	private EditText _etInventoryId;
	private Button _btnSave;
	private TextView _tvMsg;
	private String _lossGuid;
	private AlertDialog _adlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_lossGuid = this.getIntent().getExtras().getString("lossguid");
		setContentView(R.layout.returntoinventory);
		initialize();
		resetList();
		_tvMsg.setText("Select your assets from loss#" + AssetTrackingUtils.getLossName(_lossGuid)
				+ " to send back to inventory");
		// Only when a Bluetooth socket is cached. The shared stream processor is created and
		// started on its own thread once. Each screen then points its listener at itself, so scans
		// reach this screen's submitAction.
		if (CachedInfo._socket != null) {
			if (CachedInfo._btProcessor == null) {
				CachedInfo._btProcessor = new BTStreamProcessor(this);
				Thread t = new Thread(CachedInfo._btProcessor);
				t.start();
			}
			CachedInfo._btProcessor.setEventListener(this);
		}
	}

	public void initialize() {
		_lvAsset = (ListView) findViewById(R.id.ListViewAssetList);
		_etInventoryId = (EditText) findViewById(R.id.EditInventoryId);
		_btnSave = (Button) findViewById(R.id.ButtonSave);
		_btnSave.setOnClickListener(this);
		_btnBack = (Button) findViewById(R.id.ButtonBack);
		_btnBack.setOnClickListener(this);
		_tvMsg = (TextView) findViewById(R.id.TextView01);

		_etInventoryId.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes the touch only when the camera scanner is enabled, so the scan opens
				// instead of the keyboard; otherwise it returns false and the field edits
				// normally.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// call intentintegrator if use_camera_scanner is true;
					if (CachedInfo._useCameraScanner) {
						new IntentIntegrator(ChkOutFromLossToInventory.this).initiateScan(); _adlg = null; // `this`
																						// is
																						// the
																						// current
																						// Activity
						return true;
					}
				}
				return false;
			}
		});

	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

		if (_adlg == null && scanResult != null) {
			// handle scan result
			String contents = scanResult.getContents();
			if (contents != null && contents.length() > 0)
				submitAction(contents);

		}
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

	private void handleEvent(Button button) {
		if (button == _btnBack) {
			moveBack();
		} else if (button == _btnSave) {
			doOkClick();
		}
	}

	/**
	 * An empty inventory id makes Save do nothing: nothing is written and the screen stays open.
	 */
	private void doOkClick() {
		if (!StringUtil.isEmpty(_etInventoryId.getText().toString()))
			checkInAssetsToInventory();
	}

	/**
	 * For each ticked row it closes the asset's previous record, writes a container record with
	 * the inventory id as parent barcode and status ININVT, then deactivates it as a dehu. An
	 * asset is skipped when getAssetByParentBarCode returns true for its barcode and the inventory
	 * id. For example, with three rows and rows 0 and 2 ticked, two check-ins are written. The
	 * menu opens even when nothing was written.
	 */
	private void checkInAssetsToInventory() {
		for (int ktr = 0; ktr < _lvAsset.getCount(); ktr++) {
			final boolean flag = _lvAsset.isItemChecked(ktr);
			if (flag) {
				final String guid = StringUtil.getGuid();
				final String ts = StringUtil.getUTCTime();
				AssetTrackingUtils atUtils = new AssetTrackingUtils(this);
				String bcode = atConDetails.get(ktr)._barcode;
				if (!AssetTrackingUtils.getAssetByParentBarCode(bcode, _etInventoryId.getText().toString())) {
					atUtils.updatePreviousRecord(bcode);
					atUtils.checkAssetIntoContainer(guid, "", "DEHU",
							_etInventoryId.getText().toString(), "1", "1", SupervisorInfo.supervisor_pri_acct_cd,
							SupervisorInfo.supervisor_franchise, SupervisorInfo.supervisor_id, bcode,
							"ININVT", ts, "CNT", "CNT");
					Utils.deactivateDehu(bcode);
				}
			}
		}
        Utils.changeActivity(this,AssetTrackerMenuActivity.class);

	}

	private void moveBack() {
		Intent intent = new Intent(this, ChkOutFromLossMenuActivity.class);
		intent.putExtra("lossguid", _lossGuid);
		startActivity(intent);
		finish();
	}

	private void resetList() {
		// With null or no child assets no adapter is set, so the list count stays zero and Save
		// writes nothing.
		atConDetails = GenericDAO.getAssetsByParentGuid(_lossGuid);
		if (atConDetails == null || atConDetails.size() == 0)
			return;
		String[] data = new String[atConDetails.size()];
		int ctr = 0;
		for (AtContentHolderDetails ad : atConDetails) {
			data[ctr++] = ad._barcode;
		}
		ArrayAdapter<String> adAapter = new ArrayAdapter<String>(this, R.layout.mycheckedlist, data);
		_lvAsset.setAdapter(adAapter);
		_lvAsset.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	@Override
	public void submitAction(String data) {
		// Callback for both Bluetooth and camera scans. The scanned value replaces the inventory
		// id and saving runs at once, using whatever rows are ticked at that moment.
		_etInventoryId.setText(data);
		doOkClick();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
