/*
 * Collects owner name, address, phone and notes for a new work order of the type passed in the
 * "Wotypename" extra, and saves it locally. On Save the input is checked and a guid is made.
 * createNewWo then writes the WORKORDERMASTER row and the supervisor's crew rows, after which
 * createOutgoingQueueRecord stores an outgoing message for that guid. Either step reports a failed
 * write with IllegalStateException, which onClick turns into a toast while the screen stays open.
 * On success the queue is processed and the user moves to TimecardScreenActivity with the new work
 * order id. The supervisor fields of SupervisorInfo are read throughout, so they must be set
 * before Save.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fenrotix.mica.timecard.beans.CrewInfo;
import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.data.DBInitializer;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mica.timecard.utils.OutgoingQueueProcessor;
import com.fenrotix.mica.timecard.utils.StringUtils;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.string.StringUtil;

public class CreateFlyWorkorderActivity extends Activity implements View.OnClickListener {

    private EditText _etName;
    private EditText _etAddress;
    private EditText _etPhone;
    private EditText _etNotes;
    private Button _btnBack;
    private Button _btnSave;
    private ImageButton _imgBtnHome;
    private String getWoTypeName;
    String getWoGuid;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.createflywo);
        // getExtras() must be non-null, so this screen has to be started with extras. A missing
        // "Wotypename" key leaves getWoTypeName null, and that null goes into WONAME and the
        // message.
        getWoTypeName = getIntent().getExtras().getString("Wotypename");
        initialization();
        // Registers this screen as both the last and the previous activity in the shared static
        // CachedInfo slots.
        CachedInfo._lastActivity =  this;
        CachedInfo._prevActivity =  this;
    }

    private void initialization() {
        _etName = (EditText) findViewById(R.id.etName);
        _etAddress = (EditText) findViewById(R.id.etAddress);
        _etPhone = (EditText) findViewById(R.id.etPhone);
        _etNotes = (EditText) findViewById(R.id.etNotes);
        _btnBack =(Button) findViewById(R.id.btnBack);
        _btnSave = (Button) findViewById(R.id.btnSave);
        _btnBack.setOnClickListener(this);
        _btnSave.setOnClickListener(this);
        _imgBtnHome=(ImageButton)findViewById(R.id.BtnWoHome);

        _imgBtnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.changeActivity(CreateFlyWorkorderActivity.this, com.fenrotix.mitigation.HomeActivity.class);
            }
        });
    }

    public void onClick(View v) {
        if (v instanceof Button) {
            Button clickedButton = (Button) v;
            // Only two Buttons are wired to this listener, so any Button that is not Back is
            // handled as Save.
            if(clickedButton == _btnBack)
                Utils.changeActivity(this, FlyWoSelectActivity.class);
            else {
                // Save goes ahead when at least one field is filled and none of the fields holds
                // special characters.
                if(areEntriesGiven()) {
                    if(! entriesContainsSpecialCharacters()) {
                        GenericDAO.getWoIdForWoName(getWoTypeName);
                        String guid = StringUtils.getGuid();
                        // The local work order id is the guid with an "@" in front; for example,
                        // guid g gives "@g". The bare guid goes into the queued message.
                        String woId = "@" + guid;
                        // Order matters here: the master and crew rows are written before the
                        // message. A failure in either step returns before the queue processing
                        // and navigation below.
                        try {
                            createNewWo(woId);
                            createOutgoingQueueRecord(this,woId,getWoTypeName,guid);
                        }
                        catch (IllegalStateException e) {
                            Utils.showToast(this, "Work order could not be saved", Toast.LENGTH_LONG);
                            return;
                        }
                        // Processing runs a second time here, after the run inside
                        // createOutgoingQueueRecord.
                        OutgoingQueueProcessor oq = new OutgoingQueueProcessor();
                        oq.processOutgoingMessage();
                        updateWorkOrderMaster(woId);
                        Utils.showToast(this, "Message Saved Successfully", Toast.LENGTH_LONG);
                    }
                    else{
                        Utils.showToast(this, "Special characters are not supported in search criteria", Toast.LENGTH_LONG);
                    }
                }
                else {
                    Utils.showToast(this, "Please give all the inputs", Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Writes nothing. It opens TimecardScreenActivity with the new id in "woid" and finishes this
     * screen, so Back does not return to the filled form.
     */
    private void updateWorkOrderMaster(String woId) {
        Intent intent = new Intent(CreateFlyWorkorderActivity.this, TimecardScreenActivity.class);
        intent.putExtra("woid",woId);
        startActivity(intent);
        finish();
    }

    private void createNewWo(String woId) {
        ContentValues cv = new ContentValues();
        cv.put("WOID",woId);
        cv.put("WONAME",getWoTypeName);
        cv.put("OWNERNAME",_etName.getText().toString());
        cv.put("ADDRESS",_etAddress.getText().toString());
        cv.put("PHONENUM",_etPhone.getText().toString());
        cv.put("WONOTES",_etNotes.getText().toString());
        // New work orders start with status "A".
        cv.put("WOSTATUS","A");
        // An insert failure is thrown to the caller, so the crew steps below do not run.
        try {
            DBInitializer.getDbHelper().insertRow("WORKORDERMASTER", cv);
        }
        catch (Throwable th) {
            throw new IllegalStateException("Work order row not saved", th);
        }

        // A crew row is added only if none exists for the supervisor's id, full name and this
        // woId. If that insert fails, the exception propagates after the master row is already
        // stored.
        if(!GenericDAO.isMemberExists(SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_fname + " " + SupervisorInfo.supervisor_lname, woId)) {
            this.createWoCrew(woId);
        }

        // Separately, the supervisor is registered in crew info once by full name alone, with type
        // USER and status "true".
        if(!GenericDAO.isMemberExists(SupervisorInfo.supervisor_fname + " " + SupervisorInfo.supervisor_lname)){
            CrewInfo crwInfo = new CrewInfo();
            crwInfo.userName =SupervisorInfo.supervisor_fname + " " + SupervisorInfo.supervisor_lname;
            crwInfo.userId = SupervisorInfo.supervisor_id;
            crwInfo.userType = "USER";
            crwInfo.status = "true";
            GenericDAO.createCrewInfoData(this,crwInfo.userName,crwInfo.userId,crwInfo.userType,SupervisorInfo.supervisor_fran,crwInfo.status);
        }
    }

    /**
     * Builds a three-part message of the form header=...&body=...&footer=bb and stores it in
     * OUTGOINGQUEUE with the guid and the current time in millis. A failure while storing is
     * thrown as IllegalStateException; a failure while processing is swallowed.
     */
    private static void createOutgoingQueueRecord(Activity activity,String woId,String woName,String guid) {
        String header = "header";
        String body = "body";
        String footer = "footer";
		String[][] paramValues = new String[3][2]; //contains message paramName=paramValue

		paramValues[0][0] = header;
		paramValues[0][1] = getHeaderForFlyWo(SupervisorInfo.supervisor_name, SupervisorInfo.supervisor_password, "");
		paramValues[1][0] = body;
		// The body XML carries the local "@" id, the type name and the bare guid.
		paramValues[1][1] = StringUtils.getXmlForFlyWoMessage(woId,woName,guid);
		paramValues[2][0] = footer;
		paramValues[2][1] = "bb";
        String xml = getQueryStringForGetRequest(paramValues);
        DBHelper dh = DBInitializer.getDbHelper();
        // Set only after the insert succeeds, so the catch can tell a storing failure from a
        // processing failure. In the processing case the stored row stays in OUTGOINGQUEUE.
        boolean queued = false;
        try {
            ContentValues cv = new ContentValues();
            cv.put("XMLDATA", xml);
            cv.put("GUID", guid);
            cv.put("TIMESTAMP", Long.valueOf(StringUtils.getCurrentMillis()));
            dh.insertRow("OUTGOINGQUEUE", cv);
            queued = true;
            OutgoingQueueProcessor oqProcessor = new OutgoingQueueProcessor();
		    oqProcessor.processOutgoingMessage();
        }
        catch (Throwable th) {
            if (!queued) {
                throw new IllegalStateException("Outgoing message not saved", th);
            }
        }
    }

 
	//header is in xml format and returned
	private static String getHeaderForFlyWo(String uid,String pass,String licKey) {
		
		// The message type "FLYWO" is fixed here; only the user id and password vary.
		String url = StringUtils.getHeaderXml("FLYWO",uid, pass);
		return url;
	}

 
	/**
	 * Joins each name=value pair with & and drops the trailing &. For example,
	 * {{"a","1"},{"b","2"}} builds "a=1&b=2&" and returns "a=1&b=2". Values are appended as they
	 * are, and an empty array would make substring(0, -1) throw.
	 */
	private static String getQueryStringForGetRequest(String[][] paramNameValues) {
		StringBuffer sb = new StringBuffer();
		for (String[] nvPair : paramNameValues) {
			sb.append(nvPair[0]).append("=").append(nvPair[1]).append("&");
		}

		String qryStr = sb.toString();
		qryStr = qryStr.substring(0, qryStr.length() - 1); //remove last &
        return qryStr;
	}

    /**
     * Adds the supervisor to this work order's crew as an accepted USER, with full name and
     * franchise. An insert failure is rethrown as IllegalStateException for onClick to report.
     */
    private void createWoCrew(String woId) {
        ContentValues cv = new ContentValues();
        cv.put("WOID",woId);
        cv.put("USERID",SupervisorInfo.supervisor_id );
        cv.put("USERTYPE","USER" );
        cv.put("USERSTATUS", "Accepted");
        cv.put("USERNAME", SupervisorInfo.supervisor_fname + " " + SupervisorInfo.supervisor_lname);
        cv.put("FRANCHISE",SupervisorInfo.supervisor_fran);
        try {
            DBInitializer.getDbHelper().insertRow("WORKORDERCREW", cv);
        }
        catch (Throwable th) {
            throw new IllegalStateException("Work order crew row not saved", th);
        }

    }

     /**
      * True if any one of the four fields contains a special character, as judged by StringUtil.
      */
     private boolean entriesContainsSpecialCharacters() {
        return StringUtil.containSpecialCharacters(_etName.getText().toString())
        || StringUtil.containSpecialCharacters(_etAddress.getText().toString())
        || StringUtil.containSpecialCharacters(_etPhone.getText().toString())
        || StringUtil.containSpecialCharacters(_etNotes.getText().toString());

    }

    private boolean areEntriesGiven() {
       String name  = _etName.getText().toString();
       String address  = _etAddress.getText().toString();
       String ph  = _etPhone.getText().toString();
       String notes  = _etNotes.getText().toString();
       // False only when all four fields are empty, so one filled field is enough to pass.
       return (!(StringUtil.isEmpty(name) && StringUtil.isEmpty(address) && StringUtil.isEmpty(ph) && StringUtil.isEmpty(notes)));
    }

    /**
     * Back returns to FlyWoSelectActivity and finishes this screen. Any other key returns false
     * without calling super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Intent i = new Intent(CreateFlyWorkorderActivity.this,
                    FlyWoSelectActivity.class);
            startActivity(i);
            finish();
            handled = true;
        }
        return handled;
    }
}
