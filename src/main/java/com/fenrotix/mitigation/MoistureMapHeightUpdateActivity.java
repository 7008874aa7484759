/*
 * Edits the stored height of one moisture mapping point, which the intent extras "founiqueid" and
 * "pointvalue" identify. The stored "feet.inches" text is split into two fields. On save, inches
 * above 11 are rejected, the joined value is written back, the loss is flagged as changed when it
 * was created on the device, and control returns to List6. Close and Back return without saving.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class MoistureMapHeightUpdateActivity extends Activity {

	private String _foUniqueId, _pointText;
	private EditText _etFt, _etInches;
	private TextView _tvName;
	private Button _btnSave, _btnClose;

	private FloorObject _fo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moistureheightupdate);
		initialize();
		// Assumes the extras bundle exists. Both keys must be read before setCurrentValues runs.
		_foUniqueId = getIntent().getExtras().getString("founiqueid");
		_pointText = getIntent().getExtras().getString("pointvalue");
		setCurrentValues();
	}

	private void initialize() {
		_etFt = (EditText) findViewById(R.id.EditTextFeet);
		_etInches = (EditText) findViewById(R.id.EditTextInches);
		_tvName = (TextView) findViewById(R.id.TextViewWallName);
		_btnSave = (Button) findViewById(R.id.ButtonSave);
		_btnClose = (Button) findViewById(R.id.ButtonClose);
		_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Empty inches skip the check. Unparseable text leaves inches at 0 and so passes.
				// For example, "12" shows the message and saves nothing, while "11" is accepted.
				if(!StringUtil.isEmpty(_etInches.getText().toString())){
					int inches = 0;
					try{
						inches = Integer.parseInt(_etInches.getText().toString());
					}catch(Throwable t){						
					}
					if(inches > 11){
						Utils.showMessage1(MoistureMapHeightUpdateActivity.this, "Inch value can't be above 11");
						return;
					}
				}
				updateInfo();
				// The changed flag is set only for losses created on this device.
				if (GenericDAO.lossCreatedOnDevice()) {
					GenericDAO.updateLossChangedStatus("1");
				}
				moveBack();
			}
		});

		_btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				moveBack();
			}
		});
	}

	private void moveBack() {
		Utils.changeActivity2(this, List6.class);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			moveBack();
			return true;
		}

		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration arg0) {
		super.onConfigurationChanged(arg0);
	}

	private void setCurrentValues() {
		_fo = GenericDAO.getFloorObject(_foUniqueId);
		// An unknown object id leaves the name and both fields blank.
		if (_fo != null) {
			_tvName.setText(StringUtil.toString(_fo.get_name()));
			com.fenrotix.mitigation.beans.MoistureMappingPoints mmp = GenericDAO.getMoistureMapPoint(
					_foUniqueId, _pointText);
			// A stored "0" shows 0 and 0. Otherwise the value is split at the dot, so "5.7" gives
			// feet "5" and inches "7".
			if ("0".equalsIgnoreCase(mmp.get_height())) {
				_etFt.setText("0");
				_etInches.setText("0");
			} else {
				_etFt.setText(StringUtil
						.toString(getFeet(mmp.get_height())));
				_etInches.setText(StringUtil.toString(getInches(mmp
						.get_height())));
			}

		}
	}

	private String getFeet(String value) {
		try {
			// With no dot, indexOf gives -1 and substring(0, -1) throws, so feet comes back null.
			String ft = value.substring(0, value.indexOf("."));
			return ft;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getInches(String value) {
		try {
			// With no dot, the start becomes 0 and the whole value is returned as inches. For
			// example, "5" gives inches "5".
			String in = value.substring(value.indexOf(".") + 1, value.length());
			return in;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes HEIGHT as feet, a dot, then inches. For example, 5 and 7 store '5.7', and an empty
	 * inches field stores '5.'. The ids are bound as arguments. Failures are swallowed, so the
	 * caller still flags the change and goes back.
	 */
	private void updateInfo() {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("UPDATE ").append("MOISTUREMAPPINGPOINTS");
		// Quotes in the typed values are escaped for the SQL literal
		sbQuery.append(" SET HEIGHT='"+_etFt.getText().toString().replace("'", "''")+"."+_etInches.getText().toString().replace("'", "''")+"'");
		sbQuery.append(" WHERE PARENTID=? AND POINT_TX=?");
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(sbQuery.toString(),
					_foUniqueId, _pointText);
		} catch (Throwable t) {
		}
	}
}
