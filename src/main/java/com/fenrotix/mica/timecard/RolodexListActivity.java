/*
 * Lists active crew members from the local database as a multiple-choice checked list, with each
 * entry shown as "name(type)". The parallel lists _memberIds and _memberName hold the id and name
 * for each row position, so deletion and the download handler read them by the same index. Refresh
 * passes both lists to CrewMemberDownloadHandler. Delete sets each checked member's status to
 * "false" with GenericDAO.updateCrewInfo, then reloads the list.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.fenrotix.mica.timecard.beans.CrewInfo;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mica.timecard.handlers.CrewMemberDownloadHandler;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;

import java.util.ArrayList;

public class RolodexListActivity extends Activity {
    private ListView _lvWos;
    private ImageButton _imgBtnHome;
    private Button _btnRefresh,_btnDelete;
    /**
     * Rebuilt only when active members exist; if none are found, the previous lists are kept, and
     * they stay null if no member was ever loaded.
     */
    private ArrayList<String> _memberIds;
    private ArrayList<String> _memberName;
    CrewInfo[] _crewArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rolodexlist);
        initialize();
        populateMemberList();
        CachedInfo._lastActivity = this;
    }

    private void initialize() {
        _lvWos = (ListView) findViewById(R.id.ListView01);
        _btnRefresh = (Button) findViewById(R.id.ButtonRefresh);
        _btnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                downloadNewMembers();
            }
        });
        _btnDelete = (Button) findViewById(R.id.ButtonDelete);
        _btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteSelectedMembers();
            }
        });
        _imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
        _imgBtnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.changeActivity(RolodexListActivity.this,
                        com.fenrotix.mitigation.HomeActivity.class);
            }
        });
    }

    private void downloadNewMembers() {
        CrewMemberDownloadHandler cdh = new CrewMemberDownloadHandler(this, _memberIds, _memberName);
        cdh.downloadCrewMembers();
    }

    public void populateMemberList() {
        // Cleared first so that an empty result shows an empty list rather than stale rows.
        _lvWos.setAdapter(null);
        _crewArray = GenericDAO.getActiveCrewMembers();
        if (_crewArray != null && _crewArray.length > 0) {
            _memberIds=new ArrayList<String>();
            _memberName=new ArrayList<String>();
            String[] data = new String[_crewArray.length];
            for (int i = 0; i < _crewArray.length; i++) {
                CrewInfo ci = _crewArray[i];
                // A member "Ann Lee" of type "USER" shows as "Ann Lee(USER)".
                data[i] = ci.userName + "(" + ci.userType + ")";
                _memberIds.add(ci.userId);
                _memberName.add(ci.userName);
            }
            _lvWos.setAdapter(new ArrayAdapter<String>(this, R.layout.mycheckedlist, data));
            // Multiple choice mode lets deleteSelectedMembers query each row with isItemChecked.
            _lvWos.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
    }

    // Marks every checked member as inactive, then reloads the list
    private void deleteSelectedMembers(){
        int x=0;
        // Row x lines up with index x in both parallel lists, because populateMemberList fills
        // them in the same loop as the adapter data.
        int totalItems=_lvWos.getCount();
        for(x=0;x<totalItems;x++){
            if(_lvWos.isItemChecked(x)){
                String memberId= _memberIds.get(x);
                String memberNm= _memberName.get(x);
                GenericDAO.updateCrewInfo(memberId,memberNm,"false");
            }
        }
        // Reloads from the database so the adapter and both parallel lists are rebuilt together.
        populateMemberList();
    }


}
