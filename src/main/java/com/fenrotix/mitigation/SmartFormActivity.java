/*
 * Shows the downloaded smart form templates in a list, next to a grid of the saved records for the
 * chosen template, and lets the user add, edit or delete those records. onCreate finds the views,
 * loads the templates and shows the first template's records. Choosing a template calls
 * showFormData, which rebuilds the header and one TableRow per record from GenericDAO, then sets
 * the Add, Edit and Delete buttons. Clicking a row stores its record id for Edit and Delete. Add
 * and Edit pass the form id, mode and record id to SmartFormFieldsActivity and finish; delete
 * clears the field values, flags the record and redraws the grid.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DynamicFieldRecord;
import com.fenrotix.mitigation.beans.DynamicFields;
import com.fenrotix.mitigation.beans.DynamicForms;
import com.fenrotix.mitigation.beans.DynamicRecords;
import com.fenrotix.mitigation.ui.event.MasterDataDownloadHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * The activity itself is the click listener for every record row built in populateDataList, which
 * is how onClick below receives row taps.
 */
public class SmartFormActivity extends Activity implements OnClickListener {
	
	private ListView _lvForms;
 
	/**
	 * One StateListItem per template, in the same order as _alDFormName, so a list position
	 * indexes both.
	 */
	private StateListItem[] _sil;
	private SelectableListAdapterForActivity _sla;
    private ArrayList<String> _dFldCaptions;
	private ArrayList<DynamicFields> _alDFields;
	private ArrayList<DynamicRecords> _alDynamicRec;
	private ArrayList<String> _recIds;
    /**
     * Record rows now in the table, index-aligned with _recIds and _alDynamicRec; stays null when
     * the shown form has no records.
     */
    private TableRow[] tr;
    private Button _btnAdd;
    private Button _btnEdit;
    private Button _btnDel;
    private Button _btnDownload;
    private TableRow _trowList;
    private String[] moduleName;
    /**
     * Position in _alDFormName of the chosen template; the default 0 matches the first item, which
     * fillDynamicForms pre-selects.
     */
    private int _selectedIndex;
   
    private ImageButton _imgHome;
    private String dyFieldType;
    private String _formsId="";
    private String _isMultipleVal="";
    /**
     * Id of the record row clicked last; Edit passes it on and getCurrentRowIndex looks it up for
     * delete.
     */
    private String _recId="";
    private TableLayout _tabLayout1;
    private TextView[] _dFieldCaption;
  	private float _disWidth=0;
  	private TextView _tvTimeStamp;
  	private ArrayList<DynamicForms> _alDFormName;
  	/**
  	 * Grid width: the display width less 200 px, left at 0 on displays 200 px wide or narrower.
  	 */
  	private float _listWidth=0;
  	/**
  	 * Width of each grid column, set in initializeAllArrayWidget.
  	 */
  	private float _tViewWidth=0;
  	private DisplayMetrics dm;  
  	private TextView _txtSformMsg;
  	private View _hViewSep;
  	
