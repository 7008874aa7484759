/*
 * Lets the user attach notes to the current work order and then records that work order locally.
 * The Save button only captures the typed text and sets a flag. The actual save happens when the
 * save radio option is chosen, either straight away or after a dialog that asks about text that
 * was typed but not saved. A save writes a WORKORDERMASTER row from CachedInfo and SupervisorInfo
 * values, then a WORKORDERCREW row and, when the lookup finds none, a CREWINFO row for the
 * supervisor, and opens MyWoListActivity. Any other option leads to UserselectionActivity, and
 * Back returns to DispatchWorkOrderActivity.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.data.DBInitializer;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

public class WorkOrderNotes extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    public EditText _etWoNotes;
    public Button _btnSave;
    /**
     * Notes to store, captured at a Save press with non-empty text or when a save choice is made.
     * It stays null until then.
     */
    String getNotes;
    private RadioGroup _rdGpWorkOrder;
    private RadioButton _rdBtnWoSave, _rdBtnWoDis;
    /**
     * Id of the most recently checked radio button, or -1 until onCheckedChanged first runs.
     */
    private int radioCheckedId = -1;
    /**
     * Set by any Save press, even one with empty text; onCheckedChanged reads it to decide whether
     * to skip the confirmation dialog.
     */
    public boolean flag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wonotes);
        initialization();
        // Both cached activity references point here; the non-save radio branch sets _lastActivity
        // again just before leaving.
        CachedInfo._lastActivity = this;
        CachedInfo._prevActivity = this;
    }

    public void initialization() {
        _etWoNotes = (EditText)findViewById(R.id.editnotes);
        _btnSave = (Button)findViewById(R.id.btnSave);
        _btnSave.setOnClickListener(this);
        _rdGpWorkOrder =(RadioGroup)findViewById(R.id.rdgpwo);
        _rdGpWorkOrder.setOnCheckedChangeListener(this);
        _rdBtnWoSave = (RadioButton)findViewById(R.id.rdbsave);
        _rdBtnWoDis = (RadioButton)findViewById(R.id.rdbdispatch);

    }

    @Override
    public void onClick(View v){
        // Pressing Save never writes to the database; it only marks that Save was pressed, and the
        // write waits for a radio choice.
        if(v == _btnSave){
            flag = true;
            if(!StringUtil.isEmpty(_etWoNotes.getText().toString())){
                getNotes = _etWoNotes.getText().toString();
            }else{
                Utils.showToast(this,"Write a notes",Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Writes getNotes, which the caller sets to the notes to store. When the
     * work order id is already stored, it inserts nothing and shows "Exists". Any failure is
     * printed and swallowed, so the caller still moves on.
     */
    private void savenotes(){
        // The row is built only from cached state, and these puts run outside the try, so
        // CachedInfo._cWorkOrder must be non-null before a save choice; address, city, phone,
        // state, status and driving notes are always stored empty.
        final ContentValues cv = new ContentValues();
        cv.put("LOSSNAME",CachedInfo._lossName);
        cv.put("JOBNAME",CachedInfo._jobName);
        cv.put("WOID",CachedInfo._cWorkOrder._woIdNb);
        cv.put("WONAME",CachedInfo._cWorkOrder._woNm);
        cv.put("WOSTATUS","");
        cv.put("OWNERNAME",CachedInfo._fName + " "+ CachedInfo._lName);
        cv.put("ADDRESS","");
        cv.put("CITY","");
        cv.put("PHONENUM","");
        cv.put("TRADECATNAME", CachedInfo._cWorkOrder._tCatNm);
        cv.put("WONOTES",getNotes);
        cv.put("DRIVINGNOTES","");
        cv.put("LBRAMT",CachedInfo._cWorkOrder._woLbr);
        cv.put("MTLAMT",CachedInfo._cWorkOrder._woMat);
        cv.put("OWNERFNAME",CachedInfo._fName);
        cv.put("OWNERLNAME",CachedInfo._lName);
        cv.put("STATE","");
        try {
            // The work-order id is the duplicate check: saving an id that already exists leaves
            // every table untouched and only shows the toast.
            if( !GenericDAO.isWorkorderExists(CachedInfo._cWorkOrder._woIdNb)) {
                DBInitializer.getDbHelper().insertRow("WORKORDERMASTER", cv);
                // The crew rows are written only after the master insert returns, so an insert
                // that throws skips both of them.
                saveworkorderCrew();
                // The lookup uses the supervisor's first and last name joined by one space with
                // type USER, the same USERNAME and USERTYPE that createCrewInfoRecord writes.
                if (GenericDAO.getCrewMember(SupervisorInfo.supervisor_fname + " " + SupervisorInfo.supervisor_lname, "USER") == null) {
                    createCrewInfoRecord();
                }
            }else {
                Utils.showToast(this,"Exists",Toast.LENGTH_LONG);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs the same insert sequence as savenotes, but WONOTES is stored as an empty string and
     * getNotes is ignored, so any captured text is not stored.
     */
    private void savewithoutnotes(){
        final ContentValues cv = new ContentValues();
        cv.put("LOSSNAME",CachedInfo._lossName);
        cv.put("JOBNAME",CachedInfo._jobName);
        cv.put("WOID",CachedInfo._cWorkOrder._woIdNb);
        cv.put("WONAME",CachedInfo._cWorkOrder._woNm);
        cv.put("WOSTATUS","");
        cv.put("OWNERNAME",CachedInfo._fName + " "+ CachedInfo._lName);
        cv.put("ADDRESS","");
        cv.put("CITY","");
        cv.put("PHONENUM","");
        cv.put("TRADECATNAME", CachedInfo._cWorkOrder._tCatNm);
        cv.put("WONOTES","");
        cv.put("DRIVINGNOTES","");
        cv.put("LBRAMT",CachedInfo._cWorkOrder._woLbr);
        cv.put("MTLAMT",CachedInfo._cWorkOrder._woMat);
        cv.put("OWNERFNAME",CachedInfo._fName);
        cv.put("OWNERLNAME",CachedInfo._lName);
        cv.put("STATE","");
        try {
            if( !GenericDAO.isWorkorderExists(CachedInfo._cWorkOrder._woIdNb)) {
                DBInitializer.getDbHelper().insertRow("WORKORDERMASTER", cv);
                saveworkorderCrew();
                if (GenericDAO.getCrewMember(SupervisorInfo.supervisor_fname + " " + SupervisorInfo.supervisor_lname, "USER") == null) {
                    createCrewInfoRecord();
                }
            }else {
                Utils.showToast(this,"Exists",Toast.LENGTH_LONG);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds the supervisor to CREWINFO as type USER with STATUS set to the string "true"; an insert
     * failure is ignored without any output, and the caller carries on.
     */
    private void createCrewInfoRecord() {
        ContentValues cv = new ContentValues();
        cv.put("USERNAME", SupervisorInfo.supervisor_fname + " " + SupervisorInfo.supervisor_lname);
        cv.put("USERID", SupervisorInfo.supervisor_id);
        cv.put("USERTYPE", "USER");
        cv.put("FRANCHISE", SupervisorInfo.supervisor_fran);
        cv.put("STATUS", "true");

        try {
            DBInitializer.getDbHelper().insertRow("CREWINFO", cv);
        } catch (Throwable expE) {
        }
    }

    @Override
    public void  onCheckedChanged(RadioGroup group,int checkedId){
        radioCheckedId = checkedId;
        // Any checked id other than the save button's takes the final branch, and nothing is saved
        // there.
        if (radioCheckedId == _rdBtnWoSave.getId()) {
            // After a Save press the notes are read from the field again, so the text present at
            // this moment is what gets stored, even if it was edited after Save; empty text saves
            // without notes.
            if (flag){
                if( !StringUtil.isEmpty(_etWoNotes.getText().toString())){
                    Utils.showToast(this, radioCheckedId +"is clicked with notes",Toast.LENGTH_LONG);
                    getNotes = _etWoNotes.getText().toString();
                    savenotes();
                    // Navigation happens even when savenotes found an existing work order and only
                    // showed "Exists".
                    Utils.changeActivity(this, MyWoListActivity.class);

                }else {
                    savewithoutnotes();
                    Utils.changeActivity(this,MyWoListActivity.class);

                }
            }else {
                // Without a Save press, non-empty text is not saved directly: nothing is written
                // until one of the dialog's buttons is pressed.
                if( !StringUtil.isEmpty(_etWoNotes.getText().toString())){
                    String etWoNotes = _etWoNotes.getText().toString();
                    PopDialog pd = new PopDialog(this,etWoNotes);
                    pd.show();

                }else {
                    savewithoutnotes();
                    Utils.changeActivity(this,MyWoListActivity.class);
                }

            }
        }else {
            // Marks this screen as the last activity before leaving for user selection.
            CachedInfo._lastActivity = this;
            Utils.changeActivity(this, UserselectionActivity.class);

        }

    }

    /**
     * Confirmation dialog for text typed without pressing Save. Its save button stores the text it
     * was given, and its close button saves the work order with empty notes. Either button then
     * opens MyWoListActivity.
     */
    class PopDialog extends Dialog implements View.OnClickListener {
        Context ctx;
        Button _btnSave, _btnClose;
        /**
         * Snapshot of the field's text taken when the dialog is built, so edits made to the field
         * afterwards are not used.
         */
        String woNotes = null;

        public PopDialog(Context context,String notes) {
            super(context);
            this.ctx = context;
            this.woNotes =notes;
            setContentView(R.layout.areaeditpopup);
            _btnSave =(Button)findViewById(R.id.ButtonAreaEditPopSave);
            _btnClose =(Button)findViewById(R.id.ButtonAreaEditPopupClose);
            _btnSave.setOnClickListener(this);
            _btnClose.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == _btnSave) {
                // the notes were typed but never stored through the Save button
                getNotes = woNotes;
                savenotes();
                Utils.changeActivity(WorkOrderNotes.this, MyWoListActivity.class);
            }else{
                savewithoutnotes();
                Utils.changeActivity(WorkOrderNotes.this,MyWoListActivity.class);
            }

        }
    }

    /**
     * Links the supervisor to the current work order in WORKORDERCREW with status Accepted, unless
     * a member with the same id, name and work-order id already exists; a failed insert is printed
     * and swallowed.
     */
    private void saveworkorderCrew(){
        if(!GenericDAO.isMemberExists(SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_fname+" "+SupervisorInfo.supervisor_lname,CachedInfo._cWorkOrder._woIdNb)){
            final ContentValues cv = new ContentValues();
            cv.put("WOID",CachedInfo._cWorkOrder._woIdNb);
            cv.put("USERID",SupervisorInfo.supervisor_id);
            cv.put("USERTYPE","USER");
            cv.put("USERSTATUS","Accepted");
            cv.put("USERNAME",SupervisorInfo.supervisor_fname + " "+ SupervisorInfo.supervisor_lname);
            cv.put("FRANCHISE",SupervisorInfo.supervisor_fran);
            try {
                DBInitializer.getDbHelper().insertRow("WORKORDERCREW", cv);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens the dispatch screen with the cached loss and job ids as extras,
        // finishes this activity and consumes the key; any other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent myintent = new Intent(this,DispatchWorkOrderActivity.class);
            myintent.putExtra("LossId", CachedInfo._tCardLossId);
            myintent.putExtra("JobId", CachedInfo._jobId);

            startActivity(myintent);
            finish();
            return true;
        }
        return false;
    }
}
