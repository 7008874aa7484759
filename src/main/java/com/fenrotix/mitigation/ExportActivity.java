/*
 * Drives the export screen for the loss whose id is stored under the key "LOSSID": it shows what
 * may hold up an export, edits three job dates, and starts the export service. Each onResume
 * rebuilds the state. loadAlertsInformation fills the expandable exception list. setStatusRuleList
 * then shows either compliance alerts or status rules and sets hasHardStop. The date fields load
 * from the PAD_DATES rows typed SN (next visit), CC (job complete) and DD (dry-out).
 * SaveAndClearHandler writes those rows, and confirming dry-out also stamps equipment StoppedAt
 * properties and drying chambers. The export button then runs the internet check, the hard-stop
 * check and a warning before the confirmation dialog starts LossExportService or
 * LossExportService_NoS3.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.ComplianceAlerts;
import com.fenrotix.mitigation.beans.ComplianceNotes;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.Rules;
import com.fenrotix.mitigation.beans.SlaRules;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.ui.NotesPopup;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.LossExportService;
import com.fenrotix.mitigation.util.LossExportService_NoS3;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * One instance acts as the click listener for the export and home buttons, as the touch listener
 * for the three date fields, and as the item listener for the status-rule list.
 */
public class ExportActivity extends Fragment implements OnClickListener,OnTouchListener,OnItemClickListener{
	private static final int CALENDAR_ID = 1;
	/**
	 * Holds the message text of each status rule, in the same order as _alRules. It is rebuilt
	 * only in the status-rules branch of setStatusRuleList, and its length is compared with
	 * _ruleCount after a dry-out confirm.
	 */
	private String[] _items;
	private ListView _lvStatusRules;
	private Button _btnExport;
	private View _rootView;
	/**
	 * Holds the last list returned by getStatusRules. onItemClick indexes it by row position, and
	 * the export click shows the warning dialog when it is non-empty.
	 */
	private ArrayList<Rules> _alRules;
	private TextView _txtClaim,_txtloss,_txtLcDate;
	private Loss _lossDetail;
	private ExpandableListAdapter mAdapter;
	private ExpandableListView _lvAlerts;
	/**
	 * Maps each exception group title to its child strings in "display@id" form. It is cleared on
	 * each resume and reloaded by populateDataArrays.
	 */
	private HashMap<String, ArrayList<String>> alThrowables;
	/**
	 * groups, children and _dlGuids are parallel arrays built from alThrowables. groups[i] is a
	 * map key, children[i][j] is a display text, and _dlGuids[i][j] is the id that follows its
	 * '@'.
	 */
	private String[] groups = null;
	private String[][] children = null;
	private CheckBox _cbEmail;
	private LinearLayout lnLeft;
	private ArrayList<WoAuthType> _alWoTemp;
	private String[][] _dlGuids = null;
	private DisplayMetrics dm;
	private ImageButton _btnHome, btnVideo;
	/**
	 * Set true by setStatusRuleList when a status rule's type contains "HARD" or a compliance
	 * alert level is neither "0" nor "1". While it is true, the export click returns without any
	 * message.
	 */
	private boolean hasHardStop = false;
	/**
	 * Holds the number of status-rule messages from the previous evaluation.
	 * createLossDConfirmedDateRecord compares it with the new count to decide whether to warn that
	 * forms need attention.
	 */
	private int _ruleCount = 0;
	public EditText _etDoDate,_etJobCompleteDate, _etNxtScheduleDt;
	/**
	 * Two flags, both reset to 0 on each resume. Index 1 is cleared again after a completion-date
	 * SLA comment is saved, and index 0 after a dry-out SLA comment is saved.
	 */
	public int[] slaflags = new int[]{0,0};
	private Button _btnSaveNxtSch,_btnClrNxtSch,_btnSaveJbCnf,_btnClrJbCnf,_btnSaveDo, _btnClrDo;
	
	private boolean hasDevTripComplianceAlert = false;
	private boolean hasDevGenComplianceAlert = false;
	private boolean hasCompAlerts;
 	private CustomListViewAdapter cAdap;
	private ArrayList<ComplianceAlerts> alCompAlertHeaders;
	private ArrayList<ComplianceAlerts> alCompAlerts;
	MacroButtonClickListener macroBtnClkListener;
	/**
	 * In compliance mode this gets a 0 for every hard-stop alert. In status-rules mode it gets the
	 * row index of every hard rule.
	 */
	ArrayList<Integer> alHardStopIndices;
	private String _videoUrl;
	String tripType = "";
	/**
	 * This cursor field is used only by the trip query in setStatusRuleList, which closes it in
	 * its finally block.
	 */
	Cursor c = null;
	boolean fldDirty = false;
	boolean clicked = false;
	/**
	 * Shows or hides the export button together with the view1 separator, so the two always share
	 * one visibility.
	 */
	private void changeExportButtonState(int state) {
		this._btnExport.setVisibility(state);
		_rootView.findViewById(R.id.view1).setVisibility(state);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Runs the base onCreate with the same bundle before inflating. A failure to read the
		// video link is ignored and leaves _videoUrl null.
		super.onCreate(savedInstanceState);
		try{
			 _videoUrl =  GenericDAO.getVideoLink("MOD_EXPORT");
		}catch(Exception e ){
			
		}
	    _rootView = inflater.inflate(R.layout.exportloss, container, false);
	    
		// When no loss id has been stored yet, the database is initialized first, so that
		// setTimeZoneData below has tables to query.
		if (Utils.getKeyValue("LOSSID") == null) {
			DBInitializer dbInit = new DBInitializer(getActivity());
			dbInit.initializeDatabase();
		}
		UIUtils.setActivityBackground(getActivity());
		_btnSaveNxtSch = (Button)_rootView.findViewById(R.id.buttonSaveNxtSchedule);
	    _btnClrNxtSch =(Button)_rootView.findViewById(R.id.buttonClrNxtSchedule);
	    _btnSaveDo=(Button)_rootView.findViewById(R.id.buttonSaveDryOut);
	    _btnClrDo=(Button)_rootView.findViewById(R.id.buttonClrDryOut);
	    
	    _btnSaveJbCnf = (Button)_rootView.findViewById(R.id.buttonSaveJobComplete);
	    _btnClrJbCnf =  (Button)_rootView.findViewById(R.id.buttonClrJobComplete);
	    
	    // All six save and clear buttons share one SaveAndClearHandler, which tells them apart by
	    // comparing the clicked view with the fields.
	    addSaveAndClearHandler(_btnSaveNxtSch,_btnClrNxtSch,_btnSaveDo,_btnClrDo,_btnSaveJbCnf,_btnClrJbCnf);
	    // The clear buttons for next visit and job complete start hidden. The dry-out clear button
	    // keeps its layout visibility.
	    _btnClrNxtSch.setVisibility(View.INVISIBLE);
	    _btnClrJbCnf.setVisibility(View.INVISIBLE);
	    
	    _etDoDate=(EditText) _rootView.findViewById(R.id.EtDoConfirm);
	    _etJobCompleteDate = (EditText) _rootView.findViewById(R.id.EditTextJobComplete1);
	    _etNxtScheduleDt = (EditText)_rootView.findViewById(R.id.EditTextNextSchedule);
	    
	    Utils.closeSoftKeyBoard(getActivity(),_etNxtScheduleDt);
	    Utils.closeSoftKeyBoard(getActivity(),_etJobCompleteDate);
	    Utils.closeSoftKeyBoard(getActivity(),_etDoDate);
	    	    
	    // Needs _rootView to be inflated already, because it looks up the zone label inside it.
	    setTimeZoneData();
	    btnVideo = (ImageButton)_rootView.findViewById(R.id.BtnVideo);
	    btnVideo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	    // The video button is wired with an empty listener and is then hidden.
	    btnVideo.setVisibility(View.GONE);
	    return _rootView;
	}
	
	private void startVideo() {
		Utils.startVideViewer(getActivity(), _videoUrl);
	}
	/**
	 * Loads the current loss with the "1" argument and asks for the franchise time zone by
	 * franchise id and primary account code. An empty answer hides the zone label; any other value
	 * is shown as given.
	 */
	private void setTimeZoneData() {
		TextView txtView =(TextView) _rootView.findViewById(R.id.TextViewZone2);
		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");
		
		String tStamp = GenericDAO.getFranchiseTimeZone(loss.get_franid(),loss.get_pri_acct_cd());
		if(StringUtil.isEmpty(tStamp)){
			txtView.setVisibility(View.GONE);
		}else{
			txtView.setVisibility(View.VISIBLE);
			txtView.setText(tStamp);
			
		}
	
	}
	
