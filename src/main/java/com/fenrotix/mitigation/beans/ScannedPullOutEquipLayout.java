/*
 * Builds and holds one table row for a piece of equipment: a checkbox labelled with its barcode,
 * followed by a text cell with its category and type. The row and both cells are created on first
 * access and reused afterwards. resetValue swaps in another EquipmentMaster and rewrites both
 * cells in place. The fragment's activity is used to create the row and to convert dp sizes.
 */
package com.fenrotix.mitigation.beans;

import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

public class ScannedPullOutEquipLayout {
	private Fragment _activity;
	private ScannedEquipmentContainer _parentContainer;
	private TableRow _tableRowData;
	private CheckBox _barCodeControl;
	private TextView _equipNmControl;
	private EquipmentMaster _readingRow;
	public ScannedPullOutEquipLayout(Fragment c,EquipmentMaster reading,
			ScannedEquipmentContainer scannedEquipmentContainer, int pntCount) {
		this._parentContainer = scannedEquipmentContainer;
		setCurrentActivity(c);
		setEquipments(reading);
	}

	/**
	 * The row is created and stored before the cells are added, which matters because both cell
	 * methods call Row() again and then get the stored row instead of recursing. The checkbox is
	 * added before the name, so it is the first column.
	 */
	public TableRow Row() {
		if (_tableRowData == null) {
			_tableRowData = new TableRow(_activity.getActivity());
			this._tableRowData.setGravity(Gravity.CENTER_VERTICAL);
			this.barcodeControl();
			this.equipNmControl();
		}
		return _tableRowData;
	}

	/**
	 * Name cell, 150 dp wide in the add call, then given full-width layout params with a 45 dp
	 * height.
	 */
	public TextView equipNmControl() {
		if (_equipNmControl == null) {
			_equipNmControl = UIUtils.addGridViewTextItem(this.Row(),_activity, getFormattedEquipName(), UIUtils.getConvertDpToPx(currentActivity().getActivity(), 150.0F), 1, false);
			_equipNmControl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, UIUtils.getConvertDpToPx(currentActivity().getActivity(), 45.0F)));
		}
		return _equipNmControl;
	}


	/**
	 * Checkbox cell, 100 dp wide, labelled with the equipment's barcode.
	 */
	public CheckBox barcodeControl() {
		if (_barCodeControl == null) {
			_barCodeControl = UIUtils.addCheckBoxToList(this.Row(),currentActivity(),ReadingRow().barCode(),"", UIUtils.getConvertDpToPx(currentActivity().getActivity(), 100.0F), 1, false);
		}
		return _barCodeControl;
	}

	
	/**
	 * Shows the category, then the type in parentheses: category Dehu and type LGR give "Dehu(
	 * LGR)", because the format's space falls after the opening parenthesis. Without a category,
	 * only the type is shown.
	 */
	private String getFormattedEquipName(){
		if(!StringUtil.isEmpty(ReadingRow().entityCatName())){
			return String.format("%s %s", ReadingRow().entityCatName()+"(",ReadingRow().equipType()+")");
		}else
			return String.format("%s", ReadingRow().equipType());
	}

	private void setCurrentActivity(Fragment c) {
		this._activity = c;
	}

	private Fragment currentActivity() {
		return this._activity;
	}

	private void setEquipments(EquipmentMaster reading) {
		this._readingRow = reading;
	}

	public EquipmentMaster ReadingRow() {
		return this._readingRow;
	}

	/**
	 * The name and barcode cells are refreshed. The name shows the category name without the type
	 * suffix.
	 */
	public void resetValue(EquipmentMaster master) {
		this.setEquipments(master);
		equipNmControl().setText(master.entityCatName());
		barcodeControl().setText(master.barCode());
	}
}
