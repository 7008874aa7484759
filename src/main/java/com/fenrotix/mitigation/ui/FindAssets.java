/*
 * Runs a dialog where the user finds equipment by loss, truck or inventory, ticks the rows they
 * want, and adds those barcodes to the list kept by AddAssetsToMasterActivity. onCreate binds the
 * views and shows an option list. onItemClick swaps in one search panel at a time through
 * showRespectiveLayoutVisible. Searches go to LossDownloadHandler or EquipmentSearchHandler, and
 * results come back through showEquipmentTable or showEquipmentsonSearch. Those methods rebuild
 * lnEqFromLoss and fill two parallel lists, one of table rows and one of checkboxes, which onClick
 * and highlightRow read by index. Shared state in CachedInfo (Bluetooth socket and processor,
 * camera-scanner flag) and the activity's static barcode list outlive the dialog.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.AddAssetsToMasterActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.AtContentHolder;
import com.fenrotix.mitigation.beans.AtContentHolderDetails;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SearchEquipInfo;
import com.fenrotix.mitigation.ui.event.EquipmentSearchHandler;
import com.fenrotix.mitigation.ui.event.LossDownloadHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.FlashlightManager;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.btutils.BTStreamProcessor;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The dialog is its own listener for the option list, for the fixed buttons and each equipment row
 * and checkbox, and for the camera checkbox. onClick therefore sorts events by the type of the
 * clicked view.
 */
