/*
 * Shows an editable notes dialog in two forms: a picture or pricing note editor hosted by a
 * fragment or activity, and a compliance note editor for an ExportActivity parent. onCreate loads
 * the layout, wires the buttons and fills the text from either the passed note or the
 * ComplianceNotes bean. It locks the text when the picture has external info. Save depends on the
 * host: compliance notes are inserted or updated and the parent's rule list refreshed, Edit-mode
 * picture notes are written to LOSSPIC, and CustomPricingHome hosts receive the text through their
 * own map or loadNotes. Speech input fills the text with the first recognition result.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.AllPicFragment;
import com.fenrotix.mitigation.CustomPricingHome;
import com.fenrotix.mitigation.ExportActivity;
import com.fenrotix.mitigation.PictureFragmentActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.ComplianceNotes;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.data.PhotosDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class NotesPopup extends Dialog implements android.view.View.OnClickListener
{
	public EditText _etNotes;
	private Button _btnCancel;
    private Button _btnSave;
    private Fragment _parent;
    private ImageView _ivSpeech;
    private String _notes;
    private String guId;
    private String _mode;
    private Button _btnMacro;
    /**
     * Macro phrases for the pick list; stays null unless the compliance constructor runs with an
     * ExportActivity parent, so the macro button is hidden for every other host.
     */
    private String[] noteMacro;
	private ComplianceNotes _clNotes;
	private String _complianceId,_complianceType,_itemId,_itemType,_tripId;
    /**
     * Runtime class of the host, compared by identity in onClick, so only an exact
     * CustomPricingHome matches and subclasses take the picture path; the compliance constructor
     * leaves it null.
     */
    Class<?> className;
	public NotesPopup (Fragment fragment,String guid,String notes,String mode){
		super(fragment.getActivity());
		this._notes = notes;
		this.guId = guid;
		this._mode = mode;
		this._parent = fragment;
		className=fragment.getClass();
	}

	/** Picture-note form for an Activity host (PictureModule). */
	public NotesPopup (Activity act,String guid,String notes,String mode){
		super(act);
		this._notes = notes;
		this.guId = guid;
		this._mode = mode;
		className=act.getClass();
		setOwnerActivity(act);
	}

	//custom constructor
	public NotesPopup (Fragment fragment,ComplianceNotes clNotes,String complianceId,String complianceType,String itemId,String itemType,String tripId){
		super(fragment.getActivity());
		this._parent = fragment;
		this._clNotes =clNotes;
		this._complianceId = complianceId;
		this._complianceType=complianceType;
		this._itemId = itemId;
		this._itemType = itemType;
		this._tripId = tripId;

		// Macros are loaded here, before onCreate, because initialize reads noteMacro to decide
		// the macro button's visibility.
		if(fragment instanceof ExportActivity){
			noteMacro  = GenericDAO.getNoteMacro("COMPLIANCE_NOTE");
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notespopupcustompricing);
		setTitle("Notes");
		initialize();
		attachListener();
		// The compliance text comes from the bean; every other host uses the note string passed to
		// the constructor.
		if(_parent instanceof ExportActivity){
			setComplianceNotes();
		}else{
			this.setNotes(_notes);
		}

        // A non-null external picture record for the current loss and this GUID switches the
        // dialog to read-only.
        if(PhotosDAO.getExternalPictureInfo(Utils.getKeyValue("LOSSID"), guId) != null){
            makeNoteNonEditable();
        }
		Utils.closeSoftKeyBoard(this, _etNotes);
	}
	
	/**
	 * Read-only mode hides Save and Macro and relabels Cancel as OK, so the only action left is
	 * closing.
	 */
	private void makeNoteNonEditable(){
		_btnSave.setVisibility(View.GONE);
		_btnMacro.setVisibility(View.GONE);
		_btnCancel.setText(R.string.button_ok);
		_etNotes.setInputType(InputType.TYPE_NULL);
		_etNotes.setTextIsSelectable(true);
		// Swallowing every key blocks hardware-keyboard edits that TYPE_NULL alone would not stop,
		// while the text stays selectable for copying.
		_etNotes.setOnKeyListener(new View.OnKeyListener() {           
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return true;   
            }
         });
	}
	private void setComplianceNotes(){
		if(_clNotes!=null ){
			_notes = _clNotes.getNote();
			this.setNotes(_notes);
		}		
	}

	private void attachListener(){
		_btnSave.setOnClickListener(this);
        _btnCancel.setOnClickListener(this);
	}
	private void setNotes(String notes){
        String temp;
		if(!StringUtil.isEmpty(notes)){
                    // The order matters. "%26quot;" must run before "%26", and "%26" before
                    // "&lt;", so "x%26lt;y" becomes "x&lt;y" and then "x<y".
                    temp = notes.replaceAll("%26quot;", "'")
                                .replaceAll("%3C", "<").replaceAll("%3E", ">")
                                .replaceAll("%26", "&").replaceAll("&lt;","<")
                                .replaceAll("&gt;", ">").replaceAll("&#xA;","\n");
                    _etNotes.setText(temp);
		}
	}
	private void initialize(){
		_etNotes = (EditText)findViewById(R.id.editNotes);
		_etNotes.setGravity(Gravity.TOP|Gravity.LEFT);
		_btnSave = (Button) findViewById(R.id.btnSave);
		_btnCancel = (Button) findViewById(R.id.btnCancel);
		_ivSpeech=(ImageView)findViewById( R.id.imgSpToText1 );
		_ivSpeech.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				startSpeechRecognition();
				
			}
		});
		_btnMacro = (Button)findViewById(R.id.btnMacro);
		_btnMacro.setVisibility(View.GONE);
		// The macro button is shown only for a non-empty macro list, which in practice means an
		// ExportActivity host.
		if(noteMacro!=null && noteMacro.length>0){
			_btnMacro.setVisibility(View.VISIBLE);
		}
        _btnMacro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickList(_etNotes);
            }
        });
		_btnSave.setText("Save");
	}
	
	/**
	 * The chosen macro is appended to the existing text rather than replacing it; the builder uses
	 * the parent fragment's activity, so this needs a fragment host.
	 */
	private void showPickList(final EditText et){
		AlertDialog.Builder b = new AlertDialog.Builder(_parent.getActivity());
	    b.setItems(noteMacro, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            et.setText(et.getText()+noteMacro[which]);            
	        }
	    });
	    b.show();
	}
	/**
	 * Only the first matching row is examined: alert level "2" always requires a note; otherwise
	 * ValidateWithNote decides. For example ALERTLEVEL "1" with ValidateWithNote "0" returns
	 * false.
	 */
	private boolean isValidatonRequired(){
		Cursor cursor = null;
		try{

			String[] params=new String[]{_complianceId, _complianceType};
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT ALERTLEVEL,ValidateWithNote FROM ProgramCompliance WHERE COMPLIANCEID=? AND COMPLIANCETYPE=?", params);
			while(cursor.moveToNext()){
				String alertLevel=cursor.getString(0);
				String noteValidation=cursor.getString(1);
				if("2".equalsIgnoreCase(alertLevel)){
					return true;
				}
				else{
                                    //Notes validation accepts 1 and TRUE
                                    if("1".equalsIgnoreCase(noteValidation))
                                        return true;
                                    else if("TRUE".equalsIgnoreCase(noteValidation))
                                        return true;
                                    else
                                        return false;
				}
			}
			// No matching row, or any error below, defaults to requiring a note.
			return true;
		}
		catch(Throwable t){
			t.printStackTrace();
			return true;
		}
		finally{
			GenericDAO.closeCursor(cursor);
		}
	}
	/**
	 * When a note is required, empty text shows a toast and keeps the dialog open; when it is not,
	 * empty text just refreshes the parent and closes without writing anything.
	 */
	private void saveComplianceNotes(){
		if(isValidatonRequired()){
			if(!StringUtil.isEmpty(_etNotes.getText().toString())){
				// A null bean means no note exists yet, so a new row is inserted; otherwise the
				// existing row is updated by its NoteId.
				if(_clNotes==null){
					this.createComplianceNotes();
				}
				else{
					this.updateComplianceNotes();
				}
				// The loss timestamp is touched only on this required-note path.
				Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
				((ExportActivity)_parent).setStatusRuleList();
				this.dismiss();
			}
			else{
				Utils.showToast(_parent.getActivity(), "Notes required");
			}
		}
		else{
			if(!StringUtil.isEmpty(_etNotes.getText().toString())){
				if(_clNotes==null){
					this.createComplianceNotes();
				}
				else{
					this.updateComplianceNotes();
				}
				((ExportActivity)_parent).setStatusRuleList();
				this.dismiss();
			}
			else{
				((ExportActivity)_parent).setStatusRuleList();
				this.dismiss();
			}
		}
	}
	private void createComplianceNotes(){
		ContentValues cv = new ContentValues();
		cv.put("NoteId", StringUtil.getGuid());
		cv.put("ProjectId", Utils.getKeyValue("LOSSID"));
		cv.put("ComplianceId", _complianceId);
		cv.put("COMPLIANCETYPE", _complianceType);
		cv.put("Note", _etNotes.getText().toString());
		cv.put("Active", Boolean.valueOf(true));
		cv.put("CreatedBy", SupervisorInfo.supervisor_id);
		cv.put("CreatedOn", StringUtil.getUTCTime2());
		cv.put("CreatedName", SupervisorInfo.supervisor_name);
		cv.put("ItemType", _itemType);
		cv.put("ItemId", _itemId);
		cv.put("TRIPID", _tripId);
		
		// The stored row gets a fresh GUID and Active is saved as "1", the value getComplianceNotes reads as active.
		CustomSQLHelper.insertRowToComplianceNotes(StringUtil.getGuid(), Utils.getKeyValue("LOSSID"), _complianceId, _complianceType, _etNotes.getText().toString(), "1", SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(),SupervisorInfo.supervisor_name, _itemType, _itemId ,_tripId,"");
		
	}
	/**
	 * Changes only the Note column of the row matching the bean's NoteId; any database error is
	 * silently ignored, and the dialog still closes.
	 */
	private void updateComplianceNotes(){
		ContentValues cv = new ContentValues();
		cv.put("Note", _etNotes.getText().toString());
		try{
		DBInitializer.getDbHelper().updateRow2("ComplianceNotes", cv, "NoteId=?", _clNotes.getNoteId());
		}catch(Throwable t){}
	}
	/**
	 * Save is routed first by parent type, then by mode; Cancel simply closes. Both paths call
	 * dismiss and then cancel.
	 */
	public void onClick(View v) {
		if (v == _btnSave){
			if(_parent instanceof ExportActivity){
				saveComplianceNotes();
				return;
			}
			else if("Edit".equalsIgnoreCase(_mode)){
				
				// In Edit mode a CustomPricingHome keeps the text in its own map keyed by GUID;
				// any other host writes it straight to LOSSPIC.
				if(className==CustomPricingHome.class){
					((CustomPricingHome)_parent)._hMapNotes.put(guId,_etNotes.getText().toString());
				}else{
					updateLossPicNotes(_etNotes.getText().toString());
				}
				try{
					// Hiding the keyboard can fail, for example when nothing has focus or there is
					// no parent fragment; the exception is logged and closing continues.
					InputMethodManager imm = (InputMethodManager) _parent.getActivity().getSystemService(_parent.getActivity().INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}catch(Exception e){ e.printStackTrace();}
				NotesPopup.this.dismiss();
				this.cancel();	
				
				
			}else{
				// Outside Edit mode only a CustomPricingHome host receives the text, through
				// loadNotes; for other hosts the dialog just closes.
				if(className==CustomPricingHome.class){
					((CustomPricingHome)_parent).loadNotes(guId,_etNotes.getText().toString());
				}

			
				try{
				InputMethodManager imm = (InputMethodManager) _parent.getActivity().getSystemService(_parent.getActivity().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}catch(Exception e){ e.printStackTrace();}
				NotesPopup.this.dismiss();
				this.cancel();	
			}
			dispose();			
			 // Picture hosts redraw their grid so the changed note shows; any failure here is
			 // ignored.
			 try{
				 if(_parent instanceof PictureFragmentActivity){
					 PictureFragmentActivity.logFrag.showPicturesInGridView();
				 }
				 else if(_parent instanceof AllPicFragment){
					 ((AllPicFragment)_parent).showPicturesInGridView();
				 }
			 }
			 catch(Throwable t){}
			
		} else if (v == _btnCancel){
				this.dismiss();
				this.cancel();	
				dispose();
		} 	
	}
	
	/**
	 * Stores the note on the active picture row for the current loss and resets both upload flags
	 * to 0.
	 */
	private void updateLossPicNotes(String notes){
		ContentValues cv = new ContentValues();
		cv.put("NOTE", notes);
		cv.put("isuploaded", "0");
		// The stored version is bumped by one, e.g. version 3 becomes 4.
		int version=GenericDAO.getPictureVersion(guId)+1;
		cv.put("VERSION", version);
		cv.put("CLOUD_UPLOAD_STATUS", 0);
		// Counts as active when ACTIVE is null, '1' or any casing of 'TRUE'.
		DBInitializer.getDbHelper().updateRow2("LOSSPIC", cv, "GUID_TX=? AND LOSS_GUID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')", guId, Utils.getKeyValue("LOSSID"));
		Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
		
	}
	
	private void dispose(){
	}

	private void startSpeechRecognition() {
	 	Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	 	speech.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	 	speech.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
	 	try {
	 		// The parent fragment, or the host activity when there is none, starts recognition
	 		// with request code 1. If no activity can handle it, a toast is shown instead.
	 		if(_parent!=null)
	 			_parent.startActivityForResult(speech,1);
	 		else
	 			getOwnerActivity().startActivityForResult(speech,1);
	 	}
	 	catch (Exception e) { 
	 		Toast.makeText(getContext(), "Opps! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show(); 
	 	}
	}

	/**
	 * Only a successful result with data is used; the first recognition match replaces the whole
	 * note text rather than being appended.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
	 if (resultCode == Activity.RESULT_OK && null != data)
	 {
	 ArrayList<String> speakText=data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	 if(!speakText.isEmpty()){
		 _etNotes.setText(speakText.get(0));
	 }
	 
	 }
	}
	
	
}
