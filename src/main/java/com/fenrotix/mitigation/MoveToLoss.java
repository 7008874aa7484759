/*
 * Lets a user search losses, with an optional franchise filter, and open the chosen loss in
 * AddAssetsToTruckActivity. A search click points _alLosses at CachedInfo._vLosses and calls
 * downloadLoss. downloadLoss validates the fields, picks a franchise from the spinner and starts a
 * LossDownloadHandler. addRowData rebuilds the list from the cache with a header row first, and a
 * click on a loss row passes that loss's guid and name on. The spinner's own touch handling is
 * replaced by a pop-up built from the same franchise list.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.event.LossDownloadHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MoveToLoss extends Activity {

    private ArrayList<Loss> _alLosses;
    private DisplayMetrics dm;
    Spinner _sp2;

    EditText _etlossnum;
    EditText _etcliamnum;
    EditText _etownernum;

    ListView _lt;
    Button _btnbck;
    Button _btsearch;
    Button _btcancel;
    private String lossName;
    private String[] _franList;
    /**
     * The pop-up made by the most recent call to franchiseListPopUp.
     */
    private SpinnerAdapter<Spinner> _spinPop;
    /**
     * Static index of the franchise chosen in the last search, shared across instances.
     */
    public static int franchise;
    /**
     * Stays -1 unless getFranchiseList took its comma branch, where it becomes the list length.
     */
    private int size = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movetoloss);

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        _sp2 = (Spinner) findViewById(R.id.Spinner02);

        _etlossnum = (EditText) findViewById(R.id.EditTextLossNum);
        _etcliamnum = (EditText) findViewById(R.id.EditTextClaimNum);
        _etownernum = (EditText) findViewById(R.id.EditTextOwnerName);

        _lt = (ListView) findViewById(R.id.ListView01);
        _btnbck = (Button) findViewById(R.id.btnbck);
        _btsearch = (Button) findViewById(R.id.ButtonSearch);
        _btcancel = (Button) findViewById(R.id.ButtonCancel);

        _btnbck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveBack();
            }

        });

        _btsearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After the first search _alLosses refers to CachedInfo._vLosses, so a new list
                // is assigned instead of clearing, which leaves that shared list intact.
                if (_alLosses != null)
                    _alLosses = new ArrayList<Loss>();
                else
                    _alLosses = new ArrayList<Loss>();
                // Whatever the lines above allocate, _alLosses ends up as the cached list before
                // the download starts, and addRowData reassigns it again.
                _alLosses = CachedInfo._vLosses;
                downloadLoss();
            }
        });

        _btcancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveBack();
            }

        });

        populateFranchiseSpinner();
    }


    /**
     * Refreshes _alLosses from the cache, so the click handler below indexes the same list the
     * rows were built from.
     */
    public void addRowData() {
        try {

            _alLosses = CachedInfo._vLosses;

            if (_alLosses == null || _alLosses.size() == 0) {
                Utils.showToast(this, Messages.INVALID_LOSS_SEARCH, Toast.LENGTH_LONG);
                return;
            }

            ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> map = new HashMap<String, String>();

            // Header row shown at position 0; it has no FRANCHISE entry, so that column stays
            // blank.
            map.put("OWNER", "Owner");
            map.put("LOSSNM", "Loss#");

            map.put("LOSSCAUSE", "Cause");

            mylist.add(map);
            for (Loss loss : _alLosses) {

                String lossName = "", vend = "", lossCause = "";
                HashMap<String, String> map1 = new HashMap<String, String>();
                lossName = StringUtil.toString(loss._loss_nm);
                lossCause = StringUtil.toString(loss._loss_cause);
                vend = StringUtil.toString(loss.getContactName()).replaceAll("%26", "&");
                String franName = StringUtil.toString(loss._franid);
                map1.put("OWNER", vend);
                map1.put("LOSSNM", lossName);
                map1.put("FRANCHISE", franName);
                map1.put("LOSSCAUSE", lossCause);

                mylist.add(map1);
            }
            // Keys bind to views by position: OWNER to R.id.LOSSNM, LOSSNM to R.id.LOSSCAUSE,
            // FRANCHISE to R.id.FRANCHISE and LOSSCAUSE to R.id.VENDOR.
            SimpleAdapter mSchedule = new SimpleAdapter(this, mylist, R.layout.losslistrow, new String[]{"OWNER",
                    "LOSSNM", "FRANCHISE", "LOSSCAUSE"}, new int[]{R.id.LOSSNM, R.id.LOSSCAUSE, R.id.FRANCHISE, R.id.VENDOR});
            _lt.setAdapter(mSchedule);

            _lt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The first list row is the header, so losses start at position 1
                    if (pos == 0)
                        return;
                    // Subtracting 1 skips the header, so row 1 maps to loss 0.
                    String guid = _alLosses.get(pos - 1)._guid_tx;
                    lossName = _alLosses.get(pos - 1)._loss_nm;
                    switchActivity(guid);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void downloadLoss() {

        if (!areEntriesGiven())
            return;

        if (!entriesContainsSpecialCharacters()) {
            String fran = "";

            // size is 2 only when the comma split yields a single name, for example "A," gives
            // ["A"] and a list of "All" plus "A"; the spinner is moved to that name before reading
            // it.
            if (size == 2) {
                _sp2.setSelection(1);
                franchise = _sp2.getLastVisiblePosition();
                fran = _franList[_sp2.getLastVisiblePosition()];
                _sp2.setSelection(-1);

            } else {

                // Index 0 is "All", which sends an empty franchise, so the search is not filtered
                // by franchise.
                franchise = _sp2.getLastVisiblePosition();
                if (_sp2.getLastVisiblePosition() == 0) {
                    fran = "";
                } else
                    fran = _franList[_sp2.getLastVisiblePosition()];
            }
            // Arguments go in the order claim, loss number, owner, franchise, matching the other
            // search screen.
            LossDownloadHandler handler = new LossDownloadHandler(this, _etcliamnum.getText()
                    .toString(), _etlossnum.getText().toString(), _etownernum.getText()
                    .toString(), fran);
            handler.downloadLoss();
        } else {
            Utils.showToast(this, "Special characters are not supported in search criteria",
                    Toast.LENGTH_LONG);
        }
    }

    private boolean entriesContainsSpecialCharacters() {
        return StringUtil.containSpecialCharacters(_etcliamnum.getText().toString())
                || StringUtil.containSpecialCharacters(_etownernum.getText().toString());
    }

    /**
     * Same rule as the other search screen: at least one non-empty field is required, and the
     * spinner position does not count as an entry.
     */
    private boolean areEntriesGiven() {

        boolean result = false;
        String claimnm = _etcliamnum.getText().toString();
        String clm = _etlossnum.getText().toString();
        String own = _etownernum.getText().toString();
        int pos = _sp2.getSelectedItemPosition();

        if ((StringUtil.isEmpty(clm)) && StringUtil.isEmpty(own) && StringUtil.isEmpty(claimnm)) {
            Utils.showToast(this, "At least one entry is required", Toast.LENGTH_LONG);
        } else {
            if (!(StringUtil.isEmpty(own))) {
                if (own.trim().length() < 1) {
                    Utils.showToast(this, "Owner name should be at least 2 characters",
                            Toast.LENGTH_LONG);
                    return result;
                }

            } else if ((!(StringUtil.isEmpty(claimnm)))) {

            }
            result = true;
        }
        return result;
    }

    /**
     * Back and Cancel both lead here, without passing any extras.
     */
    protected void moveBack()
    {
        Utils.changeActivity(this, AssetTrackerMenuActivity.class);
    }

    /**
     * lossName was set by the row click just before this call, so the name sent matches the guid.
     */
    protected void switchActivity(String guid) {
        Intent intent = new Intent(this, AddAssetsToTruckActivity.class);
        intent.putExtra("parentGuid", guid);//Send Loss Guid to that screen
        intent.putExtra("parentBarCode", "");
        intent.putExtra("parentType", "LOSS");
        intent.putExtra("lossNm", lossName);
        startActivity(intent);
        finish();
    }

    private void populateFranchiseSpinner() {
        ArrayAdapter<String> wsheetadap = new ArrayAdapter<String>(this, R.layout.spinnerlayout,
                getFranchiseList());
        wsheetadap
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _sp2.setAdapter(wsheetadap);
        // The custom touch listener stands in for the spinner's default dropdown.
        _sp2.setOnTouchListener(Spinner_OnTouch);
    }

    /**
     * Rebuilds _franList on each call, and the comma branch also updates size; the rules match
     * populateFranListSpinner in the other search screen.
     */
    private String[] getFranchiseList() {
        if (SupervisorInfo.supervisor_fran_list.indexOf(",") > 0) {
            String temp[] = SupervisorInfo.supervisor_fran_list.split(",");
            _franList = new String[temp.length + 1];

            size = _franList.length;

            _franList[0] = "All";
            for (int ktr = 1; ktr < _franList.length; ktr++)
                _franList[ktr] = temp[ktr - 1];
        } else {
            _franList = new String[2];
            _franList[0] = "All";
            _franList[1] = SupervisorInfo.supervisor_fran_list;
        }

        return _franList;
    }

    /**
     * Returning true consumes every touch, so the spinner never opens its own dropdown; on
     * ACTION_UP a pop-up is shown instead.
     */
    private View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Spinner spin = (Spinner) v;
                franchiseListPopUp(spin).setSpinnerProperties();
                franchiseListPopUp(spin).show();
            }
            return true;
        }

    };

    /**
     * Builds a new pop-up on every call and stores it in _spinPop.
     */
    protected SpinnerAdapter<Spinner> franchiseListPopUp(Spinner spin) {
        _spinPop = new SpinnerAdapter<Spinner>(this, spin, setSpinnerAdapter(spin));
        return _spinPop;
    }

    /**
     * Returns the franchise list only for _sp2, and null for any other spinner.
     */
    private String[] setSpinnerAdapter(Spinner spin) {
        String data[] = null;

        if (spin == _sp2) {
            data = getFranchiseList();
        }
        return data;
    }

}
