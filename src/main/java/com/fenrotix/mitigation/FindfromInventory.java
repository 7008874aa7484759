/*
 * Shows equipment search results as checkbox rows and sends the chosen ones to
 * AddAssetsToTruckActivity. EquipmentSearchHandler calls showEquipmentsonSearch, which builds one
 * row per result and records each checkbox in a shared list. When Done is pressed, the tags of the
 * checked boxes and the spinner's selected entry are packed into the intent.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.AtContentHolder;
import com.fenrotix.mitigation.beans.SearchEquipInfo;
import com.fenrotix.mitigation.util.Utils;

import java.util.ArrayList;

public class FindfromInventory extends Activity {
	Button _btsearch,_btclose,_btdone,_btsearchoptions;
	EditText _et;
	Spinner _spineqipmntlist;
	LinearLayout _ltequiplist,lnEquipListToAdd;
	private AddAssetsToTruckActivity _assetToTruckActivity;
	ArrayList<AtContentHolder> _alTrucks;
	private ArrayList<String> barCodes;
	private ArrayList<CheckBox> _equipmentCheckBoxes;

	private AlertDialog _adlg;
	String[] equipType;
	private ArrayList<TableRow> _equipmentTableRows;
	private int CON_COLUMNS = 3;
	private int width;
	
	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);
		setContentView(R.layout.findfrominventory);
		
		_btsearch=(Button)findViewById(R.id.buttonsearch);
		_btclose=(Button)findViewById(R.id.button2);
		_btsearchoptions=(Button)findViewById(R.id.buttonChangeArea);
		_et=(EditText)findViewById(R.id.editTextDueDt);
		_spineqipmntlist=(Spinner)findViewById(R.id.spinner1);
		_ltequiplist=(LinearLayout)findViewById(R.id.linearlayout);
		_btdone=(Button)findViewById(R.id.button3);
		lnEquipListToAdd=(LinearLayout)findViewById(R.id.linearlayout1);
		setSpinnerProps(_spineqipmntlist);
		
		_btsearchoptions.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				searchoptions();
				
			}
		});
		// Finishing here means Back from the next screen does not return to this one.
		_btclose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i=new Intent(FindfromInventory.this,AddAssetsToTruckActivity.class );
				startActivity(i);
				finish();
				
			}
		});
		
		_btdone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<String> eqpIds = getSelectedEquipmentIds();
				if (eqpIds != null && eqpIds.size() != 0) {
					// barCodes outlives each click, so it is cleared before refilling; otherwise a
					// second Done would resend the earlier selection too.
					loadBarCodes().clear();
					for (String eqpId : eqpIds)
						loadBarCodes().add(eqpId);
					Intent i = new Intent(FindfromInventory.this,AddAssetsToTruckActivity.class);
					i.putStringArrayListExtra("ListBarcode", loadBarCodes());
					// The list travels as ListBarcode, ParentType is fixed to CNT, and the
					// spinner's selected text goes as barcode.
					i.putExtra("ParentType", "CNT");
					String truck_nm =  _spineqipmntlist.getSelectedItem().toString();
					i.putExtra("barcode",truck_nm);
					startActivity(i);
				}
				else {
					Utils.showToast(FindfromInventory.this, "None selected", Toast.LENGTH_LONG);
				}
			}
		});
		
		_btsearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(equipType!=null && equipType.length==0){
				}
				
			}
		});
		
	}
	
	/**
	 * Finishes after opening SearchPopUp, so the rows shown here are gone when the popup closes.
	 */
	protected void searchoptions() {
		Intent i = new Intent(this,SearchPopUp.class);
		startActivity(i);
		finish();
	}

	/**
	 * Returns the tags of the checked boxes in the order their rows were added. When nothing is
	 * checked it returns an empty list, never null.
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
	 * Created lazily so row building and reading the selection share one list.
	 */
	public ArrayList<CheckBox> checkBoxes() {
		if (_equipmentCheckBoxes == null)
			_equipmentCheckBoxes = new ArrayList<CheckBox>();
		return _equipmentCheckBoxes;
	}

	protected ArrayList<String> loadBarCodes() {
		if (barCodes == null) {
			barCodes = new ArrayList<String>();
		}
		return barCodes;
	}
	
	/**
	 * An adapter is attached only when the equipment type list is non-empty; otherwise
	 * setTruckList has already disabled the spinner.
	 */
	private void setSpinnerProps(Spinner _spineqipmntlist){
		if(setTruckList(_spineqipmntlist) != null && setTruckList(_spineqipmntlist).length > 0)
			setSpinnerAdapter(_spineqipmntlist);
	}
	
	private void setSpinnerAdapter(Spinner _spineqipmntlist){
		ArrayAdapter<String> adAapter = new ArrayAdapter<String>(this,R.layout.spinnerlayout,setTruckList(_spineqipmntlist));
		adAapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spineqipmntlist.setAdapter(adAapter);
	}
	
	/**
	 * Returns equipType, or disables the spinner and returns null when equipType is null or empty,
	 * so callers need only test for null.
	 */
	String[] setTruckList(Spinner spinTruck){
		String[] alEquipList = getEquipmentList();
		if(alEquipList == null || alEquipList.length == 0){
			spinTruck.setEnabled(false);
			alEquipList = null;
		}
		
		return alEquipList;
	
 }
	
	
	private String[] getEquipmentList(){
			return equipType;
	}
	
	/**
	 * Makes the result area visible (0 is View.VISIBLE), removes the rows shown before, and adds
	 * one row per result. A null or empty list leaves the screen as it was.
	 */
	public void showEquipmentsonSearch(ArrayList<SearchEquipInfo> alSearchEqpInfo) {
		if (alSearchEqpInfo != null && alSearchEqpInfo.size() > 0) {
			lnEquipListToAdd.setVisibility(0);
			_ltequiplist.removeAllViews();
			for (SearchEquipInfo achDetails : alSearchEqpInfo) {
				tableRows().add(addEquipmentRowFromServer(_ltequiplist,
						achDetails));
			}
		}
	}
	
	ArrayList<TableRow> tableRows() {
		if (_equipmentTableRows == null)
			_equipmentTableRows = new ArrayList<TableRow>();
		return _equipmentTableRows;
	}
	
	/**
	 * Builds a three-cell row: a checkbox made from the barcode, the equipment name and a "--"
	 * placeholder. Screen width is re-read for each row and passed with CON_COLUMNS to UIUtils for
	 * sizing.
	 */
	private TableRow addEquipmentRowFromServer(LinearLayout lnEquipList,SearchEquipInfo srchEq) {
		DisplayMetrics dm = UIUtils.getDisplayMetrics(this);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;

		TableRow tableRow = new TableRow(this);
		UIUtils.setTableRowLayout(tableRow, this);
	
		String equipmentName = srchEq._barCode;
		CheckBox checkBox = UIUtils.addCheckBoxToListForDcham(tableRow, this,equipmentName, equipmentName, width, CON_COLUMNS);
		checkBoxes().add(checkBox);
		UIUtils.addListTextItem(tableRow, this, srchEq._eqpNm, width,
				CON_COLUMNS);
		UIUtils.addListTextItem(tableRow, this, "--",
				width, CON_COLUMNS);
		UIUtils.addTableRow(lnEquipList, tableRow);
		tableRow.setClickable(true);
		return tableRow;
	}
}
