/*
 * Runs a screen that adds drying equipment (dehumidifiers, air movers and rescue mats) to one
 * drying area of the current loss. Choosing a level builds one toggle button per area of that
 * level. Checking a toggle records that area's guid in areaGuidFrmTog, enables the equipment type
 * spinner and lists the equipment already in the area. The Add button, or the air mover count
 * dialog, then writes FLOOROBJECT rows and one FLOOROBJECTPROPERTIES row per property; a dehu also
 * gets DRY_LOG and DEHUS rows that share one guid. Every insert path checks isChecked() first,
 * because all of them read areaGuidFrmTog.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.math.DehuCalcUtil;
import com.fenrotix.mitigation.util.math.DehuCalcValues;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class AddEquipments extends Activity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private TableLayout _tbHoldArea;
	/**
	 * One toggle per entry of alDryArea, at the same index; onCheckedChanged maps toggle x back to
	 * alDryArea.get(x). fillAreas rebuilds it for each level.
	 */
	private ToggleButton[] _tbAreas;
	private Spinner _spinDehuType, _spinAmType, _spinLevel, _spinEquipType;
	private EditText _etEqLabel;
	private ListView _lvEquipList;
	private TextView _dehuText, _amText;
	private Button _btnAddEquip, _btnBack;
	/**
	 * Made only when populateEquipmentList finds at least one object, so it can still hold the
	 * adapter of an earlier list.
	 */
	private SimpleAdapter simAdap;
	private ArrayList<FloorObject> _foObjects;
	private String _type;
	/**
	 * The count typed into the air mover dialog; updateDryArea and makeEntryToFloorObject() both
	 * read it later.
	 */
	private int _amCount;
	private TableRow _trSpinners, _trDehuMsg, _trLabelRow;
	private LinearLayout _lnrRows;
	private TextView _tvDehuMsg;
	/**
	 * Holds one of the three list constants, set by populateEquipmentList; it picks how the Type
	 * column is filled.
	 */
	private int listType;
    private ArrayAdapter<String> dehuAdap,lvAdap;
	private static final int DEHU_LIST = 1, AIRMOVER_LIST = 2,
            RESCUEMAT_LIST = 3;

    /**
     * lvGuId is the chosen level; areaGuId and chamberGuId are set by saveRecord for the dehu
     * inserts; areaGuidFrmTog is the checked area, used by every other insert and by list
     * refreshes.
     */
    private String lvGuId,chamberGuId,areaGuId,areaGuidFrmTog;

    private ArrayList<DryArea> alDryArea;
    private int areaCount;

    /**
     * dehuList holds "Select" at index 0 and then the names in alDehus order, so spinner position
     * p matches alDehus index p-1. dryLevelData holds names in alDryLevel order, so spinner
     * position p matches alDryLevel index p.
     */
    private String[] dehuList, dryLevelData;
    /**
     * i is only the write index while dryLevelData is filled; it starts at 0 because
     * initiateScreen runs once for each activity instance.
     */
    private int i = 0, dehuCount = 0;
    private int areaCountToSelect = 0, dehuTypes;
    private ArrayList<LgrHumidity> alDehus = null;
    /**
     * Index into alDehus, used by saveRecord when it writes the DEHUS row.
     */
    private int dehuSel;
    private ArrayList<DryLevel> alDryLevel;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addequipment);
		initiateScreen();
	}

	/**
	 * initialize has to run first, because the listener setup, dehuAppear and the adapters below
	 * all use the views it finds.
	 */
	private void initiateScreen() {
		initialize();
		attachListener();
		dehuAppear();
        // Dry levels of the cached loss, copied into dryLevelData as the names for the level
        // spinner.
        alDryLevel=GenericDAO.getDryLevels(CachedInfo._lossId,"1");
        dryLevelData=new String[alDryLevel.size()];

        for(DryLevel dl:alDryLevel){
            dryLevelData[i]=dl._level_nm;
            i++;
        }

		alDehus = GenericDAO.getDehusForLgrListRecomendation();
        dehuTypes=alDehus.size();

        // With no dehus, the dehu spinner gets no adapter and only a toast is shown.
        if (dehuTypes != 0) {
            dehuList = new String[dehuTypes + 1];
            dehuCount=0;
            dehuList[0] = "Select";
            for(LgrHumidity lgr:alDehus){
                dehuList[dehuCount+1]=lgr._lgr_nm;
                dehuCount++;
            }
            dehuAdap = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dehuList);
            dehuAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            _spinDehuType.setAdapter(dehuAdap);
        } else
            Utils.showToast(this, "Dehumidifiers not found");

		_spinDehuType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the "Select" prompt and leaves dehuSel unchanged; for example,
				// position 3 sets dehuSel to 2, the third dehu in alDehus.
				if (_spinDehuType.getSelectedItemPosition() != 0)
					dehuSel = position - 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

        lvAdap=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,dryLevelData);
        lvAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinLevel.setAdapter(lvAdap);
        // Each level choice rebuilds the area toggles for that level, so any earlier area choice
        // is dropped with its toggles.
        _spinLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(final AdapterView<?> parentView, final View view, final int position, final long id){
                lvGuId=alDryLevel.get(position)._guid_tx;
                fillAreas(lvGuId);
            }
            public void onNothingSelected(final AdapterView<?> parentView){

            }
        });

		// Position 0 hides the spinner and label rows, clears the list and keeps Add disabled. Any
		// other type shows only the sub-spinner for that type and, when an area is checked,
		// reloads that area's list.
		_spinEquipType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				_lnrRows.setVisibility(View.VISIBLE);
				_btnAddEquip.setEnabled(false);
				_trSpinners.setVisibility(TableRow.VISIBLE);
                _trLabelRow.setVisibility(TableRow.VISIBLE);
				if (position == 0){
					_trSpinners.setVisibility(TableRow.GONE);
                    _trLabelRow.setVisibility(TableRow.GONE);
					_lvEquipList.setAdapter(null);
                }else {
					_btnAddEquip.setEnabled(true);
					_type = _spinEquipType.getSelectedItem().toString();
					if (_type.equalsIgnoreCase("Dehu")) {
						_dehuText.setVisibility(View.VISIBLE);
						_spinDehuType.setVisibility(View.VISIBLE);
						_amText.setVisibility(View.GONE);
						_spinAmType.setVisibility(View.GONE);
						// The list is reloaded only while an area is checked, because
						// areaGuidFrmTog is set only by checking one.
						if (isChecked())
							populateEquipmentList(areaGuidFrmTog, _type);
					} else if (_type.equalsIgnoreCase("Air mover")) {
						_dehuText.setVisibility(View.GONE);
						_spinDehuType.setVisibility(View.GONE);
						_amText.setVisibility(View.VISIBLE);
						_spinAmType.setVisibility(View.VISIBLE);
						// For air movers the count dialog is opened as well; it can insert the
						// whole batch at once.
						if (isChecked()) {
							populateEquipmentList(areaGuidFrmTog, _type);
							showNumberDialog();
						}
					} else {
						_amText.setVisibility(View.GONE);
						_spinAmType.setVisibility(View.GONE);
						_dehuText.setVisibility(View.GONE);
						_spinDehuType.setVisibility(View.GONE);
						if (isChecked())
							populateEquipmentList(areaGuidFrmTog, _type);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		_btnBack = (Button) findViewById(R.id.ButtonBack);
		_btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveBack();
			}
		});
	}

	public void onResume() {
		super.onResume();
	}

    /**
     * Reads the area's linear feet and obstacle count to show a suggested air mover range in the
     * title, then asks for the number to add. If either value fails to parse, its string stays
     * empty and no title is set.
     */
    private void showNumberDialog(){
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        DryArea d=GenericDAO.getDryArea(areaGuidFrmTog,"1");
        String airMax="";
        try{
            airMax=getAirMax(Float.parseFloat(d._area_ln_feet_dc),Integer.parseInt(d._area_obst_nb));
        }catch(Throwable t){

        }
        String airMin="";

        try{
            airMin=getAirMin(Float.parseFloat(d._area_ln_feet_dc),Integer.parseInt(d._area_obst_nb));
        }catch(Throwable t){

        }
        // Title shown for 45 ft and 2 obstacles: "Air Max:6,AirMin:4,Obst:2".
        if(!StringUtil.isEmpty(airMax) && !StringUtil.isEmpty(airMin)){
            dlg.setTitle("Air Max:"+airMax+","+"AirMin:"+airMin+","+"Obst:"+d._area_obst_nb);
        }

        dlg.setMessage("Number of A/M(s)");
		final EditText tv=new EditText(this);
        tv.setHeight(100);
        tv.setWidth(100);
        tv.setInputType (InputType.TYPE_CLASS_NUMBER);
        tv.setImeOptions(EditorInfo.IME_ACTION_DONE);
        dlg.setView(tv);
        // An empty entry resets the type spinner. 0 resets it and hides the rows. Above 1, with an
        // area checked, the area count is updated, the batch is inserted and the screen closes. A
        // value of 1 only sets _amCount, so the single air mover is added later by the Add button
        // with the chosen type and label. A parse failure, for example an overflowing number, is
        // dropped without effect.
        dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!StringUtil.isEmpty(tv.getText().toString())) {
                    try {
                        int x=Integer.parseInt(tv.getText().toString());
                        _amCount=x;
                        if(x==0){
                            _spinEquipType.setSelection(0);
                            _trSpinners.setVisibility(TableRow.GONE);
                            _trLabelRow.setVisibility(TableRow.GONE);
                        }else if (x>1){

                            if(isChecked()) {
                                updateDryArea();
                                makeEntryToFloorObject();
                                moveBack();
                            }else
                                Utils.showToast(AddEquipments.this,"Please select an area");

                        }
                    }catch(Throwable t){

                    }
                }else {
                    _spinEquipType.setSelection(0);
                    _trSpinners.setVisibility(TableRow.VISIBLE);
                    _trLabelRow.setVisibility(TableRow.VISIBLE);
                }
            }
        });
        dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Setting position 0 makes the type listener hide the rows and clear the list.
                _spinEquipType.setSelection(0);
            }
        });
        dlg.show();
    }

    /**
     * Truncates linear feet / 10 + obstacles, and raises 0 to 1. For example, 45 ft and 2
     * obstacles give 4.5 + 2 = 6.5, returned as "6". 5 ft and 0 obstacles give 0.5, which
     * truncates to 0 and is returned as "1".
     */
    private String getAirMax(float lft,int obst){
        String retVal="";
        retVal=""+(int)((lft/10)+obst);
        if("0".equalsIgnoreCase(retVal))
            retVal="1";
        return retVal;
    }

    /**
     * Same rule with a divisor of 16: 45 ft and 2 obstacles give 2.8125 + 2 = 4.8125, returned as
     * "4".
     */
    private String getAirMin(float lft,int obst){
        String retVal="";
        retVal=""+(int)((lft/16)+obst);
        if("0".equalsIgnoreCase(retVal))
            retVal="1";
        return retVal;
    }

	private void attachListener() {
		_btnAddEquip.setOnClickListener(this);
	}

	/**
	 * Shows the dehu type label and spinner only while the equipment type spinner's current item
	 * is "Dehu", compared without case.
	 */
	private void dehuAppear() {

		if (_spinEquipType.getSelectedItem().toString()
				.equalsIgnoreCase("Dehu")) {
			_dehuText.setVisibility(View.VISIBLE);
			_spinDehuType.setVisibility(View.VISIBLE);
		} else {
			_dehuText.setVisibility(View.GONE);
			_spinDehuType.setVisibility(View.GONE);
		}

	}

	/**
	 * A null or empty result returns before the table is cleared, so the toggles of the previous
	 * level stay on screen.
	 */
	private void fillAreas(String lvGuId) {

        alDryArea=GenericDAO.getDryAreasForMM(lvGuId);

        if(alDryArea==null || alDryArea.size()==0)
            return;
                 _tbHoldArea.removeAllViews();
                 areaCount=alDryArea.size();
                 // Each toggle shows its area name whether on or off, and is placed in its own
                 // table row.
                 _tbAreas = new ToggleButton[areaCount];
                 String[] areaNm = new String[areaCount];
                 int ktr=0;
                 for(DryArea da:alDryArea){
                     areaNm[ktr] = da._area_nm;
                     _tbAreas[ktr] = new ToggleButton(this);
                     _tbAreas[ktr].setTextOff(areaNm[ktr]);
                     _tbAreas[ktr].setTextOn(areaNm[ktr]);
                     _tbAreas[ktr].setText(areaNm[ktr]);
                     _tbAreas[ktr].setWidth(100);
                     // Every toggle reports to this activity's onCheckedChanged, which keeps at
                     // most one area checked.
                     _tbAreas[ktr].setOnCheckedChangeListener(this);
                     TableRow tr = new TableRow(this);
                     tr.addView(_tbAreas[ktr]);
                     _tbHoldArea.addView(tr);
                     ktr++;
                 }
	}

	/**
	 * Finds all views and hides the dehu message, spinner row and label row. The equipment type
	 * spinner stays disabled until an area toggle is checked.
	 */
	private void initialize() {
		_spinEquipType = (Spinner) findViewById(R.id.SpinEquipType);
        _spinLevel=(Spinner) findViewById(R.id.spinLevel);
		_spinDehuType = (Spinner) findViewById(R.id.spindehutype);
		_spinAmType = (Spinner) findViewById(R.id.spinamType);
		_etEqLabel = (EditText) findViewById(R.id.EditTextLabel);
		_tbHoldArea = (TableLayout) findViewById(R.id.TableLayoutAreas);
		_lvEquipList = (ListView) findViewById(R.id.ListequipList);
		_dehuText = (TextView) findViewById(R.id.TextViewdehu);
		_amText = (TextView) findViewById(R.id.TextViewAm);
		_btnAddEquip = (Button) findViewById(R.id.btnEquipAdd);
		_trDehuMsg = (TableRow) findViewById(R.id.TableRowDehuMsg);
		_tvDehuMsg = (TextView) findViewById(R.id.TextView03);
		_trDehuMsg.setVisibility(TableRow.GONE);
		_lnrRows = (LinearLayout) findViewById(R.id.LinearLayout02);
		_trSpinners = (TableRow) findViewById(R.id.TableRow02);
		_trSpinners.setVisibility(TableRow.GONE);
		_spinEquipType.setEnabled(false);
        _trLabelRow=(TableRow)findViewById(R.id.TableRow07);
        _trLabelRow.setVisibility(TableRow.GONE);
	}

	/**
	 * The back key always switches to the equipment view screen, and the method returns false for
	 * every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
		}
		return false;
	}

	private void moveBack() {
		Utils.changeActivity(AddEquipments.this, EquipmentViewActivity1.class);
	}

	/**
	 * Only a check event does anything. The checked toggle becomes unclickable, so a tap cannot
	 * uncheck it, and all other toggles are unchecked. Those uncheck calls come back here with
	 * isChecked false and are ignored. The checked area's guid is then stored and its list is
	 * reloaded.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int len = _tbAreas.length;
		for (int x = 0; x < len; x++) {
			if (buttonView == _tbAreas[x] && isChecked) {
				_spinEquipType.setEnabled(true);
				buttonView.setClickable(false);
				uncheckOthers(x, len);
                areaGuidFrmTog = alDryArea.get(x)._guid_tx;
                populateEquipmentList(areaGuidFrmTog,_spinEquipType.getSelectedItem().toString());
			}
		}
	}

	/**
	 * Clears the list, then loads the objects of the given type for the area, comparing the type
	 * without case. "Dehu" also shows the recommendation message. A type matching none of the
	 * three leaves _foObjects null, so the list stays empty.
	 */
	private void populateEquipmentList(String areaGuid, String equipType) {
        _trDehuMsg.setVisibility(TableRow.GONE);
        _lvEquipList.setAdapter(null);

		_foObjects = null;
		_trDehuMsg.setVisibility(TableRow.GONE);
		if ("Dehu".equalsIgnoreCase(equipType)) {
			listType = DEHU_LIST;
			/* Getting dehus. */
			_trDehuMsg.setVisibility(TableRow.VISIBLE);
			_foObjects = getDehus(areaGuid);
			/* Getting out side gpp. */
			int outGpp = getLatestOutGppValue();
			DryArea da=GenericDAO.getDryArea(areaGuid,"1");
            if(da!=null){
                if (outGpp != 0 && !StringUtil.isEmpty(da._cls_id_nb))
                    showRecomendedDehu(outGpp, da._area_cb_feet_dc,da._cls_id_nb);
                else {
                    _spinDehuType.setSelection(0);
                    _tvDehuMsg.setText("System can't recomend any dehu as outside reading and class information has not been given");
                }
            }
		} else if ("Air Mover".equalsIgnoreCase(equipType)) {
			// The spinner text "Air Mover" is matched here, while the DAO is asked for "AirMover"
			// in getAirMovers.
			listType = AIRMOVER_LIST;
			_foObjects = getAirMovers(areaGuid);
        }else if ("Rescue Mat".equalsIgnoreCase(equipType)) {
			listType = RESCUEMAT_LIST;
			_foObjects = getRescueMats(areaGuid);
		}

		if (_foObjects != null && _foObjects.size() > 0) {
			ArrayList<HashMap<String, String>> myList = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map = new HashMap<String, String>();

			try {
                FloorObjectProperties flp;
				for (FloorObject fo : _foObjects) {
					map = new HashMap<String, String>();
					// The part before "->" is shown; a name without it is shown whole.
					int sepIdx = fo._name.indexOf("->");
					String eqpName = sepIdx >= 0 ? fo._name.substring(0, sepIdx) : fo._name;
					map.put("Name", eqpName);

					// Type is the AirMoverType property for air movers and "-" for rescue mats.
					// For dehus it is a name looked up by the object's unique id; that id is the
					// DRY_LOG guid, as written by makeEntryToFloorObject(String, int).
					if (listType == AIRMOVER_LIST) {
						flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,"AirMoverType");
                        if(flp!=null)
                            map.put("Type", StringUtil.toString(flp._propertyValue));
                        else
                            map.put("Type", "");
                    } else if (listType == RESCUEMAT_LIST) {
						map.put("Type", "-");
                    }else
                        map.put("Type", StringUtil.toString(GenericDAO.getDehuNameByDlogGuid(fo._uniqueId)));

                    // Label, Barcode and Description are collected for each row, but only Name,
                    // Type and Label are bound to the row views.
                    flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,"Label");
                    if(flp!=null)
                        map.put("Label", StringUtil.toString(flp._propertyValue));
                    else
                        map.put("Label", "");

                    flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,"Barcode");
                    if(flp!=null)
                        map.put("Barcode", StringUtil.toString(flp._propertyValue));
                    else
                        map.put("Barcode", "");

                    if (!StringUtil.isEmpty(fo._description))
						map.put("Description", fo._description);
                    else
                        map.put("Description", "");
					myList.add(map);
				}

				simAdap = new SimpleAdapter(this, myList, R.layout.equiplistadd,
						new String[] { "Name", "Type", "Label" }, new int[] {
								R.id.EQUIPNM, R.id.EQUIPORIENT, R.id.EQUIPLBL });

				_lvEquipList.setAdapter(simAdap);
			} catch (Throwable t) {
			}
		}else{
            _lvEquipList.setAdapter(null);
        }
	}

	/**
	 * Works out pints per day for the area from outside grains, the area's cubic feet and the load
	 * factor for its class, then names one dehu by its AHM. A cubic feet value that does not
	 * parse, or a load factor that truncates to 0 (for example 0.5), ends the method with no
	 * message.
	 */
	private void showRecomendedDehu(int outGpp, String cubFt, String classIdNb) {
		/* Get load factor and grains present in outside. */
		double[] data = DehuCalcUtil.getLoadFactorAndGrainsOutside(outGpp);
		/* Get cubic feet of the area */
		double cft;
		try {
			cft = Float.parseFloat(cubFt);
		} catch (Throwable t) {
			return;
		}
		double conFactor = 0.0;
		try {
			// Key is "Class" plus the class id, for example "Class2"; a failure leaves conFactor
			// at 0.0, so the method returns below.
			conFactor = DehuCalcValues.getInstance().getLoadFactorValue(
					"Class" + classIdNb);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		/* If conFactor value is zero, just return */
		if ((int) conFactor == 0)
			return;
		double pintVal = DehuCalcUtil.getPintsPerDay(cft, data[1], conFactor,
				false);
		int pintsperdayvalue = (int) pintVal;

		/*
		 * Find the Dehu that has the very near max AHM(AHM-PintsPerDay) value
		 * to use. If no such dehu is found, then use the one with low min AHM
		 * dehu.
		 */
        ArrayList<LgrHumidity> alDehus=GenericDAO.getDehusForLgrListRecomendation();
        if(alDehus==null || alDehus.size()<=0)
            return;
		int min = 1000, max = 1;
		int selectedPos = 0;
		boolean flag = true;
        int len=alDehus.size(),ahm,x;
        LgrHumidity lh;
		// Picks the smallest positive margin (AHM minus pints per day) under 1000. Example with 60
		// pints per day and AHMs 50, 70, 100: margin -10 is skipped; margin 10 sets min to 10 and
		// selects index 1; margin 40 is not smaller, and flag is already false, so index 1 stays
		// selected.
		for (x=0; x < len; x++) {
            lh=alDehus.get(x);
			ahm = Integer.parseInt(lh._ahm_nb);
			/*
			 * Use this one as it gives the most min value from dehus list as it
			 * is the starting value.
			 */
			if (min > (ahm - pintsperdayvalue) && (ahm - pintsperdayvalue) > 0) {
				min = ahm - pintsperdayvalue;
				flag = false;
				selectedPos = x;
			}
			/*
			 * Use this one as it gives the near most max value from dehus list
			 * after subtracting some values from ahm.
			 */
			else if (max < (ahm - pintsperdayvalue) && flag) {
				selectedPos = x;
				max = ahm;
			}
		}

		// selectedPos starts at 0, so the first dehu is named when no dehu has a positive margin.
		if(selectedPos>=0){
            String name=alDehus.get(selectedPos)._lgr_nm;
            if (!StringUtil.isEmpty(name))
                _tvDehuMsg.setText("Recomended Dehu: " + name);
        }
    }

	/**
	 * Formats the current time, takes the trip number from element [0][0] of the trip and trip day
	 * result, and returns the latest outside GPP stored for that trip.
	 */
	private int getLatestOutGppValue() {
        String ts = StringUtil.formatDate(Calendar.getInstance().getTimeInMillis());
        int[][] tripAndTripDay = MitigationExceptionUtils.getTripAndTripDay(ts);
        int trip = tripAndTripDay[0][0];
        return GenericDAO.getLatestOutGpp(trip);
	}

	private ArrayList<FloorObject> getDehus(String areaGuid) {
		return GenericDAO.getDehusOrAirMoversOrRescueMates(areaGuid,"Dehu");
	}

	private ArrayList<FloorObject> getAirMovers(String areaGuid) {
		return GenericDAO.getDehusOrAirMoversOrRescueMates(areaGuid,"AirMover");
    }

	private ArrayList<FloorObject> getRescueMats(String areaGuid) {
		return GenericDAO.getDehusOrAirMoversOrRescueMates(areaGuid,"RescueMats");
    }

	/**
	 * Makes the other toggles clickable again so another area can be picked, and unchecks them;
	 * each setChecked(false) calls onCheckedChanged, which ignores it.
	 */
	private void uncheckOthers(int x, int maxLen) {
		for (int y = 0; y < maxLen; y++) {
			if (y != x) {
				_tbAreas[y].setClickable(true);
				_tbAreas[y].setChecked(false);
			}
		}
	}

	/**
	 * Adds the air movers about to be inserted to the checked area's stored air mover count. A
	 * count lookup or database failure is logged or dropped, and the screen carries on.
	 */
	private void updateDryArea(){
        DryArea da=GenericDAO.getDryArea(areaGuidFrmTog,"1");
        // If the count lookup throws, the count is taken as 0.
        int presentActualValue=0;
        try{
            presentActualValue=GenericDAO.getAmCount(da._guid_tx);
        }catch(Throwable t){
            t.printStackTrace();
        }

        // Stored as the current count plus the air movers about to be inserted (at least one).
        // DIRTY=1 marks the row as changed.
        presentActualValue += Math.max(_amCount, 1);
        // For example, 3 present and _amCount 4 write '7'; with _amCount 1 they write '4'.
        String sql="UPDATE DRY_AREA SET AREA_ACT_AIR_MOV_NB='"+String.valueOf(presentActualValue)+"'," +
                "DIRTY=1 WHERE GUID_TX='"+areaGuidFrmTog+"'";
        try{
            DBHelper dh=DBInitializer.getDbHelper();
            dh.executeDDL(sql);
        }catch(Throwable t){

        }
    }

    /**
     * Dispatches on the equipment type spinner text. An air mover add uses the _amCount left by
     * the dialog. A dehu add needs a dehu picked and a drying chamber for the loss, and saves into
     * the first chamber that holds the area. Any other type adds one rescue mat per click.
     */
    public void onClick(View v) {
		if (v == _btnAddEquip) {
			if (!isChecked()) {
				Utils.showToast(AddEquipments.this,"Please select an area to add equipment");
				return;
			} else {
				if (_spinEquipType.getSelectedItem().toString()
						.equalsIgnoreCase("Air Mover")) {
                    updateDryArea();
					makeEntryToFloorObject();
					populateEquipmentList(areaGuidFrmTog, _spinEquipType
							.getSelectedItem().toString());
					// populateEquipmentList makes the adapter only for a non-empty list, so there
					// is none yet when nothing was added (the count dialog closed with Back).
					if (simAdap != null)
						simAdap.notifyDataSetChanged();
					_etEqLabel.setText("");

				} else if (_spinEquipType.getSelectedItem().toString()
						.equalsIgnoreCase("Dehu")) {
					/* Add dehu. */
					if (_spinDehuType.getSelectedItemPosition()==0) {
						Utils.showToast(AddEquipments.this,"Please select a dehu");
						return;
					}
                    //check whether the dryingchamber exists or not
                    if(!GenericDAO.isDryingChamberExists(CachedInfo._lossId))
                        return;
                    // Chambers are checked in list order and the method returns after the first
                    // save, so a dehu is never added to two chambers. If no chamber holds the
                    // area, a toast is shown instead.
                    ArrayList<DryChamber> alDryChamber=GenericDAO.getAllDryChamber(CachedInfo._lossId);
                    DryChamber dc;
                    for(int ktr=0;ktr<alDryChamber.size();ktr++){
                        dc=alDryChamber.get(ktr);
                        if(GenericDAO.isAreaAddedToChamber(areaGuidFrmTog,dc._guid_tx)){
                            saveRecord(areaGuidFrmTog, dc._guid_tx);
                            populateEquipmentList(areaGuidFrmTog, _spinEquipType
                                    .getSelectedItem().toString());
                            _etEqLabel.setText("");
                            return;
                        }
                    }
                    showAddDryChamberPrompt();
				} else {
					makeEntryToFloorObjectForRM();
					populateEquipmentList(areaGuidFrmTog, _spinEquipType
							.getSelectedItem().toString());
					simAdap.notifyDataSetChanged();
					_etEqLabel.setText("");
				}
			}
		}
	}

    /**
     * One more than the digits of the last name from its first digit to the end, with an "R/M"
     * prefix, e.g. "R/M7" gives "R/M8", and no earlier object gives "R/M1".
     */
    private String getFloorObjectNameForRM(){
        String name="",temp="",foName;
        FloorObject fo = GenericDAO.getLastFloorObjectRM(areaGuidFrmTog);
        if(fo!=null){
            foName=StringUtil.toString(fo._name);
            if(foName!=null){
                try{
                    int len=foName.length();
                    for(int x=0;x<len;x++){
                        if(Character.isDigit((foName.charAt(x)))){
                            // "R/M" holds no digit, so for a name like "R/M12" the first digit
                            // starts the number and the rest of the name is taken as "12".
                            temp=foName.substring(x,foName.length());
                            break;
                        }
                    }
                    // With no digit temp stays empty, and a name with text after its digits also
                    // fails to parse; either way parseInt throws and the method returns "".
                    int lastVal=Integer.parseInt(temp);
                    lastVal++;
                    name="R/M"+String.valueOf(lastVal);
                }catch(Throwable t){

                }
            }else{
                name="R/M1";
            }
        }else{
            name="R/M1";
        }
        return name;
    }

	/**
	 * The next name is "A" plus one more than the run of digits starting at the first digit of the
	 * last floor object name, e.g. "A12" gives "A13". With no earlier object it is "A1".
	 */
	private String getFloorObjectName() {
        String name="",temp="",foName;
        FloorObject fo = GenericDAO.getLastFloorObject(areaGuidFrmTog);
        if(fo!=null){
            foName=StringUtil.toString(fo._name);
            if(foName!=null){
                try{
                    int len=foName.length();
                    for(int x=0;x<len;x++){
                        if(Character.isDigit((foName.charAt(x)))){
                            int end=x;
                            // The scan stops at the first non-digit, so "A12b" yields "12" and the
                            // next name is "A13".
                            while(end<len && Character.isDigit(foName.charAt(end)))
                                end++;
                            temp=foName.substring(x,end);
                            break;
                        }
                    }
                    // If the last name holds no digit, parseInt throws and the method returns "".
                    int lastVal=Integer.parseInt(temp);
                    lastVal++;
                    name="A"+String.valueOf(lastVal);

                }catch(Throwable t){

                }
            }else{
                name="A1";
            }
        }else{
            name="A1";
        }
        return name;
    }

	/**
	 * Inserts one rescue mat as a FLOOROBJECT with zero position and size under the checked area,
	 * with the area's parent (its level) as FloorId. It then stores its barcode, type, label and
	 * start date as property rows. Any database failure is logged.
	 */
	private void makeEntryToFloorObjectForRM() {
		ContentValues cv = new ContentValues();
		String guid = StringUtil.getGuid();
		cv.put("UniqueId", guid);
		cv.put("Name", getFloorObjectNameForRM());
		cv.put("Description", "");
		cv.put("LeftValue", "0");
		cv.put("TopValue", "0");
		cv.put("Width", "0");
		cv.put("Height", "0");
		cv.put("Type", "Equipment");
		cv.put("ParentId", areaGuidFrmTog);
        // The level id is read from the area before the insert; the property rows use it too.
        String levelId=GenericDAO.getDryArea(areaGuidFrmTog,"1")._parent_id_tx;
		cv.put("FloorId",levelId );
		cv.put("Length", "0");
		cv.put("Active", "1");

		try {
			DBHelper dh = DBInitializer.getDbHelper();
			dh.insertRow("FLOOROBJECT", cv);

			/* Entry to flooroject property table. */
			HashMap<String, String> propNameValue = new HashMap<String, String>();
			propNameValue.put("Barcode", "");
			propNameValue.put("EquipmentType", "RescueMat");
			if (StringUtil.isEmpty(_etEqLabel.getText().toString()))
				propNameValue.put("Label", "");
			else
				propNameValue.put("Label", _etEqLabel.getText().toString());
			Calendar cal = Calendar.getInstance();
			Date date = new Date(cal.getTimeInMillis());

			String dt = StringUtil.formatDateSlashFormatted(date);
			propNameValue.put("StartedAt", dt);
			propNameValue.put("StoppedAt", "");

            makeEntryToFloorObjectProps(guid, levelId, propNameValue);

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * With a count of exactly 1, it inserts the row built above and gives it the chosen air mover
	 * type and the typed label. Any other count skips that row; the loop then inserts _amCount
	 * rows, each with a new guid and name and a blank type and label. A count of 0 or less inserts
	 * nothing.
	 */
	private void makeEntryToFloorObject() {
		int ctr = _amCount;
		ContentValues cv = new ContentValues();
		String guid = StringUtil.getGuid();
        cv.put("DIRTY", 1);
        cv.put("UniqueId", guid);
		String name = getFloorObjectName();
		cv.put("Name", name);
		cv.put("Description", "");
		cv.put("LeftValue", "0");
		cv.put("TopValue", "0");
		cv.put("Width", "0");
		cv.put("Height", "0");
		cv.put("Type", "Equipment");
		cv.put("ParentId",areaGuidFrmTog );
        String levelId=GenericDAO.getDryArea(areaGuidFrmTog,"1")._parent_id_tx;
		cv.put("FloorId",levelId );
		cv.put("Length", "0");
		cv.put("Active", "1");
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			// For an int, ctr > 0 && ctr < 2 holds only when ctr is 1, matching the branch below.
			if (ctr > 0 && ctr < 2)
				dh.insertRow("FLOOROBJECT", cv);
			/* Single air mover so adding additional entry to fp .*/
			if (ctr == 1) {
				HashMap<String, String> propNameValue = new HashMap<String, String>();
				propNameValue.put("Barcode", "");
				propNameValue.put("AirMoverType",
						_spinAmType.getSelectedItem().toString());
				propNameValue.put("EquipmentType", "AirMover");
				if (StringUtil.isEmpty(_etEqLabel.getText().toString()))
					propNameValue.put("Label", "");
				else
					propNameValue.put("Label", _etEqLabel.getText().toString());
				Calendar cal = Calendar.getInstance();
				Date date = new Date(cal.getTimeInMillis());

				String dt = StringUtil.formatDateSlashFormatted(date);
				propNameValue.put("StartedAt", dt);
				propNameValue.put("StoppedAt", "");
				makeEntryToFloorObjectProps(guid, levelId, propNameValue);
			} else {
				// Each row calls getFloorObjectName again after the previous insert. Its own try
				// drops a failed row so the remaining rows are still attempted.
				for (int x = 0; x < _amCount; x++) {
					cv = new ContentValues();
					guid = StringUtil.getGuid();
                    cv.put("UniqueId", guid);
					cv.put("Name", getFloorObjectName());
					cv.put("Description", "");
					cv.put("LeftValue", "0");
					cv.put("TopValue", "0");
					cv.put("Width", "0");
					cv.put("Height", "0");
					cv.put("Type", "Equipment");
					cv.put("ParentId", areaGuidFrmTog);
                    levelId=GenericDAO.getDryArea(areaGuidFrmTog,"1")._parent_id_tx;
					cv.put("FloorId", levelId);
					cv.put("Length", "0");
					cv.put("Active", "1");
					/* Entry to FO table. */
					try {
						dh = DBInitializer.getDbHelper();
						dh.insertRow("FLOOROBJECT", cv);
						/* Entry to flooroject property table. */
						HashMap<String, String> propNameValue = new HashMap<String, String>();
						propNameValue.put("Barcode", "");
						propNameValue.put("AirMoverType", "");
						propNameValue.put("EquipmentType", "AirMover");
						propNameValue.put("Label", "");
						Calendar cal = Calendar.getInstance();
						Date date = new Date(cal.getTimeInMillis());
						String dt = StringUtil.formatDateSlashFormatted(date);
						propNameValue.put("StartedAt", dt);
						propNameValue.put("StoppedAt", "");

                        makeEntryToFloorObjectProps(guid, levelId, propNameValue);

					} catch (Throwable t) {
					}
				}
			}

        } catch (Throwable t) {
            t.printStackTrace();
        }
	}

	/**
	 * Saving the record to DRY_LOG, DEHUS, FLOOR_OBJECT and
	 * FLOOR_OBJECT_PROPERTIES.
	 */
	private void saveRecord(String areaId, String chamId) {
		areaGuId = areaId;
		// chamberGuId has to be set before getLastDehuId, which reads it.
		chamberGuId = chamId;


		String logGuId = StringUtil.getGuid();
		
		int lstId = getLastDehuId();
		lstId++;
		try {
			/* Entry to DRY_LOG. */
			makeEntryToDryLog(lstId, logGuId);
			/* Entry to DEHUS. */
			makeEntryToDehus(lstId, logGuId, dehuSel);
			/*Entry to Floor Object.*/
			makeEntryToFloorObject(logGuId, lstId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the log as "D" plus the id, with the current time in millis as LOG_ID_NB and the
	 * chamber as parent. A loss not created on the device also gets an export record; otherwise
	 * the loss is marked changed. Insert failures are dropped.
	 */
	private void makeEntryToDryLog(int lstDehuId, String logGuid) {
		String dehuName = "D" + String.valueOf(lstDehuId);
		ContentValues cv = new ContentValues();

		long millis = Calendar.getInstance().getTimeInMillis();

		cv.put("LOG_ID_NB", millis);
		cv.put("LOG_NM", dehuName);
		cv.put("LOG_CD", "D");
		cv.put("GUID_TX", logGuid);
		cv.put("PARENT_ID_TX", chamberGuId);
		cv.put("ACTIVE", "1");
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
         
		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			dbHelper.insertRow("DRY_LOG", cv);

			if (!GenericDAO.lossCreatedOnDevice())
				makeDryLogEntryToExportTab(cv);
			else
				GenericDAO.updateLossChangedStatus("1");

		} catch (Throwable t) {
		}

	}

	/**
	 * Builds an export XML fragment for the DRY_LOG row under the DRY_CHAMBER parent. It uses a
	 * new millis value as LOG_ID_NB and the current time as CREATION_DT, and copies the name,
	 * code, guid and parent from the inserted values.
	 */
	private void makeDryLogEntryToExportTab(ContentValues cv) {
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtil.getExportXmlHeaderPart("DRY_CHAMBER",
				"Guid_tx", "DRY_LOG", "Guid_tx", "Parent_Id_Tx",
				"PARENT_ID_NB", "CHAMBER_ID_NB", "LOG_ID_NB"));
		HashMap<String, String> hm = new HashMap<String, String>();

		long millis = Calendar.getInstance().getTimeInMillis();

		/* Generating integer id. */
		hm.put("LOG_ID_NB", millis + "");
		hm.put("PARENT_ID_NB", "");

		hm.put("LOG_NM", StringUtil.toString(cv.get("LOG_NM")));
		hm.put("LOG_CD", StringUtil.toString(cv.get("LOG_CD")));
		hm.put("LOG_NOTE", "");
		hm.put("LOG_ORD_NB", "");
		hm.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		Calendar cal = Calendar.getInstance();
		long millis1 = cal.getTimeInMillis();
		String dt = StringUtil.formatDate(millis1);
		hm.put("CREATION_DT", dt);
		hm.put("GUID_TX", StringUtil.toString(cv.get("GUID_TX")));
		hm.put("PARENT_ID_TX", StringUtil.toString(cv.get("PARENT_ID_TX")));
		hm.put("ACTIVE", "1");

		StringUtil.appendToStringBuffer(hm, sb);
		sb.append(StringUtil.getExportXmlFooterPart());
	}

	/**
	 * pos indexes alDehus, so it must come from the dehu spinner position minus one. The row
	 * copies that dehu's name, its AHM as LGR_VALUE, its start and end readings and its id, under
	 * the DRY_LOG guid.
	 */
	private void makeEntryToDehus(int lstId, String logGuid, int pos) {
		String guid = StringUtil.getGuid();
        LgrHumidity lh=alDehus.get(pos);
		ContentValues cv = new ContentValues();
		cv.put("GUID_TX", guid);
		cv.put("PARENT_ID_TX", logGuid);
		cv.put("TYPE", "D");
		cv.put("NAME", lh._lgr_nm);
		cv.put("NOTE", "");
		cv.put("LGR_VALUE", lh._ahm_nb);
		cv.put("START_DEHU_READING", lh._temp1);
		cv.put("END_DEHU_READING", lh._temp2);
		cv.put("DEHU_ID", lh._lgr_hum_id_nb);
		cv.put("BARCODE", "");
		cv.put("LABEL", "");

		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			dbHelper.insertRow("DEHUS", cv);

			if (!GenericDAO.lossCreatedOnDevice())
				makeDehuEntryToExportTab(cv);
			else
				GenericDAO.updateLossChangedStatus("1");

		} catch (Throwable t) {

		}
	}

	/**
	 * Builds an export XML fragment for the DEHUS row under its DRY_LOG parent, with the current
	 * time as CREATION_DT and the remaining values copied from the inserted row.
	 */
	private void makeDehuEntryToExportTab(ContentValues cv) {
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtil.getExportXmlHeaderPart("DRY_LOG",
				"Guid_tx", "Dehus", "Guid_tx", "Parent_Id_Tx", "",
				"LOG_ID_NB", ""));
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("PARENT_ID_TX", StringUtil.toString(cv.get("PARENT_ID_TX")));
		hm.put("TYPE", "D");

        hm.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);

		Calendar cal = Calendar.getInstance();
		long millis = cal.getTimeInMillis();
		String dt = StringUtil.formatDate(millis);
		hm.put("CREATION_DT", dt);

		hm.put("GUID_TX", StringUtil.toString(cv.get("GUID_TX")));
		hm.put("NAME", StringUtil.toString(cv.get("NAME")));
		hm.put("NOTE", "");
		hm.put("LGR_VALUE", StringUtil.toString(cv.get("LGR_VALUE")));
		hm.put("DEHU_ID", StringUtil.toString(cv.get("DEHU_ID")));
		hm.put("ACTIVE", "1");
		hm.put("START_DEHU_READING",
				StringUtil.toString(cv.get("START_DEHU_READING")));
		hm.put("END_DEHU_READING",
				StringUtil.toString(cv.get("END_DEHU_READING")));

		StringUtil.appendToStringBuffer(hm, sb);
		sb.append(StringUtil.getExportXmlFooterPart());
	}

    /**
     * Places the dehu in the area that saveRecord stored in areaGuId, using the DRY_LOG guid as
     * the object id so the list can find the dehu name by it. Its properties are a blank barcode,
     * type "Dehumidifier", the typed label and the start date.
     */
    private void makeEntryToFloorObject(String dlGuid, int lstId) {
        ContentValues cv = new ContentValues();
        cv.put("DIRTY", 1);
        cv.put("UniqueId", dlGuid);
        String dehuName="Dehu"+String.valueOf(lstId);
        cv.put("Name",dehuName);
        cv.put("Description", "");
        cv.put("LeftValue","0");
        cv.put("TopValue", "0");
        cv.put("Width", "0");
        cv.put("Height", "0");
        cv.put("Type", "Equipment");
        cv.put("ParentId", areaGuId);
        String levelId=GenericDAO.getDryArea(areaGuId,"1")._parent_id_tx;
        cv.put("FloorId", levelId);
        cv.put("Length", "0");
        cv.put("Active", "1");
        try {
            DBHelper dh = DBInitializer.getDbHelper();
            dh.insertRow("FLOOROBJECT", cv);
            HashMap<String, String> propNameValue = new HashMap<String, String>();
            propNameValue.put("Barcode", "");
            propNameValue.put("EquipmentType", "Dehumidifier");
            if (StringUtil.isEmpty(_etEqLabel.getText().toString()))
                propNameValue.put("Label", "");
            else
                propNameValue.put("Label", _etEqLabel.getText().toString());
            Calendar cal = Calendar.getInstance();
            long timeInMillis = cal.getTimeInMillis();
            Date date = new Date(cal.getTimeInMillis());

            String dt = StringUtil.formatDateSlashFormatted(date);
            propNameValue.put("StartedAt", dt);
            propNameValue.put("StoppedAt", "");
            makeEntryToFloorObjectProps(dlGuid, levelId, propNameValue);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Inserts one FLOOROBJECTPROPERTIES row per map entry, each linked to the object id and level
     * and marked DIRTY. HashMap gives no fixed insert order, and a failed row is dropped without
     * stopping the rest.
     */
    private void makeEntryToFloorObjectProps(String foUniqueId, String levelId,
                                             HashMap<String, String> props) {

        Iterator<String> itr = props.keySet().iterator();
        String key, val;
        ContentValues cv;
        while (itr.hasNext()) {
            key = itr.next();
            val = props.get(key);
            cv = new ContentValues();
            cv.put("DIRTY", 1);
            cv.put("ParentId", foUniqueId);
            cv.put("FloorId", levelId);
            cv.put("PropertyName", key);
            cv.put("PropertyValue", val);
            cv.put("Active", "1");
            try {
                DBHelper dh = DBInitializer.getDbHelper();
                dh.insertRow("FLOOROBJECTPROPERTIES", cv);
            } catch (Throwable t) {

            }
        }
    }

    /**
     * Reads chamberGuId, so it is valid only after saveRecord has set it; a value that is not a
     * number makes parseInt throw.
     */
    private int getLastDehuId() {
        return Integer.parseInt(GenericDAO.getLastDehuId(chamberGuId));
    }

    private void showAddDryChamberPrompt() {
        Utils.showToast(AddEquipments.this,"Selected area is not under any drying chamber");
    }

	/**
	 * True when any area toggle is checked; onCheckedChanged keeps that to at most one.
	 */
	private boolean isChecked() {
		boolean selected = false;
		areaCountToSelect = _tbAreas.length;
		for (int x = 0; x < areaCountToSelect; x++) {
			if (_tbAreas[x].isChecked()) {
				selected = true;
				break;
			}
		}
		return selected;
	}
}
