/*
 * Returns assets from a vehicle to an inventory. The user picks a truck in the spinner, types its
 * barcode, or scans it with a shared Bluetooth reader, and the truck's assets appear as a
 * multi-choice list. resetList keeps the fetched details in _atConDetails so that ticked list
 * positions can be mapped back to barcodes. The return button writes one check-in record per
 * ticked asset into the inventory id from the launching intent, then moves to the asset tracker
 * menu. Refresh makes sure a vehicle record exists for the typed barcode and requests that truck's
 * contents from the service.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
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

import java.util.ArrayList;

public class ReturnFromTruckToInventoryActivity extends Activity implements
		View.OnClickListener, BTEventListener {
	private Spinner _spnTrucks;
	private ListView _lvAssets;
	private Button _btnNext;
	private Button _btnBack;
	private Button _btnRetToInventory;
	private EditText _etBarCode;
	private Button _btnRefresh;
	private TextView _tvMsg;
	private CheckBox _cbUseCamera;
	private ArrayList<AtContentHolder> _alTrucks;
	/**
	 * Assets of the truck listed last. Index i matches list row i, since resetList builds the rows
	 * from this list in order.
	 */
	private ArrayList<AtContentHolderDetails> _atConDetails;
	private String _inventoryId = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.returnfromtrucktoinventory);
		_inventoryId = this.getIntent().getExtras().getString("inventoryid");
		this.setTitle(R.string.asset_tracker_return_to_inventory);
		initialize();
		populateSpinner();
		_tvMsg.setText("Select your assets to release them back to inventory:"
				+ _inventoryId);
		/* using bth scanner*/
		if(CachedInfo._socket!=null){			
			if(CachedInfo._btProcessor==null){
				CachedInfo._btProcessor=new BTStreamProcessor(this);
				Thread t=new Thread(CachedInfo._btProcessor);
				t.start();				
			}
			CachedInfo._btProcessor.setEventListener(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.changeActivity(ReturnFromTruckToInventoryActivity.this,
					ReturnToInventoryMenuActivity.class);
			return true;
		}
		return false;
	}

	private void initialize() {
		_spnTrucks = (Spinner) findViewById(R.id.Spinner01);
		_lvAssets = (ListView) findViewById(R.id.ListView01);
		_btnNext = (Button) findViewById(R.id.ButtonNext);
		_btnBack = (Button) findViewById(R.id.Button02);
		_btnRetToInventory = (Button) findViewById(R.id.Button01);
		_etBarCode = (EditText) findViewById(R.id.EditTextBarCode);
		_btnRefresh = (Button) findViewById(R.id.Button03);
		_btnNext.setOnClickListener(this);
		_btnBack.setOnClickListener(this);
		_btnRetToInventory.setOnClickListener(this);
		_btnRefresh.setOnClickListener(this);

		_tvMsg = (TextView) findViewById(R.id.TextView08);

		_cbUseCamera = (CheckBox) findViewById(R.id.CheckBox01);

		// The camera checkbox can't be toggled while CachedInfo._connected is set.
		if (CachedInfo._connected) {
			_cbUseCamera.setEnabled(false);
		} else {
			_cbUseCamera.setEnabled(true);
		}
		
		_cbUseCamera
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The global flag and the flashlight follow the checkbox both ways.
				CachedInfo._useCameraScanner = isChecked;
				if (isChecked) {
					if (FlashlightManager.isFlashlightSupported()) {
						FlashlightManager.enableFlashlight();
					}
				}else{
					FlashlightManager.disableFlashlight();
				}
			}
		});
	}

	public void populateSpinner() {
		_alTrucks = GenericDAO
				.getTruckList(Constants.ContentTypes.CONS_CATEGOTY_VEHICLE);
		// With no vehicles the spinner is disabled and gets neither an adapter nor a listener.
		if (_alTrucks == null || _alTrucks.size() == 0) {
			_spnTrucks.setEnabled(false);
		} else {
			// Slot 0 holds the "--Select--" prompt, so the array is one longer than the truck list
			// and trucks start at index 1.
			String[] data = new String[_alTrucks.size() + 1];
			data[0] = "--Select--";
			int ktr = 1;
			for (final AtContentHolder ach : _alTrucks) {
				data[ktr++] = ach._barCode;
			}
			ArrayAdapter<String> adAapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, data);
			adAapter.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
			_spnTrucks.setAdapter(adAapter);
			_spnTrucks
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Position 0 is the prompt and is ignored. Position 2, for example,
							// maps to _alTrucks.get(1): its assets are listed and its barcode
							// fills the text field.
							if (position > 0) {
								resetList(_alTrucks.get(position - 1)._guidTx);
								_etBarCode.setText(_alTrucks.get(position - 1)._barCode);
							}
						}

						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}
	}

	public void resetList(String parentId) {
		_atConDetails= GenericDAO.getAssetsByParentGuid(parentId);
		if (_atConDetails == null || _atConDetails.size() == 0) {
			// Clearing the adapter leaves no rows from a previously shown truck.
			_lvAssets.setAdapter(null);
			Utils.showToast(ReturnFromTruckToInventoryActivity.this,
					"No assets found in selected truck", Toast.LENGTH_LONG);
		} else {
			String[] data = new String[_atConDetails.size()];
			int ctr = 0;
			for (final AtContentHolderDetails ad : _atConDetails) {
				data[ctr++] = ad._barcode;
			}
			ArrayAdapter<String> adAapter = new ArrayAdapter<String>(this,
					R.layout.mycheckedlist, data);
			_lvAssets.setAdapter(adAapter);
			// Multiple choice lets checkAssetsIntoInventory read each row's ticked state with
			// isItemChecked.
			_lvAssets.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
	}

	public void onClick(View v) {
		if (v == _btnBack) {
			Utils.changeActivity(ReturnFromTruckToInventoryActivity.this,
					ReturnToInventoryMenuActivity.class);
		} else if (v == _btnNext) {
			// Next resolves the typed barcode to a master record and lists the assets under its
			// guid. An empty field does nothing.
			if (!StringUtil.isEmpty(_etBarCode.getText().toString())) {
				AtContentHolder ac = GenericDAO
						.getEquipmentMasterByBarCode(_etBarCode.getText()
								.toString());
				if (ac != null) {
					resetList(ac._guidTx);
				} else {
					Utils.showToast(ReturnFromTruckToInventoryActivity.this,
							"No assets found in specified truck",
							Toast.LENGTH_LONG);
				}
			}
		} else if (v == _btnRefresh) {
			// Any missing vehicle record is created before refreshList looks the barcode up.
			if (!isTruckExists()) {
				createNewTruck();
			}
			refreshList();

		} else {
			// Of the registered buttons only _btnRetToInventory reaches this branch, which checks
			// the ticked assets in and then leaves the screen.
			checkAssetsIntoInventory();
			Utils.changeActivity(ReturnFromTruckToInventoryActivity.this,
					AssetTrackerMenuActivity.class);
		}

	}

	private void refreshList() {
		// The request carries both the typed barcode and the guid of its master record, so this
		// lookup has to return a record before ac._guidTx can be read.
		final AtContentHolder ac = GenericDAO
				.getEquipmentMasterByBarCode(_etBarCode.getText().toString());
		AssetsServiceHandler ad = new AssetsServiceHandler(
				ReturnFromTruckToInventoryActivity.this,
				"AT_GETCONTENTDETAIL", _etBarCode
						.getText().toString(), ac._guidTx);
		ad.processRequest();
	}

	private void checkAssetsIntoInventory() {
		int len = _lvAssets.getCount();
		// Walks every list row. Only ticked rows produce records, each with its own fresh guid and
		// UTC timestamp.
		for (int ktr = 0; ktr < len; ktr++) {
			boolean flag = _lvAssets.isItemChecked(ktr);
			if (flag) {
				String guid = StringUtil.getGuid();
				String ts = StringUtil.getUTCTime();
				AssetTrackingUtils atUtils = new AssetTrackingUtils(
						ReturnFromTruckToInventoryActivity.this);
				String bcode="";
				try{
					// If the row has no matching entry in _atConDetails, the error is only printed
					// and bcode stays empty.
					bcode=_atConDetails.get(ktr)._barcode;
				}catch(Throwable e){
					e.printStackTrace();
				}

				// The asset's previous record is updated first. Then a new record places it in
				// _inventoryId with status ININVT and the fixed category DEHU.
				atUtils.updatePreviousRecord(bcode);
				atUtils.checkAssetIntoContainer(guid, "", "DEHU", _inventoryId, "1","1",SupervisorInfo.supervisor_pri_acct_cd, SupervisorInfo.supervisor_franchise, SupervisorInfo.supervisor_id,bcode,"ININVT",ts,"CNT", "CNT");				
			}
		}
	}

	private String createNewTruck() {
		String guid = StringUtil.getGuid();
		// Registers the typed barcode as vehicle-category equipment under a fresh guid and returns
		// whatever createNewEquipment returns.
		return AssetTrackingUtils
				.createNewEquipment(
						guid,
						_etBarCode.getText().toString(),
						Constants.ContentTypes.CONS_CATEGOTY_VEHICLE,
						"Vehicle");
	}

	private boolean isTruckExists() {
		return GenericDAO.isEquipmentExist(_etBarCode.getText().toString(),
				Constants.ContentTypes.CONS_CATEGOTY_VEHICLE);
	}

	@Override
	public void submitAction(String data) {
		// Runs the same lookup as the Next button, triggered by a Bluetooth read after the barcode
		// is written into the field.
		_etBarCode.setText(data);
		if (!StringUtil.isEmpty(_etBarCode.getText().toString())) {
			AtContentHolder ac = GenericDAO
					.getEquipmentMasterByBarCode(_etBarCode.getText()
							.toString());
			if (ac != null) {
				resetList(ac._guidTx);
			} else {
				Utils.showToast(ReturnFromTruckToInventoryActivity.this,
						"No assets found in specified truck", Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
