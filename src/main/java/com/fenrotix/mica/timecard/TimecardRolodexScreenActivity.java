/*
 * Shows the crew roster of one work order as a multi-select list, lets the user refresh it from
 * the server, and clocks the checked members in before returning to the time card screen. onCreate
 * reads the "woid" extra, shows the work order header, wires the buttons and then fills the list.
 * populateMemberList builds three parallel lists (_memberIds, _memberTypes, _memberNames) in the
 * same order as the adapter rows, so updateCrewStatus can map checked row i to entry i of each
 * list. The clock-in button and the back key both reopen TimecardScreenActivity with the same work
 * order id and finish this screen.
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
import com.fenrotix.mica.timecard.handlers.CrewMemberDownloadHandler;
import com.fenrotix.mica.timecard.handlers.TimeCardScreenHandler;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;

import java.util.ArrayList;

public class TimecardRolodexScreenActivity extends Activity {
    private TextView _tvWoDetails;
    private ListView _lvWos;
    /**
     * Rows as read from the DAO; index i here matches list row i and entry i of each of the three
     * parallel lists.
     */
    ArrayList<CrewInfo> _crewArray;
    private ArrayList<String> _memberNames;
    private ArrayList<String> _memberIds;
    private ArrayList<String> _memberTypes;

    private Button _btnRefresh;
    private Button _btnClockIn;

    private String _woId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras with a "woid" string; getExtras() returns null
        // when no extras were put, and the call on it would then throw.
        _woId = getIntent().getExtras().getString("woid");
        setContentView(R.layout.timerolodexscreen);
        WorkOrderMaster wom = GenericDAO.getWorkorderMaster(_woId);
        _tvWoDetails = (TextView) findViewById(R.id.TextView02);
        // With no master record the header keeps whatever text the layout gives it.
        if (wom != null) {
            _tvWoDetails.setText("WO#" + wom.woName + "(" + wom.ownerName + ")");
        }
        initialize();
        populateMemberList();
        // Records this screen as the most recent activity in the shared static cache.
        CachedInfo._lastActivity = this;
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
        // Bound to the view whose id is ButtonDelete; its click runs the clock-in path below.
        _btnClockIn = (Button) findViewById(R.id.ButtonDelete);
        _btnClockIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A RuntimeException from the status update only produces a toast; the time card
                // screen is opened and this one finished either way, so pressing the button always
                // leaves this screen.
                try {
                    updateCrewStatus();
                } catch (RuntimeException e) {
                    Utils.showToast(TimecardRolodexScreenActivity.this, "Could not send the time card change to the server.", Toast.LENGTH_LONG);
                }
                Intent myIntent = new Intent(TimecardRolodexScreenActivity.this, TimecardScreenActivity.class);
                myIntent.putExtra("woid", _woId);

                startActivity(myIntent);
                finish();
            }
        });

    }


    private void downloadNewMembers() {
        // Hands the handler the id and name lists built by the most recent populateMemberList
        // call.
        CrewMemberDownloadHandler cdh = new CrewMemberDownloadHandler(this, _memberIds, _memberNames);
        cdh.downloadCrewMembers();
    }

    public void populateMemberList() {
        // The adapter is cleared first so an empty DAO result leaves an empty list; the early
        // return below keeps the previous parallel lists as they were.
        _lvWos.setAdapter(null);
        _crewArray = GenericDAO.getCrewInfoForRolodex(_woId);
        if (_crewArray == null || _crewArray.size() <= 0)
            return;
        _memberIds = new ArrayList<String>();
        _memberTypes = new ArrayList<String>();
        _memberNames = new ArrayList<String>();
        String[] data = new String[_crewArray.size()];

        for (int index = 0; index < _crewArray.size(); index++) {
            CrewInfo crew = _crewArray.get(index);
            // Row label is name plus type, e.g. userName "Ann" and userType "USER" give
            // "Ann(USER)".
            data[index] = crew.userName + "(" + crew.userType + ")";
            _memberIds.add(crew.userId);
            _memberTypes.add(crew.userType);
            _memberNames.add(crew.userName);
        }
        _lvWos.setAdapter(new ArrayAdapter<String>(this, R.layout.mycheckedlist, data));
        // Multiple choice lets several rows be checked and read back through isItemChecked in
        // updateCrewStatus.
        _lvWos.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    /**
     * For each checked row, members already known for this work order (matched on id, name and
     * work order) are batched into one status update to "Active"; the rest are clocked in one by
     * one as new crew members.
     */
    private void updateCrewStatus() {
        int totalItems = _lvWos.getCount();
        ArrayList<String> memids = new ArrayList<String>();
        ArrayList<String> memtps = new ArrayList<String>();
        for (int i = 0; i < totalItems; i++) {
            if (_lvWos.isItemChecked(i)) {
                String memberId = _memberIds.get(i);
                String memberType = _memberTypes.get(i);
                String memberName = _memberNames.get(i);
                if (GenericDAO.isMemberExists(memberId, memberName, _woId)) {
                    memids.add(memberId);
                    memtps.add(memberType);
                } else {
                    TimeCardScreenHandler.clockInNewCrewMember(this, _woId, memberId, memberType, memberName);
                }
            }
        }
        // The batch call is skipped when no checked member already existed.
        if (memids.size() > 0) {
            TimeCardScreenHandler.updateCrewStatus(memids, memtps, _woId, "Active");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent myIntent = new Intent(this,
                    TimecardScreenActivity.class);
            myIntent.putExtra("woid", _woId);
            startActivity(myIntent);
            finish();
            ret = true;
        }

        return ret;
    }
}
