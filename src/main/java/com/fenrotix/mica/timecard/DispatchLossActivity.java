/*
 * Shows the dispatchloss layout, finds its loss list view, starts with an empty LossInfo list and
 * registers itself in CachedInfo as the last activity. No adapter or click listener is attached
 * here.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.fenrotix.mica.timecard.beans.LossInfo;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;

import java.util.ArrayList;

public class DispatchLossActivity extends Activity
{
	public ListView _lvDispatchLoss;
	public LossInfo _lossDta;
	ArrayList<LossInfo> lossInfoData; 
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dispatchloss);
		_lvDispatchLoss = (ListView)findViewById(R.id.ListLossdispatch);
		lossInfoData = new ArrayList<LossInfo>();
		CachedInfo._lastActivity = this;
	}
}
