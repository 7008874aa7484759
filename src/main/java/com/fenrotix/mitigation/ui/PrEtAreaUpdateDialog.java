/*
 * Edits the affected area of one dry-area record, entered as feet plus optional inches. Save
 * checks that feet is filled and inches is at most 11. It converts the entry to decimal feet and a
 * text form and compares the decimal value with the area's stored square feet. A larger value
 * first asks for confirmation. updateInfo then writes both forms to DRY_AREA, marks the row dirty
 * and switches to QuickmenuTabActivity. The constructor also records the expanded group position
 * in the static CachedInfo.
 */
package com.fenrotix.mitigation.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenrotix.mitigation.PriceListEditAreaActivity;
import com.fenrotix.mitigation.QuickmenuTabActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.InputFilterMinMax;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class PrEtAreaUpdateDialog extends Dialog{
	private String _areaGuId;
	private PriceListEditAreaActivity _act; 
	private EditText _etFeet,_etInches;
	private Button _btnSave, _btnClose;
	private LinearLayout lnParent;
	private int cFeet,cInch;
	 
	public PrEtAreaUpdateDialog(Context context,PriceListEditAreaActivity act, String areaGuId,int panelGpExpandPos) { 
		super(context);
		this._act = act;
		this._areaGuId = areaGuId; 
		CachedInfo._expandGpPosForEditArea = panelGpExpandPos;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.areaeditpopup);		
		lnParent = (LinearLayout) findViewById(R.id.LnParent); 
		
		// The width is two thirds of the activity's screen width minus 100 pixels; for example,
		// 1200 px gives 800 - 100 = 700.
		lnParent.setLayoutParams(new FrameLayout.LayoutParams(((_act.dm.widthPixels * 2) / 3) - 100, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		_btnSave= (Button)findViewById(R.id.ButtonAreaEditPopSave);
		_btnClose= (Button)findViewById(R.id.ButtonAreaEditPopupClose);
		_etFeet = (EditText)findViewById(R.id.EditTextAffectedFt);
		((View) _etFeet.getParent()).setVisibility(View.VISIBLE); // the captioned Feet and Inches
		_etInches = (EditText)findViewById(R.id.EditTextAffectedInches);
		// The filter is given bounds 1.0 and 11.0, and the save handler still rechecks that inches
		// do not exceed 11.
		_etInches.setFilters(new InputFilter[]{new InputFilterMinMax(1.0F, 11.0F)});
		
		_btnSave.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View view) {
				String info = null;
				if(StringUtil.isEmpty(_etFeet.getText().toString())){ 
					Utils.showToast(_act, "Foot field is necessary ",Toast.LENGTH_LONG);
				}else{
					if(!StringUtil.isEmpty(_etInches.getText().toString())){
						int tnInch = Integer.parseInt(StringUtil.toString(_etInches.getText()));
						
						if(tnInch>11){
							Utils.showToast(_act, "Inches shouldn't go beyond 11",Toast.LENGTH_LONG);
							
						}else{							
							// The stored area for this GUID is read fresh on each save and parsed
							// as a float for the comparison below.
							info = GenericDAO.getDryArea(_areaGuId,"1").get_area_sq_feet_dc();
							
							final String  feetCnt = getAsFeet(),txtCnt = getAsTxFeet();
							
							// Example: 12 ft 6 in gives "12.5". Against a stored 10.0 the warning
							// prompt appears; otherwise the row is updated right away.
							if(Float.parseFloat(feetCnt) > Float.parseFloat(info)){ 
								showConfirmPromptForExceedActualArea(feetCnt,txtCnt); 
							}else{
								DBHelper  db = DBInitializer.getDbHelper();
								updateInfo(db,_areaGuId,feetCnt,txtCnt);
							} 
						}
					}else{
						// With no inches entered, the same comparison runs with inches treated as
						// 0.
						info = GenericDAO.getDryArea(_areaGuId,"1").get_area_sq_feet_dc();
							
						final String  feetCnt = getAsFeet(),txtCnt = getAsTxFeet();
						if(Float.parseFloat(feetCnt) > Float.parseFloat(info)){ 
							showConfirmPromptForExceedActualArea(feetCnt,txtCnt); 
						}else{
							DBHelper  db = DBInitializer.getDbHelper();
							updateInfo(db,_areaGuId,feetCnt,txtCnt);
						} 
					}
				}
			}
		}); 
		
		_btnClose.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) { 
				dismiss();
			}
		});
		
      }
	
	private void showConfirmPromptForExceedActualArea(final String affectedArea, final String affectedTxArea){ 
		// The alert is built on the activity's parent activity rather than on this dialog's
		// context.
		final AlertDialog.Builder builder = new AlertDialog.Builder(_act.getParent());
		builder.setMessage(Messages.EDIT_AREA_LIMITATION);
		builder.setTitle("Warning");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only OK saves. Cancel does nothing, which leaves this edit dialog open for
				// another entry.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					DBHelper db = DBInitializer.getDbHelper();
					updateInfo(db,_areaGuId,affectedArea,affectedTxArea);
					break;
				}
			}
		});

		// Set up yes, no button click event
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { 
			}
		});

		builder.show();

	}
	  
	/**
	 * Sets cFeet and cInch from the fields, then divides inches by 12 as a float so the fraction
	 * survives. For example, 10 ft 3 in gives "10.25", where integer division would give 10.
	 */
	private String getAsFeet(){ 
		String _feetCnt,_inchCnt,_cntFeet;
		cFeet = Integer.parseInt(_etFeet.getText().toString());
		if(!StringUtil.isEmpty(_etInches.getText().toString())){
			cInch = Integer.parseInt(_etInches.getText().toString());
		}else{
			cInch = Integer.parseInt("0");
		}
		 _feetCnt = String.valueOf(cFeet);
		 _inchCnt = String.valueOf(cInch);
		 _cntFeet = (String.valueOf(Integer.parseInt(_feetCnt) + ((Float.parseFloat(_inchCnt))/12)));
		   
		return _cntFeet;
	}
	
	private String getAsTxFeet(){
		String _cntFeet;
		if(!StringUtil.isEmpty(_etInches.getText().toString())){
			cInch = Integer.parseInt(_etInches.getText().toString());
		}else{
			cInch = Integer.parseInt("0");
		}
		 // The text form is feet, two single quotes, inches, then four single quotes, e.g.
		 // "10''3''''". Inside the quoted SQL literal in updateInfo each pair reads as one quote,
		 // so the column stores 10'3''.
		 _cntFeet = _etFeet.getText().toString()+"''"+cInch+"''''"; 
		return _cntFeet;
	}
	
	/**
	 * The decimal and text areas go into the statement as quoted literals, while the GUID is bound
	 * as an argument, and DIRTY=1 flags the row. Errors from the write are printed and swallowed,
	 * and the navigation below runs either way.
	 */
	private void updateInfo(DBHelper db,String areaGuId,String affectedArea,String affectedTxArea){
		StringBuilder updateQry = new StringBuilder();
		updateQry.append("UPDATE DRY_AREA").append(" SET ").append("DIRTY=1,");
		updateQry.append("AREA_AFFECTED_SQ_FEET='"+affectedArea+"',");
		updateQry.append("AREA_AFFECTED_SQ_FEET_TX='"+affectedTxArea+"'");
		updateQry.append(" WHERE GUID_TX=?");
		try{
			db.tryExecuteWithArgs(updateQry.toString(), areaGuId);
		}catch(Throwable t){
			t.printStackTrace();
		}
		
		// Stores the estimate tab index under QUICKMENUINDEX and sets the default tab to 1 before
		// switching to QuickmenuTabActivity.
		Utils.setKeyValue("QUICKMENUINDEX",String.valueOf(CachedInfo._estimateTabActivity));
		CachedInfo._defaultTabIndex = 1;
		Utils.changeActivity(_act, QuickmenuTabActivity.class);
	}

}
