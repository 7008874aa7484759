/*
 * Lets a user search losses by loss number, owner name or claim number, then tick equipment to
 * send on to AddAssetsToTruckActivity. A search checks the three fields and hands them to
 * LossDownloadHandler, and addRowData fills the result list from the shared CachedInfo._vLosses.
 * showEquipmentsUnderLoss rebuilds one checkbox row per asset in the lnEqFromLoss panel, and each
 * checkbox is kept in a lazily created list. The Done button reads that list through
 * getSelectedEquipmentIds. Other buttons open the search pop-up or return to
 * AddAssetsToTruckActivity, finishing this screen.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.AtContentHolderDetails;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.event.LossDownloadHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class GetLossNamefromServer extends Activity implements View.OnClickListener {

    private Button _btnLossSrch;
    private Button _btnCancel;
    private Button _btnclose;
    private Button _btndne;

    EditText _etloss;
    EditText _etowner;
    EditText _etClaimNo;

    /**
     * Franchise names for the spinner, rebuilt by populateFranListSpinner, with "All" always at
     * index 0.
     */
    private String[] _franList;

    public static ArrayList<String> _alBarCodes = new ArrayList<String>();
    private ListView _lvLosses;
    private Spinner _spnFranList;
    private String lossName;
    /**
     * Length of _franList, set only when the supervisor list has a comma after its first
     * character; otherwise it stays -1.
     */
    public int size = -1;

    /**
     * These start null and are created on first use by checkBoxes() and tableRows(), so code
     * should go through those accessors rather than the fields.
     */
    private ArrayList<CheckBox> _equipmentCheckBoxes;
    private ArrayList<TableRow> _equipmentTableRows;
    private LinearLayout lnEqFromLoss;
    private LinearLayout _linearownername;


    /**
     * Column count handed to UIUtils together with the screen width when sizing each equipment
     * checkbox.
     */
    private int CON_COLUMNS = 3;
    private DisplayMetrics dm;
    private int width = 0;

    private Button _btnsearchoption;

    public boolean _isCheckOutFromLoss = false;

    /**
     * Static, so it outlives this activity and keeps the last value read from an intent.
     */
    public static String _parentType;

    Spinner _sp;
    TextView _tvloss;
    TextView _tvowner;
    TextView _tvfran;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // If the intent carries no extras, getExtras() returns null and the first call throws; the
        // catch swallows it, so _parentType keeps whatever value an earlier instance stored.
        try {
            getIntent().getExtras().getString("guid");//Guid from parent screen.
            getIntent().getExtras().getString("barcode");
            getIntent().getStringArrayListExtra("ListBarcode");
            _parentType = getIntent().getExtras().getString("ParentType");
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.getlossfromserver);


        _etloss = (EditText) findViewById(R.id.editTextDueDt);
        _etowner = (EditText) findViewById(R.id.editText2);
        _etClaimNo = (EditText) findViewById(R.id.etClaimNo);
        _spnFranList = (Spinner) findViewById(R.id.spinner1);
        _lvLosses = (ListView) findViewById(R.id.lVLossList);

        _btnLossSrch = (Button) findViewById(R.id.btnLsSrch);
        _btnCancel = (Button) findViewById(R.id.btnCancel);

        lnEqFromLoss = (LinearLayout) findViewById(R.id.LnEqFrLoss);

        _btnsearchoption = (Button) findViewById(R.id.button2);

        _btnclose = (Button) findViewById(R.id.buttonChangeArea);
        _linearownername = (LinearLayout) findViewById(R.id.linearownername);

        _btndne = (Button) findViewById(R.id.buttondne);

        attachListener();

        populateFranListSpinner();

        _btndne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getSelectedEquipmentIds never returns null, so in practice only the size test
                // decides; the ids are copied into a new list sent as the "ListBarcode" extra, and
                // this screen is not finished.
                ArrayList<String> eqpIds = getSelectedEquipmentIds();
                AddAssetsToTruckActivity _addCheckedTrucks = new AddAssetsToTruckActivity();
                if (eqpIds != null && eqpIds.size() != 0) {
                    ArrayList<String> alBarCodes = new ArrayList<String>();
                    for (String eqpId : eqpIds) {
                        alBarCodes.add(eqpId);
                    }
                   Intent newIntent = new Intent(GetLossNamefromServer.this, AddAssetsToTruckActivity.class);
                    newIntent.putStringArrayListExtra( "ListBarcode", alBarCodes);
                    startActivity(newIntent);
                } else {
                    Utils.showToast(GetLossNamefromServer.this, "None selected", Toast.LENGTH_LONG);
                }
            }

        });

        _btnsearchoption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchoptions();
            }
        });

        _btnclose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens AddAssetsToTruckActivity with no extras and finishes, so Back will not
                // return here.
                Intent intent = new Intent(GetLossNamefromServer.this, AddAssetsToTruckActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }


    /**
     * Scans every checkbox built by addEquipmentRow and collects the tag of each ticked one, in
     * row order; it returns an empty list when none are ticked or no rows exist.
     */
    protected ArrayList<String> getSelectedEquipmentIds() {
        ArrayList<String> equipmentIds = new ArrayList<String>();
        for (CheckBox cb : checkBoxes()) {
            if (cb.isChecked()) {
                equipmentIds.add(cb.getTag().toString());
            }
        }
        return equipmentIds;
    }


    /**
     * Finishing after the launch removes this screen from the back stack.
     */
    protected void searchoptions() {
        Intent intent = new Intent(this, SearchPopUp.class);
        startActivity(intent);
        finish();
    }


    private void attachListener() {
        _btnLossSrch.setOnClickListener(this);
        _btnCancel.setOnClickListener(this);
    }


    /**
     * Builds the spinner items from SupervisorInfo.supervisor_fran_list; for example "A,B" gives
     * ["All", "A", "B"] and size 3.
     */
    private void populateFranListSpinner() {
        // A comma at index 0, or no comma at all, takes the else branch, where the whole string
        // becomes the single entry after "All".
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
        ArrayAdapter<String> wsheetadap = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _franList);
        wsheetadap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        _spnFranList.setAdapter(wsheetadap);
    }

    @Override
    public void onClick(View v) {
        // Only the search button is acted on; Cancel and the equipment rows and checkboxes also
        // route here but fall through with no effect.
        if (v == _btnLossSrch) {
            dowanLoadLossFromServer(_etloss, _etowner, _etClaimNo);
            _linearownername.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the search only after both checks pass; each failing check shows its own toast and no
     * download starts.
     */
    private void dowanLoadLossFromServer(EditText _etLossNum, EditText _etOwnName, EditText _etClaimNum) {
        if (areEntriesGiven(_etLossNum, _etOwnName, _etClaimNum)) {
            if (!entriesContainsSpecialCharacters(_etOwnName, _etClaimNum)) {
                // Arguments go in the order claim, loss number, owner, franchise; the franchise is
                // always empty here, so the spinner choice does not filter this search.
                LossDownloadHandler handler = new LossDownloadHandler(this, _etClaimNum.getText().toString(), _etLossNum.getText().toString(), _etOwnName.getText().toString(), "");
                handler.downloadLoss();

            } else {
                Utils.showToast(this, "Special characters are not supported in search criteria", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Only the owner and claim fields are checked; the loss number is passed through unchecked.
     */
    private boolean entriesContainsSpecialCharacters(EditText _etOwnName, EditText _etClaimNum) {
        return StringUtil.containSpecialCharacters(_etClaimNum.getText().toString()) ||
                StringUtil.containSpecialCharacters(_etOwnName.getText().toString());
    }

    /**
     * Returns true when at least one of the three fields is non-empty; with all three empty it
     * shows a toast and returns false.
     */
    private boolean areEntriesGiven(EditText _etLossNum, EditText _etOwnName, EditText _etClaimNum) {

        boolean result = false;
        String claimnm = _etClaimNum.getText().toString();
        String clm = _etLossNum.getText().toString();
        String own = _etOwnName.getText().toString();


        if ((StringUtil.isEmpty(clm)) && StringUtil.isEmpty(own) && StringUtil.isEmpty(claimnm)) {
            Utils.showToast(this, "At least one entry is required", Toast.LENGTH_LONG);
        } else {
            if (!(StringUtil.isEmpty(own))) {
                // Reached only when StringUtil.isEmpty treats the owner as non-empty; an owner of
                // only spaces such as "   " trims to length 0 and is rejected here.
                if (own.trim().length() < 1) {
                    Utils.showToast(this, "Owner name should be at least 2 characters", Toast.LENGTH_LONG);
                    return result;
                }

            } else if ((!(StringUtil.isEmpty(claimnm)))) {

            }
            result = true;
        }
        return result;
    }


    /**
     * Shows a toast and returns when the cached list is null or empty; otherwise it builds one map
     * per loss and binds the maps to the list view.
     */
    public void addRowData() {
        try {
            ArrayList<Loss> _alLosses = CachedInfo._vLosses;
            if (_alLosses == null || _alLosses.size() == 0) {
                Utils.showToast(this, Messages.INVALID_LOSS_SEARCH, Toast.LENGTH_LONG);
                return;
            }

            ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> map = new HashMap<String, String>();

            for (Loss loss : _alLosses) {

                String lossName = "", vend = "", lossCause = "";
                HashMap<String, String> map1 = new HashMap<String, String>();
                lossName = StringUtil.toString(loss._loss_nm);
                lossCause = StringUtil.toString(loss._loss_cause);
                // Turns the URL-encoded ampersand back into "&" for display, for example "Smith
                // %26 Sons" becomes "Smith & Sons".
                vend = StringUtil.toString(loss.getContactName()).replaceAll("%26", "&");
                String franName = StringUtil.toString(loss._franid);
                map1.put("OWNER", vend);
                map1.put("LOSSNM", lossName);
                map1.put("FRANCHISE", franName);
                map1.put("LOSSCAUSE", lossCause);
                mylist.add(map1);
            }
            // Only OWNER and LOSSNM are bound, to R.id.loname and R.id.loownername in that order;
            // the FRANCHISE and LOSSCAUSE entries are put in each map but never shown.
            SimpleAdapter mSchedule = new SimpleAdapter(this, mylist, R.layout.lolistrow,
                    new String[]{"OWNER", "LOSSNM"},
                    new int[]{R.id.loname, R.id.loownername});
            _lvLosses.setAdapter(mSchedule);

            // The listener holds the list object that was cached when rows were built, so a later
            // search that replaces CachedInfo._vLosses does not change what a click here resolves
            // to.
            _lvLosses.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos,
                                        long id) {
                    try {
                        // There is no header row, so the clicked position is used directly as the
                        // index into the loss list.
                        String lossGuid = _alLosses.get(pos)._guid_tx;
                        lnEqFromLoss.setVisibility(View.VISIBLE);
                        downloadEquipmentsUnderLoss(lossGuid, lnEqFromLoss);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Passes the loss guid as parentGuid with an empty parentBarCode and type "LOSS", then
     * finishes this screen.
     */
    public void switchActivity(String guid) {

        Intent intent = new Intent(this, AddAssetsToTruckActivity.class);
        intent.putExtra("parentGuid", guid);//Send Loss Guid to that screen
        intent.putExtra("parentBarCode", "");
        intent.putExtra("parentType", "LOSS");
        intent.putExtra("lossNm", lossName);
        startActivity(intent);
        finish();
    }


    protected void downloadEquipmentsUnderLoss(int position, ArrayList<Loss> alLoss, LinearLayout lnEqFrLoss) {
        String guid = alLoss.get(position)._guid_tx;
    }


    protected void downloadEquipmentsUnderLoss(String lossGuid) {

    }

    protected void downloadEquipmentsUnderLoss(String guid, LinearLayout lnEqFrLoss) {

    }


    public ArrayList<AtContentHolderDetails> alContentHolderDetails;

    /**
     * The field is reset to null first, so the null test always passes and each call queries
     * GenericDAO again instead of reusing an earlier result.
     */
    public ArrayList<AtContentHolderDetails> getContentHolderDetails(String lossGuId, String refType) {
        alContentHolderDetails = null;
        if (alContentHolderDetails == null) {
            // A vehicle reference type looks assets up by parent barcode, and any other type looks
            // them up by parent guid; a null refType throws here.
            if (refType.equalsIgnoreCase(Constants.ContentTypes.CONS_CATEGOTY_VEHICLE))
                alContentHolderDetails = GenericDAO.getAssetsByParentBarCode(lossGuId);
            else
                alContentHolderDetails = GenericDAO.getAssetsByParentGuid(lossGuId);
        }
        return alContentHolderDetails;
    }


    /**
     * An empty or null result leaves the existing rows untouched and only shows a toast.
     */
    public void showEquipmentsUnderLoss(String lossGuId, String refType) {

        ArrayList<AtContentHolderDetails> alAtContentHolderDetails = getContentHolderDetails(lossGuId, refType);
        if (alAtContentHolderDetails != null && alAtContentHolderDetails.size() > 0) {

            // The views and both lists are cleared together, so getSelectedEquipmentIds sees only
            // checkboxes for the loss shown now.
            lnEqFromLoss.removeAllViews();
            checkBoxes().clear();
            tableRows().clear();
            String[] status = new String[alAtContentHolderDetails.size()];
            for (AtContentHolderDetails achDetails : alAtContentHolderDetails) {
                tableRows().add(addEquipmentRow(lnEqFromLoss, achDetails));
            }
        } else
            Utils.showToast(this, "No equipments found under the Loss");
    }


    /**
     * Adds one clickable row holding a checkbox built from the asset barcode, and records the
     * checkbox for later selection reads.
     */
    private TableRow addEquipmentRow(LinearLayout lnEquipList, AtContentHolderDetails eq) {
        width = getDisplayMetrics().widthPixels;
        TableRow tableRow = new TableRow(this);
        UIUtils.setTableRowLayout(tableRow, this);

        String equipmentName = eq._barcode;

        CheckBox checkBox = UIUtils.addCheckBoxToListForDcham(tableRow, this, equipmentName, equipmentName, width, CON_COLUMNS);
        checkBox.setOnClickListener(this);
        checkBoxes().add(checkBox);
        UIUtils.addTableRow(lnEquipList, tableRow);
        tableRow.setClickable(true);
        tableRow.setOnClickListener(this);
        return tableRow;
    }


    /**
     * Caches the display metrics on first use; later calls reuse the same object.
     */
    private DisplayMetrics getDisplayMetrics() {

        if (dm == null) {
            dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        }

        return dm;
    }


    private ArrayList<CheckBox> checkBoxes() {
        if (_equipmentCheckBoxes == null)
            _equipmentCheckBoxes = new ArrayList<CheckBox>();
        return _equipmentCheckBoxes;
    }

    ArrayList<TableRow> tableRows() {
        if (_equipmentTableRows == null)
            _equipmentTableRows = new ArrayList<TableRow>();
        return _equipmentTableRows;
    }
}
