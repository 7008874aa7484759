/*
 * Lists every loss returned by GenericDAO.getLoss and lets the user pick the one that assets will
 * be checked into. onCreate binds an empty SimpleAdapter to the list view. buildList then fills
 * the adapter's row list and installs the tap handler, so row positions line up with the loaded
 * losses. A tap stores the loss guid in CachedInfo._lossId, opens ChkInLosMenuActivity with the
 * same guid as the lossguid extra, and finishes this screen. Back, by button or key, goes to
 * AssetTrackerMenuActivity, and the home button goes to HomeActivity.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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
 * navigates to the next screen which is the Check in menu.
 */

public class ChkInLosDestLosSelectActivity extends Activity {

    public Button _btnBack;
    public Button _btnHome;
    private TextView _tvMsg;
    private ListView _lvLosses;
    public int _option;

    private SimpleAdapter lossAdapter;
    /**
     * Scratch row holder that buildList replaces with a new map for each loss. The list stores
     * references, so reusing one map would make every row show the last loss.
     */
    HashMap<String, String> map = new HashMap<String, String>();
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    public void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        super.setContentView(R.layout.losslist);

        _btnBack = (Button) findViewById(R.id.clmselectback);
        _btnHome = (Button) findViewById(R.id.clmselecthome);
        _tvMsg = (TextView) findViewById(R.id.TextView02);
        _lvLosses = (ListView) findViewById(R.id.lvLossList);
        _tvMsg.setText("Tap on the loss to which you wish to check in assets");

        // The adapter reads each row by the keys line1 to line4 into text1 to text4. It starts
        // empty and is refreshed after buildList adds rows.
        lossAdapter = new SimpleAdapter(this, list, R.layout.lossdisplaylistrow, new String[]{"line1", "line2", "line3", "line4"},
                new int[]{R.id.text1, R.id.text2, R.id.text3, R.id.text4});

        _lvLosses.setAdapter(lossAdapter);

        // A loading failure is logged and shown as a toast, and the rest of onCreate still runs,
        // so the back and home buttons work. If buildList stopped before its last step, the rows
        // have no tap handler.
        try {
            buildList();
        } catch (Throwable e) {
            Log.e("ChkInLosDestLosSelect", "Failed to load losses", e);
            Utils.showToast(this, "Unable to load losses", Toast.LENGTH_LONG);
        }

        _btnBack.setFocusable(true);
        // Being focusable in touch mode lets requestFocus succeed on touch devices too, so focus
        // starts on the back button.
        _btnBack.setFocusableInTouchMode(true);
        _btnBack.requestFocus();

        setTitle(R.string.asset_tracker_chekin_to_loss);

        _btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moveBack();
            }
        });

        _btnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.changeActivity(ChkInLosDestLosSelectActivity.this, HomeActivity.class);
            }
        });
    }

    /**
     * This is the method which gets the details from the database and populates
     * the list.
     */
    private void buildList() {
        final ArrayList<Loss> al = GenericDAO.getLoss();
        // On a null or empty result the method returns before installing the tap handler, so the
        // list stays empty and taps do nothing.
        if (al == null || al.size() == 0) {
            Utils.showToast(this, "No losses found", Toast.LENGTH_LONG);
            return;
        }
        for (Loss loss : al) {
            map = new HashMap<String, String>();

            String lossName = StringUtil.toString(loss._loss_nm);
            String lossCause = StringUtil.toString(loss._loss_cause);
            String vend = StringUtil.toString(loss.getContactName());
            // Only the %26 escape is turned back into an ampersand; other encoded characters are
            // left as they are.
            vend = vend.replaceAll("%26", "&");

            // fill the row shown for this loss
            map.put("line1", vend);
            map.put("line2", loss._franid);
            map.put("line3", lossName);
            map.put("line4", lossCause);

            list.add(map);
        }
        // Rows were added to the list the adapter already holds, so it must be told to redraw.
        lossAdapter.notifyDataSetChanged();

        _lvLosses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long rowId) {
                // position indexes al directly because one row was added per loss in al's order;
                // tapping the third row picks al.get(2).
                CachedInfo._lossId = al.get(position)._guid_tx;
                final Intent intent = new Intent(ChkInLosDestLosSelectActivity.this,
                        ChkInLosMenuActivity.class);
                intent.putExtra("lossguid", CachedInfo._lossId);
                startActivity(intent);
                // finish removes this screen; back from the menu reaches it again through the
                // menu's own key handler.
                finish();
            }
        });
    }

    public boolean onKeyDown(int nKeyCode, KeyEvent event) {
        boolean fEventHandled = false;
        // Only the back key is consumed; every other key returns false and is reported as
        // unhandled.
        switch (nKeyCode) {
            case KeyEvent.KEYCODE_BACK:
                moveBack();
                fEventHandled = true;
                break;
        }
        return fEventHandled;
    }

    private void moveBack() {
        Utils.changeActivity(ChkInLosDestLosSelectActivity.this, AssetTrackerMenuActivity.class);
    }

    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
    }

}
