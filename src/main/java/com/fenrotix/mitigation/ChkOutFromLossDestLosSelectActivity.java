/*
 * Lets the user choose a different loss to receive assets that are being checked out of a source
 * loss, then records the move for every selected barcode. The source guid arrives in the lossguid
 * extra. It is used both to fetch candidate losses through GenericDAO.getNonMatchingLosses and to
 * rebuild the previous screen on back. buildList fills the adapter's row list and installs a tap
 * handler that stores the chosen guid in CachedInfo._lossId and calls checkAssetsIntoNewLoss. That
 * method reads the barcodes from CachedInfo._selectedBarCodes, writes records through
 * AssetTrackingUtils, and then opens AssetTrackerMenuActivity.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.AssetTrackingUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This activity displays the list of losses other than the one the
 * assets are checked out from and lets the user select one of them. The
 * selected assets are then checked into that loss.
 */

public class ChkOutFromLossDestLosSelectActivity extends Activity {
    public Button _btnBack;
    public Button _btnHome;
    private ListView _lvLosses;
    private TextView _tvMsg;
    public int _option;
    /**
     * Guid of the loss the assets are leaving, kept so that back can return to
     * ChkOutFromLossToLoss with it.
     */
    private String _prevLossGuid;

    private SimpleAdapter lossAdapter;
    HashMap<String, String> map = new HashMap<String, String>();
    /**
     * Row data shared with the adapter, one map per loss, in the same order as the list buildList
     * loaded.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    public void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        super.setContentView(R.layout.losslist);

        _btnBack = (Button) findViewById(R.id.clmselectback);
        _btnHome = (Button) findViewById(R.id.clmselecthome);
        _lvLosses = (ListView) findViewById(R.id.lvLossList);
        _tvMsg = (TextView) findViewById(R.id.TextView02);
        _prevLossGuid = getIntent().getExtras().getString("lossguid");
        _tvMsg.setText("Tap on the loss to which you wish to check in assets");

        lossAdapter = new SimpleAdapter(this, list, R.layout.lossdisplaylistrow, new String[]{"line1", "line2", "line3", "line4"},
                new int[]{R.id.text1, R.id.text2, R.id.text3, R.id.text4});

        _lvLosses.setAdapter(lossAdapter);

        // A load failure only shows a toast. The buttons are still wired below, but the rows get
        // no tap handler if buildList stopped early.
        try {
            buildList();
        } catch (Throwable e) {
            Utils.showToast(this, "Unable to load losses", Toast.LENGTH_LONG);
        }

        _btnBack.setFocusable(true);
        _btnBack.setFocusableInTouchMode(true);
        _btnBack.requestFocus();

        setTitle(R.string.asset_tracker_checkout_from_loss);

        _btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moveBack();
            }
        });

        _btnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.changeActivity(ChkOutFromLossDestLosSelectActivity.this, HomeActivity.class);
            }
        });
    }

    /**
     * This is the method which gets the details from the database and populates
     * the list.
     */
    private void buildList() {
        // Candidates are fetched by the source loss guid; a null or empty result leaves the list
        // empty with no tap handler.
        final ArrayList<Loss> al = GenericDAO.getNonMatchingLosses(_prevLossGuid);
        if (al == null || al.size() == 0) {
            Utils.showToast(this, "No losses found", Toast.LENGTH_LONG);
            return;
        }
        for (Loss loss : al) {
            // A new map per loss is needed because list keeps references; a shared map would
            // repeat the last loss in every row.
            map = new HashMap<String, String>();

            String lossName = StringUtil.toString(loss._loss_nm);
            String lossCause = StringUtil.toString(loss._loss_cause);
            String vend = StringUtil.toString(loss.getContactName());
            vend = vend.replaceAll("%26", "&");

            // fill the row shown for this loss
            map.put("line1", vend);
            map.put("line2", loss._franid);
            map.put("line3", lossName);
            map.put("line4", lossCause);

            list.add(map);
        }
        lossAdapter.notifyDataSetChanged();

        _lvLosses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long rowId) {
                // The row position matches al's index because rows were added one per loss in
                // order.
                CachedInfo._lossId = al.get(position)._guid_tx;
                checkAssetsIntoNewLoss(CachedInfo._lossId);
            }
        });
    }

    private void checkAssetsIntoNewLoss(String newLossGuid) {
        // Each selected barcode gets its own activity guid and UTC timestamp, taken inside the
        // loop. An empty selection writes nothing and still moves on to the menu.
        for (String bcode : CachedInfo._selectedBarCodes) {
            String actGuid = StringUtil.getGuid();
            String sDate = StringUtil.getUTCTime();

            // update corresponding previous records status for this asset
            AssetTrackingUtils atUtils = new AssetTrackingUtils(this);
            // For each barcode, the earlier record is updated first and the new check-in record is
            // written second. A fresh AssetTrackingUtils is built on this activity for each
            // barcode.
            atUtils.updatePreviousRecord(bcode);

            // The destination guid, the SupervisorInfo values, the barcode and the timestamp vary
            // per call; the other arguments are fixed literals passed unchanged.
            atUtils.checkAssetIntoContainer(actGuid, newLossGuid, "DEHU",
                    "", "1", "1", SupervisorInfo.supervisor_pri_acct_cd,
                    SupervisorInfo.supervisor_franchise,
                    SupervisorInfo.supervisor_id, bcode, "ONSITE",
                    sDate, "LOS", "LOS");
        }

        // Navigation happens only after every barcode has been handled; an exception from a write
        // leaves the loop and skips it.
        Utils.changeActivity(ChkOutFromLossDestLosSelectActivity.this, AssetTrackerMenuActivity.class);
    }

    public boolean onKeyDown(int nKeyCode, KeyEvent event) {
        boolean fEventHandled = false;
        switch (nKeyCode) {
            case KeyEvent.KEYCODE_BACK:
                moveBack();
                fEventHandled = true;
                break;
        }
        return fEventHandled;
    }

    private void moveBack() {
        // Passing the source guid back lets ChkOutFromLossToLoss rebuild its screen for the same
        // loss; finish drops this screen.
        Intent intent = new Intent(ChkOutFromLossDestLosSelectActivity.this,
                ChkOutFromLossToLoss.class);
        intent.putExtra("lossguid", _prevLossGuid);
        startActivity(intent);
        finish();
    }

    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
    }
}