	@Override
	public void onResume() {
		// Everything below runs on every resume, so dates or rules changed in other tabs appear
		// again when this tab returns.
		super.onResume();
		Utils.updateJobCategoryClassForCurrentJob(false);
		slaflags[0] = 0;
		slaflags[1] = 0;
		Utils.closeSoftKeyBoard(getActivity(),_etNxtScheduleDt);
		Utils.closeSoftKeyBoard(getActivity(),_etJobCompleteDate);
		Utils.closeSoftKeyBoard(getActivity(),_etDoDate);
		
		// Records the export tab's index under QUICKMENUINDEX in the key store.
		Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._exportTabActivity));
		macroBtnClkListener = new MacroButtonClickListener();
		alThrowables = null;
		dm = new DisplayMetrics();
		// Refreshes the screen metrics, which later popups use to size rows at two thirds of the
		// width.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		_btnExport = (Button) _rootView.findViewById(R.id.BtnLossExport);
		
		Log.i("lossid=",String.valueOf(Utils.getKeyValue("LOSSID")));
		if (Utils.getKeyValue("LOSSID") == null) {
			DBInitializer dbInit = new DBInitializer(getActivity());
			dbInit.initializeDatabase();
		}
		
		_lvStatusRules = (ListView)_rootView.findViewById(R.id.LvStatusRules);
		_lvAlerts = (ExpandableListView)_rootView.findViewById(R.id.ExpandableListView01);
		
		// Must run before setStatusRuleList. That call may hide the expandable list or make it
		// visible again, overriding the visibility set here.
		try{
		loadAlertsInformation();}catch(Exception e){e.printStackTrace();}
		
		setStatusRuleList();
		// _items is still null when no status rules have ever been loaded. The Throwable catch
		// keeps the previous _ruleCount in that case.
		try{
		_ruleCount = _items.length;
		}catch(Throwable t){}
		lnLeft = (LinearLayout) _rootView.findViewById(R.id.LinearLayout01);
		_txtClaim = (TextView) _rootView.findViewById(R.id.txtClaim);
		_txtloss = (TextView) _rootView.findViewById(R.id.txtLoss);
		_txtLcDate = (TextView)_rootView.findViewById(R.id.TxtViewLCdate);
		_btnHome=(ImageButton)_rootView.findViewById(R.id.BtnWoHome);
		
		// The dry-out field is filled only when a DD row exists whose active column is null, '1'
		// or any case of "TRUE". The stored timestamp goes through formatdateForDisplay first.
		if (GenericDAO.isDryOutConfirmRecordExists("DD",Utils.getKeyValue("LOSSID"),"(active is null or active='1' or upper(active)='TRUE')")) {
			String tStamp =  GenericDAO.getDryoutCofirmDate("DD",Utils.getKeyValue("LOSSID"));
			tStamp = formatdateForDisplay(tStamp);
			_etDoDate.setText(tStamp);
			_etDoDate.setVisibility(View.VISIBLE);
		} else{
			_etDoDate.setText("");
		}
		
		// Each date field opens the DateTimePopup through onTouch rather than taking typed input.
		_etDoDate.setOnTouchListener(this);
		_etJobCompleteDate.setOnTouchListener(this);
		_etNxtScheduleDt.setOnTouchListener(this);
		_etNxtScheduleDt.setFocusable(false);	
		
		_btnExport.setOnClickListener(this);
		_btnHome.setOnClickListener(this);
		_etDoDate.setTag("1");
		_etJobCompleteDate.setTag("1");
		
		// Loads the signed templates. The email checkbox below opens the multi-document email
		// screen only when this list is non-empty.
		_alWoTemp = GenericDAO.getSignedTemplates();
		
		_lossDetail = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		
		GenericDAO.getAllDryChamber(Utils.getKeyValue("LOSSID"));
		
		setLossDetail() ;
		setPadDates();
		_cbEmail = (CheckBox) _rootView.findViewById(R.id.cbEmail);
		// Checking the box starts EmailMultiDocsActivity when signed forms exist. Otherwise it
		// shows a toast and unchecks itself, which calls this listener again with isChecked false,
		// and that call does nothing.
		_cbEmail.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (isChecked) {
							if (isChecked) {
								if (_alWoTemp != null && _alWoTemp.size() > 0) {
									Intent intent = new Intent(getActivity(),EmailMultiDocsActivity.class);
									startActivity(intent);
								} else{
									Utils.showToast(getActivity(),"No signed forms found");
									_cbEmail.setChecked(false);
								}
							}
						}
					}
				});
		
		_btnExport.requestFocus();
		
		// Making the fields non-focusable keeps the soft keyboard closed, so a touch only reaches
		// onTouch and its date popup.
		_etDoDate.setFocusable(false);
		_etJobCompleteDate.setFocusable(false);
		_etNxtScheduleDt.setFocusable(false);
		
	}

	/**
	 * Shown when a completion date breaks the BACKDATE SLA rule for the given code and that rule
	 * requires a note. Save with a non-empty comment writes the date through
	 * updateCompletionDateInfo, then stores the comment under the rule id and code. The dialog
	 * closes either way, so an empty comment leaves the date unsaved.
	 */
	private void showCompletionDateSlaPopup(final String code) {
		dm = UIUtils.getDisplayMetrics(getActivity());
		final Dialog dlg = new Dialog(getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.datecommentpopup2);
		dlg.setCanceledOnTouchOutside(false);
		LinearLayout layout = (LinearLayout) dlg.findViewById(R.id.lnrDataRows);
		layout.removeAllViews();
		// The warning text is the message of the SLA rule for this code and the type "BACKDATE".
		final String msg=GenericDAO.getSlaRuleMessage(code,"BACKDATE");
		
		final TextView tv = new TextView(getActivity());
		final TableRow temprow = new TableRow(getActivity());
		
		temprow.setBackgroundColor(getResources().getColor(R.color.ltblack));
		temprow.addView(tv);
		tv.setText(msg);
		tv.setTextColor(getResources().getColor(R.color.yellow));
		
		layout.addView(temprow);
		final EditText et = new EditText(getActivity());
		// Each row is two thirds of the screen width by 50 dp. For example, 1200 pixels of width
		// gives rows 800 pixels wide.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((dm.widthPixels * 2) / 3, Utils.convertDpeqvPix(getActivity(), 50));
		lp1.setMargins(Utils.convertDpeqvPix(getActivity(), 10),
				Utils.convertDpeqvPix(getActivity(), 15),
				Utils.convertDpeqvPix(getActivity(), 10), 0);
		temprow.setLayoutParams(lp1);
	    tv.setPadding(Utils.convertDpeqvPix(getActivity(),10),
				Utils.convertDpeqvPix(getActivity(), 10),
				Utils.convertDpeqvPix(getActivity(), 10),
				Utils.convertDpeqvPix(getActivity(), 0));
		et.setHint("Comment Required");
		TableRow temprow2 = new TableRow(getActivity());
		temprow2.addView(et);
		temprow2.setLayoutParams(lp1);
		layout.addView(temprow2);
		Button btnHome = (Button) dlg.findViewById(R.id.imageView1);
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					// getCurrentFocus may be null when nothing has focus. The catch keeps that
					// from preventing the dismiss below.
					imm.hideSoftInputFromWindow(dlg.getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
					dlg.dismiss();
					
			
			}
		});
		Button btnSave = (Button) dlg.findViewById(R.id.imageView2);
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!StringUtil.isEmpty(et.getText().toString())){
					String date = StringUtil.toString(_etJobCompleteDate.getText());
					updateCompletionDateInfo(date);
					SlaRules sla = GenericDAO.getSlaRules("BACKDATE",code);
					// The SLA rule is fetched again here to get its id, which keys the stored
					// comment together with the code.
					Utils.createComments(et.getText().toString(), sla.getRuleId(),code);
					
					slaflags[1] = 0;
				}else{
					Utils.showToast(getActivity(),"Comments are required");
				}
				
					dlg.dismiss();
			
			}
		});
		dlg.show();
	}
	
	
	
	/**
	 * An empty field deactivates the CC rows. Otherwise the BACKDATE rule for CC decides what
	 * happens. An invalid date that needs a note opens the comment popup. An invalid date without
	 * a note opens a warning and saves nothing. A valid date, or no rule at all, is saved at once.
	 */
	private void updateJobCompleteData(){
		String tStamp = GenericDAO.getJobConfirmDate();
		String date = StringUtil.toString(_etJobCompleteDate.getText());
		if(StringUtil.isEmpty(date)){
			deactivateDate("CC");
			return;
		}else{
			SlaRules sla = GenericDAO.getSlaRules("BACKDATE","CC");
			if(sla!=null){
				// validateOneDate receives the displayed text, not the storage form made by
				// formateDate.
				sla.validateOneDate(_etJobCompleteDate.getText().toString());
				if(!sla.isValid()){
					if("1".equalsIgnoreCase(sla.getNoteReqired())){
						showCompletionDateSlaPopup("CC");
					}else{	
						
						showHardStopPopup("CC","BACKDATE");
						
					}
				}else{
					updateCompletionDateInfo(date);
				}
				
			}else{
				
				updateCompletionDateInfo(date);
				 // The "Data Saved" toast appears only when no SLA rule exists for CC. The
				 // valid-rule path saves without showing it.
				 Toast.makeText(getActivity(), "Data Saved",
						Toast.LENGTH_LONG).show();
			
			}
		}
	}
	
	/**
	 * A plain warning whose text comes from the SLA rule message for the given code and type. It
	 * has only an Ok button, so the caller's date stays unsaved.
	 */
	private void showHardStopPopup(String code,String type) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());  
		dlg.setTitle("Warning");
		String msg = GenericDAO.getSlaRuleMessage(code,type);
 		dlg.setMessage(msg);
 		dlg.setPositiveButton("Ok", null);
 		dlg.show();		
		
	}

	/**
	 * Converts the date to storage form. When no CC date exists it inserts a new active row with a
	 * fresh guid; otherwise it updates every CC row of this loss with the new timestamp and marks
	 * them dirty. It returns the new guid, or the guid that getPadGuid gives for CC. It then
	 * always shows the dry-out popup for the completion date.
	 */
	private String  updateCompletionDateInfo(String date){
		String tStamp = GenericDAO.getJobConfirmDate();
		 date = formateDate(date);
		 String  guid="";
		 if(StringUtil.isEmpty(tStamp)){
			 ContentValues cv = new ContentValues();
			 // formateDate is applied a second time here, and the second pass changes nothing: the
			 // first pass already turned spaces, colons and slashes into "T", "%3A" and "-". The
			 // insert below takes the same values as positional arguments, with "1" as the dirty
			 // flag.
			 String temp =formateDate(date);
			 cv.put("TSTAMP",temp );
			 guid = StringUtil.getGuid();
			 cv.put("GUID_TX",guid);
			 cv.put("NM","Job-Complete%20Confirmed");
			 cv.put("TYPE","CC");
			 cv.put("ACTIVE","true");
			 cv.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);
			 cv.put("CREATION_DT",StringUtil.getUTCTime2());
			 cv.put("DIRTY",1);
			 
			 cv.put("PARENT_ID_NB",Utils.getKeyValue("LOSSID"));
			
			 CustomSQLHelper.insertRowToDates(temp,guid,"Job-Complete%20Confirmed","CC","true",SupervisorInfo.supervisor_id,StringUtil.getUTCTime2(),"1",Utils.getKeyValue("LOSSID"),"","","","","");
			 
			 
		 }else{
			 ContentValues cv = new ContentValues();
			 cv.put("DIRTY",1);
			 cv.put("UPDATE_DT",StringUtil.getUTCTime2());
			 cv.put("UPDATE_USER_ID",SupervisorInfo.supervisor_id);
			 
			 cv.put("TSTAMP",date);
			 DBHelper db=DBInitializer.getDbHelper();
			 try {
				 // The where clause matches every CC row of the loss, active or not, so all of
				 // them get the new timestamp.
				 db.updateRow2("PAD_DATES",cv,"PARENT_ID_NB=? AND TYPE='CC'",Utils.getKeyValue("LOSSID"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			 guid = GenericDAO.getPadGuid("CC");
		 }
		// Runs after either branch, passing the completion text so that Utils.showDryOutPopup can
		// act on the dry-out field.
		showDryOutPopup();
		_etJobCompleteDate.setVisibility(View.VISIBLE);
		
		try {
			// Refreshes the tab image that reflects date state. A failure here only prints a stack
			// trace, and the saved date stays in place.
			Utils.setDcTabImage(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	
			 return guid;
			
		 
	}
	
	/**
	 * Passes the completion date as it is displayed, along with the dry-out field, to the shared
	 * helper in Utils.
	 */
	private void  showDryOutPopup() {
				
	String tStamp = _etJobCompleteDate.getText().toString();
	Utils.showDryOutPopup(getActivity(), tStamp, _etDoDate);
}
	
	/**
	 * Marks every PAD_DATES row of the given type for this loss as inactive and dirty, stamped
	 * with the current UTC time and supervisor id. It then clears the matching field: "SN" clears
	 * next visit, and any other key, including "CC", clears job complete.
	 */
	private void deactivateDate(String key){
			// Supervisor info is reloaded when the franchise list is null, so supervisor_id is set
			// before it goes into the update.
			if(SupervisorInfo.supervisor_fran_list==null){
			Log.i("Supinfo","null");
				Utils.loadSupervisorInfo();
			}
			String supId = SupervisorInfo.supervisor_id;
			String data[] = new String[] { key, Utils.getKeyValue("LOSSID") };
			String sql = "UPDATE PAD_DATES SET DIRTY=1,UPDATE_DT='"+ StringUtil.getUTCTime2() + "',UPDATE_USER_ID='"+ supId + "',ACTIVE='false' WHERE type=? and PARENT_ID_NB=?";
			// Database errors are swallowed, so the field is cleared below even when the update
			// failed.
			try {
				DBInitializer.getDbHelper().tryExecuteWithArgs(sql, data);

			} catch (Throwable e) {
			}
			
			if("SN".equalsIgnoreCase(key)){
				_etNxtScheduleDt.setText("");
			}else{
				 _etJobCompleteDate.setText("");
			}
			
			try {
				Utils.setDcTabImage(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		 
	}
	
	/**
	 * Asks the user to confirm or undo dry-out, with the confirm text warning in HTML that all
	 * equipment will stop. Yes calls createLossDConfirmedDateRecord. A non-empty alertMsg, the
	 * moisture-goal comment, is then stored against the loss id under the code "MMNotMetAlert". No
	 * does nothing.
	 */
	private void showConfirmDialog(final String lossid,final boolean isChecked,final String alertMsg){
		String msg;
	if(isChecked){
		msg = "Are you sure that you want to confirm dry out?  This will <font color='red'><b>stop all equipment</b></font> under this loss.<br>Press <b>Yes</b> to confirm, <b>No </b>to cancel";
	}else{
		msg = "Are you sure that you want to undo dry out confirm?";
	}
		
			AlertDialog.Builder  adb = new AlertDialog.Builder(getActivity());
			adb.setMessage(Html.fromHtml(msg));
			adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					createLossDConfirmedDateRecord(lossid,isChecked);
					if(!StringUtil.isEmpty(alertMsg)){
						Utils.createComments(alertMsg, Utils.getKeyValue("LOSSID"), "MMNotMetAlert");
					}
				}
			});
			adb.setNegativeButton("No", null);
	    adb.show();
	}
	
	
	/**
	 * Guid of the DD row touched by the last confirm. The dry-out SLA save clears it to an empty
	 * string.
	 */
	private String _padGuid ;
	/**
	 * Every exit returns "". The work is done through its side effects.
	 */
	private String createLossDConfirmedDateRecord(String lossId,final boolean isChecked){
		ContentValues cv;
		String tStamp = StringUtil.toString(_etDoDate.getText());
		// With an empty dry-out field nothing is written and the status rules are not
		// re-evaluated.
		if (StringUtil.isEmpty(tStamp)) {
			return "";
		}
		
		// Two forms of the same time are built: a 24-hour form for the drying chamber DRYOUT_TS,
		// and the storage form made by formateDate for PAD_DATES.
		String dryOutTs = DateUtil.formatTo24Hours(DateUtil.convertToDate(tStamp));
		String padTs  = formateDate(tStamp);
 		// The empty filter asks whether any DD row exists at all, active or not. So a new row is
 		// inserted only on the first confirm; later confirms and undos update the existing rows.
 		if(isChecked && !GenericDAO.isDryOutConfirmRecordExists("DD",Utils.getKeyValue("LOSSID"),"")){				   
			 cv = new ContentValues();
			 String guid = StringUtil.getGuid();
			 _padGuid = guid;
			 cv.put("GUID_TX",guid);
			 cv.put("NM","Dry-Out%20Confirmed");
			 
			 if(!StringUtil.isEmpty(padTs)){ 
				try {
					padTs = formateDate(padTs);
				} catch (Exception e) {
					e.printStackTrace();
				}
				cv.put("TSTAMP",padTs);
			 }
			 cv.put("TYPE","DD");
			 cv.put("ACTIVE","true");
			 
			 cv.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);
			 cv.put("CREATION_DT",StringUtil.getUTCTime2());
			 cv.put("PARENT_ID_NB",lossId);
			 
			 CustomSQLHelper.insertRowToDates(padTs,guid,"Dry-Out%20Confirmed","DD","true",SupervisorInfo.supervisor_id,StringUtil.getUTCTime2(),"1",Utils.getKeyValue("LOSSID"),"","","","","");
			 
			 // On first confirm, equipment under the loss gets a StoppedAt time and every active
			 // drying chamber is flagged dry with the 24-hour time.
			 updateFloorObjectProps(isChecked,tStamp);
			  
			 
			 updateDryingChambers(isChecked,dryOutTs);
			 
			 try {
				 Utils.setDcTabImage(getActivity());	
				 Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
			 }catch(Exception e){
				 e.printStackTrace();
			 }
		}else{ 
			cv = new ContentValues();
			cv.put("UPDATE_DT",StringUtil.getUTCTime2());
			cv.put("UPDATE_USER_ID",SupervisorInfo.supervisor_id);
			cv.put("DIRTY",1);
						
			
			// A repeat confirm reactivates the DD rows with the new timestamp and repeats the
			// equipment and chamber updates. An undo only clears the field and marks the rows
			// inactive, leaving chambers and StoppedAt values as they are.
			if(isChecked){
				updateDryingChambers(isChecked,dryOutTs);
				updateFloorObjectProps(isChecked,tStamp);
				try {
					 Utils.setDcTabImage(getActivity());	
					 Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
				 }catch(Exception e){
					 e.printStackTrace();
				 }
				cv.put("TSTAMP",padTs);
				cv.put("ACTIVE","true");
				_padGuid  = GenericDAO.getPadGuid("DD");
			}else{
			    _etDoDate.setText("");
				cv.put("ACTIVE","false");
				Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
			}
			
			DBHelper db = DBInitializer.getDbHelper();
			// The update applies to every DD row of the loss, and it runs for both the reconfirm
			// and the undo.
			db.updateRow2("PAD_DATES",cv,"PARENT_ID_NB=? AND TYPE='DD'",Utils.getKeyValue("LOSSID"));
		}
		
		try {
			// Rules are re-evaluated after the write. If a confirm raised the number of rule
			// messages, for example from 2 to 3, the user is told to check the status rules. The
			// new count becomes the baseline either way.
			setStatusRuleList();
			int num = _items.length;
			try{
				if(isChecked){
				if (num > _ruleCount) {
					Utils.showToast(getActivity(),"Please check the Status Rules section.  Some form(s) require your attention.");
				}
				}
			}catch(Exception e){}
			
			_ruleCount = num;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}	
	
	
	/**
	 * Gives equipment floor objects a StoppedAt property in three passes. The passes cover objects
	 * in dry areas of the loss's levels, objects placed directly on a level, and objects placed
	 * directly on the loss. An existing empty StoppedAt is filled and activated, a missing one is
	 * inserted, and a non-empty one is kept. So a stop time recorded earlier survives a later
	 * confirm.
	 */
	private void updateFloorObjectProps(final boolean isChecked,String tStamp){
		Cursor c = null;
		String supId = SupervisorInfo.supervisor_id;
		Date date= DateUtil.convertToDate(tStamp);
		long stoppedDateInMillis = Calendar.getInstance().getTimeInMillis();
		String nm = "StoppedAt";
		String startedAt;
		
	    // stoppedAt is the dry-out time in the slash format from
	    // StringUtil.formatDateSlashFormatted.
	    String stoppedAt=StringUtil.formatDateSlashFormatted(date);	        
		   String data[] = new String[]{Utils.getKeyValue("LOSSID")};
		   FloorObjectProperties fop = null;
		try {
			DBHelper dB=DBInitializer.getDbHelper();
            c = dB.getWritableDatabase().rawQuery("SELECT FO.UNIQUEID,FO.FLOORID,FO.NAME FROM FLOOROBJECT FO INNER JOIN DRY_AREA DA ON FO.PARENTID=DA.GUID_TX INNER JOIN DRY_LEVEL DL ON DA.PARENT_ID_TX=DL.GUID_TX WHERE DL.PARENT_ID_TX=? AND UPPER(FO.TYPE)='EQUIPMENT'",data);	
            while(c.moveToNext()){
            	 String objId = c.getString(0);
            	 String floorId=c.getString(1);
            	 String objDisplayName=c.getString(2);	            	 
            	 // check if already exists.
            	 fop = GenericDAO.getFloorObjectProperty(objId,"StoppedAt");
            	 
            	 // In this first pass only, equipment with no StartedAt value gets an empty
            	 // StoppedAt. An empty value can be filled by a later confirm, because the update
            	 // path only touches empty values.
            	 startedAt = GenericDAO.getFloorObjectPropertyValue1(objId,"StartedAt"); 
                 if(StringUtil.isEmpty(startedAt)){
					stoppedAt = "";
				}else{
					stoppedAt = StringUtil.formatDateSlashFormatted(date);
				}
            	 if(fop!=null){  
            	  if(StringUtil.isEmpty(fop.get_propertyValue())){
         			 DBHelper dbHelper = DBInitializer.getDbHelper();
         			 try {
                    dbHelper.tryExecuteWithArgs("UPDATE FloorObjectProperties SET DIRTY=1,UPDATE_DT='"+StringUtil.getUTCTime2()+"',UPDATE_USER_ID='"+ supId + "',PROPERTYVALUE='" + stoppedAt + "',ACTIVE='1' WHERE PARENTID=? AND PROPERTYNAME='StoppedAt'",objId);
					} catch (Exception e) {
						e.printStackTrace();
					}   
            	  	}
            	  
             }else{
	              ContentValues cv=new ContentValues();
	              cv.put("PARENTID",objId);
	              cv.put("FLOORID", floorId);
	               
	              cv.put("PROPERTYNAME",nm);
	               
	              cv.put("PROPERTYVALUE",stoppedAt);
	              cv.put("ACTIVE","1");
	              cv.put("CREATION_DT",StringUtil.getUTCTime2());
	              cv.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);
	              cv.put("DIRTY", 1);	              
	              try{
	            	
	              // The insert writes stoppedAt into two positional slots and marks the row active
	              // and dirty with "1". Any failure is swallowed, so the loop goes on with the
	              // next object.
	              CustomSQLHelper.insertRowToFoProps(objId,floorId,"StoppedAt",stoppedAt,"1",stoppedAt,SupervisorInfo.supervisor_id,"","","1");
	              }catch(Throwable t){}
	              
	              
            }
	      }
        } catch (Throwable t) {
       	 t.printStackTrace();      	
	        	
	 }finally{
	          // The cursor is closed and cleared here so the next pass can reuse the same
	          // variable.
	          if(c!=null){	          
	        	  c.close();
	        	  c=null;
	        	  }
	          
       }
	
	
	
       try {
			// From here on stoppedAt is always the formatted dry-out time, whether or not
			// StartedAt is set. The third pass also uses this value, since nothing changes it in
			// between.
			stoppedAt = StringUtil.formatDateSlashFormatted(date);
			// This second query picks equipment whose parent is a dry level itself rather than a
			// dry area.
			String sql1 = "SELECT FO.UNIQUEID,FO.FLOORID,FO.NAME FROM FLOOROBJECT FO INNER JOIN DRY_LEVEL DL ON FO.PARENTID=DL.GUID_TX  WHERE DL.PARENT_ID_TX=? AND UPPER(FO.TYPE)='EQUIPMENT'";

			c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql1, data);
			while (c.moveToNext()) {
				String objId = c.getString(0);
				String floorId = c.getString(1);
				String objDisplayName = c.getString(2);
				// check if already exists.
				fop = GenericDAO.getFloorObjectProperty(objId, "StoppedAt");
				if (fop != null) {
					if (StringUtil.isEmpty(fop.get_propertyValue())) {
						DBHelper dbHelper = DBInitializer.getDbHelper();
						try {
							dbHelper.tryExecuteWithArgs(	"UPDATE FloorObjectProperties SET DIRTY=1,UPDATE_DT='"+StringUtil.getUTCTime2()+"',UPDATE_USER_ID='"	+ supId	+ "',PROPERTYVALUE='" + stoppedAt + "',ACTIVE='1' WHERE PARENTID=? AND PROPERTYNAME='StoppedAt'",objId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else {
					ContentValues cv = new ContentValues();
					cv.put("PARENTID", objId);
					cv.put("FLOORID", floorId);

					cv.put("PROPERTYNAME", nm);

					cv.put("PROPERTYVALUE", stoppedAt);
					cv.put("ACTIVE", "1");
					cv.put("CREATION_DT", StringUtil.getUTCTime2());
					cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
					cv.put("DIRTY", 1);

					try {
						CustomSQLHelper.insertRowToFoProps(objId,floorId,"StoppedAt",stoppedAt,"1",stoppedAt,SupervisorInfo.supervisor_id,"", "","1");
					} catch (Throwable t) {
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}

		}
       
       try {
			// This third query picks equipment whose parent is the loss row, matched by the loss
			// guid.
			String sql1 = "SELECT FO.UNIQUEID,FO.FLOORID,FO.NAME FROM FLOOROBJECT FO INNER JOIN LOSS L ON FO.PARENTID=L.GUID_TX  WHERE L.GUID_TX=? AND UPPER(FO.TYPE)='EQUIPMENT'";

			c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql1, data);
			while (c.moveToNext()) {
				String objId = c.getString(0);
				String floorId = c.getString(1);
				String objDisplayName = c.getString(2);
				// check if already exists.
				fop = GenericDAO.getFloorObjectProperty(objId, "StoppedAt");
				if (fop != null) {
					if (StringUtil.isEmpty(fop.get_propertyValue())) {
						DBHelper dbHelper = DBInitializer.getDbHelper();
						try {
							dbHelper.tryExecuteWithArgs("UPDATE FloorObjectProperties SET DIRTY=1,UPDATE_DT='"+StringUtil.getUTCTime2()	+ "',UPDATE_USER_ID='"+ supId + "',PROPERTYVALUE='" + stoppedAt + "',ACTIVE='1' WHERE PARENTID=? AND PROPERTYNAME='StoppedAt'", objId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else {
					ContentValues cv = new ContentValues();
					cv.put("PARENTID", objId);
					cv.put("FLOORID", floorId);

					cv.put("PROPERTYNAME", nm);

					cv.put("PROPERTYVALUE", stoppedAt);
					cv.put("ACTIVE", "1");
					cv.put("CREATION_DT", StringUtil.getUTCTime2());
					cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
					cv.put("DIRTY", 1);

					try {
						CustomSQLHelper.insertRowToFoProps(objId,floorId,"StoppedAt",stoppedAt,"1",stoppedAt,SupervisorInfo.supervisor_id,"", "","1");
					} catch (Throwable t) {
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}

		}
    }  
	  
	 
 
	
	/**
	 * Each save inserts a new SN row with a fresh guid; earlier SN rows are not updated. An empty
	 * field only deactivates the existing SN rows.
	 */
	private void upddateNextScheduleData(){
		 String date = StringUtil.toString(_etNxtScheduleDt.getText());
		 if(StringUtil.isEmpty(date)){
			deactivateDate("SN");
			return;
		 }
		 // The value is converted to storage form, so spaces, colons and slashes become "T", "%3A"
		 // and "-" before the insert.
		 ContentValues cv = new ContentValues();
		 String temp =formateDate(date);
		 cv.put("TSTAMP",temp );
		 String guid = StringUtil.getGuid();
		 cv.put("GUID_TX",guid);
		 cv.put("NM","Schedule-Next-Visit");
		 cv.put("TYPE","SN");
		 cv.put("ACTIVE","true");
		 cv.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);
		 cv.put("CREATION_DT",StringUtil.getUTCTime2());
		 cv.put("PARENT_ID_NB",Utils.getKeyValue("LOSSID"));
		 
		 CustomSQLHelper.insertRowToDates(temp,guid,"Schedule-Next-Visit","SN","true",SupervisorInfo.supervisor_id,StringUtil.getUTCTime2(),"1",Utils.getKeyValue("LOSSID"),"","","","","");

		// The field is made visible after saving, whatever visibility it had before.
		_etNxtScheduleDt.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Takes any number of buttons and gives them all the same handler instance.
	 */
	private void addSaveAndClearHandler(Button ...btn){
		SaveAndClearHandler l = new SaveAndClearHandler();
		for(Button b:btn){
			b.setOnClickListener(l);
		}
	}
	
	/**
	 * Fills the job-complete and next-visit fields from their stored PAD_DATES rows. The dry-out
	 * field is filled separately in onResume.
	 */
	public void setPadDates(){
		setJobConfirmDate();
		setNextScheduldDate();
	}
	
	private void setJobConfirmDate() {

		String tStamp = GenericDAO.getJobConfirmDate();
		if (!StringUtil.isEmpty(tStamp)) {
			tStamp = formatdateForDisplay(tStamp);
			_etJobCompleteDate.setText(tStamp);
		}else{
			// When no CC date is stored, the field is set to that empty value, which clears any
			// earlier text.
			_etJobCompleteDate.setText(tStamp);
		}
	}

	private void setNextScheduldDate() {

		// Unlike the job-complete field, an empty next-visit date leaves whatever text the field
		// already holds.
		String tStamp = GenericDAO.getNextScheduleDate();
		if (!StringUtil.isEmpty(tStamp)) {
			tStamp = formatdateForDisplay(tStamp);
			_etNxtScheduleDt.setText(tStamp);
		}
	}
	
	/**
	 * Chooses between two modes. When either kind of compliance alert exists for the loss, the
	 * expandable list and the rule list are hidden and lnrCompAlerts is rebuilt from trip alerts
	 * and general alerts. Otherwise the status rules fill _lvStatusRules. Both modes recompute
	 * hasHardStop and decide whether the export button shows.
	 */
	public void setStatusRuleList() {
	
		hasDevTripComplianceAlert = GenericDAO.hasDevTripComplianceAlets(Utils.getKeyValue("LOSSID"));
		hasDevGenComplianceAlert = GenericDAO.hasDevGenComplianceAlets(Utils.getKeyValue("LOSSID"));
		hasHardStop = false;
		if(hasDevTripComplianceAlert || hasDevGenComplianceAlert){
			// hasAlerts is cleared only in compliance mode. Each trip or header that yields alerts
			// sets it back to true, and it decides whether the "no exceptions" message is shown at
			// the end.
			hasAlerts = false;
			((TextView)_rootView.findViewById(R.id.TextView04)).setText("Compliance Alerts");
			_lvAlerts.setVisibility(View.GONE);
			_rootView.findViewById(R.id.tableRow1).setVisibility(View.GONE);
			_lvStatusRules.setVisibility(View.GONE);
			LinearLayout linlayout  = (LinearLayout) _rootView.findViewById(R.id.lnrCompAlerts);
			linlayout.setVisibility(View.VISIBLE);
			// The container is emptied first, so repeated calls do not stack duplicate rows.
			linlayout.removeAllViews();
			alHardStopIndices = new ArrayList<Integer>();
			hasHardStop = false;
			hasCompAlerts = false;
			if (hasDevTripComplianceAlert) {
				c = null;
				try {
					// Active trips come in TRIP order. A null ACTIVE counts as active through
					// IFNULL.
					String sql = "SELECT MINDATE,TRIP_TYPE,guid_tx FROM TRIPTaBLE WHERE LOSSID=? AND (IFNULL(ACTIVE,1)=1) ORDER BY TRIP"; 
					String [] args = new String[]{Utils.getKeyValue("LOSSID")};
					c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql,args);
					if (c.getCount() > 0) {
						
						while (c.moveToNext()) {
							tripType = "";
							
							// Trip type "I" is labelled Initial and "M" Monitoring. Any other
							// value, including null, is labelled Final.
							if("I".equalsIgnoreCase(c.getString(1))){
								tripType = "Initial Trip:";
							}else if("M".equalsIgnoreCase(c.getString(1))){
								tripType = "Monitoring Trip:";
							}else{
								tripType = "Final Trip:";
							}
							
							String day = Utils.getDayName(c.getString(0));
							String time = DateUtil.formatToHhMm2(c.getString(0)); 
							
							day = "<b> ["+day+"]  ";
							// The header reads "[day] date(time)" in bold HTML, and it is prefixed
							// with the trip label before the first alert's compliance name.
							day = day+DateUtil.formatToDate(c.getString(0))+"("+time+")</b>";
							
								
							ArrayList<ComplianceAlerts> alCompAlerts = GenericDAO.getComplianceAlertsByTrip(Utils.getKeyValue("LOSSID"),c.getString(2));
							// Trips without alerts add no header, so only trips that have
							// something to show appear.
							if(alCompAlerts==null || alCompAlerts.size()<=0){
								continue;
							}
							hasAlerts = true;
							String s = tripType +" "+ day +" "+alCompAlerts.get(0).getCompianceName(); 
							View view1 = getLayoutInflater().inflate(R.layout.complianceview, null);
							((TextView)view1.findViewById(R.id.label)).setText(Html.fromHtml(s));
							linlayout.addView(view1);
							final ImageView icNoteIcon  = (ImageView)view1.findViewById(R.id.icon1);
							icNoteIcon.setVisibility(View.VISIBLE);
							// The header note icon holds the whole alert list for this trip and
							// opens the multi-comment popup for all of them, with the trip id of
							// the first alert.
							icNoteIcon.setTag(alCompAlerts);
							final String msg = s;
							icNoteIcon.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									showComplianceNotePopup2((ArrayList<ComplianceAlerts>) icNoteIcon.getTag(),msg,alCompAlerts.get(0).getTripId());
									
								}
							});
							String withNote = alCompAlerts.get(0).getValidationWithNotes();
							// The header note icon stays visible only when the first alert
							// requires notes and the trip has more than one alert. A single alert
							// is annotated through its own row icon.
							if("1".equalsIgnoreCase(withNote) || "TRUE".equalsIgnoreCase(withNote)){
								if(alCompAlerts!=null && alCompAlerts.size()>1){
									icNoteIcon.setVisibility(View.VISIBLE);
								}else{
									icNoteIcon.setVisibility(View.INVISIBLE);
								}
							}else{
								icNoteIcon.setVisibility(View.INVISIBLE);
							}
							
							
							for (final ComplianceAlerts rul : alCompAlerts) {
								View view = getLayoutInflater().inflate(R.layout.complianceviewrow, null);
								// The row is tagged with its trip id, so RowClickHandler can open
								// readings at that trip's date.
								view.setTag(rul.getTripId());
								((TextView)view.findViewById(R.id.label)).setText(rul.getStatusMessage());
								final ImageView notesStatusIcon = (ImageView)view.findViewById(R.id.icon2);
								// The note-status icon shows whether a note is already stored for
								// this loss, compliance, item and trip.
								ComplianceNotes cn = GenericDAO.getComplianceNotes(Utils.getKeyValue("LOSSID"), rul.getComplianceId(), rul.getComplianceType(), rul.getItemId(), rul.getItemType(), StringUtil.toString(rul.getTripId()));
								if(cn!=null){
										notesStatusIcon.setImageResource(R.drawable.notesavailable);
								}else{
									notesStatusIcon.setImageResource(R.drawable.nonotes);
								}
								
								String withValidation = rul.getValidationWithNotes();
								if("1".equalsIgnoreCase(withValidation) || "TRUE".equalsIgnoreCase(withValidation)){
									notesStatusIcon.setVisibility(View.VISIBLE);
								}else{
									notesStatusIcon.setVisibility(View.INVISIBLE);
								}
								
								final String msg1 = s;
								notesStatusIcon.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// A one-item list is built on click, so the same popup
										// edits the note for just this alert.
										ArrayList<ComplianceAlerts> al = new ArrayList<ComplianceAlerts>();
										al.add(rul);
										notesStatusIcon.setTag(al);
										showComplianceNotePopup2((ArrayList<ComplianceAlerts>) notesStatusIcon.getTag(),msg1,al.get(0).getTripId());
										
									}
								});
								
								ImageView icLevel=(ImageView)view.findViewById(R.id.icon);
								final ImageView icNote  = (ImageView)view.findViewById(R.id.icon1);
								
								icNote.setVisibility(View.INVISIBLE);
								icNote.setTag(rul);
								
								icNote.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
											showComplianceNotePopup((ComplianceAlerts)icNote.getTag());
									}
								});
								
								linlayout.addView(view);
								// Level "0" is information and "1" a warning. Any other value,
								// including null, is a hard stop that sets both flags and hides
								// the export button below.
								if("0".equalsIgnoreCase(rul.getAlertLevel())){
									icLevel.setImageResource(R.drawable.information);
								}else if("1".equalsIgnoreCase(rul.getAlertLevel())){
									icLevel.setImageResource(R.drawable.warning);
								}else{
									hasHardStop = true;
									hasCompAlerts = true;
									icLevel.setImageResource(R.drawable.hardstop);
									alHardStopIndices.add(0);
								}
								View v = getLayoutInflater().inflate(R.layout.sapceview, null);
								linlayout.addView(v);
								
								// UNAFFECTED and HVAC targets open the same readings view as
								// OUTSIDE. A target outside this list leaves the row without a
								// click handler.
								if("OUTSIDE".equalsIgnoreCase(rul.getTargetId())){
									view.setOnClickListener(new RowClickHandler("OUTSIDE"));
								}else if("INSIDE".equalsIgnoreCase(rul.getTargetId())){
									view.setOnClickListener(new RowClickHandler("INSIDE"));
								} else if("DEHU".equalsIgnoreCase(rul.getTargetId())){
									view.setOnClickListener(new RowClickHandler("DEHU"));
								}else if("MMPOINT".equalsIgnoreCase(rul.getTargetId())){
									view.setOnClickListener(new RowClickHandler("MMPOINT"));
								}else if("UNAFFECTED".equalsIgnoreCase(rul.getTargetId())){
									view.setOnClickListener(new RowClickHandler("OUTSIDE"));
								}else if("HVAC".equalsIgnoreCase(rul.getTargetId())){
									view.setOnClickListener(new RowClickHandler("OUTSIDE"));
								} 
							}
							
						}
						
						// A spacer is added once after all the trip sections, and only when the
						// query returned at least one trip.
						linlayout.addView(getLayoutInflater().inflate(R.layout.sapceview, null));
					}
				} catch (Throwable t) {
					} finally {
					GenericDAO.closeCursor(c);
					
					}
					
				
			}
			
		if(hasDevGenComplianceAlert){
			
			// General alerts are grouped under headers. Each header is followed by the alerts
			// fetched for its compliance id.
			alCompAlertHeaders  = GenericDAO.getCompAlertHeader(Utils.getKeyValue("LOSSID"));
			for (final ComplianceAlerts rul : alCompAlertHeaders) {
				LayoutInflater lf = getLayoutInflater();
				View view = lf.inflate(R.layout.complianceview, null);
				view.setTag(rul.getTargetId());
				((TextView)view.findViewById(R.id.label)).setText(rul.getCompianceName());
				ImageView icLevel=(ImageView)view.findViewById(R.id.icon);
							
				final ImageView icNoteIcon  = (ImageView)view.findViewById(R.id.icon1);
				icNoteIcon.setVisibility(View.VISIBLE);
				
				linlayout.addView(view);
				// This list goes into the field alCompAlerts, so after the loop the field holds
				// the last header's alerts.
				alCompAlerts = GenericDAO.getComplianceAlerts(Utils.getKeyValue("LOSSID"), rul.getComplianceId());
				
				if(alCompAlerts!=null && alCompAlerts.size()>0){
					hasAlerts = true;
				}
				
				icNoteIcon.setTag(alCompAlerts);
				
				icNoteIcon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showComplianceNotePopup2((ArrayList<ComplianceAlerts>) icNoteIcon.getTag(),rul.getCompianceName(),"");
						
					}
				});
				
				String withNot = rul.getValidationWithNotes();
				if("1".equalsIgnoreCase(withNot) || "TRUE".equalsIgnoreCase(withNot)){
					if(alCompAlerts!=null && alCompAlerts.size()>1){
						icNoteIcon.setVisibility(View.VISIBLE);
					}else{
						icNoteIcon.setVisibility(View.INVISIBLE);
					}
				}else{
					icNoteIcon.setVisibility(View.INVISIBLE);
				}
				
				for (final ComplianceAlerts rul2 : alCompAlerts) {
					view = lf.inflate(R.layout.complianceviewrow, null);
					icLevel=(ImageView)view.findViewById(R.id.icon);
					final ImageView imgNotes = (ImageView)view.findViewById(R.id.icon1);
					imgNotes.setTag(rul2);
					view.setTag(rul2.getTripId());
					imgNotes.setVisibility(View.GONE);
					
					final ImageView notesStatusIcon = (ImageView)view.findViewById(R.id.icon2);
					// General alerts look up notes with an empty trip id, unlike trip alerts,
					// which pass their own trip id.
					ComplianceNotes cn = GenericDAO.getComplianceNotes(Utils.getKeyValue("LOSSID"), rul2.getComplianceId(), rul2.getComplianceType(), rul2.getItemId(), rul2.getItemType(), "");
					if(cn!=null){
							notesStatusIcon.setImageResource(R.drawable.notesavailable);
					}else{
						notesStatusIcon.setImageResource(R.drawable.nonotes);
					}
					
					notesStatusIcon.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ArrayList<ComplianceAlerts> al = new ArrayList<ComplianceAlerts>();
							al.add(rul2);
							notesStatusIcon.setTag(al);
							showComplianceNotePopup2((ArrayList<ComplianceAlerts>) notesStatusIcon.getTag(),rul2.getCompianceName(),"");
							
						}
					});
				
					
					String withValidation = rul2.getValidationWithNotes();
					if("1".equalsIgnoreCase(withValidation) || "TRUE".equalsIgnoreCase(withValidation)){
						notesStatusIcon.setVisibility(View.VISIBLE);
					}else{
						notesStatusIcon.setVisibility(View.INVISIBLE);
					}
					
					imgNotes.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showComplianceNotePopup((ComplianceAlerts) imgNotes.getTag());
						}
					});
					
					// Routing is checked in order. The item types WORKAUTH and SMARTFORM come
					// before the target WORKAUTH and the item type TRIP, so a matching item type
					// wins over any later target id.
					if("OUTSIDE".equalsIgnoreCase(rul2.getTargetId())){
						view.setOnClickListener(new RowClickHandler("OUTSIDE"));
					}else if("INSIDE".equalsIgnoreCase(rul2.getTargetId())){
						view.setOnClickListener(new RowClickHandler("INSIDE"));
					} else if("DEHU".equalsIgnoreCase(rul2.getTargetId())){
						view.setOnClickListener(new RowClickHandler("DEHU"));
					}else if("MMPOINT".equalsIgnoreCase(rul2.getTargetId())){
						view.setOnClickListener(new RowClickHandler("MMPOINT"));
					}else if("NOTE".equalsIgnoreCase(rul2.getTargetId())){
						view.setOnClickListener(new RowClickHandler("NOTE"));
						imgNotes.setVisibility(View.VISIBLE);
					}else if("PICTURE".equalsIgnoreCase(rul2.getTargetId())){
						view.setOnClickListener(new RowClickHandler("PICTURE"));
					}else if("DATE".equalsIgnoreCase(rul2.getTargetId())){
						view.setOnClickListener(new RowClickHandler("DATE"));
						imgNotes.setVisibility(View.VISIBLE);
					}else if("LOSS".equalsIgnoreCase(rul2.getTargetId())){
						view.setOnClickListener(new RowClickHandler("LOSS"));
						imgNotes.setVisibility(View.VISIBLE);
					}else if("WORKAUTH".equalsIgnoreCase(rul2.getItemType()) || "SMARTFORM".equalsIgnoreCase(rul2.getItemType())){
						imgNotes.setVisibility(View.VISIBLE);
						view.setOnClickListener(new RowClickHandler("FORMS"));
					}else if("WORKAUTH".equalsIgnoreCase(rul2.getTargetId())){
						view.setOnClickListener(new RowClickHandler("FORMS"));
					}else if("TRIP".equalsIgnoreCase(rul2.getItemType())){
						imgNotes.setVisibility(View.VISIBLE);
						view.setOnClickListener(new RowClickHandler("TRIP"));
					}else if("DRYENV".equalsIgnoreCase(rul2.getTargetId())){
						imgNotes.setVisibility(View.VISIBLE);
						view.setOnClickListener(new RowClickHandler("DRYENV"));
					}else if("DRYAREA".equalsIgnoreCase(rul2.getTargetId())){
						imgNotes.setVisibility(View.VISIBLE);
						view.setOnClickListener(new RowClickHandler("DRYAREA"));
					}else if("DRYLEVEL".equalsIgnoreCase(rul2.getTargetId())){
						imgNotes.setVisibility(View.VISIBLE);
						view.setOnClickListener(new RowClickHandler("DRYLEVEL"));
					}else if("DAMAGEINFO".equalsIgnoreCase(rul2.getTargetId())){
						imgNotes.setVisibility(View.VISIBLE);
						view.setOnClickListener(new RowClickHandler("DAMAGEINFO"));
					}else if("CLASSCAT".equalsIgnoreCase(rul2.getTargetId())){
						imgNotes.setVisibility(View.VISIBLE);
						view.setOnClickListener(new RowClickHandler("CLASSCAT"));
					}else if("EQP".equalsIgnoreCase(rul2.getTargetId())){
						imgNotes.setVisibility(View.VISIBLE);
						view.setOnClickListener(new RowClickHandler("EQP"));
					}else if("LINEITEM".equalsIgnoreCase(rul2.getTargetId())){
						imgNotes.setVisibility(View.VISIBLE);
						view.setOnClickListener(new RowClickHandler("LINEITEM"));
					}else if("PRICING".equalsIgnoreCase(rul2.getTargetId())){
						imgNotes.setVisibility(View.VISIBLE);
						view.setOnClickListener(new RowClickHandler("PRICING"));
					}else if("ACTIONITEM".equalsIgnoreCase(rul2.getTargetId())){
						imgNotes.setVisibility(View.VISIBLE);
						view.setOnClickListener(new RowClickHandler("ACTIONITEM"));
					}else if("CUSTOMPRICING".equalsIgnoreCase(rul2.getTargetId())){
						imgNotes.setVisibility(View.VISIBLE);
						view.setOnClickListener(new RowClickHandler("CUSTOMPRICING"));
					}
					((TextView)view.findViewById(R.id.label)).setText(rul2.getStatusMessage());
					linlayout.addView(view);
					// Whatever an earlier branch set, the per-row note icon ends up invisible
					// here.
					imgNotes.setVisibility(View.INVISIBLE);
					
					if("0".equalsIgnoreCase(rul2.getAlertLevel())){
						icLevel.setImageResource(R.drawable.information);
					}else if("1".equalsIgnoreCase(rul2.getAlertLevel())){
						icLevel.setImageResource(R.drawable.warning);
					}else{
						hasHardStop = true;
						hasCompAlerts = true;
						icLevel.setImageResource(R.drawable.hardstop);
						alHardStopIndices.add(0);
					}
					View v = getLayoutInflater().inflate(R.layout.sapceview, null);
					linlayout.addView(v);
				}
				
				
			}
			}
		// In compliance mode the export button shows unless a hard-stop alert was found. Other
		// alert levels still allow export.
		changeExportButtonState(View.VISIBLE);
		if(hasCompAlerts){
			changeExportButtonState(View.INVISIBLE);
		}
		}else{
		_btnExport.setEnabled(true);
		changeExportButtonState(View.VISIBLE);
		// Status-rules mode. The button is enabled and shown, and an empty rule list hides the
		// list and returns before the "no exceptions" check.
		ArrayList<Rules> rules = getStatusRules();
		_lvStatusRules.setVisibility(View.VISIBLE);

		if ((rules == null || rules.size() == 0)) {
			_lvStatusRules.setAdapter(null);
			_lvStatusRules.setVisibility(View.GONE);
			return;
		}
		hasAlerts = true;
		_items = new String[rules.size()];
		int j = 0;
		hasHardStop = false;
		alHardStopIndices = new ArrayList<Integer>();
		for (Rules rule : rules) {
			
			_items[j] = rule.get_textMessage();
			
		    // A rule is hard when its type contains "HARD" in any case, for example "hardstop".
		    // Such a rule blocks export in onClick, but it does not hide the button here.
		    if (rule.get_type().toUpperCase().indexOf("HARD") >= 0) {
		    	hasHardStop = true ; 
		    	alHardStopIndices.add(j);
		    }
			j++;
		}
		// The adapter gets the same list that _alRules holds, so row positions in onItemClick line
		// up with _alRules.
		cAdap = new CustomListViewAdapter(this,rules,_items);
		_lvStatusRules.setAdapter(cAdap);
		_lvStatusRules.setOnItemClickListener(this);
		
		_lvAlerts.setVisibility(View.VISIBLE);
		_rootView.findViewById(R.id.tableRow1).setVisibility(View.VISIBLE);
		((TextView)_rootView.findViewById(R.id.TextView04)).setText("Status Rules"); 
		_lvStatusRules.setVisibility(View.VISIBLE);
		LinearLayout ln  = (LinearLayout)_rootView.findViewById(R.id.lnrCompAlerts); 
		ln.setVisibility(View.GONE);
		ln.removeAllViews();
		changeExportButtonState(View.VISIBLE);
		hasCompAlerts = false;
		}
		// Only compliance mode can get here with hasAlerts false, because the rules branch either
		// returned early or set it true. The message is then added to the compliance container.
		if(!hasAlerts){
			View view = getLayoutInflater().inflate(R.layout.complianceview, null);
			String str = "\n" +
					"            MICA evaluated the job and found no exceptions.\n\n" +
					"               You can export the job to server.\n";
			
			((TextView)view.findViewById(R.id.label)).setText(str);
			((LinearLayout)_rootView.findViewById(R.id.lnrCompAlerts)).addView(view);
		}
	}
	
	/**
	 * Builds the expandable list of exceptions from the current groups and children arrays. With
	 * no groups the list is hidden and no adapter or listener is set.
	 */
	private void loadAlertsInformation() {
		try {
			populateDataArrays();
			if (groups == null || groups.length == 0) {
				_lvAlerts.setVisibility(View.INVISIBLE);
				return;
			} else {
				_lvAlerts.setVisibility(View.VISIBLE);
			}
			mAdapter = new MyExpandableListAdapter();
			_lvAlerts.setAdapter(mAdapter);
			// A child click switches to the readings tab. An id ending in "D", "I" or "C", or the
			// id "OUTSIDE", selects readings sub-index 1; any other id selects 0. Each branch then
			// uses the latest trip timestamp as the global reading date when it is non-empty.
			_lvAlerts.setOnChildClickListener(new OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					String dlGuid = StringUtil.toString(_dlGuids[groupPosition][childPosition]);
					Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._readingsTabActivity));
					((QuickmenuTabActivity) getActivity()).setCurrentTab(CachedInfo._readingsTabActivity);
					String tripDay= "";
					if(dlGuid.endsWith("D") || dlGuid.endsWith("I") || dlGuid.endsWith("C")){
						CachedInfo._readingTabIndex=1;
						Utils.setKeyValue("MODULEINDEX", "1");
						try {
							dlGuid.substring(0,dlGuid.indexOf("^"));
							tripDay = getFinalTripDay();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}else{
						if("OUTSIDE".equalsIgnoreCase(dlGuid)){
							CachedInfo._readingTabIndex=1;
							Utils.setKeyValue("MODULEINDEX", "1");
							try {
								tripDay = getFinalTripDay();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							CachedInfo._readingTabIndex=0;
							Utils.setKeyValue("MODULEINDEX", "0");
							try {
								dlGuid.substring(0,dlGuid.indexOf("$"));
								tripDay = getFinalTripDay();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					}
					
					if(!StringUtil.isEmpty(tripDay)){
						CachedInfo.globalReadingDate = tripDay;
					}
					// Returning false leaves the click unconsumed, so the list's default handling
					// still runs.
					return false;
				}
			});
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Returns the latest TIMESTAMP among active TRIPINFO rows of the loss. An aggregate with no
	 * matching rows still yields one row holding NULL, so the result can be null as well as "".
	 */
	private String getFinalTripDay() {
		Cursor c = null;
		String tripDate = "";
		
		try {
			String [] tempArgs = new String[]{Utils.getKeyValue("LOSSID")};
			String tempSql = "SELECT MAX(TIMESTAMP) FROM TRIPINFO WHERE  LOSS_GUID=? AND ACTIVE='1'";
			DBHelper dbHelper = DBInitializer.getDbHelper();
	         c = dbHelper.getWritableDatabase().rawQuery(tempSql,tempArgs);
	         if(c.moveToNext()){
	        	 tripDate = c.getString(0);
	         }
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			GenericDAO.closeCursor(c);
		}
		
		return tripDate;
	}
	
	
	
	/**
	 * Returns the latest mindate of one active trip of the loss, by trip guid. Errors are
	 * swallowed and give "", and the cursor is closed after the try.
	 */
	private String getTripDay(String guid) {
		Cursor c = null;
		String tripDate = "";
		try {
			String lossId= Utils.getKeyValue("LOSSID");
			String data []= new String[]{lossId,guid};
			c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT max(mindate) FROM triptable WHERE LOSSid=? and GUID_TX=? and active=1",data);
			if (c.moveToNext()) {
				tripDate = c.getString(0);
			}
			
		} catch (Throwable e) {
			
		}
		GenericDAO.closeCursor(c);
		return tripDate;
	}
	
	
	/**
	 * Sizes all three arrays from the exception map and fills them in key-set order. Each child
	 * string is split at '@': the first token is the display text and the second is the id, so
	 * "text@id" gives "text" and "id". A string with no tokens is shown whole and gets no id.
	 */
	private void populateDataArrays() {
		alThrowables = MitigationExceptionUtils.getAllExceptions();
		if(alThrowables == null || alThrowables.size() == 0){
			groups = null;
			// With no exceptions, groups becomes null and children and _dlGuids keep their earlier
			// contents. The adapter only reads them after a non-empty rebuild.
			return;
		}
		int size = alThrowables.size();
		groups =  new String[size];
		children =  new String[size][];
		_dlGuids = new String[size][];
		int i = 0;
		for(String key : alThrowables.keySet()){
			groups[i] = key;
			ArrayList<String> al = alThrowables.get(key);
			int innerSize = al.size();
			children[i] = new String[innerSize];
			_dlGuids[i] = new String[innerSize];
			int j = 0 ;
			for(String str : al){
				StringTokenizer st = new StringTokenizer(str, "@");
				String dispStr ="";
				String guid = "";
				if(st.hasMoreTokens()){
					dispStr = st.nextToken();
					guid = st.nextToken();
					children[i][j] = dispStr;
					_dlGuids[i][j] = guid;
				}else{
					children[i][j] = str;
				}
				j++;
				
			}
			i++;
		}
		
	}
	
	/**
	 * Routes a clicked alert row to the screen named by the tag given when the row was built. The
	 * trip id is read from the clicked view's tag rather than from the handler.
	 */
	private class RowClickHandler  implements OnClickListener{
		String tag;
		String tripId;
		RowClickHandler(String tag,String tripId){
			this(tag);
			this.tripId = tripId;
		}
		RowClickHandler(String tag){
			this.tag = tag;
		}

		@Override
		public void onClick(View v) {
			String tripId_par = (String) v.getTag();
			String tripDate  = "";
			if(!StringUtil.isEmpty(this.tag)){
				// Readings targets switch to the readings tab at sub-index 1, and MMPOINT uses
				// index 0. The reading date comes from the row's trip when one is tagged, and from
				// the latest trip when that lookup is empty.
				if("OUTSIDE".equalsIgnoreCase(this.tag) || "INSIDE".equalsIgnoreCase(this.tag) || "DEHU".equalsIgnoreCase(this.tag)){
					Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._readingsTabActivity));
					((QuickmenuTabActivity) getActivity()).setCurrentTab(CachedInfo._readingsTabActivity);
					CachedInfo._readingTabIndex=1;
					Utils.setKeyValue("MODULEINDEX", "1");
					if(!StringUtil.isEmpty(tripId_par)){
						tripDate = getTripDay(tripId_par);
					}
					if(StringUtil.isEmpty(tripDate)){
						try {
							tripDate = getFinalTripDay();
						} catch (Exception e) {
							e.printStackTrace();
						}}
					if(!StringUtil.isEmpty(tripDate)){
						CachedInfo.globalReadingDate = tripDate;
					}
				}else if("MMPOINT".equalsIgnoreCase(this.tag)){
					Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._readingsTabActivity));
					((QuickmenuTabActivity) getActivity()).setCurrentTab(CachedInfo._readingsTabActivity);
					CachedInfo._readingTabIndex = 0;
					Utils.setKeyValue("MODULEINDEX", "0");
					if(!StringUtil.isEmpty(tripId_par)){
						tripDate = getTripDay(tripId_par);
					}
					if(StringUtil.isEmpty(tripDate)){
						try {
							tripDate = getFinalTripDay();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					if(!StringUtil.isEmpty(tripDate)){
						CachedInfo.globalReadingDate = tripDate;
					}
				}else if("NOTE".equalsIgnoreCase(this.tag)){
					// The remaining tags switch tabs through the host activity after a null check.
					// Some of them share a tab: DRYAREA and DRYLEVEL go to the floor-plan tab, and
					// DAMAGEINFO and CLASSCAT to the water-damage tab.
					QuickmenuTabActivity tab =  	((QuickmenuTabActivity) getActivity());
					if(tab!=null){
						tab.setCurrentTab(CachedInfo._notesTabActivity);
					}
				}else if("DATE".equalsIgnoreCase(this.tag)){
					QuickmenuTabActivity tab =  	((QuickmenuTabActivity) getActivity());
					if(tab!=null){
						tab.setCurrentTab(CachedInfo._datesTabActivity);
					}
				}else if("LOSS".equalsIgnoreCase(this.tag)){
					// LOSS opens the loss editor in "Edit" mode for the current loss instead of
					// switching tabs.
					Intent editLossIntent = new Intent(getActivity(),EditLossActivity.class);
					editLossIntent.putExtra("LossGuId", Utils.getKeyValue("LOSSID"));
					editLossIntent.putExtra("Mode", "Edit");
					Utils.changeActivity(getActivity(),editLossIntent);					
				}else if("PICTURE".equalsIgnoreCase(this.tag)){
					QuickmenuTabActivity tab =  	((QuickmenuTabActivity) getActivity());
					if(tab!=null){
						tab.setCurrentTab(CachedInfo._picTabActivity);
					}
				}else if("FORMS".equalsIgnoreCase(this.tag)){
					QuickmenuTabActivity tab =  	((QuickmenuTabActivity) getActivity());
					if(tab!=null){
						tab.setCurrentTab(CachedInfo._woAuthTabActivity);
					}
				}else if("DRYENV".equalsIgnoreCase(this.tag)){
					QuickmenuTabActivity tab = ((QuickmenuTabActivity) getActivity());
					if(tab!=null){
						tab.setCurrentTab(CachedInfo._dryingEnvActivity);
					}
				}else if("DRYAREA".equalsIgnoreCase(this.tag)){
					QuickmenuTabActivity tab =  	((QuickmenuTabActivity) getActivity());
					if(tab!=null){
						tab.setCurrentTab(CachedInfo._fPlandefTabActivity);
					}
				}else if("DRYLEVEL".equalsIgnoreCase(this.tag)){
					QuickmenuTabActivity tab =  	((QuickmenuTabActivity) getActivity());
					if(tab!=null){
						tab.setCurrentTab(CachedInfo._fPlandefTabActivity);
					}
				}else if("DAMAGEINFO".equalsIgnoreCase(this.tag)){
					QuickmenuTabActivity tab =  	((QuickmenuTabActivity) getActivity());
					if(tab!=null){
						tab.setCurrentTab(CachedInfo._waterDamageActivity);
					}
				}else if("CLASSCAT".equalsIgnoreCase(this.tag)){
					QuickmenuTabActivity tab =  	((QuickmenuTabActivity) getActivity());
					if(tab!=null){
						tab.setCurrentTab(CachedInfo._waterDamageActivity);
					}
				}else if("EQP".equalsIgnoreCase(this.tag)){
					QuickmenuTabActivity tab =  	((QuickmenuTabActivity) getActivity());
					if(tab!=null){
						tab.setCurrentTab(CachedInfo._equipmentTabActivity);
					}
				}else if("LINEITEM".equalsIgnoreCase(this.tag)){
					QuickmenuTabActivity tab =  	((QuickmenuTabActivity) getActivity());
					if(tab!=null){
						tab.setCurrentTab(CachedInfo._areaItemTabActivity);
					}
				}else if("PRICING".equalsIgnoreCase(this.tag)){
					QuickmenuTabActivity tab =  	((QuickmenuTabActivity) getActivity());
					if(tab!=null){
						tab.setCurrentTab(CachedInfo._pricingTabActivity);
					}
				}else if("TRIP".equalsIgnoreCase(this.tag)){
					QuickmenuTabActivity tab =  	((QuickmenuTabActivity) getActivity());
					if(tab!=null){
						// TRIP shows the host's task popup instead of switching tabs.
						tab.showTaskPopup();
					}
				}else if("ACTIONITEM".equalsIgnoreCase(this.tag)){
					QuickmenuTabActivity tab =  	((QuickmenuTabActivity) getActivity());
					if(tab!=null){
						tab.setCurrentTab(CachedInfo._actionItemTabActivity);
					}
				}else if("CUSTOMPRICING".equalsIgnoreCase(this.tag)){
					QuickmenuTabActivity tab =  	((QuickmenuTabActivity) getActivity());
					if(tab!=null){
						tab.setCurrentTab(CachedInfo._customPricingTabActivity);
					}
				}
				
			}
			
			
			
		}
		
	}
	
	/**
	 * Used when soft status rules exist. Yes goes on to the export confirmation and No does
	 * nothing.
	 */
	private void showWarningAlert(){
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setTitle("Warning");
		String msg = "There are some items that need your attention.  These items can be addressed even after the export.  Do you want to continue to export to MICA cloud anyway?";
		adb.setMessage(Html.fromHtml(msg));
		adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				export();
			}
		});
		
		adb.setNegativeButton("No",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		adb.show();
	}
	@Override
	public void onClick(View v) {

		// Export needs a connection first. While hasHardStop is true the click is ignored without
		// feedback. Any status rules in _alRules lead to the warning dialog, and an empty list
		// exports directly.
		if (v == _btnExport) {
			boolean isInternetConnected = InetConnectionUtils.isInetConnectionAvailable(getActivity());
			if(!isInternetConnected){
				Utils.showToast(getActivity(),"Not connected to internet");
				return;
			}
			if (hasHardStop) {
				return;
			} else {
				if(_alRules!=null && _alRules.size()>0){
					showWarningAlert();
				}else{
					export();
				}
			}
		} else if(v== _btnHome){
			((QuickmenuTabActivity)getActivity()).goToHomeScreen();
		}
	}
	
	
	/**
	 * Applies the dry-out flag and time to every chamber returned for the loss with the "1"
	 * argument, one update per chamber.
	 */
	private void updateDryingChambers(boolean isChecked,String tStamp){
		ArrayList<DryChamber> alChambers = GenericDAO.getDryChambers("1",Utils.getKeyValue("LOSSID"));
		for(DryChamber chamber : alChambers){
			updateDryChamberInfo(chamber.get_guid_tx(),isChecked,tStamp);
		}
	}

	/**
	 * Confirming sets DRYOUTCONFIRM to '1' with the given time, and undoing sets '0' with an empty
	 * DRYOUT_TS. The row is marked dirty, and errors are swallowed.
	 */
	private void updateDryChamberInfo(String guid, boolean isChecked, String tStamp){
		String sql; 
		String flag = "0";
		
		if(isChecked){
			flag = "1";
		}
		
	    if(!isChecked){
	    	tStamp = "";
	    }
		sql = "UPDATE DRY_CHAMBER SET DRYOUTCONFIRM='"+flag+"',DIRTY=1,DRYOUT_TS='"+tStamp+"',UPDATE_USER_ID='"+SupervisorInfo.supervisor_id+"',UPDATE_DT='"+StringUtil.getUTCTime2()+"' WHERE GUID_TX=?";
		DBHelper db = DBInitializer.getDbHelper();
		try {
			db.tryExecuteWithArgs(sql,guid);
		} catch (Throwable th) {
		}
		
	}
	
	
	/**
	 * Turns stored form into display form. Every "T" becomes a space, "%3A" becomes ":" and "-"
	 * becomes "/", so a value like "yyyy-MM-ddTHH%3Amm" becomes "yyyy/MM/dd HH:mm", which is then
	 * reformatted to 12-hour time. If parsing fails, the string from after the replacements is
	 * returned.
	 */
	private String formatdateForDisplay(String tStamp){
		String retStr  = "";
		
		retStr = tStamp.replaceAll("T"," ");
		retStr = retStr.replaceAll("%3A", ":");
		retStr = retStr.replaceAll("-", "/");
		try{
		retStr = DateUtil.formatTo12Hours(DateUtil.convertToDate(retStr));
		}catch(Exception e){
			
		}
		
 		return retStr;
	}
	
	/**
	 * The reverse of formatdateForDisplay: spaces become "T", ":" becomes "%3A" and "/" becomes
	 * "-". No parsing happens, so the input must already be in slash-and-colon form.
	 */
	private String formateDate(String tStamp){
		String retStr  = "";
		
		retStr = tStamp.replaceAll(" ","T");
		retStr = retStr.replaceAll(":","%3A");
		retStr = retStr.replaceAll("/","-");
	
 		return retStr;
	}
	
	/**
	 * Fills the claim and loss labels, but both end hidden whatever the claim number is.
	 */
	private void setLossDetail() { 
		if(StringUtil.isEmpty(_lossDetail.getLossClaimNb())){
			_txtClaim.setVisibility(View.GONE);
		}else{
			_txtClaim.setVisibility(View.VISIBLE);
		}
	    _txtClaim.setText("Claim No :" + _lossDetail.getLossClaimNb());
	    _txtloss.setText("Loss :" + _lossDetail.get_loss_nm());
		_txtClaim.setVisibility(View.GONE);
		_txtloss.setVisibility(View.GONE);
	}
	
	/**
	 * Confirms the export. The S3 upload setting "1" picks LossExportService, and any other value
	 * picks LossExportService_NoS3. A service already exporting, as its static _isExporting flag
	 * shows, gets a retry message instead. Otherwise a claim-connect job that is also service-call
	 * only first gets start and completion dates. The image version is updated, and the service
	 * starts with the loss guid.
	 */
	private void showExportConfirmDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Mica Alert");
		builder.setMessage(R.string.loss_export_alert_message);
		
		builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if("1".equalsIgnoreCase(GenericDAO.getS3UploadConfig())){
					if(!LossExportService._isExporting){
						if(isClaimConnectJob() && isServiceCallJob()){							
							updateStartAndCompletionDate();
						 }					
								Utils.updateImageVersion(Utils.getKeyValue("LOSSID"));
                           	    Intent intent = new Intent(getActivity(),LossExportService.class);
						        intent.putExtra("lossGuid",Utils.getKeyValue("LOSSID"));
						        getActivity().startService(intent);
					}else{
						
						Utils.showToast(getActivity(),"Your previous upload request is in progress.  Retry later");
					}
					
				}else{
				if(!LossExportService_NoS3._isExporting){
					if(isClaimConnectJob() && isServiceCallJob()){
						
						updateStartAndCompletionDate();
					 }
				Utils.updateImageVersion(Utils.getKeyValue("LOSSID"));
           	    Intent intent = new Intent(getActivity(),LossExportService_NoS3.class);
		        intent.putExtra("lossGuid",Utils.getKeyValue("LOSSID"));
		        getActivity().startService(intent);
				}else{
					Utils.showToast(getActivity(),"Your previous upload request is in progress.  Retry later");
				}
				}
			}
		});
		
		builder.setNegativeButton("Cancel", null);
		builder.show();
		
	}
	
	private void export() {
		showExportConfirmDialog();
	}

	
	 /**
	  * Inserts a start date (SD) and a completion date (CC) for the current time, only where that
	  * type has no stored value yet. Existing dates are left as they are.
	  */
	 private   void updateStartAndCompletionDate(){
	
		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1"); 
		String tStamp = StringUtil.getUTCTime2();
		long nowTime  =  Calendar.getInstance().getTimeInMillis();
		String now = StringUtil.formatDateForLossDt((nowTime));
		// Dashes become slashes here, so these rows hold the slash form rather than the "T"/"%3A"
		// storage form made by formateDate.
		now  = now.replaceAll("-","/");
		
		String startDate = GenericDAO.getPadDatesOnType("SD");
		if(StringUtil.isEmpty(startDate)){
			ContentValues cv = new ContentValues();
			String guid = StringUtil.getGuid();
			cv.put("GUID_TX",guid);
			cv.put("NM","Start Date");
			cv.put("TSTAMP", now);
			cv.put("TYPE","SD");
			cv.put("ACTIVE","true");
			cv.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);
			cv.put("CREATION_DT",tStamp);
			cv.put("PARENT_ID_NB",loss.get_guid_tx());
			CustomSQLHelper.insertRowToDates(now,guid,"Start Date","SD","true",SupervisorInfo.supervisor_id,StringUtil.getUTCTime2(),"1",Utils.getKeyValue("LOSSID"),"","","","","");
			 
		}
		
		
		
		String jobCompletionDate = GenericDAO.getPadDatesOnType("CC");
		if(StringUtil.isEmpty(jobCompletionDate)){
			ContentValues cv = new ContentValues();
			String guid = StringUtil.getGuid();
			cv.put("GUID_TX",guid);
			cv.put("NM","Job-Complete%20Confirmed");
			cv.put("TSTAMP", now);
			cv.put("TYPE","CC");
			cv.put("ACTIVE","true");
			cv.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);
			cv.put("CREATION_DT",tStamp);
			cv.put("PARENT_ID_NB",loss.get_guid_tx());
			 CustomSQLHelper.insertRowToDates(now,guid,"Job-Complete%20Confirmed","CC","true",SupervisorInfo.supervisor_id,StringUtil.getUTCTime2(),"1",Utils.getKeyValue("LOSSID"),"","","","","");
			 
		}
	}
	
	
	 private boolean isClaimConnectJob(){
		    return GenericDAO.isClaimConnectJob(Utils.getKeyValue("LOSSID"));
	}
	 
	 private boolean isServiceCallJob() {
			return GenericDAO.isServiceCallOnlyJob(Utils.getKeyValue("LOSSID"));
		}
	 
	 
	/**
	 * On the initial press it opens the date-time popup for the touched field and consumes the
	 * event. Job-complete uses the COMPDT minimum-date range and message, dry-out uses DRYOUTDT,
	 * and next visit gets 0 and an empty message. Other actions fall through as unhandled.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int minDateToAllow = 0;
		String  msg="";
		EditText et = (EditText)v;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(et == _etJobCompleteDate){
				minDateToAllow = GenericDAO.getAllowedMinDateRange("COMPDT");
				msg = GenericDAO.getAllowedMinDateRangeMessage("COMPDT");
			}else if(et == _etDoDate){
				minDateToAllow =GenericDAO.getAllowedMinDateRange("DRYOUTDT");
				msg = GenericDAO.getAllowedMinDateRangeMessage("DRYOUTDT");
			}
			DateTimePopup dtPopup = new DateTimePopup(this,et,minDateToAllow,msg);
			dtPopup.show();
			return true;
		}
		return false;
	}
	
	/**
	 * Stores the fetched rules in _alRules as well as returning them, so the export check and row
	 * clicks see the same list.
	 */
	private ArrayList<Rules> getStatusRules() {
		return _alRules = GenericDAO.getRuleStatusList(getActivity(), true);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int arg2,long arg3) {
		
		try {
			QuickmenuTabActivity tab = ((QuickmenuTabActivity) getActivity());
			// The row position is the index into _alRules. A form code outside TEXTCODE maps to
			// NONE and does nothing, and any exception is printed and ignored.
			switch (gettextCode(_alRules.get(arg2).get_formCode())) {
			case INSM:
				Intent intent = new Intent(getActivity(),EditLossActivity.class);
				intent.putExtra("LossGuId", Utils.getKeyValue("LOSSID"));
				intent.putExtra("Mode", "Edit");
				Utils.changeActivity(getActivity(), intent);
				break;
			case MIPI:
			case LBPI:
			case PICTURE:
				if (tab != null)
					tab.setCurrentTab(CachedInfo._picTabActivity);
				break;
			case NTMG:
				if (tab != null)
					tab.setCurrentTab(CachedInfo._notesTabActivity);
				break;
			case SVDT:
			case ICDM:
			case DT:
				if (tab != null)
					tab.setCurrentTab(CachedInfo._datesTabActivity);
				break;
			case CTCL:
				if (tab != null)
					tab.setCurrentTab(CachedInfo._waterDamageActivity);
				break;
			case FORMS:
				if (tab != null)
					tab.setCurrentTab(CachedInfo._woAuthTabActivity);
				break;
			case EQP:
				if (tab != null)
					tab.setCurrentTab(CachedInfo._equipmentTabActivity);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private enum TEXTCODE {
		PREDEFINED, MIPI, INSM, SVDT, NTMG, LBPI, MMPS, CTCL, NOAT, ICDM, FORMS, NONE, PICTURE, WORKAUTH, AI, ACTITEM, DT,EQP;
	}
	
	/**
	 * isMember compares names case-insensitively after trimming, but valueOf uses the code exactly
	 * as given. A code differing in case or padding therefore throws IllegalArgumentException,
	 * which onItemClick catches.
	 */
	private TEXTCODE gettextCode(String formCode) {
		if (!isMember(formCode.toUpperCase().trim())) {
			return TEXTCODE.NONE;
		} else
			return (TEXTCODE.valueOf(formCode)!=null?TEXTCODE.valueOf(formCode):TEXTCODE.NONE);
	}

	private boolean isMember(String s) {
		for (TEXTCODE op : TEXTCODE.values()) {
			if (op.name().equalsIgnoreCase(s))
				return true;
		}
		
		return false;
	}
	

	/**
	 * Only the stored display metrics are refreshed on rotation, so later popups size against the
	 * new width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setLayout();
	}
	
	private void setLayout(){
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	boolean hasAlerts = false;
	/**
	 * Opens the single-alert note editor with any stored note for that alert's loss, compliance,
	 * item and trip, and passes null when none exists.
	 */
	private void showComplianceNotePopup(ComplianceAlerts rule) {
		ComplianceNotes cn = GenericDAO.getComplianceNotes(Utils.getKeyValue("LOSSID"), rule.getComplianceId(), rule.getComplianceType(), rule.getItemId(), rule.getItemType(),StringUtil.toString(rule.getTripId()));
		
		new NotesPopup(this, cn, rule.getComplianceId(), rule.getComplianceType(), rule.getItemId(), rule.getItemType(),rule.getTripId()).show();
	}
	
	
	/**
	 * Macro texts for the compliance type shown in the latest note popup. All macro buttons of
	 * that popup read this shared array.
	 */
	private String noteMacro[];
	/**
	 * Dispatches the six save and clear buttons by identity. Saves of next visit and job complete,
	 * and clears of next visit and job complete, go straight to their date methods. Dry-out save
	 * and clear go through SLA and confirmation steps.
	 */
	class SaveAndClearHandler implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(v==_btnSaveNxtSch){
				upddateNextScheduleData();
				Utils.showToast(getActivity(),"Data Saved.");
			}else if(v==_btnClrNxtSch){
				if(StringUtil.isEmpty(_etNxtScheduleDt.getText().toString())){
					Utils.showToast(getActivity(),"Nothing to clear.");
					return;
				}
				deactivateDate("SN");
			}else if(v==_btnSaveDo){
				String tStamp =_etDoDate.getText().toString();
				if(StringUtil.isEmpty(tStamp)){
					// createLossDConfirmedDateRecord returns at once when the field is empty, so
					// this call writes nothing.
					createLossDConfirmedDateRecord(Utils.getKeyValue("LOSSID"),false);
					return;
				}
				SlaRules sla = GenericDAO.getSlaRules("BACKDATE","DD");
				if(sla!=null){
					sla.validateOneDate(_etDoDate.getText().toString());
					if(!sla.isValid()){
						if("1".equalsIgnoreCase(sla.getNoteReqired())){
						showDryOutSlaPopup("DD");
						}else{
							showHardStopPopup("DD","BACKDATE");
						}
					}else{
						updateDryOutData();
					}
					
				}else{
				
					updateDryOutData();
				}
			}else if(v==_btnClrDo){
				// The undo prompt appears only when a DD record exists under the "1" condition.
				// Without one the user is asked to confirm dry-out first.
				if(GenericDAO.isDryOutConfirmRecordExists("DD",Utils.getKeyValue("LOSSID"),"1")){
					showConfirmDialog(Utils.getKeyValue("LOSSID"),false,"");
				}
				else
					{
					Utils.showToast(getActivity(), "You should first confirm dry out to undo.");
				}
			}else if(v== _btnSaveJbCnf){
				updateJobCompleteData();
			}else if(v== _btnClrJbCnf){
				if(StringUtil.isEmpty(_etJobCompleteDate.getText().toString())){
					Utils.showToast(getActivity(),"Nothing to clear.");
					return;
				}
				deactivateDate("CC");
				Utils.showToast(getActivity(),"Data Saved.");
			}
		}
		
		/**
		 * Rejects a dry-out time earlier than the first time in the equipment start-time or
		 * stop-time lists returned for that date. For example, equipment started at 10:00 and
		 * dry-out at 09:00 gives a toast and no save. After that, the moisture goal of the latest
		 * trip on the final trip date decides between a required-comment prompt and the plain
		 * confirm dialog.
		 */
		private void updateDryOutData(){
			final String doDateText=_etDoDate.getText().toString();
			final Date doDate=DateUtil.convertToDate(doDateText);
			final ArrayList<String> times=GenericDAO.getEquipmentMinStartTime(doDate);
			if(times!=null && !times.isEmpty()){
				String ts=times.get(0);
				final Date startTime=DateUtil.convertToDate(ts);
				if(doDate.before(startTime)){
					String msg="The start time ("+DateUtil.formatTo12Hrs(DateUtil.convertToDate(ts))+") of equipment cannot be after dry-out time ("+DateUtil.formatTo12Hrs(DateUtil.convertToDate(doDateText))+")";
					Utils.showToast(getActivity(), msg);
					return;
				}
			}
			
			final ArrayList<String> stopTimes=GenericDAO.getEquipmentMaxStopTime(doDate);
			if(stopTimes!=null && !stopTimes.isEmpty()){
				String ts=stopTimes.get(0);
				final Date stopTime=DateUtil.convertToDate(ts);
				if(doDate.before(stopTime)){
					String msg="The stop time ("+DateUtil.formatTo12Hrs(DateUtil.convertToDate(ts))+") of equipment cannot be after dry-out time ("+DateUtil.formatTo12Hrs(DateUtil.convertToDate(doDateText))+")";
					Utils.showToast(getActivity(), msg);
					return;
				}
			}
			
			  // The final trip's latest date picks the trip id used to decide whether moisture
			  // goals were met.
			  String tripDate  = MitigationExceptionUtils.getMaxDateForFinalTrip();
			  int tripId =  MitigationExceptionUtils.getLatestTrip(tripDate);
				boolean isMoistureGoalReached = MitigationExceptionUtils.isMoistureGoalAttained(tripId);
				if(!isMoistureGoalReached){
					showCommentPopup();
				}else{
					showConfirmDialog(Utils.getKeyValue("LOSSID"),true,"");
				}
		
		}
		
		/**
		 * Same layout as the completion SLA popup. Save with a comment runs updateDryOutData,
		 * which may still reject the time or open more dialogs. The comment is then stored under
		 * the rule id whatever that outcome is.
		 */
		private void showDryOutSlaPopup(final String code){
			dm = UIUtils.getDisplayMetrics(getActivity());
			final Dialog dlg = new Dialog(getActivity());
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(R.layout.datecommentpopup2);
			dlg.setCanceledOnTouchOutside(false);
			LinearLayout layout = (LinearLayout) dlg.findViewById(R.id.lnrDataRows);
			layout.removeAllViews();
			final String msg = GenericDAO.getSlaRuleMessage(code,"BACKDATE");
			final TextView tv = new TextView(getActivity());
			final TableRow temprow = new TableRow(getActivity());
			temprow.setBackgroundColor(getResources().getColor(R.color.ltblack));
			temprow.addView(tv);
			tv.setText(msg);
			tv.setTextColor(getResources().getColor(R.color.yellow));
			layout.addView(temprow);
			final EditText et = new EditText(getActivity());
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((dm.widthPixels * 2) / 3, Utils.convertDpeqvPix(getActivity(), 50));
			lp1.setMargins(Utils.convertDpeqvPix(getActivity(), 10),
					Utils.convertDpeqvPix(getActivity(), 15),
					Utils.convertDpeqvPix(getActivity(), 10), 0);
			temprow.setLayoutParams(lp1);
		    tv.setPadding(Utils.convertDpeqvPix(getActivity(),10),
					Utils.convertDpeqvPix(getActivity(), 10),
					Utils.convertDpeqvPix(getActivity(), 10),
					Utils.convertDpeqvPix(getActivity(), 0));
			et.setHint("Comment Required");
			TableRow temprow2 = new TableRow(getActivity());
			temprow2.addView(et);
			temprow2.setLayoutParams(lp1);
			layout.addView(temprow2);
			Button btnHome = (Button) dlg.findViewById(R.id.imageView1);
			btnHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(dlg.getCurrentFocus().getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
						dlg.dismiss();
					
				}
			});
			
			Button btnSave = (Button) dlg.findViewById(R.id.imageView2);
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!StringUtil.isEmpty(et.getText().toString())){
					
						updateDryOutData();
						SlaRules sla = GenericDAO.getSlaRules("BACKDATE",code);
						Utils.createComments(et.getText().toString(), sla.getRuleId(),code);
						 _padGuid = "";
						slaflags[0] = 0;
					}else{
						Utils.showToast(getActivity(),"Comments are required");
					}
					
						dlg.dismiss();
				
				}
			});
			dlg.show();
		}
		
		
		
		/**
		 * A non-empty comment goes on to the confirm dialog, which stores it as the moisture-goal
		 * comment once dry-out is confirmed. An empty one only shows a toast.
		 */
		private void showCommentPopup(){
			final EditText tv = new EditText(getActivity());
			
			AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
			
			adb.setMessage("Moisture Mapping goals are not met. Please provide a comment (Required)"); 
			adb.setView(tv);
			adb.setPositiveButton("Ok",
					
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						     if(!StringUtil.isEmpty(tv.getText().toString())){
						    	 showConfirmDialog(Utils.getKeyValue("LOSSID"),true,tv.getText().toString());
						    }else{
						    	 Utils.showToast(getActivity(),"Comments are required.");
						     }
						}
					}
					
			); 
			adb.setNegativeButton("Cancel", null);
			adb.show();
		
		}
	}
	 
	/**
	 * Builds one comment box per alert, each tagged with its alert and prefilled from any stored
	 * note. The macro and copy rows appear only for more than one alert. Save walks every box:
	 * non-empty text inserts a new COMPNT note with the given trip id or updates the existing
	 * note's text, and each save touches the loss timestamp. Finally the status list is rebuilt so
	 * note icons refresh.
	 */
	private void showComplianceNotePopup2(ArrayList<ComplianceAlerts> alCompAlerts,final String statusMsg,final String tripId){
		dm = UIUtils.getDisplayMetrics(getActivity());
		final Dialog dlg = new Dialog(getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.compliancenotepopup);
		dlg.setCanceledOnTouchOutside(false);
		LinearLayout layout = (LinearLayout) dlg.findViewById(R.id.lnrDataRows);
		layout.removeAllViews();
		 // The field is replaced for each popup, so the copy dialog and the save loop act on this
		 // popup's boxes only.
		 alEtCommentBox = new ArrayList<EditText>();
		
		((TextView)dlg.findViewById(R.id.textView1)).setText(Html.fromHtml(statusMsg));
		
			int size = alCompAlerts.size();
			TableRow macroRow  = (TableRow)dlg.findViewById(R.id.tableRow31);
			TableRow copyRow = (TableRow)dlg.findViewById(R.id.tableRow32);
			macroRow.setVisibility(View.GONE);
			copyRow.setVisibility(View.GONE);
			final EditText etComment = (EditText)dlg.findViewById(R.id.editText1);
			Button btnMacro = (Button)dlg.findViewById(R.id.button1);
			btnMacro.setVisibility(View.INVISIBLE);
			Button btnCopy = (Button)dlg.findViewById(R.id.button2);
			btnCopy.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showCopyPopup(alEtCommentBox,etComment);
				}
			});
			
			
			
			if(size>1){
				macroRow.setVisibility(View.VISIBLE);
				copyRow.setVisibility(View.VISIBLE);
			}
			try{
				// Macros are loaded for "COMPLIANCE_" plus the first alert's compliance type. A
				// failure leaves the macros from the previous popup in place.
				noteMacro = GenericDAO.getNoteMacro("COMPLIANCE_"+alCompAlerts.get(0).getComplianceType());
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			btnMacro.setOnClickListener(macroBtnClkListener);
			btnMacro.setTag(etComment);
			
			if(noteMacro==null || noteMacro.length<=0){
				btnMacro.setVisibility(View.GONE);
			}else{
				btnMacro.setVisibility(View.VISIBLE);
			}
			
			
			for(int i=0;i<size;i++){
				TextView tv = new TextView(getActivity());
				TableRow temprow = new TableRow(getActivity());
				temprow.setBackgroundColor(getResources().getColor(R.color.ltblack));
				temprow.addView(tv);
				tv.setText((alCompAlerts.get(i)).getStatusMessage());
				tv.setTextColor(getResources().getColor(R.color.yellow));
					
				layout.addView(temprow);
				final EditText et = new EditText(getActivity());
				et.setTag(alCompAlerts.get(i));
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((dm.widthPixels * 2) / 3, Utils.convertDpeqvPix(getActivity(), 50));
				lp1.setMargins(Utils.convertDpeqvPix(getActivity(), 10),
						Utils.convertDpeqvPix(getActivity(), 15),
						Utils.convertDpeqvPix(getActivity(), 10), 0);
				temprow.setLayoutParams(lp1);
				tv.setPadding(Utils.convertDpeqvPix(getActivity(),10),
						Utils.convertDpeqvPix(getActivity(), 10),
						Utils.convertDpeqvPix(getActivity(), 10),
						Utils.convertDpeqvPix(getActivity(), 0));
				alEtCommentBox.add(et);
				et.setHint("Comment Required");
				TableRow temprow2 = new TableRow(getActivity());
				temprow2.addView(et);
				Button btnMacroCompliance  = new Button(getActivity());
				btnMacroCompliance.setText("Macro");
				temprow2.addView(btnMacroCompliance);
				temprow2.setLayoutParams(lp1);
				layout.addView(temprow2);
				// The comment box takes the row width less 100 dp, and the macro button takes the
				// 100 dp. For example, with 1200 pixels of width and 2 pixels per dp, the box is
				// 800 minus 200, which is 600 pixels.
				int width = (dm.widthPixels * 2) / 3 - Utils.convertDpeqvPix(getActivity(), 100);
				int height = Utils.convertDpeqvPix(getActivity(), 50);
				et.setLayoutParams(new TableRow.LayoutParams(width, height));
				width = Utils.convertDpeqvPix(getActivity(), 100);
				height = Utils.convertDpeqvPix(getActivity(), 50);
				btnMacroCompliance.setLayoutParams(new TableRow.LayoutParams(width,height));
				btnMacroCompliance.setTag(et);
				
				ComplianceNotes cn = GenericDAO.getComplianceNotes(Utils.getKeyValue("LOSSID"), alCompAlerts.get(i).getComplianceId(), alCompAlerts.get(i).getComplianceType(), alCompAlerts.get(i).getItemId(), alCompAlerts.get(i).getItemType(), StringUtil.toString(alCompAlerts.get(i).getTripId()));
				
				btnMacroCompliance.setOnClickListener(macroBtnClkListener);
				
				if(this.noteMacro==null || this.noteMacro.length<=0){
					btnMacroCompliance.setVisibility(View.GONE);
				}else{
					btnMacroCompliance.setVisibility(View.VISIBLE);
				}
				if (cn != null) {
					
					 String note = cn.getNote();
					 // Stored notes hold escaped characters. "%26#xA;" becomes a space, "%26lt;"
					 // becomes "<" and "%26gt;" becomes ">" before display.
					 note = note.replaceAll("%26#xA;"," ");
					 note = note.replaceAll("%26lt;","<");
					 note = note.replaceAll("%26gt;",">");

					et.setText(note);
				}
			}
			Button btnHome = (Button) dlg.findViewById(R.id.imageView1);
			btnHome.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(dlg.getCurrentFocus().getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
						dlg.dismiss();
						
				
				}
			});
			Button btnSave = (Button) dlg.findViewById(R.id.imageView2);
			btnSave.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					for(EditText etCmnt:alEtCommentBox){
					
					if(!StringUtil.isEmpty(etCmnt.getText().toString())){
						ComplianceAlerts ca1 = (ComplianceAlerts)etCmnt.getTag();
						
						
							ComplianceNotes cn = GenericDAO.getComplianceNotes(Utils.getKeyValue("LOSSID"), ca1.getComplianceId(), ca1.getComplianceType(), ca1.getItemId(), ca1.getItemType(), StringUtil.toString(ca1.getTripId()));
							if (cn == null) {
								ContentValues cv = new ContentValues();
								cv.put("NoteId", StringUtil.getGuid());
								cv.put("ProjectId", Utils.getKeyValue("LOSSID"));
								cv.put("ComplianceId", ca1.getComplianceId());
								cv.put("COMPLIANCETYPE", ca1.getComplianceType());
								cv.put("Note", etCmnt.getText().toString());
								cv.put("Active", true);
								cv.put("CreatedBy", SupervisorInfo.supervisor_name);
								cv.put("CreatedOn", StringUtil.getUTCTime2());
								// The display name is first plus last name, trimmed. It falls back
								// to supervisor_name when both are empty, while CreatedBy always
								// stores supervisor_name.
								String supName = StringUtil.toString(SupervisorInfo.supervisor_first_name) + " "
										+ StringUtil.toString(SupervisorInfo.supervisor_last_name);
								supName = supName.trim();
								if (StringUtil.isEmpty(supName)) {
									supName = SupervisorInfo.supervisor_name;
								}
								cv.put("CreatedBy", SupervisorInfo.supervisor_name);
								cv.put("CreatedName", supName);
								cv.put("ItemType", ca1.getItemType());
								cv.put("ItemId", ca1.getItemId());
								cv.put("TRIPID", tripId);
								cv.put("NoteType","COMPNT");
								String noteGuid = StringUtil.getGuid();
								CustomSQLHelper.insertRowToComplianceNotes(noteGuid,Utils.getKeyValue("LOSSID"), ca1.getComplianceId(), ca1.getComplianceType(), etCmnt.getText().toString(), "1", SupervisorInfo.supervisor_name, StringUtil.getUTCTime2(), supName, ca1.getItemType(), ca1.getItemId(),tripId,"COMPNT");
								
								
								
							} else {
								ContentValues cv = new ContentValues();
								cv.put("Note", etCmnt.getText().toString());
								try {
									DBHelper dbHelper = DBInitializer.getDbHelper();
									// An existing note only has its text replaced, and update
									// errors are swallowed.
									dbHelper.updateRow2("ComplianceNotes", cv,"NoteId=?", cn.getNoteId());
								} catch (Throwable e) {
								}

							}
						Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
					
					}
				}
					try {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(dlg.getCurrentFocus().getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
						dlg.dismiss();
				
						// The rebuild runs after the dismiss, so the alert rows show the new
						// note-available icons.
						setStatusRuleList();
				
				}
			});
			
			try {
				
				dlg.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			} catch (Exception e) {

				e.printStackTrace();
			}
			dlg.show();
		

	}

	/**
	 * Yes copies the top comment into every box, replacing any text. No copies it only into empty
	 * boxes. An empty top comment changes nothing, and both branches iterate the field list built
	 * by the current popup.
	 */
	private void showCopyPopup(final ArrayList<EditText> alEtCommentBox, final EditText  etComment) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this.getActivity());

		adb.setTitle("Warning");
		adb.setMessage("Overwrite existing comments if any");

		adb.setPositiveButton("Yes",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(!StringUtil.isEmpty(etComment.getText().toString())){
						for(EditText etCmnt:ExportActivity.this.alEtCommentBox){
							etCmnt.setText(etComment.getText().toString());
							
						}
						
					}
				}
			});
		adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(!StringUtil.isEmpty(etComment.getText().toString())){
					for(EditText etCmnt:ExportActivity.this.alEtCommentBox){
						if(StringUtil.isEmpty(etCmnt.getText().toString())){
							etCmnt.setText(etComment.getText().toString());
						}
					}
					
				}
			}
		});
		adb.show();
		
	}
	
	ArrayList<EditText> alEtCommentBox;
	/**
	 * Each macro button carries its target EditText as its tag, so one listener serves all the
	 * buttons.
	 */
	class MacroButtonClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			EditText et = (EditText)((Button)v).getTag();
			ExportActivity.this.showMacroPopup(et);
		}
		
	}
	private void showMacroPopup(final EditText et) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setItems(noteMacro, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					 // The chosen macro is appended to the box's current text rather than
					 // replacing it.
					 et.setText(et.getText() + noteMacro[which]);
				}
		    });
			
			adb.show();
		
	}

	/**
	 * Reads the groups and children arrays directly, so they must not change while this adapter is
	 * attached. Ids are plain positions.
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return children[groupPosition][childPosition];
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return children[groupPosition].length;
		}

		public TextView getGenericView() {
			// The row height of 70 and the paddings are raw pixels, not dp.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 70);
			TextView textView = new TextView(getActivity());
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setLayoutParams(lp);
			textView.setTextSize(14);
			textView.setPadding(36, 0, 0, 0);
			return textView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			TextView textView = getGenericView();
			textView.setText(getChild(groupPosition, childPosition).toString());
			textView.setTextColor(getResources().getColor(R.color.listitemscolor));
			textView.setPadding(70, 0, 0, 0);
			return textView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// With no groups an empty string is returned instead of indexing a null array.
			if (getGroupCount() > 0) {
				return groups[groupPosition];
			}
			return "";
		}

		@Override
		public int getGroupCount() {
			return groups == null ? 0 : groups.length;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TextView textView = getGenericView();
			textView.setText(getGroup(groupPosition).toString());
			textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			textView.setTextColor(Color.RED);
			textView.setTextSize(16);
			textView.setPadding(50, 0, 0, 0);
			return textView;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
