/*
 * Lets the user view and set the stop time of one floor object, named by the guid and kept as a
 * StoppedAt property row in FLOOROBJECTPROPERTIES. The constructor builds the whole dialog: it
 * loads any stored value into the field, opens a DateTimePopup on touch to fill that field, and
 * wires Save and Cancel. Save with text updates the existing row or inserts one, then resets a
 * ReadingsActivity host and closes. Save with an empty field only closes.
 */
package com.fenrotix.mitigation.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ReadingsActivity;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class StopTimePopupDialog extends Dialog {
    private Context _context;
    private EditText _etStopTime;
    private Button _btnSave;
    private Button _btnCancel;
    private String _dryLogGuid;

    public StopTimePopupDialog(Context context,String dryLogGuid) {
        super(context);
        this._context = context;
        this._dryLogGuid=dryLogGuid;
        // The layout is set here rather than in onCreate so that the lookups below and
        // setStopDateTimeValue find their views during construction.
        setContentView(R.layout.dehustop);
        _etStopTime = (EditText) findViewById(R.id.EditTextStopTime);
        _btnSave = (Button) findViewById(R.id.ButtonSave);
        _btnCancel = (Button) findViewById(R.id.ButtonCancel);

        _etStopTime.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Only the down event opens the picker, and it is consumed so the field's own
                // touch handling does not run for it; the rest of the gesture returns false.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    new DateTimePopup(_context, _etStopTime).show();
                    return true;
                }
                return false;
            }
        });

        _btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!StringUtil.isEmpty( _etStopTime.getText().toString()))
                    saveRecord();
                else
                    dismiss();
            }
        });

        _btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setStopDateTimeValue();
    }

    /**
     * The value is stored first; only when that succeeds is the ReadingsActivity host reset and
     * the dialog dismissed.
     */
    private void saveRecord(){
        deactivateDryLog();
        if (!setStopTime()) {
            Toast.makeText(_context, "Could not save stop time", Toast.LENGTH_LONG).show();
            return;
        }
        moveBack();
        dismiss();
    }

    private void moveBack(){
        // Any other host is left as it is; a ReadingsActivity is put back in add mode, with its
        // three reading fields cleared and its list shown.
        if(_context instanceof ReadingsActivity){
            ReadingsActivity act=(ReadingsActivity)_context;
            act._addMode=true;
            act._eRh.setText("");
            act._eTemp.setText("");
            act._etMtrReading.setText("");
            act.showList();
        }
    }
    private boolean setStopTime(){
        String stopTime=_etStopTime.getText().toString();
        // An existing row is updated in place, so once a StoppedAt row exists, later saves change
        // it rather than adding rows.
        if(GenericDAO.isPropertyNameExists("StoppedAt",_dryLogGuid)){
            // Quotes in the value are doubled for the SQL literal, so a'b becomes 'a''b'; the guid
            // is passed as a bound argument.
            String strSql="UPDATE FLOOROBJECTPROPERTIES SET PropertyValue='"+ stopTime.replace("'", "''") +"' WHERE PARENTID=? and PropertyName='StoppedAt'";
            return DBInitializer.getDbHelper().tryExecuteWithArgs(strSql, _dryLogGuid);
        }else
          return createNewRow(_dryLogGuid,"StoppedAt",stopTime);
    }

    /**
     * The first argument receives the guid from setStopTime; it becomes ParentId and is the
     * starting point of the FloorId lookup.
     */
    private boolean createNewRow(String stopTime,String propertyName,String propertyValue){
        ContentValues values = new ContentValues();
        values.put("ParentId", stopTime);//floor object id
        // FloorId comes from the floor object's parent id, looked up as a dry area with "1", and
        // then that area's parent id.
        values.put("FloorId", GenericDAO.getDryArea(GenericDAO.getFloorObject(stopTime).get_parentId(),"1").get_parent_id_tx());
        values.put("PropertyName", propertyName);
        values.put("PropertyValue", propertyValue);
        values.put("Active", "1");
        try {
            return DBInitializer.getDbHelper().insertRow("FLOOROBJECTPROPERTIES", values);
        } catch (Throwable t) {
            return false;
        }
    }
    private void setStopDateTimeValue(){
        // An empty or missing stored value leaves the field untouched.
        String stopTime=GenericDAO.getFloorObjectPropertyValue(_dryLogGuid, "StoppedAt");
        if(!StringUtil.isEmpty(stopTime))
          _etStopTime.setText(stopTime);
    }

    private void deactivateDryLog(){

    }
}
