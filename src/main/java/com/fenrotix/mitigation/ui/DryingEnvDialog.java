/*
 * Shows a full-screen dialog where the user picks drying environment factors for the current loss
 * and saves them to the database. On creation it loads each factor's items from
 * DEHU_CALC_FACTOR_DETAILS into lists and fills one spinner per list in the same order, so list
 * position i is spinner position i. It then restores the saved item ids from the LOSS row keyed by
 * the LOSSID key value. Saving writes the chosen ids and factor values, plus a weather factor
 * looked up from the WC and TBE ids, to that LOSS row, to each of its drying chambers and to each
 * chamber's areas, then asks the host fragment to recalculate.
 */
package com.fenrotix.mitigation.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.DetailRecomFragment;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.DehuFactorDetails;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryChamberArea;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * Acts as its own click listener for the save button only; every other button gets an anonymous
 * listener in initControls.
 */
public class DryingEnvDialog extends Dialog implements View.OnClickListener {

	private String 								_videoUrl;
	private ImageButton 						_btnClose,btnVideo,btnLegend,_btnHome;
	private Switch 								_swHvac;
	private Button  							_btnSave;
	
	/**
	 * Host fragment; its activity is the dialog's context and the spinner adapters' context, and
	 * it is asked to recalculate after a save.
	 */
	Fragment									_fragment;
	
	/**
	 * One list per factor, filled in query order; spinner positions index straight into these
	 * lists when restoring and saving.
	 */
	private ArrayList<DehuFactorDetails> 		bodDetails 		= new ArrayList<>();
	private ArrayList<DehuFactorDetails> 		bcDetails 		= new ArrayList<>();
	private ArrayList<DehuFactorDetails> 		wcDetails 		= new ArrayList<>();
	private ArrayList<DehuFactorDetails> 		tbeDetails 		= new ArrayList<>();
	private ArrayList<DehuFactorDetails> 		hVacDetails 	= new ArrayList<>();
	private Spinner								spnBd,spnBc,spnWc,spnTb;
	
	private boolean								fromFragment;

	/**
	 * Set by the HVAC switch or by a spinner selection made after a touch; onCreate clears it
	 * after setup so only user edits count.
	 */
	public boolean 								dirty			= false;
	/**
	 * Stays false until a touch-down on a spinner or the switch, so selection callbacks fired by
	 * setSelection during setup do not mark the dialog dirty.
	 */
	private boolean 							touched			= false;
	
	CustomTouchListener 						touchLisener	= new CustomTouchListener();
	SpinnerSelectionListener 					spinnerListener	= new SpinnerSelectionListener();
	
	public DryingEnvDialog(Fragment fragment) {
		super(fragment.getActivity());
		_fragment	= fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dynenvcalc);
		
