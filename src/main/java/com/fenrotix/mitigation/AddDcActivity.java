/*
 * Lets the user create or edit a drying chamber for an area. onCreate reads area and chamber
 * details from the launching intent, binds the views, and gives the save and close buttons to an
 * AddDcActivityHandler built with the edit flag and chamber guid. In create mode the name field is
 * prefilled from GenericDAO.getLastDryChamberId. In edit mode it shows the passed name and
 * description. The navigation buttons switch screens, and the back key returns to the chamber
 * selection screen.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ui.event.AddDcActivityHandler;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class AddDcActivity extends Activity {
private AddDcActivityHandler _handler;
public Button _btnSave;
public Button _btnClose;
	public EditText _efName;
	public EditText _efDesc;
	public String _areaGuid;
	public String _dlGuid;
	public String _areaName;
	public String _areaType;
	private ArrayList<WorkGroupItems> _alWgItems;
	private Button _ibHome;
	private Button _ibNext;
	private Button _ibPrev;
    private Button _ibWkFlow;
	private boolean edit;
	public String _fromScreen;
	private String dcGuid;
private	String dcName;
private	String dcDesc;
private Class _nextClass;
private Class _prevClass;
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adddc);

		try {
			// getExtras() returns null when the intent has no extras, so the try blocks leave
			// these fields null instead of crashing. Because the blocks are separate, a failure
			// here does not skip reading the edit-mode extras below.
			_dlGuid = getIntent().getExtras().getString("levelGuid");
			_areaGuid = getIntent().getExtras().getString("areaGuid");
			_areaName = getIntent().getExtras().getString("areaName");
			_areaType = getIntent().getExtras().getString("areaType");
			_fromScreen = getIntent().getExtras().getString("fromScreen");

		} catch (Throwable th) {

		}
		try {
			dcGuid=getIntent().getExtras().getString("dcGuid");
			dcName=getIntent().getExtras().getString("dcName");
			dcDesc=getIntent().getExtras().getString("dcDesc");
			// getBoolean yields false when "edit" is absent, so a launch without it opens in
			// create mode.
			edit=getIntent().getExtras().getBoolean("edit");
		}catch(Exception e)
		{
			
		}
       Utils.scrollTitle(AddDcActivity.this);
		// This must run after the extras are read, because initialize builds the handler with the
		// current edit and dcGuid values.
		initialize();
		attachListeners();
		if(!edit){
		// The number is appended with no space, so an id of 3 gives "Drying Chamber3".
		_efName.setText("Drying Chamber"+GenericDAO.getLastDryChamberId());
		}
		else{
			_efName.setText(dcName);
			_efDesc.setText(dcDesc);
		}
		
	}

	private void attachListeners() {
		_btnSave.setOnClickListener(_handler);
		_btnClose.setOnClickListener(_handler);
	}

	private void initialize() {
		
		_efName=(EditText)findViewById(R.id.EditTextDcName);
		_efDesc=(EditText)findViewById(R.id.EditTextDcDescr);
		_btnSave=(Button)findViewById(R.id.ButtonDcSave);
		_btnClose=(Button)findViewById(R.id.ButtonDcClose);
		_handler = new AddDcActivityHandler(AddDcActivity.this,edit,dcGuid);
		_ibHome = (Button) findViewById(R.id.Button02);
		_ibNext = (Button) findViewById(R.id.ButtonNxt);
		_ibPrev = (Button) findViewById(R.id.Button01);
        _ibWkFlow = (Button) findViewById(R.id.Button03);
		_ibHome.setOnClickListener(new View.OnClickListener() {
          @Override
		public void onClick(View v) {
			Utils.changeActivity(AddDcActivity.this,HomeDrawerActivity.class);
		}  
		});
		_ibPrev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Falls back to FpDefinitionActivity while _prevClass is null. The next button
				// below does the same with EquipmentAddActivity4 and _nextClass.
				if (_prevClass == null) {
					Utils.changeActivity(AddDcActivity.this, FpDefinitionActivity.class);
				} else {
					Utils.changeActivity(AddDcActivity.this, _prevClass);
				}
			}

		});
		_ibNext.setOnClickListener(new View.OnClickListener() {
			
			@Override

			public void onClick(View v) {

				if (_nextClass == null) {
					Utils.changeActivity(AddDcActivity.this, EquipmentAddActivity4.class);
				} else {
					Utils.changeActivity(AddDcActivity.this, _nextClass);
				}
			}

		});
        _ibWkFlow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WorkflowDialog dialog=new WorkflowDialog(AddDcActivity.this);
                dialog.show();
            }
        });

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through moveBack. Other keys return false, marking them as
		// unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
			return true;
		} else {
			return false;
		}
	}
	public void moveBack(){
		// When a source screen was given, the area extras are forwarded so the selection screen
		// reopens for the same area, and this activity then finishes. Otherwise
		// Utils.changeActivity opens that screen with no extras.
		if (!StringUtil.isEmpty(_fromScreen)) {

			Intent i = new Intent(AddDcActivity.this,SelectDryingChamberActivity.class);
			i.putExtra("levelGuid", _dlGuid);
			i.putExtra("areaGuid", _areaGuid);
			i.putExtra("areaName", _areaName);
			i.putExtra("areaType", _areaType);
			i.putExtra("fromScreen", _fromScreen);
			startActivity(i);
			finish();
		} else {
			Utils.changeActivity(AddDcActivity.this, SelectDryingChamberActivity.class);
		}
	}
	/**
	 * Only delegates to the superclass, so a configuration change needs no work of its own here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		}

}
