/*
 * Builds one table row for a scanned equipment item: a barcode checkbox, the equipment's full name
 * and, when its category is Unknown, a tappable Set Type label. The row and its cells are created
 * lazily on the first Row call and reused afterwards, with the parent container's activity as the
 * view context. Tapping Set Type opens an EquipPropertiesDialog that receives the container, this
 * layout and the equipment, so the dialog works with the same row.
 */
package com.fenrotix.mitigation.beans;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.ui.EquipPropertiesDialog;
import com.fenrotix.mitigation.util.UIUtils;

import java.util.HashMap;

public class ExistingEquipmentLayout {
    private TableRow _tableRowData;
    private TextView _equipNmControl;
    private CheckBox _barCodeControl;
    private TextView _propertyControl;
    private ScannedEquipmentContainer _parentContainer;

    /**
     * Equipment shown in the row; its barCode, fullName and entityCatName supply the cell texts
     * and decide whether the label appears.
     */
    private EquipmentMaster _readingRow;

    private Fragment _activity;

    public ExistingEquipmentLayout(Fragment currentActivity, HashMap<String, String> readingRow,
                                   ScannedEquipmentContainer parentContainer, int rowId) {
        this._parentContainer = parentContainer;
        this.setCurrentActivity(currentActivity);
        // The map holds the equipment's barcode property under "BARCODE".
        EquipmentMaster equipment = new EquipmentMaster();
        // Only the barcode is copied into a fresh EquipmentMaster; its other fields are left as
        // the new object has them.
        equipment.setBarcode(readingRow.get("BARCODE"));
        this.setEquipments(equipment);
    }

    public ExistingEquipmentLayout(Fragment currentActivity, EquipmentMaster readingRow,
                                   ScannedEquipmentContainer parentContainer, int rowId) {
        this._parentContainer = parentContainer;
        this.setCurrentActivity(currentActivity);
        this.setEquipments(readingRow);
    }

    public TableRow Row() {

        // The row is assigned before the cell methods run because each of them calls Row again to
        // get its parent. That nested call sees a non-null row and returns it instead of recursing
        // without end.
        if (_tableRowData == null) {
            _tableRowData = new TableRow(parentContainer().activity());
            _tableRowData.setGravity(Gravity.CENTER_VERTICAL);
            // Cells are added in call order, so the checkbox is the first column, the name the
            // second and the Set Type label, if any, the third.
            barcodeControl();
            equipNmControl();
            // Calling equalsIgnoreCase on the literal tolerates a null category, which simply
            // skips the label.
            if ("Unknown".equalsIgnoreCase(ReadingRow()
                    .entityCatName())) {
                setPropertyControl();
            }
        }
        return _tableRowData;
    }

    /**
     * Creates the label once; later calls reuse it but attach the click listener again, replacing
     * the previous one.
     */
    private TextView setPropertyControl() {
        if (_propertyControl == null) {

            _propertyControl = UIUtils.addHeaderTextTitle(parentContainer().activity(),
                    this.Row(), "Set Type",
                    UIUtils.getConvertDpToPx(
                            parentContainer().activity(), 50.0F), 1);
            // These MATCH_PARENT params replace the ones the helper set, so the label fills its
            // cell, with its text right-aligned, vertically centred and 25 px from the right edge.
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            _propertyControl.setLayoutParams(params);
            _propertyControl.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            _propertyControl.setPadding(0, 0, 25, 0);



        }
        _propertyControl.setOnClickListener(TextView_OnClick);
        return _propertyControl;
    }

    public TextView equipNmControl() {

        if (_equipNmControl == null) {
            // Created once: the name is read from fullName at first creation and is not refreshed
            // if the equipment changes later.
            _equipNmControl = UIUtils.addGridViewTextItem(this.Row(),
                    parentContainer().activity(), ReadingRow().fullName(),
                    UIUtils.getConvertDpToPx(
                            parentContainer().activity(), 150.0F), 1,
                    false);
        }
        return _equipNmControl;

    }

    public CheckBox barcodeControl() {

        if (_barCodeControl == null) {
            // Same lazy pattern for the checkbox, labelled with the equipment's barcode.
            _barCodeControl = UIUtils.addCheckBoxToList(this.Row(),
                    parentContainer().activity(), ReadingRow().barCode(), "",
                    UIUtils.getConvertDpToPx(
                            parentContainer().activity(), 100.0F), 1,
                    false);
        }
        return _barCodeControl;

    }

    private void setCurrentActivity(Fragment currentActivity) {
        this._activity = currentActivity;
    }

    private Fragment currentActivity() {
        return this._activity;
    }

    public ScannedEquipmentContainer parentContainer() {
        return this._parentContainer;
    }

    private void setEquipments(EquipmentMaster _readingRow) {
        this._readingRow = _readingRow;
    }

    public EquipmentMaster ReadingRow() {
        return this._readingRow;
    }

    /**
     * Builds a new dialog on each tap, so every tap shows a fresh dialog for the row's current
     * equipment.
     */
    private View.OnClickListener TextView_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = parentContainer().activity();
            ScannedEquipmentContainer parentContainer = parentContainer();
            EquipmentMaster readingRow = ReadingRow();
            EquipPropertiesDialog assignEquipPopup = new EquipPropertiesDialog(
                    activity, parentContainer, ExistingEquipmentLayout.this,
                    readingRow);

            assignEquipPopup.show();
        }
    };

    private CompoundButton.OnCheckedChangeListener CheckBox_Onchecked = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {

        }
    };

}
