/*
 * Shows the workflow step list for the loss held in CachedInfo._lossId and opens the screen for
 * the step the user taps. When GenericDAO returns work group items, rows come from their display
 * names and are routed by step name. Otherwise a fixed water or fire list from Utils is used, and
 * positions are routed through a static position-to-class-name map. Each row gets a red, green or
 * yellow icon computed from database checks on the current loss. Before the list is built, the
 * code makes sure the loss has outside and unaffected log rows.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DefaultPriceList;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryOutsideLog;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.LineItem;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.ModuleSubscriptionList;
import com.fenrotix.mitigation.beans.Rules;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

/**
 * Activity behind the workflow dialog layout; its fields are filled in onCreate and read by the
 * inner adapter and click handlers.
 */
public class Workflow extends Activity {	

	private String[] _listData = null;
	ArrayList<WorkGroupItems> _alWgItems;
	private ImageView _ivBack;
	private ListView _lvWkFlow;	
	ArrayList<DryOutsideLog> _alOutsideLog;	
	private ImageView _ivClose;
	private ImageView _ivTrip;
	private ImageView _ivcal;
	private String _fromScreen;
	
	public static ArrayList<ModuleSubscriptionList> rlsWo;
	public static ArrayList<ModuleSubscriptionList> rlsSmt;
	int ctr = 0;

	//Dynamic Flow
	public static enum DynamicWkFlow{
		SMARTITEMS, DATES,WORKAUTHORIZATION,DTRYINGENVIRONMENTACTIVITY,FLOORPLANNER,DRYCHAMBER,DAMAGEINFO,READINGS,EQUIPMENT,CUSTOMPRICING,LINEITEMS,
		NOTES,PICTURE,EXPORTLOSS,ESTIMATE
	};		

