package com.fenrotix.mitigation;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

/** The floor-plan (sketch) screen the workflow and level screens open: hosts DrawFloorPlanActivity2. */
public class FpDefinitionActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout fl = new FrameLayout(this);
		fl.setId(R.id.fragment_container);
		setContentView(fl);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new DrawFloorPlanActivity2()).commit();
		}
	}
}
