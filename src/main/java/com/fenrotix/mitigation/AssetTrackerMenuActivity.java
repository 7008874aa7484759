package com.fenrotix.mitigation;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrotix.mitigation.util.Utils;

/**
 * The asset tracker's hub: lists its flows (load a truck, check into inventory, check in to or
 * out from a loss, return to inventory). The asset tracker screens come back here.
 */
public class AssetTrackerMenuActivity extends Activity {
	/** Row positions in the options list. */
	private static final int LOAD_TO_TRUCK_EVENT = 0;
	private static final int CHECK_INTO_INVENTORY_EVENT = 1;
	private static final int CHECK_IN_TO_LOSS_EVENT = 2;
	private static final int CHECK_OUT_FROM_LOSS_EVENT = 3;
	private static final int RETURN_TO_INVENTORY_EVENT = 4;
	private static final int HOME_EVENT = 5;
	private static final String[] OPTIONS = {"Load to truck", "Check into inventory",
			"Check in to loss", "Check out from loss", "Return to inventory", "Home"};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lvOptions = new ListView(this);
		lvOptions.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, OPTIONS));
		lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long rowId) {
				handleEvent(pos);
			}
		});
		setContentView(lvOptions);
		setTitle("Asset tracker");
	}

	public boolean onKeyDown(int nKeyCode, KeyEvent event) {
		if (nKeyCode == KeyEvent.KEYCODE_BACK) {
			Utils.changeActivity(this, HomeActivity.class);
			return true;
		}
		return super.onKeyDown(nKeyCode, event);
	}

	private void handleEvent(int selIndex) {
		switch (selIndex) {
			case LOAD_TO_TRUCK_EVENT:
				Utils.changeActivity(this, LoadToTruckActivity.class);
				break;
			case CHECK_INTO_INVENTORY_EVENT:
				Utils.changeActivity(this, CheckIntoInventoryActivity.class);
				break;
			case CHECK_IN_TO_LOSS_EVENT:
				Utils.changeActivity(this, ChkInLosDestLosSelectActivity.class);
				break;
			case CHECK_OUT_FROM_LOSS_EVENT:
				Utils.changeActivity(this, ChkOutFromLossSrcLosSelectActivity.class);
				break;
			case RETURN_TO_INVENTORY_EVENT:
				Utils.changeActivity(this, ReturnToInventoryMenuActivity.class);
				break;
			case HOME_EVENT:
				Utils.changeActivity(this, HomeActivity.class);
				break;
		}
	}
}