	// Dynamic workflow when work group items exist; otherwise the static water or fire job workflow.
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Clears the custom pricing category chosen earlier, so that screen starts with no
		// category selected.
		CustomPricingModi._selectedCategoryName="";
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workflodialog);
		// getExtras() can be null when the activity is started without extras; the exception is
		// swallowed and _fromScreen stays null.
		try{
		_fromScreen=getIntent().getExtras().getString("FROMSCREEN");
		}catch (Exception e) {
		}
		// A null or empty result selects the static water/fire path below; anything else selects
		// the dynamic path.
		_alWgItems = GenericDAO.getWorkFlowBasedOnInsAndFranchise(true);
		_ivClose=(ImageView)findViewById(R.id.imageView1);
		_ivTrip=(ImageView)findViewById(R.id.trip);
		_ivTrip.setVisibility(View.VISIBLE);
		_ivTrip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.changeActivity(Workflow.this,TripSelectActivity.class);
				
			}
		});
		ImageClickHandler msgClick= new ImageClickHandler();
		_ivClose.setOnClickListener(msgClick);
		// Static path: the job type picks both the position map and the list source, and
		// iSJobTypeWater queries the loss on each call.
		if(_alWgItems==null || _alWgItems.size()==0){
			if(iSJobTypeWater())createMap();
			else createFireJobMap();					
			// _listData must be filled before CustomAdapter is built, because the adapter's
			// constructor passes it to ArrayAdapter and sizes its icon flags from it.
			_listData = new String[iSJobTypeWater()?Utils.alWkFlowOptions.size():Utils.alFireJobWkFlow.size()];
			int i=0;
			if(iSJobTypeWater()){
					for(String name : Utils.alWkFlowOptions){
						_listData[i] = name;
						i++;
					}
			}else{
				for(String name : Utils.alFireJobWkFlow){
						_listData[i] = name;
						i++;
				}
			}
			// Outside logs are created once per loss: both rows are inserted only when no log is
			// found, then the list is reloaded so it includes the new rows.
			_alOutsideLog = GenericDAO.getOsLogs("1");
			if(_alOutsideLog == null || _alOutsideLog.size() == 0){
				saveOsLog(CachedInfo._lossId);
				saveUnaffectedLog(CachedInfo._lossId);
			}
			_alOutsideLog = GenericDAO.getOsLogs("1");
			// false marks the static list, so the adapter precomputes icon flags by position.
			CustomAdapter adapter = new CustomAdapter(this,false);
			_lvWkFlow = ((ListView)findViewById(R.id.ListView01));			
			_lvWkFlow.setAdapter(adapter);
			_lvWkFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 		    	public void onItemClick(AdapterView<?> parent, View v, int position, long id){
 		    		// Water jobs pass the row position as a string to handleEvent; fire jobs pass
 		    		// the raw position, which is compared with the *_FIRE constants.
 		    		if(iSJobTypeWater())handleEvent(String.valueOf(position));
 		    		else handleFireJobEvent(position);
 		    		
 		    	}				
 		    });
		}else{
			_lvWkFlow = (ListView)findViewById(R.id.ListView01);
			int size = _alWgItems.size();
			_listData = new String[size];
			int i=0;
			// Display names fill the rows in the same order as _alWgItems, so a row position also
			// indexes its work group item.
			for( ; i<size; i++ ) _listData[i] = _alWgItems.get(i).get_dispNm();
			_alOutsideLog = GenericDAO.getOsLogs("1");
			if(_alOutsideLog == null || _alOutsideLog.size() == 0){
				saveOsLog(CachedInfo._lossId);
				saveUnaffectedLog(CachedInfo._lossId);
			}
			_alOutsideLog = GenericDAO.getOsLogs("1");
			CustomAdapter adapter = new CustomAdapter(this,true);
			_lvWkFlow.setAdapter(adapter);			
			_lvWkFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    	public void onItemClick(AdapterView<?> parent, View v, int position, long id){
		    		// Dynamic rows are routed by step name, not by position.
		    		handleEvent(_alWgItems.get(position).get_stepNm());
		    	}				
		    });
		}
	}
	
	/**
	 * Builds a two-button warning: Proceed only dismisses the dialog, and Trip opens trip
	 * selection.
	 */
	private void showConfirmPrompt() {		 	    
		    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);            
		         builder.setMessage("No trip is selected, Proceed or add Trip ");
		         builder.setTitle("Warning");
		         
		         builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
		         });
		         
		         builder.setNegativeButton("Trip", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
		        		 Utils.changeActivity(Workflow.this,TripSelectActivity.class);
					}
		         });
		         builder.show();
		}
	
	/**
	 * Resolves a screen name to an activity class through Utils.getDynWofkFlowClassName and
	 * switches to it, replacing this activity.
	 */
	private void handleEvent(String _screen_name){
		// Work authorization and smart items both open the form chooser instead of a mapped class.
		if("WORKAUTHORIZATION".equalsIgnoreCase(_screen_name) || "SMARTITEMS".equalsIgnoreCase(_screen_name)){
			showFormChoiceDialog();
			return;
		} else if ("READINGS".equalsIgnoreCase(_screen_name)) {
			// Resets the moisture map's remembered area and level to the first entries before the
			// readings screen opens.
			MoistMapActivity._lastSelectedAreaIndex =0;
			MoistMapActivity._lastSelectedLevelIndex =0;
		}		
		
		Class<? extends Activity> targetClass = this.getClass(Utils.getDynWofkFlowClassName(_screen_name));
		
		if(targetClass != null ){
			// Tapping a step that maps to this same class only closes the dialog; any other class
			// is started with the caller's name in the FromActivity extra, and then this activity
			// finishes.
			if(this.getClass() != targetClass){
				pushToStack();
				Intent intent = new Intent(this,targetClass);
				intent.putExtra("FromActivity", this.getClass().getName());
				startActivity(intent);
				finish();
			}else{
				this.finish();
			}
		}else{
			// A null class means the name could not be loaded; the user gets a toast and stays on
			// the list.
			Utils.showToast(this, "Failed to load class");
		}
	}
	
	/**
	 * Maps fire-job list positions (the *_FIRE constants) to fully qualified activity class names
	 * for getClass(int); the map is cleared first so entries from a water job do not remain.
	 */
	private void createFireJobMap(){
		_hmFlowAndClassName.clear();
		_hmFlowAndClassName.put(DATES_FIRE, "com.fenrotix.mitigation.EditDatesActivity");
		_hmFlowAndClassName.put(WORKAUTHORIZATION_FIRE, "com.fenrotix.mitigation.WoTemplateSelectActivity");
		_hmFlowAndClassName.put(FLOORPLANNER_FIRE, "com.fenrotix.mitigation.FpDefinitionActivity");
		_hmFlowAndClassName.put(LINEITEMS_FIRE, "com.fenrotix.mitigation.LineItemsAreaSelectActivity");
		_hmFlowAndClassName.put(PICTURE_FIRE, "com.fenrotix.mitigation.PicCategorySelectActivity");
		_hmFlowAndClassName.put(NOTES_FIRE, "com.fenrotix.mitigation.LossNotesActivity");
		_hmFlowAndClassName.put(EXPORTLOSS_FIRE, "com.fenrotix.mitigation.ExportActivity");
	}	
	
	/**
	 * Fills the shared map with the water-job positions, clearing any fire entries first.
	 */
	private void createMap(){
		_hmFlowAndClassName.clear();	
		_hmFlowAndClassName.put(WORKAUTHORIZATION, "com.fenrotix.mitigation.WoTemplateSelectActivity");
		_hmFlowAndClassName.put(DTRYINGENVIRONMENTACTIVITY, "com.fenrotix.mitigation.DryingEnvironmentActivity");
		_hmFlowAndClassName.put(FLOORPLANNER, "com.fenrotix.mitigation.FpDefinitionActivity");
		_hmFlowAndClassName.put(DAMAGEINFO, "com.fenrotix.mitigation.Damageinfo");
		_hmFlowAndClassName.put(DRYCHAMBER, "com.fenrotix.mitigation.SelectDryingChamberActivity");
		_hmFlowAndClassName.put(EQUIPMENT, "com.fenrotix.mitigation.EquipmetCategorySelectActivity");   
		_hmFlowAndClassName.put(READINGS, "com.fenrotix.mitigation.ReadingTabActivity");
		_hmFlowAndClassName.put(LINEITEMS, "com.fenrotix.mitigation.LineItemsAreaSelectActivity");
		_hmFlowAndClassName.put(ESTIMATE, "com.fenrotix.mitigation.PricingTabActivity");	
		_hmFlowAndClassName.put(CUSTOMPRICING, "com.fenrotix.mitigation.CustomPricingActivity");	
		_hmFlowAndClassName.put(NOTES, "com.fenrotix.mitigation.LossNotesActivity");
		_hmFlowAndClassName.put(PICTURE, "com.fenrotix.mitigation.PicCategorySelectActivity");
		_hmFlowAndClassName.put(DATES, "com.fenrotix.mitigation.EditDatesActivity");
		_hmFlowAndClassName.put(EXPORTLOSS, "com.fenrotix.mitigation.ExportActivity");
	}
	
	/**
	 * Clears the outside reading screen's origin marker before any fire step is handled.
	 */
	private void handleFireJobEvent(int option){	
		OutsideReadingActivity._fromScreen=null;	
		// Cancel closes the dialog and work authorization opens the form chooser; neither uses the
		// class map.
		if(option==CANCEL_FIRE || option==WORKAUTHORIZATION_FIRE ){			
			if(option==WORKAUTHORIZATION_FIRE) showFormChoiceDialog();
			else finish();
		}else {
			switchActivityForFireJob(option);
		}
	}
	
	/**
	 * Looks up the class for a fire-list position and switches to it; a position with no map entry
	 * does nothing.
	 */
	private void switchActivityForFireJob(int option){
		Class<? extends Activity> targetClass = this.getClass(option);
		if(targetClass != null ){
			if(this.getClass() != targetClass){
				pushToStack();
				Intent intent = new Intent(this,targetClass);
				intent.putExtra("FromActivity", this.getClass().getName());	
				// The line items screen reads these CachedInfo fields, so they are set to the
				// worksheet mode and an empty area popup map before it starts.
				if(option==LINEITEMS_FIRE){
					CachedInfo._goFromLevelAreaSelect="Worksheet";
					CachedInfo._hmAreaPopup=new HashMap<>();
				}
				startActivity(intent);
				finish();
			}
			else{
				this.finish();
			}
		}
	}
	
	/**
	 * Makes sure the shared screen stack exists, then opens the form selection screen.
	 */
	private void showFormChoiceDialog(){

		pushToStack();
		Utils.changeActivity(this,FormSelectActivity.class);
		
	}
	
	/**
	 * Returns null when the position has no map entry or the named class cannot be loaded.
	 */
	private Class<Activity> getClass(int option) {
		Class<Activity> classz = null;
		try {
			String className = _hmFlowAndClassName.get(option);
			if(className != null) classz = (Class<Activity>) Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return classz;
	}
	
	/**
	 * Loads an activity class by its fully qualified name; a ClassNotFoundException is printed and
	 * null is returned.
	 */
	public Class<Activity> getClass(String className) {
		Class<Activity> classz = null;
		try {
			classz = (Class<Activity>) Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return classz;
	}
	
	/**
	 * Builds one row per workflow step, with a status icon taken either from flags computed once
	 * at construction or, for dynamic steps, computed on each getView call.
	 */
	class CustomAdapter extends ArrayAdapter<Object>{
		 ArrayList<String> ruleText = new ArrayList<String>();
		 byte[] iconFlags=null;
		 boolean _isDynWorkFlow;
		public CustomAdapter(Context context,boolean isDynWorkFlow) {
			super(context, R.layout.row, _listData);
			_isDynWorkFlow=isDynWorkFlow;
			ArrayList<Rules> alRules = GenericDAO.getRuleStatusList(Workflow.this);
			// Dynamic lists size the flags by work group items and static lists by _listData;
			// every flag starts at 1, which setIcon draws as green.
			if(_isDynWorkFlow)iconFlags=new byte[_alWgItems.size()];
			else iconFlags = new byte[_listData.length];
			int i = 0;
			int len = iconFlags.length;
			for( ; i<len; i++ ) iconFlags[i] = 1;
			for( Rules rls : alRules ) ruleText.add(rls.get_textCode());
			// Only static lists get per-position flags; an exception while computing them leaves
			// the remaining flags at their default of 1.
			try{if(!_isDynWorkFlow) setIconFlags();}catch(Exception e){e.printStackTrace();}
		}
		
		/**
		 * Fills each flag from its status check, keyed by list position in the water-job order (0
		 * dates through 12 custom pricing); positions 13 and above keep their default.
		 */
		private void setIconFlags(){
			int i = 0;
			int len = iconFlags.length;
			for(; i<len; i++ ){
				switch(i){
					case 0://DATES
						iconFlags[i]=(byte)getDateColorCode1();
						break;
					case 1: //DRYINGENVIRONMENT
						iconFlags[i]=(byte)getDryingEnvColorCode();
						break;
					case 2:
						iconFlags[i]= (byte)getFormColorValue1();
						break;
					case 3: //FLOORPLAN
						// Floor plan counts as done only when IconUtils reports exactly 1.
						if(1==IconUtils.isFloorPlanCompleted()) iconFlags[i] = 1;
						else iconFlags[i] = 0;
						break;
					case 4:
						iconFlags[i]=(byte)getDryingChamberImage();
						break;
					case 5: //DAMAGEINFO
						iconFlags[i]=(byte)getWaterDamageColorCode();
						break;
					case 6://EQUIPMENT
						iconFlags[i]=(byte)getEquipmentImage();
						break;
					case 7: //READINGS
						iconFlags[i] = (byte)getReadingImage();
						break;
					case 8: //LINEITEMS
						iconFlags[i] = (byte)getLineItemImage();
						break;
					case 9:
						if(!isHasPictures())iconFlags[i] = 0;
						else iconFlags[i] = 1;
						break;
					case 10:	
						if(!isHasNotes())iconFlags[i] = 0;
						else iconFlags[i] = 1;
						break;
					case 11:
						iconFlags[i]=(byte)getPriceListImage();
						break;
					case 12:
						iconFlags[i]=(byte)getCustomPricingColorCode();
						break;	
				}
			}
		}

		/**
		 * Inflates a new row view on every call, sets the step label and picks the icon by list
		 * mode.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.row, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText(_listData[position]);
			StringUtil.toString(_listData[position]);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			if(!_isDynWorkFlow)setIcon(icon, position);
			else setDynamicWfIcon(icon, position);
			return row;

		}

		/**
		 * Chooses the icon from the step name, mostly through the status methods' 0 red, 1 green,
		 * 2 yellow codes; a step name that matches no branch keeps the layout's default image.
		 */
		private void setDynamicWfIcon(ImageView icon, int position) {
			String cdlbl = _alWgItems.get(position).get_stepNm();
			int ctr=0;
			
			// This test stands apart from the else-if chain below, which is harmless because DATES
			// matches none of those names.
			if("DATES".equalsIgnoreCase(cdlbl)){
				ctr = getDateColorCode1();
				if(ctr==0)icon.setImageResource(R.drawable.tripred);
				else if(ctr==1)icon.setImageResource(R.drawable.tripgreen);
				else icon.setImageResource(R.drawable.tripyellow);
			}
			
			if("WORKAUTHORIZATION".equalsIgnoreCase(cdlbl) || "SMARTITEMS".equalsIgnoreCase(cdlbl)){
				ctr= getFormColorValue1();
				if(ctr==0)icon.setImageResource(R.drawable.tripred);
				else if(ctr==1)icon.setImageResource(R.drawable.tripgreen);
				else if(ctr==2)icon.setImageResource(R.drawable.tripyellow);
			}
			else if("FLOORPLANNER".equalsIgnoreCase(cdlbl))
			{
				// A finished floor plan shows yellow here, while the static list draws the same
				// result as green.
				if(1==IconUtils.isFloorPlanCompleted())icon.setImageResource(R.drawable.tripyellow);
				else icon.setImageResource(R.drawable.tripred);
			}
			else if("CLASSNCATEGORY".equalsIgnoreCase(cdlbl)){
				// This branch reads the color index from GenericDAO and maps 1 to yellow and 2 to
				// green, the reverse of the other branches.
				ctr = GenericDAO.getWorkFlowColorIndex("");
				if(ctr==0)icon.setImageResource(R.drawable.tripred);
				else if(ctr==1)icon.setImageResource(R.drawable.tripyellow);
				else if(ctr==2)icon.setImageResource(R.drawable.tripgreen);
				
			}
			else if("DRYCHAMBER".equalsIgnoreCase(cdlbl)){
				ctr= getDryingChamberImage();
				if(ctr==0)icon.setImageResource(R.drawable.tripred);
				else if(ctr==1)icon.setImageResource(R.drawable.tripgreen);
				else if(ctr==2)icon.setImageResource(R.drawable.tripyellow);
			}
			else if("READINGS".equalsIgnoreCase(cdlbl)){
				ctr= getReadingImage();
				if(ctr==0)icon.setImageResource(R.drawable.tripred);
				else if(ctr==1)icon.setImageResource(R.drawable.tripgreen);
				else if(ctr==2)icon.setImageResource(R.drawable.tripyellow);
			}
			else if("MOISTUREMAP".equalsIgnoreCase(cdlbl)){
				// Green only when every active moisture point has a reading for the latest trip,
				// otherwise yellow.
				if(isMoistureReadingExists())icon.setImageResource(R.drawable.tripgreen);
				else icon.setImageResource(R.drawable.tripyellow);
			}
			else if("EQUIPMENT".equalsIgnoreCase(cdlbl)){
				ctr= getEquipmentImage();
				if(ctr==0)icon.setImageResource(R.drawable.tripred);
				else if(ctr==1)icon.setImageResource(R.drawable.tripgreen);
			}
			else if("CUSTOMPRICING".equalsIgnoreCase(cdlbl)){
				ctr= getCustomPricingColorCode();
				if(ctr==0)icon.setImageResource(R.drawable.tripred);
				else if(ctr==1)icon.setImageResource(R.drawable.tripgreen);
				else if(ctr==2)icon.setImageResource(R.drawable.tripyellow);
			}
			else if("LINEITEMS".equalsIgnoreCase(cdlbl))
			{
				ctr = getLineItemImage();
				if(ctr==0)icon.setImageResource(R.drawable.tripred);
				else if(ctr==1)icon.setImageResource(R.drawable.tripgreen);
			}
			else if("NOTES".equalsIgnoreCase(cdlbl)){
				if(isHasNotes())icon.setImageResource(R.drawable.tripgreen);
				else icon.setImageResource(R.drawable.tripred);
			}
			else if("PICTURE".equalsIgnoreCase(cdlbl)){
				if(isHasPictures())icon.setImageResource(R.drawable.tripgreen);
				else icon.setImageResource(R.drawable.tripred);
			}
			else if("EXPORTLOSS".equalsIgnoreCase(cdlbl))icon.setImageResource(R.drawable.exportsmall);
			else if("REPORT".equalsIgnoreCase(cdlbl)){
				// The report row gets an image but stays invisible, keeping its space in the row.
				icon.setImageResource(R.drawable.report2);
				icon.setVisibility(View.INVISIBLE);
			}
			else if("ASSET".equalsIgnoreCase(cdlbl) || "ASSETS".equals(cdlbl))icon.setVisibility(View.INVISIBLE);
			else if("ESTIMATE".equalsIgnoreCase(cdlbl))
			{
				ctr = getPriceListImage();
				if(ctr==0)icon.setImageResource(R.drawable.tripred);
				else if(ctr==1)icon.setImageResource(R.drawable.tripgreen);
			}
			else if("DRYINGENV".equalsIgnoreCase(cdlbl))
			{
				ctr = getDryingEnvColorCode();
				if(ctr==0)icon.setImageResource(R.drawable.tripred);
				else if(ctr==1)icon.setImageResource(R.drawable.tripgreen);
			}
			else if("WATERDAMAGE".equalsIgnoreCase(cdlbl))
			{
				ctr= getWaterDamageColorCode();
				if(ctr==0)icon.setImageResource(R.drawable.tripred);
				else if(ctr==1)icon.setImageResource(R.drawable.tripgreen);
				else if(ctr==2)icon.setImageResource(R.drawable.tripyellow);
				
			}
		}
		
		/**
		 * Positions below 13 draw their precomputed flag (0 red, 1 green, 2 yellow), position 13
		 * shows the export icon and any later position the back icon.
		 */
		private void setIcon(ImageView icon,int position){
			if (position < 13) {
				if(iconFlags[position] == 0) icon.setImageResource(R.drawable.tripred);
				else if(iconFlags[position] == 1) icon.setImageResource(R.drawable.tripgreen);
				else if(iconFlags[position] == 2) icon.setImageResource(R.drawable.tripyellow);
			}
			else if(position == 13)icon.setImageResource(R.drawable.exportsmall);
			else icon.setImageResource(R.drawable.backsmall);
		}		
	}
	
	/**
	 * Click handler attached to the close image; both branches return to the loss list.
	 */
	class ImageClickHandler implements View.OnClickListener{
		public ImageClickHandler(){}
		public void onClick(View view){
			if((ImageView)view == _ivClose){
				Utils.changeActivity(Workflow.this,LossListActivity.class);
			}
			else{
				// For any view other than the close image, the shared screen stack is emptied and
				// dropped before leaving.
				if(CachedInfo._prevWkFlowActivityStack != null){
					CachedInfo._prevWkFlowActivityStack.clear();
					CachedInfo._prevWkFlowActivityStack = null;
				}
				Utils.changeActivity(Workflow.this,LossListActivity.class);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns to the loss list and consumes the key; other keys return false
		// without reaching the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Utils.changeActivity(this,LossListActivity.class);
			return true;
		}
		return false;
	}
	
	/**
	 * Counts how many of the nine date codes have an active date record: all nine give 1 (green),
	 * none gives 0 (red), and any count in between gives 2 (yellow), for example 4 of 9 yields 2.
	 */
	public static int getDateColorCode1() {
		int rtnColor=0;
		int ctr=0;
		String codes[] = new String[]{"LD","ND","ID","AD","SD","DD","CC","TS","TC"};
		for(String cd : codes)
			if(GenericDAO.isActivePadDateRecordExists(cd)) ctr++;
		
		if (ctr == 9) rtnColor = 1;
		else if(ctr == 0) rtnColor = 0;
		else rtnColor = 2;
		
		return rtnColor;
	}
	
	/**
	 * Starts at yellow, which is also the result when the loss has no areas.
	 */
	public static int getWaterDamageColorCode() {
		int retImageIndx = COLOR_CODE_YELLOW;
		int areaCount = GenericDAO.getAreaCountForLoss();
		if(areaCount != 0){
				int levelSavedCount = 0;
				
				Cursor cursor = null;
				// Lists active areas whose active level belongs to the current loss; each area
				// whose total affected value is saved adds to the count.
				String query = "SELECT DA.GUID_TX FROM DRY_AREA DA INNER JOIN DRY_LEVEL DL  ON DL.GUID_TX=DA.PARENT_ID_TX AND (IFNULL(DA.ACTIVE,'1')='1' OR UPPER(DA.ACTIVE)='TRUE') AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE') AND DL.PARENT_ID_TX=?";
				try {
					cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query,new String[] { CachedInfo._lossId });
					while (cursor.moveToNext()) {
						if(GenericDAO.isTotalAffectedSaved(cursor.getString(0))) levelSavedCount++;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally{
					GenericDAO.closeCursor(cursor);
				}
				// None saved gives red and all saved gives green; for example 3 areas with 1 saved
				// stays yellow.
				if(levelSavedCount==0)
					retImageIndx = COLOR_CODE_RED;
				else if(areaCount==levelSavedCount)
					retImageIndx = COLOR_CODE_GREEN;
		}
		return retImageIndx;
	}
	
	/**
	 * Green only when the loss row's DTL_DEHHU_CALC text equals "1"; a missing row or any other
	 * value leaves red.
	 */
	public static int getDryingEnvColorCode(){
		int retImageIndx = COLOR_CODE_RED;		
		Cursor cursor = null;
		String query = "SELECT DTL_DEHHU_CALC FROM LOSS WHERE GUID_TX=?";
		try{
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query,new String[] { CachedInfo._lossId });
			if(cursor.moveToNext()){
				if("1".equalsIgnoreCase( cursor.getString(0) ) ) retImageIndx= COLOR_CODE_GREEN;
			}
		}catch(Throwable e){
			// On a failure this value is returned instead of a color; the byte cast in
			// setIconFlags turns it into 0 (red), while setDynamicWfIcon matches no branch and
			// sets no image.
			return -65536;
	    }finally{
	    	GenericDAO.closeCursor(cursor);
	    }
		return retImageIndx;
	}
	
	/**
	 * Compares required work authorizations and smart forms with how many of each are saved.
	 */
	private int getFormColorValue1(){
		
		ArrayList<ModuleSubscriptionList> alReqdWrkAuthList = GenericDAO.getRequiredWorkAuths(this);
		ArrayList<ModuleSubscriptionList> alReqdSmartFrmList = GenericDAO.getRequiredSmartForms(this);
		int woTempCnt = alReqdWrkAuthList.size();
		int smartFrmCnt = alReqdSmartFrmList.size();
		int savedWoTempCnt = 0;
		int savedSmartFrmCnt = 0;
		boolean isWoSavedAll  = false;
		boolean isSmartFrmSaved = false;
		
		for ( ModuleSubscriptionList woTemp:alReqdWrkAuthList  ){
			if(GenericDAO.isWorkAuthorizationCompleted1(woTemp.get_parentId())) savedWoTempCnt++;
		}
		
		for (ModuleSubscriptionList smartForm:alReqdSmartFrmList){
			if(GenericDAO.isDynamicRecordSaved(smartForm.get_parentId())) savedSmartFrmCnt++;
		}
		
		// An empty required list counts as fully saved, because 0 equals 0.
		isWoSavedAll = (woTempCnt == savedWoTempCnt) ? true : false;
		isSmartFrmSaved = (smartFrmCnt == savedSmartFrmCnt) ? true : false;
		// Both groups complete gives green, neither complete gives yellow, and exactly one
		// complete gives red; for example 2 of 2 authorizations with 1 of 3 forms returns red.
		if (isWoSavedAll && isSmartFrmSaved) return COLOR_CODE_GREEN;
		else if(!isWoSavedAll && !isSmartFrmSaved) return COLOR_CODE_YELLOW;
		else return COLOR_CODE_RED;
	}
	
	/**
	 * Returns 1 as soon as any area returned for equipment has at least one line item; no areas,
	 * or no line items anywhere, returns 0.
	 */
	public static int getLineItemImage(){
		ArrayList<DryArea> alForEquip = GenericDAO.getDryAreaForEquip();
		if(alForEquip != null && alForEquip.size() != 0){
			boolean isExisit = false;
			for( DryArea da : alForEquip ){
				ArrayList<LineItem> li = GenericDAO.getLineItems(da.get_guid_tx());
				if(li != null && li.size() > 0){
					isExisit = true;
					break;
				}
			}
			if(isExisit)
				return 1;
			else
				return 0;
		}else
			return 0;
	}
	
	/**
	 * Returns 1 when equipment exists in any area of the loss, otherwise 0.
	 */
	public static int getEquipmentImage(){
		ArrayList<FloorObject> alEquipments = GenericDAO.getEquipmentsForAllAreas("All");
		if(alEquipments !=null && alEquipments.size()!=0){
			if(alEquipments != null && alEquipments.size() > 0){
				return 1;
			}else return 0;
		}else return 0;
	}
	
	/**
	 * Returns 1 whenever a default price list object is found, and 0 when the lookup returns null.
	 */
	public static int getPriceListImage(){
		DefaultPriceList loss = GenericDAO.getDefaultPriceList();
		if((loss!=null) && (loss != null || !StringUtil.isEmpty(loss.get_guidTx()))){
			return 1;
		}
		return 0;
	}
	
	/**
	 * With no chambers returns 0; a chamber whose confirm value is empty returns 2 at once;
	 * otherwise 1 only when every value parses to 1, so confirmations "1","0","1" give 2 of 3 and
	 * return 2.
	 */
	public static int getDryingChamberImage(){
		ArrayList<DryChamber> dryChamber = GenericDAO.getDryChamber("1");
		int tot=0,cnt=0;
		if(dryChamber!=null && dryChamber.size()!=0){
			Iterator<DryChamber> itr=dryChamber.iterator();
			while(itr.hasNext()){
				DryChamber dc = itr.next();
				// Each chamber is reloaded by its guid to read the confirm value.
				if(!StringUtil.isEmpty(GenericDAO.getDryChamber(dc.get_guid_tx(), "1").get_doConfirm())){
					int flag=Integer.parseInt(GenericDAO.getDryChamber(dc.get_guid_tx(), "1").get_doConfirm());
					if(flag==1) cnt++;
					tot++;
				}else return 2;
			}
			if(tot==cnt)
				return 1;
			else
				return 2;
		}else
			return 0;
	}
	
	// only makes sure the shared stack exists
	private void pushToStack() {
		// This overload only creates the shared stack if it is null and pushes nothing.
		if(CachedInfo._prevWkFlowActivityStack == null) CachedInfo._prevWkFlowActivityStack = new Stack<Activity>();
	}
	
	/**
	 * Creates the shared stack if needed; when the activity is anywhere in it, the top entry is
	 * popped, which is that activity only if it was the last pushed.
	 */
	public static void popFromStack(Activity activity) {
		if(CachedInfo._prevWkFlowActivityStack == null) CachedInfo._prevWkFlowActivityStack = new Stack<Activity>();
		if(CachedInfo._prevWkFlowActivityStack.contains(activity))CachedInfo._prevWkFlowActivityStack.pop();
	}
	
	/**
	 * Pushes the activity only when it is not already present, so the stack holds no duplicates.
	 */
	public static void pushToStack(Activity activity) {
		if(CachedInfo._prevWkFlowActivityStack == null) CachedInfo._prevWkFlowActivityStack = new Stack<Activity>();
		if(!CachedInfo._prevWkFlowActivityStack.contains(activity))CachedInfo._prevWkFlowActivityStack.push(activity);
	}
	
	/**
	 * Checks local pictures at the loss, level and area levels first, and only asks for the server
	 * image count when none of those is found.
	 */
	private boolean isHasPictures(){
		boolean retFlag = GenericDAO.isLossHasPicture() || GenericDAO.isDryLevelHasPicture() || GenericDAO.isDryAreaHasPicture();
		if(retFlag==false)retFlag=isHasServerPic();
		return retFlag;
	}
	
	private boolean isHasServerPic(){
		return GenericDAO.getImageCount() > 0;
	}

	/**
	 * True when the loss has at least one active note row; a query failure or an empty cursor
	 * gives false.
	 */
	private boolean isHasNotes(){
		Cursor cursor = null;
		String query = "SELECT COUNT(*) FROM PAD_INFORMATION WHERE PARENT_ID_NB=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		try{
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, new String[]{ CachedInfo._lossId });
			if(cursor.moveToNext()){
				if(cursor.getInt(0) > 0) return true;
				else return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null) cursor.close();
		}
		return false;
	}
	
	/**
	 * All three reading kinds present gives green, none gives red, and any mix gives yellow.
	 */
	private int getReadingImage(){
		boolean isOsReadingAvail = isOutlogReadingGiven();
		boolean isPsyReadingAvail = isPsychrometricReadingGiven();
		boolean isMoistReadingAvail = isMoistureReadingExists();
		if(isOsReadingAvail && isPsyReadingAvail && isMoistReadingAvail)
			return COLOR_CODE_GREEN;
		else if(!isOsReadingAvail && !isPsyReadingAvail && !isMoistReadingAvail)
			return COLOR_CODE_RED;
		else
			return COLOR_CODE_YELLOW;
	}
	
	// true only when every active moisture point has a reading for the latest trip
    public static boolean isMoistureReadingExists(){
    	// Without a latest trip the result is false at once; with no active points the loop never
    	// runs and false is returned.
    	int tripNumber = getLatestTripValue();
    	boolean isExists = false;
    	if(!GenericDAO.isTripExists(tripNumber)) return isExists;
    	Cursor cursor = null;
	     try{
	    	 String qry = "select mp.UNIQUEID from MoistureMappingPoints mp Inner Join FLOOROBJECT fo\tOn fo.UNIQUEID = mp.PARENTID" +
					  " Inner JOIN DRY_AREA DA\tOn DA.GUID_TX = fo.PARENTID Inner Join DRY_LEVEL DL\tOn DA.PARENT_ID_TX = DL.GUID_TX"+
					  " Inner Join Loss L On L.Guid_Tx = DL.parent_id_TX Where L.Guid_Tx =? and (fo.active='1' or fo.active is null) and (mp.active='1' or mp.active is null) "+
					  " and (da.active='1' or da.active is null) and (dl.active='1' or dl.active is null) ";
	         cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, new String[]{CachedInfo._lossId});
	         while(cursor.moveToNext()){
	        	 // Stops at the first point without a reading; if an exception occurs during the
	        	 // loop, the method returns the result of the last point checked.
	        	 isExists = GenericDAO.isMoistureReadingExists(cursor.getString(0), tripNumber);
	       		 if(!isExists) break;     		 
	         }
	        
	    }catch (Throwable e) {
	    }finally{
	    	GenericDAO.closeCursor(cursor);
	    }
	    return isExists;
	}

	// true when the latest trip has an active outside log reading
	private boolean isOutlogReadingGiven() {
		// Without a record for the latest trip there can be nothing to find, so the method returns
		// false before querying.
		int latestTrip = getLatestTripValue();
		if(!GenericDAO.isTripExists(latestTrip)) return false;
		
		Cursor cursor = null;
		try{
			// Any single matching detail row is enough; the trip number is bound as text.
			String lastTripCon = "Select * from DRY_OUTSIDE_LOG_DETAIL Inner JOIN DRY_OUTSIDE_LOG DOL On DOL.guid_tx = Dry_Outside_Log_Detail.Parent_id_tx Inner Join Loss L On L.Guid_Tx = DOL.Parent_id_Tx Where L.Guid_Tx =? And trip=? and (Dry_Outside_Log_Detail.active='1' or Dry_Outside_Log_Detail.active is null)";
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(lastTripCon, new String[]{CachedInfo._lossId, String.valueOf(latestTrip)});
			if(cursor.moveToNext()) return true;
		}catch (Throwable e) {
		}finally{
			GenericDAO.closeCursor(cursor);
		}
		return false;
	}
	
	/**
	 * False when the latest trip has no record; otherwise the Utils check decides.
	 */
	private boolean isPsychrometricReadingGiven(){
		boolean isPsychroReadAvail = false;
		boolean isTripGiven = false;
		if(!GenericDAO.isTripExists(getLatestTripValue())) return isTripGiven;
			if(Utils.isPsychrometricReadingGiven())
				isPsychroReadAvail= true;
		
		return isPsychroReadAvail;
	}
	
	/**
	 * The query yields 0 when the loss has no active saved pricing items or custom adjustments,
	 * otherwise 1 if no form mapping matches an active saved template for the project and 2 if one
	 * does.
	 */
	public static int getCustomPricingColorCode(){
		int rtnInt = 0;
		Cursor cursor = null;
		String query =" SELECT CASE WHEN Count( * ) < 1 THEN 0" +
						" ELSE (SELECT CASE WHEN COUNT( * ) < 1" +
						" THEN 1 ELSE 2 END" +
						" FROM FORM_MAPPING FM INNER JOIN WORKAUTHORIZATION_SAVETEMPLATE_STORE WSS ON FM.FORMID = WSS.TEMPLATE_ID_TX AND WSS.PROJECT_ID_TX = ? AND IFNULL( WSS.ACTIVE, '1' ) = '1' "+
						" ) END AS VAL, "+
						" 'CUSTOMPRICE' AS NAME, "+
						" 1 AS ID,7 as ORD FROM  ( SELECT ID FROM PRICING_SAVED_ITEMS PSI WHERE PSI.PROJECT_ID = ? AND IFNULL( PSI.ACTIVE, '1' ) = '1'"+
						" UNION SELECT GUID_TX AS ID FROM LOSS_CUSTOM_ADJUSTMENT LCA WHERE LCA.LOSS_GUID = ? "+
						" AND IFNULL( LCA.ACTIVE, '1' ) = '1' )" ;
		
		try{
			// All three placeholders take the loss id; a failure leaves the result at 0.
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query,new String[] { CachedInfo._lossId,CachedInfo._lossId,CachedInfo._lossId});
			if(cursor.moveToNext())  rtnInt = cursor.getInt(0);
		}catch(Throwable e){
	    }finally{
	    	GenericDAO.closeCursor(cursor);
	    }
		// Swaps 1 and 2 so that items without a mapped form show yellow and items with one show
		// green; 0 stays red.
		if(rtnInt==1)	rtnInt=2;
		else if(rtnInt==2)	rtnInt=1;
		return rtnInt;
	}

	/**
	 * Any job type other than FIRE or CONSTRUCTION (trimmed, case-insensitive) counts as water, so
	 * construction jobs also use the fire list.
	 */
	private boolean iSJobTypeWater(){		
		Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");	
		return (!"FIRE".equals(loss.get_jobType().trim().toUpperCase()) && !"CONSTRUCTION".equals(loss.get_jobType().trim().toUpperCase()));
	}
	
	/**
	 * Gets the latest trip number from the maximum date recorded for the final trip.
	 */
	private static int getLatestTripValue(){
		long currentTime = Calendar.getInstance().getTimeInMillis();
		StringUtil.formatDate(currentTime);
		String lastDateForFinalTrip =  MitigationExceptionUtils.getMaxDateForFinalTrip();
		return MitigationExceptionUtils.getLatestTrip(lastDateForFinalTrip);		
	}
		
	/**
	 * Inserts an outside log row (code O) for the loss, using the current time in milliseconds as
	 * its number; insert failures are swallowed.
	 */
	private void saveOsLog( String lossId ){
		String guid = StringUtil.getGuid();
		ContentValues values = new ContentValues();
		long currTime = Calendar.getInstance().getTimeInMillis();
		values.put("CREATION_DT", StringUtil.getCreationOrUpdateDt());
		values.put("OUT_LOG_ID_NB", currTime);
		values.put("LOG_CD", "O");
		values.put("GUID_TX", guid);
		values.put("PARENT_ID_TX", lossId);
		values.put("ACTIVE", "1");
		try {
			DBHelper dBHelper = DBInitializer.getDbHelper();
			dBHelper.insertRow("DRY_OUTSIDE_LOG", values);
			dBHelper.close();
		} catch ( Throwable e ) {
		}
	}
	
	/**
	 * Inserts the companion log row named Unaffected with code U, built the same way as saveOsLog.
	 */
	private void saveUnaffectedLog( String lossId ){
		String guid = StringUtil.getGuid();
		ContentValues values = new ContentValues();
		long currTime = Calendar.getInstance().getTimeInMillis();
		values.put("OUT_LOG_ID_NB", currTime);
		values.put("CREATION_DT", StringUtil.getCreationOrUpdateDt());
		values.put("LOG_NM", "Unaffected");
		values.put("LOG_CD", "U");
		values.put("GUID_TX", guid);
		values.put("PARENT_ID_TX", lossId);
		values.put("ACTIVE", "1");
		try {
			DBHelper dBHelper = DBInitializer.getDbHelper();
			dBHelper.insertRow("DRY_OUTSIDE_LOG", values);
			dBHelper.close();
		} catch ( Throwable e ) {
		}
	}
	
	/**
	 * Static, so every Workflow instance shares one position-to-class map; createMap or
	 * createFireJobMap refill it in each onCreate on the static path.
	 */
	private static HashMap<Integer, String> _hmFlowAndClassName = new HashMap<Integer, String>();
	
	/**
	 * Status codes returned by the color methods and drawn as red 0, green 1 and yellow 2.
	 */
	private static final int COLOR_CODE_GREEN = 1;
	private static final int COLOR_CODE_YELLOW = 2;
	private static final int COLOR_CODE_RED = 0;	
	
	/**
	 * Water-list positions, matching the cases in setIconFlags and the keys put by createMap.
	 */
	private static final int DATES = 0;	
	private static final int DTRYINGENVIRONMENTACTIVITY = 1;
	private static final int WORKAUTHORIZATION = 2;
	private static final int FLOORPLANNER = 3;
	private static final int DRYCHAMBER = 4; 
	private static final int DAMAGEINFO = 5;
	private static final int EQUIPMENT = 6;
	private static final int READINGS = 7;
	private static final int LINEITEMS = 8;
	private static final int PICTURE = 9;
	private static final int NOTES = 10;
	private static final int ESTIMATE = 11;
	private static final int CUSTOMPRICING = 12;
	private static final int EXPORTLOSS = 13; 
	private static final int CANCEL = 14;	
	
	/**
	 * Fire-list positions that handleFireJobEvent compares with the tapped row.
	 */
	private static final int DATES_FIRE = 0;
	private static final int WORKAUTHORIZATION_FIRE = 1;	
	private static final int FLOORPLANNER_FIRE = 2;
	private static final int LINEITEMS_FIRE = 3;
	private static final int PICTURE_FIRE = 4;
	private static final int NOTES_FIRE = 5;
	private static final int EXPORTLOSS_FIRE = 6;
	private static final int CANCEL_FIRE = 7;
}
