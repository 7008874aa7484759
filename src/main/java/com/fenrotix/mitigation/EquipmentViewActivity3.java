/*
 * Shows the equipment recorded for one drying area or parent entry at a time, by category
 * (dehumidifiers, air movers, rescue mats, other types, air scrubbers and unknown items), and lets
 * the user add, start, stop, reset, delete and move items. Two area spinners are built from the
 * same alEqpInfo list. A selection in either one stores the entry's id in _selectedDaGuid, and
 * populateAssetList then uses _listType to fetch matching floor objects into _alFObject and turn
 * them into the checkable equipList. Start, stop, reset, delete and move all walk equipList and
 * _alFObject by the same index, so the two must be rebuilt together. Edits go straight to the
 * local database as SQL text or ContentValues rows, and most of them end by reloading the list and
 * the air mover summary.
 */
package com.fenrotix.mitigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.Toast;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamberArea;
import com.fenrotix.mitigation.beans.EquipmentParentInfo;
import com.fenrotix.mitigation.beans.EquipmentSaveUtils;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.ListSelector;
import com.fenrotix.mitigation.beans.MtOtherEquipments;
import com.fenrotix.mitigation.beans.ScannedEquipmentContainer;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ui.CheckedListAdapter;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.ui.ScannedEquipmentArea;
import com.fenrotix.mitigation.ui.SetEquipmentTypeDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.EquipmentUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.btutils.BTEventListener;
import com.fenrotix.mitigation.util.btutils.BTStreamProcessor;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class EquipmentViewActivity3 extends ListActivity implements
	View.OnClickListener, BTEventListener {
    /**
     * Level guid taken from the launch intent. Before the add or recommendation screens are
     * opened, it is replaced with the super parent of the entry selected in a spinner.
     */
    public String _dlGuid;
    public String _fromScreen;
    private ImageButton _btnNext;
    private ImageButton _btnBack;
    private ImageButton _btnHome;
    /**
     * Starts as the intent's area guid but is overwritten with _selectedDaGuid on every spinner
     * selection, so screens launched later receive the selected entry.
     */
    public String _areaGuid;
    public String _areaName;
    private Button _btnAs;
    public String _areaType;
    private ImageButton _btnWkFlow;
    private Button _btnAm, _btnDehu, _btnUnknown;
    private Button _btnAmRecomend;
    private Button _btnRm;
    private Spinner _spnAreaOthers;
    private Spinner _spnAreaDehu;
    private Button _btnReset, _btnDel, _btnSet, _btnMove;
    private Button _btnScan;
    private ListView _lvAssets;
    private Button _btnStop;
    private Button _btnStart;
    private Button _btnAdd;
    private Spinner _spnAmType;
    private Button _btnOthers;
    /**
     * Current category, one of the ASSET_TYPE_* codes. It picks the query in populateAssetList,
     * the icon count in IconicAdapter, and the fields and insert path in AddPopupDialog.
     */
    public int _listType = ASSET_TYPE_DEHU;
    private Spinner _spnOtherEquipments;
    private String[] _otherEquipment;
    /**
     * Type string of the selected alEqpInfo entry, such as LOSS or LEVEL; the scan button hands it
     * to ScannedEquipmentArea.
     */
    protected String _parentType;
    /**
     * Other equipment types loaded with the flag true. _otherEquipment holds their _equipTypeNm
     * values in the same order, and those values are what the others spinner shows.
     */
    private ArrayList<MtOtherEquipments> alOthers;
    private String _chamberGuid, _chamberIdNb;
    private String _selectedOtherEquipment;
    /**
     * Parent id of the entry chosen in either spinner, and the key for every equipment query,
     * insert and air mover count update below; it is null until the first selection arrives.
     */
    private String _selectedDaGuid;

    private TextView _tvEqpTpe, _tvMax, _tvMin, _tvActual;
    private LinearLayout _lnrAmLayout;
    private Class _nextClass, _prevClass;

    private String _type;
    /**
     * Integer air mover maximum cached by setAmValues. Each call resets it to 0 first, and it
     * stays 0 if that call fails.
     */
    private int _airMaxValue = 0;
    /**
     * Category codes kept in _listType and passed to IconicAdapter as its option; only their
     * distinctness matters here.
     */
    private static final int ASSET_TYPE_DEHU = 1;
    private static final int ASSET_TYPE_AM = 2;

    private static final int ASSET_TYPE_RM = 3;
    private static final int ASSET_TYPE_OTHERS = 4;
    private static final int ASSET_TYPE_SCRUBBERS = 5;
    private static final int ASSET_TYPE_UNKNOWN = 6;
    /**
     * Workflow steps for the EQUIPMENT screen. Only the first item's order number is read, to find
     * the neighbouring steps.
     */
    private ArrayList<WorkGroupItems> _alWgItems;

    /**
     * Binds views first, because populateOtherEquipments and the colour and visibility calls below
     * use them. It then loads the spinner source list, reads the launch extras and sets up
     * workflow navigation; the area spinners themselves are filled later in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.equipmentlist3);
	try {
	    DBHelper dh = DBInitializer.getDbHelper();
	    if (dh == null) {
		finish();
	    }
	} catch (Throwable e) {
	}

	initialize();
	// Source list of both area spinners; a spinner position is used as an index into this list.
	alEqpInfo = GenericDAO.getEquipmentParentInfo();
	setTitle(CachedInfo._lossName);

	// A launch without extras makes getExtras return null. The exception is caught here, and the
	// fields keep their previous values, which are null on a fresh instance.
	try {
	    _dlGuid = getIntent().getExtras().getString("levelGuid");
	    _areaGuid = getIntent().getExtras().getString("areaGuid");
	    _areaName = getIntent().getExtras().getString("areaName");
	    _areaType = getIntent().getExtras().getString("areaType");
	    _fromScreen = getIntent().getExtras().getString("fromScreen");
	    _chamberGuid = getIntent().getExtras().getString("chamberid");
	    _chamberIdNb = getIntent().getExtras()
		    .getString("chamberidnb");
	} catch (Exception e) {
	    e.printStackTrace();
	}
	
	// Read on its own so that a failure here cannot undo the fields above; a value of "AM" makes
	// onResume open the air mover view.
	try {
	    _type = getIntent().getExtras()
		    .getString("type");
	} catch (Throwable e){
	    
	}

	populateOtherEquipments();
	// Picking another equipment type switches to the others category and reloads the list for that
	// type.
	_spnOtherEquipments
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    public void onItemSelected(AdapterView<?> parent,
			    View view, int position, long id) {
			_listType = ASSET_TYPE_OTHERS;
			populateAssetList();

		    }

		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});

	// Dehumidifiers are the default category, matching the initial value of _listType.
	_btnDehu.setBackgroundColor(Constants.BUTTON_ONFOCUS_COLOR);
	_btnAm.setBackgroundColor(Color.LTGRAY);
	_btnRm.setBackgroundColor(Color.LTGRAY);
	_btnOthers.setBackgroundColor(Color.LTGRAY);
	_btnAs.setBackgroundColor(Color.LTGRAY);
	
	_spnOtherEquipments.setVisibility(View.GONE);
		
	// Both spinners stay disabled until onResume fills them, which enables them again.
	_spnAreaDehu.setEnabled(false);
	_spnAreaOthers.setEnabled(false);
	
	try {
	    getIntent().getExtras().getInt("levelIndex");
	    getIntent().getExtras().getInt("areaIndex");
	} catch (Throwable e){
	    e.printStackTrace();
	}
	
	//Code for dynamic workflow
	_alWgItems = GenericDAO.getWorkFlowBasedOnInsAndFranchise("EQUIPMENT");
	// Without workflow items, _nextClass and _prevClass stay null and onClick falls back to
	// ReadingTabActivity and SelectDryingChamberActivity.
	if (_alWgItems != null && _alWgItems.size() > 0){
	    // _orderNb must hold a decimal integer; parseInt throws for anything else and nothing here
	    // catches it.
	    int stepNum = Integer.parseInt(_alWgItems.get(0)._orderNb);
	    WorkflowDialog wd= new WorkflowDialog(this);
	    String prevStep = NewLossActivity.getPreviousStep(stepNum);
	    String nxtStep = NewLossActivity.getNextStep(stepNum);
	    String clsName ="";
	    
	    // An empty neighbour step hides its button instead of resolving a class for it.
	    if ( (StringUtil.isEmpty(nxtStep)))
		_btnNext.setVisibility(View.GONE);
	    else {
		clsName = Utils.getDynWofkFlowClassName(nxtStep);
		_nextClass = Utils.getClass(clsName);
	    }
	    if ( (StringUtil.isEmpty(prevStep)))
		_btnBack.setVisibility(View.GONE);
	    else {
		clsName = Utils.getDynWofkFlowClassName(prevStep);
		_prevClass = Utils.getClass(clsName);
	    }
	}
	
    }
    
    
    /**
     * Stores into the static field, so the value is shared by every instance of this activity.
     */
    private void setLevelIndex(int position){
	selLevelIndex = position;
    }

    private void setAreaIndex(int position){
  	selAreaIndex = position;
      }
    /**
     * Static, so the last area position survives when this activity is finished and started again
     * in the same process; the spinner builders restore it.
     */
    private static int selLevelIndex=0,selAreaIndex=0;
    /**
     * When a socket is cached, hooks this activity to the shared Bluetooth stream processor. It
     * then rebuilds both area spinners, which restores selAreaIndex and, through their selection
     * callbacks, reloads the list.
     */
    @Override
    public void onResume() {
	super.onResume();
	if (CachedInfo._socket != null) {
	    // The processor and its thread are created once and kept in CachedInfo; later resumes only
	    // register this activity as its listener again.
	    if (CachedInfo._btProcessor == null) {
		CachedInfo._btProcessor = new BTStreamProcessor(this);
		Thread t = new Thread(CachedInfo._btProcessor);
		t.start();
	    }
	    CachedInfo._btProcessor.setEventListener(this);
	}
	populateAreaSpinner();
	populateDehuAreaSpinner();
	// An "AM" launch switches to air movers only after the spinners exist, because showAirMovers
	// rebuilds the shared area spinner.
	if ("AM".equalsIgnoreCase(_type))
	    showAirMovers();
	
    }

    /**
     * Looks up every view and registers this activity as click listener for the buttons. The air
     * mover summary and the shared area spinner start hidden, so the dehumidifier view shows
     * first.
     */
    private void initialize() {
	_btnStop = (Button) findViewById(R.id.ButtonStop);
	_btnStart = (Button) findViewById(R.id.ButtonStart);
	_btnAdd = (Button) findViewById(R.id.ButtonAdd);
	_btnScan = (Button) findViewById(R.id.button1);
	_btnDehu = (Button) findViewById(R.id.ButtonDehu);
	_btnAm = (Button) findViewById(R.id.ButtonAm);
	_btnAs = (Button) findViewById(R.id.ButtonAs);
	_btnAmRecomend = (Button) findViewById(R.id.Button01);
	_btnRm = (Button) findViewById(R.id.ButtonRm);
	_spnAreaDehu = (Spinner) findViewById(R.id.SpinnerAreaDehu);
	_lvAssets = (ListView) findViewById(R.id.ListView01);

	_btnStop.setOnClickListener(this);
	_btnAdd.setOnClickListener(this);
	_btnScan.setOnClickListener(this);
	_btnDehu.setOnClickListener(this);
	_btnAm.setOnClickListener(this);
	_btnRm.setOnClickListener(this);
	_btnStart.setOnClickListener(this);
	_btnAs.setOnClickListener(this);

	_spnOtherEquipments = (Spinner) findViewById(R.id.SpinnerOtherEquipments);

	_lnrAmLayout = (LinearLayout) findViewById(R.id.LinearLayout02);
	_tvEqpTpe = (TextView) findViewById(R.id.TextViewEqpType);
	_lnrAmLayout.setVisibility(View.GONE);
	_btnAmRecomend.setOnClickListener(this);
	_tvMax = (TextView) findViewById(R.id.TextViewMax);
	_tvMin = (TextView) findViewById(R.id.TextViewMin);
	_tvActual = (TextView) findViewById(R.id.TextViewCurrent);

	_btnOthers = (Button) findViewById(R.id.ButtonOth);
	_btnOthers.setOnClickListener(this);

	_btnUnknown = (Button) findViewById(R.id.ButtonUnown);
	_btnUnknown.setOnClickListener(this);

	_btnSet = (Button) findViewById(R.id.ButtonSet);
	_btnSet.setOnClickListener(this);
	_btnMove = (Button) findViewById(R.id.ButtonMove);
	_btnMove.setOnClickListener(this);
	_spnAreaOthers = (Spinner) findViewById(R.id.SpinnerAreaOthers);
	_spnAreaOthers.setVisibility(View.GONE);
	_btnBack = (ImageButton) findViewById(R.id.Button03);
	_btnHome = (ImageButton) findViewById(R.id.Button02);
	_btnNext = (ImageButton) findViewById(R.id.Button04);
	_btnWkFlow = (ImageButton) findViewById(R.id.Button05);

	_btnReset = (Button) findViewById(R.id.btnReset);
	_btnDel = (Button) findViewById(R.id.btnDel);
	_btnReset.setOnClickListener(this);
	_btnDel.setOnClickListener(this);

	_btnBack.setOnClickListener(this);
	_btnHome.setOnClickListener(this);
	_btnNext.setOnClickListener(this);
	_btnWkFlow.setOnClickListener(this);
	_btnAmRecomend.setVisibility(View.VISIBLE);
	_btnAmRecomend.setText("Recommendation");
    }

    /**
     * Switches the screen to the air mover category, with the shared spinner and summary row
     * visible and only the air mover button highlighted. _listType is set before
     * populateAreaSpinner so that the new adapter draws air mover icons and its selection reloads
     * air movers.
     */
    private void showAirMovers() {
	_btnAmRecomend.setVisibility(View.VISIBLE);
	_btnAmRecomend.setText("Recommendation");

	_spnAreaDehu.setVisibility(View.GONE);
	_spnAreaOthers.setVisibility(View.VISIBLE);
	_lnrAmLayout.setVisibility(View.VISIBLE);
	_spnOtherEquipments.setVisibility(View.GONE);

	_btnDehu.setBackgroundColor(Color.LTGRAY);
	_btnAm.setBackgroundColor(Constants.BUTTON_ONFOCUS_COLOR);
	_btnRm.setBackgroundColor(Color.LTGRAY);
	_btnOthers.setBackgroundColor(Color.LTGRAY);
	_btnAs.setBackgroundColor(Color.LTGRAY);
	_listType = ASSET_TYPE_AM;
	populateAreaSpinner();

    }

    /**
     * Dispatches every button on the screen. Navigation returns early, and all other buttons first
     * resolve the selected entry and its drying chamber. Any exception thrown in a handler is
     * printed and swallowed, so a failed action leaves the screen as it was.
     */
    @Override
    public void onClick(View v) {
    
	try {
	 // Saves the dehumidifier spinner position before anything else, so that spinners rebuilt by
	 // this click reopen on the same entry.
	 setAreaIndex(_spnAreaDehu.getSelectedItemPosition());
	    System.out.println("Button clicked");
	    
	    // Navigation is handled before the alEqpInfo lookup below, so Back, Home, Next and the
	    // workflow dialog still work when no entry is selected.
	    if (v == _btnBack || v == _btnHome || v == _btnNext || v == _btnWkFlow){
		if (v == _btnBack){
		    if ( _prevClass == null)
		    Utils.changeActivity(this, SelectDryingChamberActivity.class);
		    else
			Utils.changeActivity(this, _prevClass);
		}
		else if ( v== _btnHome){
		    Utils.changeActivity(this, HomeActivity.class);
		}
		else if (v == _btnNext){
		    if (_nextClass == null)
			Utils.changeActivity(this, ReadingTabActivity.class);
		    else
			Utils.changeActivity(this,_nextClass);
		}
		else if (v == _btnWkFlow){
		    WorkflowDialog wd = new WorkflowDialog (this);
		    wd.show();
		}
		return;
	    }
	    // Uses the dehumidifier spinner even when the shared spinner is on screen; the shared
	    // spinner's callback copies its position into this one, so both agree. With no selection
	    // the position is -1, get throws, and the outer catch ends the click.
	    String areaId = alEqpInfo.get(_spnAreaDehu.getSelectedItemPosition())
	    .getParentId();
	    String dcGuid = GenericDAO.getDryingChamberGuidByAreaId(areaId);
	    if (v == _btnSet) {
		// The list click handler sets _selectedUniqueId only when the tapped item ends up checked
		// and its EquipmentType is UNKNOWN.
		SetEquipmentTypeDialog dlg = new SetEquipmentTypeDialog(this,
			areaId, _selectedUniqueId);
		dlg.show();
	    }

	    if (v == _btnMove) {
		showNodeSelectionPopup();
	    }

	    // Dehumidifiers and scrubbers are added on their own screens, and only when the entry
	    // belongs to a drying chamber whose dry out is not yet confirmed. The other categories use
	    // AddPopupDialog.
	    if (v == _btnAdd) {
		if (_listType == ASSET_TYPE_DEHU) {
		    if (!GenericDAO.isAreaAddedToChamber(areaId, dcGuid)) 
				Utils.showSuccessMessage(this,"Selected area doesn't belong to any drying chamber");			   
		    else {
			if (GenericDAO.isDryOutConfirmed(dcGuid)) {
			    Utils.showToast(
				    this,
				    "Dry out has been confirmed for the drying chamber to which the selected area belongs");
			} else {
			    Intent intent = new Intent(this,
				    AddDehuActivity.class);
			    // The new screen gets the super parent of the selected entry as its level guid and
			    // the spinner position as areaIndex, and this activity then finishes.
			    _dlGuid = alEqpInfo.get(
				    _spnAreaDehu.getSelectedItemPosition())
				    .getSuperParent();
			    intent.putExtra("levelGuid", _dlGuid);
			    intent.putExtra("areaGuid", _areaGuid);
			    intent.putExtra("areaName", _areaName);
			    intent.putExtra("areaType", _areaType);
			    intent.putExtra("fromScreen", "EQP");
			    intent.putExtra("chamberid", _chamberGuid);
			    intent.putExtra("chamberidnb", _chamberIdNb);
			    intent.putExtra("areaIndex",
				    _spnAreaDehu.getSelectedItemPosition());
			    
			    startActivity(intent);
			    finish();
			}
		    }

		} else if (_listType == ASSET_TYPE_SCRUBBERS) {
		    if (!GenericDAO.isAreaAddedToChamber(areaId, dcGuid)) {
			Utils.showSuccessMessage(this,
				"Selected area doesn't belong to any drying chamber");
		    } else {
			if (GenericDAO.isDryOutConfirmed(dcGuid)) {
			    Utils.showToast(
				    this,
				    "Dry out has been confirmed for the drying chamber to which the selected area belongs");
			} else {
			    Intent intent = new Intent(this,
				    AddScrubbersActivity.class);
			    _dlGuid = alEqpInfo.get(
				    _spnAreaDehu.getSelectedItemPosition())
				    .getSuperParent();
			    intent.putExtra("levelGuid", _dlGuid);
			    intent.putExtra("areaGuid", _areaGuid);
			    intent.putExtra("areaName", _areaName);
			    intent.putExtra("areaType", _areaType);
			    intent.putExtra("fromScreen", "EQP");
			    intent.putExtra("chamberid", _chamberGuid);
			    intent.putExtra("chamberidnb", _chamberIdNb);
			    intent.putExtra("areaIndex",
				    _spnAreaDehu.getSelectedItemPosition());
			    startActivity(intent);
			    finish();
			}
		    }
		} else if (_listType == ASSET_TYPE_OTHERS
			&& (alOthers == null || alOthers.size() == 0)) {
		    // An empty other-equipment list is caught here, before the dialog would build its type
		    // spinner from it.
		    Utils.showToast(this, "Other equipments not found");
		} else {
		    // An IndexOutOfBoundsException from showing the dialog is reported as a missing sub
		    // type; other errors are only printed.
		    ad = new AddPopupDialog(this);
		    try {
			ad.show();
		    } catch (IndexOutOfBoundsException e) {
			Utils
				.showToast(this,
					"Sub type not found for selected equipment type");
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
	    }

	    else if (v == _btnReset) {
		String areaGuid = alEqpInfo.get(
			_spnAreaDehu.getSelectedItemPosition()).getParentId();
		dcGuid = GenericDAO.getDryingChamberGuidByAreaId(areaGuid);
		// Reset clears the stop time of every checked item.
		resetSelectedDehus();
	    } else if (v == _btnDel) {
		deleteEquipments();
	    }

	    else if (v == _btnStop) {
		String areaGuid = alEqpInfo.get(
			_spnAreaDehu.getSelectedItemPosition()).getParentId();
		dcGuid = GenericDAO.getDryingChamberGuidByAreaId(areaGuid);
		deactivateSelectedDehus();
	    } else if (v == _btnStart) {
		String areaGuid = alEqpInfo.get(
			_spnAreaDehu.getSelectedItemPosition()).getParentId();
		dcGuid = GenericDAO.getDryingChamberGuidByAreaId(areaGuid);
		setStartDateForSelectedAssets();

	    } else if (v == _btnScan) {
		// added becomes true only when the selected entry has a chamber-area row and that chamber
		// reports the entry as added; a missing row leaves it false.
		DryChamberArea dca = GenericDAO
			.getDryChamberAreaByAreaId(_selectedDaGuid);
		boolean added = false;

		if (dca == null)
		    added = false;
		else if (GenericDAO.isAreaAddedToChamber(_selectedDaGuid,
			dca._parent_id_tx))
		    added = true;

		// The scan dialog receives a one-element id list holding the selected entry.
		ArrayList<String> alAreaIds = new ArrayList<String>();
		alAreaIds.add(_selectedDaGuid);

		final ScannedEquipmentArea dialog = new ScannedEquipmentArea(
			this, alAreaIds, added, _parentType);
		dialog.show();
	    } else if (v == _btnDehu) {
		// In each category button, Add is enabled only when the selected entry resolves to a dry
		// area row. The spinner callbacks separately disable it for LOSS and LEVEL entries.
		if (isDryArea())
		    _btnAdd.setEnabled(true);
		else
		    _btnAdd.setEnabled(false);
		
		_btnAmRecomend.setVisibility(View.VISIBLE);
		_btnAmRecomend.setText("Recommendation");

		_lnrAmLayout.setVisibility(View.GONE);
		_spnOtherEquipments.setVisibility(View.GONE);

		_spnAreaDehu.setVisibility(View.VISIBLE);
		_spnAreaOthers.setVisibility(View.GONE);

		_listType = ASSET_TYPE_DEHU;
		// Dehumidifiers use their own spinner, so the list is reloaded directly here. The other
		// categories rebuild the shared spinner instead, and its selection callback reloads the
		// list.
		if (_spnAreaDehu.getSelectedItemPosition() >= 0)
		    populateAssetList();

		_btnDehu.setBackgroundColor(Constants.BUTTON_ONFOCUS_COLOR);
		_btnAm.setBackgroundColor(Color.LTGRAY);
		_btnRm.setBackgroundColor(Color.LTGRAY);
		_btnOthers.setBackgroundColor(Color.LTGRAY);
		_btnAs.setBackgroundColor(Color.LTGRAY);

	    } else if (v == _btnAm) {
		if (isDryArea())
		    _btnAdd.setEnabled(true);
		else
		    _btnAdd.setEnabled(false);
		showAirMovers();
	    }

	    else if (v == _btnRm) {
		if (isDryArea())
		    _btnAdd.setEnabled(true);
		else
		    _btnAdd.setEnabled(false);
		_btnAmRecomend.setVisibility(View.GONE);

		_spnAreaDehu.setVisibility(View.GONE);
		_spnAreaOthers.setVisibility(View.VISIBLE);

		_lnrAmLayout.setVisibility(View.GONE);
		_spnOtherEquipments.setVisibility(View.GONE);
		_btnDehu.setBackgroundColor(Color.LTGRAY);
		_btnAm.setBackgroundColor(Color.LTGRAY);
		_btnRm.setBackgroundColor(Constants.BUTTON_ONFOCUS_COLOR);
		_btnOthers.setBackgroundColor(Color.LTGRAY);
		_btnAs.setBackgroundColor(Color.LTGRAY);
		_listType = ASSET_TYPE_RM;
		populateAreaSpinner();
	    } else if (v == _btnOthers) {

		if (isDryArea())
		    _btnAdd.setEnabled(true);
		else
		    _btnAdd.setEnabled(false);
		_btnAmRecomend.setVisibility(View.GONE);

		// Without downloaded types, the category is left unchanged and only a toast is shown.
		if (_otherEquipment == null || _otherEquipment.length == 0) {
		    Utils.showToast(this,
			    "Other equipments not found!!Please download");
		} else {
		    _lnrAmLayout.setVisibility(View.GONE);
		    _spnAreaDehu.setVisibility(View.GONE);
		    _spnAreaOthers.setVisibility(View.VISIBLE);
		    _spnOtherEquipments.setVisibility(View.VISIBLE);
		    _listType = ASSET_TYPE_OTHERS;
		    _btnDehu.setBackgroundColor(Color.LTGRAY);
		    _btnAm.setBackgroundColor(Color.LTGRAY);
		    _btnRm.setBackgroundColor(Color.LTGRAY);
		    _btnOthers
			    .setBackgroundColor(Constants.BUTTON_ONFOCUS_COLOR);
		    _btnAs.setBackgroundColor(Color.LTGRAY);

		    populateAreaSpinner();
		}
	    } else if (v == _btnAs) {

		if (isDryArea())
		    _btnAdd.setEnabled(true);
		else
		    _btnAdd.setEnabled(false);
		_btnAmRecomend.setVisibility(View.GONE);
		_spnAreaDehu.setVisibility(View.GONE);
		_spnAreaOthers.setVisibility(View.VISIBLE);
		_lnrAmLayout.setVisibility(View.GONE);
		_spnOtherEquipments.setVisibility(View.GONE);
		_listType = ASSET_TYPE_SCRUBBERS;
		_btnDehu.setBackgroundColor(Color.LTGRAY);
		_btnAm.setBackgroundColor(Color.LTGRAY);
		_btnRm.setBackgroundColor(Color.LTGRAY);
		_btnAs.setBackgroundColor(Constants.BUTTON_ONFOCUS_COLOR);
		_btnOthers.setBackgroundColor(Color.LTGRAY);
		populateAreaSpinner();

	    } else if (v == _btnUnknown) {
		// Unknown items cannot be added here, so Add stays disabled; the list is reloaded directly
		// as well as through the spinner.
		_btnAmRecomend.setVisibility(View.GONE);
		_btnAdd.setEnabled(false);
		_lnrAmLayout.setVisibility(View.GONE);
		_spnOtherEquipments.setVisibility(View.GONE);
		_btnDehu.setBackgroundColor(Color.LTGRAY);
		_btnAm.setBackgroundColor(Color.LTGRAY);
		_btnRm.setBackgroundColor(Color.LTGRAY);
		_btnAs.setBackgroundColor(Color.LTGRAY);
		_btnOthers.setBackgroundColor(Color.LTGRAY);
		_listType = ASSET_TYPE_UNKNOWN;
		populateAreaSpinner();
		populateAssetList();

	    } else if (v == _btnAmRecomend) {
		// Recommendations exist only for air movers and dehumidifiers. A dehumidifier
		// recommendation also needs a class on the area and a drying chamber that contains it.
		if (_listType == ASSET_TYPE_AM)
		    showAmRecommendationScreen();
		else if (_listType == ASSET_TYPE_DEHU) {
		    if (GenericDAO.isAreaHasClass(_selectedDaGuid)) {
			String dcId = GenericDAO
				.getDryingChamberGuidByAreaId(_selectedDaGuid);
			if (!StringUtil.isEmpty(dcId))
			    showDehuRecommendationScreen();
			else
			    Utils
				    .showSuccessMessage(this,
					    "Selected area doesn't belong to any drying chamber");
		    } else
			Utils.showSuccessMessage(this,
				"Please Select a ClassType for the selected area");

		}
	    } else if (v == _btnBack) {
		if ( _prevClass == null)
		    Utils.changeActivity(this, SelectDryingChamberActivity.class);
		else
		    Utils.changeActivity(this, _prevClass);
	    }

	    else if (v == _btnHome) {
		Utils.changeActivity(this, HomeActivity.class);
	    }

	    else if (v == _btnNext) {
		if (_nextClass == null){
		    Utils.changeActivity(this, ReadingTabActivity.class);
		}
		else{
		    Utils.changeActivity(this,_nextClass);
		}
	    }
	    else if (v == _btnWkFlow) {
		    WorkflowDialog wd = new WorkflowDialog (this);
		    wd.show();
		
	    }
	    
	} catch (Throwable e) {
	    e.printStackTrace();
	}
    }

    /**
     * Opens the air mover recommendation screen. The level guid comes from the shared spinner,
     * which is the one shown in air mover mode, and finishing afterwards leaves that screen in
     * place of this one.
     */
    private void showAmRecommendationScreen() {
	Intent intent = new Intent(this, EquipmentActivity.class);
	_dlGuid = alEqpInfo.get(
		_spnAreaOthers.getSelectedItemPosition()).getSuperParent();
	intent.putExtra("levelGuid", _dlGuid);
	intent.putExtra("areaGuid", _areaGuid);
	intent.putExtra("areaName", _areaName);
	intent.putExtra("areaType", _areaType);
	intent.putExtra("fromScreen", "EQP");
	intent.putExtra("chamberid", _chamberGuid);
	intent.putExtra("chamberidnb", _chamberIdNb);
	startActivity(intent);
	finish();

    }

    /**
     * Opens the dehumidifier recommendation screen for the selected entry rather than the launch
     * area guid; fromScreen is lower case here, unlike on the add screens.
     */
    private void showDehuRecommendationScreen() {
	_dlGuid = alEqpInfo.get(
		_spnAreaDehu.getSelectedItemPosition()).getSuperParent();
	Intent intent = new Intent(this, DehuRecommendationActivity.class);
	intent.putExtra("levelGuid", _dlGuid);
	intent.putExtra("areaGuid", _selectedDaGuid);
	intent.putExtra("areaName", _areaName);
	intent.putExtra("areaType", _areaType);
	intent.putExtra("fromScreen", "eqp");
	intent.putExtra("chamberid", _chamberGuid);
	intent.putExtra("chamberidnb", _chamberIdNb);
	startActivity(intent);
	finish();
    }

    /**
     * Back key target: pops the previous workflow activity from the shared stack and starts a new
     * activity of its class. Popping removes the entry, so repeated presses walk down the stack; a
     * missing stack, an empty stack or a null entry all lead to LossHomeActivity.
     */
    private void moveBack() {
	if (CachedInfo._prevWkFlowActivityStack != null) {
	    if (!CachedInfo._prevWkFlowActivityStack.isEmpty()) {
		Activity act = CachedInfo._prevWkFlowActivityStack.pop();
		if (act != null)
		    Utils.changeActivity(this, act.getClass());
		else
		    Utils.changeActivity(this, LossHomeActivity.class);
	    } else {
		Utils.changeActivity(this, LossHomeActivity.class);
	    }
	} else {
	    Utils.changeActivity(this, LossHomeActivity.class);
	}
    }

    /**
     * Fills the air mover summary for the selected entry, using affected linear feet when set and
     * not "0.0", otherwise _area_ln_feet_dc. For 45 feet and 2 obstructions, max is 6 and min is
     * 4, so 5 running items show green and 7 show red. If the area row is missing or a field does
     * not parse, the exception is ignored, both values stay empty and the count shows red.
     */
    private void setAmValues() {
	String airMax = "";
	DryArea d = GenericDAO.getDryArea(_selectedDaGuid, "1");
	_airMaxValue = 0;
	try {
	    if (!StringUtil.isEmpty(d._affected_lnr_ft)
		    && !"0.0".equalsIgnoreCase(d._affected_lnr_ft)) {
		airMax = getAirMax(Float.parseFloat(d._affected_lnr_ft), Integer
			.parseInt(d._area_obst_nb));
		// Also cached for addEquipment, truncated toward zero.
		_airMaxValue = (int) Float.parseFloat(airMax);

	    } else {
		airMax = getAirMax(Float.parseFloat(d._area_ln_feet_dc),
			Integer.parseInt(d._area_obst_nb));
		_airMaxValue = (int) Float.parseFloat(airMax);
	    }

	} catch (Throwable e) {
	}

	String airMin = "";
	try {
	    if (!StringUtil.isEmpty(d._affected_lnr_ft)
		    && !"0.0".equalsIgnoreCase(d._affected_lnr_ft))
		airMin = getAirMin(Float.parseFloat(d._affected_lnr_ft), Integer
			.parseInt(d._area_obst_nb));
	    else
		airMin = getAirMin(Float.parseFloat(d._area_ln_feet_dc),
			Integer.parseInt(d._area_obst_nb));
	} catch (Throwable e) {
	}

	_tvMax.setText("Air Max:" + StringUtil.toString(airMax));
	_tvMin.setText("Air Min:" + StringUtil.toString(airMin));
	// Counts the items in the current list whatever category is shown, skipping those reported as
	// stopped.
	int amCount = getActualAmCount();
	_tvActual.setText(String.valueOf(amCount));

	if (isActualBetweenMaxAndMin(airMax, airMin, String.valueOf(amCount)))
	    _tvActual.setTextColor(Color.GREEN);
	else
	    _tvActual.setTextColor(Color.RED);
    }

    /**
     * Counts the entries of _alFObject for which isDehuStopped is false; a null or empty list
     * gives 0. Each entry costs one database lookup.
     */
    private int getActualAmCount() {
	int amCount = 0;
	if (_alFObject != null && _alFObject.size() > 0) {
	    for (FloorObject fo : _alFObject) {
		if (!GenericDAO.isDehuStopped(fo._uniqueId))
		    amCount++;
	    }
	} else {
	    return amCount;
	}
	return amCount;

    }

    private ArrayList<String> _labels;

    /**
     * Loads the other equipment types into the others spinner. With none found, it returns before
     * _otherEquipment is created, and both the Others button and showOtherEquipments check for
     * that null.
     */
    private void populateOtherEquipments() {
	alOthers = GenericDAO.getOtherEquipments(true);

	if (alOthers == null || alOthers.size() == 0)
	    return;
	int size = alOthers.size();
	_otherEquipment = new String[size];
	_labels = new ArrayList<String>();
	for (int ktr = 0; ktr < size; ktr++) {
	    _labels.add(alOthers.get(ktr)._lBl);
	    // The displayed type name is later passed as the type to the floor object query in
	    // getOthers.
	    _otherEquipment[ktr] = alOthers.get(ktr)._equipTypeNm;
	}

	ArrayAdapter<String> adap = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item, _otherEquipment);
	adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	_spnOtherEquipments.setAdapter(adap);
    }

    /**
     * Inclusive range test on integer strings: for max 6 and min 4, actual values 4, 5 and 6 pass.
     * Any value that does not parse, including the empty strings left by a failed lookup, gives
     * false.
     */
    private boolean isActualBetweenMaxAndMin(String max, String min,
	    String actual) {
	boolean isBetween = false;
	try {
	    int intMax = Integer.parseInt(max);
	    int intMin = Integer.parseInt(min);
	    int intActual = Integer.parseInt(actual);
	    if (intActual >= intMin && intActual <= intMax)
		isBetween = true;
	    else
		isBetween = false;
	} catch (NumberFormatException e) {
	    e.printStackTrace();
	}
	return isBetween;
    }

    /**
     * Source list shared by both area spinners, the move dialog and onClick; entries are matched
     * by spinner position.
     */
    ArrayList<EquipmentParentInfo> alEqpInfo;

    /**
     * Fills the dehumidifier spinner with entry names and with icons that count dehumidifiers,
     * then restores the saved position. Android reports the initial selection to the listener
     * after layout, so rebuilding this spinner also reloads the list.
     */
    private void populateDehuAreaSpinner() {
	_spnAreaDehu.setEnabled(true);
	int len = alEqpInfo.size();
	String[] data = new String[len];
	for (int ktr = 0; ktr < len; ktr++) {
	    data[ktr] = alEqpInfo.get(ktr).getParentName();
	}

	IconicAdapter ic = new IconicAdapter(this, R.layout.spinnerrow, data,
		alEqpInfo, ASSET_TYPE_DEHU);
	ic
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	_spnAreaDehu.setAdapter(ic);
	_spnAreaDehu.setSelection(selAreaIndex);
	_spnAreaDehu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	    public void onItemSelected(AdapterView<?> parent, View view,
		    int position, long id) {
		// Both the selected id and _areaGuid follow the selection, so the add and recommendation
		// screens use the entry shown here.
		_selectedDaGuid = alEqpInfo.get(position).getParentId();
		_areaGuid = _selectedDaGuid;
		setAmValues();

		populateAssetList();
		String type = alEqpInfo.get(position).getParentType();
		// LOSS and LEVEL entries, and the unknown category, cannot take new equipment, so Add is
		// disabled for them.
		if ("LOSS".equalsIgnoreCase(type) || "LEVEL".equalsIgnoreCase(type))
		    _btnAdd.setEnabled(false);
		else if (_listType == ASSET_TYPE_UNKNOWN)
		    _btnAdd.setEnabled(false);
		else
		    _btnAdd.setEnabled(true);

		_parentType = type;
	    }

	    public void onNothingSelected(AdapterView<?> parent) {
	    }
	});
    }

    /**
     * Rebuilds the shared spinner used by every category except dehumidifiers, with icons for the
     * current _listType, so it must be called again whenever _listType changes.
     */
    private void populateAreaSpinner() {
	_spnAreaOthers.setEnabled(true);
	int len = alEqpInfo.size();
	String[] data = new String[len];
	for (int ktr = 0; ktr < len; ktr++) {
	    data[ktr] = alEqpInfo.get(ktr).getParentName();
	}

	IconicAdapter ic = new IconicAdapter(this, R.layout.spinnerrow, data,
		alEqpInfo, _listType);

	_spnAreaOthers.setAdapter(ic);
	_spnAreaOthers.setSelection(selAreaIndex);
	
	_spnAreaOthers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	    public void onItemSelected(AdapterView<?> parent, View view,
		    int position, long id) {
		_selectedDaGuid = alEqpInfo.get(position).getParentId();
		_areaGuid = _selectedDaGuid;
		// Keeps the dehumidifier spinner on the same position, since onClick reads the selected
		// entry from it.
		_spnAreaDehu.setSelection(position);
		populateAssetList();
		setAmValues();
		String type = alEqpInfo.get(position).getParentType();
		if ("LOSS".equalsIgnoreCase(type) || "LEVEL".equalsIgnoreCase(type))
		    _btnAdd.setEnabled(false);
		else if (_listType == ASSET_TYPE_UNKNOWN)
		    _btnAdd.setEnabled(false);
		else
		    _btnAdd.setEnabled(true);

		_parentType = type;
	    }

	    public void onNothingSelected(AdapterView<?> parent) {
	    }
	});
    }

    private ArrayList<FloorObject> _alFObject;

    /**
     * Reloads the list for the selected entry: the adapter is cleared first, a focused category
     * button can override _listType, and the matching query fills _alFObject. The others category
     * goes through showOtherEquipments, which shows a plain list or an empty message;
     * buildEquipmentList then replaces that with the checkable list when items were found. In the
     * other categories an empty result leaves the list without an adapter.
     */
    public void populateAssetList() {
	_alFObject = null;
	_lvAssets.setAdapter(null);
	if (_btnDehu.hasFocus()) {
	    _listType = ASSET_TYPE_DEHU;
	} else if (_btnAm.hasFocus()) {
	    _listType = ASSET_TYPE_AM;
	    // Air movers also refresh the summary counts here.
	    setAmValues();
	} else if (_btnRm.hasFocus()) {
	    _listType = ASSET_TYPE_RM;
	} else if (_btnOthers.hasFocus()) {
	    _listType = ASSET_TYPE_OTHERS;
	} else if (_btnUnknown.hasFocus()) {
	    _listType = ASSET_TYPE_UNKNOWN;
	}

	if (_listType == ASSET_TYPE_DEHU) {
	    _tvEqpTpe.setText("Dehumidifier(s)");
	    _alFObject = getDehus();
	} else if (_listType == ASSET_TYPE_AM) {
	    _alFObject = getAirMovers();
	    _tvEqpTpe.setText("AirMover(s)");
	} else if (_listType == ASSET_TYPE_RM) {
	    _alFObject = getRescumeMats();
	    _tvEqpTpe.setText("RescueMat(s)");
	} else if (_listType == ASSET_TYPE_OTHERS) {
	    showOtherEquipments();
	} else if (_listType == ASSET_TYPE_SCRUBBERS) {
	    _tvEqpTpe.setText("AirScrubber(s)");
	    _alFObject = getScrubbers();
	} else if (_listType == ASSET_TYPE_UNKNOWN) {
	    _tvEqpTpe.setText("Unknown");
	    _alFObject = getUnknownEquipment();
	}
	buildEquipmentList();
    }

    private ListSelector[] equipList = null;
    private CheckedListAdapter chkListAdapter;

    /**
     * Builds one ListSelector per floor object, all unchecked and in _alFObject order, so
     * equipList[i] and _alFObject.get(i) describe the same item. It does nothing when the list is
     * null or empty, which leaves equipList from the previous build.
     */
    private void buildEquipmentList() {
	if (_alFObject != null && _alFObject.size() > 0) {
	    _btnStart.setVisibility(View.VISIBLE);
	    _btnStop.setVisibility(View.VISIBLE);
	    int len = _alFObject.size();
	    equipList = new ListSelector[len];
	    int ktr = 0;
	    FloorObjectProperties flp;
	    for (FloorObject fo : _alFObject) {
		StringBuilder sb = new StringBuilder();
		// Labels add a detail in brackets: the SubType property for other types, "(Unknown)" for
		// unknown items, the AirMoverType property for air movers, or the name from
		// getDehuNameByDlogGuid for dehumidifiers and scrubbers, giving for example "A3(Axial)".
		// Rescue mats get the bare name.
		if (_listType == ASSET_TYPE_DEHU
			|| _listType == ASSET_TYPE_SCRUBBERS
			|| _listType == ASSET_TYPE_AM
			|| _listType == ASSET_TYPE_OTHERS
			|| _listType == ASSET_TYPE_UNKNOWN) {
		    if (_listType == ASSET_TYPE_OTHERS) {
			String eqpName = fo._name;
			sb.append(eqpName);
			flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,
				"SubType");
			if (flp != null)
			    sb.append("(" + flp._propertyValue + ")");
		    } else if (_listType == ASSET_TYPE_UNKNOWN) {
			String eqpName = fo._name;
			sb.append(eqpName + "(Unknown)");

		    }

		    else if (_listType == ASSET_TYPE_AM) {
			String eqpName = fo._name;
			sb.append(eqpName);
			flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,
				"AirMoverType");
			if (flp != null)
			    sb.append("(" + flp._propertyValue + ")");
		    } else {
			String name = GenericDAO
				.getDehuNameByDlogGuid(fo._uniqueId);
			String eqpName = fo._name;
			sb.append(eqpName + "(" + StringUtil.toString(name)
				+ ")");
		    }

		} else {
		    String eqpName = fo._name;
		    sb.append(eqpName);
		}

		flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,
			"StartedAt");
		if (flp != null) {
		    String val = StringUtil.toString(flp._propertyValue);
		    if (!StringUtil.isEmpty(val)) {
			// Stored times may use dashes; they become slashes before formatDate, which cuts at
			// the last slash.
			val = val.replaceAll("-", "/");
			val = formatDate(val);
			sb.append(" Started At:" + val);
		    }
		}

		flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,
			"StoppedAt");
		if (flp != null) {
		    String val = StringUtil.toString(flp._propertyValue);
		    if (!StringUtil.isEmpty(val)) {
			val = val.replaceAll("-", "/");
			try {
			    val = formatDate(val);
			} catch (Exception e) {
			    e.printStackTrace();
			}
			sb.append(",Stopped At:" + val);

		    }
		}
		equipList[ktr] = new ListSelector(_alFObject.get(ktr)._uniqueId,
			sb.toString(), false);
		ktr++;
	    }

	    chkListAdapter = new CheckedListAdapter(this, equipList);
	    _lvAssets.setAdapter(chkListAdapter);

	    _lvAssets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View view, int pos,
			long id) {
		    // A tap toggles the item and redraws the checks.
		    if (equipList[pos]._isItemSelected) {
			equipList[pos]._isItemSelected = false;
		    } else {
			equipList[pos]._isItemSelected = true;
		    }
		    chkListAdapter.notifyDataSetChanged();
		    System.out.println("type="+_alFObject.get(pos)._type);
		    FloorObjectProperties fop = GenericDAO.getFloorObjectProperty(_alFObject.get(pos)._uniqueId,"EquipmentType");
		    // Each tap hides Set, and it is shown again only when this tap checked an item whose
		    // EquipmentType is UNKNOWN, so it reflects the last tap rather than every checked
		    // item.
		    _btnSet.setVisibility(View.GONE);
		    if (equipList[pos]._isItemSelected && fop !=null && "UNKNOWN".equalsIgnoreCase(fop._propertyValue)){
			_btnSet.setVisibility(View.VISIBLE);
			_selectedUniqueId = _alFObject.get(pos)._uniqueId;
		    }

		}
	    });
	}
    }

    /**
     * Builds a plain multiple-choice list with the same labels as buildEquipmentList, minus the
     * unknown branch. With no items it hides Start and Stop and shows one message row for the
     * category. The other equipment name is cleared at the end, so each empty message uses the
     * name that getOthers set during the same reload.
     */
    private void buildList() {
	if (_alFObject != null && _alFObject.size() > 0) {
	    _btnStart.setVisibility(View.VISIBLE);
	    _btnStop.setVisibility(View.VISIBLE);
	    int len = _alFObject.size();
	    String[] data = new String[len];
	    int ktr = 0;
	    FloorObjectProperties flp;
	    for (FloorObject fo : _alFObject) {
		StringBuilder sb = new StringBuilder();
		if (_listType == ASSET_TYPE_DEHU
			|| _listType == ASSET_TYPE_SCRUBBERS
			|| _listType == ASSET_TYPE_AM
			|| _listType == ASSET_TYPE_OTHERS) {
		    if (_listType == ASSET_TYPE_OTHERS) {
			String eqpName = fo._name;
			sb.append(eqpName);
			flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,
				"SubType");
			if (flp != null)
			    sb.append("(" + flp._propertyValue + ")");
		    } else if (_listType == ASSET_TYPE_AM) {
			String eqpName = fo._name;
			sb.append(eqpName);
			flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,
				"AirMoverType");
			if (flp != null)
			    sb.append("(" + flp._propertyValue + ")");
		    } else {
			String name = GenericDAO
				.getDehuNameByDlogGuid(fo._uniqueId);
			String eqpName = fo._name;
			sb.append(eqpName + "(" + StringUtil.toString(name)
				+ ")");
		    }
		}

		else {
		    String eqpName = fo._name;
		    sb.append(eqpName);
		}

		flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,
			"StartedAt");
		if (flp != null) {
		    String val = StringUtil.toString(flp._propertyValue);

		    if (!StringUtil.isEmpty(val)) {
			val = val.replaceAll("-", "/");
			val = formatDate(val);
			sb.append(" Started At:" + val);
		    }
		}

		flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,
			"StoppedAt");
		if (flp != null) {

		    String val = StringUtil.toString(flp._propertyValue);
		    if (!StringUtil.isEmpty(val)) {
			val = val.replaceAll("-", "/");
			try {
			    val = formatDate(val);
			} catch (Exception e) {
			    e.printStackTrace();
			}
			sb.append(",Stopped At:" + val);

		    }
		}

		data[ktr] = sb.toString();
		ktr++;
	    }
	    try {
		ArrayAdapter adap = new ArrayAdapter(this,
			R.layout.mycheckedlist, data);
		_lvAssets.setAdapter(adap);
		_lvAssets.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	} else {
	    _btnStart.setVisibility(View.GONE);
	    _btnStop.setVisibility(View.GONE);
	    String[] data = new String[1];
	    if (_listType == ASSET_TYPE_DEHU)
		data[0] = "You are not currently using any dehu in this room.  Please click on Add button below to add dehu(s) or view recomendation";
	    else if (_listType == ASSET_TYPE_AM) {
		// Only _area_ln_feet_dc feeds this check; when the stored actual count is already within
		// range, the message row is left blank.
		String airMax = "";
		DryArea d = GenericDAO.getDryArea(_selectedDaGuid, "1");
		try {
		    airMax = getAirMax(Float.parseFloat(d._area_ln_feet_dc),
			    Integer.parseInt(d._area_obst_nb));
		} catch (Throwable e) {
		}
		String airMin = "";
		try {
		    airMin = getAirMin(Float.parseFloat(d._area_ln_feet_dc),
			    Integer.parseInt(d._area_obst_nb));
		} catch (Throwable e) {
		}
		if (isActualBetweenMaxAndMin(airMax, airMin,
			d._area_act_air_mov_nb))
		    data[0] = "";
		else
		    data[0] = "You are not currently using any Air Mover in this room.  Please click on Add button below to add Air "
			    + "Movers";
	    } else if (_listType == ASSET_TYPE_RM)
		data[0] = "You are not currently using any rescue mat in this room.  Please click on Add button below to add rescue mats";
	    else if (_listType == ASSET_TYPE_SCRUBBERS)
		data[0] = "You are not currently using any air scrubber in this room.  Please click on Add button below to add air scrubber(s) or view recomendation";
	    else if (!StringUtil.isEmpty(_selectedOtherEquipment))
		data[0] = "You are not using any " + _selectedOtherEquipment
			+ " in this room";
	    else
		data[0] = "";
	    ArrayAdapter<String> adap = new ArrayAdapter<String>(this,
		    android.R.layout.simple_list_item_1, data);
	    try {
		_lvAssets.setAdapter(adap);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	_selectedOtherEquipment = null;
    }

    /**
     * Does nothing when no other types were loaded, because getOthers needs a selected type in the
     * others spinner.
     */
    private void showOtherEquipments() {
	if (_otherEquipment == null || _otherEquipment.length == 0)

	    return;
	_alFObject = getOthers();
	buildList();
    }

    /**
     * Shortens a slash-separated time to the text before the last slash plus the span from the
     * first space up to the last colon. Without a "T", a space is inserted five characters after
     * the last slash: for "M/d/yyyy h:mm:ss AM" that slash is at index 3, the space goes in at
     * index 8, and the result is "M/d  h:mm". With a "T", the "T" becomes the space. An empty
     * value gives "", and on an exception the string is returned as far as it was changed.
     */
    private String formatDate(String dt) {
	try {
	    if (!StringUtil.isEmpty(dt)) {
		if (dt.contains("T"))
		    dt = dt.replace("T", " ");
		else {
		    int pos = (dt.lastIndexOf("/") - 1) + 6;
		    dt = dt.substring(0, pos) + " "
			    + dt.substring(pos, dt.length());
		}
		String temp = dt.substring(0, dt.lastIndexOf("/"));
		String temp1 = dt.substring(dt.indexOf(" "), dt.lastIndexOf(":"));
		dt = temp + temp1;

	    } else
		dt = "";

	} catch (Throwable e) {
	    e.printStackTrace();
	}
	return dt;

    }

    /**
     * Each category getter passes its type name to the same GenericDAO query for the selected
     * entry.
     */
    private ArrayList<FloorObject> getDehus() {
	return GenericDAO.getDehusOrAirMoversOrRescueMates(_selectedDaGuid, "Dehu");
    }

    private ArrayList<FloorObject> getAirMovers() {
	return GenericDAO.getDehusOrAirMoversOrRescueMates(_selectedDaGuid,
		"AirMover");
    }

    private ArrayList<FloorObject> getRescumeMats() {
	return GenericDAO.getDehusOrAirMoversOrRescueMates(_selectedDaGuid,
		"RescueMats");
    }

    /**
     * Also records the chosen type for the empty message and the header; the others spinner must
     * hold a selection when this runs.
     */
    private ArrayList<FloorObject> getOthers() {
	_selectedOtherEquipment = _spnOtherEquipments.getSelectedItem()
		.toString();
	_tvEqpTpe.setText(_selectedOtherEquipment + "(s)");
	return GenericDAO.getDehusOrAirMoversOrRescueMates(_selectedDaGuid,
		_selectedOtherEquipment);

    }

    private ArrayList<FloorObject> getScrubbers() {
	return GenericDAO.getDehusOrAirMoversOrRescueMates(_selectedDaGuid,
		"Scrubbers");
    }
    
    private ArrayList<FloorObject> getUnknownEquipment(){
	return GenericDAO.getDehusOrAirMoversOrRescueMates(_selectedDaGuid,
		"Unknown");
    }

    /**
     * Opens the date popup in start mode when at least one item is checked. It indexes equipList
     * by list position, so it relies on the checked adapter built from equipList being the one
     * shown.
     */
    private void setStartDateForSelectedAssets() {
	if (_lvAssets != null && _lvAssets.getCount() > 0) {
	    int len = _lvAssets.getCount();
	    final ArrayList<String> alSelectedIds = new ArrayList<String>();
	    boolean checked = false;
	    for (int x = 0; x < len; x++) {
		if (equipList[x]._isItemSelected)
		    checked = true;
	    }
	    if (checked)
		showDateTimePopup(true);
	    else
		Utils.showToast(this,
			"Select equipment that you want to activate",
			Toast.LENGTH_LONG);
	}
    }

    /**
     * Applies a picked start time to one item. A failed range check stops it with a toast, while
     * an exception inside the check is printed and the update goes ahead. Dashes become slashes,
     * so "3-7-yyyy 2:05:00 PM" becomes "3/7/yyyy 2:05:00 PM".
     */
    private void updateStartDate(String foUniqueId, String tm) {
	try {
	    if (!GenericDAO.isDateWithinRangeForStrtDt(foUniqueId, tm)) {
		Utils.showToast(this,
			"Start date/time can't be after stop date/time");
		return;
	    }
	} catch (Throwable e) {
	    e.printStackTrace();
	}
	String startdt = tm.replaceAll("-", "/");
	// An existing start is overwritten only while the item has no stop time, meaning no StoppedAt
	// row or an empty one; a stopped item keeps its start. Without a StartedAt row, a new row is
	// inserted.
	if (GenericDAO.isPropertyNameExists("StartedAt", foUniqueId)) {
	    Log.i("Step", "1");
	    FloorObjectProperties fop = GenericDAO.getFloorObjectProperty(
		    foUniqueId, "StoppedAt");
	    String sql = "";
	    if (fop == null) {
		Log.i("Step", "2");
		sql = "UPDATE FLOOROBJECTPROPERTIES SET PropertyValue="
			+ sqlQuote(startdt)
			+ ","
			+ "DIRTY"
			+ "=1 WHERE PARENTID="
			+ sqlQuote(foUniqueId)
			+ " and PropertyName='StartedAt'";

		DBHelper dh = DBInitializer.getDbHelper();
		try {
		    dh.executeDDL(sql);
		} catch (Throwable e) {
		}

	    } else {
		String val = StringUtil.toString(fop._propertyValue);
		if (StringUtil.isEmpty(val)) {
		    sql = "UPDATE FLOOROBJECTPROPERTIES SET PropertyValue="
			    + sqlQuote(startdt)
			    + ","
			    + "DIRTY"
			    + "=1 WHERE PARENTID="
			    + sqlQuote(foUniqueId)
			    + " and PropertyName='StartedAt'";
		    DBHelper dh = DBInitializer.getDbHelper();

		    try {
			dh.executeDDL(sql);
		    } catch (Throwable e) {
		    }
		}
	    }

	} else {
	    Log.i("Step", "3");
	    createNewRowForAll(foUniqueId, "StartedAt", startdt);
	}
    }

    /**
     * Runs the same check as the start button, but opens the date popup in stop mode.
     */
    private void deactivateSelectedDehus() {
	if (_lvAssets != null && _lvAssets.getCount() > 0) {
	    int len = _lvAssets.getCount();
	    final ArrayList<String> alSelectedIds = new ArrayList<String>();
	    boolean checked = false;
	    for (int x = 0; x < len; x++) {
		if (equipList[x]._isItemSelected)
		    checked = true;
	    }
	    if (checked) {
		showDateTimePopup(false);
	    } else
		Utils.showToast(this,
			"Select equipment that you want to deactivate",
			Toast.LENGTH_LONG);
	}
    }

    /**
     * Clears the stop time of each checked item, then reloads the list and the air mover summary.
     */
    private void resetSelectedDehus() {
	String foUniqueId;
	if (_lvAssets != null && _lvAssets.getCount() > 0) {
	    int len = _lvAssets.getCount();
	    DBHelper dh = DBInitializer.getDbHelper();
	    for (int x = 0; x < len; x++) {
		if (equipList[x]._isItemSelected) {
		    foUniqueId = _alFObject.get(x)._uniqueId;
		    resetStopDate(foUniqueId, dh);
		}
	    }
	    populateAssetList();
	    setAmValues();
	}
    }

    /**
     * Floor object ids that were checked when the move dialog opened; the Ok handler moves exactly
     * these.
     */
    ArrayList<String> _selectedFoIds = new ArrayList<String>();

    private void showDestinationAreaSelectionPopup() {

	String foUniqueId;
	if (_lvAssets != null && _lvAssets.getCount() > 0) {
	    int len = _lvAssets.getCount();
	    foUniqueId = null;
	    for (int x = 0; x < len; x++) {
		if (equipList[x]._isItemSelected) {
		    foUniqueId = _alFObject.get(x)._uniqueId;
		    break;
		}
	    }
	    if (StringUtil.isEmpty(foUniqueId)) {
		Utils.showToast(this,
			"Please select equipment. those you want to move.");
		return;
	    }

	    showNodeSelectionPopup();
	}
    }

    private ScannedEquipmentContainer containerObj;

    /**
     * Takes the shared container and points it at this activity before it is used to move
     * equipment.
     */
    private ScannedEquipmentContainer getContainerObj() {
	containerObj = ScannedEquipmentContainer.getInstance();
	containerObj.setCurrentActivity(this);
	return containerObj;
    }

    /**
     * Collects the checked ids and offers every other entry from alEqpInfo as a destination. On
     * Ok, each item is moved through the container using its Barcode property and the
     * destination's DryArea. With nothing checked a message is shown, and when the current entry
     * is the only one it returns without a dialog.
     */
    private void showNodeSelectionPopup() {
	_selectedFoIds.clear();

	if (_lvAssets != null && _lvAssets.getCount() > 0) {
	    int len = _lvAssets.getCount();
	    String foUniqueId = null;
	    DBHelper dh = DBInitializer.getDbHelper();
	    for (int x = 0; x < len; x++) {
		if (equipList[x]._isItemSelected) {
		    foUniqueId = _alFObject.get(x)._uniqueId;
		    _selectedFoIds.add(foUniqueId);
		}
	    }
	}

	if (_selectedFoIds.size() == 0) {
	    Utils.showSuccessMessage(this,
		    "Please select equipment, those you want to move");
	    return;

	}

	ArrayList<EquipmentParentInfo> temp = new ArrayList<EquipmentParentInfo>();
	// The current entry is left out by a case-insensitive id comparison, so items cannot be moved
	// onto their own parent.
	for (EquipmentParentInfo eq : alEqpInfo) {
	    if (!eq.getParentId().equalsIgnoreCase(_selectedDaGuid))
		temp.add(eq);
	}

	if (temp == null || temp.size() <= 0)
	    return;

	int size = temp.size();
	String[] data = new String[size];

	for (int x = 0; x < size; x++) {
	    data[x] = temp.get(x).getParentName();
	}

	ArrayAdapter<String> adap = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item, data);
	final Spinner spn = new Spinner(this);
	spn.setAdapter(adap);
	adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	AlertDialog.Builder dlg = new AlertDialog.Builder(EquipmentViewActivity3.this);
	dlg.setMessage("Please select where you wish to move equipment.");
	dlg.setView(spn);
	dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

	    public void onClick(DialogInterface dialog, int which) {

		String targetId = temp.get(spn.getSelectedItemPosition())
			.getParentId();

		String type = temp.get(spn.getSelectedItemPosition())
			.getParentType();

		Calendar cal = Calendar.getInstance();
		long epoc = cal.getTimeInMillis();
		cal.getTimeInMillis();
		String movingDate = formatTo12Hours(new Date(), "");
		DBInitializer.getDbHelper();

		// The destination's type decides which table getDryArea queries.
		DryArea da = getDryArea(targetId, type);
		if (containerObj == null) {
		    containerObj = getContainerObj();
		}
		for (String foId : _selectedFoIds) {
		    containerObj.moveEquipment(GenericDAO.getFloorObjectPropertyValue(foId, "Barcode"), da, "");
		}

		// After moving, the list is rebuilt and the screen switches to air movers, which rebuilds
		// the shared spinner.
		buildEquipmentList();
		showAirMovers();

	    }
	});
	dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	    }
	});
	dlg.show();

    }

    /**
     * Maps an entry type to a query level: 0 for LOSS, 1 for LEVEL and 2 for any other type.
     */
    private DryArea getDryArea(String daId, String type) {
	DryArea dr = null;
	if ("LOSS".equalsIgnoreCase(type))
	    dr = getDryAreasWithDcAreaChecked(0, daId);
	else if ("LEVEL".equalsIgnoreCase(type))
	    dr = getDryAreasWithDcAreaChecked(1, daId);
	else
	    dr = getDryAreasWithDcAreaChecked(2, daId);
	return dr;
    }

    /**
     * Each level selects the same eight columns in the same order, because getDryAreasInfo reads
     * them by position: parent id, guid, name, chamber name, chamber guid, chamber-area guid,
     * class type and air mover count. LOSS and LEVEL rows return empty chamber columns, so they
     * are never chamber associated. Areas need a FLOOROBJECT row whose UNIQUEID is the area guid,
     * while losses and levels use a LEFT JOIN on PARENTID and so match even without floor objects.
     */
    private DryArea getDryAreasWithDcAreaChecked(int level, String srchId) {
	String sql = "";
	if (level == 0)
	    sql = "SELECT '' AS PARENT_ID_TX,DA.GUID_TX,DA.CONTACT_NM,'' AS CHAMBERNM,'' AS CHAMBERGUID,'' AS CHAMBERAREAGUID,'LOSS' AS CLASSTYPE, '0' AS AIRMOVERNB "
		    + "from LOSS DA LEFT JOIN FLOOROBJECT FO ON DA.GUID_TX = FO.PARENTID "
		    + "WHERE (FO.ACTIVE='1' OR UPPER(FO.ACTIVE)='TRUE' OR FO.ACTIVE IS NULL) AND (DA.ACTIVE='1' OR UPPER(DA.ACTIVE)='TRUE' OR DA.ACTIVE IS NULL) AND DA.GUID_TX="
		    + sqlQuote(srchId) + " ORDER BY CONTACT_NM";
	else if (level == 1)
	    sql = "SELECT '' AS PARENT_ID_TX,DA.GUID_TX,DA.LEVEL_NM,'' AS CHAMBERNM,'' AS CHAMBERGUID,'' AS CHAMBERAREAGUID,'LEVEL' AS CLASSTYPE, '0' AS AIRMOVERNB "
		    + "from DRY_LEVEL DA LEFT JOIN FLOOROBJECT FO ON DA.GUID_TX = FO.PARENTID "
		    + "WHERE (FO.ACTIVE='1' OR UPPER(FO.ACTIVE)='TRUE' OR FO.ACTIVE IS NULL) AND (DA.ACTIVE='1' OR UPPER(DA.ACTIVE)='TRUE' OR DA.ACTIVE IS NULL) AND DA.GUID_TX="
		    + sqlQuote(srchId) + " ORDER BY LEVEL_NM";
	else
	    sql = "SELECT DA.PARENT_ID_TX,DA.GUID_TX,DA.AREA_NM,DC.CHAMBER_NM,DC.GUID_TX,DCA.GUID_TX,'AREA' AS CLASSTYPE,DA.area_act_air_mov_nb AS AIRMOVERNB "
		    + "from DRY_AREA DA INNER JOIN FLOOROBJECT FO ON DA.GUID_TX = FO.UNIQUEID "
		    + "LEFT JOIN DRY_CHAMBER_AREA DCA ON DA.GUID_TX = DCA.AREA_ID_TX "
		    + "LEFT JOIN DRY_CHAMBER DC ON DC.GUID_TX = DCA.PARENT_ID_TX "
		    + "WHERE (FO.ACTIVE='1' OR UPPER(FO.ACTIVE)='TRUE' OR FO.ACTIVE IS NULL) AND (DA.ACTIVE='1' OR UPPER(DA.ACTIVE)='TRUE' OR DA.ACTIVE IS NULL) AND DA.GUID_TX="
		    + sqlQuote(srchId) + " ORDER BY AREA_NM";
	return getDryAreasInfo(sql);
    }

    /**
     * Reads only the first row into a DryArea. No row, or any error, gives null, and the cursor is
     * closed in every case.
     */
    public static DryArea getDryAreasInfo(String sql) {
	DryArea area;
	Cursor c = null;
	DBHelper dh = DBInitializer.getDbHelper();
	try {
	    c = dh.executeSQL(sql);
	    if (c.moveToNext()) {
		area = new DryArea();
		area._parent_id_tx = c.getString(0);
		area._guid_tx = c.getString(1);
		area._area_nm = c.getString(2);
		area.setDcName(c.getString(3));
		area.setDcGuId(c.getString(4));
		area.setDcAssociate(true);
		// The entry counts as chamber associated unless the chamber-area guid column is empty.
		if (StringUtil.isEmpty(c.getString(5))) {
		    area.setDcAssociate(false);
		}
		area.setClassType(c.getString(6));
		area._area_act_air_mov_nb = c.getString(7);
	    } else
		return null;
	} catch (Throwable e) {
	    e.printStackTrace();
	    return null;
	} finally {
	    GenericDAO.closeCursor(c);
	}

	return area;
    }

    /**
     * Removes each checked item and touches the loss time stamp for each one, then reloads the
     * list and the summary once.
     */
    private void deleteEquipments() {
	String foUniqueId;
	if (_lvAssets != null && _lvAssets.getCount() > 0) {
	    int len = _lvAssets.getCount();
	    DBHelper dh = DBInitializer.getDbHelper();
	    for (int x = 0; x < len; x++) {
		if (equipList[x]._isItemSelected) {
		    foUniqueId = _alFObject.get(x)._uniqueId;
		    removeEquipment(foUniqueId, dh);
		    Utils.updateLossTimeStamp(CachedInfo._lossId);
		}
	    }
	    populateAssetList();
	    setAmValues();
	}

    }

    /**
     * Leaves any item whose dry log has a reading untouched. For an air mover, the area's stored
     * count is lowered before the rows are deactivated. If the floor object row is not found, the
     * exception is printed after DRY_LOG has already been updated, and the remaining updates are
     * skipped.
     */
    private void removeEquipment(String eqpId, DBHelper dh) {
	if (GenericDAO.isDryLogDetailHasReading(eqpId))
	    return;
	if (isAirMover(eqpId))
	    removeAm(eqpId);

	try {
	    // Removal is a soft delete that sets ACTIVE='0'. The order is dry log, then the object's
	    // own line items in its room, then the object, then its properties. Rows changed here other
	    // than DRY_LOG are also marked DIRTY=1.
	    String sql = "UPDATE DRY_LOG SET ACTIVE='0' WHERE GUID_TX="
		    + sqlQuote(eqpId);
	    DBHelper dbHelper = DBInitializer.getDbHelper();
	    try {
		dbHelper.executeDDL(sql);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    FloorObject o = GenericDAO.getFloorObject(eqpId, "1");
	    String floorParentId = o._parentId;
	    if (!StringUtil.isEmpty(floorParentId)) {
		// Only its own line items, not the room's others: one per item of its model.
		EquipmentsAddActivity.deactivateLineItems(dbHelper, eqpId, floorParentId);
	    }

	    sql = "UPDATE FLOOROBJECT SET ACTIVE='0',DIRTY=1 WHERE UNIQUEID="
		    + sqlQuote(eqpId);

	    dbHelper.executeDDL(sql);
	    sql = "UPDATE FLOOROBJECTPROPERTIES SET ACTIVE='0',DIRTY=1 WHERE PARENTID="
		    + sqlQuote(eqpId);
	    GenericDAO.updateSqlQuery(sql);
	} catch (Throwable t) {
	    t.printStackTrace();
	}

    }

    /**
     * Lowers the area's stored air mover count by one, starting from the count GenericDAO reports:
     * 3 is written back as "2", and at 0 nothing is written, so the count never goes negative.
     */
    private void removeAm(String foUniqueId) {
	FloorObject o = GenericDAO.getFloorObject(foUniqueId);
	String floorParentId = o._parentId;
	DryArea da = GenericDAO.getDryArea(floorParentId, "1");
	int presentActualValue = 0;
	try {
	    presentActualValue = GenericDAO.getAmCount(da._guid_tx);
	} catch (Throwable e) {
	    e.printStackTrace();
	}
	if (presentActualValue > 0) {
	    presentActualValue--;
	    String sql = "UPDATE DRY_AREA SET AREA_ACT_AIR_MOV_NB="
		    + sqlQuote(String.valueOf(presentActualValue)) + " WHERE GUID_TX="
		    + sqlQuote(da._guid_tx);
	    try {
		DBHelper dh = DBInitializer.getDbHelper();
		dh.executeDDL(sql);
	    } catch (Throwable e) {
	    }
	}
    }

    /**
     * Makes a stopped item run again: StoppedAt becomes an empty active value, and for
     * dehumidifiers and scrubbers the dry log's ISREMOVE goes back to '0'. Errors are printed or
     * ignored statement by statement.
     */
    private void resetStopDate(String eqpId, DBHelper dh) {
	FloorObject fo = GenericDAO.getFloorObject(eqpId);
	String floorId = fo._floorId;
	FloorObjectProperties fop = GenericDAO.getFloorObjectProperty(eqpId,
		"StoppedAt");

	if (fop != null) {
	    String updtSql = "UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE='',"
		    + "ACTIVE='1',DIRTY=1 WHERE PARENTID="
		    + sqlQuote(eqpId)
		    + " AND "
		    + "PROPERTYNAME='StoppedAt'";
	    try {
		dh.executeDDL(updtSql);
	    } catch (Throwable e) {
		e.printStackTrace();
	    }
	} else {
	    // no StoppedAt property yet; insert an empty one
	    ContentValues cv = new ContentValues();
	    cv.put("DIRTY", 1);
	    cv.put("PARENTID", eqpId);
	    cv.put("FLOORID", floorId);
	    cv.put("PROPERTYNAME", "StoppedAt");
	    cv.put("PROPERTYVALUE", "");
	    cv.put("ACTIVE", "1");
	    try {
		dh.insertRow("FLOOROBJECTPROPERTIES", cv);
	    } catch (Throwable e) {
	    }
	}

	// Mirrors deactivateDehu, which sets ISREMOVE to '1'.
	if (isDehuOrScrubber(eqpId)) {
	    String sql = "UPDATE DRY_LOG SET ISREMOVE='0' WHERE GUID_TX="
		    + sqlQuote(eqpId);
	    try {
		dh.executeDDL(sql);
	    } catch (Throwable e) {
		e.printStackTrace();
	    }
	}

    }

    /**
     * Applies a picked stop time to one item, mirroring updateStartDate. A failed range check
     * stops it; otherwise the StoppedAt value is updated or inserted, dehumidifiers and scrubbers
     * get ISREMOVE='1' in DRY_LOG, and the loss time stamp is touched. An existing row is
     * overwritten whatever its current value.
     */
    private void deactivateDehu(String foUniqueId, String tm) {
	try {
	    if (!GenericDAO.isDateWithinRangeForStopDt(foUniqueId, tm)) {
		Utils.showToast(this,
			"Stop date/time can't before start date time");
		return;
	    }
	} catch (Throwable e1) {
	    e1.printStackTrace();
	}
	String stopdt = tm.replaceAll("-", "/");

	DBHelper dh = DBInitializer.getDbHelper();
	String sql;
	FloorObject fo = GenericDAO.getFloorObject(foUniqueId);
	if (GenericDAO.isPropertyNameExists("StoppedAt", foUniqueId)) {
	    sql = "UPDATE FLOOROBJECTPROPERTIES SET PropertyValue=" + sqlQuote(stopdt)
		    + ",DIRTY=1 WHERE PARENTID=" + sqlQuote(fo._uniqueId)
		    + " and PropertyName='StoppedAt'";
	    try {
		dh.executeDDL(sql);
	    } catch (Throwable e) {
		e.printStackTrace();
	    }

	    if (isDehuOrScrubber(fo._uniqueId)) {
		sql = "UPDATE DRY_LOG SET ISREMOVE='1' WHERE GUID_TX="
			+ sqlQuote(fo._uniqueId);
		try {
		    dh.executeDDL(sql);
		} catch (Throwable e) {
		    e.printStackTrace();
		}
	    } else if (isAirMover(fo._uniqueId)) {

	    }
	} else {
	    createNewRowForAll(fo._uniqueId, "StoppedAt", stopdt);
	    if (isDehuOrScrubber(fo._uniqueId)) {
		sql = "UPDATE DRY_LOG SET ISREMOVE='1' WHERE GUID_TX="
			+ sqlQuote(fo._uniqueId);
		try {
		    dh.executeDDL(sql);
		} catch (Throwable e) {
		    e.printStackTrace();
		}
	    }

	    else if (isAirMover(fo._uniqueId)) {
	    }
	}
	Utils.updateLossTimeStamp(CachedInfo._lossId);
    }

    private static boolean isDehuOrScrubber(String foUniqueId) {
	return GenericDAO.isDehuOrScrubber(foUniqueId);
    }

    private static boolean isAirMover(String foUniqueId) {
	return GenericDAO.isAirMover(foUniqueId);
    }

    /**
     * Produces a single-quoted SQL literal with embedded quotes doubled, so a'b becomes 'a''b'; a
     * null value becomes 'null'.
     */
    private static String sqlQuote(Object value) {
	return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Inserts one FLOOROBJECTPROPERTIES row, marked dirty and active, for the given object; insert
     * failures are ignored.
     */
    private void createNewRowForAll(String selectedFoUniqueId,
	    String propName, String startdt) {
	ContentValues cv = new ContentValues();
	cv.put("DIRTY", 1);
	cv.put("ParentId", selectedFoUniqueId);
	DryArea parentArea = GenericDAO.getDryArea(
		GenericDAO.getFloorObject(selectedFoUniqueId)._parentId,
		"1");
	// FloorId is the level of the area that holds the equipment, or empty outside an area.
	String floorId = parentArea != null ? parentArea._parent_id_tx : "";
	cv.put("FloorId", floorId);
	cv.put("PropertyName", propName);
	cv.put("PropertyValue", startdt);
	cv.put("Active", "1");
	try {
	    DBHelper dh = DBInitializer.getDbHelper();
	    dh.insertRow("FLOOROBJECTPROPERTIES", cv);
	} catch (Throwable e) {
	}
    }

    /**
     * Opens the date popup; true writes start times and false writes stop times to every checked
     * item.
     */
    private void showDateTimePopup(boolean updateStartDate) {
	DatePopup dp = new DatePopup(this, updateStartDate);
	dp.show();
    }

    /**
     * Dialog with date and time pickers that applies one picked moment to all checked items, in
     * start or stop mode as set at construction.
     */
    class DatePopup extends Dialog {
	private DatePicker _dtPicker;
	private TimePicker _tmPicker;
	private Button _btnDone;
	private boolean _updateStartDate;
	private EditText _etDfld;

	@SuppressLint("NewApi")
	public DatePopup(final Context context, boolean updateStartDate) {
	    super(context);
	    _updateStartDate = updateStartDate;
	    setContentView(R.layout.datetimepopup);
	    _dtPicker = (DatePicker) findViewById(R.id.DatePicker01);
	    Calendar cal = Calendar.getInstance();

	    long millis = cal.getTimeInMillis();
	    // Dates after today cannot be picked; the time picker has no such limit.
	    _dtPicker.setMaxDate(millis);
	    _tmPicker = (TimePicker) findViewById(R.id.TimePicker01);
	    _btnDone = (Button) findViewById(R.id.ButtonDone);

	    _btnDone.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {
		    // DatePicker months are zero based, hence the +1. With month index 2, day 7 and 14:05,
		    // the text is "3-7-yyyy 2:05:00 PM", where yyyy is the picked year.
		    String dt = _dtPicker.getMonth() + 1 + "-"
			    + _dtPicker.getDayOfMonth() + "-"
			    + _dtPicker.getYear();

		    String tm = dt + " " + getTime();

		    int len = _lvAssets.getCount();
		    String foUniqueid;
		    for (int x = 0; x < len; x++) {
			if (equipList[x]._isItemSelected) {
			    foUniqueid = _alFObject.get(x)._uniqueId;
			    if (!_updateStartDate) {
				deactivateDehu(foUniqueid, tm);
			    } else{
				updateStartDate(foUniqueid, tm);
			    }
			}
		    }
		    dismiss();
		    // The popup is dismissed first, and then the list and summary are reloaded so they
		    // show the new times.
		    populateAssetList();
		    setAmValues();
		}
	    });
	    _btnDtClose = (Button) findViewById(R.id.btnDtClose);
	    _btnDtClose.setOnClickListener(new View.OnClickListener() {

		public void onClick(View view) {
		    dismiss();
		}
	    });

	}

	private Button _btnDtClose;

	/**
	 * Converts the picker's 24-hour value to 12-hour text, with zero-padded minutes and an
	 * unpadded hour: 0:07 gives "12:07:00 AM", 12:30 gives "12:30:00 PM" and 14:05 gives "2:05:00
	 * PM".
	 */
	private String getTime() {
	    int hrs = _tmPicker.getCurrentHour();
	    String dt = "";
	    if (hrs == 0)
		dt = "12:" + String.format("%02d", _tmPicker.getCurrentMinute()) + ":00 AM";
	    else if (hrs == 12)
		dt = "12:" + String.format("%02d", _tmPicker.getCurrentMinute()) + ":00 PM";
	    else if (hrs > 12) {
		int temp = hrs - 12;
		String s = String.valueOf(temp);
		dt = s + ":" + String.format("%02d", _tmPicker.getCurrentMinute()) + ":00 PM";
	    } else {
		String s = String.valueOf(hrs);
		dt = s + ":" + String.format("%02d", _tmPicker.getCurrentMinute()) + ":00 AM";
	    }
	    return dt;
	}

    }

    /**
     * Routes the back key to the workflow stack in moveBack and reports it as handled; other keys
     * return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean handled = false;
	switch (keyCode) {

	case KeyEvent.KEYCODE_BACK:
	    moveBack();
	    handled = true;
	    break;
	}
	return handled;
    }

    /**
     * Recommended air mover maximum: one per 10 linear feet plus one per obstruction, truncated,
     * so 45 feet and 2 obstructions give 6. A result of 0 is raised to 1.
     */
    private String getAirMax(float lft, int obst) {
	int x = (int) (lft / 10 + obst);
	if (x == 0)
	    x = 1;
	return x + "";
    }

    /**
     * Minimum, at one per 16 feet: 45 feet and 2 obstructions give (int) 4.8125, which is 4, and 0
     * feet with no obstructions gives 1.
     */
    private String getAirMin(float lft, int obst) {
	int x = (int) (lft / 16 + obst);
	if (x == 0)
	    x = 1;
	return x + "";
    }

    /**
     * Dialog for adding air movers, rescue mats or other equipment to the selected entry. Its Ok
     * button inserts the records, touches the loss time stamp and rebuilds the shared spinner, so
     * icons and list refresh. It reads and writes the activity's fields directly, including
     * _spnAmType, which points at this dialog's type spinner.
     */
    class AddPopupDialog extends Dialog {
	private Button _btnCancel;
	private Button _btnOk;
	private TextView _tvMsg;
	private EditText _etCount;
	private EditText _etStDate;
	private EditText _etLabel;
	private TableRow _trAmRow, _trLabelRow;
	private TableRow _trAm;
	private Button _tvAmax;
	private Button _tvAMin;
	private TextView _tvAct;
	private TableRow _trCount;
	private TableRow tableRowComp;
	private String currentDateUnformatted;
	private Activity _act;

	@SuppressLint("NewApi")
	public AddPopupDialog(Activity parent) {
	    super(parent);
	    _act = parent;
	    setContentView(R.layout.ampopupdialog);
	    initializeDialogComponents();
	    final DisplayMetrics dm = com.fenrotix.mitigation.util.UIUtils.getDisplayMetrics(_act);
	    com.fenrotix.mitigation.util.UIUtils.setLayoutParamsForDialogComponents(dm, _act, tableRowComp);
	    // The type row shows for air movers and other equipment; the count row is made visible
	    // only for air movers.
	    _trAmRow.setVisibility(View.VISIBLE);
	    _trLabelRow.setVisibility(View.GONE);

	    if (_listType == ASSET_TYPE_AM || _listType == ASSET_TYPE_OTHERS) {
		if (_listType == ASSET_TYPE_AM)
		    _trCount.setVisibility(View.VISIBLE);
	    } else {
		_trAmRow.setVisibility(View.GONE);
	    }

	    // The start field defaults to now, and touching it opens the date and time picker instead
	    // of the keyboard.
	    Calendar cal = Calendar.getInstance();
	    String currentDate = getCurrentDateTime(cal);
	    currentDateUnformatted = getCurrentDateTimeUnformatted(cal);
	    _etStDate.setText(currentDate);
	    _etStDate.setTag("1");
	    _etStDate.setImeOptions(EditorInfo.IME_ACTION_NONE);
	    _etStDate.setOnTouchListener(new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
		    if (event.getAction() == MotionEvent.ACTION_DOWN) {
			DateTimePopup dp = new DateTimePopup(EquipmentViewActivity3.this,
				_etStDate, 0L, "");
			dp.show();
			return true;
		    }
		    return false;
		}
	    });
	    
	    // For air movers, max and min come from affected linear feet only; if that field is
	    // missing or does not parse, the recommendation row stays hidden. Tapping max or min
	    // copies that value into the count.
	    if (_listType == ASSET_TYPE_AM) {
		_tvMsg.setText("Air Mover#");
		_tvMsg.setTextColor(Color.BLACK);
		DryArea d = GenericDAO.getDryArea(_selectedDaGuid, "1");
		String airMax = "";
		try {
		    airMax = getAirMax(Float.parseFloat(d._affected_lnr_ft),
			    Integer.parseInt(d._area_obst_nb));
		} catch (Throwable e) {
		}

		String airMin = "";
		try {
		    airMin = getAirMin(Float.parseFloat(d._affected_lnr_ft),
			    Integer.parseInt(d._area_obst_nb));
		} catch (Throwable e) {
		}

		if (!(StringUtil.isEmpty(airMax) || StringUtil.isEmpty(airMin))) {
		    setTitle("Air mover(s)");
		    _trAm.setVisibility(View.VISIBLE);
		    _tvAmax.setText(airMax);
		    _tvAmax.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			    _etCount.setText(_tvAmax.getText().toString());
			}
		    });

		    _tvAMin.setText(airMin);
		    _tvAMin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			    _etCount.setText(_tvAMin.getText().toString());
			}
		    });
		    _tvAct.setText(d._area_act_air_mov_nb);
		}
	    } else if (_listType == ASSET_TYPE_OTHERS) {
		String eqpType = _spnOtherEquipments.getSelectedItem()
			.toString();
		_tvMsg.setText("");
	    }
	}

	/**
	 * Binds the dialog's views. setValuesInSpinner needs _spnAmType, so that lookup comes first;
	 * _trAm is the same row as tableRowComp and starts hidden.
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

		public void onClick(View v) {
		    addEquipment();
		    Utils.updateLossTimeStamp(CachedInfo._lossId);
		    populateAreaSpinner();
		    dismiss();
		}
	    });

	    _btnCancel = (Button) findViewById(R.id.ButtonCancel);
	    _btnCancel.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {
		    dismiss();
		}
	    });

	    _trAm = (TableRow) findViewById(R.id.tableRowAirMov);
	    _tvAmax = (Button) findViewById(R.id.buttonAmax);
	    _tvAMin = (Button) findViewById(R.id.buttonAmin);
	    _tvAct = (TextView) findViewById(R.id.textViewAct);
	    _trAm.setVisibility(View.GONE);
	}

	/**
	 * Fills the type spinner with either the sub items of other equipment as "type(name)", which
	 * createRmRecord splits apart again, or the three fixed air mover types. With no sub items it
	 * returns before any adapter is set.
	 */
	private void setValuesInSpinner() {
	    String[] data;
	    if (_listType == ASSET_TYPE_OTHERS) {
		alOtherItems = GenericDAO.getOtherEquipments(false);
		if (alOtherItems == null || alOtherItems.size() <= 0) {
		    Utils.showToast(EquipmentViewActivity3.this,
			    "Sub items not found for the selected equipment");
		    return;
		}

		int size = alOtherItems.size();
		data = new String[size];
		int ktr = 0;
		for (MtOtherEquipments moe : alOtherItems) {
		    data[ktr] = moe._equipTypeNm + "(" + moe._equipNm + ")";
		    ktr++;
		}
	    } else {
		data = new String[] { "Axial", "Centrifugal", "Others" };
	    }
	    ArrayAdapter<String> adap = new ArrayAdapter<String>(
		    EquipmentViewActivity3.this, android.R.layout.simple_spinner_item,
		    data);
	    adap
		    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    _spnAmType.setAdapter(adap);

	    String amName = getAmNameFromConfig();

	    // A configured "Axial" selects index 0, a value matching the third entry selects index 2,
	    // and any other configured value selects index 1.
	    // With no config, index 1 is used when there is more than one entry.
	    if (!StringUtil.isEmpty(amName)) {
		if ("Axial".equalsIgnoreCase(amName))
		    _spnAmType.setSelection(0);
		else if (data.length > 2 && data[2].equalsIgnoreCase(amName))
		    _spnAmType.setSelection(2);
		else
		    _spnAmType.setSelection(1);
	    } else {
		if (_spnAmType.getCount() > 1)
		    _spnAmType.setSelection(1);
		else
		    _spnAmType.setSelection(0);
	    }
	}

	/**
	 * Returns the first non-empty AM config value stored for the current supervisor, or "" when
	 * none exists or the query fails.
	 */
	private String getAmNameFromConfig() {
	    String amName = "";
	    String sql = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID="
		    + sqlQuote(SupervisorInfo.supervisor_id) + " AND TYPE='AM'";
	    DBHelper dh;
	    Cursor c = null;
	    try {
		dh = DBInitializer.getDbHelper();
		c = dh.executeSQL(sql);
		if (c.moveToNext()) {
		    String value = c.getString(0);
		    if (!StringUtil.isEmpty(value)) {
			amName = value;
		    }
		}
	    } catch (Throwable e) {
	    } finally {
		GenericDAO.closeCursor(c);
	    }

	    return amName;
	}

	private ArrayList<MtOtherEquipments> alOtherItems;

	private String getCurrentDateTime(Calendar cal) {
	    String dt = (cal.get(Calendar.MONTH) + 1) + "-"
		    + cal.get(Calendar.DAY_OF_MONTH) + "-"
		    + cal.get(Calendar.YEAR);

	    // This gives the form "M-d-yyyy h:mm:00 AM", with only the minutes zero-padded, matching
	    // DatePopup's output.
	    return dt + " " + getTime(cal);
	}

	private String getCurrentDateTimeUnformatted(Calendar cal) {
	    String dt = (cal.get(Calendar.MONTH) + 1) + "-"
		    + cal.get(Calendar.DAY_OF_MONTH) + "-"
		    + cal.get(Calendar.YEAR);

	    String tm = EquipmentViewActivity3.this.getTimeUnformatted(cal.get(Calendar.HOUR_OF_DAY), cal
		    .get(Calendar.MINUTE));
	    return dt + " " + tm;
	}

	/**
	 * Same conversion as DatePopup.getTime, but taken from a Calendar.
	 */
	private String getTime(Calendar cal) {
	    int hrs = cal.get(Calendar.HOUR_OF_DAY);
	    String dt = "";
	    if (hrs == 0)
		dt = "12:" + String.format("%02d", cal.get(Calendar.MINUTE)) + ":00 AM";
	    else if (hrs == 12)
		dt = "12:" + String.format("%02d", cal.get(Calendar.MINUTE)) + ":00 PM";
	    else if (hrs > 12) {
		int temp = hrs - 12;
		String s = String.valueOf(temp);
		dt = s + ":" + String.format("%02d", cal.get(Calendar.MINUTE)) + ":00 PM";
	    } else {
		String s = String.valueOf(hrs);
		dt = s + ":" + String.format("%02d", cal.get(Calendar.MINUTE)) + ":00 AM";
	    }
	    return dt;
	}

	/**
	 * Inserts what the dialog describes. For air movers, the entered count is added to the stored
	 * area count and compared with the cached maximum: stored 3 plus count 2 against maximum 6
	 * gives 5, so two records are bulk inserted and the count is set to 5, while count 4 gives 7
	 * and opens the note popup instead. A count that does not parse is swallowed, so nothing is
	 * added. Rescue mats get a record with no line item.
	 */
	private void addEquipment() {

	    if (_listType == ASSET_TYPE_AM) {
		try {
		    int count = Integer.parseInt(_etCount.getText().toString());
		    int airMax = 0;
		    try {
			// This is the value cached by the last setAmValues call. It is 0 if that call did not
			// succeed, and then any positive count goes to the exception popup.
			airMax = _airMaxValue;
		    } catch (Exception e1) {
			e1.printStackTrace();
		    }
		    DryArea da = GenericDAO.getDryArea(_selectedDaGuid, "1");
		    int presentActualValue = 0;
		    try {
			presentActualValue = Integer.parseInt(da._area_act_air_mov_nb);
		    } catch (Throwable e) {
			e.printStackTrace();
		    }
		    presentActualValue += count;
		    if (presentActualValue <= airMax) {
			String name = getAmObjectName();
			ArrayList<String> alSql = new ArrayList<String>();
			// Each iteration queues the statements for one air mover and then advances the name,
			// for example from A4 to A5.
			for (int x = 0; x < count; x++) {
			    createAmRecord(_etStDate.getText().toString(),
				    _spnAmType.getSelectedItem().toString(), name, alSql);
			    name = getObjectName(name);
			}
			ParsingUtil pu = new ParsingUtil();
			pu.doBulkInsert(alSql);
			updateDryAreaAmCount(presentActualValue);
		    } else {
			showExceptionPopup(presentActualValue, count);
		    }
		} catch (Throwable e) {
		}
	    } else if (_listType == ASSET_TYPE_RM)
		createRmRecord("");
	    else {
		// The label is the text shown in the main other-equipment spinner, and the line item uses
		// the guid of the sub item selected in the dialog's type spinner.
		createRmRecord(_spnOtherEquipments.getSelectedItem().toString());
		String guId = alOtherItems
			.get(_spnAmType.getSelectedItemPosition())._guidTx;
		EquipmentUtils.createLineItemRecord(guId, _selectedDaGuid);
	    }
	}

	/**
	 * Asks for a note before the maximum is exceeded. With a note it stores the comment, writes
	 * the new total and inserts the records; an empty note saves nothing, and No discards the add.
	 */
	private void showExceptionPopup(final int presentActualValue,
		final int amCount) {
	    final EditText tv = new EditText(EquipmentViewActivity3.this);
	    AlertDialog.Builder dlg = new AlertDialog.Builder(
		    EquipmentViewActivity3.this);
	    StringBuilder sb = new StringBuilder();
	    sb
		    .append("Adding air mover to this room will exceed the maximum\n");
	    sb
		    .append("air mover required for this room and does not meet\n");
	    sb.append("the IICRC standard.  Please provide a note if you wish to save");
	    dlg.setMessage(sb.toString());
	    dlg.setView(tv);
	    dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
		    if (!StringUtil.isEmpty(tv.getText().toString())) {
			createComments(tv.getText().toString());
			updateDryAreaAmCount(presentActualValue);
			String name = getAmObjectName();
			ArrayList<String> alSql = new ArrayList<String>();
			for (int x = 0; x < amCount; x++) {
			    createAmRecord(_etStDate.getText().toString(),
				    _spnAmType.getSelectedItem().toString(),
				    name, alSql);
			    name = getObjectName(name);
			}
			ParsingUtil pu = new ParsingUtil();
			pu.doBulkInsert(alSql);
			populateAreaSpinner();
		    } else
			Utils.showToast(EquipmentViewActivity3.this,
				"Note is mandatory");
		}
	    });
	    dlg.setNegativeButton("No", null);
	    dlg.show();
	}

	/**
	 * Stores the note as a comment on the current loss, with a fresh guid and an empty parent id.
	 */
	private void createComments(String message) {
	    ContentValues cv = new ContentValues();
	    cv.put("COMMENTID", StringUtil.getGuid());
	    cv.put("PARENTID", "");
	    cv.put("PARENTTYPE", "AirMoverMessage");
	    cv.put("PROJECTID", CachedInfo._lossId);
	    cv.put("COMMENT", message);
	    cv.put("TIMESTAMP", getCurrentDate());
	    cv.put("USERNAME", SupervisorInfo.supervisor_name);
	    cv.put("USERID", SupervisorInfo.supervisor_id);
	    try {
		DBHelper dh = DBInitializer.getDbHelper();
		dh.insertRow("COMMENT", cv);
	    } catch (Throwable e) {
	    }
	}

	private String getCurrentDate() {
	    Calendar cal = Calendar.getInstance();
	    long millis = cal.getTimeInMillis();
	    return StringUtil.formatDate(millis);
	}

	/**
	 * Runs the same steps as the Ok button.
	 */
	public void submitAction(String data) {
	    addEquipment();
	    Utils.updateLossTimeStamp(CachedInfo._lossId);
	    populateAreaSpinner();
	    dismiss();
	}

    }

    /**
     * The last add dialog opened by onClick.
     */
    AddPopupDialog ad;
    /**
     * The item the Set dialog acts on; the list click handler assigns it.
     */
    private String _selectedUniqueId;

    /**
     * Writes the given total, as a quoted string, into the selected area's AREA_ACT_AIR_MOV_NB;
     * errors are ignored.
     */
    private void updateDryAreaAmCount(int presentActualValue) {
	String sql = "UPDATE DRY_AREA SET AREA_ACT_AIR_MOV_NB="
		+ sqlQuote(String.valueOf(presentActualValue)) + " WHERE GUID_TX="
		+ sqlQuote(_selectedDaGuid);
	try {
	    DBHelper dh = DBInitializer.getDbHelper();
	    dh.executeDDL(sql);
	} catch (Throwable e) {
	}
    }

    /**
     * Appends, without running anything, one FLOOROBJECT insert and six property inserts for a new
     * air mover in the selected entry. The level id is the area's parent id and the placement
     * columns are '0'. The statements take effect only in the caller's bulk insert, and the
     * property statements follow HashMap iteration order, which is unspecified.
     */
    private void createAmRecord(String stdt, String type, String name,
	    ArrayList<String> alSql) {
	String guid = StringUtil.getGuid();
	String levelId = GenericDAO.getDryArea(_selectedDaGuid, "1")._parent_id_tx;
	String parentId = _selectedDaGuid;
	String description = "";
	
	String t1 = sqlQuote(guid) + ",";
	String t2 = sqlQuote(name) + ",";
	String t3 = sqlQuote(description) + ",";
	String t4 = sqlQuote(parentId) + ",";
	String t5 = sqlQuote(levelId) + ",";

	alSql.add("INSERT INTO FLOOROBJECT(UniqueId,Name,Description,LeftValue,"
		+ "TopValue,Width,Height,Type,ParentId,FloorId,Length,Active)VALUES("
		+ t1
		+ t2
		+ t3
		+ "'0','0','0','0','Equipment',"
		+ t4
		+ t5
		+ "'0','1')");

	HashMap<String, String> propNameValue = new HashMap<String, String>();
	propNameValue.put("Barcode", "");
	propNameValue.put("AirMoverType", type);
	propNameValue.put("EquipmentType", "AIRMOVER");
	propNameValue.put("Label", "");
	propNameValue.put("StartedAt", stdt);
	propNameValue.put("StoppedAt", "");
	makeEntryToFloorObjectPropsForAm(guid, levelId, propNameValue, alSql);
    }

    /**
     * Inserts one property row per map entry right away; a failing row is skipped without stopping
     * the rest.
     */
    private void makeEntryToFloorObjectProps(String foUniqueId,
	    String levelId, HashMap<String, String> props) {
	Iterator<String> itr = props.keySet().iterator();
	while (itr.hasNext()) {
	    String key = itr.next();
	    String val = props.get(key);
	    ContentValues cv = new ContentValues();
	    cv.put("ParentId", foUniqueId);
	    cv.put("FloorId", levelId);
	    cv.put("PropertyName", key);
	    cv.put("PropertyValue", val);
	    cv.put("Active", "1");
	    try {
		DBHelper dh = DBInitializer.getDbHelper();
		dh.insertRow("FLOOROBJECTPROPERTIES", cv);
	    } catch (Throwable e) {
	    }
	}
    }

    /**
     * Text version of makeEntryToFloorObjectProps that appends one property insert per map entry
     * for a later bulk insert.
     */
    private void makeEntryToFloorObjectPropsForAm(String foUniqueId,
	    String levelId, HashMap<String, String> props,
	    ArrayList<String> alSql) {
	Iterator<String> itr = props.keySet().iterator();
	while (itr.hasNext()) {
	    String key = itr.next();
	    String val = props.get(key);
	    String t1 = sqlQuote(foUniqueId) + ",";
	    String t2 = sqlQuote(levelId) + ",";
	    String t3 = sqlQuote(key) + ",";
	    String t4 = sqlQuote(val) + ",";
	    alSql.add("INSERT INTO FLOOROBJECTPROPERTIES(ParentId,FloorId,PropertyName,"
		    + "PropertyValue,Active)VALUES("
		    + t1
		    + t2
		    + t3
		    + t4
		    + "'1')");
	}
    }

    /**
     * Derives the next air mover name from the last floor object of the selected entry: the text
     * from its first digit onward is parsed and incremented, so "A12" gives "A13". With no object
     * the name is "A1". A name with no digit, or with a non-numeric tail, fails the parse and ""
     * is returned.
     */
    private String getAmObjectName() {
	String name = "";
	String temp = "";
	FloorObject fo = GenericDAO.getLastFloorObject(_selectedDaGuid);
	if (fo != null) {
	    String foName = StringUtil.toString(fo._name);
	    if (foName != null) {
		try {
		    int len = foName.length();
		    for (int x = 0; x < len; x++) {
			if (Character.isDigit(foName.charAt(x))) {
			    temp = foName.substring(x, foName.length());
			    break;
			}
		    }
		    int lastVal = Integer.parseInt(temp);
		    lastVal++;
		    name = "A" + String.valueOf(lastVal);
		    return name;
		} catch (Throwable e) {
		}
	    } else
		name = "A1";
	} else
	    name = "A1";

	return name;
    }

    /**
     * Increments the number that starts at the first digit, so "A6" becomes "A7"; it expects names
     * produced by itself or by getAmObjectName.
     */
    private String getObjectName(String name) {
	String temp = "";
	int len = name.length();
	for (int x = 0; x < len; x++) {
	    if (Character.isDigit(name.charAt(x))) {
		temp = name.substring(x, name.length());
		break;
	    }
	}
	// A name with no digit, including the empty name, gives "A1".
	int lastVal = temp.length() == 0 ? 0 : Integer.parseInt(temp);
	lastVal++;
	name = "A" + String.valueOf(lastVal);
	return name;
    }

    /**
     * Inserts a rescue mat or other-equipment FLOOROBJECT, then its properties, with StartedAt set
     * to now. For other equipment, the dialog's "type(name)" choice is split, so "Fan(Large)"
     * stores EquipmentType "FAN" and SubType "Large".
     */
    private void createRmRecord(String label) {
	ContentValues cv = new ContentValues();
	String guid = StringUtil.getGuid();
	cv.put("UniqueId", guid);
	if (_listType == ASSET_TYPE_RM)
	    cv.put("Name", getFloorObjectNameForRM());
	else
	    cv.put("Name", getFloorObjectNameForOthers());

	cv.put("Description", "");
	cv.put("LeftValue", "0");
	cv.put("TopValue", "0");
	cv.put("Width", "0");
	cv.put("Height", "0");
	cv.put("Type", "Equipment");
	cv.put("ParentId", _selectedDaGuid);
	String levelId = GenericDAO.getDryArea(_selectedDaGuid, "1")._parent_id_tx;
	cv.put("FloorId", levelId);
	cv.put("Length", "0");
	cv.put("Active", "1");
	try {
	    DBHelper dh = DBInitializer.getDbHelper();
	    dh.insertRow("FLOOROBJECT", cv);

	    HashMap<String, String> propNameValue = new HashMap<String, String>();
	    propNameValue.put("Barcode", "");
	    if (_listType == ASSET_TYPE_RM)
		propNameValue.put("EquipmentType", "RESCUEMAT");
	    else {
		String data = _spnAmType.getSelectedItem().toString();
		String[] temp = data.split("\\(");
		try {
		    propNameValue.put("EquipmentType", temp[0].toUpperCase());
		} catch (Exception e) {
		    e.printStackTrace();
		}
		String temp1 = temp[1];
		String subType = temp1.split("\\)")[0];
		propNameValue.put("SubType", subType);
	    }
	    propNameValue.put("Label", "");
	    Calendar cal = Calendar.getInstance();
	    long epoc = cal.getTimeInMillis();
	    cal.getTimeInMillis();
	    long millis = cal.getTimeInMillis();
	    Date date = new Date(millis);
	    String dt = StringUtil.formatDateSlashFormatted(date);
	    propNameValue.put("StartedAt", dt);
	    propNameValue.put("StoppedAt", "");
	    makeEntryToFloorObjectProps(guid, levelId, propNameValue);
	} catch (Throwable t) {
	    t.printStackTrace();
	}
    }

    /**
     * Same numbering as getAmObjectName but with the prefix "R/M": a last rescue mat named "R/M4"
     * gives "R/M5", none gives "R/M1", and a name that fails the parse gives "".
     */
    private String getFloorObjectNameForRM() {
	String name = "";
	String temp = "";
	FloorObject fo = GenericDAO.getLastFloorObjectRM(_selectedDaGuid);
	if (fo != null) {
	    String foName = StringUtil.toString(fo._name);
	    if (foName != null) {
		try {
		    int len = foName.length();
		    for (int x = 0; x < len; x++) {
			if (Character.isDigit(foName.charAt(x))) {
			    temp = foName.substring(x, foName.length());
			    break;
			}
		    }
		    int lastVal = Integer.parseInt(temp);
		    lastVal++;
		    name = "R/M" + String.valueOf(lastVal);
		    return name;
		} catch (Throwable e) {
		}
	    } else
		name = "R/M1";
	} else
	    name = "R/M1";

	return name;
    }

    private String getFloorObjectNameForOthers() {
	EquipmentSaveUtils es = new EquipmentSaveUtils();
	return es.getFloorObjectNameForOthers(_areaGuid);
    }

    /**
     * Counts the other equipment of the type selected in the others spinner for any entry.
     * IconicAdapter calls it for each drawn row, and each call also sets _selectedOtherEquipment
     * and the header text.
     */
    private ArrayList<FloorObject> getOthers(String areaId) {
	_selectedOtherEquipment = _spnOtherEquipments.getSelectedItem().toString();
	_tvEqpTpe.setText(_selectedOtherEquipment + "(s)");
	return GenericDAO.getDehusOrAirMoversOrRescueMates(areaId,
		_selectedOtherEquipment);
    }

    /**
     * Unlike getTime, minutes are not padded and hours above 12 are kept as they are: 14:05 gives
     * "14:5:00 PM" and 9:30 gives "9:30:00 AM".
     */
    private String getTimeUnformatted(int hrs, int mns) {
	String dt = "";
	if (hrs == 0)
	    dt = "12:" + mns + ":00 AM";
	else if (hrs == 12)
	    dt = "12:" + mns + ":00 PM";
	else if (hrs > 12) {
	    int temp = hrs;
	    dt = temp + ":" + mns + ":00 PM";
	} else {
	    dt = hrs + ":" + mns + ":00 AM";
	}
	return dt;
    }

    /**
     * Empty implementation; this activity takes no action here.
     */
    @Override
    public void submitAction(String data) {

    }

    /**
     * True when the selected entry has a dry area row with flag "1".
     */
    private boolean isDryArea() {
	DryArea da = GenericDAO.getDryArea(_selectedDaGuid, "1");
	return da != null;
    }

    /**
     * Formats in the default locale as "MM-dd-yyyy hh:mm aa", so 14:05 appears as "02:05 PM" after
     * the date; a null value or a failure returns defaultValue.
     */
    public static String formatTo12Hours(Date value, String defaultValue) {
	if (value != null) {
	    try {
		SimpleDateFormat outputformat = new SimpleDateFormat(
			"MM-dd-yyyy hh:mm aa");
		defaultValue = outputformat.format(value);
	    } catch (Throwable e) {
		e.printStackTrace();
	    }
	}
	return defaultValue;
    }

    /**
     * Spinner adapter that shows each entry's name with a tick when the entry holds at least one
     * item of the adapter's category, and a cross otherwise.
     */
    class IconicAdapter extends ArrayAdapter<String> {
	private String[] _objects;
	private int _resourceId;
	private ArrayList<EquipmentParentInfo> alDarea;
	private int _option;

	public IconicAdapter(Context context, int textViewResourceId,
		String[] objects, ArrayList<EquipmentParentInfo> alDa, int option) {
	    super(context, textViewResourceId, objects);
	    _objects = objects;
	    _resourceId = textViewResourceId;
	    alDarea = alDa;
	    _option = option;
	}

	@Override
	public View getDropDownView(int position, View convertView,
		ViewGroup parent) {

	    return getCustomView(position, convertView, parent);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    return getCustomView(position, convertView, parent);

	}

	/**
	 * Inflates a new row on every call instead of reusing convertView, so each drawn row runs its
	 * count query again; the closed view and the dropdown look the same.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {

	    View row = EquipmentViewActivity3.this.getLayoutInflater()
		    .inflate(R.layout.spinnerrow, parent, false);
	    TextView label = (TextView) row.findViewById(R.id.label);

	    label.setText(_objects[position]);

	    ImageView icon = (ImageView) row.findViewById(R.id.icon);
	    setIcon(icon, position);

	    return row;
	}

	private void setIcon(ImageView icon, int position) {
	    int count = 0;
	    // Other equipment is counted through getOthers, using the type selected in the others
	    // spinner; the other categories use GenericDAO.getEquipmentCount with an uppercase type
	    // code. An option outside the known codes gives an empty type.
	    if (_option == ASSET_TYPE_OTHERS) {

		ArrayList<FloorObject> alFo = getOthers(alDarea.get(position)
			.getParentId());
		if (alFo != null && alFo.size() > 0) {
		    count = alFo.size();
		}
	    } else {
		String type = "";
		if (_option == ASSET_TYPE_DEHU)
		    type = "DEHUMIDIFIER";
		if (_option == ASSET_TYPE_AM)
		    type = "AIRMOVER";
		if (_option == ASSET_TYPE_RM)
		    type = "RESCUEMAT";
		if (_option == ASSET_TYPE_SCRUBBERS)
		    type = "AIRSCRUBBER";
		if (_option == ASSET_TYPE_UNKNOWN)
		    type = "UNKNOWN";

		count = GenericDAO.getEquipmentCount(
			alDarea.get(position).getParentId(), type);
	    }
	    if (count > 0)
		icon.setImageResource(R.drawable.tick);
	    else
		icon.setImageResource(R.drawable.cross);

	}
    }
}