		final Window win = getWindow();
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.gravity = Gravity.CENTER;

		
		// Clears the blur flag so the screen behind is not blurred; the window then fills the
		// parent in both directions.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
		win.setAttributes(wlp);
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);

		// Order matters: views must exist before the lists are loaded into them, and the spinners
		// need adapters before setPersistedValues can select items by position.
		initControls();
		loadDataSets();
		populateBodPanel();
		populateBcPanel();
		populateWcPanel();
		loadTbePanel();
		setPersistedValues();
		// Restoring selections calls setChecked on the switch, which fires its listener and sets
		// dirty, so both flags are reset once setup is done.
		dirty	= false;
		touched	= false;
	}
	

	private void initControls(){
		spnBd 									= (Spinner) findViewById(R.id.spinner1);
		spnBc 									= (Spinner) findViewById(R.id.spinner2);
		spnWc 									= (Spinner) findViewById(R.id.spinner3);
		spnTb 									= (Spinner) findViewById(R.id.spinner4);
		_swHvac									= (Switch) 		findViewById(R.id.switch1);
		// Checked is the default and maps to HVAC index 0; this runs before the change listener is
		// attached, so it does not set dirty.
		_swHvac.setChecked(true);
		_btnSave 								= (Button) 		findViewById(R.id.button1);
		btnLegend								= (ImageButton) findViewById(R.id.buttonFactorDetails);
		_btnHome								= (ImageButton) findViewById(R.id.BtnCatHome);
		_btnHome.setVisibility(View.GONE);

		_swHvac.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				dirty	= true;
			}
		});

		btnLegend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					showLegendPopup();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		_btnSave.setOnClickListener(this);
		_swHvac.setOnTouchListener(touchLisener);
		
		btnVideo	= (ImageButton) findViewById(R.id.BtnVideo);
		btnVideo.setVisibility(View.GONE);
		btnVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		_btnClose								= (ImageButton) findViewById(R.id.BtnClose);
		_btnClose.setVisibility(View.VISIBLE);
		_btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing this way writes nothing, so any selections made are discarded.
				DryingEnvDialog.this.dismiss();
				DryingEnvDialog.this.cancel();
			}
		});

		if(StringUtil.isEmpty(_videoUrl)){
			btnVideo.setVisibility(View.GONE);
		}else{
			btnVideo.setVisibility(View.GONE);
		}
	}

	private void loadDataSets() {
		loadBodDatSet();
		loadBcDataSet();
		loadWcDataSet();
		loadTbeDataSet();
		loadHvacDataSet();
	}

	/**
	 * Unlike the other factor queries, this one sorts by FACTOR_ITEM_ID; rows with a null ACTIVE
	 * value count as active.
	 */
	private void loadHvacDataSet() {
		Cursor 		cursor	= null;
		String[]	args	= {"HVAC"};
		
		try{
			cursor	= DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT FACTOR_ITEM_ID,FACTOR_ITEM_NM,FACTOR_ITEM_DESC,FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS WHERE DEHU_FACTOR=? and (ifnull(active,1)=1) ORDER BY FACTOR_ITEM_ID",args);
			
			while(cursor.moveToNext()){
				DehuFactorDetails	dehuFactorDetail	= new DehuFactorDetails();
				dehuFactorDetail.setFactorItemId(cursor.getInt(0));
				dehuFactorDetail.setFactorItemName(cursor.getString(1));
				dehuFactorDetail.setFactorItemDesc(cursor.getString(2));
				dehuFactorDetail.setFactorItemValue(cursor.getFloat(3));
				
				hVacDetails.add(dehuFactorDetail);
			}
		}catch(Throwable e){
			
		}
		GenericDAO.closeCursor(cursor);
		
	}

	private void loadBodDatSet() {
		Cursor 		cursor	= null;
		String[]	args	= {"BOD"};
		
		try{
			cursor	= DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT FACTOR_ITEM_ID,FACTOR_ITEM_NM,FACTOR_ITEM_DESC,FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS WHERE DEHU_FACTOR=? and (ifnull(active,1)=1)",args);
			
			while(cursor.moveToNext()){
				DehuFactorDetails	dehuFactorDetail	= new DehuFactorDetails();
				dehuFactorDetail.setFactorItemId(cursor.getInt(0));
				dehuFactorDetail.setFactorItemName(cursor.getString(1));
				dehuFactorDetail.setFactorItemDesc(cursor.getString(2));
				dehuFactorDetail.setFactorItemValue(cursor.getFloat(3));
				
				bodDetails.add(dehuFactorDetail);
			}
		}catch(Throwable e){
			
		}
		GenericDAO.closeCursor(cursor);
	}
	
	private void loadBcDataSet() {
		Cursor 		cursor	= null;
		String[]	args	= {"BC"};
		
		try{
			cursor	= DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT FACTOR_ITEM_ID,FACTOR_ITEM_NM,FACTOR_ITEM_DESC,FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS WHERE DEHU_FACTOR=? and (ifnull(active,1)=1)",args);
			
			while(cursor.moveToNext()){
				DehuFactorDetails	dehuFactorDetail	= new DehuFactorDetails();
				dehuFactorDetail.setFactorItemId(cursor.getInt(0));
				dehuFactorDetail.setFactorItemName(cursor.getString(1));
				dehuFactorDetail.setFactorItemDesc(cursor.getString(2));
				dehuFactorDetail.setFactorItemValue(cursor.getFloat(3));
				
				bcDetails.add(dehuFactorDetail);
			}
		}catch(Throwable e){
			
		}
		GenericDAO.closeCursor(cursor);
	}
	
	private void loadWcDataSet() {
		Cursor 		cursor	= null;
		String[]	args	= {"WC"};
		
		try{
			cursor	= DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT FACTOR_ITEM_ID,FACTOR_ITEM_NM,FACTOR_ITEM_DESC,FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS WHERE DEHU_FACTOR=? and (ifnull(active,1)=1)",args);
			
			while(cursor.moveToNext()){
				DehuFactorDetails	dehuFactorDetail	= new DehuFactorDetails();
				dehuFactorDetail.setFactorItemId(cursor.getInt(0));
				dehuFactorDetail.setFactorItemName(cursor.getString(1));
				dehuFactorDetail.setFactorItemDesc(cursor.getString(2));
				dehuFactorDetail.setFactorItemValue(cursor.getFloat(3));
				
				wcDetails.add(dehuFactorDetail);
			}
		}catch(Throwable e){
			
		}
		try{
			GenericDAO.closeCursor(cursor);
		}catch(Throwable e){
		}
		GenericDAO.closeCursor(cursor);
	}
	
	private void loadTbeDataSet() {
		Cursor 		cursor	= null;
		String[]	args	= {"TBE"};
		
		try{
			cursor	= DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT FACTOR_ITEM_ID,FACTOR_ITEM_NM,FACTOR_ITEM_DESC,FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS WHERE DEHU_FACTOR=? and (ifnull(active,1)=1)",args);
			
			while(cursor.moveToNext()){
				DehuFactorDetails	dehuFactorDetail	= new DehuFactorDetails();
				dehuFactorDetail.setFactorItemId(cursor.getInt(0));
				dehuFactorDetail.setFactorItemName(cursor.getString(1));
				dehuFactorDetail.setFactorItemDesc(cursor.getString(2));
				dehuFactorDetail.setFactorItemValue(cursor.getFloat(3));
				
				tbeDetails.add(dehuFactorDetail);
			}
		}catch(Throwable e){
			
		}
		GenericDAO.closeCursor(cursor);
	}
	
	
	private void populateBodPanel() {
		// With an empty list the spinner gets no adapter, so getSelectedItemPosition returns -1
		// and a save keeps the defaults of index 0 and factor 1.
		if(bodDetails!=null && bodDetails.size()>0){
			String[]				items	= new String[bodDetails.size()];
			int 					index	= 0;
			for (DehuFactorDetails dehuFactorDetails : bodDetails) {
				items[index++] = dehuFactorDetails.getFactorItemName();
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(_fragment.getActivity(), android.R.layout.simple_spinner_item,items);
			spnBd.setAdapter(adapter);
			adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			spnBd.setOnItemSelectedListener(spinnerListener);
			// Only this spinner gets a default: the third item, unless a stored BOD index
			// overrides it in setPersistedValues.
			spnBd.setSelection(2);
			spnBd.setOnTouchListener(touchLisener);
		}
	}
	
	private void populateBcPanel() {
		if(bcDetails!=null && bcDetails.size()>0){
			String[]				items	= new String[bcDetails.size()];
			int 					index	= 0;
			for (DehuFactorDetails dehuFactorDetails : bcDetails) {
				items[index++] = dehuFactorDetails.getFactorItemName();
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(_fragment.getActivity(), android.R.layout.simple_spinner_item,items);
			spnBc.setAdapter(adapter);
			adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			spnBc.setOnItemSelectedListener(spinnerListener);
			spnBc.setOnTouchListener(touchLisener);

		}
	}
	
	private void populateWcPanel() {
		if(wcDetails!=null && wcDetails.size()>0){
			String[]				items	= new String[wcDetails.size()];
			int 					index	= 0;
			for (DehuFactorDetails dehuFactorDetails : wcDetails) {
				items[index++] = dehuFactorDetails.getFactorItemName();
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(_fragment.getActivity(), android.R.layout.simple_spinner_item,items);
			spnWc.setAdapter(adapter);
			adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			spnWc.setOnItemSelectedListener(spinnerListener);
			spnWc.setOnTouchListener(touchLisener);
		}
	}
	
	private void loadTbePanel() {
		if(tbeDetails!=null && tbeDetails.size()>0){
			String[]				items	= new String[tbeDetails.size()];
			int 					index	= 0;
			for (DehuFactorDetails dehuFactorDetails : tbeDetails) {
				items[index++] = dehuFactorDetails.getFactorItemName();
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(_fragment.getActivity(), android.R.layout.simple_spinner_item,items);
			spnTb.setAdapter(adapter);
			adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			spnTb.setOnItemSelectedListener(spinnerListener);
			spnTb.setOnTouchListener(touchLisener);
		}
		
	}
	
	private void setPersistedValues() {
		Cursor 		cursor	= null;
		// Restores selections from the LOSS row whose GUID_TX equals the LOSSID key value; the
		// columns are read in the order BOD, BC, HVAC, WC, TBE.
		String[]	args	= {Utils.getKeyValue("LOSSID")};
		try{
			cursor	= DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT BOD_INDEX,BC_INDEX,HVAC_INDEX,WC_INDEX,TBE_INDEX  FROM LOSS WHERE GUID_TX=?",args);
			
			// Only the first matching row is used; with no row every control keeps its default.
			if(cursor.moveToNext()){
				
				// An empty value leaves that control's default; a non-numeric value throws into
				// the catch, and the factors read after it are not restored.
				if(!StringUtil.isEmpty(cursor.getString(0))){
					setBodIndex(Integer.parseInt(cursor.getString(0)));	
				}
				
				if(!StringUtil.isEmpty(cursor.getString(1))){
					setBcIndex(Integer.parseInt(cursor.getString(1)));	
				}
				
				if(!StringUtil.isEmpty(cursor.getString(2))){
					setHvacIndex(Integer.parseInt(cursor.getString(2)));
				}
				
				if(!StringUtil.isEmpty(cursor.getString(3))){
					setWcIndex(Integer.parseInt(cursor.getString(3)));
				}
				
				if(!StringUtil.isEmpty(cursor.getString(4))){
					setTbeIndex(Integer.parseInt(cursor.getString(4)));
				}
			}
			
			dirty	= false;
		}catch(Throwable e){
			e.printStackTrace();
		}finally{
			GenericDAO.closeCursor(cursor);
		}
	}
	

	/**
	 * Maps a stored item id back to a list position. For example, with TBE ids [1, 2, 3] and a
	 * stored 3, position 2 is selected. An id not in the list leaves the current selection.
	 */
	private void setTbeIndex(int index) {
		int total	= tbeDetails.size();
		for(int i=0;i<total;i++){
			if(tbeDetails.get(i).getFactorItemId()==index){
				spnTb.setSelection(i);
				break;
			}
		}
		
	}

	private void setWcIndex(int index) {
		int total	= wcDetails.size();
		for(int i=0;i<total;i++){
			if(wcDetails.get(i).getFactorItemId()==index){
				spnWc.setSelection(i);
				break;
			}
		}
	}

	private void setHvacIndex(int index){
		// Mirrors updateLossProprties, which stores 0 when checked and 1 when unchecked; any
		// non-zero stored value unchecks the switch.
		if(index==0){
			_swHvac.setChecked(true);
		}else{
			_swHvac.setChecked(false);
		}
	}
	
	private void setBcIndex(int index) {
		int total	= bcDetails.size();
		for(int i=0;i<total;i++){
			if(bcDetails.get(i).getFactorItemId()==index){
				spnBc.setSelection(i);
				break;
			}
		}
	}

	private void setBodIndex(int index) {
		int total	= bodDetails.size();
		for(int i=0;i<total;i++){
			if(bodDetails.get(i).getFactorItemId()==index){
				spnBd.setSelection(i);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The database is written first so the recalculation below reads the new values.
		updateLossProprties();
		try {
			// Recalculation only runs for that fragment type, and its failures are swallowed so
			// the tab image update and dismiss still happen.
			if(_fragment instanceof DetailRecomFragment){
				((DetailRecomFragment)_fragment).calculatePPD();
				((DetailRecomFragment)_fragment).calculateDehuUsage();
			}
		} catch(Throwable e){}
		
		try {
			IconUtils.setDryEnvTabImage(_fragment.getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		dismiss();
	}
	
	private void showLegendPopup() {
		// A separate plain dialog; tapping the info image closes it.
		final Dialog dlg = new Dialog(_fragment.getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.dynenvlegends);

		final TextView txtBod   = (TextView) dlg.findViewById(R.id.textView2);
		final TextView txtBc   	= (TextView) dlg.findViewById(R.id.textView4);
		final TextView txtWc   	= (TextView) dlg.findViewById(R.id.textView6);
		final TextView txtAirHndlr   = (TextView) dlg.findViewById(R.id.textView8);
		final TextView txtExMinut   = (TextView) dlg.findViewById(R.id.textView10);
		
		final ImageView imgViewInfo   = (ImageView) dlg.findViewById(R.id.imageViewInfo);
		imgViewInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// Each text view is filled by its own query, so a failed lookup blanks only that one.
		setFactorMsg(txtBod,"BOD");
		setFactorMsg(txtBc,"BC");
		setFactorMsg(txtWc,"HVAC");
		setFactorMsg(txtAirHndlr,"WC");
		setFactorMsg(txtExMinut,"TBE");
		dlg.show();
	}
	
	private void setFactorMsg(TextView txtView, String factor) {
		Cursor 		cursor			= null;
		String[]	args			= {factor};
		
		DBHelper 	dbHelper		= DBInitializer.getDbHelper();
		// Cleared first so a failed or empty lookup shows blank text, not stale text.
		txtView.setText("");
		
		try{
			// The column is compared after UPPER, so the factor argument must be upper case to
			// match; here ACTIVE must equal '1' exactly.
			cursor			= dbHelper.getWritableDatabase().rawQuery("SELECT DEHU_FACTOR_DESC FROM DEHU_CALC_FACTORS WHERE UPPER(DEHU_FACTOR)=? AND ACTIVE='1'",args);
			if(cursor.moveToNext()){
				String curRes = cursor.getString(0);
				// Each U+FFFD replacement character in the description is shown as an apostrophe.
				curRes = StringUtil.toString(curRes).replace("\ufffd", "'");
				txtView.setText(curRes);
			}
		}catch(Throwable e){}
		GenericDAO.closeCursor(cursor);
	}


	private void updateLossProprties() {
		// Defaults of index 0 and factor 1 are what get stored for any spinner with no selection.
		int 		bodIndex=0,bcIndex=0,hvacIndex=0,wcIndex=0,tbeIndex=0;
		float 		bodFactor=1,bcFactor=1,hvacFactor=1,wcFactor=1,tbeFactor=1,weatherFactor=1;
		
		// -1 means no selection, which happens when the spinner has no adapter because its list is
		// empty.
		if(spnBd.getSelectedItemPosition()>=0){
			bodIndex	= bodDetails.get(spnBd.getSelectedItemPosition()).getFactorItemId();
			bodFactor	= bodDetails.get(spnBd.getSelectedItemPosition()).getFactorItemValue();
		}
		
		if(spnBc.getSelectedItemPosition()>=0){
			bcIndex		= bcDetails.get(spnBc.getSelectedItemPosition()).getFactorItemId();
			bcFactor	= bcDetails.get(spnBc.getSelectedItemPosition()).getFactorItemValue();
		}
		
		// The switch alone decides HVAC: checked stores index 0 with factor 1.0, unchecked stores
		// index 1 with factor 1.30.
		if(_swHvac.isChecked()){
			hvacIndex	= 0;
			hvacFactor	= 1.0f;
		}else{
			hvacIndex	= 1;
			hvacFactor	= 1.30f;
		}
		
		if(spnWc.getSelectedItemPosition()>=0){
			wcIndex		= wcDetails.get(spnWc.getSelectedItemPosition()).getFactorItemId();
			wcFactor	= wcDetails.get(spnWc.getSelectedItemPosition()).getFactorItemValue();
		}
		
		if(spnTb.getSelectedItemPosition()>=0){
			tbeIndex	= tbeDetails.get(spnTb.getSelectedItemPosition()).getFactorItemId();
			tbeFactor	= tbeDetails.get(spnTb.getSelectedItemPosition()).getFactorItemValue();
		}
		
		// The weather lookup needs both a WC and a TBE selection; without either, weatherFactor
		// stays 1.
		if(spnWc.getSelectedItemPosition()>=0 && spnTb.getSelectedItemPosition()>=0){
			// The weather factor row is keyed by the WC item id plus three times the TBE item id
			final	int weatherIndex	= wcDetails.get(spnWc.getSelectedItemPosition()).getFactorItemId() + 3 * tbeDetails.get(spnTb.getSelectedItemPosition()).getFactorItemId();
			Cursor	cursor	= null;	
			try{
				DBHelper 		dbHelper	= DBInitializer.getDbHelper();
				String[]		args		= {String.valueOf(weatherIndex)};
				
				// For example, WC id 2 and TBE id 1 give lookup id 2 + 3 * 1 = 5. If no WEATHER
				// row with ACTIVE equal to 1 has that id, the factor stays 1.
				cursor	= dbHelper.getWritableDatabase().rawQuery("SELECT FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS WHERE DEHU_FACTOR='WEATHER' AND FACTOR_ITEM_ID=? AND ACTIVE=1",args);
				
				if(cursor.moveToNext()){
					weatherFactor	= cursor.getFloat(0);
				}
			}catch(Throwable	e){
				e.printStackTrace();
			}
			GenericDAO.closeCursor(cursor);
		}
		
		ContentValues 	editedValues	= new ContentValues();
		
		// Item ids come from the database, so a negative id falls back to index 0 and factor 1
		// instead of being stored.
		if(bodIndex>=0){
			editedValues.put("BOD_INDEX",bodIndex);
			editedValues.put("BOD_FACTOR",bodFactor);
		}else{
			editedValues.put("BOD_INDEX",0);
			editedValues.put("BOD_FACTOR",1);
		}
		
		if(bcIndex>=0){
			editedValues.put("BC_INDEX",bcIndex);
			editedValues.put("BC_FACTOR",bcFactor);
		}else{
			editedValues.put("BC_INDEX",0);
			editedValues.put("BC_FACTOR",1);
		}
		
		editedValues.put("HVAC_INDEX",hvacIndex);
		editedValues.put("HVAC_FACTOR",hvacFactor);
		
		// WC and TBE store only their ids here; a negative id is stored as -1 and not as 0.
		if(wcIndex>=0){
			editedValues.put("WC_INDEX",wcIndex);
		}else{
			editedValues.put("WC_INDEX",-1);
		}
		
		if(tbeIndex>=0){
			editedValues.put("TBE_INDEX",tbeIndex);
		}else{
			editedValues.put("TBE_INDEX",-1);
		}
		
		editedValues.put("WEATHER_FACTOR",weatherFactor);
		// Flags the loss as using this detailed calculation every time the dialog is saved.
		editedValues.put("DTL_DEHHU_CALC",1);
		
		try{
			DBHelper 		dbHelper	= DBInitializer.getDbHelper();
			// The LOSS row is updated before updateDcProprties adds chamber-only columns to the
			// same ContentValues, so those columns never reach LOSS. A failure here is swallowed
			// and skips the chamber updates too.
			dbHelper.updateRow2("LOSS",editedValues,"GUID_TX=?", Utils.getKeyValue("LOSSID"));
			updateDcProprties(Utils.getKeyValue("LOSSID"),editedValues);
		}catch(Throwable e){
			
		}
	}

	/**
	 * Writes the loss's values to every drying chamber of the loss and then to that chamber's
	 * areas, reusing and mutating the caller's ContentValues.
	 */
	private void updateDcProprties(String lossId,ContentValues editedValues) {
		ArrayList<DryChamber> lstChamber	= GenericDAO.getAllDryChamber(lossId);
		DBHelper 			  dbHelper	= null;
		
		for(DryChamber dc:lstChamber){
			try{
				dbHelper	= DBInitializer.getDbHelper();
				// These keys are overwritten for each chamber, so each chamber and its areas get
				// that chamber's own class factor and a fresh update time.
				editedValues.put("CLASS_FACTOR",getClassFactor(dc.get_guid_tx()));
				editedValues.put("DIRTY",1);
				editedValues.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
				editedValues.put("UPDATE_DT", StringUtil.getUTCTime2());
				// Each chamber has its own try, so a failure skips only that chamber and its
				// areas.
				dbHelper.updateRow2("DRY_CHAMBER", editedValues,"GUID_TX=?", dc.get_guid_tx());
				// Areas receive the same columns as their chamber, including CLASS_FACTOR, DIRTY
				// and the update user and time.
				updateDryAreaProperties(dc.get_guid_tx(),editedValues);
			}catch(Throwable e){
				
			}
		}
		
	}

	private void updateDryAreaProperties(String chamberId,	ContentValues editedValues) {
		// Each area row is matched by its area id; a failed update is swallowed and the loop moves
		// on.
		ArrayList<DryChamberArea> lstDryAreas	= GenericDAO.getDryChamberAreas(chamberId,"1");
		DBHelper 			  dbHelper	= null;
		
		for(DryChamberArea dca:lstDryAreas){
			try{
				dbHelper	= DBInitializer.getDbHelper();
				dbHelper.updateRow2("DRY_AREA", editedValues,"GUID_TX=?", dca.get_area_id_tx());
			}catch(Throwable e){
				
			}
		}
		
	}

	/**
	 * Delegates to Utils with the chamber's GUID.
	 */
	private float getClassFactor(String _guid_tx) {
		return Utils.getClassFactor(_guid_tx);
	}
	
	/**
	 * Shared by the four spinners and the switch.
	 */
	class CustomTouchListener implements View.OnTouchListener {
	    @Override
	    public boolean onTouch(View view, MotionEvent motionEvent) {
	        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
	        	touched	= true;
	        	// Marks the dialog as touched on the first down event and runs the view's click
	        	// action; returning that result decides whether the rest of the gesture still
	        	// reaches the view.
	        	return view.performClick();
	        }
	        return false;
	    }
	}
	
	class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			// Selections are counted as edits only after a touch, because setSelection during
			// setup fires this callback too.
			if(touched){
				dirty	= true;
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	} 
}
