/*
 * Presents sixteen download-choice checkboxes, a select-all box and Download and Cancel buttons,
 * and routes all three controls' events to one DownloadEventHandler, which calls back into
 * selectAll and checkedConfirm. On creation, one box may be pre-checked according to the class of
 * CachedInfo._lastActivity. Back returns to that last activity's class, falling back to
 * HomeDrawerActivity when it cannot be resolved.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.fenrotix.mitigation.ui.event.DownloadEventHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;

public class DownloadMenuActivity extends Activity  {
	
	/**
	 * Slot indices are fixed by initializeControls, and makeDefaultSelection relies on them: for
	 * example, 13 is workSheet, 2 is PriceList and 4 is LossAdjustments.
	 */
	public CheckBox _boxes[]=new CheckBox[16];
	public CheckBox _chkSelectAll;
	public Button _btnDownload;
	public Button _btnCancel;
	/**
	 * Written only by selectAll.
	 */
	public boolean _isAllSelected;
	
	@Override
	public void   onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);      
		setContentView(R.layout.downloadmenu);
		setTitle("MICA");

		// Controls must be bound before the listeners are attached below, or the setter calls hit
		// null fields.
		initializeControls();
		DownloadEventHandler eventHandler=new DownloadEventHandler(this);
		_chkSelectAll.setOnCheckedChangeListener(eventHandler);
		_btnDownload.setOnClickListener(eventHandler);
		_btnCancel.setOnClickListener(eventHandler);	
		// Runs after the listeners are attached, but checking single boxes does not fire the
		// handler, which listens only on the select-all box.
		makeDefaultSelection();
	}
	
	private void initializeControls()
	{
		_boxes[0]=(CheckBox)findViewById(R.id.WorkAuthorization);
		_boxes[1]=(CheckBox)findViewById(R.id.WallMaterials);
		_boxes[2]=(CheckBox)findViewById(R.id.PriceList);
		_boxes[3]=(CheckBox)findViewById(R.id.Dehumidifiers);
		_boxes[4]=(CheckBox)findViewById(R.id.LossAdjustments);
		_boxes[5]=(CheckBox)findViewById(R.id.insComp);
		_boxes[6]=(CheckBox)findViewById(R.id.franlist);
		_boxes[7]=(CheckBox)findViewById(R.id.ntsmacro);
		_boxes[8]=(CheckBox)findViewById(R.id.equipments);
		_boxes[9]=(CheckBox)findViewById(R.id.smtforms);
		_boxes[10]=(CheckBox)findViewById(R.id.rules);
		_boxes[11]=(CheckBox)findViewById(R.id.CheckBoxMacroItems);
		_boxes[12]=(CheckBox)findViewById(R.id.typelist);
		_boxes[13]=(CheckBox)findViewById(R.id.workSheet);
		_boxes[14]=(CheckBox)findViewById(R.id.patches);
		_boxes[15]=(CheckBox)findViewById(R.id.updateProf);
		
		_chkSelectAll=(CheckBox)findViewById(R.id.SelectAll);
		
		// add padding to checkbox
		final float scale = getResources().getDisplayMetrics().density; 
		// Converts 10 dp to pixels, rounding to nearest: at density 1.5, 10*1.5+0.5 = 15.5, which
		// truncates to 15.
		int pixels = (int) (10 * scale + 0.5f);
		_chkSelectAll.setPadding(_chkSelectAll.getPaddingLeft() + pixels, 
				_chkSelectAll.getPaddingTop(),_chkSelectAll.getPaddingRight()+ pixels,_chkSelectAll.getPaddingBottom());
	
		
		_btnDownload=(Button)findViewById(R.id.ButtonDownload);
		_btnCancel=(Button)findViewById(R.id.ButtonCancel);
		int len=_boxes.length;
		// Widens left and right padding of each of the sixteen boxes by the same pixel count used
		// for the select-all box.
		for (int i = 0; i < len; ++i) {
			_boxes[i].setPadding(_boxes[i].getPaddingLeft() + pixels, 
					_boxes[i].getPaddingTop(),_boxes[i].getPaddingRight()+ pixels,_boxes[i].getPaddingBottom());
		}
	}
	
	
	public void selectAll(boolean isSelectAll)
	{
		_isAllSelected=isSelectAll;
		// Leaves the select-all box itself untouched; only the sixteen item boxes change.
		for (CheckBox checkbox : _boxes) {
	       checkbox.setChecked(isSelectAll);
	    }
	}
	
	private void makeDefaultSelection()
	{
		Activity act=CachedInfo._lastActivity;
		if(act!=null)
		{
			// The first five matches return at once; the SmartForm branch falls through to the two
			// independent instanceof checks below.
			if(act instanceof LineItemsActivity)
			{
				_boxes[13].setChecked(true);
				return;
			}
			else if(act instanceof PricingTabActivity)
			{
				_boxes[2].setChecked(true);
				return;
			}
			else if(act instanceof PriceListLossAdjustActivity)
			{
				_boxes[4].setChecked(true);
				return;
			}
			else if(act instanceof DcLogSelectActivity)
			{
				_boxes[3].setChecked(true);
				return;
			}
			else if(act instanceof WoTemplateSelectActivity)
			{
				_boxes[0].setChecked(true);
				return;
			}
			else if( act instanceof SmartFormSelectActivity)
			{
				_boxes[9].setChecked(true);
			}
			
			if(act instanceof MoistureMapUpdateActivity)
			{
				_boxes[1].setChecked(true);
			}
			
			if(act instanceof LossListActivity)
			{
				_boxes[12].setChecked(true);
			}
		}
		
	}
	
	public boolean checkedConfirm()
	{
		// Stops at the first checked item box; the select-all box is not counted, so all sixteen
		// unchecked gives false.
		boolean flag=false;
		for (CheckBox checkbox : _boxes) {
	      if(checkbox.isChecked())
	      {
	    	flag=true; 
	    	break;
	      }
	    }
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// A null _lastActivity makes getClass throw NullPointerException, which is caught here
			// and sends the user to HomeDrawerActivity instead.
			try {
				Utils.changeActivity2(this, CachedInfo._lastActivity.getClass());
			} catch (Throwable e) {
				Utils.changeActivity2(this, HomeDrawerActivity.class);
				e.printStackTrace();
			}
			// Returning true consumes Back, so the default finish does not run; other keys return
			// false without calling super.
			return true;
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	} 
	

}
