/*
 * A dialog lists third-party equipment so the user can pick items and add them to the dry area
 * whose id comes first in the list given to it. Rows come from a query on the chosen type and
 * typed name text, or from barcodes returned by the scanner dialog. buildList makes one row per
 * result and keeps three parallel lists of checkbox, type spinner and sub type spinner, all filled
 * in the same order. On save, each checked row's spinner choices are turned into type, sub type
 * and id fields on the equipment, which is then handed to DashInventoryUtils.addEquipment with a
 * linked job or the loss. The host fragment is then asked to refresh.
 */
package com.fenrotix.mitigation.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.EquipmentsAddActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.LinkedJobs;
import com.fenrotix.mitigation.beans.MtEquipments;
import com.fenrotix.mitigation.beans.MtOtherEquipments;
import com.fenrotix.mitigation.beans.ThirdPartyEquipment;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.util.DashInventoryUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The host passed in must be an EquipmentsAddActivity, since both constructors and saveEquipment
 * cast it to that type. The cached lookup lists below are filled on first need and reused by every
 * row.
 */
public class DashInventoryDialog extends Dialog {
    private TextView tvTitleMessage;
    private CheckBox cbSelAll;
    private TextView tvAmRecomMsg;
    private TextView tvDehuRecomMsg;
    int LEVEL_NUMBER = 3;
    int areanode = 2;
    /**
     * Cache of "OTHER" equipment whose names fill the sub type spinner when a row's type is Other.
     */
    List<ThirdPartyEquipment> tpEqpList;
    ArrayList<MtOtherEquipments> alOtherItems;
    /**
     * Air scrubber, dehumidifier and desiccant lookup caches. Sub type spinner position p maps to
     * index p - 1 here, because position 0 holds "Select".
     */
    ArrayList<MtEquipments> listAirScrubber;
    ArrayList<LgrHumidity> listLgrHumidity;
    ArrayList<LgrHumidity> listDesiccant;
    private Spinner _spinType;
    private LinearLayout lnrRecommend;
    private ImageView ivClose;
    private Fragment _activity;
    private Button btnSave;
    private EditText etEqpName;
    private RadioGroup rgrpSearchBy;
    /**
     * Holds an initial value and is not read by the code shown.
     */
    private String searchBy = "EQUIPMENTNAME";
    private TableLayout _tlData;
    private TableLayout tlHdr;
    private List<ThirdPartyEquipment> listTpEuipment;
    private ScrollView svDataRows;
    /**
     * These three lists run in parallel: entry i of each belongs to the same row. buildList and
     * clearList always replace all three together.
     */
    private ArrayList<CheckBox> lstCheckBox = new ArrayList<CheckBox>();
    private ArrayList<Spinner> lstTypeSpinner = new ArrayList<Spinner>();
    private ArrayList<Spinner> lstSubTypeSpinner = new ArrayList<Spinner>();
    /**
     * Only the first id is used, both as the dry area for the title and as the room that new
     * equipment is added to.
     */
    private ArrayList<String> _ids;
    private ArrayList<NodeInfo> nodes;
    private Button btnScan;
    /**
     * Created on the first scan and then kept, so later openings of the scanner get the same list
     * instance.
     */
    ArrayList<String> scannedBarCodes;

    private boolean _isDcSel;

    /**
     * Registers this dialog as the host's current foreground dialog. A host of any other type
     * throws ClassCastException here.
     */
    public DashInventoryDialog(Fragment activity) {
        super(activity.getActivity());
        _activity = activity;
        EquipmentsAddActivity eqpAc = (EquipmentsAddActivity) _activity;
        eqpAc.setCurrentForeGroundDialog(DashInventoryDialog.this);
    }

    /**
     * The list must hold the target area id at index 0. Saving and row building read _ids.get(0)
     * without a check.
     */
    public DashInventoryDialog(Fragment activity, ArrayList<String> list, boolean _isDcSel) {
        this(activity);
        this._ids = list;
        this._isDcSel = _isDcSel;
    }

