/*
 * Shows the price lists in a spinner and, for the list picked, fills one list view with its zip
 * codes and another with its dry price rows. Save records the picked list as the default for the
 * current loss, whose id comes from the "LOSSID" key, reprices the loss's dry areas from it and
 * recolours the estimate tab. Download hands the button over to MasterDataDownloadHandler. The
 * view is inflated through the parent activity, so this screen runs nested inside another
 * activity, itself inside a TabActivity. The loaded price list names are cached and shared by the
 * spinner labels, selection, save and repricing.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.DryPriceList;
import com.fenrotix.mitigation.beans.PriceListNames;
import com.fenrotix.mitigation.beans.PriceListZipCodes;
import com.fenrotix.mitigation.ui.event.MasterDataDownloadHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PricingActivity extends Activity implements
		View.OnClickListener {

	public ImageButton _imgbtnBack;
	private Button _btnHome;
	private Button _btnSave, _btnDwnPList;
	private Spinner _spinPrName;
	private ListView _lvZipCode, _lvPriceList;
	private DisplayMetrics dm;
	public View _viewToLoad;
	private ArrayAdapter<String> nameadapter, _zipAdapter;
	/**
	 * Id of the price list last picked in the spinner; set only by the selection listener.
	 */
	private String franprId = null;
	/**
	 * Dry price rows for the picked list, replaced on every selection.
	 */
	public ArrayList<DryPriceList> alDp;
	/**
	 * Loaded once by prListNames and reset by nothing shown, so it keeps the first result for this
	 * instance's lifetime.
	 */
	private ArrayList<PriceListNames> alPrices;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtils.setActivityBackground(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The layout is rebuilt on every resume, and initialization must run before setSpinnerData
		// and attachlistener because both use the views it looks up.
		_viewToLoad = LayoutInflater.from(getParent()).inflate(
				R.layout.pricing, null);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setContentView(_viewToLoad);
		initialization();
		setSpinnerData();
		attachlistener();
		// The home button stays hidden even though attachlistener gives it a click handler.
		_btnHome.setVisibility(View.GONE);
	}

	private ArrayList<PriceListNames> prListNames() {
		if (alPrices == null) {
			alPrices = GenericDAO.getPriceLists();
		}
		return alPrices;
	}

	/**
	 * Builds one "name-desc" label per price list in list order, so a spinner position is also an
	 * index into prListNames; for example name "A" and description "Std" give "A-Std". Returns
	 * null when there are no lists.
	 */
	private String[] getAdapterValue() {

		String[] level = null;
		if (prListNames() != null && prListNames().size() > 0) {
			level = new String[prListNames().size()];
			int i = 0;
			for (PriceListNames v : prListNames()) {
				level[i++] = v.get_prlName() + "-" + v.get_prlDesc();
			}

		}
		return level;
	}

	private void setSpinnerData() {
		setLevelSpinnerData();
	}

	private void setLevelSpinnerData() {
		// With no lists the spinner is disabled and given no adapter, so no selection can fire.
		if (getAdapterValue() == null || getAdapterValue().length == 0) {
			_spinPrName.setEnabled(false);
			return;
		}

		_spinPrName.setEnabled(true);
		// Once the adapter is set, the spinner normally reports its first item as selected, which
		// loads that list's zips and prices.
		nameadapter = new ArrayAdapter<String>(getParent(),
				R.layout.spinnerlayout, getAdapterValue());
		_spinPrName.setAdapter(nameadapter);
		nameadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spinPrName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedView,
					int position, long id) {
				// Labels were built in the same order as prListNames, so the position indexes the
				// matching PriceListNames.
				PriceListNames pl = prListNames().get(position);
				if (pl != null) {
					franprId = pl.get_franPrlId();
					populatepricelist(franprId);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}

		});
	}

	/**
	 * Called on every spinner selection. An empty zip result clears the zip list, and an empty dry
	 * price result clears the price list.
	 */
	private void populatepricelist(String franprId) {
		ArrayList<PriceListZipCodes> pricelistzipcodes = GenericDAO
				.getPriceListZips(franprId);
		if (pricelistzipcodes == null || pricelistzipcodes.size() == 0) {
			Toast.makeText(this, "Zip codes not found", Toast.LENGTH_LONG)
					.show();
			// Clearing the adapter removes zips left from the previous selection.
			_lvZipCode.setAdapter(null);
		} else {
			String[] values = new String[pricelistzipcodes.size()];
			int i = 0;
			for (PriceListZipCodes pz : pricelistzipcodes) {
				values[i++] = pz.get_zip();
			}
			_zipAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, values);
			_zipAdapter.notifyDataSetChanged();
			_lvZipCode.setAdapter(_zipAdapter);
		}
		alDp = GenericDAO.getDryPriceList(franprId);
		if (alDp == null || alDp.size() == 0) {
			Utils.showToast(this, "Dry pricelist not found", Toast.LENGTH_LONG);
			// Clearing the adapter removes prices left from the previous selection.
			_lvPriceList.setAdapter(null);
			return;
		}
		ArrayList<HashMap<String, String>> pricelist = new ArrayList<HashMap<String, String>>();
		for (DryPriceList dp : alDp) {
			// Category "0" is shown as a minimum charge row with "-" for its class instead of the
			// raw ids.
			if("0".equals(dp.get_catIdNb())){
				HashMap<String, String> map = new HashMap<String, String>();
                map.put("CATEGORY","Min Charge");
                map.put("CLASS", "-");
                map.put("PRICE", dp.get_price());
                pricelist.add(map);
			}else{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("CATEGORY", dp.get_catIdNb());
			map.put("CLASS", dp.get_clsIdNb());
			map.put("PRICE", dp.get_price());
			pricelist.add(map);
			}
		}
		// Each map key feeds the row text view at the same array index.
		SimpleAdapter adapter = new SimpleAdapter(this,
				(pricelist),
				R.layout.pricelistrow,
				new String[] { "CATEGORY", "CLASS", "PRICE" },
				new int[] { R.id.txtcat, R.id.txtclass, R.id.txtprice });
		_lvPriceList.setAdapter(adapter);
		
	}



	private void attachlistener() {
		_imgbtnBack.setOnClickListener(this);
		_btnDwnPList.setOnClickListener(this);
		_btnSave.setOnClickListener(this);
		_btnHome.setOnClickListener(this);
	}

	private void initialization() {
		_imgbtnBack = (ImageButton) _viewToLoad.findViewById(R.id.imgbtnback);
		_imgbtnBack.setVisibility(View.GONE);
		_btnHome = (Button) _viewToLoad.findViewById(R.id.BtnPrHome);
		_btnSave = (Button) _viewToLoad.findViewById(R.id.ButtonSave);
		_btnDwnPList = (Button) _viewToLoad.findViewById(R.id.BtnDwldPrList);
		_spinPrName = (Spinner) _viewToLoad
				.findViewById(R.id.SpinnerPriceName);
		_lvZipCode = (ListView) _viewToLoad.findViewById(R.id.ListZipcode);
		_lvPriceList = (ListView) _viewToLoad.findViewById(R.id.ListViewPrlist);
	}

	@Override
	public void onClick(View v) {

		if (v == _btnSave) {
			// Saving needs downloaded price lists, because both save steps index into them by
			// spinner position.
			if (prListNames() == null || prListNames().size() == 0) {
				try {
					Utils.showFailedMessage(this, "Please click on download to get price list");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else {
				saveEntry();
				// Runs after the save so the tab colour reflects the new saved state.
				setTabImage();
			}
		}

		else if (v == _btnHome) {
			finish();
		} else if (v == _btnDwnPList) {
			// Records this activity and the estimate tab index before the download starts.
			CachedInfo._lastActivity = this;
			Utils.setKeyValue("QUICKMENUINDEX",
					String.valueOf(CachedInfo._estimateTabActivity));
			MasterDataDownloadHandler downloadHandler=new MasterDataDownloadHandler(
					getParent(), CachedInfo._estimateTabActivity,
					R.id.ToggleButtonPriceList, "Price list");
			// From here on the download button's clicks go straight to the handler, not to this
			// onClick.
			_btnDwnPList.setOnClickListener(downloadHandler);
			
			downloadHandler.execute("");

		}

	}

	private void saveEntry() {
		// Writes the default price list row first, then reprices the dry areas using the same
		// spinner position.
		createNewDefaultPriceList();
		int idx = _spinPrName.getSelectedItemPosition();
		updateDryAreas(idx);
	}

	// CREATES ENTRY IN DFLT PRICELIST TABLE
	private void createNewDefaultPriceList() {
		DBHelper dbHelper = DBInitializer.getDbHelper();
		ContentValues cv = new ContentValues();
		// Uses the spinner position, which matches the cached list order.
		PriceListNames prName = prListNames().get(
				_spinPrName.getSelectedItemPosition());
		cv.put("FRAN_PRL_ID_NB", prName.get_franPrlId());
		cv.put("GUID_TX", StringUtil.getGuid());
		// Ties the default row to the current loss.
		cv.put("PARENT_ID_TX", Utils.getKeyValue("LOSSID"));
		try {

			dbHelper.insertRow("DEFAULT_PRICELIST", cv);
			// A loss not created on the device gets an export record of this row queued.
			if(!GenericDAO.lossCreatedOnDevice())
				createPriceListExportRecord(cv);
			else
				GenericDAO.updateLossChangedStatus("1"); //this will update changed status with no export activity for newly created loss on device.
		} catch (Throwable e) {
			
		}
	}

	// UPDATES DRY_AREA WITH NEW PRICELIST 
	private void updateDryAreas(int pos) {
		// The same position was used to pick the default row, so both steps use one list.
		String pricelistid = prListNames().get(pos).get_franPrlId();
		String pricerate = null;
		String guid = null;
		String parentGuid = Utils.getKeyValue("LOSSID");
		DBHelper dbHelper = DBInitializer.getDbHelper();
		ArrayList<DryLevel> dryLevels = GenericDAO.getDryLevels(parentGuid, "1",
				false);
		ArrayList<DryArea> areas = null;
		for (DryLevel dl : dryLevels) {
			areas = GenericDAO.getDryAreasForMM(dl.get_guid_tx());
			for (DryArea area : areas) {
				guid = area.get_guid_tx();
				String cls = area.get_cls_id_nb();
				String cat = area.get_cat_id_nb();
				// Looks up the price for the area's category and class in the chosen list; an area
				// with an empty result keeps its old unit price.
				pricerate = GenericDAO.getDryPriceListValue(pricelistid, cat,
						cls);
				if (!StringUtil.isEmpty(pricerate)) {
					updateDryArea(dbHelper, guid, pricerate);
				}
			}
		}
		if(GenericDAO.lossCreatedOnDevice())
			GenericDAO.updateLossChangedStatus("1"); //this will update changed status with no export activity for newly created loss on device.
	
	}

	private void updateDryArea(DBHelper dbHelper, String guid, String pricerate) {
		// Marks the row DIRTY=1 along with the new price; the area guid is bound as a query
		// argument.
		StringBuilder sbQuery = new StringBuilder();
		// single quotes are doubled so the value cannot break out of the SQL literal
		sbQuery.append("UPDATE DRY_AREA").append(" SET DIRTY=1")
				.append(",AREA_UNIT_PRICE_DC='" + pricerate.replace("'", "''") + "'")
				.append(" WHERE GUID_TX=?");
		try {
			dbHelper.tryExecuteWithArgs(sbQuery.toString(), guid);
			if(GenericDAO.lossCreatedOnDevice())
			GenericDAO.updateLossChangedStatus("1"); //this will update changed status with no export activity for newly created loss on device.
		
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	//Builds the price list export record and queues it in EXPORT_TAB.
	private void createPriceListExportRecord(ContentValues cv) {
		// The header names LOSS as parent and DEFAULT_PRICELIST as the exported table, with their
		// key columns, and the body is then appended as column/value pairs.
		StringBuilder xmlBuf = new StringBuilder();
		xmlBuf.append(StringUtil.getExportXmlHeaderPart("LOSS", "Guid_tx",
				"DEFAULT_PRICELIST", "Guid_tx", "Parent_Id_Tx", "",
				"LOSS_ID_NB", "DFL_PRL_ID_NB"));
		HashMap<String, String> tableKeyValues = new HashMap<String, String>();
		// Sent empty because the local row has no value for this id.
		tableKeyValues.put("DFL_PRL_ID_NB", "");
		tableKeyValues.put("FRAN_PRL_ID_NB",
				StringUtil.toString(cv.get("FRAN_PRL_ID_NB")));
		tableKeyValues.put("GUID_TX", StringUtil.toString(cv.get("GUID_TX")));
		tableKeyValues.put("PARENT_ID_TX",
				StringUtil.toString(cv.get("PARENT_ID_TX")));
		StringUtil.appendToStringBuffer(tableKeyValues, xmlBuf);

		xmlBuf.append(StringUtil.getExportXmlFooterPart());
		GenericDAO.storeInExportTab(xmlBuf.toString());
	}

	public void setTabImage() {
		try {
			// The tab bar belongs to the grandparent activity; in the tab view, child 0 is the
			// icon and child 1 the label.
			TabActivity parentActivity = (TabActivity) getParent().getParent();
			ViewGroup vg = (ViewGroup) parentActivity.getTabHost()
					.getTabWidget()
					.getChildTabViewAt(CachedInfo._estimateTabActivity);

			TextView txt = (TextView) vg.getChildAt(1);
			ImageView img = (ImageView) vg.getChildAt(0);
			// The label turns green when IconUtils reports the price list saved, otherwise orange.
			if (IconUtils.isPriceListSaved() == 1) {
				txt.setTextColor(Color.GREEN);
			} else
				txt.setTextColor(IconUtils.getOrangeColor());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the home screen through the grandparent and is consumed. If that throws,
		// false is returned so the default back handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				Utils.goToHomeScreen(getParent().getParent(), getParent());
				return true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
