/*
 * Lets the user pick a work order type and opens CreateFlyWorkorderActivity with that type's name.
 * onCreate wires the refresh, home and back buttons, then fills the list from locally stored types
 * through GenericDAO. Refresh calls WoTypeDownloadHandler.downloadWoTypes, and populateWoList is
 * public so the list can be rebuilt. Back, by button or key, opens this package's HomeActivity and
 * finishes; the home image button goes to the mitigation HomeActivity instead.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.fenrotix.mica.timecard.beans.WoTypesInfo;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mica.timecard.handlers.WoTypeDownloadHandler;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;

import java.util.ArrayList;

public class FlyWoSelectActivity extends Activity {

    private ImageButton _imgBtnHome;
    private Button _btnRefresh;
    private Button _btnBack;
    private ListView _lvWos;
    /**
     * Holds the userId of each listed type in row order; it is only written here.
     */
    private ArrayList<String> _memberIds;
    /**
     * Result of getWoType("NA"); it supplies the names shown in the list.
     */
    WoTypesInfo[] _wotypesArray ;
    /**
     * Result of getWoTypes("NA"); the click handler reads the chosen name from this list.
     */
    ArrayList<WoTypesInfo> _wotypein    =null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flywoselectionlist);
        initialize();
        populateWoList();
        CachedInfo._lastActivity=this;
    }

    private void initialize() {
        _lvWos = (ListView) findViewById(R.id.ListView01);
        _btnRefresh = (Button) findViewById(R.id.ButtonRefresh);
        _btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadNewMembers();
            }
        });
        _imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
        _imgBtnHome.setOnClickListener(new  View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Utils.changeActivity(FlyWoSelectActivity.this, com.fenrotix.mitigation.HomeActivity.class);
            }
        });
        _btnBack = (Button) findViewById(R.id.ButtonBack);
        _btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveBack();
            }
        });
    }

    private void downloadNewMembers() {
        WoTypeDownloadHandler wdh = new WoTypeDownloadHandler(this);
        wdh.downloadWoTypes();
    }

    public void populateWoList() {
        // Clears the adapter first, so an empty or null query leaves an empty list rather than
        // stale rows.
        _lvWos.setAdapter(null);
        _wotypein  =GenericDAO.getWoTypes("NA");
        _wotypesArray = GenericDAO.getWoType("NA");
        // A null or empty result leaves the list empty with no click listener.
        if (_wotypesArray != null && _wotypesArray.length > 0) {
            _memberIds = new ArrayList<String>();
            String data[] = new String[_wotypesArray.length];
            WoTypesInfo wtype;
            // For example, two types give data = {name0, name1} and _memberIds = {user0, user1}.
            for (int ktr = 0; ktr < _wotypesArray.length; ktr++) {
                wtype = _wotypesArray[ktr];
                data[ktr] = wtype.woname;
                _memberIds.add(wtype.userId);
            }
            _lvWos.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, data));
            _lvWos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position indexes _wotypein, so this relies on getWoTypes and
                    // getWoType returning the same types in the same order.
                    String worname        =_wotypein.get(position).woname;
                    Intent intent = new Intent(FlyWoSelectActivity.this, CreateFlyWorkorderActivity.class);
                    intent.putExtra("Wotypename",worname);
                    FlyWoSelectActivity.this.startActivity(intent);
                    // Finishing removes this selection screen from the back stack.
                    FlyWoSelectActivity.this.finish();
                }
            });

        }
    }


    // This method handles key event
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveBack();
            return true;
        }
        return false;
    }

    /**
     * Goes to com.fenrotix.mica.timecard.HomeActivity in this package, not to the mitigation home
     * used by the image button.
     */
    private void moveBack() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
