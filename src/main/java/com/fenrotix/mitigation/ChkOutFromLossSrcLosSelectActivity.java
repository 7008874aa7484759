/*
 * Lists every loss from GenericDAO.getLoss and lets the user pick the one that assets will be
 * checked out of. buildList fills the adapter's row list and installs a tap handler. The handler
 * stores the guid in CachedInfo._lossId and asks GenericDAO.getAssetsByParentGuid for that loss's
 * assets. It opens ChkOutFromLossMenuActivity with the lossguid extra only when at least one asset
 * exists. Loading failures are caught at two levels, so rows added before a failure still show.
 * Back returns to AssetTrackerMenuActivity, and home goes to HomeActivity.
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

import com.fenrotix.mitigation.beans.AtContentHolderDetails;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This activity displays the list of losses that the user has
 * and lets him select one of those loss. After the selection is made it
 * navigates to the next screen which is the Check out menu.
 */

public class ChkOutFromLossSrcLosSelectActivity extends Activity {
    public Button _btnBack;
    public Button _btnHome;
    private ListView _lvLosses;
    private TextView _tvMsg;
    public int _option;

    private SimpleAdapter lossAdapter;
    HashMap<String, String> map = new HashMap<String, String>();
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    public void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        super.setContentView(R.layout.losslist);

        _btnBack = (Button) findViewById(R.id.clmselectback);
        _lvLosses = (ListView) findViewById(R.id.lvLossList);
        _btnHome = (Button) findViewById(R.id.clmselecthome);
        _tvMsg = (TextView) findViewById(R.id.TextView02);
        _tvMsg.setText("Tap on the loss from which you wish to check out assets");

        // The adapter starts on the empty shared list and shows whatever rows buildList manages to
        // add.
        lossAdapter = new SimpleAdapter(this, list, R.layout.lossdisplaylistrow, new String[]{"line1", "line2", "line3", "line4"},
                new int[]{R.id.text1, R.id.text2, R.id.text3, R.id.text4});

        _lvLosses.setAdapter(lossAdapter);

        try {
            buildList();
        } catch (Throwable e) {
            // Refreshing here shows any rows buildList added before the failure escaped it; the
            // tap handler is missing in that case.
            lossAdapter.notifyDataSetChanged();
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
                Utils.changeActivity(ChkOutFromLossSrcLosSelectActivity.this, HomeActivity.class);
            }
        });

    }

    /**
     * This is the method which gets the details from the database and populates
     * the list.
     */
    private void buildList() {
        final ArrayList<Loss> al = GenericDAO.getLoss();
        // A null or empty result returns early with a toast, before the tap handler is installed.
        if (al == null || al.size() == 0) {
            Utils.showToast(this, "No losses found", Toast.LENGTH_LONG);
            return;
        }
        // A runtime failure on one loss ends the loop but keeps the rows already added, and the
        // list is still refreshed and made tappable. If the third of five losses throws, two rows
        // show, and positions 0 and 1 still map to al.get(0) and al.get(1).
        try {
        for (Loss loss : al) {

            // A new map per loss keeps rows distinct, because list holds references.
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
        } catch (RuntimeException e) {
            Utils.showToast(this, "Some losses could not be loaded", Toast.LENGTH_LONG);
        }
        lossAdapter.notifyDataSetChanged();

        _lvLosses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long rowId) {
                // Set before the check below, so it holds the tapped loss even when the tap is
                // rejected for having no assets.
                CachedInfo._lossId = al.get(position)._guid_tx;
                // verify there are assets under this loss
                final ArrayList<AtContentHolderDetails> ad = GenericDAO
                        .getAssetsByParentGuid(CachedInfo._lossId);
                // A null or empty asset list keeps the user on this screen with a toast, and
                // nothing is started.
                if (ad == null || ad.size() == 0) {
                    Utils.showToast(ChkOutFromLossSrcLosSelectActivity.this, "No dehus found in selected loss", Toast.LENGTH_LONG);
                    return;
                } else {
                    final Intent intent = new Intent(
                            ChkOutFromLossSrcLosSelectActivity.this,
                            ChkOutFromLossMenuActivity.class);
                    intent.putExtra("lossguid", CachedInfo._lossId);
                    startActivity(intent);
                    // The menu gets the guid through its extra, and this screen is finished so it
                    // is not left behind the menu.
                    finish();
                }
            }
        });
    }

    public boolean onKeyDown(int nKeyCode, KeyEvent event) {
        boolean fEventHandled = false;
        switch (nKeyCode) {
            // Only the back key is consumed; other keys return false.
            case KeyEvent.KEYCODE_BACK:
                moveBack();
                fEventHandled = true;
                break;
        }
        return fEventHandled;
    }

    private void moveBack() {
        Utils.changeActivity(ChkOutFromLossSrcLosSelectActivity.this, AssetTrackerMenuActivity.class);
    }

    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
    }
}
