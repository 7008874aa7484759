/*
 * Shows the recommendations for the area named by the "areaGuid" extra in one frame. It starts
 * with SimpleRecommendFragment and switches to DetailRecomFragment through a radio group. Both
 * fragments are built on each onCreate, but the simple one is added only on first creation,
 * because the fragment manager restores the shown fragment itself after recreation. Choosing the
 * detailed page replaces the frame's content and records a back-stack entry, which the radio0
 * choice pops to return.
 */
package com.fenrotix.mitigation;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public class DehuRecommendationActivity extends FragmentActivity {
	
	FragmentTransaction ft=null;
	Fragment newFragment = null ;
	Fragment newFragment1 = null;
	FrameLayout frame = null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recomfrag);
		
		frame = (FrameLayout) findViewById(R.id.frm1);
		// The simple and detailed recommendations for the area; no host screen to refresh.
		String areaGuid = getIntent().getStringExtra("areaGuid");
		newFragment = new SimpleRecommendFragment(areaGuid, null, null);
		newFragment1 = new DetailRecomFragment(areaGuid, null, null);
		
		 try{
			 
		 
		 try{
				
				Bundle extras = getIntent().getExtras();
				extras.getBoolean("floorplan");
			 
			   }
			   catch(Exception e){
				   e.printStackTrace();
			   }
		 
			try
			{
			Bundle extras = getIntent().getExtras();
				extras.getFloat("X");
				extras.getFloat("Y");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// After recreation the restored fragment is already in the frame, so adding again
			// would put a second one there.
			if (savedInstanceState == null) {
			ft = getSupportFragmentManager().beginTransaction() ;
			ft.add(frame.getId() , newFragment).commit();
			}
		 }
		 
		 catch(Throwable e)
		 {
			 e.printStackTrace(); 
		 }
			 
		final RadioGroup rgrp = (RadioGroup) findViewById(R.id.radioGroup1);
		
		rgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// radio0 pops one back-stack entry. Every other choice adds a replace entry, unless the
				// detailed page is shown already: a turned screen restores it and the Detailed choice.
				if(checkedId == R.id.radio0)
				{
					getSupportFragmentManager().popBackStack();
				}
				else if (!(getSupportFragmentManager().findFragmentById(frame.getId()) instanceof DetailRecomFragment))
				{
				// The replacement goes on the back stack, so popping it brings the simple page
				// back.
				FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
				trans.replace(frame.getId(), newFragment1);
				trans.addToBackStack(null);
				trans.commit();
				}
				
			}
		});
		}
}
