/*
 * Shows a four-tab pricing screen (Pricing, Area, Adjustment, Estimate) above a bar of navigation
 * buttons, and each tab hosts its own activity started from an Intent. onCreate reads the level,
 * area and chamber identifiers from the launching intent's extras and wires the Home, Next, Back,
 * Workflow and Trip buttons to Utils.changeActivity or a WorkflowDialog. It then loads the outside
 * logs through GenericDAO, adds the tabs and colours their titles black. onConfigurationChanged
 * reselects the tab whose index is held in the static _lastReadingTab.
 */
package com.fenrotix.mitigation;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryOutsideLog;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class PricingTabActivity extends TabActivity
{
	TabHost tabHost;
	
	private Button _btnHome;
	private Button _btnNext;
	private Button _btnBack;
	private Button _btnWkFlow;
	private TextView _tvTitle;
	private ArrayList<WorkGroupItems> _alWgItems;
    /**
     * Starts as an empty list so it is non-null before onCreate replaces it with the result of
     * GenericDAO.getOsLogs.
     */
    public ArrayList<DryOutsideLog> _alOutsideLog=new ArrayList<DryOutsideLog>();  
    private Class _nextClass;
	private Class _prevClass;
	public String _dlGuid;
	public String _fromScreen;
	public  String _areaGuid;
	 public String _areaName;
	 public String _areaType;
	 private String _chamberGuid;
     private String _chamberIdNb;
	 /**
	  * Static, so its value is shared by every instance of this class and outlives any single
	  * activity; it is a separate field from the one of the same name in ReadingTabActivity; 0
	  * selects the first tab added, Pricing.
	  */
	 public static int _lastReadingTab=0;
	 private ImageButton _btnTrip; 
	
	public void onCreate(Bundle savedInstanceState) {
		
		
	super.onCreate(savedInstanceState);
		
	// requestWindowFeature has to run before setContentView, because Android rejects window
	// features once content has been added.
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	
	// All extras are read in one try block: if the intent carries no extras, getExtras() returns
	// null, the NullPointerException is printed, and every identifier field stays null.
	try{
	_dlGuid=getIntent().getExtras().getString("levelGuid");
	_areaGuid=getIntent().getExtras().getString("areaGuid");
	_areaName=getIntent().getExtras().getString("areaName");
	_areaType=getIntent().getExtras().getString("areaType");
	_fromScreen=getIntent().getExtras().getString("fromScreen");
	_chamberGuid=getIntent().getExtras().getString("chamberid");
	_chamberIdNb=getIntent().getExtras().getString("chamberidnb");
	
	}catch(Exception e){e.printStackTrace();}
	
	
	setContentView(R.layout.readingtab);
	
	_btnHome=(Button)findViewById(R.id.Button02);
	_btnHome.setOnClickListener(new View.OnClickListener() {		
		public void onClick(View v) {
			Utils.changeActivity(PricingTabActivity.this, HomeDrawerActivity.class);
		}
	});
	
	_btnNext=(Button)findViewById(R.id.Button03);
	_btnNext.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
		
			// A null _nextClass falls back to CustomPricingActivity; otherwise the activity goes
			// to the class stored there.
			if(_nextClass==null)
				Utils.changeActivity(PricingTabActivity.this, CustomPricingActivity.class);
				else
				Utils.changeActivity(PricingTabActivity.this, _nextClass);		
		}
	});
	
	_btnBack=(Button)findViewById(R.id.Button01);
	_btnBack.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			// A null _prevClass falls back to LossNotesActivity.
			if(_prevClass==null)
				Utils.changeActivity(PricingTabActivity.this,LossNotesActivity.class);
			else
				Utils.changeActivity(PricingTabActivity.this, _prevClass);
		}
	});
	
	_btnWkFlow=(Button)findViewById(R.id.Button04);
	_btnWkFlow.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			
			new WorkflowDialog(PricingTabActivity.this).show();
			
		}
	});
	
	this._btnTrip=(ImageButton)findViewById(R.id.imageButton10);
	  this._btnTrip.setOnClickListener(new View.OnClickListener() {  
     	   public void onClick(View v) {
     		   Utils.changeActivity(PricingTabActivity.this,
    					TripSelectActivity.class);
     		   }});
	  
	  _alOutsideLog=GenericDAO.getOsLogs("1");	
	  getResources(); 
		// Stored in the field because onConfigurationChanged uses it later to restore the selected
		// tab.
		tabHost = getTabHost(); 
	    Intent intent;
		  
		  // Tabs get indexes in the order they are added: Pricing 0, Area 1, Adjustment 2,
		  // Estimate 3, which are the values _lastReadingTab can select.
		  intent = new Intent().setClass(this,PricingActivity.class);
           TabSpec spec2=tabHost.newTabSpec("mylosses").setIndicator("Pricing")
                         .setContent(intent);
           tabHost.addTab(spec2);

            

          intent = new Intent().setClass(this, PriceListEditAreaActivity.class);
          TabSpec spec1 = tabHost.newTabSpec("myarea")
                   .setIndicator("Area").setContent(intent);
          tabHost.addTab(spec1);  
  		  
		  intent = new Intent().setClass(this, SimpleLossAdjustMents.class);
	          TabSpec spec3 = 
	              tabHost.newTabSpec("myadjustment")
	                  .setIndicator("Adjustment")
	                  .setContent(intent);
	          tabHost.addTab(spec3);

		 intent = new Intent().setClass(this,SimplePricingEstimate.class);
           TabSpec spec4=tabHost.newTabSpec("myestimate").setIndicator("Estimate")
                         .setContent(intent);
           tabHost.addTab(spec4);
		  
		  // This local shadows the field, but getTabHost returns the same host, so the loop styles
		  // the tabs just added.
		  TabHost tabHost = getTabHost();  
    	  for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
    	   {
    	    // Each indicator view holds the standard android.R.id.title TextView, and the loop
    	    // recolours all four of them.
    	    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //for Tab Title
    	    tv.setTextColor(Color.BLACK);
    	   }
	  
	 
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the stored tab index after a configuration change.
		tabHost.setCurrentTab(_lastReadingTab);
	}
	
}
