/*
 * Lets the user pick crew members of one work order who have not yet been switched and submit them
 * for a "Switch" status change, then returns to the timecard screen. The work order id arrives as
 * the "woid" intent extra, and the same id is passed back to TimecardScreenActivity on every way
 * out. Member names, ids, types and statuses are kept in parallel collections whose index equals
 * the list row. That index match is how checked rows become the ids and types handed to
 * TimeCardScreenHandler.updateCrewStatus.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mica.timecard.beans.CrewInfo;
import com.fenrotix.mica.timecard.beans.WorkOrderMaster;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mica.timecard.handlers.TimeCardScreenHandler;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;

import java.util.ArrayList;

public class SwitchActivity extends Activity {
    private String _woId;

    private String[] _memberNames;

    private ArrayList<String> _memberIds;

    private ArrayList<String> _memberTypes;

    private ArrayList<String> _memberStatus;

    private ListView _lvMembers;

    private Button _btnBack;

    private Button _btnSwitch;

    private TextView _tvWoDetails;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userstatechangescreen);
        try {
            // Any failure reading the extras is swallowed here, leaving _woId null for the lookups
            // below.
            _woId = getIntent().getExtras().getString("woid");
        } catch (Throwable t) {
        }
        initialize();

        WorkOrderMaster wom = GenericDAO.getWorkorderMaster(_woId);
        _tvWoDetails = (TextView) findViewById(R.id.TextView03);
        // With woName 1234 and ownerName Crew1 the header reads "WO#1234(Crew1)"; if no master row
        // is found the text view keeps its layout text.
        if (wom != null) {
            _tvWoDetails.setText("WO#" + wom.woName + "(" + wom.ownerName + ")");
        }
        buildList();
    }

    private void initialize() {
        _btnBack = (Button) findViewById(R.id.Button01);
        _btnSwitch = (Button) findViewById(R.id.Button02);
        _lvMembers = (ListView) findViewById(R.id.ListView01);

        _btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveBack();
            }
        });

        _btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMembers();
            }
        });

    }

    private void buildList() {
        // Only members not already switched are offered; with none, a toast is shown and the
        // screen leaves at once through moveBack.
        CrewInfo[] ci = GenericDAO.getNonSwitchedCrewMembers(_woId);
        int len = ci.length;
        if (len == 0) {
            Utils.showToast(this, "None found for switching", Toast.LENGTH_LONG);
            moveBack();
        } else {
            // ktr fills _memberNames in the same order that ids, statuses and types are appended,
            // so index x in each refers to one member.
            int ktr = 0;
            _memberIds = new ArrayList<String>();
            _memberStatus = new ArrayList<String>();
            _memberTypes = new ArrayList<String>();
            _memberNames = new String[len];
            for (CrewInfo cinf : ci) {
                _memberNames[ktr++] = cinf.userName;
                _memberIds.add(cinf.userId);
                _memberStatus.add(cinf.status);
                _memberTypes.add(cinf.userType);
            }

            _lvMembers.setAdapter(new ArrayAdapter(this, R.layout.mycheckedlist, _memberNames));
            _lvMembers.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
    }

    /**
     * Collects the ids and types of checked rows in row order; e.g. with rows [A, B, C] and A and
     * C checked, memIds is [idA, idC] and memTypes is [typeA, typeC].
     */
    private void switchMembers() {
        ArrayList<String> memIds = new ArrayList<String>();
        ArrayList<String> memTypes = new ArrayList<String>();
        int len = _lvMembers.getCount();
        for (int x = 0; x < len; x++) {
            if (_lvMembers.isItemChecked(x)) {
                memIds.add(_memberIds.get(x));
                memTypes.add(_memberTypes.get(x));
            }
        }
        // With nothing checked the button does nothing and the screen stays open.
        if (memIds.size() > 0) {
            try {
                TimeCardScreenHandler.updateCrewStatus(memIds, memTypes, _woId, "Switch");
            } catch (RuntimeException e) {
                Utils.showToast(this, "Could not send the time card change to the server.", Toast.LENGTH_LONG);
            }
            Intent intent = new Intent(this, TimecardScreenActivity.class);
            intent.putExtra("woid", _woId);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent keyEvent) {
        boolean handled = false;
        if (key == KeyEvent.KEYCODE_BACK) {
            moveBack();
            handled = true;
        }
        return handled;
    }

    /**
     * Finishes this screen after starting the timecard screen, so Back from there does not come
     * back here.
     */
    private void moveBack() {
        Intent intent = new Intent(this, TimecardScreenActivity.class);
        intent.putExtra("woid", _woId);
        startActivity(intent);
        finish();
    }

}
