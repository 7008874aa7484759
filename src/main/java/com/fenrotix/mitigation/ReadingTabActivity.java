/*
 * Builds the readings screen for the loss held in CachedInfo._lossId: a header with the loss name,
 * a navigation bar, and four tabs (Outside, UnAffected, Atmospheric Logs, Moisture Map). Each
 * tab's icon shows the reading status for the latest trip. onCreate reads identifiers from the
 * intent extras, restores the selected tab index from saved state, wires the buttons, and loads
 * the workflow items and outside logs through GenericDAO. It then works out the latest trip number
 * once, uses it for every tab icon, and styles the tab titles. The tab index goes round trip
 * through onSaveInstanceState and onCreate under the key "lastTabIndex".
 */
package com.fenrotix.mitigation;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryOutsideLog;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class ReadingTabActivity extends TabActivity {
	TabHost tabHost;

	private Button _btnHome;
	private Button _btnNext;
	private Button _btnBack;
	private Button _btnWkFlow;
	private TextView _tvTitle;
	private ArrayList<WorkGroupItems> _alWgItems;
	public ArrayList<DryOutsideLog> _alOutsideLog = new ArrayList<DryOutsideLog>();
	private Class _nextClass;
	private Class _prevClass;
	private TextView ttext;
	public String _dlGuid;
	public String _fromScreen;
	public String _areaGuid;
	public String _areaName;
	public String _areaType;
	private String _chamberGuid;
	private String _chamberIdNb;
	/**
	 * Static and shared by every instance of this class. onCreate restores it from the saved
	 * bundle and applies it with setCurrentTab once all four tabs exist, and onSaveInstanceState
	 * writes it out again.
	 */
	public static int _lastReadingTab = 0;
	private ImageButton _btnTrip;
	private ImageButton _btnback;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			_dlGuid = getIntent().getExtras().getString("levelGuid");
			_areaGuid = getIntent().getExtras().getString("areaGuid");
			_areaName = getIntent().getExtras().getString("areaName");
			_areaType = getIntent().getExtras().getString("areaType");
			_fromScreen = getIntent().getExtras().getString("fromScreen");
			_chamberGuid = getIntent().getExtras().getString("chamberid");
			_chamberIdNb = getIntent().getExtras().getString("chamberidnb");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// On a first launch savedInstanceState is null, so the static keeps whatever value it
		// already had; getInt returns 0 if the key is absent, and any Throwable is swallowed
		// without a trace.
		try {
			if (savedInstanceState != null) {
				_lastReadingTab = savedInstanceState.getInt("lastTabIndex");
			}
		} catch (Throwable th) {
		}

		setContentView(R.layout.readingtab);
		
		// Asks the activity to close when no loss is cached, because the header below looks up the
		// loss by this id.
		if (CachedInfo._lossId == null) {
			finish();
		}
		
		  this._btnback = ((ImageButton)findViewById(R.id.back));
		  // readingtab.xml, shared with PricingTabActivity, starts this back button gone.
		  this._btnback.setVisibility(View.VISIBLE);
		    this._btnback.setOnClickListener(new View.OnClickListener()
		    {
		      public void onClick(View paramAnonymousView)
		      {
		    	  // Resets CachedInfo._btConnected to false before leaving for TripSelectActivity
		    	  // through Utils.changeActivity2.
		    	  CachedInfo._btConnected = false;
		    	  Utils.changeActivity2(ReadingTabActivity.this,TripSelectActivity.class);
		      }
		    });

		_btnBack = (Button) findViewById(R.id.Button01);

		// Loads the workflow items for the "READINGS" step into _alWgItems.
		_alWgItems = GenericDAO.getWorkFlowBasedOnInsAndFranchise("READINGS");

		_btnNext = (Button) findViewById(R.id.Button03);
		ttext = (TextView) findViewById(R.id.tvLsName);
		

		// Passed to getLoss as its active-search argument; a loss named A12, for example, shows as
		// "Loss# ( A12 )".
		String isActiveSearchRequired = "1";

		String lossNm = StringUtil.toString(GenericDAO.getLoss(CachedInfo._lossId,
				isActiveSearchRequired).get_loss_nm());		

		ttext.setText("Loss# ( " + lossNm + " )");

		_btnHome = (Button) findViewById(R.id.Button02);
		_btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.changeActivity(ReadingTabActivity.this,TripSelectActivity.class);
			}
		});

		_btnNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (_nextClass == null)
					Utils.changeActivity(ReadingTabActivity.this,
							LineItemsAreaSelectActivity.class);
				else
					Utils.changeActivity(ReadingTabActivity.this, _nextClass);
			}
		});

		// Back goes to EquipmetCategorySelectActivity through Utils.changeActivity2.
		_btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (_prevClass == null)
					Utils.changeActivity2(ReadingTabActivity.this,
							EquipmetCategorySelectActivity.class);
				else
					Utils.changeActivity2(ReadingTabActivity.this,
							EquipmetCategorySelectActivity.class);
			}
		});

		this._btnTrip = (ImageButton) findViewById(R.id.imageButton10);
		this._btnTrip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// A failure while switching to TripSelectActivity is printed instead of escaping
				// the click handler.
				try {
					Utils.changeActivity(ReadingTabActivity.this,TripSelectActivity.class);
				} catch (Throwable th) {
					th.printStackTrace();
				}
								

			}
		});

		this._btnWkFlow = (Button) findViewById(R.id.Button04);
		this._btnWkFlow.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				new WorkflowDialog(ReadingTabActivity.this).show();

			}
		});

		// If the outside logs cannot be loaded, the screen closes and returns before any tab is
		// built.
		try {
			_alOutsideLog = GenericDAO.getOsLogs("1");
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}

		Resources res = getResources();
		tabHost = getTabHost();
		Intent intent;
		// Worked out once, so that all four tab icons reflect the same trip number.
		int latestTripValue = getLatestTripValue();

		intent = new Intent().setClass(this, OutsideReadingActivity.class);
		intent.putExtra("log", "os");
		// Sets the shared selected type to "O", the same type used for the Outside log lookup
		// below.
		CachedInfo._selectedType = "O";

		int tripValue = latestTripValue;
		// The guid is looked up twice: this copy feeds the isReadingGiven status check, and the
		// second copy is the "id" extra that the tab activity receives.
		String guid = GenericDAO.getOutsideLogGuid("O");
		intent.putExtra("id", GenericDAO.getOutsideLogGuid("O"));

		TabSpec spec1;

		// Tab icon is green when a reading exists for the latest trip
		if (GenericDAO.isReadingGiven(guid, tripValue, false)) {

			spec1 = tabHost.newTabSpec("mylosses")
					.setIndicator("Outside", res.getDrawable(R.drawable.tripgreen))
					.setContent(intent);
		} else {
			spec1 = tabHost.newTabSpec("mylosses")
					.setIndicator("Outside", res.getDrawable(R.drawable.tripred))
					.setContent(intent);
		}

		tabHost.addTab(spec1);

		intent = new Intent().setClass(this, UnaffectedReadingActivity.class);
		intent.putExtra("log", "os");

		// The same pattern as the Outside tab, but keyed by type "U": green when a reading exists
		// for the latest trip, red otherwise.
		guid = GenericDAO.getOutsideLogGuid("U");
		intent.putExtra("id", GenericDAO.getOutsideLogGuid("U"));

		TabSpec spec2;

		if (GenericDAO.isReadingGiven(guid, tripValue, false)) {
			spec2 = tabHost.newTabSpec("unaffected")
					.setIndicator("UnAffected",
							res.getDrawable(R.drawable.tripgreen))
					.setContent(intent);
		} else {
			spec2 = tabHost.newTabSpec("unaffected")
					.setIndicator("UnAffected", res.getDrawable(R.drawable.tripred))
					.setContent(intent);
		}
		tabHost.addTab(spec2);

		intent = new Intent().setClass(this, ReadingsActivity.class);

		TabSpec spec3;
		// The Atmospheric icon is resolved by getPsychometricTabImage, which returns yellow when
		// there are no dry chambers and otherwise lets Utils decide from the trip number.
		int iconVal = getPsychometricTabImage(tripValue);
		spec3 = tabHost.newTabSpec("atmospheric")
				.setIndicator("Atmospheric Logs",
						res.getDrawable(iconVal))
				.setContent(intent);

		tabHost.addTab(spec3);

		intent = new Intent().setClass(this, MoistMapActivity.class);
		TabSpec spec4;
		iconVal = getMoistureMapTabImage(tripValue);
		spec4 = tabHost.newTabSpec("moisturemap")
				.setIndicator("Moisture Map",
						res.getDrawable(iconVal))
				.setContent(intent);

		tabHost.addTab(spec4);

		// Set only after all four tabs are added, so any stored index from 0 to 3 refers to an
		// existing tab.
		tabHost.setCurrentTab(_lastReadingTab);

		// This local shadows the field, but it is the same host returned by getTabHost.
		TabHost tabHost = getTabHost();
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			tv.setTextColor(Color.WHITE);
			// setTabHostTextFont below overrides this 3.0 size with 12dp converted to pixels; if
			// that call throws, the exception is printed and the 3.0 size stays.
			tv.setTextSize((float) 3.0);
			tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_selector);
		}
		
		try{
			 
			setTabHostTextFont();
			}catch(Exception e){e.printStackTrace();}

	}

	 /**
	  * Each size is given in COMPLEX_UNIT_PX after converting 12dp, so the on-screen size follows
	  * display density; setSingleLine keeps titles such as "Atmospheric Logs" on a single line.
	  */
	 private void setTabHostTextFont(){		 
		 
			int count = tabHost.getTabWidget().getChildCount();  
			for(int i=0; i<count; ++i) {
				TextView tabtext = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
				tabtext.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.getConvertDpToPx(this, 12.0F));
				tabtext.setSingleLine(true);					
			}
		}
	 
	@Override
	public void onResume() {
		super.onResume();
		
	}

	/**
	 * Unlike PricingTabActivity, this does not reselect a tab after a configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The tab index is stored too; onCreate reads it back under the same key.
		outState.putInt("lastTabIndex", _lastReadingTab);
	}

	
	/**
	 * The trip number comes from MitigationExceptionUtils.getLatestTrip, applied to the maximum
	 * date returned for the final trip.
	 */
	private int getLatestTripValue(){
		 	
		 String dt = StringUtil.formatDate(Calendar.getInstance().getTimeInMillis()); 
        	 
         int latestTrip = MitigationExceptionUtils.getLatestTrip(MitigationExceptionUtils.getMaxDateForFinalTrip());
         
         return latestTrip;
    }
	
	/**
	 * When getDryChamber("1") returns null or an empty list, the icon is tripyellow; otherwise
	 * Utils.getPsychrometricTabImage chooses the drawable from the trip number.
	 */
	private int getPsychometricTabImage(int tripValue){
		
		 if(GenericDAO.getDryChamber("1")!=null && GenericDAO.getDryChamber("1").size() !=0){
			 return Utils.getPsychrometricTabImage(tripValue);
		 }else{
			 return R.drawable.tripyellow;
		 }
	}
	
	/**
	 * The choice of Moisture Map icon is left entirely to Utils.setMmTabImage for the given trip.
	 */
	private int getMoistureMapTabImage(int tripValue){
		 return Utils.setMmTabImage(tripValue);
    }
}
