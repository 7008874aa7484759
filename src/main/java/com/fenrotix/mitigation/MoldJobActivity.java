/*
 * Screen for recording whether mold is present on the current loss and for editing one mold note.
 * The switch starts from the "isMold" extra, and the note text comes from the last matching
 * COMMENT row. The list shows the stored mold rules, or one default line when there are none. Save
 * writes the switch to LOSS.MOLD_PRESENT as 1 or 0, then updates the loaded comment or creates a
 * new one, and closes the screen; Cancel only closes it.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.PadInformation;
import com.fenrotix.mitigation.beans.Rules;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class MoldJobActivity extends Activity implements View.OnClickListener{

	private Button _btnCancel,_btnSave;
	private EditText _etNotes;
	/**
	 * _guid stays null until setMoldNotes finds an existing comment. addMoldNotes uses that to
	 * choose between insert and update.
	 */
	private String _isMold,_guid;
	private Switch _swButton;
	/**
	 * Flips once per row, so backgrounds alternate starting with gridrepeater0. Being a field, it
	 * is not reset when the list is rebuilt.
	 */
	private boolean isEven=true;
	ArrayList<PadInformation> alPi;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moldjob);
		initControls();
		attachListener();
		
		try{
			// Missing extras throw here and the exception is swallowed, which leaves _isMold null
			// and the switch off.
			_isMold=getIntent().getExtras().getString("isMold");
		}catch(Exception e){
			
		}
		setMoldNotes();
		_swButton.setChecked(false);
		// Accepts "1" or "true" in any letter case. Any other value, including null, leaves the
		// switch off.
		if("1".equalsIgnoreCase(_isMold)||"TRUE".equalsIgnoreCase(_isMold)){
			_swButton.setChecked(true);
		}
		setListAdapter();
	}

	private void setListAdapter() {
		
		// Each row is 50 dp high, converted to pixels for this device.
		LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Utils.convertDpeqvPix(MoldJobActivity.this,50));
		
		ArrayList<Rules> alRules=GenericDAO.getMoldRules(MoldJobActivity.this);
		String [] arr=null;
		if(alRules!=null&&alRules.size()>0){
			int size=alRules.size();
			arr=new String [size];
			for(int i=0;i<size;i++){
				arr[i]=alRules.get(i).get_textMessage();
			}
		}else{
			// Fallback when no mold rules are stored, so the list shows at least one line.
			arr=new String[]{"Air Mover(s) should be stopped."};
		}
		
		LinearLayout lnrLayout = (LinearLayout) this.findViewById(R.id.lnrViewDevItems);
		// Cleared first so that building the list again does not duplicate rows.
		lnrLayout.removeAllViews();
		
		if (arr.length > 0) {
			for (String var : arr) {
				TableRow row = new TableRow(this);
				DisplayMetrics metrics = UIUtils.getDisplayMetrics(this);
				int _listWidth = metrics.widthPixels;
								
				UIUtils.addImageViewToList(row, this,
						"", R.drawable.information);

				TextView tv = UIUtils.addListTextItem(row, this,
						var, _listWidth, 1);
				tv.setTextColor(Color.BLACK);
				
				tv.setPadding(UIUtils.getConvertDpToPx(this,10), 0, UIUtils.getConvertDpToPx(this,10), 0);
				
				lnrLayout.addView(row);
				row.setLayoutParams(row_params);

				// Alternate row backgrounds
				if (isEven) {
					row.setBackgroundResource(R.drawable.gridrepeater0);
					isEven = false;
				} else {
					row.setBackgroundResource(R.drawable.grid_repeater);
					isEven = true;
				}

			}
		}
		
				
	}

	private void setMoldNotes() {
		// The same LOSSID is used as the loss's GUID_TX in updateLoss and passed to
		// Utils.createComments in addComments.
		String lossid=Utils.getKeyValue("LOSSID");
		Cursor cur=null;
		try{
			SQLiteDatabase db=DBInitializer.getDbHelper().getWritableDatabase();
			// Only the last matching row's text is loaded into the editor. _guid is that row's ID,
			// so a later save updates only that comment.
			cur=db.rawQuery("SELECT COMMENTID,COMMENTTEXT FROM COMMENT WHERE PROJECTID=? AND PARENTTYPE='LOSSMOLDMSG'", new String[]{lossid});
			StringBuilder sb=new StringBuilder();
			if(cur.moveToLast()){
				_guid=cur.getString(0);
				sb.append(cur.getString(1));
			}
			_etNotes.setText(sb.toString());
		}catch(Throwable t){
			
		}
		// Runs after the try so the cursor is closed even when the query or read fails. cur may
		// still be null here.
		GenericDAO.closeCursor(cur);
	}

	private void attachListener() {
		_btnCancel.setOnClickListener(this);
		_btnSave.setOnClickListener(this);
	}

	private void initControls() {
		_btnCancel=(Button)findViewById(R.id.buttonCancelAdd);
		_btnSave=(Button)findViewById(R.id.buttonSaveAdd);
		_etNotes=(EditText)findViewById(R.id.editTextNotes);
		_swButton=(Switch)findViewById(R.id.switch1);

	}

	@Override
	public void onClick(View v) {
		// Save updates the LOSS row first, then the note, then closes. updateLoss and
		// updateComments swallow their own errors, so a failure there does not stop the later
		// steps.
		if(v==_btnCancel){
			finish();
		}else{
			createMoldJob();
			addMoldNotes();
			finish();
		}
	}

	private void addMoldNotes() {
		if(StringUtil.isEmpty(_guid)){
			addComments();
		}else{
			updateComments();
		}
	}

	private void updateComments() {
		 try {
			ContentValues contentValues = new ContentValues();
			 contentValues.put("COMMENTTEXT", _etNotes.getText().toString());
			 DBHelper dbh = DBInitializer.getDbHelper();
			 dbh.updateRow2("COMMENT", contentValues, "COMMENTID=?", _guid);
		} catch (Throwable e) {
			
		}
	     
	}

	private void addComments() {
		 Utils.createComments(_etNotes.getText().toString(),
		 Utils.getKeyValue("LOSSID"), "LOSSMOLDMSG");
	}

	private void createMoldJob() {
		boolean bl=_swButton.isChecked();
		updateLoss(bl);
	}

	private void updateLoss(boolean status) {
		String statusVal=status?"1":"0";
		// Only the 1 or 0 literal is concatenated into the SQL; the loss ID goes in as a bound
		// argument.
		String _moldQry = "UPDATE LOSS SET MOLD_PRESENT='" + statusVal + "' WHERE GUID_TX=?";
		DBHelper dbh=DBInitializer.getDbHelper();
		try {
			dbh.tryExecuteWithArgs(_moldQry, Utils.getKeyValue("LOSSID"));
		} catch (Throwable t) {
		}
		
	}
	
	
	
	
	}
