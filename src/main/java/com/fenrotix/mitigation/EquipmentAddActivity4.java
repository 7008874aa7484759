/*
 * Shows and edits the equipment placed in one drying area or level, keyed by the "AREAID" extra
 * held in _selectedDaGuid. Spinner changes, onResume and most edits call populateEquipmentList1,
 * whose CustomAdapter queries GenericDAO per equipment type, draws a text row and a control row
 * for each item, and records each item id in alEqpGuids for the bulk reset, stop and delete
 * actions. Air movers, rescue mats and other items are written here through AddPopupDialog as
 * FLOOROBJECT and FLOOROBJECTPROPERTIES rows. Dehumidifiers, scrubbers and sensors are handed to
 * other activities. Start and stop times live in StartedAt and StoppedAt properties and are
 * checked against dryOutDate.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrotix.mitigation.beans.BLEDevice;
import com.fenrotix.mitigation.beans.DCPintsDetails;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryChamberArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.EquipmentInfo;
import com.fenrotix.mitigation.beans.EquipmentSaveUtils;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.ListSelector;
import com.fenrotix.mitigation.beans.MtEquipments;
import com.fenrotix.mitigation.beans.MtOtherEquipments;
import com.fenrotix.mitigation.beans.ScannedEquipmentContainer;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.CheckedListAdapter;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.ui.EquipmentPropertiesDialog;
import com.fenrotix.mitigation.ui.ScannedEquipmentArea;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.EquipmentUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class EquipmentAddActivity4 extends Activity {
    private Button _btnHome, _btnWkFlow;
    private ImageButton _btnBack;
    public ArrayList<String> _alSelectedAreaIds;
    private String _selId;
    private ArrayList<FloorObject> _alFObject;
    private ListView _lvEqupmentList;
    private CheckedListAdapter chkListAdapter;
    private Button _ivAdd, _ivDelete, _ivReset, _ivStop, _ivStart;
    private Spinner _spnEqupTypes;
    /**
     * Positions in the _spnEqupTypes spinner built by populateSpinner: 0 is "All", then AirMover
     * 1, Dehumidifier 2, AirScrubbers 3, RescueMats 4, Others 5. populateEquipmentList1,
     * addEquipment and CustomAdapter compare the selected position against these values, so the
     * labels in populateSpinner must stay in this order.
     */
    private static final int DEHU = 2, AIRMOVER = 1, SCRUBBER = 3, RESCUEMATS = 4, OTHERS = 5;
    /**
     * Chooses which recommendation list getRecommendationMessage loads and which DRY_LOG code
     * getDehusInUse reads: LGR matches LOG_CD 'D' and desiccant matches 'C'.
     */
    private static final int DEHU_TYPE_LGR = 1, DEHU_TYPE_DESSICANT = 2;
    /**
     * Compared with _selectedRecomType in calculatePPD. addDehu also sends DETAILED_RECOM as the
     * "MODE" extra to DetailedRecommendationActivity.
     */
    private static final int DETAILED_RECOM = 1, SIMPLE_RECOM = 2;
    /**
     * Only read in the outer class. EquipDialog declares its own field with this name, so its
     * spinner changes set that field and not this one.
     */
    private int _selectedDehuType = DEHU_TYPE_LGR;
    private ArrayList<LgrHumidity> _alDehus;
    /**
     * Filled by addOthers as an early check for the OTHERS type, and by
     * EquipDialog.setValuesInSpinner. AddPopupDialog declares its own list with the same name, and
     * that list is the one its addEquipment indexes by spinner position.
     */
    ArrayList<MtOtherEquipments> alOtherItems;
    private ArrayList<MtOtherEquipments> alOthers;
    private String _selectedDaGuid;
    private boolean isCapture = true;
    /**
     * Map from a "modelName|ratedValue" key to the number of started, unstopped dehumidifiers with
     * that key. getDehusInUse rebuilds it on each call.
     */
    HashMap<String, Integer> dehusInUse = null;
    /**
     * Leftover amount after one unit is subtracted in getRecomendedAs. It is a single field, so
     * each recursion level overwrites the value before the call below it reads it.
     */
    double resultant = 0.0;
    private int _selectedRecomType = 0;
    /**
     * Cubic feet per pint of removal, used by calculatePPD when no detailed pints are available.
     * For example, 1450 cubic feet divided as floats gives 20.71, and Math.ceil turns that into
     * 21.
     */
    private int _baseDivFactor = 70;
    DCPintsDetails dc;
    /**
     * Required removal amount set by calculatePPD. It holds pints per day when the selected model
     * is LGR and CFM otherwise. calculateDehuUsage reads it and prints nothing when it truncates
     * to zero.
     */
    float adjustedPints, basePints;
    ArrayList<String> deviceName;
    private int dcCft;
    private String _lastId;
    private String _areaName, _dlGuid, _chamberGuid;
    private Dialog _foregroundDlg;
    public Spinner _spnDehu;
    ArrayList<BLEDevice> _device;
    private TextView _textViewPintsPerDay;
    private TextView tvHeader;
    /**
     * Indexed by list position in startEquipment, one entry for each row of _lvEqupmentList. Each
     * entry's _isItemSelected flag marks a chosen row.
     */
    private ListSelector[] equipList = null;
    /**
     * Reset to an empty list by populateEquipmentList1 and filled by the build*List methods while
     * CustomAdapter.getView runs. ListView can call getView again for a row, which appends that
     * row's ids again, so code that walks this list should not assume each id appears once.
     */
    private ArrayList<String> alEqpGuids;
    /**
     * Target of the header back button. When it is null, the button opens
     * EquipmetCategorySelectActivity.
     */
    private Class _prevClass, _nextClass;
    private String _placeIn;

    AddPopupDialog ad;
    private Object value;
    private TextView _textViewMsg;
    private TableRow _trNoDevice;
    private Button _btnbleConnect;
    public TextView _tvSerialNo, _tvMsg;
    public TextView _tvInletTemp, _tvOutletTemp, _tvInletRh, _tvOutletRh;
    /**
     * Set in onCreate from the loss's dry-out confirmation date. It stays null when there is none,
     * and every "after dry-out" check tests it for null first.
     */
    Date dryOutDate = null;
    private String _areaGuid;
    private ListView _lvConnected;
    private ImageView qcode;
    public boolean _isDcSelected;

    /**
     * Drop position in pixels, with -1 meaning none was given. EquipDialog has its own x and y
     * fields, which makeEntryToFloorObject reads.
     */
    private float x = -1, y = -1;

    /**
     * Cache written by selareaInfo, which refetches it on every call.
     */
    DryArea dr=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.equipmentlist4);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The extras are read inside a try, so a launch without a bundle or without "AREAID"
        // leaves _areaGuid and _selectedDaGuid null and onCreate continues. Every later GenericDAO
        // lookup then runs with a null area id.
        try {
            Bundle b = getIntent().getExtras();
            _areaGuid = b.getString("AREAID");
            _selectedDaGuid = _areaGuid;
        } catch (Exception e) {
        }
        // Dry-out confirmation date (code "DD") for the loss in CachedInfo._lossId. An empty
        // result keeps dryOutDate null, and the checks that reject start or stop times after
        // dry-out are then skipped.
        String df = GenericDAO.getFormattedDate(StringUtil.toString(GenericDAO.getDryoutCofirmDate(
                "DD", CachedInfo._lossId)));
        if (!StringUtil.isEmpty(df)) {
            dryOutDate = DateUtil.convertToDate(df);
        }
        // The header text is derived from _selectedDaGuid, so it can only be set after the extras
        // above are read.
        tvHeader = (TextView) findViewById(R.id.textViewHeader);
        setHeaderTitle();

        // Registers btn_onclk on the QR image. qcodecontrol caches the view, so the identity test
        // inside btn_onclk compares against the same instance.
        attach();

        _lvEqupmentList = (ListView) findViewById(R.id.ListView01);

        // Looked up before populateSpinner runs. The spinner's selection callback calls
        // populateEquipmentList1, which needs both this spinner and _lvEqupmentList.
        _spnEqupTypes = (Spinner) findViewById(R.id.SpinnerOtherEquipments);

        // Bulk reset: after confirmation, resetSelectedEquipment clears StoppedAt for every id
        // collected in alEqpGuids. Those are the items drawn under the current type filter.
        _ivReset = (Button) findViewById(R.id.imageViewRest);
        _ivReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetSelectedEquipment();
            }
        });
        _ivStop = (Button) findViewById(R.id.imageViewStop);

        // Bulk stop: stopEquipment confirms and then opens a DatePopup. Its Done button stops
        // every id in alEqpGuids at the picked time.
        _ivStop.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                stopEquipment();
            }
        });
        _ivDelete = (Button) findViewById(R.id.imageViewDelete);

        // Bulk delete: after confirmation, removeEquipment runs for every listed id. Items that
        // already have readings are refused one by one with a snackbar.
        _ivDelete.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                deleteEquipment();
            }
        });
        populateSpinner();
        _btnHome = (Button) findViewById(R.id.Button02);
        _btnBack = (ImageButton) findViewById(R.id.imageButton);
        _btnWkFlow = (Button) findViewById(R.id.Button05);
        isCapture = false;
        _btnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.changeActivity2(EquipmentAddActivity4.this,
                        HomeDrawerActivity.class);
            }
        });

        _btnWkFlow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WorkflowDialog wf = new WorkflowDialog(EquipmentAddActivity4.this);
                wf.show();
            }
        });
        // Header back goes to _prevClass when it is set. Otherwise it goes to the category screen,
        // the same target the hardware back key uses in onKeyDown.
        _btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_prevClass == null) {
                    Utils.changeActivity2(EquipmentAddActivity4.this,
                            EquipmetCategorySelectActivity.class);
                } else {
                    Utils.changeActivity2(EquipmentAddActivity4.this,
                            _prevClass);
                }
            }
        });
        qcodecontrol();
        // Preloads the area's dehumidifier floor objects into _alFObject. The field is shared, and
        // whichever build*List method runs next overwrites it.
        populateDehuList();
    }

    public String areaInfo() {
        return _placeIn;
    }

    /**
     * Queries the dry area for _selectedDaGuid with flag "1" on every call and stores it in dr.
     * Returns null when GenericDAO finds none, for example when the id belongs to a level rather
     * than an area.
     */
    public DryArea selareaInfo() {
        dr = null;
        if (dr == null) {
            dr = GenericDAO.getDryArea(_selectedDaGuid, "1");
            if (dr != null) {
                dr = GenericDAO.getDryArea(_selectedDaGuid, "1");
            }

        }
        return dr;

    }

    /**
     * Finds the QR ImageView once and caches it, so attach and btn_onclk work with the same view
     * object.
     */
    private ImageView qcodecontrol() {
        if (qcode == null) {
            qcode = (ImageView) findViewById(R.id.qrcode);
        }
        return qcode;
    }

    private void attach() {
        qcodecontrol().setOnClickListener(btn_onclk);
    }

    /**
     * Handles taps on the QR image. It opens ScannedEquipmentArea for this one area, passing
     * _isDcSelected and the scope "AREA".
     */
    private View.OnClickListener btn_onclk = new View.OnClickListener() {
        public void onClick(View view) {
            if (view == qcodecontrol()) {
                ScannedEquipmentContainer scannedEquipmentContainer = ScannedEquipmentContainer
                        .getInstance();
                // Replaces the singleton container's master list, so scans left over from an
                // earlier dialog are not carried into this one.
                scannedEquipmentContainer.alEqpMaster = new ArrayList<>();
                ScannedEquipmentArea scannedEquipmentArea = new ScannedEquipmentArea(
                        EquipmentAddActivity4.this, new ArrayList<>(Collections.singletonList(_selectedDaGuid)),
                        _isDcSelected, "AREA");

                Window equipmentDialogWindow = scannedEquipmentArea.getWindow();
                equipmentDialogWindow.getAttributes().windowAnimations = R.style.DialogAnimation_2;
                // The scan dialog cannot be dismissed by back or by tapping outside, so it closes
                // only through its own controls.
                scannedEquipmentArea.setCancelable(false);
                scannedEquipmentArea.setCanceledOnTouchOutside(false);
                scannedEquipmentArea.show();
            }
        }
    };

    /**
     * Starts the journeyapps CaptureActivity in QR mode with request code 0. It passes the area
     * info, the placeIn value and a flag that allows several scans in one session.
     */
    protected void openCameraScanner() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        intent.putExtra("areaId", areaInfo());
        intent.putExtra("placeIn", _placeIn);
        intent.putExtra("ISMULTIPLE", true);

        startActivityForResult(intent, 0);
    }

    /**
     * Renders the HTML preview for the model chosen in _spnDehu, starting from a base of zero.
     */
    private void modelPreview(TextView textView) {
        textView.setText(Html.fromHtml(getDehusPreview(0.0)));

    }

    /**
     * Builds an HTML sentence for the model chosen in _spnDehu. Position 0 is the "Select"
     * placeholder, so only positions above 0 count as a real model. The model's rated value from
     * getLgrValueForName is added to pints. For example, base 0 and value "70" give "will remove
     * 70 pints/day" for an LGR model, and a CFM sentence for any other model.
     */
    private String getDehusPreview(double pints) {
        String selectedModelName = _spnDehu.getSelectedItemPosition() > 0 ? _spnDehu
                .getSelectedItem().toString() : "No Equipment Selected";
        String lgrEqupName = "";
        dehusInUse = null;

        boolean isModelNameLgr = GenericDAO.isLgr(selectedModelName);
        DryArea dryArea = GenericDAO.getDryArea(_selectedDaGuid, "1");
        if (dryArea != null) {
            String dcGuid = GenericDAO.getDryingChamberGuidByAreaId(dryArea
                    .get_guid_tx());
            if (!isModelNameLgr) {
                GenericDAO.getDryChamberLogs1(dcGuid,
                        "dl.LOG_CD IN('C')", "1", "1");
            } else {
                GenericDAO.getDryChamberLogs1(dcGuid,
                        "dl.LOG_CD IN('D')", "1", "");
            }
        }
        // Starts an empty usage map. This method adds nothing to it, so getDehusInUse is what
        // fills the map.
        dehusInUse = new HashMap<String, Integer>();
        if (_spnDehu.getSelectedItemPosition() > 0) {
            lgrEqupName = GenericDAO.getLgrValueForName(_spnDehu
                    .getSelectedItem().toString());
        }
        // An empty rated value leaves pints unchanged. A non-numeric one makes parseDouble throw
        // out of this method.
        if (!StringUtil.isEmpty(lgrEqupName)) {
            pints += Double.parseDouble(lgrEqupName);
        }

        StringBuilder sb = new StringBuilder();
        if (_spnDehu.getSelectedItemPosition() > 0) {
            if (!isModelNameLgr) {
                // The int cast truncates the amount: 70.9 prints as 70.
                sb.append(" You are removing <B><Font color='#f08080'>"
                        + (int) (pints) + " CFM moisture content.</font></B>");
            } else {
                sb.append("Selected Model: " + selectedModelName
                        + " will remove <B><font color='#f08080'>"
                        + (int) (pints) + " pints/day</font>");

            }
            return sb.toString();
        } else {
            return "No Model Selected";
        }
    }

    /**
     * Runs only when the required amount truncates to at least 1. It shows the summary of
     * dehumidifiers in use when any are started and not stopped. Otherwise it falls back to the
     * recommendation text for adjustedPints.
     */
    private void calculateDehuUsage(TextView textView) {
        if ((int) (adjustedPints) > 0) {
            String dehusInUse2=getDehusInUse(0);
            if(StringUtil.isEmpty(dehusInUse2)){
                textView.setText(Html.fromHtml(getRecommendationMessage(adjustedPints,false)));
            }else{
                textView.setText(Html.fromHtml(dehusInUse2));
            }
        }
    }
    /**
     * Loads the LGR or desiccant recommendation list according to _selectedDehuType, resets
     * asIdsWithMinCfm, and lets getRecomendedAs fill it with model id to count for the given
     * amount. It then resolves each chosen id to a name and an AHAM type label. Both values of
     * contatenateUsage load the same list.
     */
    private String getRecommendationMessage(double amount,boolean contatenateUsage){
        String message="";
        StringBuilder sb=new StringBuilder();
        try{
            ArrayList<LgrHumidity> alLgr=null;
            // A new TreeMap each call, so no counts from a previous call remain and keys come back
            // in sorted id order.
            asIdsWithMinCfm=new TreeMap<String,Integer>();
            if(contatenateUsage){
                if(_selectedDehuType==DEHU_TYPE_LGR){
                    alLgr=GenericDAO.getDehusForLgrListRecomendation();

                }else{
                    alLgr=GenericDAO.getDehusForDesiccantListRecomendation();
                }
                
            }else{
                if(_selectedDehuType==DEHU_TYPE_LGR){
                    alLgr=GenericDAO.getDehusForLgrListRecomendation();
                    
                }else{
                    alLgr=GenericDAO.getDehusForDesiccantListRecomendation();
                }
            }
            // An empty or null list returns early. This keeps getRecomendedAs from ever receiving
            // an empty list from this caller.
            if(alLgr==null || alLgr.size()==0){
                return "Dehumidifiers not found";
            }
            getRecomendedAs(amount,alLgr,0);
            
            if(asIdsWithMinCfm!=null && asIdsWithMinCfm.size()>0){
                String lgName="";String units="";
                for(String key:asIdsWithMinCfm.keySet()){
                    lgName=Utils.getLgrName(alLgr,key);
                    units=Utils.getAhamValue(alLgr,key);
                    // getAhamValue returns text that parseInt turns into a type code. A
                    // non-numeric value throws, and the catch below handles it.
                    units=Utils.getDehuTypeLabel(Integer.parseInt(units));
                    if(contatenateUsage){
                        if(_selectedDehuType==DEHU_TYPE_LGR){
                            sb.append("");
                        }else{
                            sb.append("");
                        }
                    }else{
                        if(_selectedDehuType==DEHU_TYPE_LGR){
                            sb.append("");
                        }else{
                            sb.append("");
                        }
                    }
                }
            }
            message=sb.toString();
            // Drops the last character of the built text. On an empty message, substring(0, -1)
            // throws, and the catch returns message as it was last assigned, which is the empty
            // string.
            message=message.substring(0,message.length()-1);
        }catch(Throwable t){
            t.printStackTrace();
        }
        return message;
    }
    
    /**
     * Model id to unit count, written by getRecomendedAs and read by getRecommendationMessage. It
     * must be set to a map before getRecomendedAs runs, because that method calls containsKey on
     * it.
     */
    SortedMap<String,Integer> asIdsWithMinCfm=null;
    private boolean isDehuStopped(String eqpGuid){
        return Utils.isDehuStopped(eqpGuid);
    }
    /**
     * Picks units for amount from alDehus, read in list order, and does nothing when amount is
     * zero or negative. Units whose rated value is at least amount are skipped. At the first unit
     * rated below amount, the unit just before it covers the rest. Given values 100, 70, 40 in
     * that order, amount 150 takes the 100 unit, recurses with 50, skips 100 and 70 (both at least
     * 50), reaches 40, and counts the 70 unit, giving {100:1, 70:1}.
     */
    public void getRecomendedAs(double amount, ArrayList<LgrHumidity> alDehus, int times) {
        if (amount > 0) {
            try {
                int len = alDehus.size();
                int i = 0;
                while (i < len) {
                    LgrHumidity jo = alDehus.get(i);
                    // Skip condition: amount is not greater than this unit's rated value.
                    // parseDouble throws on a non-numeric rating, and the catch below swallows it,
                    // leaving the map partly filled.
                    if (!(amount > Double.parseDouble(jo.get_ahm_nb()))) {
                        i++;
                        continue;
                    }
                    // This unit is rated below amount. The unit before it was skipped, so its
                    // rating is at least amount and it can take the whole remainder. Its count
                    // goes up by one, and the search ends with no further recursion.
                    if (i != 0) {
                        // the previous (smaller) unit covers the remaining amount
                        String adjId = StringUtil.toString(alDehus.get(i - 1).get_lgr_guIdTx());
                        if(asIdsWithMinCfm.containsKey(adjId)){
                            int val1=asIdsWithMinCfm.get(adjId);
                            System.out.println("Value retrieved::"+val1);
                            int val2=val1+1;System.out.println("Val="+val2);
                            System.out.println("Value put::"+val2);
                            asIdsWithMinCfm.put(adjId,val2);
                        }else{
                            asIdsWithMinCfm.put(adjId, 1);
                        }
                        return;
                    }
                    // The first unit in the list is already rated below amount. It is recorded
                    // with count times+1 by put, which overwrites rather than increments, and the
                    // rest is recursed. Amount 250 with 100, 70, 40 records the 100 unit as 1,
                    // then 2, and finishes with {100:2, 70:1}.
                    String adjId = StringUtil.toString(jo.get_lgr_guIdTx());
                    System.out.println("method called" + times);
                    resultant = amount - Double.parseDouble(jo.get_ahm_nb());
                    asIdsWithMinCfm.put(adjId, times + 1);
                    getRecomendedAs(resultant, alDehus, times + 1);
                    break;
                }
                // Every unit was skipped, so each one is rated at least amount. The last one in
                // the list is chosen: amount 30 with 100, 70, 40 counts the 40 unit once. With an
                // empty list, get(-1) throws and the catch leaves the map unchanged.
                if(i==len){
                    System.out.println("HE:::");
                    String adjId=alDehus.get(i-1).get_lgr_guIdTx();
                    if(!asIdsWithMinCfm.isEmpty()){
                        if(asIdsWithMinCfm.containsKey(adjId)){
                            int val1=asIdsWithMinCfm.get(adjId);
                            val1=val1+1;
                            asIdsWithMinCfm.put(adjId,val1);
                        }else{
                            asIdsWithMinCfm.put(adjId, 1);
                        }
                    }else{
                        asIdsWithMinCfm.put(adjId, 1);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
  
    /**
     * Reads the area's chamber DRY_LOG rows, using LOG_CD 'C' for desiccant and 'D' otherwise. It
     * keeps rows that are started and not stopped, adds their rated values into pints, and counts
     * them per "name|value" key. Two running units of model X rated 70 plus one Y rated 40 give
     * {X|70:2, Y|40:1} and 180 pints. It returns "" when the id is not a dry area, when there are
     * no logs, or when nothing is in use.
     */
    private String getDehusInUse(double pints) {
        String lgrEqupName = "";
        StringBuilder sb = new StringBuilder();
        dehusInUse = null;
        ArrayList<DryLog> alDryLog = null;
        
        DryArea dryArea=GenericDAO.getDryArea(_selectedDaGuid,"1");
        if(dryArea!=null){
            String dcGuid=GenericDAO.getDryingChamberGuidByAreaId(dryArea.get_guid_tx());
            if(_selectedDehuType==DEHU_TYPE_DESSICANT){
                alDryLog = GenericDAO.getDryChamberLogs1(dcGuid,
                        "dl.LOG_CD IN('C')", "1", "1");
            }else{
                alDryLog = GenericDAO.getDryChamberLogs1(dcGuid,
                        "dl.LOG_CD IN('D')", "1", "");
            }
        }
        boolean isLgr = true;
        if (alDryLog != null && alDryLog.size() > 0) {
            dehusInUse = new HashMap<String, Integer>();
            for (DryLog dl : alDryLog) {
                if (!isDehuStopped(dl.get_guid_tx())) {//if dehu is not stopped then it is in use
                    if(Utils.isDehuStarted(dl.get_guid_tx())){// if dehu is not started then it is not in use
                    lgrEqupName = GenericDAO.getLgrValueForDryLog(dl
                            .get_guid_tx());
                    if (!StringUtil.isEmpty(lgrEqupName)) {
                        pints += Double.parseDouble(lgrEqupName);
                    }
                    String val = GenericDAO.getLgrNameForDryLog(dl
                            .get_guid_tx());
                    isLgr = GenericDAO.isLgr(val);
                    if (!StringUtil.isEmpty(val)) {
                        // The key combines the name and the rated value, so one model name stored
                        // with two different ratings is counted as two entries.
                        int tmp = 0;
                        tmp = dehusInUse.containsKey(val + "|"
                                + lgrEqupName) ? dehusInUse.get(val + "|"
                                + lgrEqupName) : 0;
                        ++tmp;
                        dehusInUse.put(val + "|" + lgrEqupName, tmp);
                    }
                    }
                }
            }
        }
        if (dehusInUse == null) {
            return "";
        }
        if (!dehusInUse.isEmpty()) {
            sb.append("Currently you are using ");
            for (String key : dehusInUse.keySet()) {
                int val = dehusInUse.get(key);
                // Only the first token, the model name, is shown. The rated value part of the key
                // is used only for counting.
                StringTokenizer st = new StringTokenizer(key, "|");
                String name = "";
                int count = 0;
                while (st.hasMoreTokens()) {
                    String tok = st.nextToken();
                    name = count == 0 ? tok : name;
                    count++;
                }
                sb.append("<font color='#739B06'><b>" + val + " " + name
                        + ".</b></font>");
            }
        } else {
            return "";
        }
        // isLgr holds the result for the last counted log only, and it chooses the unit word for
        // the whole summed figure.
        if (!isLgr) {
            sb.append(" You are removing <B><Font color='blue'>"
                    + (int) (pints) + " CFM</font></B> moisture content.");
        } else {
            sb.append(" You are removing <B><Font color='blue'>"
                    + (int) (pints) + " pints per day</font></B> moisture content.");
        }
        return sb.toString();
    }

    /**
     * Needs at least one area in the chamber with a class. When the maximum class id is empty or
     * "0", it clears the pints view, shows a red instruction and returns. Otherwise it takes the
     * chamber's pints details and uses pints for an LGR model or CFM for any other. In detailed
     * mode, the detailed figures are used only when method flag 1 is set and both are nonzero.
     * Simple mode writes a full sentence instead of a bare number.
     */
    private void calculatePPD(TextView tvMsg, TextView tvPints, String dcGuid) {
        int pints = 0;
        int dcCFM = 0;
        String maxClassId = StringUtil.toString(GenericDAO.getMaxClassIdFromDryAreaUnderDc(dcGuid, "1"));
        if (StringUtil.isEmpty(maxClassId) || "0".equalsIgnoreCase(maxClassId)) {
            tvPints.setText("");
            tvMsg.setText("You should at least have one room with class and  category inside a drying chamber.");
            tvMsg.setTextColor(Color.RED);
            return;
        }
        dc = GenericDAO.getDcPintsDetails(dcGuid);
        pints = (int) Math.ceil(dc.getPints());
        dcCFM = (int) Math.ceil(dc.getCfm());

        DryChamber d = GenericDAO.getDryChamber(dcGuid, "1");

        // The selected spinner label decides LGR against CFM units for every branch below.
        boolean isLgr = GenericDAO.isLgr(_spnDehu.getSelectedItem().toString());

        if (_selectedRecomType == DETAILED_RECOM) {
            int dryEnvCalc = getDryingEnvrecom();
            if (dc == null) {
                int cft = dcCft;
                adjustedPints = (float) Math.ceil(cft / _baseDivFactor);
                tvMsg.setText(String.valueOf(Math.round(adjustedPints)));
            } else {
                if (dc.getDtlMethodUsed() == 1) {
                    // Both detailed figures must truncate to nonzero. Otherwise the cubic-feet
                    // estimate below is used in their place.
                    if ((int) (dc.getCfmDtl()) != 0 && (int) dc.getPintsDtl() != 0) {
                        if (isLgr) {
                            adjustedPints = (float) Math.ceil(dc.getPintsDtl());
                            tvMsg.setText((String
                                    .valueOf(Math.round(adjustedPints))));
                        } else {
                            adjustedPints = (float) Math.ceil(dc.getCfmDtl());
                            tvMsg.setText(String.valueOf(Math.round(adjustedPints)));
                        }
                    } else {
                        int cft = dcCft;
                        // Float division before ceil: 1450 cubic feet over 70 gives 20.71, which
                        // rounds up to 21.
                        adjustedPints = (float) Math.ceil((float) cft / _baseDivFactor);
                        tvMsg.setText(String.valueOf(Math.round(adjustedPints)));
                    }
                } else {
                    if (isLgr) {
                        adjustedPints = (float) Math.ceil(dc.getPints());
                    } else {
                        adjustedPints = (float) Math.ceil(dc.getCfm());
                    }
                    tvMsg.setText((String
                            .valueOf(Math.round(adjustedPints))));
                }
            }

        } else {
            // Simple mode: dc.getPints() of 42.3 becomes 43 and is shown as "43 pints/day".
            if (isLgr) {
                adjustedPints = (float) Math.ceil(dc.getPints());
                tvMsg.setText(Html
                        .fromHtml("The required amount of moisture content to be removed from this drying chamber is <B><font color='#f08080'> "
                                + (String.valueOf(Math.round(adjustedPints)))
                                + " pints/day</font>"));
            } else {
                adjustedPints = (float) Math.ceil(dc.getCfm());
                tvMsg.setText(Html
                        .fromHtml("The required amount of moisture content to be removed from this drying chamber is <B><font color='#f08080'> "
                                + (String.valueOf(Math.round(adjustedPints)))
                                + " cfm moisture content</font>"));

            }

        }

    }

    /**
     * Reads LOSS.DTL_DEHHU_CALC for the current loss. Returns 0 when no row matches or the query
     * fails. The cursor is closed after the try, so it is released on both paths.
     */
    public int getDryingEnvrecom() {
        Cursor c = null;
        String[] args = { CachedInfo._lossId };
        int dehehuCalcRecom = 0;
        try {
            c = DBInitializer
                    .getDbHelper()
                    .getWritableDatabase()
                    .rawQuery(
                            "SELECT DTL_DEHHU_CALC FROM LOSS WHERE GUID_TX=?",
                            args);
            if (c.moveToNext()) {
                dehehuCalcRecom = c.getInt(0);
            }
        } catch (Throwable t) {

        }
        GenericDAO.closeCursor(c);
        return dehehuCalcRecom;
    }

    /**
     * Fills the given spinner with "Select" followed by the LGR dehumidifier names. Spinner
     * position i+1 matches _alDehus index i. A null or empty list leaves only "Select".
     */
    private void populateDehuList(Spinner spnDehu) {
        _alDehus = GenericDAO.getDehusForLgrListDisplay();
        if (_alDehus != null && _alDehus.size() > 0) {
            int len = _alDehus.size();
            String[] arr = new String[len + 1];
            arr[0] = "Select";
            for (int i = 0; i < len; i++) {
                arr[i + 1] = _alDehus.get(i).get_lgr_nm();
            }
            ArrayAdapter<String> ad = new ArrayAdapter<String>(
                    EquipmentAddActivity4.this, R.layout.spinner_text, arr);
            ad.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spnDehu.setAdapter(ad);
            spnDehu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                        int arg2, long arg3) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

        } else {
            String[] arr = { "Select" };
            ArrayAdapter<String> ad = new ArrayAdapter<String>(
                    EquipmentAddActivity4.this, R.layout.spinner_text, arr);
            ad.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spnDehu.setAdapter(ad);
        }

    }

    /**
     * Last LGR dehumidifier number ("D") for the given id. Returns 0 when the stored value is null
     * or not a number, because parseInt throws NumberFormatException in both cases.
     */
    private int getLastDehuId(String dlGuid) {
        int val = 0;
        try {
            val = Integer.parseInt(GenericDAO.getLastDehuId(dlGuid, "D"));

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Takes the text from the first digit to the end of the name of the area's last "D" floor
     * object. "D12" gives 12, while "D1a" or a name with no digits fails to parse and gives 0.
     */
    private int getLastIdFromFo() {
        FloorObject fo = GenericDAO.getLastFloorObjectDehu(_selectedDaGuid, "D");
        if (fo != null) {
            String name = StringUtil.toString(fo.get_name());
            if (name != null) {
                try {
                    String ret = "";
                    int len = name.length();
                    for (int i = 0; i < len; i++) {
                        char c = name.charAt(i);
                        if (Character.isDigit(c)) {
                            ret = name.substring(i, name.length());
                            break;
                        }
                    }
                    return Integer.parseInt(ret);
                } catch (Throwable t) {

                }
            }
        }
        return 0;
    }

    /**
     * Rebuilds the equipment list. Position 0 ("All") shows six sections in the order AirMover,
     * Dehumidifier, AirScrubber, RescueMat, Others, Unknown. Any other position shows the one
     * section named by the constants. The adapter is detached and alEqpGuids replaced first, so
     * ids drawn under the old filter are dropped.
     */
    public void populateEquipmentList1() {
        String[] strs = {"AirMover", "Dehumidifier", "AirScrubber","RescueMat", "Others", "Unknown"};

        alEqpGuids = new ArrayList<String>();

        _lvEqupmentList.setAdapter(null);
        if (_spnEqupTypes.getSelectedItemPosition() > 0) {
            strs = new String[1];
            switch (_spnEqupTypes.getSelectedItemPosition()) {
            case AIRMOVER:
                strs[0] = "AirMover";
                break;
            case DEHU:
                strs[0] = "Dehumidifier";
                break;
            case SCRUBBER:
                strs[0] = "AirScrubber";
                break;
            case RESCUEMATS:
                strs[0] = "RescueMat";
                break;
            case OTHERS:
                strs[0] = "Others";
                break;
            case 6:
                strs[0] = "Unknown";
                break;
            }
        }
        // A one-item array tells CustomAdapter to choose the builder from the spinner position
        // rather than from the row index.
        CustomAdapter eqa = new CustomAdapter(strs);
        _lvEqupmentList.setAdapter(eqa);
    }

    /**
     * The hardware back key always opens the category screen, whatever _prevClass holds. The
     * method returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.changeActivity2(this,
                    EquipmetCategorySelectActivity.class);
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideOrShow(_ivDelete, View.GONE);
            hideOrShow(_ivReset, View.GONE);
            hideOrShow(_ivStart, View.GONE);
            hideOrShow(_ivStop, View.GONE);
        }
    }

    /**
     * Label order must match the position constants. Selecting any entry, including the first one
     * shown, rebuilds the list for that filter.
     */
    private void populateSpinner() {
        String strs[] = { "All", "AirMover", "Dehumidifier", "AirScrubbers",
                "RescueMats", "Others" };
        ArrayAdapter<String> ad = new ArrayAdapter<String>(this,
                R.layout.spinner_text, strs);
        ad.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        _spnEqupTypes.setAdapter(ad);
        _spnEqupTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                populateEquipmentList1();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Confirms, then for each id in alEqpGuids clears StoppedAt through resetStopDate and marks
     * any barcode asset "ONSITE". The list is rebuilt afterwards. With nothing listed, only a
     * snackbar is shown.
     */
    private void resetSelectedEquipment() {
        if (alEqpGuids != null && alEqpGuids.size() > 0) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle("Warning");
            ad.setMessage("This action will reset all equipment listed below");
            ad.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    DBHelper dh = DBInitializer.getDbHelper();
                    for (String guid : alEqpGuids) {
                        resetStopDate(guid, dh);
                        String bc = getBarCode(guid);
                        if (!StringUtil.isEmpty(bc)) {
                            changeAssetStatus(EquipmentAddActivity4.this, bc, "ONSITE");
                        }
                    }
                    populateEquipmentList1();
                }
            });
            ad.setNegativeButton("Cancel", null);

            AlertDialog alertDialog = ad.create();
            Window window = alertDialog.getWindow();
            window.getAttributes().windowAnimations = R.style.DialogAnimation_2;
            // Shown as a bottom sheet with the app's dialog animation, the same style used by the
            // delete confirmations.
            window.setGravity(Gravity.BOTTOM);
            alertDialog.show();
        } else {
            Utils.showAlertSnackbar(findViewById(R.id.lLE2),"No equipment found to reset", 0);
        }
    }

    /**
     * One list row per equipment type label. Each row holds a nested LinearLayout that getView
     * refills from the database, so every call re-queries the items and appends their ids to
     * alEqpGuids again.
     */
    class CustomAdapter extends ArrayAdapter {
        String[] _items;
        int lastPos = 0;

        CustomAdapter(String[] strs) {
            super(EquipmentAddActivity4.this, R.layout.eqplistrow, strs);
            _items = strs;
        }

        @Override
        public View getView(int listIndex, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so the nested rows
            // are always rebuilt from scratch.
            final View v = getLayoutInflater().inflate(R.layout.eqplistrow,
                    parent, false);
            TextView tvEquip = (TextView) v.findViewById(R.id.label);
            tvEquip.setText(_items[listIndex]);
            // Captured as final so the add-icon listener knows which type this row shows.
            final String type = _items[listIndex];
            LinearLayout lnrDataRow = (LinearLayout) v
                    .findViewById(R.id.lnrAreaLst);
            lnrDataRow.removeAllViews();
            ImageView ivAdd = (ImageView) v.findViewById(R.id.imageView1);
            if ("Unknown".equalsIgnoreCase(type)) {
                ivAdd.setImageResource(R.drawable.adjus8444);
            }
            ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("AirMover".equalsIgnoreCase(type)) {
                        addOthers(AIRMOVER);
                    } else if ("Dehumidifier".equals(type)) {
                        addDehu();
                    } else if ("AirScrubber".equalsIgnoreCase(type)) {
                        addScrubbers();
                    } else if ("RescueMat".equalsIgnoreCase(type)) {
                        addOthers(RESCUEMATS);
                    } else if ("Others".equalsIgnoreCase(type)) {
                        addOthers(OTHERS);
                    }
                }
            });
            // Several labels mean "All" mode, where the row index picks the builder. A single
            // label means the spinner position picks it.
            if (_items.length > 1) {
                buildList(lnrDataRow, listIndex);
            } else {
                if (_spnEqupTypes.getSelectedItemPosition() == AIRMOVER) {
                    buildAmList(lnrDataRow);
                } else if (_spnEqupTypes.getSelectedItemPosition() == DEHU) {
                    buildDehuList(lnrDataRow);
                } else if (_spnEqupTypes.getSelectedItemPosition() == SCRUBBER) {
                    buildScrubberList(lnrDataRow);
                } else if (_spnEqupTypes.getSelectedItemPosition() == RESCUEMATS) {
                    buildRmList(lnrDataRow);
                } else if (_spnEqupTypes.getSelectedItemPosition() == OTHERS) {
                    buildOtherList(lnrDataRow);
                }
            }
            return v;
        }

        /**
         * Row index to builder. The order must match the six-label array in
         * populateEquipmentList1. lastPos records the last index built.
         */
        private void buildList(LinearLayout lnrDataRow, int listIndex) {
            lastPos = listIndex;
            switch (listIndex) {
            case 0:
                buildAmList(lnrDataRow);
                break;
            case 1:
                buildDehuList(lnrDataRow);
                break;
            case 2:
                buildScrubberList(lnrDataRow);
                break;
            case 3:
                buildRmList(lnrDataRow);
                break;
            case 4:
                buildOtherList(lnrDataRow);
                break;
            case 5:
                buildUnknownList(lnrDataRow);
                break;
            }
        }

        /**
         * Appends a "Started At" line and a "Stopped At" line to the row text, puts it in a new
         * TextView, and adds the row to lnrLayout. When either time is after dryOutDate the view
         * gets an error marker. The start error takes priority, so only one shows. forceToAdjust
         * adds a red "Set equipment type" prompt. The returned view lets unknown rows attach a
         * click handler.
         */
        public TextView addStarStopTimeTableRow(TableRow tr,
                LinearLayout lnrLayout, StringBuilder tvText, String value,
                boolean forceToAdjust) {
            if (forceToAdjust) {
                tvText.append(" <br/><br/><font color=\"red\">&#160; <u>  Set equipment type</u> </font>");
            }
            TextView tv;
            FloorObjectProperties fop = GenericDAO.getFloorObjectProperty(
                    value, "StartedAt");
            boolean startLate = false;
            if (fop != null) {
                String startTime = StringUtil.toString(fop
                        .get_propertyValue());
                if (!StringUtil.isEmpty(startTime)) {
                    // Dashes become slashes before formatDate, so a value stored as M-d-yyyy is
                    // parsed as M/d/yyyy.
                    startTime = startTime.replaceAll("-", "/");
                    tvText.append("<br/><br/><font color=\"blue\"> &#160;Started At: </font>"
                            + formatDate(startTime));
                    if (dryOutDate != null) {
                        // The dry-out comparison uses the raw stored value, not the
                        // slash-converted text shown above.
                        Date dt = DateUtil.convertToDate(fop
                                .get_propertyValue());
                        if (dt.after(dryOutDate)) {
                            startLate = true;
                        }
                    }
                }
            }
            FloorObjectProperties fopStop = GenericDAO.getFloorObjectProperty(value, "StoppedAt");
            boolean stopLate = false;
            if (fopStop != null) {
                String stopTime = StringUtil.toString(fopStop
                        .get_propertyValue());
                if (!StringUtil.isEmpty(stopTime)) {
                    stopTime = stopTime.replaceAll("-", "/");

                    try {
                        stopTime = " <br/><font color=\"red\"> &#160;Stopped At: </font>"
                                + formatDate(stopTime);
                        if (dryOutDate != null) {
                            Date dt = DateUtil.convertToDate(fopStop
                                    .get_propertyValue());
                            if (dt.after(dryOutDate)) {
                                stopLate = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tvText.append(stopTime);
                }

            }
            tvText.append("<br>");
            tv = new TextView(EquipmentAddActivity4.this);
            tv.setText(Html.fromHtml(tvText.toString()));
            tv.setTextColor(Color.BLACK);
            tr.addView(tv);
            // Making the view focusable and clickable lets the error marker be tapped, which
            // displays its message.
            if (startLate) {
                String st = fop.get_propertyValue();
                tv.setError("The start time ("
                        + st
                        + ") of equipment cannot be after dry-out time ("
                        + DateUtil.formatTo12Hrs(dryOutDate));
                tv.setFocusable(true);
                tv.setFocusableInTouchMode(true);
                tv.setClickable(true);
            } else if (stopLate) {
                String st = fopStop.get_propertyValue();
                tv.setError("The stop time ("
                        + st
                        + ") of equipment cannot be after dry-out time ("
                        + DateUtil.formatTo12Hrs(dryOutDate));
                tv.setFocusableInTouchMode(true);
                tv.setFocusable(true);
                tv.setClickable(true);
            }
            lnrLayout.addView(tr);
            return tv;
        }

        /**
         * One text row and one control row for each air mover in the area. Each name is followed
         * by its AirMoverType property in parentheses when one exists, for example "A3 (Axial)".
         */
        private void buildAmList(LinearLayout lnrDataRow) {
            _alFObject = getAirMovers();
            for (FloorObject fo : _alFObject) {
                TableRow tr = new TableRow(EquipmentAddActivity4.this);
                alEqpGuids.add(fo.get_uniqueId());
                String tmp = fo.get_name();
                StringBuilder tvText = new StringBuilder();
                tvText.append("<b>");
                tvText.append("&#160;&#160;" + tmp);
                tvText.append("</b>");

                FloorObjectProperties fop = GenericDAO.getFloorObjectProperty(
                        fo.get_uniqueId(), "AirMoverType");
                if (fop != null) {
                    tvText.append("&#160;(" + fop.get_propertyValue() + ")");
                }
                addStarStopTimeTableRow(tr, lnrDataRow, tvText,
                        fo.get_uniqueId(), false);
                addControlPanel(lnrDataRow, fo.get_uniqueId());
            }

        }

        /**
         * Dehumidifier rows show the model name taken from the linked dehumidifier record. When
         * that is empty, the SubType property is shown instead.
         */
        public void buildDehuList(LinearLayout lnrDataRow) {
            _alFObject = getDehus();
            if (_alFObject != null && _alFObject.size() > 0) {
                for (FloorObject fo : _alFObject) {
                    TableRow tr = new TableRow(EquipmentAddActivity4.this);
                    alEqpGuids.add(fo.get_uniqueId());
                    StringBuilder tvText = new StringBuilder();
                    String name = GenericDAO.getDehuNameByDlogGuid(fo
                            .get_uniqueId());
                    if (StringUtil.isEmpty(name)) {
						FloorObjectProperties fop = GenericDAO.getFloorObjectProperty(fo.get_uniqueId(), "SubType");
						if (fop != null) {
							name = StringUtil.toString(fop.get_propertyValue());
						}
					}
                    tvText.append("<b>" + "&#160;&#160;" + fo.get_name()
                            + "</b>&#160;( " + StringUtil.toString(name) + " )");

                    addStarStopTimeTableRow(tr, lnrDataRow, tvText,
                            fo.get_uniqueId(), false);
                    addControlPanel(lnrDataRow, fo.get_uniqueId());
                }
            }

        }

        /**
         * Scrubber rows use the same naming rule as dehumidifiers: the linked record name first,
         * then SubType.
         */
        private void buildScrubberList(LinearLayout lnrDataRow) {
            _alFObject = getScrubbers();
            if (_alFObject != null && _alFObject.size() > 0) {
                for (FloorObject fo : _alFObject) {
                    TableRow tr = new TableRow(EquipmentAddActivity4.this);
                    alEqpGuids.add(fo.get_uniqueId());
                    StringBuilder tvText = new StringBuilder();
                    String name = GenericDAO.getDehuNameByDlogGuid(fo
                            .get_uniqueId());
                    String tmp = fo.get_name();
                    if (StringUtil.isEmpty(name)) {
						FloorObjectProperties fop = GenericDAO.getFloorObjectProperty(fo.get_uniqueId(), "SubType");
						if (fop != null) {
							name = StringUtil.toString(fop.get_propertyValue());
						}
					}
                    tvText.append("<b>" + "&#160;&#160;" + tmp + "</b>&#160;( "
                            + StringUtil.toString(name) + " )");
                    addStarStopTimeTableRow(tr, lnrDataRow, tvText,
                            fo.get_uniqueId(), false);
                    addControlPanel(lnrDataRow, fo.get_uniqueId());

                }
            }
        }

        /**
         * Rescue mats show only their floor object name. The order of rows is whatever GenericDAO
         * returns.
         */
        public void buildRmList(LinearLayout lnrDataRow) {
            _alFObject = getRescumeMats();
            if (_alFObject != null && _alFObject.size() > 0) {
                for (FloorObject fo : _alFObject) {
                    TableRow tr = new TableRow(EquipmentAddActivity4.this);
                    alEqpGuids.add(fo.get_uniqueId());
                    StringBuilder tvText = new StringBuilder();
                    tvText.append("<b>" + "&#160;" + fo.get_name() + "</b>");
                    addStarStopTimeTableRow(tr, lnrDataRow, tvText,
                            fo.get_uniqueId(), false);
                    addControlPanel(lnrDataRow, fo.get_uniqueId());

                }
            }

        }

        /**
         * Items without a SubType property get no row and no control panel. Their ids are still
         * added to alEqpGuids, so the bulk actions include them.
         */
        private void buildOtherList(LinearLayout lnrDataRow) {
            _alFObject = getOthers();
            if (_alFObject != null && _alFObject.size() > 0) {
                for (FloorObject fo : _alFObject) {
                    TableRow tr = new TableRow(EquipmentAddActivity4.this);
                    alEqpGuids.add(fo.get_uniqueId());
                    StringBuilder tvText = new StringBuilder();
                    tvText.append("<b>" + "&#160;" + fo.get_name() + "</b>");
                    FloorObjectProperties fp = GenericDAO.getFloorObjectProperty(
                            fo.get_uniqueId(), "SubType");
                    if (fp != null) {
                        tvText.append("(" + fp.get_propertyValue() + ")");
                        addStarStopTimeTableRow(tr, lnrDataRow, tvText,
                                fo.get_uniqueId(), false);
                        addControlPanel(lnrDataRow, fo.get_uniqueId());
                    }

                }
            }

        }

        /**
         * Unknown-type rows carry the red "Set equipment type" prompt. Tapping the text opens
         * EquipmentPropertiesDialog for that object id, which is kept in the view tag.
         */
        private void buildUnknownList(LinearLayout lnrDataRow) {
            _alFObject = getUnknownTypes();
            if (_alFObject != null && _alFObject.size() > 0) {
                for (FloorObject fo : _alFObject) {
                    TableRow tr = new TableRow(EquipmentAddActivity4.this);
                    alEqpGuids.add(fo.get_uniqueId());
                    StringBuilder tvText = new StringBuilder();
                    tvText.append("<b>" + "&#160;" + fo.get_name() + "</b>");
                    FloorObjectProperties fp = GenericDAO.getFloorObjectProperty(
                            fo.get_uniqueId(), "SubType");
                    if (fp != null) {
                        tvText.append("(" + fp.get_propertyValue() + ")");
                        final TextView tvUnknown = addStarStopTimeTableRow(tr,
                                lnrDataRow, tvText, fo.get_uniqueId(), true);
                        tvUnknown.setTag(fo.get_uniqueId());
                        tvUnknown.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Object objOfTag = tvUnknown.getTag();
                                resetEqpType(objOfTag.toString());
                            }
                        });
                        addControlPanel(lnrDataRow, fo.get_uniqueId());
                    }

                }
            }

        }

        /**
         * Opens the properties dialog with an empty EquipmentInfo for the given floor object id.
         */
        private void resetEqpType(String fuid) {
            EquipmentInfo equipInfo = new EquipmentInfo();
            EquipmentPropertiesDialog eqpDialog = new EquipmentPropertiesDialog(
                    EquipmentAddActivity4.this, equipInfo, fuid);
            eqpDialog.show();
        }

        /**
         * Builds the control strip under an item. Start, Stop, Reset, Delete and Picture buttons
         * are each a fifth of the screen width and 34dp tall, in a 40dp row. The picture button
         * shows the item's picture count. Start and Stop open DatePopup2 for this id only.
         */
        private void addControlPanel(LinearLayout lnrDataRow, final String value) {
            int sw = UIUtils.getDisplayMetrics(EquipmentAddActivity4.this).widthPixels / 5;
            int sh = Utils.convertDpeqvPix(EquipmentAddActivity4.this, 34);
            TableRow trControl = new TableRow(EquipmentAddActivity4.this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    Utils.convertDpeqvPix(EquipmentAddActivity4.this, 40));
            lp.gravity = Gravity.CENTER_VERTICAL;
            trControl.setLayoutParams(lp);
            trControl.setBackgroundResource(R.color.blue);
            lnrDataRow.addView(trControl);
            trControl.setVisibility(View.VISIBLE);
            TableRow.LayoutParams tb = new TableRow.LayoutParams(sw, sh);
            Button ivStart = new Button(EquipmentAddActivity4.this);
            ivStart.setText("Start");
            ivStart.setTextColor(Color.BLACK);
            ivStart.setTextSize(12);
            Button ivStop = new Button(EquipmentAddActivity4.this);
            ivStop.setText("Stop");
            ivStop.setTextColor(Color.BLACK);
            ivStop.setTextSize(12);
            Button ivReset = new Button(EquipmentAddActivity4.this);
            ivReset.setText("Reset");
            ivReset.setTextColor(Color.BLACK);
            ivReset.setTextSize(12);
            Button ivDelete = new Button(EquipmentAddActivity4.this);
            ivDelete.setText("");
            Button ivPicture = new Button(EquipmentAddActivity4.this);
            ivPicture.setText("");
            ivDelete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deletemr, 0, 0, 0);
            ivPicture.setCompoundDrawablesWithIntrinsicBounds(R.drawable.camera, 0, 0, 0);
            ivStart.setBackgroundResource(R.color.transparent);
            ivStop.setBackgroundResource(R.color.transparent);
            ivReset.setBackgroundResource(R.color.transparent);
            ivDelete.setBackgroundResource(R.color.transparent);
            ivPicture.setBackgroundResource(R.color.transparent);
            ivStart.setLayoutParams(tb);
            ivStop.setLayoutParams(tb);
            ivReset.setLayoutParams(tb);
            ivDelete.setLayoutParams(tb);
            ivPicture.setLayoutParams(tb);
            trControl.addView(ivStart);
            trControl.addView(ivStop);
            trControl.addView(ivReset);
            trControl.addView(ivDelete);
            trControl.addView(ivPicture);
            int tot = GenericDAO.getPictureCount(value);
            ivPicture.setText("" + tot);
            ivPicture.setTextColor(getResources().getColor(R.color.black));
            ivPicture.setPadding(0, 0, 0, 4);
            ivStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePopup2 dateStarted = new DatePopup2(
                            EquipmentAddActivity4.this, true, value);
                    dateStarted.show();
                }
            });

            ivStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePopup2 dateStopped = new DatePopup2(
                            EquipmentAddActivity4.this, false, value);
                    dateStopped.show();
                }
            });

            ivReset.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DBHelper dh = DBInitializer
                            .getDbHelper();
                    // Reset clears the stop time and resets the asset status of this item alone,
                    // then rebuilds the list.
                    resetStopDate(value, dh);

                    populateEquipmentList1();
                }
            });
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DBHelper dh = DBInitializer
                            .getDbHelper();
                    showDeleteConfirmDialog(value, dh);
                    // The loss timestamp is updated when the confirmation opens, whether or not
                    // the user then confirms the delete.
                    Utils.updateLossTimeStamp(CachedInfo._lossId);
                }
            });
            ivPicture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Opens the equipment's picture list with the type "EQP" and this id. finish()
                    // then closes this screen.
                    Intent i = new Intent(EquipmentAddActivity4.this,PictureListsActivity.class);
                    i.putExtra("TYPE", "EQP");
                    i.putExtra("ID", value);
                    i.putExtra("fromScreen", "EQP");
                    i.putExtra("DISPLAY", "Equipment");
                    startActivity(i);
                    finish();

                }
            });

        }
    }

    private void populateEquipmentList() {
        populateEquipmentList1();
    }

    /**
     * Loads the area's dehumidifier floor objects into the shared _alFObject field.
     */
    private void populateDehuList() {
        _alFObject = getDehus();
    }

    private void populateAMList() {
        _alFObject = getAirMovers();
    }

    private void populateScrubberList() {
        _alFObject = getScrubbers();
    }

    private void populateRMList() {
        _alFObject = getRescumeMats();
    }

    private void popuateOtherList() {
        _alFObject = getOthers();
    }

    /**
     * Requires a real type. Position 0 ("All") shows a snackbar and adds nothing.
     */
    private void addEquipment() {
        if (_spnEqupTypes.getSelectedItemPosition() > 0) {
            addEquipment(_spnEqupTypes.getSelectedItemPosition());
        } else {
            Utils.showAlertSnackbar(findViewById(R.id.lLE2),"Please select an equipment type", 0);
        }
    }

    /**
     * Air movers, rescue mats and other items go through AddPopupDialog. Dehumidifiers and
     * scrubbers open their own activities.
     */
    private void addEquipment(int value) {
        switch (value) {
        case AIRMOVER:
            addOthers(value);
            break;
        case DEHU:
            addDehu();
            break;
        case SCRUBBER:
            addScrubbers();
            break;
        case RESCUEMATS:
            addOthers(value);
            break;
        case OTHERS:
            addOthers(value);
            break;
        }
    }

    /**
     * For OTHERS, the list of other-equipment sub types is checked first, and an empty list stops
     * the add with a snackbar. An IndexOutOfBoundsException thrown while the dialog shows is
     * reported with the same message.
     */
    private void addOthers(int value) {
        if (value == OTHERS) {

            alOtherItems = GenericDAO.getOtherEquipments(false);
            if (alOtherItems == null || alOtherItems.size() == 0) {
                Utils.showAlertSnackbar(findViewById(R.id.lLE2),"Sub type not found for selected equipment type", 0);
                return;
            }
        }
        ad = new AddPopupDialog(this, value);
        try {
            ad.show();
        } catch (IndexOutOfBoundsException e) {
            Utils.showAlertSnackbar(findViewById(R.id.lLE2),"Sub type not found for selected equipment type", 0);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void addRescueMats() {
        addOthers(RESCUEMATS);
    }

    /**
     * For a dry area, requires that the area belongs to a chamber whose dry-out is not confirmed.
     * It then opens BLEActivity with the area's level, name and chamber id. Here dcGuid holds the
     * area id and lossId holds the chamber id returned for it. An id that is not a dry area is
     * passed through with getLevelId and empty name and chamber.
     */
    private void addBluetoothDevice() {
        DryArea dryArea = GenericDAO.getDryArea(_selectedDaGuid, "1");
        if (dryArea != null) {
            String dcGuid = _selectedDaGuid;
            String lossId = GenericDAO.getDryingChamberGuidByAreaId(dcGuid);
            if (!GenericDAO.isAreaAddedToChamber(dcGuid, lossId)) {
                Utils.showSuccessMessage(EquipmentAddActivity4.this,
                        "Selected area doesn't belong to any drying chamber");
                return;
            }
            if (GenericDAO.isDryOutConfirmed(lossId)) {
                Utils.showMessage1(
                        EquipmentAddActivity4.this,
                        "Dry out has been confirmed for the drying chamber to which the selected area belongs");
                return;
            }
            Intent i = new Intent(EquipmentAddActivity4.this,BLEActivity.class);
             // The level, area name and chamber id are also kept in fields for later use by this
             // activity.
             _dlGuid = dryArea.get_parent_id_tx();
            i.putExtra("levelGuid",_dlGuid);
            i.putExtra("areaGuid", _selectedDaGuid);
             _areaName = dryArea.get_area_nm();
            i.putExtra("areaName", _areaName);
            i.putExtra("fromScreen","EQP");
            _chamberGuid = lossId;
            i.putExtra("chamberid", lossId);
            startActivity(i);
        } else {
            Intent i = new Intent(EquipmentAddActivity4.this,BLEActivity.class);
            i.putExtra("levelGuid",getLevelId());
            i.putExtra("areaGuid", _selectedDaGuid);
            i.putExtra("areaName", "");
            i.putExtra("fromScreen","EQP");
            i.putExtra("chamberid", "");
            startActivity(i);
        }

    }

    /**
     * Follows the same checks and extras as addBluetoothDevice but opens AddScrubbersActivity.
     */
    private void addScrubbers() {
        DryArea dryArea = GenericDAO.getDryArea(_selectedDaGuid,"1");
        if (dryArea != null) {
            String dcGuid = _selectedDaGuid;
            String lossId = GenericDAO.getDryingChamberGuidByAreaId(dcGuid);
            if (!GenericDAO.isAreaAddedToChamber(dcGuid, lossId)) {
                Utils.showSuccessMessage(EquipmentAddActivity4.this,
                        "Selected area doesn't belong to any drying chamber");
                return;
            }
            if (GenericDAO.isDryOutConfirmed(lossId)) {
                Utils.showMessage1(EquipmentAddActivity4.this,
                        "Dry out has been confirmed for the drying chamber to which the selected area belongs");
                return;
            }
            Intent i = new Intent(EquipmentAddActivity4.this,AddScrubbersActivity.class);
             _dlGuid = dryArea.get_parent_id_tx();
            i.putExtra("levelGuid",_dlGuid);
            i.putExtra("areaGuid", _selectedDaGuid);
             _areaName = dryArea.get_area_nm();
            i.putExtra("areaName", _areaName);
            i.putExtra("fromScreen","EQP");
            _chamberGuid = lossId;
            i.putExtra("chamberid", lossId);
            startActivity(i);
        } else {
            Intent i = new Intent(EquipmentAddActivity4.this,AddScrubbersActivity.class);
            i.putExtra("levelGuid",getLevelId());
            i.putExtra("areaGuid", _selectedDaGuid);
            i.putExtra("areaName", "");
            i.putExtra("fromScreen","EQP");
            i.putExtra("chamberid", "");
            startActivity(i);
        }
    }

    /**
     * Runs the chamber and dry-out checks for a dry area only. It then opens
     * DetailedRecommendationActivity in detailed mode for this area, and an id that is not a dry
     * area skips the checks.
     */
    private void addDehu() {
        DryArea dryArea = GenericDAO.getDryArea(_selectedDaGuid, "1");
        if (dryArea != null) {
            String dcGuid = _selectedDaGuid;
            String lossId = GenericDAO.getDryingChamberGuidByAreaId(dcGuid);
            if (!GenericDAO.isAreaAddedToChamber(dcGuid, lossId)) {
                Utils.showSuccessMessage(EquipmentAddActivity4.this,
                        "Selected area doesn't belong to any drying chamber");
                return;
            }
            if (GenericDAO.isDryOutConfirmed(lossId)) {
                Utils.showAlertSnackbar(findViewById(R.id.lLE2),
                        "Dry out has been confirmed for the drying chamber to which the selected area belongs", 0);
                return;
            }
        }
        Intent intent = new Intent(this, DetailedRecommendationActivity.class);
        intent.putExtra("AREAID", _selectedDaGuid);
        intent.putExtra("MODE", DETAILED_RECOM);
        startActivity(intent);

    }

    /**
     * The type keys passed to GenericDAO ("AirMover", "OTHER", "UNKNOWN", "Dehu", "Scrubbers",
     * "RescueMats") select which floor objects of the area are returned.
     */
    private ArrayList<FloorObject> getAirMovers() {
        return GenericDAO.getDehusOrAirMoversOrRescueMates(_selectedDaGuid,
                "AirMover");
    }

    private ArrayList<FloorObject> getOthers() {
        return GenericDAO.getDehusOrAirMoversOrRescueMates(_selectedDaGuid,
                "OTHER");
    }

    private ArrayList<FloorObject> getUnknownTypes() {
        return GenericDAO.getDehusOrAirMoversOrRescueMates(_selectedDaGuid,
                "UNKNOWN");
    }

    private ArrayList<FloorObject> getDehus() {
        return GenericDAO.getDehusOrAirMoversOrRescueMates(_selectedDaGuid,
                "Dehu");
    }

    private ArrayList<FloorObject> getScrubbers() {
        return GenericDAO.getDehusOrAirMoversOrRescueMates(_selectedDaGuid,
                "Scrubbers");
    }

    private ArrayList<FloorObject> getRescumeMats() {
        return GenericDAO.getDehusOrAirMoversOrRescueMates(_selectedDaGuid,
                "RescueMats");
    }

    /**
     * Bottom-sheet dialog for adding air movers, rescue mats or other items, chosen by the
     * position constant passed in. Its own addEquipment and alOtherItems hide the outer ones with
     * the same names.
     */
    class AddPopupDialog extends Dialog {
        private TextView _tvMsg, _tvAct;
        private Spinner _spnAmType;
        private EditText _etCount, _etStDate, _etLabel;
        private TableRow _trAmRow, _trLabelRow, _trAm;
        private TableRow tableRowComp;
        private Button _tvAmax, _tvAMin, _btnOk, _btnCancel;
        private TableRow _trCount;
        private String currentDateUnformatted;
        private Activity _act;
        private int _airMaxValue, _selectedChoice;
        ArrayList<MtOtherEquipments> alOtherItems;

        public AddPopupDialog(Activity act, int selectedValue) {
            super(act);
            _act = act;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.ampopupdialog);
            Window window = getWindow();
            window.getAttributes().windowAnimations = R.style.DialogAnimation_2;
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            this._selectedChoice = selectedValue;
            initializeDialogComponents();
            UIUtils.getDisplayMetrics(_act);

            // The type row is shown only for AIRMOVER and OTHERS. For air movers, the min/max
            // panel and count row appear only in a dry area.
            _trAmRow.setVisibility(View.VISIBLE);
            _trLabelRow.setVisibility(View.GONE);
            if (_selectedChoice != AIRMOVER && _selectedChoice != OTHERS) {
                _trAmRow.setVisibility(View.GONE);
                this.tableRowComp.setVisibility(View.GONE);
            } else if (_selectedChoice == AIRMOVER) {
                DryArea dryArea = GenericDAO.getDryArea(_selectedDaGuid, "1");
                if (dryArea != null) {
                    tableRowComp.setVisibility(View.VISIBLE);

                    _trCount.setVisibility(View.VISIBLE);
                } else {
                    tableRowComp.setVisibility(View.GONE);

                    _trCount.setVisibility(View.GONE);
                }
            }
            // The start field defaults to the current time in getTime's 12-hour form.
            // currentDateUnformatted keeps the 24-hour variant.
            final Calendar calendar = Calendar.getInstance();
            String currentDateTime = getCurrentDateTime(calendar);
            currentDateUnformatted = getCurrentDateTimeUnformatted(calendar);

            _etStDate.setText(currentDateTime);
            _etStDate.setTextColor(Color.BLACK);
            TextView tvDisclaimer = (TextView) findViewById(R.id.textDisclaimer);
            String disclaimerText = Utils.getDisclaimerText(EquipmentAddActivity4.this);
            tvDisclaimer.setText("Disclaimer:" + disclaimerText);
            _etStDate.setImeOptions(EditorInfo.IME_ACTION_NONE);
            // ACTION_DOWN opens a DateTimePopup on the field and returns true, so the touch is
            // consumed. The listener is set only on _etStDate, so the first branch of the choice
            // always runs.
            _etStDate.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        EditText editText = (EditText) v;
                        DateTimePopup dp = editText == _etStDate ? new DateTimePopup(
                                EquipmentAddActivity4.this, editText,
                                0, "", false)
                                : new DateTimePopup(
                                        EquipmentAddActivity4.this, editText,
                                        0, "", true);
                        dp.show();
                        return true;
                    }
                    return false;
                }
            });

            // For air movers in a dry area, the required maximum and minimum and the current count
            // are shown. When either limit is empty, the constructor returns before setting the
            // title or the min/max panel.
            if (_selectedChoice == AIRMOVER) {
                _tvMsg.setText("Air Mover#");
                _tvMsg.setTextColor(Color.BLACK);
                DryArea dryArea = GenericDAO.getDryArea(_selectedDaGuid, "1");
                if (dryArea != null) {
                    String amCountMax = "";
                    try {
                        amCountMax = getAirMax();
                    } catch (Throwable t) {

                    }
                    String amCountMin = "";
                    try {
                        amCountMin = getAirMin();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    if (StringUtil.isEmpty(amCountMax) || StringUtil.isEmpty(amCountMin)) {
                        return;
                    }
                    setTitle("Air mover(s)");
                    this._trAm.setVisibility(View.VISIBLE);
                    _tvAmax.setText(amCountMax);
                    _tvAmax.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the maximum or minimum copies that number into the count
                            // field.
                            _etCount.setText(_tvAmax.getText().toString());
                        }
                    });
                    _tvAMin.setText(amCountMin);
                    _tvAMin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            _etCount.setText(_tvAMin.getText().toString());
                        }
                    });
                    int amCount = GenericDAO.getAmCount(dryArea.get_guid_tx());
                    _tvAct.setText(amCount + "");
                }
            }

        }

        /**
         * Binds views and the type spinner. OK calls this dialog's own addEquipment, then updates
         * the loss timestamp, rebuilds the outer list and dismisses.
         */
        private void initializeDialogComponents() {
            tableRowComp = (TableRow) findViewById(R.id.tableRowAirMov);

            _tvMsg = (TextView) findViewById(R.id.TextView01);
            _etCount = (EditText) findViewById(R.id.EditTextAmCount);
            _etStDate = (EditText) findViewById(R.id.EditTextStDate);
            _spnAmType = (Spinner) findViewById(R.id.Spinner01);
            _trAmRow = (TableRow) findViewById(R.id.TableRow03);
            _trLabelRow = (TableRow) findViewById(R.id.TableRow05);
            _trCount = (TableRow) findViewById(R.id.TableRow01);
            _etLabel = (EditText) findViewById(R.id.EditTextLbl);
            _btnOk = (Button) findViewById(R.id.Button01);
            setValuesInSpinner();

            _btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addEquipment();
                    Utils.updateLossTimeStamp(CachedInfo._lossId);
                    populateEquipmentList();
                    dismiss();
                }
            });
            _btnCancel = (Button) findViewById(R.id.ButtonCancel);
            _btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Uses the same view id as tableRowComp, so both fields point to one row. It starts
            // hidden, and the constructor shows it again when air mover limits are found.
            this._trAm = (TableRow) findViewById(R.id.tableRowAirMov);
            this._tvAmax = (Button) findViewById(R.id.buttonAmax);
            this._tvAMin = (Button) findViewById(R.id.buttonAmin);
            this._tvAct = (TextView) findViewById(R.id.textViewAct);
            this._trAm.setVisibility(View.GONE);
        }

        /**
         * Air movers get "Axial", "Centrifugal", "Other". OTHERS gets "type(name)" labels, which
         * createOtherEquipmentRecord later splits on the parentheses. Preselection: a configured
         * "Axial" picks index 0, any other configured value picks 1, and no configuration picks 1
         * when there is more than one entry.
         */
        public void setValuesInSpinner() {
            String[] arr = { "Axial", "Centrifugal", "Other" };
            if (_selectedChoice == OTHERS) {
                alOtherItems = GenericDAO.getOtherEquipments(false);
                if (alOtherItems != null && alOtherItems.size() > 0) {
                    int j = 0;
                    arr = new String[alOtherItems.size()];
                    for (MtOtherEquipments oe : alOtherItems) {
                        arr[j++] = oe.get_equipTypeNm() + "("
                                + oe.get_equipNm() + ")";
                    }

                } else {
                    // An empty sub type list returns before any adapter is set on the spinner.
                    Utils.showAlertSnackbar(findViewById(R.id.lLE2),"Sub items not found for the selected equipment", 0);
                    return;
                }
            }
            final ArrayAdapter<String> ad = new ArrayAdapter<String>(
                    EquipmentAddActivity4.this, R.layout.spinner_text, arr);
            ad.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            this._spnAmType.setAdapter(ad);
            String eqpName = getAmNameFromConfig();
            if (!StringUtil.isEmpty(eqpName)) {
                if ("Axial".equalsIgnoreCase(eqpName)) {
                    _spnAmType.setSelection(0);
                } else {
                    _spnAmType.setSelection(1);
                }
            } else {
                if (_spnAmType.getCount() > 1) {
                    _spnAmType.setSelection(1);
                } else {
                    _spnAmType.setSelection(0);
                }
            }
        }

        /**
         * The user's configured air mover type (TYPE 'AM') for SupervisorInfo.supervisor_id, or ""
         * when none is set or the query fails.
         */
        private String getAmNameFromConfig() {
            String[] args = { SupervisorInfo.supervisor_id };
            String val = "";
            Cursor c = null;
            try {
                c = DBInitializer
                        .getDbHelper()
                        .getWritableDatabase()
                        .rawQuery(
                                "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID=? AND TYPE='AM'",
                                args);
                if (c.moveToNext()) {
                    val = c.getString(0);
                    val = StringUtil.isEmpty(val) ? "" : val;
                }
            } catch (Throwable t) {

            }
            GenericDAO.closeCursor(c);
            return val;
        }

        /**
         * Unpadded month, day and minute with 12-hour time: 14:05 gives "2:5:00 PM", and midnight
         * gives an hour of "00".
         */
        private String getCurrentDateTime(Calendar calendar) {
            String currDate = (calendar.get(Calendar.MONTH) + 1) + "-"
                    + calendar.get(Calendar.DATE) + "-"
                    + calendar.get(Calendar.YEAR);
            String time = getTime(calendar);

            currDate += " " + time;
            return currDate;
        }

        private String getCurrentDateTimeUnformatted(Calendar calendar) {
            String currDate = (calendar.get(Calendar.MONTH) + 1) + "-"
                    + calendar.get(Calendar.DATE) + "-"
                    + calendar.get(Calendar.YEAR);
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);

            String time = getTimeUnformatted(currentHour, currentMinute);

            currDate += " " + time;
            return currDate;
        }

        private String getTime(Calendar calendar) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            return hour == 0 ? "00:" + calendar.get(Calendar.MINUTE) + ":00"
                    + " AM" : hour == 12 ? "12:" + calendar.get(Calendar.MINUTE)
                    + ":00" + " PM" : hour > 12 ? hour - 12 + ":"
                    + calendar.get(Calendar.MINUTE) + ":00" + " PM" : hour
                    + ":" + calendar.get(Calendar.MINUTE) + ":00" + " AM";
        }

        /**
         * Air movers: the count comes from the field and is 1 when it cannot be parsed; the
         * maximum is 0 when it cannot be parsed. In a dry area, a new total at or below the
         * maximum updates the area count and creates the records. With maximum 6 and 4 present,
         * adding 2 passes, while adding 3 (total 7) opens the note prompt instead. Outside a dry
         * area there is no limit.
         */
        private void addEquipment() {
            int amCount = 1;
            int actualCount = 0;
            if (_selectedChoice == AIRMOVER) {
                try {
                    try {
                        amCount = Integer.parseInt(_etCount.getText().toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    int airMax;
                    try {
                        airMax = Integer.parseInt(getAirMax());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        airMax = 0;
                    }
                    DryArea dryArea = GenericDAO.getDryArea(_selectedDaGuid, "1");
                    if (dryArea != null) {
                        try {
                            actualCount = GenericDAO.getAmCount(_selectedDaGuid);
                        } catch (Throwable t) {
                            t.printStackTrace();
                            actualCount = 0;
                        }
                        if (amCount + actualCount <= airMax) {
                            updateDryAreaAmCount(amCount + actualCount);
                            String orgFName = getAmObjectName();
                            String tmp = orgFName;
                            ArrayList<String> queries = new ArrayList<String>();
                            for (int j = 0; j < amCount; j++) {
                                createAmRecord(_etStDate.getText().toString(),
                                        _spnAmType.getSelectedItem().toString(),
                                        tmp);
                                // Names follow on from the area's last object: when
                                // getAmObjectName gives "A5", three records become A5, A6 and A7.
                                tmp = getObjectName(tmp);
                            }
                            new ParsingUtil().doBulkInsert(queries);
                        } else {
                            showExceptionPopup(amCount + actualCount, amCount);
                        }
                    } else {
                        String orgFName = getAmObjectName();
                        String tmp = orgFName;
                        ArrayList<String> queries = new ArrayList<String>();
                        for (int j = 0; j < amCount; j++) {
                            createAmRecord(_etStDate.getText().toString(),
                                    _spnAmType.getSelectedItem().toString(), tmp);
                            tmp = getObjectName(tmp);
                        }
                        new ParsingUtil().doBulkInsert(queries);
                    }
                } catch (Throwable t) {

                }
            } else if (_selectedChoice == RESCUEMATS) {
                createRmRecord("");
            } else {
                // Other items: one floor object, then a line item for the chosen other equipment.
                // The spinner position indexes this dialog's own alOtherItems.
                createOtherEquipmentRecord(_spnAmType.getSelectedItem()
                        .toString(), _spnAmType);
                EquipmentUtils
                        .createLineItemRecord(
                                alOtherItems.get(
                                        _spnAmType.getSelectedItemPosition())
                                        .get_guidTx(), _selectedDaGuid);
            }
        }

        /**
         * Saving above the air mover maximum needs a non-empty note. With a note, it stores a
         * comment, sets the area count to the new total and creates the records. An empty note
         * only shows "Note is mandatory", and nothing is saved.
         */
        private void showExceptionPopup(final int presentActualValue,
                final int amCount) {
            final EditText tv = new EditText(EquipmentAddActivity4.this);
            AlertDialog.Builder adb = new AlertDialog.Builder(
                    EquipmentAddActivity4.this);
            String msg = "Adding air mover to this room will exceed the maximum\n"
                    + "air mover required for this room and does not meet\n"
                    + "the IICRC standard.  Please provide a note if you wish to save";

            adb.setMessage(msg);
            adb.setView(tv);
            adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (!StringUtil.isEmpty(tv.getText().toString())) {
                        createComments(tv.getText().toString());
                        updateDryAreaAmCount(presentActualValue);

                        String orgFName = getAmObjectName();
                        String tmp = orgFName;
                        ArrayList<String> queries = new ArrayList<String>();
                        for (int j = 0; j < amCount; j++) {
                            createAmRecord(
                                    _etStDate.getText().toString(),
                                    _spnAmType.getSelectedItem()
                                            .toString(), tmp);
                            tmp = getObjectName(tmp);
                        }
                        new ParsingUtil().doBulkInsert(queries);
                        populateEquipmentList();
                    } else {
                        Utils.showMessage1(
                                EquipmentAddActivity4.this,
                                "Note is mandatory");
                    }
                }
            });
            adb.setNegativeButton("No", null);
            adb.show();
        }

        private void createComments(String comment) {
            Utils.createComments(comment, "", "AirMoverMessage");
        }

        private String getCurrentDate() {
            Calendar c = Calendar.getInstance();
            return StringUtil.formatDate(c.getTimeInMillis());
        }

        /**
         * Adds with whatever the dialog currently holds, updates the loss timestamp and closes.
         */
        public void submitAction(String comment) {
            addEquipment();

            Utils.updateLossTimeStamp(CachedInfo._lossId);
            dismiss();
        }

    }

    /**
     * Second equipment dialog with a six-entry type spinner. Its fields shadow the outer
     * _selectedDehuType, dcCft, _alDehus, _lastId, x and y.
     */
    class EquipDialog extends Dialog {

        private String _lgrName;
        private Spinner eqp, eqptyp, dehutyp2, actyp;
        private LinearLayout lnDataRow;
        private TableRow amrow, dehurow, acrow;
        private static final int DEHU_TYPE_LGR = 1, DEHU_TYPE_DESSICANT = 2;
        private int _selectedDehuType;
        private int dcCft;
        private ArrayList<LgrHumidity> _alDehus;
        private ArrayList<MtEquipments> _alDehu;
        private Activity _act;
        private String _lastId;
        private Button _btnset;
        int _selectedChoice;
        private String _dcGuid;
        private String _maxClsId;
        float x = -1, y = -1;
        EquipmentAddActivity4 eqpAct = (EquipmentAddActivity4) _act;

        public EquipDialog(Context context, final String selId) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.eqpment);
            eqp = (Spinner) findViewById(R.id.spinner71);
            eqptyp = (Spinner) findViewById(R.id.Spinner01);
            dehutyp2 = (Spinner) findViewById(R.id.spinner20);
            actyp = (Spinner) findViewById(R.id.spinner16);
            String areaId = _selId;

            // In a dry area, opening the dialog writes to the database: the loss factors are
            // copied to the chamber and its areas. _maxClsId is set before updateDryingFactors
            // because getClassFactor reads it.
            DryArea da = GenericDAO.getDryArea(_selectedDaGuid, "1");
            if (da != null) {
                _dcGuid = GenericDAO.getDryingChamberGuidByAreaId(da
                        .get_guid_tx());
                try {
                    _maxClsId = StringUtil.toString(GenericDAO
                            .getMaxClassIdFromDryAreaUnderDc(_dcGuid, "1"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateDryingFactors(_dcGuid);
                dcCft = getDcCft(da.get_guid_tx());
            }
            _btnset = (Button) findViewById(R.id.Button11);
            _btnset.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    addtoeqp();
                }
            });

            amrow = (TableRow) findViewById(R.id.TableRow03);
            dehurow = (TableRow) findViewById(R.id.TableRow05);
            acrow = (TableRow) findViewById(R.id.TableRow04);
            setValuesInSpinner();
            populateDehuList2();
            populateDehuList();
            populateSpinner1();
        }

        /**
         * Copies the loss's indexes and factors, plus the class factor, into the chamber row and
         * each of its areas. A failure anywhere, including a non-numeric class id in
         * getClassFactor, skips the update.
         */
        private void updateDryingFactors(String dcGuid) {
            String[] args = { CachedInfo._lossId };
            Cursor c = null;
            try {
                c = DBInitializer
                        .getDbHelper()
                        .getWritableDatabase()
                        .rawQuery(
                                "SELECT BOD_INDEX,BC_INDEX,HVAC_INDEX,WC_INDEX,TBE_INDEX,BOD_FACTOR,BC_FACTOR,HVAC_FACTOR,WEATHER_FACTOR,DTL_DEHHU_CALC  FROM LOSS WHERE GUID_TX=?",
                                args);
                ContentValues cv = new ContentValues();
                if (c.moveToNext()) {
                    cv.put("BOD_INDEX", c.getString(0));
                    cv.put("BC_INDEX", c.getString(1));
                    cv.put("HVAC_INDEX", c.getString(2));
                    cv.put("WC_INDEX", c.getString(3));
                    cv.put("TBE_INDEX", c.getString(4));
                    cv.put("BOD_FACTOR", c.getString(5));
                    cv.put("BC_FACTOR", c.getString(6));
                    cv.put("HVAC_FACTOR", c.getString(7));
                    cv.put("WEATHER_FACTOR", c.getString(8));
                    cv.put("CLASS_FACTOR", getClassFactor());
                    cv.put("DTL_DEHHU_CALC", c.getString(9));
                    updateDcProprties(_dcGuid, cv);
                }
            } catch (Throwable t) {

            }
            GenericDAO.closeCursor(c);
        }

        /**
         * Looks up the chamber by the field _dcGuid. A missing chamber throws inside the try, and
         * nothing is written.
         */
        private void updateDcProprties(String dcGuid, ContentValues cv) {
            DryChamber dc = GenericDAO
                    .getDryChamber(_dcGuid, "1");
            try {
                DBInitializer
                        .getDbHelper()
                        .updateRowsWithArgs("DRY_CHAMBER", cv, "GUID_TX=?",
                                dc.get_guid_tx());
                updateDryAreaProperties(dc.get_guid_tx(), cv);
            } catch (Throwable t) {

            }
        }

        /**
         * One update per area in the chamber. A failure on one area does not stop the others.
         */
        private void updateDryAreaProperties(String dcGuid, ContentValues cv) {
            ArrayList<DryChamberArea> areas = GenericDAO
                    .getDryChamberAreas(dcGuid, "1");
            for (DryChamberArea da : areas) {
                try {
                    DBInitializer
                            .getDbHelper()
                            .updateRowsWithArgs("DRY_AREA", cv, "GUID_TX=?",
                                    da.get_area_id_tx());
                } catch (Throwable t) {

                }
            }
        }

        /**
         * Defaults to 1. The active CLASS factor for the chamber's highest class id replaces it.
         * parseInt is outside the try, so a non-numeric id throws to the caller.
         */
        private float getClassFactor() {
            float f = 1;
            if (!StringUtil.isEmpty(_maxClsId)) {
                int classId = Integer.parseInt(_maxClsId);
                String[] args = { "" + classId };
                Cursor cursor = null;
                try {
                    cursor = DBInitializer
                            .getDbHelper()
                            .getWritableDatabase()
                            .rawQuery(
                                    "SELECT FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS  WHERE DEHU_FACTOR='CLASS' AND FACTOR_ITEM_ID=? AND ACTIVE=1",
                                    args);
                    if (cursor.moveToNext()) {
                        f = cursor.getFloat(0);
                    }
                } catch (Throwable e) {
                }
                GenericDAO.closeCursor(cursor);
            }
            return f;
        }

        /**
         * Same labels and preselection rules as AddPopupDialog.setValuesInSpinner, applied to
         * eqptyp.
         */
        public void setValuesInSpinner() {

            String[] arr = { "Axial", "Centrifugal", "Other" };
            if (_selectedChoice == OTHERS) {
                alOtherItems = GenericDAO.getOtherEquipments(false);
                if (alOtherItems != null && alOtherItems.size() > 0) {
                    int j = 0;
                    arr = new String[alOtherItems.size()];
                    for (MtOtherEquipments oe : alOtherItems) {
                        arr[j++] = oe.get_equipTypeNm() + "("
                                + oe.get_equipNm() + ")";
                    }

                } else {
                    Utils.showAlertSnackbar(findViewById(R.id.lLE2),"Sub items not found for the selected equipment", 0);
                    return;
                }
            }
            final ArrayAdapter<String> ad = new ArrayAdapter<String>(
                    EquipmentAddActivity4.this, R.layout.spinner_text, arr);
            ad.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            this.eqptyp.setAdapter(ad);
            String eqpName = getAmNameFromConfig();
            if (!StringUtil.isEmpty(eqpName)) {
                if ("Axial".equalsIgnoreCase(eqpName)) {
                    eqptyp.setSelection(0);
                } else {
                    eqptyp.setSelection(1);
                }
            } else {
                if (eqptyp.getCount() > 1) {
                    eqptyp.setSelection(1);
                } else {
                    eqptyp.setSelection(0);
                }
            }

        }

        /**
         * Total cubic feet of the area's chamber, or 0 when the area is in no chamber.
         */
        private int getDcCft(String areaGuid) {
            String dcGuid = GenericDAO.getDryingChamberGuidByAreaId(areaGuid);
            if (!StringUtil.isEmpty(dcGuid)) {
                return (int) GenericDAO.getTotalCftForDc(dcGuid);
            }
            return 0;
        }

        private String getAmNameFromConfig() {
            String[] args = { SupervisorInfo.supervisor_id };
            String val = "";
            Cursor c = null;
            try {
                c = DBInitializer
                        .getDbHelper()
                        .getWritableDatabase()
                        .rawQuery(
                                "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID=? AND TYPE='AM'",
                                args);
                if (c.moveToNext()) {
                    val = c.getString(0);
                    val = StringUtil.isEmpty(val) ? "" : val;
                }
            } catch (Throwable t) {

            }
            GenericDAO.closeCursor(c);
            return val;
        }

        private void addtoeqp() {
            if (eqp.getSelectedItemPosition() >= 0) {
                addtoeqp(eqp.getSelectedItemPosition());
            }
        }

        /**
         * Positions here follow populateSpinner1, where 3 is AirScrubbers and 4 is RescueMats,
         * unlike the outer constants. Other positions do nothing.
         */
        private void addtoeqp(int value) {
            switch (value) {
            case 3:
                addac();
                buildScrubberList(lnDataRow);
                break;
            case 4:
                createRmRecord("");
                break;
            }
        }
        

        private void buildScrubberList(LinearLayout lnrDataRow) {
            _alFObject = getScrubbers();
            if (_alFObject != null && _alFObject.size() > 0) {
                for (FloorObject fo : _alFObject) {
                    TableRow tr = new TableRow(EquipmentAddActivity4.this);
                    alEqpGuids.add(fo.get_uniqueId());
                    StringBuilder tvText = new StringBuilder();
                    String name = GenericDAO.getDehuNameByDlogGuid(fo
                            .get_uniqueId());
                    String tmp = fo.get_name();
                    if (StringUtil.isEmpty(name)) {
						FloorObjectProperties fop = GenericDAO.getFloorObjectProperty(fo.get_uniqueId(), "SubType");
						if (fop != null) {
							name = StringUtil.toString(fop.get_propertyValue());
						}
					}

                    tvText.append("<b>" + "&#160;&#160;" + tmp + "</b>&#160;( "
                            + StringUtil.toString(name) + " )");

                    addStarStopTimeTableRow(tr, lnrDataRow, tvText,
                            fo.get_uniqueId());
                    addControlPanel(lnrDataRow, fo.get_uniqueId());

                }
            }
        }

        /**
         * Same start/stop text and dry-out markers as CustomAdapter's version, without the
         * unknown-type prompt or a returned view.
         */
        public void addStarStopTimeTableRow(TableRow tr,
                LinearLayout lnrLayout, final StringBuilder tvText,
                final String value) {
            boolean startLate = false;
            FloorObjectProperties fop = GenericDAO.getFloorObjectProperty(
                    value, "StartedAt");
            if (fop != null) {
                String startTime = StringUtil.toString(fop
                        .get_propertyValue());
                if (!StringUtil.isEmpty(startTime)) {
                    startTime = startTime.replaceAll("-", "/");
                    tvText.append("<br/><br/><font color=\"blue\"> &#160;Started At: </font>"
                            + formatDate(startTime));
                    if (dryOutDate != null) {
                        Date dt = DateUtil.convertToDate(fop
                                .get_propertyValue());
                        if (dt.after(dryOutDate)) {
                            startLate = true;
                        }
                    }
                }
            }
            FloorObjectProperties fopStop = GenericDAO.getFloorObjectProperty(value, "StoppedAt");
            boolean stopLate = false;
            if (fopStop != null) {
                String stopTime = StringUtil.toString(fopStop
                        .get_propertyValue());
                if (!StringUtil.isEmpty(stopTime)) {
                    stopTime = stopTime.replaceAll("-", "/");

                    try {
                        stopTime = " <br/><font color=\"red\"> &#160;Stopped At: </font>"
                                + formatDate(stopTime);
                        if (dryOutDate != null) {
                            Date dt = DateUtil.convertToDate(fopStop
                                    .get_propertyValue());
                            if (dt.after(dryOutDate)) {
                                stopLate = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tvText.append(stopTime);
                }

            }
            tvText.append("<br>");
            TextView tv = new TextView(EquipmentAddActivity4.this);
            tv.setText(Html.fromHtml(tvText.toString()));
            tv.setTextColor(getResources().getColor(R.color.lt_black));
            tr.addView(tv);
            if (startLate) {
                String st = fop.get_propertyValue();
                tv.setError("The start time ("
                        + st
                        + ") of equipment cannot be after dry-out time ("
                        + DateUtil.formatTo12Hrs(dryOutDate));
                tv.setFocusable(true);
                tv.setFocusableInTouchMode(true);
                tv.setClickable(true);
            } else if (stopLate) {
                String st = fopStop.get_propertyValue();
                tv.setError("The stop time ("
                        + st
                        + ") of equipment cannot be after dry-out time ("
                        + DateUtil.formatTo12Hrs(dryOutDate));
                tv.setFocusableInTouchMode(true);
                tv.setFocusable(true);
                tv.setClickable(true);
            }
            lnrLayout.addView(tr);
        }

        /**
         * Same control strip as CustomAdapter.addControlPanel, except that the picture intent
         * carries no "DISPLAY" extra.
         */
        private void addControlPanel(LinearLayout lnrDataRow, final String value) {
            int sw = UIUtils.getDisplayMetrics(EquipmentAddActivity4.this).widthPixels / 5;
            int sh = Utils.convertDpeqvPix(EquipmentAddActivity4.this, 34);
            TableRow trControl = new TableRow(EquipmentAddActivity4.this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    Utils.convertDpeqvPix(EquipmentAddActivity4.this, 40));
            lp.gravity = Gravity.CENTER_VERTICAL;
            trControl.setLayoutParams(lp);
            trControl.setBackgroundResource(R.color.blue);
            lnrDataRow.addView(trControl);
            trControl.setVisibility(View.VISIBLE);
            TableRow.LayoutParams tb = new TableRow.LayoutParams(sw, sh);
            Button ivStart = new Button(EquipmentAddActivity4.this);
            ivStart.setText("Start");
            ivStart.setTextColor(Color.BLACK);
            ivStart.setTextSize(12);
            Button ivStop = new Button(EquipmentAddActivity4.this);
            ivStop.setText("Stop");
            ivStop.setTextColor(Color.BLACK);
            ivStop.setTextSize(12);
            Button ivReset = new Button(EquipmentAddActivity4.this);
            ivReset.setText("Reset");
            ivReset.setTextColor(Color.BLACK);
            ivReset.setTextSize(12);
            Button ivDelete = new Button(EquipmentAddActivity4.this);
            ivDelete.setText("");
            Button ivPicture = new Button(EquipmentAddActivity4.this);
            ivPicture.setText("");
            ivDelete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deletemr, 0, 0, 0);
            ivPicture.setCompoundDrawablesWithIntrinsicBounds(R.drawable.camera, 0, 0, 0);
            ivStart.setBackgroundResource(R.color.transparent);
            ivStop.setBackgroundResource(R.color.transparent);
            ivReset.setBackgroundResource(R.color.transparent);
            ivDelete.setBackgroundResource(R.color.transparent);
            ivPicture.setBackgroundResource(R.color.transparent);

            ivStart.setLayoutParams(tb);
            ivStop.setLayoutParams(tb);
            ivReset.setLayoutParams(tb);
            ivDelete.setLayoutParams(tb);
            ivPicture.setLayoutParams(tb);

            trControl.addView(ivStart);
            trControl.addView(ivStop);
            trControl.addView(ivReset);
            trControl.addView(ivDelete);
            trControl.addView(ivPicture);
            int tot = GenericDAO.getPictureCount(value);
            ivPicture.setText("" + tot);
            ivPicture.setTextColor(getResources().getColor(R.color.black));
            ivPicture.setPadding(0, 0, 0, 4);
            ivStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePopup2 dateStarted = new DatePopup2(
                            EquipmentAddActivity4.this, true, value);
                    dateStarted.show();
                }
            });

            ivStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePopup2 dateStopped = new DatePopup2(
                            EquipmentAddActivity4.this, false, value);
                    dateStopped.show();
                }
            });

            ivReset.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DBHelper dh = DBInitializer
                            .getDbHelper();
                    resetStopDate(value, dh);
                    populateEquipmentList1();
                }
            });
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DBHelper dh = DBInitializer
                            .getDbHelper();
                    showDeleteConfirmDialog(value, dh);
                    Utils.updateLossTimeStamp(CachedInfo._lossId);
                }
            });
            ivPicture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(EquipmentAddActivity4.this,PictureListsActivity.class);
                    i.putExtra("TYPE", "EQP");
                    i.putExtra("ID", value);
                    i.putExtra("fromScreen", "EQP");
                    startActivity(i);
                    finish();

                }
            });
        }

        /**
         * In a dry area, saves one record for each chamber of the loss that contains the area. An
         * area in two chambers gets two records. When no chamber matches, a snackbar is shown. An
         * id that is not a dry area is saved with no parent.
         */
        private void addac() {
            int isaded = 0;
            DryArea da = GenericDAO.getDryArea(_selectedDaGuid,"1");
            if (da != null) {
                if (GenericDAO.isDryingChamberExists(CachedInfo._lossId)) {
                    String lossId = CachedInfo._lossId;
                    ArrayList<DryChamber> dcs = null;
                    dcs = GenericDAO.getAllDryChamber(lossId);
                    for (int k = 0; k < dcs.size(); k++) {
                        if (GenericDAO.isAreaAddedToChamber(_selectedDaGuid,dcs.get(k).get_guid_tx())) {
                            saveDehuRecord(_selectedDaGuid, dcs.get(k).get_guid_tx());
                            Utils.updateLossTimeStamp(CachedInfo._lossId);
                            isaded = 1;
                        }
                    }
                    if (isaded == 0) {
                        Utils.showAlertSnackbar(findViewById(R.id.lLE2),"Selected area does not belong to any drying chamber", 0);
                        return;
                    }
                } else {
                    Utils.showAlertSnackbar(findViewById(R.id.lLE2),"Selected area does not belong to any drying chamber", 0);
                    return;
                }
            }else{//save scrubber for area
                saveDehuRecord(_selectedDaGuid, "");
                Utils.updateLossTimeStamp(CachedInfo._lossId);
            }
        }

        private void saveInfo() {
            if (dehutyp2.getSelectedItemPosition() > 0) {

                saveDehuRecord(_selectedDaGuid, _dcGuid);
                populateEquipmentList1();
            }

        }

        /**
         * Places the new floor object. A given drop point is divided by 12. Otherwise it is offset
         * from the last object by id×1.1, and desiccants are shifted up 2. With last left 10, top
         * 20 and id 3 for type D, this gives left 13 and top 23. When the last object is missing
         * or unparsable, left and top stay 0.
         */
        private void makeEntryToFloorObject(String guid, int id) {
            String type = _selectedDehuType == DEHU_TYPE_LGR ? "D" : "C";
            FloorObject fo = GenericDAO.getLeftAndTop(_selectedDaGuid);
            int leftVal = 0, topVal = 0;
            if (x != -1 && y != -1) {
                leftVal = (int) (x / 12);
                topVal = (int) (y / 12);
            } else {
                double space = StringUtil.toString(type).startsWith("D") ? 0 : -2;
                try {
                    leftVal = (int) Double.parseDouble(fo.get_leftValue());
                    double top = Double.parseDouble(fo.get_topValue());
                    double offset = id * 1.1;
                    topVal = (int) ((int) top + offset + space);
                    leftVal = (int) (leftVal + offset);
                } catch (Exception e) {

                }
            }
            ContentValues values = new ContentValues();
            values.put("UniqueId", guid);
            // The name is the type letter followed by the number, for example "D3".
            values.put("Name", type + String.valueOf(id));
            values.put("Description", "");
            values.put("LeftValue", leftVal);
            values.put("TopValue", topVal);
            values.put("Width", "0");
            values.put("Height", "0");
            values.put("Type", "Equipment");
            values.put("ParentId", _selectedDaGuid);
            values.put("DIRTY", 1);

            DryArea da = GenericDAO.getDryArea(_selectedDaGuid, "1");
            String chamberId = da != null ? da.get_parent_id_tx()
                    : _selectedDaGuid;
            values.put("FloorId", chamberId);

            values.put("Length", "0");
            values.put("Active", "1");
            try {
                DBInitializer.getDbHelper().insertRow("FLOOROBJECT",
                        values);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("EquipmentType", "DEHUMIDIFIER");
                String realVal = Utils
                        .getEqpSubType(dehutyp2.getSelectedItem().toString());
                if (!StringUtil.isEmpty(realVal)) {
                    map.put("SubType", realVal);
                }
                Calendar calendar = Calendar.getInstance();
                String currDate = StringUtil.formatDateSlashFormatted(new Date(calendar.getTimeInMillis()));
                // StartedAt is left empty when a dry area's loss or chamber has dried out.
                // Otherwise it is set to now.
                map.put("StartedAt", da != null
                        && (GenericDAO.isLossDriedOut() || GenericDAO
                        .isChamberDriedOut(_dcGuid)) ? ""
                        : currDate);
                map.put("StoppedAt", "");
                makeEntryToFloorObjectProps(guid, chamberId, map);
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }

        private int getLastIdFromFo1() {
            int id = 0;
            FloorObject fo = GenericDAO
                    .getLastFloorObjectScrubbers(_selectedDaGuid);
            if (fo != null) {
                String name = StringUtil.toString(fo.get_name());
                if (name != null) {
                    try {
                        String ret = "";
                        int len = name.length();
                        for (int i = 0; i < len; i++) {
                            char c = name.charAt(i);
                            if (Character.isDigit(c)) {
                                ret = name.substring(i, name.length());
                                break;
                            }
                        }
                        id = Integer.parseInt(ret);
                    } catch (Throwable t) {

                    }
                }
            }
            return id;
        }

        /**
         * Spinner position 2 looks up "C" objects, 1 looks up "D", and any other position an empty
         * type.
         */
        private int getLastIdFromFo() {
            int id = 0;
            String type = eqp.getSelectedItemPosition() == 2 ? "C"
                    : eqp.getSelectedItemPosition() == 1 ? "D"
                    : "";
            FloorObject fo = GenericDAO.getLastFloorObjectDehu(_selectedDaGuid,
                    type);
            if (fo != null) {
                String name = StringUtil.toString(fo.get_name());
                if (name != null) {
                    try {
                        String ret = "";
                        int len = name.length();
                        for (int i = 0; i < len; i++) {
                            char c = name.charAt(i);
                            if (Character.isDigit(c)) {
                                ret = name.substring(i, name.length());
                                break;
                            }
                        }
                        id = Integer.parseInt(ret);
                    } catch (Throwable t) {

                    }
                }
            }
            return id;
        }

        private int getLastDehuId1(String lossId) {
            int val = 0;
            try {
                val = Integer
                        .parseInt(GenericDAO.getLastAirScubber(lossId));

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return val;
        }

        private int getLastDehuId(String lossId) {
            int val = 0;
            try {
                val = _selectedDehuType == DEHU_TYPE_LGR ? Integer
                        .parseInt(GenericDAO.getLastDehuId(lossId, "D")) : Integer
                        .parseInt(GenericDAO.getLastDehuId(lossId, "C"));

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return val;
        }

        /**
         * LOG_ID_NB is the current time in milliseconds, and LOG_NM is type plus number, for
         * example "D4". Insert failures are ignored.
         */
        private void makeEntryToDryLog(int _lastId1, String guid,
                String parentIdTx) {
            String type = _selectedDehuType == DEHU_TYPE_LGR ? "D" : "C";
            String dryingEquipId = type
                    + String.valueOf(_lastId1);
            ContentValues values = new ContentValues();
            values.put("LOG_ID_NB", Calendar.getInstance().getTimeInMillis());
            values.put("LOG_NM", dryingEquipId);
            values.put("LOG_CD", type);
            values.put("GUID_TX", guid);
            values.put("PARENT_ID_TX", parentIdTx);
            values.put("ACTIVE", "1");
            values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            values.put("CREATION_DT", StringUtil.getUTCTime2());
            DBHelper dh = DBInitializer.getDbHelper();
            try {
                dh.insertRow("DRY_LOG", values);
            } catch (Throwable t) {

            }

        }

        /**
         * dehuSelIndex indexes _alDehus directly. A value of -1 throws IndexOutOfBoundsException
         * to the caller before any DEHUS row is written.
         */
        private void makeEntryToDehus(int _lastId1, String parentId,
                int dehuSelIndex) {
            String objectId = StringUtil.getGuid();
            LgrHumidity lgh = _alDehus.get(dehuSelIndex);
            ContentValues values = new ContentValues();
            String type = _selectedDehuType == DEHU_TYPE_LGR ? "D" : "C";
            values.put("GUID_TX", objectId);
            values.put("PARENT_ID_TX", parentId);
            values.put("TYPE", type);
            values.put("NAME", lgh.get_lgr_nm());
            _lgrName = lgh.get_lgr_nm();
            values.put("NOTE", "");
            values.put("LGR_VALUE", lgh.get_ahm_nb());
            values.put("START_DEHU_READING", lgh.get_temp1());
            values.put("END_DEHU_READING", lgh.get_temp2());
            values.put("DEHU_ID", lgh.get_lgr_hum_id_nb());
            values.put("BARCODE", "");
            values.put("LABEL", "");
            DBHelper dh = DBInitializer.getDbHelper();
            try {
                dh.insertRow("DEHUS", values);
            } catch (Throwable t) {

            }
            EquipmentUtils.createLineItemRecord(lgh.get_lgr_guIdTx(),
                    _selectedDaGuid);
        }

        /**
         * Numbering: with no chamber it continues from the last scrubber floor object, otherwise
         * from the chamber's last air scrubber, then adds 1. With a chamber, DRY_LOG and DEHUS
         * rows are written before the floor object, all under one guid. An exception in either
         * skips the floor object.
         */
        private void saveDehuRecord(String selectedDaValue, String parentIdTx) {
            String guid = StringUtil.getGuid();
            int _lastId1 = 0;
            if (StringUtil.isEmpty(_dcGuid)) {
                _lastId1 = getLastIdFromFo1();
            } else {
                _lastId1 = getLastDehuId1(_dcGuid);
            }
            ++_lastId1;
            try {
                if (!StringUtil.isEmpty(_dcGuid)) {
                    makeEntryToDryLog(_lastId1, guid, _dcGuid);
                    makeEntryToDehus(_lastId1, guid, actyp
                            .getSelectedItemPosition() - 1);
                }
                makeEntryToFloorObject(guid, _lastId1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            _lastId = String.valueOf(_lastId1);
            return;
        }

        private void populateDehuList2() {
            _alDehu = GenericDAO.getAirScubbersType();
            if (_alDehu != null && _alDehu.size() > 0) {
                int len = _alDehu.size();
                String[] arr = new String[len + 1];
                arr[0] = "Select";
                for (int i = 0; i < len; i++) {
                    arr[i + 1] = _alDehu.get(i).get_equipNm();
                }
                ArrayAdapter<String> ad = new ArrayAdapter<String>(
                        EquipmentAddActivity4.this, R.layout.spinner_text, arr);
                ad.setDropDownViewResource(R.layout.simple_spinner_dropdown);
                actyp.setAdapter(ad);

            }

        }

        /**
         * Positions: 0 AirMover, 1 Dehumidifier (LGR), 2 Dessicant, 3 AirScrubbers, 4 RescueMats,
         * 5 Others. Positions 1 and 2 switch the dehumidifier type and reload that list.
         */
        private void populateSpinner1() {
            String strs[] = { "AirMover", "Dehumidifier", "Dessicant",
                    "AirScrubbers", "RescueMats", "Others" };
            ArrayAdapter<String> ad = new ArrayAdapter<String>(
                    EquipmentAddActivity4.this, R.layout.spinner_text, strs);
            ad.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            eqp.setAdapter(ad);
            eqp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                        int arg2, long arg3) {

                    if (arg2 == 0) {
                        amrow.setVisibility(View.VISIBLE);
                        dehurow.setVisibility(View.GONE);
                        acrow.setVisibility(View.GONE);

                    } else if (arg2 == 1) {
                        amrow.setVisibility(View.GONE);
                        dehurow.setVisibility(View.VISIBLE);
                        acrow.setVisibility(View.GONE);
                        _selectedDehuType = DEHU_TYPE_LGR;
                        populateDehuList();

                    } else if (arg2 == 2) {
                        amrow.setVisibility(View.GONE);
                        dehurow.setVisibility(View.VISIBLE);
                        acrow.setVisibility(View.GONE);
                        _selectedDehuType = DEHU_TYPE_DESSICANT;
                        populateDehuList();
                    } else if (arg2 == 3) {
                        amrow.setVisibility(View.GONE);
                        dehurow.setVisibility(View.GONE);
                        acrow.setVisibility(View.VISIBLE);

                    } else if (arg2 == 4) {
                        amrow.setVisibility(View.GONE);
                        dehurow.setVisibility(View.GONE);
                        acrow.setVisibility(View.GONE);
                    } else if (arg2 == 5) {
                        amrow.setVisibility(View.VISIBLE);
                        dehurow.setVisibility(View.GONE);
                        acrow.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }

        /**
         * Reloads dehutyp2 from the LGR or desiccant list. Position i+1 matches _alDehus index i,
         * and an empty list leaves only "Select".
         */
        private void populateDehuList() {
            if (_selectedDehuType == DEHU_TYPE_LGR) {
                _alDehus = GenericDAO.getDehusForLgrListDisplay();
            } else {
                _alDehus = GenericDAO.getDehusForDesiccantListDisplay();
            }

            if (_alDehus != null && _alDehus.size() > 0) {
                int len = _alDehus.size();
                String[] arr = new String[len + 1];
                arr[0] = "Select";
                for (int i = 0; i < len; i++) {
                    arr[i + 1] = _alDehus.get(i).get_lgr_nm();
                }
                ArrayAdapter<String> ad = new ArrayAdapter<String>(
                        EquipmentAddActivity4.this, R.layout.spinner_text, arr);
                ad.setDropDownViewResource(R.layout.simple_spinner_dropdown);
                dehutyp2.setAdapter(ad);
                dehutyp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
            } else {
                String[] arr = { "Select" };
                ArrayAdapter<String> ad = new ArrayAdapter<String>(
                        EquipmentAddActivity4.this, R.layout.spinner_text, arr);
                ad.setDropDownViewResource(R.layout.simple_spinner_dropdown);
                dehutyp2.setAdapter(ad);
            }
        }

    }

    /**
     * Yes removes the single item and rebuilds the list. No closes without changes.
     */
    private void showDeleteConfirmDialog(final String value, final DBHelper dh) {
        AlertDialog.Builder adb = new AlertDialog.Builder(
                EquipmentAddActivity4.this);
        adb.setTitle("Warning!!");
        adb.setMessage("Selected Equipment will be deleted ?");
        adb.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeEquipment(value, dh);
                        populateEquipmentList1();
                    }
                });
        adb.setNegativeButton("No", null);
        AlertDialog ad = adb.create();
        Window window = ad.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getAttributes().windowAnimations = R.style.DialogAnimation_2;
        ad.show();
    }

    /**
     * Refused with a snackbar when the item's log details hold readings. Otherwise an air mover
     * lowers the area count. Then the DRY_LOG row, the item's line items, its FLOOROBJECT row and
     * its properties are set inactive with DIRTY=1. If the floor object is missing, the DRY_LOG
     * change stays while the rest is skipped by the catch.
     */
    private void removeEquipment(String value, DBHelper dh) {
        if (!GenericDAO.isDryLogDetailHasReading(value)) {
            if (isAirMover(value)) {
                removeAm(value);
            }
            try {

                DBHelper dbHelper = DBInitializer
                        .getDbHelper();
                try {
                    dbHelper.tryExecuteWithArgs(
                            "UPDATE DRY_LOG SET ACTIVE='0' WHERE GUID_TX=?",
                            value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FloorObject fo = GenericDAO
                        .getFloorObject(value, "1");
                String parentId = fo.get_parentId();
                if (!StringUtil.isEmpty(parentId)) {
                    // Only its own line items, not the room's others: one per item of its model.
                    EquipmentsAddActivity.deactivateLineItems(dbHelper, value, parentId);
                }

                dbHelper.tryExecuteWithArgs(
                        "UPDATE FLOOROBJECT SET ACTIVE='0',DIRTY=1 WHERE UNIQUEID=?",
                        value);
                dbHelper.tryExecuteWithArgs(
                        "UPDATE FLOOROBJECTPROPERTIES SET ACTIVE='0',DIRTY=1 WHERE PARENTID=?",
                        value);

            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            Utils.showAlertSnackbar(findViewById(R.id.lLE2),"Unable to Delete, This equipment contains readings", 0);
        }
    }

    /**
     * Lowers the area's actual air mover count by one and never below 0. When the count cannot be
     * read, it stays 0 and nothing is written.
     */
    private void removeAm(String value) {
        FloorObject fo = GenericDAO.getFloorObject(value);
        DryArea dryArea = GenericDAO.getDryArea(fo.get_parentId(), "1");
        int amCount = 0;
        try {
            amCount = GenericDAO.getAmCount(dryArea.get_guid_tx());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (amCount > 0) {
            --amCount;
            String query = "UPDATE DRY_AREA SET AREA_ACT_AIR_MOV_NB='"
                    + String.valueOf(amCount) + "' WHERE GUID_TX=?";
            try {
                DBInitializer.getDbHelper().tryExecuteWithArgs(query,
                        dryArea.get_guid_tx());
            } catch (Throwable t) {

            }
        }

    }

    private void hideOrShow(Button view, int vis) {
    }


    /**
     * When any row in equipList is flagged as selected, it opens the date popup. Otherwise it
     * shows a snackbar.
     */
    private void startEquipment() {
        if (_lvEqupmentList != null && _lvEqupmentList.getCount() > 0) {
            int count = _lvEqupmentList.getCount();
            boolean hasSel = false;
            for (int j = 0; j < count; j++) {
                if (equipList[j]._isItemSelected) {
                    hasSel = true;
                }
            }
            if (hasSel) {
                showDateTimePopup(true);
                return;
            } else {
                Utils.showAlertSnackbar(findViewById(R.id.lLE2),"Select equipment that you want to activate", 0);
            }
        }

    }

    /**
     * Rebuilds on every return, so items added or changed in other screens show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        populateEquipmentList1();
    }

    /**
     * Keeps the 24-hour hour with an AM/PM suffix: 14:05 gives "14:5:00 PM", and midnight gives
     * "12:5:00 AM".
     */
    private String getTimeUnformatted(int currentHour, int currentMinute) {
        return currentHour == 0 ? "12:" + currentMinute + ":00" + " AM"
                : currentHour == 12 ? "12:" + currentMinute + ":00" + " PM"
                        : currentHour > 12 ? currentHour + ":" + currentMinute
                                + ":00" + " PM" : currentHour + ":"
                                + currentMinute + ":00" + " AM";
    }

    /**
     * Writes an absolute count, not an increment, to the selected area's AREA_ACT_AIR_MOV_NB.
     */
    private void updateDryAreaAmCount(int amCount) {
        String query = "UPDATE DRY_AREA SET AREA_ACT_AIR_MOV_NB='"
                + String.valueOf(amCount) + "' WHERE GUID_TX=?";
        try {
            DBInitializer.getDbHelper().tryExecuteWithArgs(query, _selectedDaGuid);
        } catch (Throwable t) {

        }
    }

    /**
     * Confirms, then the DatePopup it opens stops every id in alEqpGuids at the chosen time.
     */
    private void stopEquipment() {
        if (alEqpGuids != null && alEqpGuids.size() > 0) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle("Warning");
            ad.setMessage("This action will stop all equipment listed below");
            ad.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    showDateTimePopup(false);
                }
            });
            ad.setNegativeButton("Cancel", null);
            ad.show();
        } else {
            Utils.showAlertSnackbar(findViewById(R.id.lLE2),"No equipment found to stop", 0);
        }
    }

    /**
     * Each listed id goes through removeEquipment, so items with readings stay and show the
     * refusal snackbar.
     */
    private void deleteEquipment() {
        if (alEqpGuids != null && alEqpGuids.size() > 0) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle("Warning");
            ad.setMessage("This action will delete all equipments listed below");
            ad.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    DBHelper dh = DBInitializer
                            .getDbHelper();
                    for (String guid : alEqpGuids) {
                        removeEquipment(guid, dh);
                    }
                    Utils.updateLossTimeStamp(CachedInfo._lossId);
                    populateEquipmentList1();
                }
            });
            ad.setNegativeButton("Cancel", null);

            AlertDialog alertDialog = ad.create();
            Window window = alertDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.getAttributes().windowAnimations = R.style.DialogAnimation_2;
            alertDialog.show();
        } else {
            Utils.showAlertSnackbar(findViewById(R.id.lLE2),"No equipment found to delete", 0);
        }
    }

    /**
     * Turns ISO "T" into a space and "%3A" into ":" before parsing, then prints "MM/dd/yyyy hh:mm
     * aa". An empty input gives "".
     */
    private String formatDate(String date) {
        if (!StringUtil.isEmpty(date)) {
            date = date.replace("T", " ");
            date = date.replace("%3A", ":");
            Date dt = DateUtil.convertToDate(date);
            date = formatTo12Hrs(dt);
            return date;
        }
        return "";
    }
    /**
     * Returns "" for null. If formatting throws, it returns Date.toString() instead.
     */
    public static String formatTo12Hrs(Date dt) {
        if (dt != null) {
            String formattedTimeNewFormat = "";
            try {
                SimpleDateFormat sdfNew = new SimpleDateFormat(
                        "MM/dd/yyyy hh:mm aa");
                formattedTimeNewFormat = sdfNew.format(dt);
            } catch (Throwable t) {
                t.printStackTrace();
                return dt.toString();
            }
            return formattedTimeNewFormat;
        }
        return "";
    }
    /**
     * With a "T", the T becomes a space. Without one, a space is inserted four characters after
     * the last "/". The result keeps the text up to the last "/" plus the part from the first
     * space to the last ":". "MM/dd/yyyyhh:mm:ss" becomes "MM/dd hh:mm". Any exception returns the
     * input unchanged.
     */
    private String formatDate1(String date) {
        try {
            if (!StringUtil.isEmpty(date)) {
                if (date.contains("T")) {
                    date = date.replace("T", " ");
                } else {
                    int index = date.lastIndexOf("/") + 6 - 1;
                    date = date.substring(0, index) + " "
                            + date.substring(index, date.length());
                }
                date = date.substring(0, date.lastIndexOf("/"))
                        + date.substring(date.indexOf(" "),
                                date.lastIndexOf(":"));
                return date;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return date;
        }
        return "";
    }

    public void setCurrentForeGroundDialog(Dialog dialog) {
        _foregroundDlg = dialog;
    }

    /**
     * Sets the start or stop time of one item. The date picker cannot go past today. Done builds
     * "M-d-yyyy h:mm:00 AM". Times outside the range allowed by Utils.isEqpTimeInRange need a
     * comment before saving.
     */
    class DatePopup2 extends Dialog {

        private EditText _etDfld;
        private DatePicker _dtPicker;
        private TimePicker _tmPicker;

        private Button _btnDone, _btnDtClose;
        private boolean _updateStartDate;

        public DatePopup2(Context activity, boolean isStartDate,
                final String foUniqueid) {
            super(activity);
            _updateStartDate = isStartDate;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.datetimepopup);
            _dtPicker = (DatePicker) findViewById(R.id.DatePicker01);
            _dtPicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
            _tmPicker = (TimePicker) findViewById(R.id.TimePicker01);
            _btnDone = (Button) findViewById(R.id.ButtonDone);
            _btnDone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String st = (_dtPicker.getMonth() + 1) + "-"
                            + _dtPicker.getDayOfMonth() + "-"
                            + _dtPicker.getYear();
                    st = st + " " + getTime();
                    boolean isSafe = Utils.isEqpTimeInRange(st);
                    if (!isSafe) {// comment popup
                        showCommentPopup(foUniqueid);
                    } else {
                        updateProperties(foUniqueid);
                    }
                }
            });
            _btnDtClose = (Button) findViewById(R.id.btnDtClose);
            _btnDtClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * A non-empty comment lets updateProperties run. An empty one shows a message. Cancel also
         * closes the date popup.
         */
        private void showCommentPopup(final String foUniqueId) {
            AlertDialog.Builder adb = new AlertDialog.Builder(
                    EquipmentAddActivity4.this);
            adb.setMessage(GenericDAO.getAllowedEQPSLARangeMessage());

            final EditText et = new EditText(EquipmentAddActivity4.this);
            adb.setView(et);
            adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (!StringUtil.isEmpty(et.getText().toString())) {
                        updateProperties(foUniqueId);
                    } else {
                        Utils.showMessage1(
                                EquipmentAddActivity4.this,
                                "Comments are required to save this record");
                    }

                }
            });
            adb.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            DatePopup2.this.dismiss();
                        }
                    });
            adb.show();

        }

        /**
         * Stop: rejected after dry-out, and saved directly when there is no start time. Otherwise
         * the stop may not be earlier than the start, and equal times pass because after() is
         * strict. Barcode assets become "ONSITEPO". Start: rejected after dry-out, and may not be
         * later than an existing stop. Only the dry-out rejections keep the popup open; an order
         * rejection still dismisses and rebuilds.
         */
        private void updateProperties(final String fuid) {
            String st = (_dtPicker.getMonth() + 1) + "-"
                    + _dtPicker.getDayOfMonth() + "-"
                    + _dtPicker.getYear();
            String tm = st + " " + getTime();
            if (!_updateStartDate) {

                if (dryOutDate != null) {
                    Date dt = DateUtil.convertToDate(tm);
                    if (dt.after(dryOutDate)) {
                        Utils.showAlertSnackbar(findViewById(R.id.lLE2),"The stop time (" + tm
                                        + ") of equipment cannot be after dry-out time ("
                                        + DateUtil.formatTo12Hrs(dryOutDate),0);
                        return;
                    }
                }

                FloorObjectProperties fop = GenericDAO
                        .getFloorObjectProperty(fuid, "StartedAt");
                String bc = getBarCode(fuid);
                if (fop == null) {
                    deactivateDehu(fuid, tm);
                    if (!StringUtil.isEmpty(bc)) {
                        changeAssetStatus(EquipmentAddActivity4.this, bc,
                                "ONSITEPO");
                    }
                } else {
                    String propVal = StringUtil.toString(fop
                            .get_propertyValue());
                    if (StringUtil.isEmpty(propVal)) {
                        deactivateDehu(fuid, tm);
                        if (!StringUtil.isEmpty(bc)) {
                            changeAssetStatus(EquipmentAddActivity4.this,
                                    bc, "ONSITEPO");
                        }
                    } else {
                        // The stored start may use ISO "T" or "%3A", so it is normalised before
                        // parsing.
                        propVal = propVal.replace("T",
                                " ").replace("%3A", ":");
                        Date dt = DateUtil
                                .convertToDate(propVal);
                        Date d2 = DateUtil.convertToDate(tm);
                        if (dt.after(d2)) {
                            Utils.showAlertSnackbar(findViewById(R.id.lLE2),"Stop date cannot be before start date", 0);

                        } else {
                            deactivateDehu(fuid, tm);
                            if (!StringUtil.isEmpty(bc)) {
                                changeAssetStatus(EquipmentAddActivity4.this,
                                        bc, "ONSITEPO");
                            }
                        }
                    }

                }
            } else {
                if (dryOutDate != null) {
                    Date dt = DateUtil.convertToDate(tm);
                    if (dt.after(dryOutDate)) {
                        Utils.showAlertSnackbar(findViewById(R.id.lLE2),"The start time (" + tm
                                        + ") of equipment cannot be after dry-out time ("
                                        + DateUtil.formatTo12Hrs(dryOutDate), 0);
                        return;
                    }
                }
                FloorObjectProperties fop = GenericDAO
                        .getFloorObjectProperty(fuid, "StoppedAt");
                if (fop == null) {
                    updateStartDate(fuid, tm);

                } else {
                    String propVal = StringUtil.toString(fop
                            .get_propertyValue());
                    if (StringUtil.isEmpty(propVal)) {
                        updateStartDate(fuid, tm);

                    } else {
                        propVal = propVal.replace("T",
                                " ").replace("%3A", ":");
                        Date dt = DateUtil
                                .convertToDate(tm);
                        Date d2 = DateUtil
                                .convertToDate(propVal);
                        if (dt.after(d2)) {
                            Utils.showAlertSnackbar(findViewById(R.id.lLE2),"Stop date cannot be before start date", 0);
                        } else {
                            updateStartDate(fuid, tm);
                        }

                    }

                }
            }
            dismiss();
            populateEquipmentList1();

        }

        private String formatdateForDisplay(String date) {
            return date.replaceAll("T", " ").replaceAll("%3A", ":")
                    .replaceAll("-", "/");
        }

        /**
         * Minutes are zero-padded and midnight shows "00": 13:07 gives "1:07:00 PM".
         */
        private String getTime() {
            int hour = _tmPicker.getCurrentHour();
            return hour == 0 ? "00:" + String.format("%02d", _tmPicker.getCurrentMinute())
                    + ":00" + " AM" : hour == 12 ? "12:"
                    + String.format("%02d", _tmPicker.getCurrentMinute()) + ":00" + " PM"
                    : hour > 12 ? hour - 12 + ":"
                            + String.format("%02d", _tmPicker.getCurrentMinute()) + ":00"
                            + " PM" : hour + ":"
                            + String.format("%02d", _tmPicker.getCurrentMinute()) + ":00"
                            + " AM";
        }

    }

    /**
     * Bulk date popup. Done stops every id in alEqpGuids at the picked time, marks barcode assets
     * "ONSITEPO" and rebuilds the list.
     */
    class DatePopup extends Dialog {

        private EditText _etDfld;
        private DatePicker _dtPicker;
        private TimePicker _tmPicker;

        private Button _btnDone, _btnDtClose;
        private boolean _updateStartDate;

        public DatePopup(Context activity, boolean isStartDate) {
            super(activity);
            _updateStartDate = isStartDate;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.datetimepopup);
            _dtPicker = (DatePicker) findViewById(R.id.DatePicker01);
            _dtPicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
            _tmPicker = (TimePicker) findViewById(R.id.TimePicker01);
            _btnDone = (Button) findViewById(R.id.ButtonDone);
            _btnDone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String st = (_dtPicker.getMonth() + 1) + "-"
                            + _dtPicker.getDayOfMonth() + "-"
                            + _dtPicker.getYear();
                    String tm = st + " " + getTime();
                    _lvEqupmentList.getCount();
                    for (String guid : alEqpGuids) {
                        deactivateDehu(guid, tm);
                        String bc = getBarCode(guid);
                        if (!StringUtil.isEmpty(bc)) {
                            changeAssetStatus(EquipmentAddActivity4.this, bc,
                                    "ONSITEPO");
                        }
                    }
                    dismiss();
                    populateEquipmentList();
                }
            });
            _btnDtClose = (Button) findViewById(R.id.btnDtClose);
            _btnDtClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * Unlike DatePopup2.getTime, midnight is written as "12", for example "12:05:00 AM".
         */
        private String getTime() {
            int hour = _tmPicker.getCurrentHour();
            return hour == 0 ? "12:" + String.format("%02d", _tmPicker.getCurrentMinute())
                    + ":00" + " AM" : hour == 12 ? "12:"
                    + String.format("%02d", _tmPicker.getCurrentMinute()) + ":00" + " PM"
                    : hour > 12 ? hour - 12 + ":"
                            + String.format("%02d", _tmPicker.getCurrentMinute()) + ":00"
                            + " PM" : hour + ":"
                            + String.format("%02d", _tmPicker.getCurrentMinute()) + ":00"
                            + " AM";
        }

    }

    private void showDateTimePopup(boolean isStartDate) {
        DatePopup dp = new DatePopup(this, isStartDate);
        dp.show();
    }

    /**
     * Dashes become slashes. An existing StartedAt row is updated, set DIRTY, and stamped with the
     * update user and time. Otherwise a new property row is inserted.
     */
    private void updateStartDate(String equipmentId, String propertyValue) {
        propertyValue = propertyValue.replaceAll("-", "/");
        if (GenericDAO.isPropertyNameExists("StartedAt", equipmentId)) {
            String query = "UPDATE FLOOROBJECTPROPERTIES SET PropertyValue='"
                    + propertyValue
                    + "',DIRTY=1 WHERE PARENTID=? and PropertyName='StartedAt'";
            DBHelper dh = DBInitializer.getDbHelper();
            try {
                dh.tryExecuteWithArgs(query, equipmentId);
            } catch (Throwable t) {
            }
            try {
                resetUpdateTimeAndUid(equipmentId, "StartedAt");
            } catch (Throwable t) {
            }
        } else {
            createNewRowForAll(equipmentId, "StartedAt",
                    propertyValue);
        }
    }

    /**
     * Writes StartedAt only when the property is missing or has an empty value. The Log tags trace
     * which branch ran.
     */
    private void updateStartDate_old(String equipmentId, String propertyValue) {
        propertyValue = propertyValue.replaceAll("-", "/");
        if (GenericDAO.isPropertyNameExists("StartedAt", equipmentId)) {
            Log.i("Step", "1");
            FloorObjectProperties fop = GenericDAO.getFloorObjectProperty(
                    equipmentId, "StartedAt");
            if (fop == null) {
                Log.i("Step", "2");
                String query = "UPDATE FLOOROBJECTPROPERTIES SET PropertyValue='"
                        + propertyValue
                        + "',DIRTY=1 WHERE PARENTID=? and PropertyName='StartedAt'";
                DBHelper dh = DBInitializer.getDbHelper();
                try {
                    dh.tryExecuteWithArgs(query, equipmentId);
                } catch (Throwable t) {
                }
                try {
                    resetUpdateTimeAndUid(equipmentId, "StartedAt");
                } catch (Throwable t) {
                }
            } else {
                String propVal = StringUtil.toString(fop
                        .get_propertyValue());
                if (StringUtil.isEmpty(propVal)) {
                    String query = "UPDATE FLOOROBJECTPROPERTIES SET PropertyValue='"
                            + propertyValue
                            + "',DIRTY=1 WHERE PARENTID=? and PropertyName='StartedAt'";
                    DBHelper dh = DBInitializer.getDbHelper();
                    try {
                        dh.tryExecuteWithArgs(query, equipmentId);
                    } catch (Throwable t) {
                    }
                    try {
                        resetUpdateTimeAndUid(equipmentId, "StartedAt");
                    } catch (Throwable t) {
                    }
                }
            }
        } else {
            Log.i("Step", "3");
            createNewRowForAll(equipmentId, "StartedAt",
                    propertyValue);
        }
    }
    /**
     * Clears StoppedAt, or creates an empty one with the object's floor id. Dehumidifiers and
     * scrubbers get DRY_LOG ISREMOVE='0'. The loss timestamp is updated, and a barcode asset is
     * set back to "ONSITE".
     */
    private void resetStopDate(String equipmentId, DBHelper dh) {
        FloorObject fo=GenericDAO.getFloorObject(equipmentId);
        String flourId = fo.get_floorId();
        if (GenericDAO.getFloorObjectProperty(equipmentId,
                "StoppedAt") != null) {
            String query = "UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE='',ACTIVE='1',DIRTY=1 WHERE PARENTID=? AND PROPERTYNAME='StoppedAt'";
            try {
                dh.tryExecuteWithArgs(query, equipmentId);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                resetUpdateTimeAndUid(equipmentId, "StoppedAt");
            } catch (Throwable t) {

            }
        } else {
            ContentValues cv = new ContentValues();
            cv.put("DIRTY", 1);
            cv.put("PARENTID", equipmentId);
            cv.put("FLOORID", flourId);
            cv.put("PROPERTYNAME", "StoppedAt");
            cv.put("PROPERTYVALUE", "");
            cv.put("ACTIVE", "1");
            cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            cv.put("CREATION_DT", StringUtil.getUTCTime2());
            try {
                dh.insertRow("FLOOROBJECTPROPERTIES", cv);
            } catch (Throwable t) {

            }
        }

        if (isDehuOrScrubber(equipmentId)) {
            String query = "UPDATE DRY_LOG SET ISREMOVE='0' WHERE GUID_TX=?";
            try {

                dh.tryExecuteWithArgs(query, equipmentId);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        Utils.updateLossTimeStamp(CachedInfo._lossId);
        String formattedMac = getBarCode(equipmentId);
        if (!StringUtil.isEmpty(formattedMac)) {
            changeAssetStatus(EquipmentAddActivity4.this, formattedMac,
                    "ONSITE");
        }
    }

    /**
     * Hands the activity and barcode to the ScannedEquipmentContainer singleton, which records the
     * new asset status.
     */
    public void changeAssetStatus(Activity act, String formattedMac,
            String assetStatus) {
        ScannedEquipmentContainer sec = ScannedEquipmentContainer.getInstance();
        sec.setCurrentActivity(act);
        sec.placeInEquipment(formattedMac, null, assetStatus);

    }

    public String getBarCode(String equipmentId) {
        return GenericDAO.getFloorObjectPropertyValue(equipmentId,
                "Barcode");
    }

    /**
     * Stamps the current user and UTC time on the property row that matches both the parent id and
     * the name.
     */
    private void resetUpdateTimeAndUid(String equipmentId, String propertyName) {
        String[] args = { equipmentId, propertyName };
        ContentValues cv = new ContentValues();
        cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        cv.put("UPDATE_DT", StringUtil.getUTCTime2());
        try {
            DBInitializer
                    .getDbHelper()
                    .updateRowsWithArgs(
                            "FLOOROBJECTPROPERTIES",
                            cv,
                            "PARENTID=? and PropertyName=?",
                            args);
        } catch (Throwable t) {

        }
    }

    /**
     * Writes StoppedAt (dashes become slashes) by updating the row or inserting one. Dehumidifiers
     * and scrubbers get DRY_LOG ISREMOVE='1'. The loss timestamp is updated afterwards.
     */
    private void deactivateDehu(String value, String stopDate) {
        stopDate = stopDate.replaceAll("-", "/");
        DBHelper dh = DBInitializer.getDbHelper();
        FloorObject fo = GenericDAO.getFloorObject(value);
        if (GenericDAO.isPropertyNameExists("StoppedAt", value)) {
            String query = "UPDATE FLOOROBJECTPROPERTIES SET PropertyValue='"
                    + stopDate
                    + "',DIRTY=1 WHERE PARENTID=? and PropertyName='StoppedAt'";
            try {
                dh.tryExecuteWithArgs(query, fo.get_uniqueId());
            } catch (Throwable t) {
                t.printStackTrace();

            }
            try {
                resetUpdateTimeAndUid(value, "StoppedAt");
            } catch (Throwable t) {

            }
            if (isDehuOrScrubber(fo.get_uniqueId())) {
                query = "UPDATE DRY_LOG SET ISREMOVE='1' WHERE GUID_TX=?";
                try {
                    dh.tryExecuteWithArgs(query, fo.get_uniqueId());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                isAirMover(fo.get_uniqueId());
            }

        } else {
            createNewRowForAll(fo.get_uniqueId(), "StoppedAt",
                    stopDate);
            if (isDehuOrScrubber(fo.get_uniqueId())) {
                String query = "UPDATE DRY_LOG SET ISREMOVE='1' WHERE GUID_TX=?";
                try {
                    dh.tryExecuteWithArgs(query, fo.get_uniqueId());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                isAirMover(fo.get_uniqueId());
            }
        }

        Utils.updateLossTimeStamp(CachedInfo._lossId);
    }

    private static boolean isAirMover(String value) {
        return GenericDAO.isAirMover(value);
    }

    private static boolean isDehuOrScrubber(String value) {
        return GenericDAO.isDehuOrScrubber(value);
    }

    /**
     * Inserts one property row with an empty FloorId. The floor object and its dry area must
     * exist, because a null from either lookup throws before the insert.
     */
    private void createNewRowForAll(String value, String propertyName,
            String propertyValue) {
        ContentValues cv = new ContentValues();
        cv.put("DIRTY", 1);
        cv.put("ParentId", value);
        FloorObject fo = GenericDAO.getFloorObject(value);
        DryArea da = GenericDAO.getDryArea(fo.get_parentId(), "1");
        String flourId = da.get_parent_id_tx();
        cv.put("FloorId", "");
        cv.put("PropertyName", propertyName);
        cv.put("PropertyValue", propertyValue);
        cv.put("Active", "1");

        try {
            DBInitializer.getDbHelper().insertRow("FLOOROBJECTPROPERTIES",
                    cv);
        } catch (Throwable t) {
        }
    }

    /**
     * Returns when either button text is empty. Otherwise it parses both texts as dates and warns
     * when the stop is before the start.
     */
    private void validatestop() {
        if (StringUtil.isEmpty(_ivStart.getText().toString())) {
            return;
        }
        if (StringUtil.isEmpty(_ivStop.getText().toString())) {
            return;
        }

        Date dtv = DateUtil.convertToDate(_ivStart.getText().toString());
        Date dtv1 = DateUtil.convertToDate(_ivStop.getText().toString());
        if (dtv1.before(dtv)) {
            showErrorPopup("Stop date can't be before start date");
        }
    }

    private void showErrorPopup(String msg) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Warning");
        adb.setMessage(msg);
        adb.setPositiveButton("Ok", null);
        adb.show();
    }

    public void validateDates() {
        validatestop();
    }

    private void addAirmovers() {
    }

    private String getAirMax() {
        return Utils.getAirMax(_selectedDaGuid);
    }

    private String getAirMin() {
        return Utils.getAirMin(_selectedDaGuid);
    }

    public void showEquipments() {
    }

    /**
     * Next air mover name after the area's last object: "A7" gives "A8", and no object gives "A1".
     * A name without a readable number gives "", and getObjectName goes on from that with "A1".
     */
    private String getAmObjectName() {
        // Only the digits from the first digit onward matter, so "A12" and "R/M12" both continue
        // from 12.
        FloorObject fo = GenericDAO.getLastFloorObject(_selectedDaGuid);
        String orgFName = "A1";
        if (fo != null) {
            String name = StringUtil.toString(fo.get_name());
            if (name != null) {
                orgFName = "";
                try {
                    int id = 0;
                    int len = name.length();
                    String ret = "";
                    for (int i = 0; i < len; i++) {
                        char c = name.charAt(i);
                        if (Character.isDigit(c)) {
                            ret = name.substring(i, name.length());
                            break;
                        }
                    }
                    id = Integer.parseInt(ret);
                    orgFName = "A" + String.valueOf((id + 1));
                } catch (Throwable t) {
                }
            }
        }
        return orgFName;
    }

    /**
     * Increments the number in a name and keeps the "A" prefix: "A9" gives "A10". A name without
     * digits, including the empty name, gives "A1".
     */
    private String getObjectName(String prvName) {
        int len = prvName.length();
        String ret = "";
        int id = 0;
        for (int i = 0; i < len; i++) {
            char c = prvName.charAt(i);
            if (Character.isDigit(c)) {
                ret = prvName.substring(i, prvName.length());
                break;
            }
        }
        // Digits followed by other characters, as in "A1b", make parseInt throw
        // NumberFormatException to the caller.
        id = ret.length() == 0 ? 0 : Integer.parseInt(ret);
        return "A" + String.valueOf((id + 1));
    }

    /**
     * Inserts the FLOOROBJECT row with a new guid, the area as parent and its level as floor, then
     * the air mover properties. StartedAt is left empty when the loss has dried out.
     */
    private void createAmRecord(String startedAt, String airMoverType,
            String orgFName) {
        String fuid = StringUtil.getGuid();
        String dlGuid = getLevelId();
        String daValue = _selectedDaGuid;
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO FLOOROBJECT(UniqueId,Name,Description,LeftValue,TopValue,"
                );
        sb.append("Width,Height,Type,ParentId,FloorId,Length,Active,CREATION_DT,CREATION_USER_ID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)" );

        try {
            DBInitializer.getDbHelper().insertWithArgs(sb.toString(),
                    fuid, orgFName, "", "0", "0", "0", "0",
                    "Equipment", daValue, dlGuid, "0", "1",
                    StringUtil.getUTCTime2(),
                    SupervisorInfo.supervisor_id);
        } catch (Throwable t) {

        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Barcode", "");
        map.put("AirMoverType", airMoverType);
        map.put("EquipmentType", "AIRMOVER");
        map.put("Label", "");
        String dtValue = GenericDAO.isLossDriedOut() ? ""
                : startedAt;
        map.put("StartedAt", dtValue);
        map.put("StoppedAt", "");
        makeEntryToFloorObjectPropsForAm(fuid, dlGuid, map);

    }

    /**
     * One property row per map entry, in HashMap order. A failed insert skips only that property.
     */
    private void makeEntryToFloorObjectProps(String fuid, String dlGuid,
            HashMap<String, String> map) {
        Iterator<String> itr = map.keySet().iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            String value = map.get(key);
            ContentValues cv = new ContentValues();
            cv.put("ParentId", fuid);
            cv.put("FloorId", dlGuid);
            cv.put("PropertyName", key);
            cv.put("PropertyValue", value);
            cv.put("Active", "1");
            cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            cv.put("CREATION_DT", StringUtil.getUTCTime2());
            try {
                DBInitializer.getDbHelper().insertRow(
                        "FLOOROBJECTPROPERTIES", cv);
            } catch (Throwable t) {

            }
        }
    }

    /**
     * Same rows as makeEntryToFloorObjectProps, but through insertWithArgs and without a catch, so
     * a failure propagates to the caller.
     */
    private void makeEntryToFloorObjectPropsForAm(String fuid, String dlGuid,
            HashMap<String, String> map) {
        Iterator<String> itr = map.keySet().iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            String value = map.get(key);
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO FLOOROBJECTPROPERTIES(ParentId,FloorId,PropertyName,PropertyValue,Active,"
                           );
            sb.append("CREATION_DT,CREATION_USER_ID) values(?,?,?,?,?,?,?)");
            DBInitializer.getDbHelper().insertWithArgs(sb.toString(),
                    fuid, dlGuid, key, value, "1",
                    StringUtil.getUTCTime2(),
                    SupervisorInfo.supervisor_id);
        }
    }

    /**
     * Level of the dry area, or the id itself when it is not a dry area.
     */
    private String getLevelId() {
        DryArea da = GenericDAO.getDryArea(_selectedDaGuid, "1");
        return da != null ? da.get_parent_id_tx() : _selectedDaGuid;
    }

    /**
     * Named R/M plus the next number, under the area and its level. StartedAt is always now, even
     * after dry-out, unlike createAmRecord.
     */
    private void createRmRecord(String value) {
        ContentValues cv = new ContentValues();
        String objectId = StringUtil.getGuid();
        cv.put("UniqueId", objectId);
        cv.put("Name", getFloorObjectNameForRM());
        cv.put("Description", "");
        cv.put("LeftValue", "0");
        cv.put("TopValue", "0");
        cv.put("Width", "0");
        cv.put("Height", "0");
        cv.put("Type", "Equipment");
        cv.put("ParentId", _selectedDaGuid);
        String levelId = getLevelId();
        cv.put("FloorId", levelId);
        cv.put("Length", "0");
        cv.put("Active", "1");
        cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        cv.put("CREATION_DT", StringUtil.getUTCTime2());
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            DBInitializer.getDbHelper().insertRow("FLOOROBJECT", cv);
            map.put("Barcode", "");
            map.put("EquipmentType", "RESCUEMAT");
            map.put("Label", "");
            Calendar calendar = Calendar.getInstance();
            String currDate = StringUtil.formatDateSlashFormatted(new Date(calendar.getTimeInMillis()));
            map.put("StartedAt", currDate);
            map.put("StoppedAt", "");
            makeEntryToFloorObjectProps(objectId, levelId, map);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * "R/M4" gives "R/M5", and no object gives "R/M1". A name without a readable number gives "".
     */
    private String getFloorObjectNameForRM() {
        FloorObject fo = GenericDAO.getLastFloorObjectRM(_selectedDaGuid);
        int id = 0;
        String orgFName = "R/M1";
        if (fo != null) {
            String name = StringUtil.toString(fo.get_name());
            if (name != null) {
                orgFName = "";
                try {
                    int len = name.length();
                    String ret = "";
                    for (int i = 0; i < len; i++) {
                        char c = name.charAt(i);
                        if (Character.isDigit(c)) {
                            ret = name.substring(i, name.length());
                            break;
                        }
                    }
                    id = Integer.parseInt(ret);
                    orgFName = "R/M" + String.valueOf((id + 1));
                } catch (Throwable t) {
                }
            }
        }
        return orgFName;
    }

    /**
     * The spinner label "Fan(Big)" gives OtherType "Fan" and SubType "Big". A label without "("
     * throws after the FLOOROBJECT insert, leaving an object without properties.
     */
    private void createOtherEquipmentRecord(String othName, Spinner spnOthName) {
        ContentValues cv = new ContentValues();
        String objectId = StringUtil.getGuid();
        cv.put("UniqueId", objectId);
        cv.put("Name", getFloorObjectNameForOthers());
        cv.put("Description", "");
        cv.put("LeftValue", "0");
        cv.put("TopValue", "0");
        cv.put("Width", "0");
        cv.put("Height", "0");
        cv.put("Type", "Equipment");
        cv.put("ParentId", _selectedDaGuid);
        String levelId = getLevelId();
        cv.put("FloorId", levelId);
        cv.put("Length", "0");
        cv.put("Active", "1");
        try {
            DBInitializer.getDbHelper().insertRow("FLOOROBJECT", cv);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Barcode", "");
            String[] arr = spnOthName.getSelectedItem().toString().split("\\(");
            map.put("OtherType", arr[0]);
            map.put("EquipmentType", "Other");
            map.put("SubType", arr[1].split("\\)")[0]);
            map.put("Label", "");
            Calendar calendar = Calendar.getInstance();
            long tm = calendar.getTimeInMillis();
            String currDate = StringUtil.formatDateSlashFormatted(new Date(tm));
            map.put("StartedAt", currDate);
            map.put("StoppedAt", "");
            makeEntryToFloorObjectProps(objectId, levelId, map);
        } catch (Throwable t) {

        }
    }

    /**
     * Uses _areaGuid, which onCreate sets to the same id as _selectedDaGuid.
     */
    private String getFloorObjectNameForOthers() {
        EquipmentSaveUtils equipFact = new EquipmentSaveUtils();
        return equipFact.getFloorObjectNameForOthers(_areaGuid);
    }

    private void setHeaderTitle() {
        tvHeader.setText(Html.fromHtml(getName()));
    }

    /**
     * Checks in order: a loss id gives "External", a level gives "Level: name", and an area gives
     * its name, level and percentages. Affected floor 50, ceiling 0 and wall 100 over totals 200,
     * 200 and 400 give 150/800 = 19%. When all totals and affected values are zero, 0/0 gives NaN,
     * which rounds to 0.
     */
    private String getName() {
        if (GenericDAO.getLoss(_selectedDaGuid, "1") != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("<b>");
            sb.append("External");
            sb.append("</b>");
            return sb.toString();
        }
        DryLevel dl = GenericDAO.getDryLevel(_selectedDaGuid);
        if (dl != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("<b>");
            sb.append("Level: " + dl.get_level_nm());
            sb.append("</b>");
            return sb.toString();
        }
        DryArea da = GenericDAO.getDryArea(_selectedDaGuid, "1");
        DryArea da2 = GenericDAO.getAreaDamageInfo(_selectedDaGuid);
        if (da != null) {
            int percentOfLNRAffected = da.get_lnrPerc();
            double llinf = Double.parseDouble(Utils.formatToTwoDigits(da2
                    .getfloorSqft()));
            String lif = String.valueOf(Utils.formatToTwoDigits(da2
                    .getAffFloorSqft()));
            double wllinf = Double.parseDouble(Utils.formatToTwoDigits(da2
                    .getCeilSqft()));
            String wlif = String.valueOf(Utils.formatToTwoDigits(da2
                    .getAffCeilSqft()));
            double wrinf = Double.parseDouble(Utils.formatToTwoDigits(da2
                    .getWallSqft()));
            String wrif = String.valueOf(Utils.formatToTwoDigits(da2
                    .getAffWallSqft()));
            float result = (float) ((Double.parseDouble(lif)
                    + Double.parseDouble(wlif) + Double.parseDouble(wrif))
                    / (llinf + wllinf + wrinf));
            int percentOfAreaEffected = Math.round(result * 100);
            DryLevel daLvl = GenericDAO.getDryLevel(da.get_parent_id_tx());
            StringBuilder sb = new StringBuilder();
            sb.append("<b>");
            sb.append(da.get_area_nm() + " [" + daLvl.get_level_nm() + "]")
					.append("     Total Affected: " + percentOfAreaEffected + "% Lnr Affected:" + percentOfLNRAffected + "%" );
            sb.append("</b>");
            return sb.toString();
        }
        return "";
    }

}