public class FindAssets extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The same object as _act, cast once in the constructor. Any Activity that is not an
     * AddAssetsToMasterActivity fails there with a ClassCastException.
     */
    private AddAssetsToMasterActivity _assetToMasterActivity;
    /**
     * Cached by getDisplayMetrics so it is fetched at most once per dialog.
     */
    private DisplayMetrics dm;
    private Activity _act;
    private Button _btnClose;
    private Button _btnAnSearchOp;
    private Button _btnLoadToTruck;
    private CheckBox _cbCameraScanner;
    private TextView tvTitlemsg;
    private LinearLayout lnDialog;
    private LinearLayout lnEqFromLoss;
    private LinearLayout lnEqfrLoss;
    private LinearLayout lnEqfrTruck;
    private LinearLayout lnEqfrInv;
    private LinearLayout lnEquipListToAdd;
    private LinearLayout lnAnLsSrchOp;
    /**
     * Filled in step with _equipmentTableRows: index i of each list belongs to the same equipment
     * row. Created lazily by checkBoxes().
     */
    private ArrayList<CheckBox> _equipmentCheckBoxes;
    /**
     * Truck cache loaded lazily by getTruckList. Setting it to null forces the next read to query
     * GenericDAO again.
     */
    private ArrayList<AtContentHolder> _alTrucks;

    private LossDownloadHandler handler;
    private int width;
    /**
     * Column count passed to every row-building helper so each equipment row is split into three
     * cells: checkbox, name and a third value.
     */
    private int CON_COLUMNS = 3;

    /**
     * Entries for the custom spinner popup, recomputed by setAdapterValue on each spinner tap.
     */
    private String[] _data;

    private SpinnerAdapterForDialog<Spinner> _spinPop;
    private ArrayList<TableRow> _equipmentTableRows;
    private ListView lvOptions;
    private ListView lvLosses;

    /**
     * The cast below makes this dialog usable only from AddAssetsToMasterActivity.
     */
    public FindAssets(Activity act) {
        super(act);
        _act = act;
        _assetToMasterActivity = (AddAssetsToMasterActivity) act;
    }

    private void setDialogProperties() {
        // Sizes the dialog to two thirds of the screen width, e.g. 1080 px gives 720 px. The same
        // width is passed to the row builders when they size the cells.
        width = ((getDisplayMetrics().widthPixels) * 2) / 3;
        lnDialog.setLayoutParams(new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private DisplayMetrics getDisplayMetrics() {
        if (dm == null) {
            dm = UIUtils.getDisplayMetrics(_act);
        }
        return dm;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.findassetsdialog);
        initialize();
        setCameraScannerVisible(View.GONE);
        setBlueToothInitializer();
        setCameraState();
        attachListener();
        setDialogProperties();
        setListOptionsAdapter();
        setTitleMsg("Please select an option");
        // Starts on the option list, with every search panel hidden.
        showRespectiveLayoutVisible(lnDialog);
    }

    /**
     * While CachedInfo._connected is set, the camera-scanner checkbox cannot be toggled.
     */
    private void setCameraState() {
        if (CachedInfo._connected) {
            _cbCameraScanner.setEnabled(false);
        } else {
            _cbCameraScanner.setEnabled(true);
        }
    }

    /**
     * The stream processor is shared through CachedInfo. It is created and started on its own
     * thread only once, and only when a socket exists. Later dialogs reuse it and just point its
     * event listener at the current activity.
     */
    private void setBlueToothInitializer() {
        if (CachedInfo._socket != null) {
            if (CachedInfo._btProcessor == null) {
                CachedInfo._btProcessor = new BTStreamProcessor(_act);
                new Thread(CachedInfo._btProcessor).start();
            }
            CachedInfo._btProcessor.setEventListener(_assetToMasterActivity);
        }
    }

    private void setCameraScannerVisible(int visible) {
        _cbCameraScanner.setVisibility(visible);
    }

    private void attachListener() {
        _btnClose.setOnClickListener(this);
        _btnAnSearchOp.setOnClickListener(this);
        _btnLoadToTruck.setOnClickListener(this);
        _cbCameraScanner.setOnCheckedChangeListener(this);
    }

    private void setTitleMsg(String msg) {
        tvTitlemsg.setText(msg);
    }

    /**
     * Item positions here are the cases handled in onItemClick: 0 loss, 1 truck, anything else
     * inventory.
     */
    private void setListOptionsAdapter() {
        String[] listValues = new String[]{"Find from loss",
                "Find from truck", "Find from inventory"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(_act,
                android.R.layout.simple_list_item_1, listValues);
        lvOptions.setAdapter(adapter);
        lvOptions.setOnItemClickListener(this);
    }

    private void initialize() {
        _btnClose = (Button) findViewById(R.id.btnClose);
        _cbCameraScanner = (CheckBox) findViewById(R.id.cbCamera);
        _btnAnSearchOp = (Button) findViewById(R.id.btnSearchOptions);
        lnDialog = (LinearLayout) findViewById(R.id.LnOptions);
        lnEqfrLoss = (LinearLayout) findViewById(R.id.LnEquipfrLoss);
        lnEqfrTruck = (LinearLayout) findViewById(R.id.LnEquipfrTruck);
        lnEqfrInv = (LinearLayout) findViewById(R.id.LnEquipfrInv);
        lnAnLsSrchOp = (LinearLayout) findViewById(R.id.LnLsSrchfranop);
        lnEquipListToAdd = (LinearLayout) findViewById(R.id.LnEqListToAdd);
        tvTitlemsg = (TextView) findViewById(R.id.tvTitleMsg);
        lvOptions = (ListView) findViewById(R.id.LvOptions);
        _btnLoadToTruck = (Button) findViewById(R.id.btnLoadToTruck);
        lnEqFromLoss = (LinearLayout) findViewById(R.id.LnEqFrLoss);

        // The title stays hidden until an option is picked, although setTitleMsg still updates its
        // text.
        tvTitlemsg.setVisibility(View.GONE);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Shows the button that returns to the option list. onClick hides it again when that
        // button is pressed.
        showVisibilityOfSearchButton(View.VISIBLE);
        String title = "";
        AddAssetsToMasterActivity atActivity = (AddAssetsToMasterActivity) _act;
        switch (position) {
            case 0:
                // Only the loss path sets this activity flag. Both other paths clear it, so its
                // value reflects the most recently chosen option.
                atActivity._isCheckOutFromLoss = true;
                title = "Find equipment from a loss";
                showRespectiveLayoutVisible(lnEqfrLoss);
                loadLossSearchLayout(lnEqfrLoss);
                break;
            case 1:
                atActivity._isCheckOutFromLoss = false;
                title = "Find equipment from a truck";
                showRespectiveLayoutVisible(lnEqfrTruck);
                loadTruckSearchLayout(lnEqfrTruck);
                break;
            default:
                atActivity._isCheckOutFromLoss = false;
                title = "Find equipment from an inventory";
                showRespectiveLayoutVisible(lnEqfrInv);
                loadEquipmentSearchLayout(lnEqfrInv);
        }

        setTitleMsg(title);

    }

    private void showVisibilityOfSearchButton(int visibilty) {
        _btnAnSearchOp.setVisibility(visibilty);
    }


    private void loadEquipmentSearchLayout(LinearLayout lnParentLayout) {
        setRespectiveLayoutProps(lnParentLayout);
        // The tag is what setAdapterValue reads to decide which entries the popup shows. An
        // untagged or unmatched spinner falls back to equipment types.
        final Spinner _spinEquipList = (Spinner) findViewById(R.id.spinEqpList);
        _spinEquipList.setTag("Equipment");

        final EditText _etEqpBarCode = (EditText) findViewById(R.id.etEquipmentBarcode);
        Button btnSearchBarcode = (Button) findViewById(R.id.btnEqSrchonBarcode);
        final String[] equipType = GenericDAO.getEquipTypesFromAtCategories();
        if (equipType != null && equipType.length > 0) {
            ArrayAdapter<String> valueAdapter = new ArrayAdapter<String>(_act,
                    R.layout.spinnerlayout, equipType);
            valueAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            _spinEquipList.setAdapter(valueAdapter);
            // The custom touch listener is attached only when there are types to show.
            _spinEquipList.setOnTouchListener(Spinner_OnTouch);
        }

        btnSearchBarcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks the type array captured when the panel was built, so downloading types
                // later needs the panel reopened before the search is allowed.
                if (equipType == null || equipType.length == 0) {
                    try {
                        Utils.showFailedMessage(
                                _act,
                                "Please download AssetMaster to select equipment type before click on search");
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                    return;
                }
                // The selected spinner text is turned back into an equipment code by GenericDAO.
                // The typed barcode is passed as the last argument and an empty string in the slot
                // before it.
                EquipmentSearchHandler handler = new EquipmentSearchHandler(
                        _act, GenericDAO.getEquipmentCode(_spinEquipList.getSelectedItem().toString()), "", _etEqpBarCode.getText().toString());
                handler.execute("");
            }

        });

        _etEqpBarCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Input type is recomputed on every touch, so toggling the camera checkbox takes
                // effect on the next tap without rebuilding the panel.
                setEditTextProps(_etEqpBarCode);
                // In camera mode, a press starts a ZXing scan through the activity and consumes
                // the event so no keyboard focus happens. Otherwise returning false lets normal
                // text entry proceed.
                if (event.getAction() == MotionEvent.ACTION_DOWN && CachedInfo._useCameraScanner) {
                    setEditText(_etEqpBarCode);
                    new IntentIntegrator(_assetToMasterActivity).initiateScan();
                    return true;
                }
                return false;
            }
        });

    }

    private void loadTruckSearchLayout(LinearLayout lnParentLayout) {
        setRespectiveLayoutProps(lnParentLayout);
        final Spinner _spinTruckList = (Spinner) findViewById(R.id.spinTruckList);
        _spinTruckList.setTag("Truck");
        final EditText _etTruckBarCode = (EditText) findViewById(R.id.etTruckBarCode);
        Button btnSearchTruck = (Button) findViewById(R.id.btnEqSrchOnTruck);
        Button btnSaveTruck = (Button) findViewById(R.id.btnSaveTruck);

        // Fills the spinner from the cached truck list. With no trucks the spinner is disabled and
        // gets no adapter.
        setSpinnerProps(_spinTruckList);

        _spinTruckList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnSearchTruck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the "--Select--" placeholder, and -1 means no truck list exists.
                if (_spinTruckList.getSelectedItemPosition() <= 0) {
                    Utils.showToast(_act, "Please select a truck", Toast.LENGTH_LONG);
                    return;
                }
                downloadEquipmentsUnderTruck(_spinTruckList.getSelectedItem().toString(), lnEqFromLoss);
            }

        });

        btnSaveTruck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saving a typed barcode adds it as a truck through Utils.createTruckToList. A
                // null result means nothing was added and the panel is left unchanged.
                if (!StringUtil.isEmpty(_etTruckBarCode.getText().toString())) {
                    String truck = Utils.createTruckToList(_etTruckBarCode.getText().toString());
                    if (truck == null) return;

                    // Dropping the cache makes the spinner rebuild from a fresh DAO read that
                    // includes the new truck. Then the new barcode is selected and its equipment
                    // downloaded in one step.
                    clearTruckList();
                    setSpinnerProps(_spinTruckList);
                    setSpinnerPosition(_spinTruckList, _etTruckBarCode.getText().toString());
                    downloadEquipmentsUnderTruck(_spinTruckList.getSelectedItem().toString(), lnEqFromLoss);
                } else {
                    Utils.showToast(_act, "Barcode is required", Toast.LENGTH_LONG);
                }
            }
        });

        _etTruckBarCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setEditTextProps(_etTruckBarCode);
                if (event.getAction() == MotionEvent.ACTION_DOWN && CachedInfo._useCameraScanner) {
                    setEditText(_etTruckBarCode);
                    new IntentIntegrator(_assetToMasterActivity).initiateScan();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Stretches the chosen panel to the dialog's width. The metrics check only guards against the
     * lookup returning null.
     */
    private void setRespectiveLayoutProps(LinearLayout lnParentLayout) {
        if (getDisplayMetrics() != null) {
            lnParentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Uses the vehicle content type both for the handler and for the download call, with the truck
     * barcode as the key.
     */
    private void downloadEquipmentsUnderTruck(String barcodes, LinearLayout parentLayout) {
        handler = new LossDownloadHandler(_act, barcodes,
                Constants.ContentTypes.CONS_CATEGOTY_VEHICLE);
        handler.downloadEquipmentUnderLoss(Constants.ContentTypes.CONS_CATEGOTY_VEHICLE);
    }

    private void clearTruckList() {
        _alTrucks.clear();
        _alTrucks = null;
    }

    /**
     * Walks the trucks in the same order as setTruckList, starting at 1 to skip the placeholder.
     * For example, if the barcode matches the second truck, setSelection(2) is called. Matching
     * ignores case.
     */
    private void setSpinnerPosition(Spinner truckSpinner, String barcode) {
        ArrayList<AtContentHolder> trucks = getTruckList();
        if (trucks == null || trucks.size() == 0) {
            truckSpinner.setEnabled(false);
            return;
        }
        String[] truckArray = new String[trucks.size() + 1];
        int rowNumber = 0;
        truckArray[rowNumber] = "--Select--";
        rowNumber++;
        for (AtContentHolder holder : trucks) {
            if (barcode.equalsIgnoreCase(holder.get_barCode())) {
                truckSpinner.setSelection(rowNumber);
            }
            rowNumber++;
        }
    }

    private void setSpinnerProps(Spinner truckSpinner) {
        // setTruckList is evaluated twice here and once more in setSpinnerAdapter. Only the first
        // read can hit the DAO, since getTruckList caches.
        if (setTruckList(truckSpinner) != null && setTruckList(truckSpinner).length > 0) {
            setSpinnerAdapter(truckSpinner);
            truckSpinner.setOnTouchListener(Spinner_OnTouch);
        }
    }

    public void setSpinnerAdapter(Spinner truckSpinner) {
        ArrayAdapter<String> valueAdapter = new ArrayAdapter<String>(_act,
                R.layout.spinnerlayout, setTruckList(truckSpinner));
        valueAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        truckSpinner.setAdapter(valueAdapter);
    }

    /**
     * Builds spinner entries with "--Select--" at index 0 followed by one barcode per truck. Three
     * trucks give an array of four, where position 1 is the first truck. This offset is why the
     * truck search rejects positions below 1.
     */
    private String[] setTruckList(Spinner spinner) {
        ArrayList<AtContentHolder> trucks = getTruckList();
        if (trucks == null || trucks.size() == 0) {
            // Disabling here is a side effect of building the list, so any caller, including the
            // popup, disables an empty truck spinner.
            spinner.setEnabled(false);
            return null;
        }
        String[] truckArray = new String[trucks.size() + 1];
        int rowNumber = 0;
        truckArray[rowNumber] = "--Select--";
        rowNumber++;
        for (AtContentHolder holder : trucks) {
            truckArray[rowNumber] = holder.get_barCode();
            rowNumber++;
        }
        return truckArray;
    }


    private void loadLossSearchLayout(LinearLayout lnParentLayout) {
        setRespectiveLayoutProps(lnParentLayout);
        final EditText _etLossNm = (EditText) findViewById(R.id.etLossNm);
        final EditText _etOwnerNm = (EditText) findViewById(R.id.etOwnerNm);
        final EditText _etClaimNo = (EditText) findViewById(R.id.etClaimNo);
        final Spinner _spinAvlLoss = (Spinner) findViewById(R.id.spinLosses);
        _spinAvlLoss.setTag("Loss");
        Button btnGo = (Button) findViewById(R.id.btnGoEqfrLs);
        Button btnSrchServer = (Button) findViewById(R.id.btnLsSrchfrServer);
        Button btnShow = (Button) findViewById(R.id.btnLsShow);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        // Kept in a field because showLossInfo fills it later, after a server search finishes.
        lvLosses = (ListView) findViewById(R.id.lVLossList);

        btnShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Server loss search, gated by areEntriesGiven and the special-character check in
                // downloadLoss.
                downloadLoss(_etLossNm, _etOwnerNm, _etClaimNo);
            }
        });

        btnGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The spinner position is used directly as an index into a fresh getLoss() result.
                // This works because getLosses builds one entry per loss with no placeholder row.
                ArrayList<Loss> lstLoss = GenericDAO.getLoss();
                downloadEquipmentsUnderLoss(_spinAvlLoss.getSelectedItemPosition(), lstLoss, lnEqFromLoss);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two calls in a row leave only the second panel visible, because each call hides
                // every panel first. Cancel therefore returns to the loss panel.
                showRespectiveLayoutVisible(lnAnLsSrchOp);
                showRespectiveLayoutVisible(lnEqfrLoss);
            }
        });

        btnSrchServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRespectiveLayoutVisible(lnAnLsSrchOp);
            }
        });
        // Without stored losses, the wiring above stays in place but Go is disabled and the
        // spinner gets no adapter.
        if (getLosses() == null) {
            btnGo.setEnabled(false);
            return;
        }
        btnGo.setEnabled(true);
        ArrayAdapter<String> lossListAdapter = new ArrayAdapter<String>(_act,
                R.layout.spinnerlayout, getLosses());
        _spinAvlLoss.setAdapter(lossListAdapter);
        _spinAvlLoss.setOnTouchListener(Spinner_OnTouch);
    }

    /**
     * Binds the "OWNER" and "ADDRESS" keys of each map to the row's two text views. A tapped row
     * index selects from the activity's _lossList, so that list must be in the same order as
     * lossArryList. A null list empties the view and shows an invalid-search message.
     */
    public void showLossInfo(ArrayList<HashMap<String, String>> lossArryList) {
        final AddAssetsToMasterActivity atActivity = (AddAssetsToMasterActivity) _act;
        if (lossArryList != null) {
            final SimpleAdapter adapter = new SimpleAdapter(_act, lossArryList,
                    R.layout.losslistrow, new String[]{"OWNER", "ADDRESS"},
                    new int[]{R.id.LOSSNM, R.id.LOSSCAUSE});
            lvLosses.setAdapter(adapter);
            lvLosses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    lnEqFromLoss.setVisibility(View.VISIBLE);
                    downloadEquipmentsUnderLoss(position, atActivity._lossList,
                            lnEqFromLoss);
                }
            });
        } else {
            lvLosses.setAdapter(null);
            Utils.showToast(_act, Messages.INVALID_LOSS_SEARCH,
                    Toast.LENGTH_LONG);
        }
    }


    /**
     * Emptying the row and checkbox lists before cancelling means a reopened dialog does not carry
     * old selections. The activity's button visibility is refreshed first.
     */
    private void closeDialog() {
        clearEquipmentIds();
        _assetToMasterActivity.showButtonVisibility();
        this.cancel();
        return;
    }

    private void clearEquipmentIds() {
        checkBoxes().clear();
        tableRows().clear();
    }

    /**
     * Uses the selected loss's GUID text as the download key, with the content type "LOS" for both
     * the handler and the call.
     */
    private void downloadEquipmentsUnderLoss(int selLossPosition, ArrayList<Loss> lstLoss, LinearLayout parentLayout) {
        String barcodes = lstLoss.get(selLossPosition).get_guid_tx();
        handler = new LossDownloadHandler(_act, barcodes,
                "LOS");
        handler.downloadEquipmentUnderLoss("LOS");
    }

    /**
     * Old rows are removed from the layout, and the tracking lists are emptied with them. Each
     * added row also adds exactly one checkbox, which keeps both lists index-aligned.
     */
    public void showEquipmentsonSearch(ArrayList<SearchEquipInfo> equipments) {
        if (equipments != null && equipments.size() > 0) {
            lnEquipListToAdd.setVisibility(View.VISIBLE);
            lnEqFromLoss.removeAllViews();
            clearEquipmentIds();
            for (SearchEquipInfo holderDetails: equipments) {
                tableRows().add(addEquipmentRowFromServer(lnEqFromLoss, holderDetails));
            }
        }
    }

    /**
     * Fetches equipment for the given location and barcode from the activity. An empty or null
     * result leaves the current table in place and only shows a toast.
     */
    public void showEquipmentTable(String location, String barCode) {
        ArrayList<AtContentHolderDetails> equipments = _assetToMasterActivity.getContentHolderDetails(location, barCode);

        if ((equipments != null) && equipments.size() > 0) {
            // Same rebuild as showEquipmentsonSearch. Views are removed, the tracking lists are
            // cleared, and then one row plus one checkbox is added per item.
            lnEquipListToAdd.setVisibility(View.VISIBLE);
            lnEqFromLoss.removeAllViews();
            clearEquipmentIds();
            for (AtContentHolderDetails holderDetails : equipments) {
                tableRows().add(addEquipmentRow(lnEqFromLoss, holderDetails));
            }
        }else{
            Utils.showToastMessage(_act, "No equipment found under the Loss");
        }
    }

    /**
     * Lazily created so clearEquipmentIds and closeDialog work even before any row was built.
     */
    private ArrayList<CheckBox> checkBoxes() {
        if (_equipmentCheckBoxes == null) {
            _equipmentCheckBoxes = new ArrayList<CheckBox>();
        }
        return _equipmentCheckBoxes;
    }

    private ArrayList<TableRow> tableRows() {
        if (_equipmentTableRows == null) {
            _equipmentTableRows = new ArrayList<TableRow>();
        }
        return _equipmentTableRows;
    }

    /**
     * Third cell is a fixed "--" because server search results supply only barcode and name here.
     * The barcode is passed for both the checkbox text and its identifier argument.
     */
    private TableRow addEquipmentRowFromServer(LinearLayout layout, SearchEquipInfo info) {
        TableRow tblrow = new TableRow(_act);
        UIUtils.setTableRowLayout(tblrow);
        CheckBox cb = com.fenrotix.mitigation.UIUtils.addCheckBoxToListForDcham(tblrow, _act, info.get_barCode(), info.get_barCode(), width, CON_COLUMNS);
        // The checkbox, the row and the dialog's onClick share one listener. A checkbox click
        // arrives as a CheckBox and a row click as a TableRow, which routes it to highlightRow.
        cb.setOnClickListener(this);
        // Added before the row is attached and returned, keeping checkbox i aligned with row i in
        // tableRows().
        checkBoxes().add(cb);
        UIUtils.addListTextItem(tblrow, _act, info.get_eqpNm(), width, CON_COLUMNS);
        UIUtils.addListTextItem(tblrow, _act, "--", width, CON_COLUMNS);

        UIUtils.addTableRow(layout, tblrow);
        tblrow.setClickable(true);
        tblrow.setOnClickListener(this);

        return tblrow;
    }

    /**
     * Same layout as addEquipmentRowFromServer, but the third cell shows the entity category code
     * from the local details.
     */
    private TableRow addEquipmentRow(LinearLayout layout, AtContentHolderDetails holderDetails) {
        TableRow tblrow = new TableRow(_act);
        UIUtils.setTableRowLayout(tblrow);
        CheckBox cb = com.fenrotix.mitigation.UIUtils.addCheckBoxToListForDcham(tblrow, _act, holderDetails.get_barcode(), holderDetails.get_barcode(), width, CON_COLUMNS);
        cb.setOnClickListener(this);
        checkBoxes().add(cb);
        UIUtils.addListTextItem(tblrow, _act, holderDetails.get_name(), width, CON_COLUMNS);
        UIUtils.addListTextItem(tblrow, _act, holderDetails.get_entityCatCode(), width, CON_COLUMNS);

        UIUtils.addTableRow(layout, tblrow);
        tblrow.setClickable(true);
        tblrow.setOnClickListener(this);

        return tblrow;
    }

    /**
     * One label per loss in list order, formatted as Name() + "(" + loss name + ")", e.g. "A" and
     * "B" give "A(B)". Returns null rather than an empty array when there are no losses, which
     * callers test for.
     */
    private String[] getLosses() {
        ArrayList<Loss> lstLoss = GenericDAO.getLoss();
        if (lstLoss != null && lstLoss.size() > 0) {
            int i = 0;
            String[] strlosses = new String[lstLoss.size()];
            for (Loss loss : lstLoss) {
                strlosses[i] = loss.Name() + "(" + loss.get_loss_nm() + ")";
                i++;
            }
            return strlosses;
        }
        return null;
    }

    /**
     * Hides all six switchable panels, then shows the one passed in, so at most one is visible
     * after each call. lnEqFromLoss is not in this set.
     */
    private void showRespectiveLayoutVisible(LinearLayout lnSelViewToShow) {
        lnDialog.setVisibility(View.GONE);
        lnEqfrLoss.setVisibility(View.GONE);
        lnEqfrTruck.setVisibility(View.GONE);
        lnEqfrInv.setVisibility(View.GONE);
        lnAnLsSrchOp.setVisibility(View.GONE);
        lnEquipListToAdd.setVisibility(View.GONE);
        lnSelViewToShow.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the platform spinner dropdown with SpinnerAdapterForDialog. Returning true for
     * every action consumes the touch, so the default dropdown never opens. The popup is built
     * only on ACTION_UP.
     */
    private View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Spinner spinner = (Spinner) v;
                SpinnerAdapterForDialog<Spinner> popup = franchiseListPopup(spinner);
                popup.setSpinnerProperties();
                popup.show();
            }
            return true;
        }
    };

    /**
     * If the popup constructor throws, the error is printed and whatever _spinPop already held is
     * returned.
     */
    private SpinnerAdapterForDialog<Spinner> franchiseListPopup(Spinner spinner) {

        setAdapterValue(spinner);
        try {
            _spinPop = new SpinnerAdapterForDialog<Spinner>(_act, spinner,
                    getAdapterValue());
        } catch (final Throwable e) {
            e.printStackTrace();
        }

        return _spinPop;
    }

    private String[] getAdapterValue() {
        return _data;
    }


    /**
     * Entry source is chosen by the tag set when each panel was loaded: "Loss" gives loss labels,
     * "Truck" gives truck barcodes with the placeholder, and any other tag gives equipment types.
     */
    private void setAdapterValue(Spinner spinner) {
        _data = null;
        if ("Loss".equalsIgnoreCase(spinner.getTag().toString())) {
            _data = getLosses();
        } else if ("Truck".equalsIgnoreCase(spinner.getTag().toString())) {
            _data = setTruckList(spinner);
        } else {
            _data = GenericDAO.getEquipTypesFromAtCategories();
        }
    }


    private void downloadLoss(EditText _etLossNm, EditText _etOwnerNm, EditText _etClaimNo) {
        if (areEntriesGiven(_etLossNm, _etOwnerNm, _etClaimNo)) {
            if (entriesContainsSpecialCharacters(_etOwnerNm, _etClaimNo)) {
                Utils.showToast(_act, "Special characters are not supported in search criteria", Toast.LENGTH_LONG);
            } else {
                // The shared loss list is replaced with an empty one before each new server search
                // starts.
                CachedInfo._vLosses = new ArrayList<Loss>();
                new LossDownloadHandler(_act, _etClaimNo.getText().toString(), _etLossNm.getText().toString(),
                        _etOwnerNm.getText().toString(), "").downloadLoss();
            }
        }
    }

    /**
     * Only claim number and owner name are checked. The loss name field is passed through as
     * typed.
     */
    private boolean entriesContainsSpecialCharacters(EditText _etOwnerNm, EditText _etClaimNo) {
        if (StringUtil.containSpecialCharacters(_etClaimNo.getText().toString())) return true;
        if (StringUtil.containSpecialCharacters(_etOwnerNm.getText().toString())) return true;
        return false;
    }

    /**
     * Returns false when all three fields are empty. It also returns false when an owner name is
     * given but trims to nothing; for example, three spaces fail if StringUtil.isEmpty counts them
     * as text. Each failure shows a toast, so callers just stop on false.
     */
    private boolean areEntriesGiven(EditText _etLossNm, EditText _etOwnerNm, EditText _etClaimNo) {
        boolean areEntriesGiven = true;
        String claimNo = _etClaimNo.getText().toString();
        String lossNm = _etLossNm.getText().toString();
        String ownerNm = _etOwnerNm.getText().toString();

        if (StringUtil.isEmpty(lossNm) && StringUtil.isEmpty(ownerNm) && StringUtil.isEmpty(claimNo)) {
            Utils.showToast(_act, "At least one entry is required", Toast.LENGTH_LONG);
            areEntriesGiven = false;
        } else if (!StringUtil.isEmpty(ownerNm)) {
            if (ownerNm.trim().length() < 1) {
                Utils.showToast(_act, "Owner name should be at least 2 characters", Toast.LENGTH_LONG);
                areEntriesGiven = false;
            }
        } else if (!StringUtil.isEmpty(claimNo)) {

        }
        return areEntriesGiven;
    }


    @Override
    public void onClick(View v) {
        try {
            // Unchecking a box finds the row with the matching tag, resets its background, and
            // returns at the first match. Rows are compared by tag text, ignoring case, rather
            // than by list index.
            if (v instanceof CheckBox) {
                CheckBox cb = (CheckBox) v;
                if (!cb.isChecked()) {
                    for (int j = 0, loopSize = tableRows().size(); j < loopSize; j++) {
                        TableRow trEqpRow = tableRows().get(j);
                        if (trEqpRow.getTag().toString().equalsIgnoreCase(cb.getTag().toString())) {
                            trEqpRow.setBackgroundColor(Color.TRANSPARENT);
                            trEqpRow.setBackgroundResource(R.drawable.table_row_title);
                            return;
                        }
                    }
                } else {
                    for (int j = 0, loopSize = tableRows().size(); j < loopSize; j++) {
                        TableRow trEqpRow = tableRows().get(j);
                        if (trEqpRow.getTag().toString().equalsIgnoreCase(cb.getTag().toString())) {
                            break;
                        }
                    }
                }
            } else if (v instanceof Button) {
                Button btn = (Button) v;
                if (btn == _btnClose) {
                    closeDialog();
                } else if (btn == _btnAnSearchOp) {
                    showRespectiveLayoutVisible(lnDialog);
                    showVisibilityOfSearchButton(View.GONE);
                } else if (btn == _btnLoadToTruck) {
                    // Selected barcodes are appended to the activity's static list, skipping ones
                    // already present, so loading the same item twice adds it once. The activity
                    // then rebuilds its table and the dialog closes.
                    ArrayList<String> selectedEqpts = getSelectedEquipmentIds();
                    if (selectedEqpts == null || selectedEqpts.size() == 0) {
                        Utils.showToast(_act, "None selected", Toast.LENGTH_LONG);
                        return;
                    }
                    for (String equipBarcode : selectedEqpts) {
                        if (!AddAssetsToMasterActivity._alBarCodes.contains(equipBarcode)) {
                            AddAssetsToMasterActivity._alBarCodes.add(equipBarcode);
                        }
                    }
                    _assetToMasterActivity.buildTableRow();
                    closeDialog();
                }
            } else {
                highlightRow(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the clicked row's index and toggles the checkbox at the same index, relying on the two
     * lists being aligned. Unchecking also resets the row background; checking leaves it as it is.
     */
    private void highlightRow(View v) {
        try {
            for (int i = 0, size = tableRows().size(); i < size; i++) {
                TableRow trIndv = tableRows().get(i);
                if (v.equals(trIndv)) {
                    CheckBox cb = checkBoxes().get(i);
                    if (cb.isChecked()) {
                        cb.setChecked(false);
                        trIndv.setBackgroundColor(Color.TRANSPARENT);
                        trIndv.setBackgroundResource(R.drawable.table_row_title);
                    } else {
                        cb.setChecked(true);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the tag text of each checked box in row order. With no rows or no checks it returns
     * an empty list, not null.
     */
    private ArrayList<String> getSelectedEquipmentIds() {
        ArrayList<String> AlEqptIds = new ArrayList<String>();
        ArrayList<CheckBox> equipments = checkBoxes();
        for (CheckBox cb : equipments) {
            if (cb.isChecked()) {
                AlEqptIds.add(cb.getTag().toString());
            }
        }
        return AlEqptIds;
    }

    /**
     * The DAO is queried only while the cache is null, so the truck list stays fixed until
     * clearTruckList drops it.
     */
    private ArrayList<AtContentHolder> getTruckList() {
        if (_alTrucks == null) {
            _alTrucks = GenericDAO.getTruckList();
        }
        return _alTrucks;
    }


    @Override
    public void onCheckedChanged(CompoundButton cb, boolean ischecked) {
        // The flag is global, so barcode fields in any panel start a camera scan on press while it
        // is set. Unchecking turns the flashlight off.
        CachedInfo._useCameraScanner = ischecked;
        // The flashlight is switched on only on devices that report support. Switching it off is
        // always attempted.
        if (ischecked) {
            if (FlashlightManager.isFlashlightSupported()) {
                FlashlightManager.enableFlashlight();
            }
        } else {
            FlashlightManager.disableFlashlight();
        }
    }

    private void setEditText(EditText editText) {
    }

    /**
     * TYPE_NULL stops the soft keyboard from opening while camera mode is checked. Otherwise plain
     * text entry is restored with a Done action and no fullscreen extract editor.
     */
    private void setEditTextProps(EditText editText) {
        if (_cbCameraScanner.isChecked()) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        }
    }

}
