/*
 * Reads a form's HTML, the work order guid, the completed flag and optional field-value lists from
 * the launching intent, and hands them all to ManualEntryDialogForActivity. That dialog supplies
 * the visible form, since the layout's save and cancel buttons are hidden.
 * CachedInfo._cameraLaunched is true while the activity lives and is cleared in onDestroy. The
 * back key finishes the activity through moveBack.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.fenrotix.mitigation.ui.ManualEntryDialogForActivity;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;

import java.util.ArrayList;

/**
 * Hosts the manual data entry dialog built from the HTML and field data passed in the intent.
 */
public class ManualDataActivity extends Activity  {
	public DisplayMetrics dm;


	private Button _btnSave, _btnCancel;
	private String _html,_woAuthGuid, _key;
	private boolean _completed;
	private ArrayList<String> _textBoxData;
	private ArrayList<String> _radioButtonData;
	private ArrayList<String> _dropDownData;
	private ArrayList<String> _divData;
	private ArrayList<String> _textAreaData;
	private int storeVersionNum=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manualdata);
		CachedInfo._cameraLaunched = true;
		try {
			// A missing key makes Bundle.getInt return 0, not the field's default of 1; the
			// default survives only when reading the extras throws.
			storeVersionNum = getIntent().getExtras().getInt("storeVersionNum");
		}
		catch (Exception ex) {
			// ignore
		}
		try {
		  _key = getIntent().getExtras().getString("key");
		} catch (Exception ex) {}
		
		// Each list is optional; a missing one stays null and is passed to the dialog as null.
		try {
			_textAreaData= getIntent().getStringArrayListExtra("textArea");
		} catch (Throwable t) {}
		try {
		_textBoxData = getIntent().getStringArrayListExtra("textBox");
		} catch (Throwable t) {}
		try {
		  _radioButtonData = getIntent().getStringArrayListExtra("radioData");
		} catch (Throwable t) {}
		try {
		 _dropDownData = getIntent().getStringArrayListExtra("dropDown");
		} catch (Throwable t) {}
		try {
	     _divData = getIntent().getStringArrayListExtra("divData");
		} catch (Throwable t) {}
		// Unlike the lists, these reads are unguarded, so the intent must carry extras.
		_html = getIntent().getExtras().getString("html");
		_woAuthGuid = getIntent().getExtras().getString("woguid");
		_completed = getIntent().getExtras().getBoolean("completed");
		String workFlow = getIntent().getExtras().getString("WorkFlow");
		_btnSave = (Button) findViewById(R.id.ButtonManualSave);
		_btnCancel = (Button) findViewById(R.id.ButtonManualCancel);
		_btnSave.setVisibility(View.GONE);
		_btnCancel.setVisibility(View.GONE);
		
		// Filled with the default display's metrics and held in a public field before the dialog
		// is built.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		
		
		try {
			_html = getIntent().getExtras().getString("html");
		} catch (Throwable ex) {}
		// The activity is passed as both of the dialog constructor's first two arguments.
		ManualEntryDialogForActivity mp = new ManualEntryDialogForActivity(this,
				this, _html, _woAuthGuid, _completed,_key,_textBoxData,_radioButtonData, _dropDownData,_divData,_textAreaData,storeVersionNum);
		mp.show();
	}

	public void moveBack(){
		// After a quick-link screen, the tab index is saved under QUICKMENUINDEX and
		// WoTemplateActivity.issigSaved is set; in every case the activity then finishes.
		if(CachedInfo._usedQuickLinks != null){
			Utils.setKeyValue("QUICKMENUINDEX", CachedInfo._woAuthTabActivity+ "");
			WoTemplateActivity.issigSaved = true;
			Intent intent = new Intent(this, CachedInfo._usedQuickLinks);
			intent.putExtra("woguid", _woAuthGuid);
			intent.putExtra("completed", _completed);

		}
		finish();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key; other keys return false without reaching the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
			return true;
		}
		return false;
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		CachedInfo._cameraLaunched = false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);

	}
}
