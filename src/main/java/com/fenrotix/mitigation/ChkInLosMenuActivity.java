/*
 * Offers the follow-up choices after a destination loss has been picked for check-in, and receives
 * that loss's guid in the lossguid extra. onCreate shows the loss name from
 * AssetTrackingUtils.getLossName and sends each tap on the options list to handleEvent by row
 * position. The three pick options pass the guid on to their next activity and finish this one.
 * The two home options hand off through Utils.changeActivity. The back key returns to
 * ChkInLosDestLosSelectActivity.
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
 * This activity shows the user further options for checking in
 * assets to the loss he selected in the previous screen. The options are
 * picking assets from the truck, from another loss or scanning them.
 */

public class ChkInLosMenuActivity extends Activity {
    /**
     * These values are compared with the tapped row position, so the options list must keep its
     * rows in this order, 0 through 4.
     */
    private static final int PICK_FROM_TRUCK_EVENT = 0;
    private static final int PICK_FROM_LOSS_EVENT = 1;
    private static final int SCAN_YOUR_ASSET_EVENT = 2;
    private static final int ASSET_TRACKER_HOME_EVENT = 3;
    private static final int HOME_EVENT = 4;
    private ListView _lvOptions;
    private String _lossGuid;
    private TextView _tvMsg;
    private ImageButton _imgBtnHome;

    public void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        super.setContentView(R.layout.checkintolossmenu);
        setTitle(R.string.asset_tracker_chekin_to_loss);
        // The guid arrives as the lossguid extra set by ChkInLosDestLosSelectActivity, and each
        // pick option forwards it unchanged.
        _lossGuid = getIntent().getExtras().getString("lossguid");
        _lvOptions = (ListView) findViewById(R.id.ListView01);
        _tvMsg = (TextView) findViewById(R.id.TextView01);
        _imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);

        _imgBtnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.changeActivity(ChkInLosMenuActivity.this, HomeActivity.class);
            }
        });

        // The header uses the name looked up from the guid, not the guid itself.
        _tvMsg.setText("Check-in assets to loss#"
                + AssetTrackingUtils.getLossName(_lossGuid));
        _lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int pos,
                                    long rowId) {
                // The row position itself is the event code, so there is no lookup between the row
                // and the action.
                handleEvent(pos);
            }
        });

        setTitle(R.string.asset_tracker_chekin_to_loss);

    }

    public boolean onKeyDown(int nKeyCode, KeyEvent event) {
        boolean fEventHandled = false;
        // Back always goes to the destination loss list rather than to whatever screen came
        // before; other keys return false.
        switch (nKeyCode) {
            case KeyEvent.KEYCODE_BACK:
                Utils.changeActivity(ChkInLosMenuActivity.this, ChkInLosDestLosSelectActivity.class);
                fEventHandled = true;
                break;
        }
        return fEventHandled;
    }

    private void handleEvent(int selIndex) {
        Intent intent;
        // A position outside 0 to 4 matches no case and does nothing.
        switch (selIndex) {
            case PICK_FROM_TRUCK_EVENT:
                intent = new Intent(ChkInLosMenuActivity.this,
                        PutTruckItemsToLossActivity.class);
                intent.putExtra("lossguid", _lossGuid);
                startActivity(intent);
                // Finishing removes this menu once the next screen has started, so back from that
                // screen does not land here on its own.
                finish();
                break;

            case PICK_FROM_LOSS_EVENT:
                intent = new Intent(ChkInLosMenuActivity.this,
                        ChcInLosSrcLosSelectActivity.class);
                intent.putExtra("lossguid", _lossGuid);
                startActivity(intent);
                finish();
                break;

            case SCAN_YOUR_ASSET_EVENT:
                intent = new Intent(ChkInLosMenuActivity.this,
                        PutScannedItemsToLossActivity.class);
                intent.putExtra("lossguid", _lossGuid);
                startActivity(intent);
                finish();
                break;

            // Neither home case calls finish here; leaving the screen is left to
            // Utils.changeActivity.
            case ASSET_TRACKER_HOME_EVENT:
                Utils.changeActivity(ChkInLosMenuActivity.this,
                        AssetTrackerMenuActivity.class);
                break;

            case HOME_EVENT:
                Utils.changeActivity(ChkInLosMenuActivity.this, HomeActivity.class);
                break;

        }

    }

    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
    }
}