    private Fragment parent() {
        return _activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dashinventory);
        //set View Params of Root Layout
        DisplayMetrics dm = new DisplayMetrics();
        _activity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The root fills the screen width. Its height is the screen height less the pixel
        // equivalent of 150 computed by Utils.convertDpeqvPix.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                dm.widthPixels, dm.heightPixels - Utils.convertDpeqvPix(_activity.getActivity(), 150));
        LinearLayout rl = (LinearLayout) findViewById(R.id.root2);
        rl.setLayoutParams(layoutParams);
        ivClose = (ImageView) findViewById(R.id.imgClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        _tlData = (TableLayout) findViewById(R.id.TableLayoutData);

        //buttons on header panel
        btnSave = (Button) findViewById(R.id.imgDone);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEquipment2();
            }
        });

        _spinType = (Spinner) findViewById(R.id.SpinEquipType);
        etEqpName = (EditText) findViewById(R.id.etEqpName);
        // Name filtering stays off until a real type is chosen, because position 0 of the type
        // spinner is the "Select" placeholder.
        etEqpName.setEnabled(false);
        etEqpName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-queries and rebuilds the whole table, as long as a real type
                // is selected.
                if (_spinType.getSelectedItemPosition() > 0) {
                    loadListWithValues(_spinType.getSelectedItem().toString(), s.toString(), false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setSpinnerValue();

        _spinType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Picking "Select" (position 0) clears the text and the rows and locks the name
                // field. Clearing the text fires onTextChanged, but that does nothing while
                // position 0 is selected.
                if (position > 0) {
                    etEqpName.setEnabled(true);
                    String type = _spinType.getSelectedItem().toString();
                    loadListWithValues(type, etEqpName.getText().toString(), false);
                } else {
                    etEqpName.setText("");
                    clearList();
                    etEqpName.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        tvTitleMessage = (TextView) findViewById(R.id.textViewTitleMsg);

        // The title becomes "Level->Area" for the first id. Any failure, such as a null list or a
        // missing area, leaves the layout's default title in place.
        try {
            tvTitleMessage.setText(getTitleText(_ids.get(0)));
        } catch (Throwable e) {
        }

        cbSelAll = (CheckBox) findViewById(R.id.cbSellAll);
        cbSelAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Disabled boxes belong to equipment already used in this room, so select-all
                // never changes them. Rows built later start unchecked, whatever the state of this
                // box.
                for (CheckBox cb : lstCheckBox) {
                    if (cb.isEnabled()) {
                        cb.setChecked(isChecked);
                    }
                }

            }
        });

        btnScan = (Button) findViewById(R.id.BtnScan);
        btnScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openScanWindow();
            }
        });
    }

    private void openScanWindow() {
        if (scannedBarCodes == null) {
            scannedBarCodes = new ArrayList<String>();
        }
        // The scanner dialog gets this dialog and the shared list, which is how
        // notifyScannedListChanged is reached with the codes.
        new ScannerDialog(_activity.getActivity(), this, scannedBarCodes).show();
    }

    /**
     * Joins the codes into one comma string, so ["A1","B2"] becomes "A1,B2" once the trailing
     * comma is deleted. An empty list returns early, so the trailing-comma delete never runs on an
     * empty builder and the current rows stay. The "All" type is ignored on the scanned path.
     */
    public void notifyScannedListChanged(ArrayList<String> list) {
        if (!list.isEmpty()) {
            StringBuilder bld = new StringBuilder();
            for (String s : list) {
                bld.append(s);
                bld.append(",");
            }

            bld.deleteCharAt(bld.length() - 1);

            loadListWithValues("All", bld.toString(), true);
        }
    }

    /**
     * The area's parent id is looked up as a dry level, and the level name and area name are
     * joined with "->". A missing area or level surfaces as an exception, which onCreate swallows.
     */
    private static String getTitleText(String id) {
        StringBuilder bld = new StringBuilder();

        DryArea a = GenericDAO.getDryArea(id, "1");

        String parentId = a.get_parent_id_tx();
        bld.append(GenericDAO.getDryLevel(parentId).get_level_nm() + "->");
        bld.append(a.get_area_nm());
        return bld.toString();
    }

    private void loadInitialList() {
    }

    private void setSpinnerValue() {
        // Index 0 "Select" means no type. The other entries are passed as the type to
        // GenericDAO.getTpEquipmentList.
        String[] dryareaList = {"Select", "Airmover", "AirScrubber", "Dehumidifier", "Desiccant", "Rescuemat", "Other"};

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(_activity.getActivity(), R.layout.spinnerlayout, dryareaList);
        arrayAdapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        _spinType.setAdapter(arrayAdapter);

    }

    /**
     * Unlike the header spinner there is no "Select" entry, so every row always has a type. The
     * entries match the upper-case branches in saveEquipment and populateSubTypeSpinner
     * case-insensitively.
     */
    private void setSpinnerValuesForMicaEqpTypeSpinner(Spinner spinner) {
        String[] list = new String[]{"Airmover", "AirScrubber", "Dehumidifier", "Desiccant", "Rescuemat", "Other"};

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(_activity.getActivity(), R.layout.spinnerlayout, list);
        arrayAdapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        spinner.setAdapter(arrayAdapter);
    }

    /**
     * Picks where the equipment is saved. With no linked jobs it goes to the loss with id "0".
     * With one job it goes to that job. With several, the user chooses one, and each label is
     * "Name[Number]", or just the number when the name is empty.
     */
    private void saveEquipment2() {
        final ArrayList<LinkedJobs> linkedJobs = GenericDAO.getLinkedJobInfo(Utils.getKeyValue("LOSSID"));
        if (linkedJobs.isEmpty()) {
            saveEquipment("0", "LOSS");
        } else if (linkedJobs.size() == 1) {
            saveEquipment(linkedJobs.get(0).getiD(), "JOB");
        } else {
            String[] linkedJobLabels = new String[linkedJobs.size()];
            for (int i = 0; i < linkedJobs.size(); i++) {
                LinkedJobs jcr = linkedJobs.get(i);
                StringBuilder sb = new StringBuilder();
                if (!StringUtil.isEmpty(jcr.getLinkedJobName())) {
                    sb.append(jcr.getLinkedJobName()).append("[");
                }
                sb.append(jcr.getLinkedJobNumber());
                if (!StringUtil.isEmpty(jcr.getLinkedJobName())) {
                    sb.append("]");
                }
                linkedJobLabels[i] = sb.toString();
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(_activity.getActivity());
            alert.setNegativeButton("Cancel", null);
            alert.setTitle("Select Linked Job Name");
            // -1 starts with nothing selected. Tapping a job saves at once and closes the chooser,
            // while Cancel saves nothing.
            alert.setSingleChoiceItems(linkedJobLabels, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int position) {
                    saveEquipment(linkedJobs.get(position).getiD(), "JOB");
                    dialog.dismiss();
                }
            });
            alert.show();
        }
    }

    /**
     * Set by saveEquipment when at least one row is checked. It decides between closing the dialog
     * and showing the toast.
     */
    boolean isChecked = false;
    /**
     * Air mover sub types have no "Select" entry, so whatever is selected is stored directly.
     */
    String[] airMoverList = new String[]{"Other", "Axial", "Centrifugal"};

    /**
     * Walks the checkboxes with index i, which grows for every box, checked or not, so
     * lstTypeSpinner and lstSubTypeSpinner stay aligned with the row. Each checkbox's tag is the
     * row's equipment, which is updated in place and then added. Any exception stops the loop
     * silently. Rows added before the failure stay added, and the dialog stays open.
     */
    private void saveEquipment(String jobId, String jobType) {
        try {
            isChecked = false;
            if (!lstCheckBox.isEmpty()) {
                int i = 0;

                for (CheckBox cb : lstCheckBox) {
                    if (cb.isChecked()) {
                        isChecked = true;
                        ThirdPartyEquipment teq = (ThirdPartyEquipment) cb.getTag();
                        Spinner spnType = lstTypeSpinner.get(i);
                        Spinner spnSubType = lstSubTypeSpinner.get(i);

                        // sub type lists start with a "Select" entry, so list index is position - 1
                        if ("AIRMOVER".equalsIgnoreCase(spnType.getSelectedItem().toString())) {
                            teq.setMicaEquipType("AIRMOVER");
                            teq.setActualType("AIRMOVER");
                            // The air mover sub type is taken as the spinner text, with no id
                            // lookup.
                            teq.setMicaEquipSubType(spnSubType.getSelectedItem().toString());
                            DashInventoryUtils.addEquipment(teq, _ids.get(0),
                                    _activity.getActivity(), jobId, jobType);
                        } else if ("RESCUEMAT".equalsIgnoreCase(spnType.getSelectedItem().toString())) {
                            // Rescue mats keep no sub type, since their sub type spinner has a
                            // single fixed entry.
                            teq.setMicaEquipType("RESCUEMAT");
                            teq.setActualType("RESCUEMAT");
                            DashInventoryUtils.addEquipment(teq, _ids.get(0),
                                    _activity.getActivity(), jobId, jobType);
                        } else if ("OTHER".equalsIgnoreCase(spnType.getSelectedItem().toString())) {
                            teq.setMicaEquipType("OTHER");
                            teq.setActualType("OTHER");
                            // Position 0 is either "Select" or "None found", so both fall back to
                            // the "OTHER" sub type.
                            if (spnSubType.getSelectedItemPosition() > 0) {
                                teq.setMicaEquipSubType(spnSubType.getSelectedItem().toString());
                            } else {
                                teq.setMicaEquipSubType("OTHER");
                            }
                            DashInventoryUtils.addEquipment(teq, _ids.get(0),
                                    _activity.getActivity(), jobId, jobType);
                        } else if ("DEHUMIDIFIER".equalsIgnoreCase(spnType.getSelectedItem().toString())) {
                            teq.setMicaEquipType("DEHUMIDIFIER");
                            teq.setActualType("DEHUMIDIFIER");
                            // Dehumidifiers and desiccants share the DEHUMIDIFIER type and are
                            // told apart by this log code ("D" here, "C" below).
                            teq.setDehuLogCode("D");
                            if (spnSubType.getSelectedItemPosition() > 0) {
                                teq.setMicaEquipSubType(spnSubType.getSelectedItem().toString());
                                // For example, sub type position 2 reads listLgrHumidity index 1.
                                // When the list was empty the spinner shows only "None found", so
                                // position 0 takes the else branch with id "0".
                                teq.setMicaDehuId(listLgrHumidity.get(spnSubType.getSelectedItemPosition() - 1).get_lgr_hum_id_nb());
                            } else {
                                teq.setMicaEquipSubType("DEHU");
                                teq.setMicaDehuId("0");
                            }
                            DashInventoryUtils.addEquipment(teq, _ids.get(0),
                                    _activity.getActivity(), jobId, jobType);
                        } else if ("DESICCANT".equalsIgnoreCase(spnType.getSelectedItem().toString())) {
                            // Desiccants are stored under the DEHUMIDIFIER type, not DESICCANT.
                            teq.setMicaEquipType("DEHUMIDIFIER");
                            teq.setActualType("DEHUMIDIFIER");
                            teq.setDehuLogCode("C");
                            if (spnSubType.getSelectedItemPosition() > 0) {
                                teq.setMicaEquipSubType(spnSubType.getSelectedItem().toString());
                                teq.setMicaDehuId(listDesiccant.get(spnSubType.getSelectedItemPosition() - 1).get_lgr_hum_id_nb());
                            } else {
                                teq.setMicaEquipSubType("DESICCANT");
                                teq.setMicaDehuId("0");
                            }
                            DashInventoryUtils.addEquipment(teq, _ids.get(0),
                                    _activity.getActivity(), jobId, jobType);
                        } else if ("AIRSCRUBBER".equalsIgnoreCase(spnType.getSelectedItem().toString())) {
                            teq.setMicaEquipType("AIRSCRUBBER");
                            teq.setActualType("AIRSCRUBBER");
                            if (spnSubType.getSelectedItemPosition() > 0) {
                                teq.setMicaEquipSubType(spnSubType.getSelectedItem().toString());
                                // For air scrubbers the chosen model's equipment number goes into
                                // the dehu id field.
                                teq.setMicaDehuId(listAirScrubber.get(spnSubType.getSelectedItemPosition() - 1).get_equipNb());
                            } else {
                                teq.setMicaEquipSubType("AIRSCRUBBER");
                                teq.setMicaDehuId("0");
                            }
                            DashInventoryUtils.addEquipment(teq, _ids.get(0),
                                    _activity.getActivity(), jobId, jobType);
                        }


                    }
                    // Advanced outside the checked test, so unchecked rows still move the spinner
                    // index forward.
                    i++;
                }

            }
            // Only a save with at least one checked row closes the dialog and makes the host
            // reload its equipment and redraw its tree. Otherwise a toast appears and the dialog
            // stays open.
            if (isChecked) {
                dismiss();
                ((EquipmentsAddActivity) _activity).showEquipments();
                ((EquipmentsAddActivity) _activity).treeView.invalidateViews();
            } else {
                Utils.showToast(_activity.getActivity(), "At least one equipment must be selected to save.");
            }

        } catch (Throwable th) {
        }

    }

    /**
     * An empty query result clears the table instead of building zero rows.
     */
    private void refreshList(boolean scanned) {
        if (!listTpEuipment.isEmpty()) {
            buildList(scanned);
        } else {
            clearList();
        }
    }

    /**
     * The scanned path passes the comma-joined barcodes as the value with "ALL" and ignores type.
     * The other path filters by the chosen type and name text.
     */
    private void loadListWithValues(String type, String value, boolean scanned) {
        if (scanned) {
            listTpEuipment = GenericDAO.getTpEquipmentListForScan("ALL", value);
        } else {
            listTpEuipment = GenericDAO.getTpEquipmentList(type, value);
        }

        refreshList(scanned);
    }

    /**
     * One field shared by every row's listener, overwritten each time any row's type changes.
     */
    String lastUsedEqpSubType = "";

    /**
     * Selects the first entry equal to subType, ignoring case. If nothing matches, the selection
     * is left as it was.
     */
    private void setDefautltSpinnerIndex(Spinner spin, String subType) {
        {
            int count = spin.getCount();
            for (int i = 0; i < count; i++) {
                if (spin.getItemAtPosition(i).toString().equalsIgnoreCase(subType)) {
                    spin.setSelection(i);
                    break;
                }
            }
        }
        ;
    }


    private void setAdapterForMicaSubTypeSpinner(Spinner spn, String[] list) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(_activity.getActivity(), R.layout.spinnerlayout, list);
        arrayAdapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        spn.setAdapter(arrayAdapter);
    }

    /**
     * Refills the sub type spinner for the given row type. The lookup lists are fetched once and
     * refetched only while null or empty. Each gets "Select" at position 0, or a lone "None found"
     * when empty, which saveEquipment treats as no choice.
     */
    private void populateSubTypeSpinner(String eqTytpe, Spinner spnSubType) {
        String[] temp;
        if ("AIRMOVER".equalsIgnoreCase(eqTytpe)) {
            setAdapterForMicaSubTypeSpinner(spnSubType, airMoverList);
        } else if ("DEHUMIDIFIER".equalsIgnoreCase(eqTytpe)) {
            if (listLgrHumidity == null || listLgrHumidity.isEmpty()) {
                listLgrHumidity = GenericDAO.getLgrListForTpEquipment();
            }

            String[] list;

            if (!listLgrHumidity.isEmpty()) {
                list = new String[listLgrHumidity.size() + 1];
                list[0] = "Select";
                int l = 1;
                for (LgrHumidity lh : listLgrHumidity) {
                    list[l++] = lh.get_lgr_nm();
                }
            } else {
                list = new String[1];
                list[0] = "None found";
            }
            setAdapterForMicaSubTypeSpinner(spnSubType, list);
        } else if ("DESICCANT".equalsIgnoreCase(eqTytpe)) {
            if (listDesiccant == null || listDesiccant.isEmpty()) {
                listDesiccant = GenericDAO.getDesiccantListForTpEquipment();
            }

            String[] list;

            if (!listDesiccant.isEmpty()) {
                list = new String[listDesiccant.size() + 1];
                list[0] = "Select";
                int l = 1;
                for (LgrHumidity lh : listDesiccant) {
                    list[l++] = lh.get_lgr_nm();
                }
            } else {
                list = new String[1];
                list[0] = "None found";
            }
            setAdapterForMicaSubTypeSpinner(spnSubType, list);
        } else if ("AIRSCRUBBER".equalsIgnoreCase(eqTytpe)) {
            if (listAirScrubber == null || listAirScrubber.isEmpty()) {
                listAirScrubber = GenericDAO.getAirScubbersType();
            }

            String[] list;

            if (!listAirScrubber.isEmpty()) {
                list = new String[listAirScrubber.size() + 1];
                list[0] = "Select";
                int l = 1;
                for (MtEquipments lh : listAirScrubber) {
                    list[l++] = lh.get_equipNm();
                }
            } else {
                list = new String[1];
                list[0] = "None found";
            }
            setAdapterForMicaSubTypeSpinner(spnSubType, list);
        } else if ("RESCUEMAT".equalsIgnoreCase(eqTytpe)) {
            // A single fixed entry, which saveEquipment never reads for rescue mats.
            temp = new String[]{"Rescuemat"};
            setAdapterForMicaSubTypeSpinner(spnSubType, temp);
        } else if ("OTHER".equalsIgnoreCase(eqTytpe)) {

            if (tpEqpList == null || tpEqpList.isEmpty()) {
                tpEqpList = GenericDAO.getTpEquipmentList("OTHER", "");
            }

            String[] list;

            if (!tpEqpList.isEmpty()) {
                list = new String[tpEqpList.size() + 1];
                list[0] = "Select";
                int l = 1;
                for (ThirdPartyEquipment lh : tpEqpList) {
                    list[l++] = lh.getEqpName();
                }
            } else {
                list = new String[1];
                list[0] = "None found";
            }
            setAdapterForMicaSubTypeSpinner(spnSubType, list);
        }
    }

    /**
     * Rebuilds the table from listTpEuipment, adding one row per item to all three parallel lists
     * in the same order. Rows alternate between two backgrounds. Rows already used in the room are
     * disabled, and rows from a scan that are not yet used start checked.
     */
    private void buildList(boolean scanned) {
        _tlData.removeAllViews();
        lstCheckBox = new ArrayList<CheckBox>();
        lstTypeSpinner = new ArrayList<Spinner>();
        lstSubTypeSpinner = new ArrayList<Spinner>();

        TableLayout.LayoutParams llptv1 = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);

        boolean getSelectColor = true;
        for (final ThirdPartyEquipment equipment : listTpEuipment) {
            LinearLayout lnrRow = (LinearLayout) _activity.getLayoutInflater()
                    .inflate(R.layout.dasheqprow, null);
            TextView tvAlert = (TextView) lnrRow.findViewById(R.id.alertIndicator);
            // The alert marker is shown only for dehumidifier and desiccant equipment, based on
            // its actual type.
            if ("DEHUMIDIFIER".equalsIgnoreCase(equipment.getActualType())
                    || "DESICCANT".equalsIgnoreCase(equipment.getActualType())) {
                tvAlert.setVisibility(View.VISIBLE);
            } else {
                tvAlert.setVisibility(View.INVISIBLE);
            }
            CheckBox cb = (CheckBox) lnrRow.findViewById(R.id.textViewSrl);
            TextView tvName = (TextView) lnrRow.findViewById(R.id.textViewName);
            TextView tvType = (TextView) lnrRow.findViewById(R.id.textViewType);
            TextView tvLocation = (TextView) lnrRow.findViewById(R.id.textViewLocation);
            final Spinner spnMicaType = (Spinner) lnrRow.findViewById(R.id.SpinMicaEquipType);
            final Spinner spnMicaSubType = (Spinner) lnrRow.findViewById(R.id.SpinMicaEquipSubType);
            setSpinnerValuesForMicaEqpTypeSpinner(spnMicaType);
            lstTypeSpinner.add(spnMicaType);
            lstSubTypeSpinner.add(spnMicaSubType);
            // The type last used for this serial wins over the equipment's actual type as the
            // row's default.
            final String lastUsedEqpType = GenericDAO.getLastEqpTypeBySerial(equipment.getEqpUniqueId());

            tvLocation.setText(Html.fromHtml(new StringBuilder().append("<font color='blue'>Location:").append(equipment.getSiteText()).append("</font>").toString()));
            if (!StringUtil.isEmpty(lastUsedEqpType)) {
                setDefautltSpinnerIndex(spnMicaType, lastUsedEqpType);
            } else {
                setDefautltSpinnerIndex(spnMicaType, equipment.getActualType());
            }
            cb.setText(equipment.getBarCodeText());
            tvName.setText(equipment.getEqpName());
            tvType.setText(equipment.getEqpType());
            _tlData.addView(lnrRow);
            cb.setTag(equipment);

            // On every type choice, including the default set above, the sub type spinner is
            // refilled for that type. Then the sub type last used for this serial is preselected
            // when the lookup finds one.
            spnMicaType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    populateSubTypeSpinner(spnMicaType.getSelectedItem().toString(), spnMicaSubType);

                    // The lookup key depends on the last used type, not on the type now selected.
                    // So a former air mover is looked up under "AirMoverType" even after its type
                    // is changed.
                    if ("AIRMOVER".equalsIgnoreCase(lastUsedEqpType)) {
                        lastUsedEqpSubType = GenericDAO.getLastEqpSubTypeBySerial(equipment.getEqpUniqueId(), "AirMoverType");
                    } else {
                        lastUsedEqpSubType = GenericDAO.getLastEqpSubTypeBySerial(equipment.getEqpUniqueId(), "SubType");
                    }

                    if (!StringUtil.isEmpty(lastUsedEqpSubType)) {
                        setDefautltSpinnerIndex(spnMicaSubType, lastUsedEqpSubType);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Equipment already used in this room keeps its row but cannot be checked or retyped,
            // and it gets the saved icon.
            boolean found = GenericDAO.isTPEquipmentUsedInRoom(equipment.getBarCodeText(), _ids.get(0));
            if (found) {
                cb.setEnabled(false);
                spnMicaSubType.setEnabled(false);
                spnMicaType.setEnabled(false);
            } else {
                cb.setEnabled(true);
                spnMicaSubType.setEnabled(true);
                spnMicaType.setEnabled(true);
                // Auto-checking applies only to scanned rows that are still free.
                if (scanned) {
                    cb.setChecked(true);
                }
            }

            ImageView ib = (ImageView) lnrRow.findViewById(R.id.imageView8);

            if (found) {
                ib.setImageResource(R.drawable.prtemplatesaved);
            } else {
                ib.setImageResource(R.drawable.tpequipmentnotrunning);
            }

            // Added after the enabled state is set, so select-all sees each box's final state.
            lstCheckBox.add(cb);
            // The flag flips on each row, so the first row is aliceblue, the second creamygreen,
            // and so on.
            if (getSelectColor) {
                TableRow row1 = (TableRow) lnrRow.findViewById(R.id.row1);
                TableRow row2 = (TableRow) lnrRow.findViewById(R.id.row2);
                int color = _activity.getResources().getColor(R.color.aliceblue);
                row1.setBackgroundColor(color);
                row2.setBackgroundColor(color);
                getSelectColor = false;
            } else {
                TableRow row1 = (TableRow) lnrRow.findViewById(R.id.row1);
                TableRow row2 = (TableRow) lnrRow.findViewById(R.id.row2);
                int color = _activity.getResources().getColor(R.color.creamygreen);
                row1.setBackgroundColor(color);
                row2.setBackgroundColor(color);
                getSelectColor = true;
            }

        }

    }

    /**
     * The views are removed and the check box and spinner lists are emptied with them.
     */
    private void clearList() {
        // Used when the type goes back to "Select" or a query finds nothing. New empty lists leave
        // the checkbox and spinner indexes in saveEquipment with nothing to walk.
        _tlData.removeAllViews();
        lstCheckBox = new ArrayList<CheckBox>();
        lstTypeSpinner = new ArrayList<Spinner>();
        lstSubTypeSpinner = new ArrayList<Spinner>();
    }

    private void saveEquipment(String jobId, String jobType, String value1, String value2) {
    }
}
