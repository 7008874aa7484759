/*
 * Lists, as checkable rows, those members from the shared CachedInfo._selectedMembers whose type
 * is USER, and on the button press sends the work order onward through ForwardAndDispatchHandler.
 * Each selected member gets a "0" or "1" flag in _supBitList, set to "1" when that member's row is
 * checked. The flags travel with the ids of all selected members in the same order. The handler is
 * told to dispatch when the previous screen was WorkOrderNotes and to forward otherwise, and
 * forwarding also deletes the work order's local master and crew rows.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrotix.mica.timecard.beans.CrewInfo;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mica.timecard.handlers.ForwardAndDispatchHandler;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;

import java.util.ArrayList;

/** 
 * This activity shows the selected members of type USER, from which at least one
 * must be checked before the work order is forwarded or dispatched.
 */

public class ShowSuperVisorlistActivity extends Activity implements View.OnClickListener {

    public ListView _lvUser;

    public Button _btnDispatch;

    /**
     * After onCreate this refers to the same list object as CachedInfo._selectedMembers, not a
     * copy; its order fixes the order of the flags and ids sent out.
     */
    public ArrayList<String> _selectedMemName;

    ArrayList<CrewInfo> alCrewInfo;

    ArrayList<String> alCrewUser;

    /**
     * One "0" or "1" per entry of _selectedMemName, rebuilt on every button press.
     */
    private ArrayList<String> _supBitList = new ArrayList<String>();

    /**
     * _supMems and _supId run parallel to the list rows: row x shows _supMems.get(x) and has id
     * _supId.get(x).
     */
    private ArrayList<String> _supMems = new ArrayList<String>();

    private ArrayList<String> _supId = new ArrayList<String>();

    private String _woId = "";

    /**
     * Called when the activity is created
     */

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showsupervisor);
        // CachedInfo._cWorkOrder must already be set before this screen opens, since its id is
        // read here.
        _woId = CachedInfo._cWorkOrder._woIdNb;
        _lvUser = (ListView) findViewById(R.id.lvuser);
        _btnDispatch = (Button) findViewById(R.id.btnDispatch);
        _btnDispatch.setOnClickListener(this);

        _selectedMemName = new ArrayList<String>();
        _selectedMemName = CachedInfo._selectedMembers;

        // The button label depends on which screen set _prevActivity (MyWoList forwards, WorkOrderNotes dispatches).
        if (CachedInfo._prevActivity instanceof MyWoListActivity) {
            _btnDispatch.setText("Forward");
        } else {
            _btnDispatch.setText("Dispatch");
        }

        alCrewUser = new ArrayList<String>();
        alCrewInfo = new ArrayList<CrewInfo>();
        if (_selectedMemName.size() > 0) {
            // removing supervisor since no need of adding
            for (String userNm : _selectedMemName) {
                // GET USER
                if ("USER".equalsIgnoreCase(GenericDAO.getUserType(userNm))) {
                    CrewInfo crewDta = GenericDAO.getUserTypeOnly(userNm);
                    alCrewUser.add(crewDta.userName);
                    _supMems.add(crewDta.userName);
                    _supId.add(crewDta.userId);
                }
            }
            _lvUser.setAdapter(new ArrayAdapter(this, R.layout.mycheckedlist, alCrewUser));
            _lvUser.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else {
            // With no selected members the list stays empty and _lastActivity is not updated.
            return;
        }
        CachedInfo._lastActivity = this;
    }

   
    @Override
    public void onClick(View v) {
        if (v == _btnDispatch) {
            clickButtonEvent();
        }

    }

    private void clickButtonEvent() {

        boolean flag = false;
        int size = _lvUser.getCount();
        // Starts every selected member at "0"; e.g. a selection [A, B, C] gives [0, 0, 0].
        _supBitList.clear();
        for (String s : _selectedMemName)
            _supBitList.add("0");
        for (int x = 0; x < size; x++) {
            try {

                if (_lvUser.isItemChecked(x)) // marks each checked row in the bit list
                {
                    flag = true;
                    String uname = _supMems.get(x);
                    String s = _supId.get(x);
                    // Maps the row back to the member's index in the full selection; continuing
                    // the example, if only B and C are USER rows and row 1 (C) is checked, indexOf
                    // gives 2 and the flags become [0, 0, 1].
                    int position = _selectedMemName.indexOf(uname);
                    _supBitList.set(position, "1");
                }
            } catch (Exception e) {
                // A failure on one row is printed and the loop moves on to the next row.
                System.out.println(e.toString());
            }
        }
        // Nothing is sent unless at least one row is checked.
        if (flag) {
            exportInfoToServer();
        } else {
            Utils.showToast(this, "Atleast one user should be selected", Toast.LENGTH_LONG);
        }
    }

    private void exportInfoToServer() {
        ArrayList<String> memIds = new ArrayList<String>();

        // Looks up an id for every selected member, not only the USER rows, so memIds lines up
        // index for index with _supBitList.
        for (String s : _selectedMemName) {
            CrewInfo ci = GenericDAO.getUserTypeOnly(s);
            memIds.add(ci.userId);
        }
        ForwardAndDispatchHandler fd;
        if(CachedInfo._prevActivity instanceof WorkOrderNotes){
        	fd = new ForwardAndDispatchHandler(this, _woId, "", memIds, _supBitList, ForwardAndDispatchHandler.DISPATCH_WO,_selectedMemName);
        }else{
        	fd = new ForwardAndDispatchHandler(this, _woId, "", memIds, _supBitList, ForwardAndDispatchHandler.FORWARD_WO,_selectedMemName);
            // When forwarding, the local work order master and crew rows are deleted before the
            // export call runs.
            GenericDAO.deleteWorkorderMaster(_woId);
            GenericDAO.deleteWorkorderCrew(_woId);
        }
        fd.exportInfoToServer();
    }

    /**
     * Back goes to UserselectionActivity instead of the previous screen on the stack.
     */
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        boolean handled = false;
        if (key == KeyEvent.KEYCODE_BACK) {
            Utils.changeActivity(this, UserselectionActivity.class);
            handled = true;
        }
        return handled;
    }

}
