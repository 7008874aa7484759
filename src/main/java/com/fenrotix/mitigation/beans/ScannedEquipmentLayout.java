/*
 * Builds one table row for a scanned equipment item: a checkbox labelled with the barcode, the
 * category name, and a "Set" cell when the item's type or subtype is unknown. The row and its
 * cells are created lazily from the fragment's activity, so the fragment must be attached on first
 * access. resetValue reuses the same views for another item and updates their text and the
 * checkbox's enabled state.
 */
package com.fenrotix.mitigation.beans;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

public class ScannedEquipmentLayout {
    private Fragment _activity;
    private TableRow _tableRowData;
    private EquipmentMaster _readingRow;

    private TextView _equipNmControl;
    private TextView _propertyControl;
    private CheckBox _barCodeControl;
    private ScannedEquipmentContainer _parentContainer;



    public ScannedEquipmentLayout(Fragment activity, EquipmentMaster readings, ScannedEquipmentContainer parentContainer, int controlWidth) {
        _parentContainer = parentContainer;
        setCurrentActivity(activity);
        setEquipments(readings);
    }


    public TableRow Row() {
        // The row is assigned before the cells are built, because each cell builder calls Row() to
        // add itself; the order here sets the column order.
        if (_tableRowData == null) {
            _tableRowData = new TableRow(currentActivity().getActivity());
            _tableRowData.setGravity(Gravity.CENTER_VERTICAL);
            barcodeControl();
            equipNmControl();

            // The "Set" cell is added only when the type or the subtype is unknown.
            if (!ReadingRow().isTypeknown() || !ReadingRow().isSubTypeknown()) {
                setPropertyControl();
            }
        }
        return _tableRowData;
    }

    private TextView setPropertyControl() {
        if (_propertyControl == null) {
            _propertyControl = UIUtils.addHeaderTextTitle(currentActivity(), Row(), "Set", UIUtils.getConvertDpToPx(currentActivity().getActivity(), 50), 1);
            // These parameters replace the 50 dp width passed at creation.
            TableRow.LayoutParams lp = new TableRow.LayoutParams(-1, -1);
            _propertyControl.setLayoutParams(lp);
            _propertyControl.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            _propertyControl.setPadding(0, 0, 25, 0);
        }
        // The listener is attached again on every call, not only at creation.
        _propertyControl.setOnClickListener(TextView_OnClick);
        return _propertyControl;
    }

    private View.OnClickListener TextView_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    public TextView equipNmControl() {
        if (_equipNmControl == null) {
            _equipNmControl = UIUtils.addGridViewTextItem(Row(), currentActivity(), ReadingRow().entityCatName(), UIUtils.getConvertDpToPx(currentActivity().getActivity(), 150), 1, false);
        }
        return _equipNmControl;
    }

    public CheckBox barcodeControl() {
        if (_barCodeControl == null) {
            _barCodeControl = UIUtils.addCheckBoxToList(Row(), currentActivity(), ReadingRow().barCode(), "", UIUtils.getConvertDpToPx(currentActivity().getActivity(), 100),
                    1, false);
            // An item with an empty parent name gets a disabled checkbox.
            if (StringUtil.isEmpty(ReadingRow().entityParentName())) {
                _barCodeControl.setEnabled(false);
            }
        }
        return _barCodeControl;
    }

    private void setCurrentActivity(Fragment value) {
        this._activity = value;
    }

    private Fragment currentActivity() {
        return this._activity;
    }

    private void setEquipments(EquipmentMaster value) {
        this._readingRow = value;
    }

    public EquipmentMaster ReadingRow() {
        return this._readingRow;
    }

    private CompoundButton.OnCheckedChangeListener CheckBox_Onchecked = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };

    public void resetValue(EquipmentMaster newer) {
        setEquipments(newer);
        // If the row has not been built yet, this call builds it, using the new item's values.
        equipNmControl().setText(newer.entityCatName());
        barcodeControl().setText(newer.barCode());
        // The checkbox is enabled only when the new item has a parent name. The Set column stays
        // as it was built for the first item.
        barcodeControl().setEnabled(!StringUtil.isEmpty(newer.entityParentName()));
    }
}
