/*
 * Time card screen that lists a work order's crew, each with a status icon and a checkbox, and
 * clocks the selected members in (status "Active") or out (status "Break") in bulk. buildList
 * rebuilds the table from the DAO and fills _cbMembers, _ivStatus, _userIds, _userStatus and
 * _userTypes by the same index; every selection handler relies on that alignment. The Clock In and
 * Clock Out checkboxes and the per-member clicks keep the selection within one status group and
 * set the action button's label, and updateUserStatus reads that label to pick the new status. The
 * options menu and the back key move to other screens, passing the work order id where needed.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mica.timecard.beans.CrewInfo;
import com.fenrotix.mica.timecard.beans.WorkOrderCrew;
import com.fenrotix.mica.timecard.beans.WorkOrderMaster;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mica.timecard.handlers.TimeCardScreenHandler;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;

import java.util.ArrayList;

public class TimecardScreenActivity extends Activity implements View.OnClickListener {
    private TextView _tvWoDetails;
    private CheckBox _clkIn;
    private CheckBox _clkOut;
    private Button _btnAction;
    /**
     * One checkbox per crew row, indexed like the lists below; stays null until buildList finds
     * crew.
     */
    private CheckBox[] _cbMembers;
    private TableLayout _tlMembers;
    private String _woId;
    private ArrayList<String> _userIds;
    /**
     * Status strings from the DAO; "Accepted", "Active" and "Break" drive both the icons and the
     * clock-in/clock-out grouping.
     */
    private ArrayList<String> _userStatus;
    private ArrayList<String> _userTypes;
    private ImageView[] _ivStatus;
    private ImageButton _imgBtnHome;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any failure reading the extra is swallowed, leaving _woId null, and the screen still
            // loads with that value.
            _woId = getIntent().getExtras().getString("woid");
        } catch (Throwable e) {
        }

        setContentView(R.layout.timecardscreen);
        initialize();
        // The action button stays hidden until at least one member is checked.
        _btnAction.setVisibility(View.GONE);
        buildList();
        _tvWoDetails = (TextView) findViewById(R.id.TextView01);
        WorkOrderMaster wom = GenericDAO.getWorkorderMaster(_woId);
        if (wom != null) {
            _tvWoDetails.setText("WO#" + wom.woName + "(" + wom.ownerName + ")");
        }
        CachedInfo._lastActivity = this;
        _imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
        _imgBtnHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.changeActivity(TimecardScreenActivity.this, com.fenrotix.mitigation.HomeActivity.class);
            }
        });
    }

    /**
     * Sets every member whose status is "Accepted" or "Break" to toCheck and unchecks all others,
     * so the selection never mixes the two groups; button visibility is then recomputed.
     */
    private void selectInactiveUsers(boolean toCheck) {
        int len = _cbMembers == null ? 0 : _cbMembers.length;
        for (int i = 0; i < len; i++) {
            String status = _userStatus.get(i);
            if ("Accepted".equalsIgnoreCase(status) || "Break".equalsIgnoreCase(status)) {
                _cbMembers[i].setChecked(toCheck);
            } else {
                _cbMembers[i].setChecked(false);
            }

        }
        showOrHideActionButton();

    }

    /**
     * Mirror of selectInactiveUsers: targets members whose status is neither "Accepted" nor
     * "Break" (e.g. "Active") and unchecks the rest.
     */
    private void selectActiveUsers(boolean toCheck) {
        int len = _cbMembers == null ? 0 : _cbMembers.length;
        for (int i = 0; i < len; i++) {
            String status = _userStatus.get(i);
            if ("Accepted".equalsIgnoreCase(status) || "Break".equalsIgnoreCase(status)) {
                _cbMembers[i].setChecked(false);
            } else {
                _cbMembers[i].setChecked(toCheck);
            }

        }
        showOrHideActionButton();

    }

    /**
     * Hidden by default and made visible at the first checked box found; a null or empty array
     * leaves it hidden.
     */
    private void showOrHideActionButton() {
        _btnAction.setVisibility(View.GONE);
        if (_cbMembers == null || _cbMembers.length <= 0)
            return;
        int len = _cbMembers.length;
        for (int i = 0; i < len; i++) {
            if (_cbMembers[i].isChecked()) {
                _btnAction.setVisibility(View.VISIBLE);
                return;
            }
        }

    }

    private void initialize() {
        _tlMembers = (TableLayout) findViewById(R.id.TableLayoutMembers);
        _btnAction = (Button) findViewById(R.id.ButtonAction);
        _clkIn = (CheckBox) findViewById(R.id.CheckBoxClkIn);
        _clkOut = (CheckBox) findViewById(R.id.CheckBoxClkOut);
        // Clicking Clock In unticks Clock Out and relabels the action button, which matters
        // because updateUserStatus chooses the new status from that label.
        _clkIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _clkOut.setChecked(false);
                _btnAction.setText("Clock In");
                if (_clkIn.isChecked()) {
                    selectInactiveUsers(true);
                } else {
                    selectInactiveUsers(false);
                }
            }
        });

        // Same pattern for Clock Out: the label becomes "Clock Out", so the action sends "Break".
        _clkOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _btnAction.setText("Clock Out");
                _clkIn.setChecked(false);
                if (_clkOut.isChecked()) {
                    selectActiveUsers(true);
                } else {
                    selectActiveUsers(false);
                }
            }
        });

        _btnAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                updateUserStatus();
            }
        });
    }

    /**
     * Collects ids and types of checked rows by index. A label of "Clock In" (case-insensitive)
     * sends "Active", any other label sends "Break"; e.g. two checked members under "Clock Out"
     * give one call with both ids and "Break". With nothing checked nothing happens.
     */
    private void updateUserStatus() {
        ArrayList<String> usrIds = new ArrayList<String>();
        ArrayList<String> usrTypes = new ArrayList<String>();
        int len = _cbMembers.length;
        for (int i = 0; i < len; i++) {
            if (_cbMembers[i].isChecked()) {
                usrIds.add(_userIds.get(i));
                usrTypes.add(_userTypes.get(i));
            }
        }
        if (usrIds.size() > 0) {
            String msg;
            if ("Clock In".equalsIgnoreCase(_btnAction.getText().toString())) {
                msg = "Active";
            } else {
                msg = "Break";
            }
            // A RuntimeException only shows a toast; the list is still rebuilt from the DAO and
            // both group boxes reset.
            try {
                TimeCardScreenHandler.updateCrewStatus(usrIds, usrTypes, _woId, msg);
            } catch (RuntimeException e) {
                Utils.showToast(this, "Could not send the time card change to the server.", Toast.LENGTH_LONG);
            }
            buildList();
            _clkIn.setChecked(false);
            _clkOut.setChecked(false);
            _btnAction.setVisibility(View.GONE);
        }
    }

    private void buildList() {
        // The table is cleared first; when no crew is found the method returns, leaving the arrays
        // and lists from the previous build in place.
        _tlMembers.removeAllViews();
        WorkOrderCrew[] woCrew = GenericDAO.getWorkOrderCrew(_woId);
        if (woCrew == null || woCrew.length == 0)
            return;
        int len = woCrew.length;
        _cbMembers = new CheckBox[len];
        _ivStatus = new ImageView[len];
        _userIds = new ArrayList<String>();
        _userStatus = new ArrayList<String>();
        _userTypes = new ArrayList<String>();
        for (int index = 0; index < len; index++) {
            WorkOrderCrew crew = woCrew[index];
            _cbMembers[index] = new CheckBox(this);
            _ivStatus[index] = new ImageView(this);
            _cbMembers[index].setText(crew.userName);
            _userIds.add(crew.userId);
            _userStatus.add(crew.userStatus);
            _userTypes.add(crew.userType);
            // Statuses other than these three get no icon image.
            if ("Accepted".equalsIgnoreCase(crew.userStatus)) {
                _ivStatus[index].setImageResource(R.drawable.yellow);
            } else if ("Active".equalsIgnoreCase(crew.userStatus)) {
                _ivStatus[index].setImageResource(R.drawable.green);
            } else if ("Break".equalsIgnoreCase(crew.userStatus)) {
                _ivStatus[index].setImageResource(R.drawable.red);
            }
            TableRow row = new TableRow(this);
            row.addView(_ivStatus[index]);
            row.addView(_cbMembers[index]);
            _tlMembers.addView(row);
            // This activity handles every member checkbox click; the tag stores the user id that
            // onClick uses to find the row.
            _cbMembers[index].setOnClickListener(this);
            _cbMembers[index].setTag(crew.userId);

        }

    }


    /**
     * Menu items are matched by their title text in onOptionsItemSelected, so renaming a title in
     * the menu resource changes which branch runs.
     */
    public boolean onCreateOptionsMenu(Menu mnu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.timecardoptionsmenu, mnu);
        return super.onCreateOptionsMenu(mnu);
    }

    /**
     * The "Add New Member" and "Rolodex" branches pass the work order id and finish this screen;
     * "Switch" only leaves when switchMembers finds crew.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        String label = item.getTitle().toString();
        if ("Add New Member".equalsIgnoreCase(label)) {
            Intent myIntent = new Intent(this, AddNewMemberActivity.class);
            myIntent.putExtra("woid", _woId);
            startActivity(myIntent);
            finish();
        } else if ("Rolodex".equalsIgnoreCase(label)) {
            Intent myIntent = new Intent(this,
                    TimecardRolodexScreenActivity.class);
            myIntent.putExtra("woid", _woId);
            startActivity(myIntent);
            finish();
        } else if ("Switch".equalsIgnoreCase(label)) {
            switchMembers();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only a null result counts as "None found"; any non-null array, even an empty one, opens
     * SwitchActivity.
     */
    private void switchMembers() {
        CrewInfo[] ci = GenericDAO.getNonSwitchedCrewMembers(_woId);
        if (ci == null) {
            Utils.showToast(this, "None found", Toast.LENGTH_LONG);
        } else {
            Intent myIntent = new Intent(this, SwitchActivity.class);
            myIntent.putExtra("woid", _woId);
            startActivity(myIntent);
            finish();
        }
    }

    /**
     * A member click clears both group boxes, then finds the clicked row by comparing user id tags
     * case-insensitively. If that row is now checked, a "Break" or "Accepted" member sets the
     * label to "Clock In" and unchecks "Active" members; any other status sets "Clock Out" and
     * unchecks "Break" members. E.g. checking a "Break" member while an "Active" one is checked
     * leaves only the former checked. Unchecking only changes button visibility.
     */
    public void onClick(View v) {
        _clkIn.setChecked(false);
        _clkOut.setChecked(false);
        _btnAction.setVisibility(View.GONE);
        int len = _cbMembers.length;
        CheckBox checkBox = (CheckBox) v;
        String tag = checkBox.getTag().toString();
        for (int i = 0; i < len; i++) {
            if (tag.equalsIgnoreCase(_cbMembers[i].getTag().toString())) {
                if (_cbMembers[i].isChecked()) {
                    String status = _userStatus.get(i);
                    if ("Break".equalsIgnoreCase(status) || "Accepted".equalsIgnoreCase(status)) {
                        _btnAction.setText("Clock In");
                        for (int j = 0; j < len; j++) {
                            String stat = _userStatus.get(j);
                            if ("Active".equalsIgnoreCase(stat)) {
                                _cbMembers[j].setChecked(false);
                            }
                        }


                    } else {
                        _btnAction.setText("Clock Out");
                        for (int j = 0; j < len; j++) {
                            String stat = _userStatus.get(j);
                            if ("Break".equalsIgnoreCase(stat)) {
                                _cbMembers[j].setChecked(false);
                            }
                        }
                    }
                }
            }
        }
        showOrHideActionButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed through moveBack and always consumed.
            moveBack();
            ret = true;
        }
        return ret;
    }

    /**
     * The destination depends on the class of CachedInfo._prevActivity: ActiveWoMenuActivity and
     * CreateFlyWorkorderActivity both lead to ActiveWoMenuActivity with the work order id,
     * NonJobListActivity leads back there, and anything else, including null, goes to
     * HomeActivity.
     */
    private void moveBack() {
        if (CachedInfo._prevActivity instanceof ActiveWoMenuActivity) {
            Intent myIntent = new Intent(this, ActiveWoMenuActivity.class);
            myIntent.putExtra("woid", _woId);
            startActivity(myIntent);
            finish();
        } else if (CachedInfo._prevActivity instanceof CreateFlyWorkorderActivity) {
            Intent myIntent = new Intent(this, ActiveWoMenuActivity.class);
            myIntent.putExtra("woid", _woId);
            startActivity(myIntent);
            finish();
        } else if (CachedInfo._prevActivity instanceof NonJobListActivity) {
            Utils.changeActivity(this, NonJobListActivity.class);
        } else {
            Utils.changeActivity(this, HomeActivity.class);
        }
    }
}
