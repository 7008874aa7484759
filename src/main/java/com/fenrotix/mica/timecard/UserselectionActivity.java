/*
 * Lists the active crew members returned by the DAO as a multi-select list and lets the user pick
 * some of them to go on to ShowSuperVisorlistActivity. moveToNextScreen maps checked rows to names
 * by index, requires at least one selected name whose DAO type is "USER", and passes the names on
 * through CachedInfo._selectedMembers. The refresh button hands the current name list to the crew
 * download handler. Back returns to WorkOrderNotes or MyWoListActivity depending on the previous
 * activity.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrotix.mica.timecard.beans.CrewInfo;
import com.fenrotix.mica.timecard.beans.LossInfo;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mica.timecard.handlers.CrewMemberDownloadHandler;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;

import java.util.ArrayList;

public class UserselectionActivity extends Activity implements View.OnClickListener {


    private Button _btnNext;
    private Button _btnRefresh;
    private ListView _lvUser;
    private ListView _lvUserOnly;
    /**
     * DAO result; row i of _lvUser corresponds to _memberName entry i.
     */
    CrewInfo[] _crewArray;
    private ArrayList<String> _memberName;

    private ArrayList<String> _memberId;
    ArrayList<LossInfo> lossInfoData;
    ArrayList<CrewInfo> crewInfo;
    private ArrayList<String> _selectedMemberName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userselection);
        initialization();
        populateMemberList();
        CachedInfo._lastActivity = this;
    }

    private void downloadFromServer() {
        // Passes the current _memberId field and the name list built by populateMemberList to the
        // handler.
        CrewMemberDownloadHandler cdh = new CrewMemberDownloadHandler(this, _memberId, _memberName);
        cdh.downloadCrewMembers();
    }

    private void initialization() {
        _lvUser = (ListView) findViewById(R.id.lvuserlist);
        _lvUserOnly = (ListView) findViewById(R.id.lvuserlistonly);
        _btnNext = (Button) findViewById(R.id.btnnext);
        _btnRefresh = (Button) findViewById(R.id.Button01);
        _btnNext.setOnClickListener(this);
        _btnRefresh.setOnClickListener(this);
        lossInfoData = new ArrayList<LossInfo>();
        crewInfo = new ArrayList<CrewInfo>();
    }

    public void populateMemberList() {
        // Clearing the adapter first means an empty result shows an empty list; the early return
        // keeps the previous _memberName.
        _lvUser.setAdapter(null);
        _crewArray = GenericDAO.getActiveCrewMembers();
        if (_crewArray == null || _crewArray.length <= 0)
            return;
        _memberName = new ArrayList<String>();
        String[] data = new String[_crewArray.length];

        for (int index = 0; index < _crewArray.length; index++) {
            CrewInfo crew = _crewArray[index];
            // Row label is name plus type, e.g. "Ann(USER)"; only the bare name is kept for the
            // type lookup later.
            data[index] = crew.userName + "(" + crew.userType + ")";
            _memberName.add(crew.userName);

        }
        _lvUser.setAdapter(new ArrayAdapter<String>(this, R.layout.mycheckedlist, data));
        _lvUser.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    }

    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        SparseBooleanArray checked = _lvUser.getCheckedItemPositions();
        int itemCount = checked.size();
        int i = 0;
        while (i <= itemCount) {
        }

    }


    public void onNothingSelected(AdapterView<?> arg0) {
    }

    private void moveToNextScreen() {
        // Names of checked rows are gathered by index. No selection shows "None selected"; a
        // selection with no "USER" type shows a toast and stays here. E.g. checking "Ann" (USER)
        // and "Bo" (another type) passes, and both names are forwarded.
        _selectedMemberName = new ArrayList<String>();
        int totalItems = _lvUser.getCount();
        for (int i = 0; i < totalItems; i++) {
            if (_lvUser.isItemChecked(i)) {
                _selectedMemberName.add(_memberName.get(i));
            }
        }
        if (_selectedMemberName.size() > 0) {
            if (isSelectedListContainsUsers()) {
                // The next screen receives the selection through this shared static field rather
                // than through intent extras.
                CachedInfo._selectedMembers = _selectedMemberName;
                Utils.changeActivity(this, ShowSuperVisorlistActivity.class);
            } else {
                Utils.showToast(this, "Selected list contain only members", Toast.LENGTH_LONG);
            }
        } else {
            Utils.showToast(this, "None selected", Toast.LENGTH_LONG);
        }
    }

    /**
     * Looks up each selected name's type by name and stops at the first case-insensitive "USER"
     * match; an empty selection returns false.
     */
    private boolean isSelectedListContainsUsers() {
        boolean contains = false;
        for (String user : _selectedMemberName) {
            String type = GenericDAO.getUserType(user);
            if ("USER".equalsIgnoreCase(type)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public void onClick(View v) {
        // Only the Next and refresh buttons are registered here, so any other view reaching this
        // method triggers the download.
        if (v == _btnNext) {
            moveToNextScreen();
        } else {
            downloadFromServer();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns to WorkOrderNotes when that was the previous screen, otherwise to
            // MyWoListActivity; the back key is always consumed.
            if (CachedInfo._prevActivity instanceof WorkOrderNotes) {
                Utils.changeActivity(this, WorkOrderNotes.class);
            } else {
                Utils.changeActivity(this, MyWoListActivity.class);
            }
            ret = true;
        }
        return ret;
    }
}
