/*
 * Offers the ways to check assets out of the loss whose guid arrives in the lossguid extra.
 * onCreate shows that loss's name and sends each tap on the options list to handleEvent by row
 * position. handleEvent either builds an intent carrying the guid for the truck, other-loss or
 * inventory screen, or hands off to a home screen through Utils.changeActivity. This menu finishes
 * in every case. The back key returns to ChkOutFromLossSrcLosSelectActivity.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.util.AssetTrackingUtils;
import com.fenrotix.mitigation.util.Utils;

/**
 * This activity shows the user further options for checking
 * out assets from the loss he selected in the previous screen. The options are
 * returning to truck, checking into another loss and returning to inventory
 */

public class ChkOutFromLossMenuActivity extends Activity {

    /**
     * These values are compared with the tapped row position, so the options list rows must stay
     * in the order 0 to 4.
     */
    private static final int RETURN_TO_TRUCK_EVENT = 0;
    private static final int CHECK_INTO_ANOTHER_LOSS_EVENT = 1;
    // If user chooses to return the reclaimed dehus to inventory
    private static final int RETURN_TO_INVENTORY = 2;
    private static final int ASSET_TRACKER_HOME_EVENT = 3;
    private static final int HOME_EVENT = 4;
    private ListView _lvOptions;
    private String _lossGuid;
    private TextView _tvMsg;
    private ImageButton _imgBtnHome;

    public void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        super.setContentView(R.layout.checkoutfromlossmenu);

        setTitle(R.string.asset_tracker_checkout_from_loss);
        // The guid is forwarded unchanged by each of the three intent-building options.
        _lossGuid = getIntent().getExtras().getString("lossguid");
        _lvOptions = (ListView) findViewById(R.id.ListView01);
        _tvMsg = (TextView) findViewById(R.id.TextView01);
        _tvMsg.setText("Check-out assets from loss#"
                + AssetTrackingUtils.getLossName(_lossGuid));
        _imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
        _imgBtnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.changeActivity(ChkOutFromLossMenuActivity.this, HomeActivity.class);
            }
        });

        _lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int pos, long rowId) {
                handleEvent(pos);
            }
        });

        setTitle(R.string.asset_tracker_checkout_from_loss);
    }

    private void handleEvent(int eventIndex) {
        // Stays null for the two home cases and for positions outside 0 to 4, which is how the
        // start step below is skipped for them.
        Intent intent = null;
        switch (eventIndex) {

            case RETURN_TO_TRUCK_EVENT:
                intent = new Intent(ChkOutFromLossMenuActivity.this,
                        ChkOutkFromLossToTruck.class);
                intent.putExtra("lossguid", _lossGuid);
                break;

            case CHECK_INTO_ANOTHER_LOSS_EVENT:
                intent = new Intent(ChkOutFromLossMenuActivity.this,
                        ChkOutFromLossToLoss.class);
                intent.putExtra("lossguid", _lossGuid);
                break;

            case RETURN_TO_INVENTORY:
                intent = new Intent(ChkOutFromLossMenuActivity.this,
                        ChkOutFromLossToInventory.class);
                intent.putExtra("lossguid", _lossGuid);
                break;

            case ASSET_TRACKER_HOME_EVENT:
                Utils.changeActivity(ChkOutFromLossMenuActivity.this,
                        AssetTrackerMenuActivity.class);
                break;
            case HOME_EVENT:
                Utils.changeActivity(ChkOutFromLossMenuActivity.this, HomeActivity.class);
                break;

        }
        // Only the truck, other-loss and inventory cases reach startActivity, each with the
        // lossguid extra already set.
        if (intent != null) {
            startActivity(intent);
        }
        // finish runs for every position, including unmatched ones, so any tap on the list closes
        // this menu.
        finish();
    }

    public boolean onKeyDown(int nKeyCode, KeyEvent event) {
        boolean fEventHandled = false;
        switch (nKeyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back always returns to the source loss list; any other key returns false and is
                // reported as unhandled.
                Utils.changeActivity(ChkOutFromLossMenuActivity.this, ChkOutFromLossSrcLosSelectActivity.class);
                fEventHandled = true;
                break;
        }
        return fEventHandled;
    }

    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
    }
}