  	public void onCreate(Bundle b){
  		super.onCreate(b);
  		setContentView(R.layout.smartform);
  		
    	// Width is read before initialize and fillDynamicForms because showFormData sizes the grid
    	// from _disWidth.
    	dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	_disWidth=dm.widthPixels;
    	  		 
  		// initialize must come first, since fillDynamicForms and showFormData use the view fields
  		// it assigns.
  		initialize();
  		fillDynamicForms();
  		// With no templates only the download message shows and showFormData is skipped, as it
  		// reads index 0 of the list.
  		if(_alDFormName != null && _alDFormName.size() > 0){
  			showFormData(0);
  			_txtSformMsg.setText("Select your form type and enter necessary details.Click on save to save details on current loss");
  			_hViewSep.setVisibility(View.VISIBLE);
  		}
  		else
  		{
  			 _txtSformMsg.setText("Please Download Smart Form Templates on Clicking the download button on top");
  			 _hViewSep.setVisibility(View.GONE);
  		}
       //Go to home screen
  		_imgHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Utils.goToHomeScreen(getParent(),SmartFormActivity.this);
			}
		});
  		
  		_btnAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				if (_alDFormName == null || _alDFormName.size() == 0) {
					 Utils.showToast(SmartFormActivity.this, "No Dynamic forms found");
				} else {
					// _selectedIndex is the last tapped template position, so the new record is
					// created for that form.
					_formsId=_alDFormName.get(_selectedIndex)._id.toString();
					if(StringUtil.isEmpty(_formsId)){
						Utils.showToast(SmartFormActivity.this, "Please select an module to process");
					}else{
						Intent attCrt=new Intent(SmartFormActivity.this,SmartFormFieldsActivity.class);
						attCrt.putExtra("FormId",_formsId);
						attCrt.putExtra("Mode","Add");
						startActivity(attCrt);
		    			// The activity finishes after starting the fields screen, so it is not
		    			// left on the back stack.
		    			finish();
					}
				}
			}
		});

  		_btnDel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				 _formsId=_alDFormName.get(_selectedIndex)._id.toString();
				
				 // The row index comes from _recId; the dialog captures it with the form id.
				 showSmartFormDelConfirmPrompt(getCurrentRowIndex(),_formsId);
			}
		});
  	
  		_btnEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
		 	    _formsId=_alDFormName.get(_selectedIndex)._id.toString();
				
				Intent attCrt=new Intent(SmartFormActivity.this,SmartFormFieldsActivity.class);
				attCrt.putExtra("FormId",_formsId);
				attCrt.putExtra("Mode","Edit");
				attCrt.putExtra("RecId",_recId);
				startActivity(attCrt);
    			finish();
			}
		});
		// Stores this tab as the quick menu index and this activity as the last one; the download
		// handler is given the tab index, checkbox id and label.
		Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._smartTabActivity));
		CachedInfo._lastActivity=this;
		MasterDataDownloadHandler dHandler = new MasterDataDownloadHandler(this, CachedInfo._smartTabActivity, R.id.CbSmartForm, "Smart Form");
		_btnDownload.setOnClickListener(dHandler);
  	}
	
  	/**
  	 * Order matters: setEditButtonState reads tr, which showDynamicFieldsRecordList has just
  	 * rebuilt.
  	 */
  	private void showFormData(int index){
  		 _formsId=_alDFormName.get(index)._id.toString();
		 showDynamicFieldsRecordList(_formsId);
	     setButtonsVisible(_formsId);
	     setEditButtonState(_formsId);
  	}
  	
	private void showSmartFormDelConfirmPrompt(final int currentIndex, final String _formId) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage(Messages.DEL_SMARTFORM_ITEM);
		ad.setTitle("Warning");
		ad.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dlg, int which) {
						// After deleting, the same three steps as showFormData refresh the grid
						// and the buttons.
						if (which == DialogInterface.BUTTON_POSITIVE){
							deleteSmartFormItem(currentIndex,_formId);
							showDynamicFieldsRecordList(_formId);
							setButtonsVisible(_formId);
							setEditButtonState(_formId);
						}
					}
				});
		ad.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which) {

					}
				});

		ad.show();
	}
	
	private void deleteSmartFormItem(int selIndex, String _formId){
		// Records are reloaded with the same "1" flag the grid uses, so selIndex picks the same
		// record as the row shown.
		_alDynamicRec=GenericDAO.getDyRecords(_formId,"1");
		_recId=_alDynamicRec.get(selIndex)._id;
		// Field values are removed first; if that throws, the record is left unflagged and only
		// the toast appears.
		try
		{
			deleteSmartFormFieldItem(_recId);
			deleteSmartFormFieldRecord(_recId);
		}
		catch(RuntimeException e)
		{
			Utils.showToast(this, "Unable to delete the record");
		}
	}
	
	private void deleteSmartFormFieldItem(String _recId){
		try
		{
			DBHelper dh = DBInitializer.getDbHelper();
			// escape quotes so the id cannot break out of the SQL literal
			String safeId = _recId == null ? null : _recId.replace("'", "''");
			// For an id 7'1 the literal becomes '7''1'; a null id is concatenated as the text
			// null.
			String sql="DELETE FROM DYNAMIC_FIELDRECORD WHERE RECORDID='"+safeId+"'";
			System.out.println("sql="+sql);
			dh.executeDDL(sql);
		}
		catch(Throwable t)
		{
			System.out.println("Error in update");
			t.printStackTrace();
			// Rethrown wrapped so deleteSmartFormItem's catch shows the toast.
			throw new RuntimeException(t);
		}
	}    
	
	private void deleteSmartFormFieldRecord(String _recId){
		try
		{
			DBHelper dh = DBInitializer.getDbHelper();
			// escape quotes so the id cannot break out of the SQL literal
			String safeId = _recId == null ? null : _recId.replace("'", "''");
			// The record row is kept and only flagged DIRTY='1', ACTIVE='0'.
			String sql="UPDATE DYNAMIC_RECORD SET DIRTY='1',ACTIVE='0' WHERE ID='"+safeId+"'";
			System.out.println("sql="+sql);
			dh.executeDDL(sql);
		}
		catch(Throwable t)
		{
			System.out.println("Error in update");
			t.printStackTrace();
			throw new RuntimeException(t);
		}
	}

	private void fillDynamicForms() {
		_alDFormName=GenericDAO.getSmartFormsForList();
		// With no templates only Download is shown; Add is hidden.
		if(_alDFormName == null || _alDFormName.size() == 0){
			 _btnDownload.setVisibility(View.VISIBLE);
			 _btnAdd.setVisibility(View.GONE);
		}else{
			_btnAdd.setVisibility(View.VISIBLE);
			moduleName=new String[_alDFormName.size()];
			_sil = new StateListItem[_alDFormName.size()];
			
			for(int cnt=0;cnt<_alDFormName.size();cnt++){
				moduleName[cnt]=_alDFormName.get(cnt)._formName.toString();
				_sil[cnt]=new StateListItem(_alDFormName.get(cnt)._formName.toString(),_alDFormName.get(cnt)._id);
			}

			_sla = new SelectableListAdapterForActivity(SmartFormActivity.this, null, _sil,true);
			_lvForms.setAdapter(_sla);
			_lvForms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Clears every selection flag, then marks the tapped template before its
					// records are shown.
					for (int x = 0; x < _sil.length; x++)
						_sil[x].isItemSelected = false;
					_sla.notifyDataSetChanged();
					_sil[position].isItemSelected = true;
					_sla.notifyDataSetChanged();
					showFormData(position);
					_selectedIndex=position;
					
				}
			});
			// Pre-selects the first template to match showFormData(0) in onCreate and the default
			// _selectedIndex.
			_sil[0].isItemSelected = true;
			_sla.notifyDataSetChanged();
		}
	}
	
	private void initialize(){
		_hViewSep=findViewById(R.id.View02);
		_txtSformMsg=(TextView)findViewById(R.id.txtsformmsg);
		_imgHome=(ImageButton)findViewById(R.id.BtnFpDefHome);
		_btnAdd=(Button)findViewById(R.id.BtnAdd);
		_btnEdit=(Button)findViewById(R.id.BtnEdit);
		_btnDel=(Button)findViewById(R.id.BtnDel);
		_btnDownload=(Button)findViewById(R.id.BtnDownload);
		// Edit and Delete stay hidden until a template with records is shown.
		_btnEdit.setVisibility(View.GONE);
		_btnDel.setVisibility(View.GONE);
		
		_tabLayout1=(TableLayout)findViewById(R.id.tableLayout1);
		_trowList=(TableRow)findViewById(R.id.tableRow1);
		_lvForms = (ListView) findViewById(R.id.ListView01);
	}
	
	private void showDynamicFieldsRecordList(String formId){

		// Header and old record rows are removed before rebuilding, so switching templates does
		// not stack rows.
		_trowList.removeAllViews();
		
        if(tr != null && tr.length > 0 ){
        	for(int i=0; i < tr.length; i++ ){
            	tr[i].removeAllViews();
            	_tabLayout1.removeView(tr[i]);
            }
        }
        
    	// For a 720 px display, _listWidth becomes 520.
    	if(_disWidth > 200)
    	{
    		_listWidth=_disWidth-200;
    	}

        _trowList.setLayoutParams(new LinearLayout.LayoutParams((int)_listWidth, Utils.convertDpeqvPix(this,50)));
        
        _alDFields=GenericDAO.getDyanmicFormFields(formId);
        if(_alDFields == null || _alDFields.size() == 0){
        	 _btnAdd.setVisibility(View.GONE);
        	 _btnEdit.setVisibility(View.GONE);
        	 _btnDel.setVisibility(View.GONE);
        }else{
        	// At most four field columns: with 6 fields, only the first four captions are shown
        	// beside Time Stamp.
        	if(_alDFields.size() > 4){
        		_btnAdd.setVisibility(View.VISIBLE);
        		initializeAllArrayWidget(4);
        	}else{
        		_btnAdd.setVisibility(View.VISIBLE);
            	initializeAllArrayWidget(_alDFields.size());
        	}
        	// Reset so a form without records leaves tr null, which setEditButtonState uses to
        	// hide Edit and Delete.
        	tr = null;
        	_alDynamicRec=GenericDAO.getDyRecords(formId,"1");
            if(_alDynamicRec == null || _alDynamicRec.size() == 0){
            	
            }else{
	            _recIds=new ArrayList<String>();
	            
	            for(DynamicRecords d:_alDynamicRec)
	        	{
	        		_recIds.add(d._id);
	        	}
	        	populateDataList();
            }
        	
        }
	}
	
	/**
	 * Builds one row per record id: a creation-date cell, then one cell per shown caption, looked
	 * up by caption.
	 */
	private void populateDataList(){
		int ktr=0;
		tr=new TableRow[_recIds.size()];
		        
		for(String recId:_recIds){
			tr[ktr]=new TableRow(this);
			tr[ktr].setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, Utils.convertDpeqvPix(this,80)));
			String creationDt=GenericDAO.getRecordCreationDate(recId);
			TextView tv=new TextView(this);
			tv.setText(creationDt);
			tv.setWidth((int)_tViewWidth);
			tr[ktr].addView(tv);
			for(String fldCaption:_dFldCaptions)
			{
				DynamicFieldRecord dfr=GenericDAO.getDyanmicRecordFieldsByCaption(recId,fldCaption);
				// A missing value still adds an empty cell so the columns stay aligned with the
				// header.
				if(dfr != null){
					dyFieldType=GenericDAO.getDynamicFieldRecord(dfr._fieldId);
					
					String fldVal;
				    // Text, DATE and NUMERIC values are shown as stored; other types map the
				    // stored value to display text through getDisplayText.
				    if ("Text".equalsIgnoreCase(dyFieldType) || "DATE".equalsIgnoreCase(dyFieldType) || "NUMERIC".equalsIgnoreCase(dyFieldType)) {
				    	fldVal=StringUtil.toString(dfr._fieldVal);
					}else{
						fldVal=GenericDAO.getDisplayText(dfr._fieldId, StringUtil.toString(dfr._fieldVal));
					}
					TextView tv1=new TextView(this);
					tv1.setText(fldVal);
					tv1.setWidth((int)_tViewWidth);
					tr[ktr].addView(tv1);
				}else{
					TextView tv1=new TextView(this);
					tv1.setText("");
					tv1.setWidth((int)_tViewWidth);
					tr[ktr].addView(tv1);
				}
			}
			// Setting a listener also makes the row clickable, which getCurrentRowIndex relies on.
			tr[ktr].setOnClickListener(this);
			_tabLayout1.addView(tr[ktr]);
			++ktr;
		}

	}
	
	private void initializeAllArrayWidget(int fieldSize){
		_dFieldCaption=new TextView[fieldSize];
    	_dFldCaptions=new ArrayList<String>();
    	
    	// Float division over the fields plus the time stamp column: 520 px and 4 fields give 104
    	// px per column.
    	_tViewWidth=_listWidth/(fieldSize+1);

    	_tvTimeStamp=new TextView(this);
    	_tvTimeStamp.setWidth((int)_tViewWidth);
    	_tvTimeStamp.setTypeface(null, Typeface.BOLD);
    	_tvTimeStamp.setText("Time Stamp");
    	_trowList.addView(_tvTimeStamp);

		for(int len=0;len<_dFieldCaption.length;len++){
			_dFieldCaption[len]=new TextView(this);
			_dFieldCaption[len].setText(_alDFields.get(len)._caption);
			_dFldCaptions.add(_alDFields.get(len)._caption);
			_dFieldCaption[len].setTypeface(null, Typeface.BOLD);
			_dFieldCaption[len].setWidth((int)_tViewWidth);
			_trowList.addView(_dFieldCaption[len]);
		}
	}
	
	/**
	 * Clears every row's background, grays the clicked one and takes the record id at the same
	 * index, relying on tr and _alDynamicRec sharing order.
	 */
	public void onClick(View v) {
		for(int chk=0; chk < tr.length; chk++){
			tr[chk].setBackgroundColor(Color.TRANSPARENT);
			if (v==tr[chk])
			{
				_btnEdit.setVisibility(View.VISIBLE);
				_btnDel.setVisibility(View.VISIBLE);
				_btnEdit.setEnabled(true);
				_btnDel.setEnabled(true);
				_recId=_alDynamicRec.get(chk)._id;
			}
		}
	v.setBackgroundColor(Color.GRAY);
	}
	
	private void setButtonsVisible(String formId){
	    // "1" allows many records per form; otherwise Add is disabled once any record exists.
	    _isMultipleVal=GenericDAO.getIsMulipleVal(formId);
	     if("1".equalsIgnoreCase(_isMultipleVal)){
	    	_btnAdd.setEnabled(true);
	     }
	     else{
	    	_alDynamicRec=GenericDAO.getDyRecords(formId,"1");
		    if(_alDynamicRec != null && _alDynamicRec.size() > 0)
		    	_btnAdd.setEnabled(false);
	    	 else
	    		_btnAdd.setEnabled(true);
	     }
	}
	
	private void setEditButtonState(String formId){
		_alDFields=GenericDAO.getDyanmicFormFields(formId);
        if(_alDFields == null || _alDFields.size() == 0){
        	// A form with no fields has no rows, so Edit and Delete are hidden below.
        	tr = null;
        }
		if(tr != null && tr.length > 0){
			for(int len=0; len < tr.length ;len++){
				// Each row overwrites the button state, so the last row's isSelected decides
				// whether Edit and Delete are enabled.
				if(tr[len].isSelected()){
					_btnEdit.setVisibility(View.VISIBLE);
					_btnEdit.setEnabled(true);
					_btnDel.setVisibility(View.VISIBLE);
					_btnDel.setEnabled(true);
				} 
				else{
					_btnEdit.setVisibility(View.VISIBLE);
					_btnEdit.setEnabled(false);
					_btnDel.setVisibility(View.VISIBLE);
					_btnDel.setEnabled(false);
				}
			}
		}else{
			_btnEdit.setVisibility(View.GONE);
			_btnDel.setVisibility(View.GONE);
		}
	}	
	
	/**
	 * Finds the row of the last clicked record; otherwise the first clickable row, which is row 0
	 * whenever rows exist; -1 when there are none.
	 */
	private int getCurrentRowIndex(){
		if(tr != null && tr.length > 0){
			// prefer the row the user clicked last
			for(int i=0; i < tr.length ; i++ ){
				if(_recIds != null && i < _recIds.size() && _recId != null && _recId.equals(_recIds.get(i))){
					return i;
				}
			}
			for(int i=0; i < tr.length ; i++ ){
				if(tr[i].isClickable()){
					return i;
				}
			}
		}
		return -1;
	}
		
	/**
	 * Only the base handling runs; the grid is not rebuilt here.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc = false;
		// Back goes to the home screen and consumes the key; if that throws, false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				Utils.goToHomeScreen(this.getParent(),this);
				rc = true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return rc;
	}
}
