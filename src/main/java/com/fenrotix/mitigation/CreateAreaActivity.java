/*
 * Provides the screen that creates a new drying area (room) under a level, or edits an existing
 * one, from feet-and-inch inputs. The launching intent supplies the parent level id, the area id
 * and a mode; the mode chooses between insert and update on save. showData inflates the layout,
 * binds the views, fills the spinners, pre-fills the form in update mode and wires listeners. On
 * save, a new area gets one DRY_AREA row plus a tree of floor-object rows: the room, its walls,
 * floor, ceiling and inside-wall faces. An edit rewrites the DRY_AREA row, recomputes affected
 * figures and percentages, and renames the matching floor object.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.floorplan.FloorPlanUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * The activity is its own click listener for the Save/Update, Close and Calculate buttons, so
 * onClick tells them apart by identity.
 */
public class CreateAreaActivity extends Activity implements
		View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// A failure anywhere in showData is caught and printed, so the screen can stay open
			// with a partly built form instead of crashing.
			super.onCreate(savedInstanceState);
			showData();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		// Runs after the try block, so the background is applied even when showData failed.
		UIUtils.setActivityBackground(this);
	}

	private void setHeaderText() {
		// The header reads "Loss#<number> {Owner:<name>}[<level name>]". The loss is looked up
		// from the key-value entry LOSSID and the level from the parent id taken from the intent.
		TextView header = (TextView) findViewById(R.id.textView3);
		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		DryLevel level = GenericDAO.getDryLevel(this.areaParentId);
        // If either lookup returns null, the header is cleared rather than showing partial text.
        if(loss != null && level != null){
            String msg = "Loss#"+loss.get_loss_nm()+" {Owner:"+loss.Name()+"}";
            header.setText(msg+"["+level.get_level_nm()+"]");
        }
        else
            header.setText("");
    }

	private void showData() {
		// Records which quick-menu entry is current in the shared key-value store before the
		// layout is set.
		Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._fPlandefTabActivity)); // Tablet
		// Size
		if ((tablet_Size = getTabletSize()) >= 9) // landscape
			setContentView(R.layout.sfragment);
		else
			// portrait
			setContentView(R.layout.sfragment);
		// The order is required. Intent values set mode and areaId, which getPercentageData and
		// update mode read. The views must be bound before spinners get adapters. Adapters must
		// exist before setUiOnUpdateMode calls setSelection.
		getIntentValue();
		initialization();
		fillSpinnerData();
		attachListener();
		setHeaderText();
		setUiOnUpdateMode();
		// The spinner listeners are attached after setUiOnUpdateMode. The first selection callback
		// that Android fires on layout then sees position 0 ("Select") and changes nothing.
		_spinAreaType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Copies any real area type, not the "Select" header at position 0, into
						// the name field. The user can still edit the name afterwards.
						if (_spinAreaType.getSelectedItemPosition() > 0) {
							_etAreaNm
									.setText(_spinAreaType.getSelectedItem()
											.toString());
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		_spinAfftecLnFt
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 is "Select" and has no numeric value. Skipping it keeps
						// Float.parseFloat in calculateAffectedLnrFt from failing on that text.
						if (position > 0)
							calculateAffectedLnrFt();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		_spinAffectedSqFt
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Same guard as the linear-foot spinner: a selection at position 0 would
						// make calculateAffectedSqFt parse "Select".
						if (position > 0)
							calculateAffectedSqFt();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		Utils.closeSoftKeyBoard(this, _etAreaNm);

		// determine affected linear and sqft percentage.
		_defAffLnrFtPerc = GenericDAO.getAffPercValue();
		// The square-foot default is copied from the linear-foot default, so both come from the
		// single value GenericDAO.getAffPercValue returns.
		_defAffSqrFtPerc = _defAffLnrFtPerc;
		// When that default is 0 and the screen is creating an area, the four affected feet/inch
		// fields are blanked. Update mode keeps whatever openLayoutInUpdateMode loaded.
		if (_defAffLnrFtPerc == 0 && ! "Update".equalsIgnoreCase(mode)) {
			_etAffLnrFt.setText("");
			_etAffLnrIn.setText("");
			_etAffSqFt.setText("");
			_etAffSqIn.setText("");
		}
	}

	private double getTabletSize() {
		// Returns 10 when the requested orientation equals 0 and 5 otherwise. Both branches of the
		// caller load the same layout.
		int deviceOrientation = getRequestedOrientation();
		return (deviceOrientation == 0) ? 10 : 5;
	}

	private void setUiOnUpdateMode() {
		if ("Update".equalsIgnoreCase(mode)) {
			// Update mode first syncs floor values from the stored area, then loads the form from
			// the database.
			Utils.updateFloorValuesWithAreaValues(areaId);
			openLayoutInUpdateMode();
			// When floor-object walls already exist for this area, the lower-wall and affected
			// inputs and both percentage spinners are locked. Those values are then only read from
			// stored data.
			if(GenericDAO.isFoWallsExists(areaId)){
				lowerWallSqftControl().setEnabled(false);
				lowerWallSqInControl().setEnabled(false);
				
				_etAffLnrFt.setEnabled(false);
				_etAffLnrIn.setEnabled(false);
				_etAffSqFt.setEnabled(false);
				_etAffSqIn.setEnabled(false);
				_spinAffectedSqFt.setEnabled(false);
				_spinAfftecLnFt.setEnabled(false);
			}
		}
		// Both percentage spinners are reset to "Select" in either mode, so no percentage is
		// applied until the user picks one.
		_spinAffectedSqFt.setSelection(0);
		_spinAfftecLnFt.setSelection(0);
	}

	private void openLayoutInUpdateMode() {
		// Relabels Save as "Update". onClick checks the button text to decide between insert and
		// update, so this label is what routes a save to the update path.
		_btnSave.setText("Update");
		int walls = GenericDAO.getWallCountForArea(areaId);
		_etNoOfWalls.setText(StringUtil.toString(walls));
		_etNoInWalls.setText(GenericDAO.getNoOfInnerWalls(areaId));
		// Wall counts are read-only when editing, because the wall objects were created along with
		// the area.
		_etNoOfWalls.setEnabled(false);
		_etNoInWalls.setEnabled(false);
		DryArea room = new DryArea();
		// The placeholder DryArea is replaced by the lookup. If no row is found, every field keeps
		// its layout default.
		room = GenericDAO.getDryArea(areaId, "1");
		if (room != null) {
			_etAreaDesc.setText(room.get_area_desc());
			_etAreaNm.setText(room.get_area_nm());
			// Keeps the stored name so onClick can skip the duplicate-name check when the user
			// leaves the name unchanged (compared case-insensitively).
			editAreaName = room.get_area_nm();
			// Stored dimensions are decimal feet. getDimension shows the whole feet and
			// getDimensionInInch the leftover inches. For example, "12.5" shows 12 in the feet
			// field and defers the inches to FloorPlanUtils because the fraction rounds to 6, not
			// 0.
			_etLenFt.setText(getDimension(room.get_area_length_dc()));
			_etWidFt.setText(getDimension(room.get_area_width_dc()));
			_etHFt.setText(getDimension(room.get_area_height_dc()));
			_etLenIn.setText(getDimensionInInch(room.get_area_length_dc()));
			_etWidIn.setText(getDimensionInInch(room.get_area_width_dc()));
			_etHIn.setText(getDimensionInInch(room.get_area_height_dc()));
			// The totals are cut to whole feet by the int cast, so "120.75" shows "120". The inch
			// part comes from the next three lines.
			_etSqFt.setText(StringUtil.toString((int) Float
					.parseFloat(room.get_area_sq_feet_dc())));
			_etLnrFt.setText(StringUtil.toString((int) Float
					.parseFloat(room.get_area_ln_feet_dc())));
			_etCuFt.setText(StringUtil.toString((int) Float
					.parseFloat(room.get_area_cb_feet_dc())));

			_etSqIn.setText(getDimensionInInch(room.get_area_sq_feet_dc()));
			_etLnrIn.setText(getDimensionInInch(room.get_area_ln_feet_dc()));
			_etCuIn.setText(getDimensionInInch(room.get_area_cb_feet_dc()));

			// Affected linear feet are split on the decimal point by getFeet and getInches. For
			// example, "20.25" gives feet "20" and inches round(0.25*12) = "3".
			String affSf = StringUtil.toString(replaceZeroWithBlank(room
					.get_affected_lnr_ft()));
			_etAffLnrFt.setText(replaceZeroWithBlank(getFeet(affSf)));
			_etAffLnrIn.setText(replaceZeroWithBlank(getInches(affSf, 12)));

			_etAffSqFt.setText(StringUtil.toString(replaceZeroWithBlank(getFeet(room
					.get_affected_area()))));
			_etAffSqIn.setText(StringUtil.toString(replaceZeroWithBlank(getInches(room
					.get_affected_area(), 12))));
			// An empty obstacle count is shown as "0".
			_etObstacles
					.setText(replaceBlankWithZero(StringUtil.toString(room
							.get_area_obst_nb())));

			// Ceiling, upper-wall and lower-wall totals are split the same way. The feet part
			// comes from text before the dot, not from an int cast.
			ceilSqftControl().setText(getFeet(room.getCeilSqft()));
			ceilSqInControl().setText(getDimensionInInch(room.getCeilSqft()));

			wallSqftControl().setText(getFeet(room.getWallSqft()));
			wallSqInControl().setText(getDimensionInInch(room.getWallSqft()));
			
			lowerWallSqftControl().setText(getFeet(room.lowerWallSqft()));
			lowerWallSqInControl().setText(getDimensionInInch(room.lowerWallSqft()));
		}
	}

	private String getDimensionInInch(String dimen) {
		String res = "";
		// The fraction of a foot is converted to inches and rounded. For example, "10.04" gives
		// round(0.48) = 0, so the inch field is left empty rather than showing 0.
		int c = Math.round((Float.parseFloat(dimen) % 1) * 12);
		if (c == 0)
			res = "";
		else
			res = FloorPlanUtils.getInches(dimen, 12);
		return res;
	}

	private String getDimension(String dimen) {
		// Truncates decimal feet to whole feet. For example, "12.75" gives "12", and anything
		// under 1 foot gives "" so the field shows empty instead of 0. Text that is not numeric
		// makes Float.parseFloat throw.
		String res = "0";
		int i = (int) Float.parseFloat(dimen);
		if (i == 0)
			res = "";
		else
			res = StringUtil.toString((int) Float.parseFloat(dimen));
		return res;
	}

	private void fillSpinnerData() {
		// Area types come from the database. The arrays resource is used only when that lookup
		// returns null.
		String arr[] = GenericDAO.getAreaTypeList();
		if (arr == null)
			arr = getResources().getStringArray(R.array.areatype);
		_spinAreaType.setAdapter(Utils.getSpinnerAdapter(this, arr));
		// Both percentage spinners share one array, so they always offer the same choices.
		String[] percData = getPercentageData();
		_spinAfftecLnFt.setAdapter(Utils.getSpinnerAdapter(this, percData));
		_spinAffectedSqFt.setAdapter(Utils.getSpinnerAdapter(this, percData));
	}

	// "Select" followed by 100 down to 0; classified rooms in update mode omit 0.
	private String[] getPercentageData() {
		// 102 slots hold "Select" plus the 101 values 100..0. The 101-slot variant drops 0 for
		// rooms whose class id is set and not "0".
		boolean isUpdateOption = "Update".equalsIgnoreCase(mode);
		String[] arr = null;
		int cnt = 1;
		if (!isUpdateOption) {
			arr = new String[102];
			arr[0] = "Select";
			for (int index = 100; index >= 0; index--) {
				arr[cnt] = String.valueOf(index);
				cnt++;
			}
		} else {
			// In update mode with no matching room row, arr stays null and is returned as null.
			DryArea room = GenericDAO.getDryArea(areaId, "1");
			if (room != null) {
				String roomCls = room.get_cls_id_nb();
				if (!StringUtil.isEmpty(roomCls)
						&& !"0".equalsIgnoreCase(roomCls)) {
					arr = new String[101];
					arr[0] = "Select";
					for (int index = 100; index > 0; index--) {
						arr[cnt] = String.valueOf(index);
						cnt++;
					}
				} else {
					arr = new String[102];
					arr[0] = "Select";
					for (int index = 100; index >= 0; index--) {
						arr[cnt] = String.valueOf(index);
						cnt++;
					}
				}
			}
		}
		return arr;
	}

	private void attachListener() {
		// The three buttons share this activity's onClick.
		_btnSave.setOnClickListener(this);
		_btnClose.setOnClickListener(this);
		_btnCalculate.setOnClickListener(this);
	}

	private void initialization() {
		// Must run after setContentView, because every lookup here depends on the inflated layout.
		_btnSave = (Button) findViewById(R.id.btnSave);
		_btnClose = (Button) findViewById(R.id.btnClose);
		_btnCalculate = (Button) findViewById(R.id.btnCalculator);
		_spinAreaType = (Spinner) findViewById(R.id.Spinnerartype);
		_spinAfftecLnFt = (Spinner) findViewById(R.id.SpinnerLnrFt);
		_spinAffectedSqFt = (Spinner) findViewById(R.id.SpinnerSqFt);
		_etAreaNm = (EditText) findViewById(R.id.etarname);
		_etAreaDesc = (EditText) findViewById(R.id.etareadesc);
		_etNoOfWalls = (EditText) findViewById(R.id.etwallno);
		_etNoInWalls = (EditText) findViewById(R.id.etInWallno);
		_etLenFt = (EditText) findViewById(R.id.etLenFt);
		_etLenIn = (EditText) findViewById(R.id.etLenIn);
		_etWidFt = (EditText) findViewById(R.id.etWidFt);
		_etWidIn = (EditText) findViewById(R.id.etWidIn);
		_etHFt = (EditText) findViewById(R.id.etHtFt);
		_etHIn = (EditText) findViewById(R.id.etHtIn);
		_etLnrFt = (EditText) findViewById(R.id.etLnrFt);
		_etLnrIn = (EditText) findViewById(R.id.etLnrIn);
		_etSqFt = (EditText) findViewById(R.id.etSqFt);
		_etSqIn = (EditText) findViewById(R.id.etSqIn);
		_etCuFt = (EditText) findViewById(R.id.etCuFt);
		_etCuIn = (EditText) findViewById(R.id.EtCuIn);
		_etAffLnrFt = (EditText) findViewById(R.id.etAffLnrFt);
		_etAffLnrIn = (EditText) findViewById(R.id.etAffLnrIn);
		_etAffSqFt = (EditText) findViewById(R.id.etAffSqFt);
		_etAffSqIn = (EditText) findViewById(R.id.etAffSqIn);
		_etObstacles = (EditText) findViewById(R.id.etObstacles);
		// These calls only warm the lazy getters, so the ceiling and wall fields are cached before
		// other code reads them.
		ceilSqftControl();
		ceilSqInControl();

		wallSqftControl();
		wallSqInControl();
		
		lowerWallSqftControl();
		lowerWallSqInControl();
		
		tvUpperWall = (TextView) findViewById(R.id.TxtVWallSqft);
		tvLowerWall = (TextView) findViewById(R.id.TxtLWallSqft);
		
		// The wall-area labels are built from HTML so that "above" and "below" show in red.
		tvUpperWall.setText(Html.fromHtml("Wall area <font color='red'>above</font> 2 ft. " ));
		tvLowerWall.setText(Html.fromHtml("<font color='red'>below</font> 2 ft." ));
	}
	
	private EditText lowerWallSqftControl() {
		// Each of these getters looks up its view once and caches it. This lets code reach the
		// field whether or not initialization has already run, as long as the layout is set.
		if (_etLWallSqft == null)
			_etLWallSqft = (EditText) findViewById(R.id.etTxtLWallSqft1);
		return _etLWallSqft;
	}

	private EditText lowerWallSqInControl() {
		if (_etLWallSqIn == null)
			_etLWallSqIn = (EditText) findViewById(R.id.etLWallSqIn1);
		return _etLWallSqIn;
	}

	private EditText wallSqftControl() {
		if (_etWallSqft == null)
			_etWallSqft = (EditText) findViewById(R.id.etWallSqft1);
		return _etWallSqft;
	}

	private EditText wallSqInControl() {
		if (_etWallSqIn == null)
			_etWallSqIn = (EditText) findViewById(R.id.etWallSqIn1);
		return _etWallSqIn;
	}

	private EditText ceilSqftControl() {
		if (_etCeilSqft == null)
			_etCeilSqft = (EditText) findViewById(R.id.etCeilSqFt);
		return _etCeilSqft;
	}

	private EditText ceilSqInControl() {
		if (_etCeilSqIn == null)
			_etCeilSqIn = (EditText) findViewById(R.id.etCeilSqIn);
		return _etCeilSqIn;
	}

	private void getIntentValue() {

		// getExtras is dereferenced without a check, so the launching intent must carry extras.
		// ParentId is the level id and AreaGuId the area being edited.
		areaParentId = getIntent().getExtras().getString("ParentId");
		areaId = getIntent().getExtras().getString("AreaGuId");
		getIntent().getExtras().getString("LossId");
		getIntent().getExtras().getInt("LvIndex");
		// mode is compared case-insensitively against "Update" throughout. Any other value,
		// including null, is treated as create.
		mode = getIntent().getExtras().getString("Mode");

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean eventConsumed = false;
		// Back marks the loss as changed before closing. Other keys return false without calling
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GenericDAO.updateLossChangedStatus("1");
			goBack();
			eventConsumed = true;
		}
		return eventConsumed;
	}

	private void goBack() {
		// Hides the keyboard for the focused view before finishing, so it does not stay up over
		// the previous screen.
		Utils.closeKeyBoard(this, this.getCurrentFocus());
		this.finish();
	}

	private void showRoomNameExistsPopup(String roomName, final boolean addRecord) {
		// The level lookup is dereferenced directly, so this dialog expects the parent level to
		// exist.
		String bodyMessage = " already exists in "
				+ GenericDAO.getDryLevel(areaParentId).get_level_nm()
				+ ".\nYou are recommended to provide an unique room name.";
		String title = "Warning";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(roomName
				+ bodyMessage
				+ "\nIf you still wish to save this record, press Ok.\nPress Cancel to abort and provide the room name again.");
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// addRecord selects the action confirmed by Ok: true runs the same create
						// sequence as a normal save, false runs the update.
						if (addRecord) {
							createAreaForRoom();
							setTabImage();
							Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
							try {
								// getParent is the hosting activity. Any failure updating the tab
								// icon is printed and does not block the save.
								IconUtils.setWaterDamageTabImage(getParent());
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else {
							updateDryAreaWhereFpNotExists();
							Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
							Utils.showSuccessMessage(CreateAreaActivity.this,
									"Area updated successfully");
						}
						goBack();
					}
				});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	private boolean isRoomNameExists(String roomName) {
		// Checks the name only among areas under the same parent level.
		return GenericDAO.isAreaNameExists(roomName, areaParentId);
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			if (v == _btnSave) {
				// The 50-character limit is checked before anything else, for both create and
				// update.
				if (!StringUtil.isEmpty(_etAreaNm.getText().toString())
						&& _etAreaNm.getText().toString().length() > 50) {
					Utils.showToast(this,"Area name can not exceed 50 characters");
					return;
				}
				// The button label, set to "Update" by openLayoutInUpdateMode, decides between
				// insert and update.
				if ("Save".equalsIgnoreCase(((Button) v).getText().toString())) {
					if (allEntriesAreGiven()) {
						if (wallEntriesGiven()) {
                           // Names containing a double quote are refused in both paths.
                           if (!_etAreaNm.getText().toString().contains("\"")) {
							 if (!isRoomNameExists(_etAreaNm.getText()
                                                      .toString())) {
								   // A unique name saves at once. A duplicate goes through the
								   // warning dialog, which can still save on Ok.
								   createAreaForRoom();
								   setTabImage();
							 	   Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
							 	try {
									IconUtils.setWaterDamageTabImage(getParent());
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								goBack();
							 } else
                         showRoomNameExistsPopup(_etAreaNm.getText()
                                  .toString(), true);
                     } else {
                         Utils.showToast(this,"Name can't have \"");
                     }
					 }
				 }
				} else {
					if (allUpDateEntriesAreGiven()) {
						if (wallEntriesGiven()) {
                           if (!_etAreaNm.getText().toString().contains("\"")) {
                        	   // If the name is unchanged from the loaded value, ignoring case,
                        	   // the duplicate check is skipped. Otherwise the area would always
                        	   // match its own stored name.
                        	   if (editAreaName.equalsIgnoreCase(_etAreaNm.getText().toString())) {
                        		   updateDryAreaWhereFpNotExists();
									Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
									Utils.showSuccessMessage(CreateAreaActivity.this,"Area updated successfully");
									goBack();
								} else if (!isRoomNameExists(_etAreaNm.getText().toString())) {
									updateDryAreaWhereFpNotExists();
									Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
									Utils.showSuccessMessage(CreateAreaActivity.this,"Area updated successfully");
									goBack();
							   } else
								showRoomNameExistsPopup(_etAreaNm.getText().toString(), false);
						 } else {
                         Utils.showToast(this,"Name can't have \"");
                    }
					}
				  }
				}
			} else if (v == _btnCalculate) {
				// Calculation needs length, width and height, and exactly 4 walls.
				if (ifAllDimensionsAreGiven() && noOfWallsEnteredProper()) {
					calculateArea();
				}
			} else
				goBack();
		}
	}

	private void updateDryAreaWhereFpNotExists() {
		// Each feet/inch pair becomes a decimal-feet string through getAreaDimensionInDc. For
		// example, 10 ft 6 in becomes "10.5".
		String length = getAreaDimensionInDc(_etLenFt.getText().toString(),
				_etLenIn.getText().toString());
		String width = getAreaDimensionInDc(_etWidFt.getText().toString(),
				_etWidIn.getText().toString());
		String height = getAreaDimensionInDc(_etHFt.getText().toString(),
				_etHIn.getText().toString());

		String sqft = getAreaDimensionInDc(_etSqFt.getText().toString(),
				_etSqIn.getText().toString());
		String lnrft = getAreaDimensionInDc(_etLnrFt.getText().toString(),
				_etLnrIn.getText().toString());
		String cuft = getAreaDimensionInDc(_etCuFt.getText().toString(),
				_etCuIn.getText().toString());

		// The _TX columns keep the raw entries as ft'in''. For example, "120" and "" become
		// "120'0''".
		String convertSqft = getConvertToFeetInchFormat(StringUtil
				.toString(_etSqFt.getText()), StringUtil.toString(_etSqIn
				.getText()));
		String convertLnFt = getConvertToFeetInchFormat(StringUtil
				.toString(_etLnrFt.getText()), StringUtil.toString(_etLnrIn
				.getText()));
		String convertCbFt = getConvertToFeetInchFormat(StringUtil
				.toString(_etCuFt.getText()), StringUtil.toString(_etCuIn
				.getText()));

		// Inches count as twelfths of the feet value here too. This figure only reaches the
		// database through getTotalAffSqftDc, and only when no room row is found.
		float affSqft = Float
				.parseFloat(replaceBlankWithZero(_etAffSqFt.getText()
						.toString()))
				+ Float.parseFloat(replaceBlankWithZero(_etAffSqIn.getText()
						.toString())) / 12;
		String affSqFt = _etAffSqFt.getText().toString();
		String affSqIn = replaceBlankWithZero(StringUtil.toString(_etAffSqIn
				.getText()));

		float affLnrFt = Float
				.parseFloat(replaceBlankWithZero(_etAffLnrFt.getText()
						.toString()))
				+ Float.parseFloat(replaceBlankWithZero(_etAffLnrIn.getText()
						.toString())) / 12;
		String affLnrFt1 = _etAffLnrFt.getText().toString();
		String affLnrIn = replaceBlankWithZero(_etAffLnrIn.getText().toString());

		ContentValues newValues = new ContentValues();

		newValues.put("AREA_NM", _etAreaNm.getText().toString());
		newValues.put("AREA_DESC", _etAreaDesc.getText().toString());
		newValues.put("AREA_LENGTH_DC", length);

		newValues.put("AREA_HEIGHT_DC", height);
		newValues.put("AREA_WIDTH_DC", width);

		// Each surface total is written only if its decimal string passes isValidFloatVal.
		// TOT_SQFT is then rebuilt from the form fields by totalSqft.
		String floorSqftDc = getAreaDimensionInDc(totFloorSqftTx(),
				totFloorSqInTx());
		if (StringUtil.isValidFloatVal(floorSqftDc)) {
			newValues.put("AREA_SQ_FEET_DC", floorSqftDc);
			newValues.put("FLOOR_SQFT", floorSqftDc);
		}
		if (StringUtil.isValidFloatVal(getAreaDimensionInDc(totCeilingSqftTx(),
				totCeilingSqInTx())))
			newValues.put("CEIL_SQFT", Float.parseFloat(getAreaDimensionInDc(
					totCeilingSqftTx(), totCeilingSqInTx())));
		if (StringUtil.isValidFloatVal(getAreaDimensionInDc(totWallSqftTx(),
				totWallSqInTx())))
			newValues.put("WALL_SQFT", Float.parseFloat(getAreaDimensionInDc(
					totWallSqftTx(), totWallSqInTx())));
		
		if (StringUtil.isValidFloatVal(getAreaDimensionInDc(totLowerWallSqftTx(),
				totLowerWallSqInTx())))
			newValues.put("LOWER_WALL_SQFT", Float.parseFloat(getAreaDimensionInDc(
					totLowerWallSqftTx(), totLowerWallSqInTx())));

		newValues.put("TOT_SQFT", totalSqft(newValues));
		
		newValues.put("AREA_CB_FEET_DC", cuft);

		newValues.put("AREA_LN_FEET_DC", lnrft);

		newValues.put("AREA_SQ_FEET_TX", convertSqft);
		newValues.put("AREA_CB_FEET_TX", convertCbFt);
		newValues.put("AREA_LN_FEET_TX", convertLnFt);

		float affectedSquare = 0;
		int affectedPercent = 0;

		DryArea room = new DryArea();

		// Affected floor, ceiling and wall values come from the stored room, not from the edit
		// fields. Only the percentages are recomputed against the new totals.
		room = GenericDAO.getDryArea(areaId, "1");
		// AFFECTED_SQFT affected value for Floor.
		affectedSquare = (float) room.getAffFloorSqft();
		float totalsqft = Float.parseFloat(floorSqftDc);

		// Affected area is capped at the total. For example, 30 affected of 120 sq ft gives
		// round(25.0) = 25%, and 150 of 120 is stored as 120 at 100%. With a zero total and zero
		// affected, 0/0 is NaN, which Math.round turns into 0.
		if (affectedSquare > totalsqft) {
			affectedSquare = totalsqft;
			affectedPercent = 100;
		} else {
			float c = affectedSquare / totalsqft * 100;
			affectedPercent = Math.round(c);
		}

		newValues.put("AREA_AFFECTED_SQ_FEET_TX", Utils.convertDecToFeetInchesDotSeperated(affectedSquare));
		newValues.put("AREA_AFFECTED_SQ_FEET", affectedSquare);
		newValues.put("FLOOR_AFF_SQFT_DC", affectedSquare);

		newValues.put("AFF_SQ_FT_PERCENT_DC", affectedPercent);
		newValues.put("FLOOR_AFF_SQFT_PER", affectedPercent);

		// AFFECTED_SQFT affected value for ceiling
		affectedSquare = (float) room.getAffCeilSqft();
		// Reads back the ceiling total put into the values above. If that key was never added,
		// getAsString returns null and the chained call throws.
		totalsqft = Float.parseFloat(newValues.getAsString("CEIL_SQFT")
				.toString());

		if (affectedSquare > totalsqft) {
			affectedSquare = totalsqft;
			affectedPercent = 100;
		} else {
			float c = affectedSquare / totalsqft * 100;
			affectedPercent = Math.round(c);
		}

		newValues.put("CEIL_AFF_SQFT_DC", affectedSquare);

		newValues.put("CEIL_AFF_SQFT_PER", affectedPercent);

		// AFFECTED_SQFT affected value for wall.
		affectedSquare = (float) room.getAffWallSqft();

		totalsqft = Float.parseFloat(newValues.getAsString("WALL_SQFT")
				.toString());

		if (affectedSquare > totalsqft) {
			affectedSquare = totalsqft;
			affectedPercent = 100;
		} else {
			float c = affectedSquare / totalsqft * 100;
			affectedPercent = Math.round(c);
		}

		newValues.put("WALL_AFF_SQFT_DC", affectedSquare);

		newValues.put("WALL_AFF_SQFT_PER", affectedPercent);

		// total affected area for room.
		if (GenericDAO.isTotalAffectedSaved(areaId)) {
			newValues.put("TOT_AFF_SQFT_DC", getTotalAffSqftDc(affSqft,
					newValues));
			newValues.put("TOT_AFF_SQFT_PER", getTotalAffSqftPer());
		}

		// affected linear foot.
		try {
			// A stored affected linear value that cannot be parsed counts as 0 instead of aborting
			// the update.
			affectedSquare = Float.parseFloat(room.get_affected_lnr_ft());
		} catch (NumberFormatException ex) {
			affectedSquare = 0;
			ex.printStackTrace();
		}

		// The linear total uses the same cap-and-percentage rule as the surfaces, against the new
		// linear feet from the form.
		totalsqft = Float.parseFloat(lnrft);

		if (affectedSquare > totalsqft) {
			affectedSquare = totalsqft;
			affectedPercent = 100;
		} else {
			float c = affectedSquare / totalsqft * 100;
			affectedPercent = Math.round(c);
		}

		newValues.put("AREA_AFFECTED_LN_FEET", affectedSquare);
		newValues.put("AREA_AFFECTED_LN_FEET_TX",
				Utils.convertDecToFeetInchesDotSeperated(affectedSquare));
		newValues.put("AFF_LN_FT_PERCENT_DC", affectedPercent);

		// obstacles if any
		newValues.put("AREA_OBST_NB", replaceBlankWithZero(_etObstacles
				.getText().toString()));
		int z = _spinAfftecLnFt.getSelectedItemPosition();
		z = _spinAffectedSqFt.getSelectedItemPosition();

		// Both writes share one timestamp and user id and are flagged DIRTY. Any failure in either
		// is only printed, so the caller still reports success.
		try {
			String createDt = StringUtil.getUTCTime2();
			DBHelper db = DBInitializer.getDbHelper();
			newValues.put("UPDATE_DT", createDt);
			newValues.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
			newValues.put("DIRTY", 1);
			db.updateRow2("DRY_AREA", newValues, "GUID_TX=?", areaId);
			GenericDAO.updateLossChangedStatus("1");

			// floorPlan update
			ContentValues fValue = new ContentValues();
			fValue.put("NAME", _etAreaNm.getText().toString());
			fValue.put("HEIGHT", height);
			fValue.put("DIRTY", 1);
			fValue.put("UPDATE_DT", createDt);
			fValue.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
			// The room's floor object is keyed by the area id, as createFloorObjectArea sets it.
			// This keeps its name and height in step with the DRY_AREA row.
			db.updateRow2("FLOOROBJECT", fValue, "UNIQUEID=?", areaId);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private boolean allUpDateEntriesAreGiven() {
		// Update validation requires the wall count, a name, and non-zero square, linear and cubic
		// totals. It stops at the first failure, and each failure shows its own message.
		boolean canContinue = true;
		String noOfWalls = _etNoOfWalls.getText().toString();
		String areaName = _etAreaNm.getText().toString();
		if (StringUtil.isEmpty(noOfWalls)) {
			Utils.showToastMessage(this,
					"Wall numbers are mandatory");
			canContinue = false;
		} else if (StringUtil.isEmpty(areaName)) {
			Utils.showToastMessage(this, "Area Name is required.");
			canContinue = false;
		} else if(!ifAllAreaDimensionAreGiven()){
			Utils.showToastMessage(this,"Square feet, linear feet and cubic feet is required or can't be 0.");
			canContinue = false;
		}

		return canContinue;
	}

	private boolean allEntriesAreGiven() {
		boolean canContinue = true;
		// Create validation also requires a real area type. Position 0 is the "Select" header.
		if (_spinAreaType.getSelectedItemPosition() == 0) {
			Utils.showToastMessage(this, "Select an Area Type");
			canContinue = false;
		} else if (StringUtil.isEmpty(_etNoOfWalls.getText().toString())) {
			Utils.showToastMessage(this,
					"Wall numbers are mandatory");
			canContinue = false;
		} else if (StringUtil.isEmpty(_etAreaNm.getText().toString())) {
			Utils.showToastMessage(this, "Area Name is mandatory");
			canContinue = false;
		} else if(!ifAllAreaDimensionAreGiven()){
			Utils.showToastMessage(this,"Square feet, linear feet and cubic feet is required or can't be 0.");
			canContinue = false;
		}
		return canContinue;
	}

	private void setTabImage() {
	}

	private void createAreaForRoom() {
		// Child objects are only created when the DRY_AREA insert succeeded. createArea also sets
		// the area id that every later insert reads.
		isCreateArea = createArea();
		if (isCreateArea) {
			// The room object must exist first because it sets the current parent id. Walls
			// created next are children of the room object.
			createFloorObjectArea();
			// The wall count must be an integer string, or parseInt throws. Each wall n is named
			// "Wall"+n and gets an AreaIndex property of n, attached through lastWallUniqueId.
			int wallNo = Integer.parseInt(_etNoOfWalls.getText().toString());
			for (int i = 1; i <= wallNo; i++) {
				String areaIndex = StringUtil.toString(i);
				createFloorWallObjectArea(WallName + i);
				createFloorObjectProperties(areaIndex, lastWallUniqueId,
						areaParentId);
			}
			try {
				// Floor and ceiling each replace the current parent id with their own id, which
				// their AreaIndex rows ("0" and "-1") then use. Walls are created before this so
				// they are not parented to the floor or ceiling.
				createFloorArea("Floor");
				createFloorObjectProperties("0", getFloorObjectUniqueId(),
						areaParentId);
				createCeilingArea("Ceiling");
				createFloorObjectProperties("-1", getFloorObjectUniqueId(),
						areaParentId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			int innerWall = getInnerWallNumber();
			if (innerWall > 0) {
				for (int i = 1; i <= innerWall; i++) {
					// Each inside wall is a PartitionWall with two faces, "Inside Wall<i>-Face1"
					// and "-Face2". Each face's property row takes the partition wall's id,
					// because getFloorObjectUniqueId still holds that id.
					createFloorObjectAreaForInnerWall(StringUtil.toString(i));
					for (int j = 1; j <= 2; j++) {
						createFloorWallObjectArea("Inside Wall" + i + "-Face"
								+ j);
						createFloorObjectProperties("", getFloorObjectUniqueId(),
								areaParentId);
					}
				}
			}
			goBack();
		}
	}

	private int getInnerWallNumber() {
		// An empty or "0" inside-wall count gives 0. Any other text must parse as an integer.
		int in = 0;
		if (StringUtil.isEmpty(_etNoInWalls.getText().toString())
				|| "0".equalsIgnoreCase(_etNoInWalls.getText().toString())) {
		} else
			in = Integer.parseInt(_etNoInWalls.getText().toString());
		return in;
	}

	/**
	 * Prefix for outer wall names, to which createAreaForRoom appends the wall number.
	 */
	private String WallName = "Wall";

	/**
	 * Id of the most recently inserted wall object, so the caller can attach that wall's AreaIndex
	 * property.
	 */
	private String lastWallUniqueId;

	private void createFloorArea(String wallName) {
		DBHelper db = DBInitializer.getDbHelper();
		ContentValues newValues = new ContentValues();
		String uniqueId = StringUtil.getGuid();
		// The new floor object becomes the current parent id, and it hangs off the area whose id
		// createArea set.
		this.setFloorObjectUniqueId(uniqueId);
		newValues.put("UNIQUEID", uniqueId);
		newValues.put("NAME", wallName);
		newValues.put("DESCRIPTION", "");
		newValues.put("LEFTVALUE", "0.0");
		newValues.put("TOPVALUE", "0.0");
		newValues.put("WIDTH", "0.0");
		newValues.put("HEIGHT", "0.0");
		newValues.put("TYPE", "MoistureArea");
		newValues.put("PARENTID", this.getAreaId());
		newValues.put("FLOORID", areaParentId);
		newValues.put("LENGTH", "0.0");
		newValues.put("ACTIVE", "1");
		newValues.put("DIRTY", 1);
		newValues.put("CREATION_DT", StringUtil.getUTCTime2());
		newValues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        // The actual row is written by this helper call with the same id, name, zeroed geometry,
        // MoistureArea type, parent and floor ids.
        CustomSQLHelper.insertRowToFloorObject(uniqueId,wallName, "","0.0", "0.0", "0.0", "0.0", "MoistureArea",
                this.getAreaId(), areaParentId,"0.0", "1", "1", StringUtil.getUTCTime2(), "", SupervisorInfo.supervisor_id, "");
	}

	private void createCeilingArea(String ceilName) {
		DBHelper db = DBInitializer.getDbHelper();
		ContentValues newValues = new ContentValues();
		String uniqueId = StringUtil.getGuid();
		// Same shape as the floor row. Setting the current parent id here is what the ceiling's
		// AreaIndex property is keyed to.
		this.setFloorObjectUniqueId(uniqueId);
		newValues.put("UNIQUEID", uniqueId);
		newValues.put("NAME", ceilName);
		newValues.put("DESCRIPTION", "");
		newValues.put("LEFTVALUE", "0.0");
		newValues.put("TOPVALUE", "0.0");
		newValues.put("WIDTH", "0.0");
		newValues.put("HEIGHT", "0.0");
		newValues.put("TYPE", "MoistureArea");
		newValues.put("PARENTID", this.getAreaId());
		newValues.put("FLOORID", areaParentId);
		newValues.put("LENGTH", "0.0");
		newValues.put("ACTIVE", "1");
		newValues.put("DIRTY", 1);
		newValues.put("CREATION_DT", StringUtil.getUTCTime2());
		newValues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        CustomSQLHelper.insertRowToFloorObject(uniqueId, ceilName, "", "0.0", "0.0","0.0", "0.0", "MoistureArea"
                ,this.getAreaId(), areaParentId, "0.0","1", "1", StringUtil.getUTCTime2(), "", SupervisorInfo.supervisor_id, "");
	}

	private void createFloorObjectProperties(String areaIndex,
			String uniqueId, String floorId) {
		DBHelper db = DBInitializer.getDbHelper();
		ContentValues newValues = new ContentValues();
		// Links an AreaIndex property row to an object id on the given floor. An insert failure is
		// printed and swallowed, so the calling loop keeps going.
		newValues.put("ParentId", uniqueId);
		newValues.put("FloorId", floorId);
		newValues.put("PropertyName", "AreaIndex");
		newValues.put("PropertyValue", areaIndex);
		newValues.put("Active", "1");
		newValues.put("DIRTY", 1);
		newValues.put("CREATION_DT", StringUtil.getUTCTime2());
		newValues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        try {
            CustomSQLHelper.insertRowToFoProps(uniqueId,floorId, "AreaIndex", areaIndex, "1", StringUtil.getUTCTime2(), SupervisorInfo.supervisor_id, "", "", "1");
        }catch (Throwable tw){tw.printStackTrace();}
	}

	private void createFloorWallObjectArea(String wallName) {
		DBHelper db = DBInitializer.getDbHelper();
		ContentValues newValues = new ContentValues();
		String uniqueId = StringUtil.getGuid();
		// Walls read the current parent id but do not change it, so consecutive walls share one
		// parent.
		lastWallUniqueId = uniqueId;
		newValues.put("UNIQUEID", uniqueId);
		newValues.put("NAME", wallName);
		newValues.put("DESCRIPTION", "");
		newValues.put("LEFTVALUE", "0.0");
		newValues.put("TOPVALUE", "0.0");
		newValues.put("WIDTH", "0.0");
		newValues.put("HEIGHT", "0.0");
		newValues.put("TYPE", "MoistureArea");
		newValues.put("PARENTID", this.getFloorObjectUniqueId());
		newValues.put("FLOORID", areaParentId);
		newValues.put("LENGTH", "0.0");
		newValues.put("ACTIVE", "1");
		newValues.put("DIRTY", 1);
		newValues.put("CREATION_DT", StringUtil.getUTCTime2());
		newValues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        CustomSQLHelper.insertRowToFloorObject(uniqueId,wallName, "", "0.0", "0.0","0.0", "0.0", "MoistureArea"
                ,this.getFloorObjectUniqueId(), areaParentId, "0.0","1", "1", StringUtil.getUTCTime2(), "", SupervisorInfo.supervisor_id, "");
	}

	/**
	 * Current parent object id, shared by the create methods. Each create overwrites it, so they
	 * must run in the order createAreaForRoom uses.
	 */
	private String generateFoUniqueId;

	private String getFloorObjectUniqueId() {
		return generateFoUniqueId;
	}

	private void setFloorObjectUniqueId(String id) {
		generateFoUniqueId = id;
	}

	private void createFloorObjectAreaForInnerWall(String index) {
		DBHelper db = DBInitializer.getDbHelper();
		ContentValues newValues = new ContentValues();
		String uniqueId = StringUtil.getGuid();
		// The partition wall becomes the current parent, so the two faces created next sit under
		// it.
		this.setFloorObjectUniqueId(uniqueId);
		newValues.put("UNIQUEID", uniqueId);
		newValues.put("NAME", "Inside Wall" + index);
		newValues.put("DESCRIPTION", "");
		newValues.put("LEFTVALUE", "0.0");
		newValues.put("TOPVALUE", "0.0");
		newValues.put("WIDTH", "0.0");
		newValues.put("HEIGHT", "0.0");
		newValues.put("TYPE", "PartitionWall");
		newValues.put("PARENTID", this.getAreaId());
		newValues.put("FLOORID", areaParentId);
		newValues.put("LENGTH", "0.0");
		newValues.put("ACTIVE", "1");
		newValues.put("DIRTY", 1);
		newValues.put("CREATION_DT", StringUtil.getUTCTime2());
		newValues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
         String name = "Inside Wall" + index;
        CustomSQLHelper.insertRowToFloorObject(uniqueId,name, "", "0.0", "0.0","0.0", "0.0", "PartitionWall"
                ,this.getAreaId(), areaParentId, "0.0","1", "1", StringUtil.getUTCTime2(), "", SupervisorInfo.supervisor_id, "");
	}

	private void createFloorObjectArea() {
		DBHelper db = DBInitializer.getDbHelper();
		ContentValues newValues = new ContentValues();
		// The room's floor object reuses the DRY_AREA GUID as its own id. This is what lets the
		// update path find it by areaId, and why createArea must run first.
		String uniqueId = getAreaId();
		this.setFloorObjectUniqueId(uniqueId);
		newValues.put("UNIQUEID", uniqueId);
		newValues.put("NAME", _etAreaNm.getText().toString());
		newValues.put("DESCRIPTION", "");
		newValues.put("LEFTVALUE", "0.0");
		newValues.put("TOPVALUE", "0.0");
		newValues.put("WIDTH", "0.0");
		newValues.put("HEIGHT", getAreaDimensionInDc(_etHFt.getText()
				.toString(), _etHIn.getText().toString()));
		newValues.put("TYPE", "IrregularShape");
		newValues.put("PARENTID", this.areaParentId);
		newValues.put("FLOORID", this.areaParentId);
		newValues.put("LENGTH", "0.0");
		newValues.put("ACTIVE", "1");
		newValues.put("DIRTY", 1);
		newValues.put("CREATION_DT", StringUtil.getUTCTime2());
		newValues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);

        String name = _etAreaNm.getText().toString();
		// Parent and floor id are both the level id, which places the room directly on the level.
		String p =  this.areaParentId;
        String f = this.areaParentId;
        CustomSQLHelper.insertRowToFloorObject(uniqueId,name, "", "0.0", "0.0","0.0", "0.0","IrregularShape"
                ,p, f, "0.0","1", "1", StringUtil.getUTCTime2(), "", SupervisorInfo.supervisor_id, "");
	}

	private boolean createArea() {
		DBHelper db = DBInitializer.getDbHelper();
		ContentValues newValues = new ContentValues();
		// New areas start with numeric ids, category and class all "0", and type IrregularShape.
		newValues.put("PARENT_ID_TX", areaParentId);
		newValues.put("AREA_ID_NB", "0");
		newValues.put("PARENT_ID_NB", "0");
		newValues.put("CAT_ID_NB", "0");
		newValues.put("CLS_ID_NB", "0");
		newValues.put("AREA_NM", _etAreaNm.getText().toString());
		newValues.put("AREA_DESC", _etAreaDesc.getText().toString());
		newValues.put("AREA_TYPE", "IrregularShape");
		newValues.put("AREA_LENGTH_DC", getAreaDimensionInDc(_etLenFt.getText()
				.toString(), _etLenIn.getText().toString()));
		newValues.put("AREA_WIDTH_DC", getAreaDimensionInDc(_etWidFt.getText()
				.toString(), _etWidIn.getText().toString()));
		newValues.put("AREA_HEIGHT_DC", getAreaDimensionInDc(_etHFt.getText()
				.toString(), _etHIn.getText().toString()));
		newValues.put("AREA_UNIT_PRICE_DC", "0");
		newValues.put("CREATION_DT", StringUtil.getUTCTime2());
		newValues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		// The fresh GUID becomes the id that the child-object methods read through getAreaId, and
		// it is also recorded in _dryAreaGuids.
		String guId = StringUtil.getGuid();
		setAreaId(guId);
		_dryAreaGuids.add(guId);
		newValues.put("GUID_TX", guId);
		newValues.put("AREA_LN_FEET_DC", getAreaDimensionInDc(_etLnrFt
				.getText().toString(), _etLnrIn.getText().toString()));

		newValues.put("AREA_CB_FEET_DC", getAreaDimensionInDc(_etCuFt.getText()
				.toString(), _etCuIn.getText().toString()));
		newValues.put("AREA_OBST_NB", "0");
		newValues.put("AREA_ACT_AIR_MOV_NB", "0");
		newValues.put("AREA_OBST_NOTE", "");

		newValues.put("AREA_SQ_FEET_TX", getConvertToFeetInchFormat(StringUtil
				.toString(_etSqFt.getText()), StringUtil.toString(_etSqIn
				.getText())));
		newValues.put("AREA_CB_FEET_TX", getConvertToFeetInchFormat(StringUtil
				.toString(_etCuFt.getText()), StringUtil.toString(_etCuIn
				.getText())));
		newValues.put("AREA_LN_FEET_TX", getConvertToFeetInchFormat(StringUtil
				.toString(_etLnrFt.getText()), StringUtil.toString(_etLnrIn
				.getText())));

		if (StringUtil
				.isValidFloatVal(getAreaDimensionInDc(totWallSqftTx(),
						totWallSqInTx())))
			newValues.put("WALL_SQFT", Float.parseFloat(getAreaDimensionInDc(
					totWallSqftTx(), totWallSqInTx())));
		if (StringUtil.isValidFloatVal(getAreaDimensionInDc(
				totLowerWallSqftTx(), totLowerWallSqInTx())))
			newValues.put("LOWER_WALL_SQFT", Float.parseFloat(getAreaDimensionInDc(
					totLowerWallSqftTx(), totLowerWallSqInTx())));
		
		String floorSqftDc = getAreaDimensionInDc(totFloorSqftTx(),
				totFloorSqInTx());
		if (StringUtil.isValidFloatVal(floorSqftDc)) {
			newValues.put("AREA_SQ_FEET_DC", floorSqftDc);
			newValues.put("FLOOR_SQFT", floorSqftDc);
		}
		if (StringUtil.isValidFloatVal(getAreaDimensionInDc(totCeilingSqftTx(),
				totCeilingSqInTx())))
			newValues.put("CEIL_SQFT", Float.parseFloat(getAreaDimensionInDc(
					totCeilingSqftTx(), totCeilingSqInTx())));
		
		// The combined total is written after the per-surface totals, but totalSqft recomputes
		// them from the form fields.
		newValues.put("TOT_SQFT", totalSqft(newValues));
		
		newValues.put("ACTIVE", "1");

		newValues.put("AREA_OBST_NB", replaceBlankWithZero(_etObstacles
				.getText().toString()));
		// Affected square feet as feet plus inches/12. For example, 20 and 6 gives 20.5.
		float affSqFt = Float
				.parseFloat(replaceBlankWithZero(_etAffSqFt.getText()
						.toString()))
				+ Float.parseFloat(replaceBlankWithZero(_etAffSqIn.getText()
						.toString())) / 12;
		// Only the whole-foot part is tested, so any value under 1 foot (for example 0 ft 6 in =
		// 0.5) is stored as zero in all affected columns.
		if ((int) affSqFt == 0) {
			newValues.put("AREA_AFFECTED_SQ_FEET", 0);
			newValues.put("FLOOR_AFF_SQFT_DC", 0);
			newValues.put("TOT_AFF_SQFT_DC", 0);
			newValues.put(
					"AREA_AFFECTED_SQ_FEET_TX",
					getConvertToFeetInchFormat(
							StringUtil.toString(0),
							StringUtil.toString(0)));
		} else {
			newValues.put("AREA_AFFECTED_SQ_FEET", affSqFt);
			// The text form joins the raw fields, for example "20" and "" become "20'0''". Feet
			// are not defaulted to 0 here, but this branch only runs when the affected value is at
			// least 1.
			newValues
					.put("AREA_AFFECTED_SQ_FEET_TX", _etAffSqFt.getText()
							.toString()
							+ "'"
							+ (replaceBlankWithZero(StringUtil.toString(_etAffSqIn
									.getText())) + "''"));
		}

		float affLnrFt = Float
				.parseFloat(replaceBlankWithZero(_etAffLnrFt.getText()
						.toString()))
				+ Float.parseFloat(replaceBlankWithZero(_etAffLnrIn.getText()
						.toString())) / 12;

		// Same under-1-foot rule for affected linear feet. The two parsed totals just below are
		// not written.
		if ((int) affLnrFt == 0) {
			float lnFtbc = (Float.parseFloat(replaceBlankWithZero(_etLnrFt.getText().toString())));
			float lnInbc = (Float.parseFloat(replaceBlankWithZero(_etLnrIn
					.getText().toString())));

			newValues.put("AREA_AFFECTED_LN_FEET", 0);
			newValues.put("AREA_AFFECTED_LN_FEET_TX", 0 + "'"
					+ (replaceBlankWithZero("0") + "''"));
		} else {
			newValues.put("AREA_AFFECTED_LN_FEET", affLnrFt);
			newValues.put("AREA_AFFECTED_LN_FEET_TX", _etAffLnrFt.getText()
					.toString()
					+ "'"
					+ replaceBlankWithZero(_etAffLnrIn.getText().toString())
					+ "''");
		}

		// Spinner percentages are stored as their label text, for example "50". "Select" at
		// position 0 is stored as 0.
		if (_spinAfftecLnFt.getSelectedItemPosition() > 0) {
			newValues.put("AFF_LN_FT_PERCENT_DC", _spinAfftecLnFt
					.getSelectedItem().toString());
		} else {
			newValues.put("AFF_LN_FT_PERCENT_DC", 0);
		}

		if (_spinAffectedSqFt.getSelectedItemPosition() > 0) {
			newValues.put("AFF_SQ_FT_PERCENT_DC", _spinAffectedSqFt
					.getSelectedItem().toString());
			newValues
					.put("FLOOR_AFF_SQFT_PER", _spinAffectedSqFt.getSelectedItem().toString());
		} else {
			newValues.put("AFF_SQ_FT_PERCENT_DC", 0);
			newValues.put("FLOOR_AFF_SQFT_PER", 0);
		}
		try {
			newValues.put("DIRTY", 1);
			// DIRTY is set last, then the row is inserted. An exception returns false, and
			// createAreaForRoom then skips every child object.
			CustomSQLHelper.insertRowsToDryAraTab(newValues);
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Sums upper wall, ceiling and floor from the form. For example, 264 + 120 + 120 gives
	 * "504.0". Lower-wall area is not part of the sum, and cv is only checked for null.
	 */
	private String totalSqft(ContentValues cv) {
		if (cv != null) {
			float wallSqft = 0;
			if (StringUtil.isValidFloatVal(getAreaDimensionInDc(totWallSqftTx(),
					totWallSqInTx())))
				wallSqft = Float.parseFloat(getAreaDimensionInDc(
						totWallSqftTx(), totWallSqInTx()));
			float ceilSqft = 0;
			if (StringUtil.isValidFloatVal(getAreaDimensionInDc(
					totCeilingSqftTx(), totCeilingSqInTx())))
				ceilSqft = Float.parseFloat(getAreaDimensionInDc(
						totCeilingSqftTx(), totCeilingSqInTx()));
			float floorSqft = 0;
			if (StringUtil.isValidFloatVal(getAreaDimensionInDc(
					totFloorSqftTx(), totFloorSqInTx())))
				floorSqft = Float.parseFloat(getAreaDimensionInDc(
						totFloorSqftTx(), totFloorSqInTx()));
			return String.valueOf(wallSqft + ceilSqft + floorSqft + 0.f);
		}
		return "";
	}

	private String getAreaId() {
		// generateAreaId is the id assigned by createArea. It is separate from areaId, which comes
		// from the intent and is used for updates.
		return generateAreaId;
	}

	private void setAreaId(String id) {
		generateAreaId = id;
	}

	private void calculateArea() {
		// The feet/inch pairs are normalized first, so the totals below read the adjusted fields.
		Utils.setFeetInchCalculation(_etLenFt.getText().toString(), _etLenIn
				.getText().toString(), _etLenFt, _etLenIn);
		Utils.setFeetInchCalculation(_etWidFt.getText().toString(),
				_etWidIn.getText().toString(), _etWidFt, _etWidIn);
		Utils.setFeetInchCalculation(_etHFt.getText().toString(), _etHIn
				.getText().toString(), _etHFt, _etHIn);
		int lenInch = Utils.getTotalInches(_etLenFt.getText().toString(),
				_etLenIn.getText().toString());
		int widInch = Utils.getTotalInches(_etWidFt.getText().toString(),
				_etWidIn.getText().toString());
		int hInch = Utils.getTotalInches(_etHFt.getText().toString(), _etHIn
				.getText().toString());
		// Perimeter and floor area in inches. For example, 12 ft by 10 ft gives lengths of 144 and
		// 120 in, a perimeter of 528 in and an area of 17280 sq in. The ceiling gets the same area
		// as the floor.
		int totLnInch = (lenInch + widInch) * 2;
		int totSqInch = lenInch * widInch;
		Utils.setSqFtAreaCalculation(totSqInch, _etSqFt, _etSqIn);
		Utils.setSqFtAreaCalculation(totSqInch, ceilSqftControl(),
				ceilSqInControl());
		Utils.setLnrFtAreaCalculation(totLnInch, _etLnrFt, _etLnrIn);
		Utils.setCuFtAreaCalculation(totSqInch * hInch, _etCuFt, _etCuIn);

		// wall area above 2 ft: (height in ft - 2) * perimeter in ft, in square inches
		Utils.setSqFtAreaCalculation(((hInch / 12) - 2) * (totLnInch / 12)
				* 144, _etWallSqft, _etWallSqIn);
	}

	private boolean noOfWallsEnteredProper() {
		boolean isProper = true;
		if (!StringUtil.isEmpty(_etNoOfWalls.getText().toString())) {
			// Any entry other than exactly 4 is refused. Text that is not an integer makes
			// parseInt throw.
			int walls = Integer.parseInt(_etNoOfWalls.getText().toString());
			if (walls != 4) {
				isProper = false;
				Utils.showToastMessage(this,
						"Area can only be calculated for having 4 walls");
			}
		} else {
			isProper = false;
			Utils.showToastMessage(this, "Please enter valid input");
		}
		return isProper;
	}

	private boolean ifAllDimensionsAreGiven() {
		boolean bCanContinue = true;
		// A dimension counts as missing only when both its feet and inch fields fail the check, so
		// either one alone is enough.
		if ((Utils.isDimensionInfeetisInValid(_etLenFt.getText().toString()) && Utils.isDimensionInfeetisInValid(_etLenIn.getText().toString()))
			|| (Utils.isDimensionInfeetisInValid(_etWidFt.getText().toString()) && Utils.isDimensionInfeetisInValid(_etWidIn.getText().toString()))
			|| (Utils.isDimensionInfeetisInValid(_etHFt.getText().toString()) && Utils.isDimensionInfeetisInValid(_etHIn.getText().toString()))){
			bCanContinue = false;
			Utils.showToastMessage(this,"Legth, Width and Height feet is required.");
		}
		return bCanContinue;
	}
	private boolean ifAllAreaDimensionAreGiven(){
		boolean bCanContinue = true;
		// Same both-fields rule for square, linear and cubic totals. Unlike
		// ifAllDimensionsAreGiven it shows no message, so callers show their own.
		if ((Utils.isDimensionInfeetisInValid(_etSqFt.getText().toString()) && Utils.isDimensionInfeetisInValid(_etSqIn.getText().toString()))
				|| (Utils.isDimensionInfeetisInValid(_etLnrFt.getText().toString()) && Utils.isDimensionInfeetisInValid(_etLnrIn.getText().toString()))
				|| (Utils.isDimensionInfeetisInValid(_etCuFt.getText().toString()) && Utils.isDimensionInfeetisInValid(_etCuIn.getText().toString())))
		 bCanContinue = false;
		  return bCanContinue;
		
	}

	private String getAreaDimensionInDc(String strFtDimension,
			String strInDimension) {
		String trmFtStr = "";

		// Empty or "0" feet become 0. Other feet text must be an integer, because a decimal like
		// "10.5" makes parseInt throw.
		if (!StringUtil.isEmpty(strFtDimension)) {
			if ("0".equalsIgnoreCase(strFtDimension))
				trmFtStr = "";
			else
				trmFtStr = strFtDimension;
		}

		int ftVal = StringUtil.isEmpty(trmFtStr) ? 0 : Integer
				.parseInt(trmFtStr);
		int inchVal = 0;

		if (!StringUtil.isEmpty(strInDimension)) {
			if ("0".equalsIgnoreCase(strInDimension))
				strInDimension = "";
		}
		if (!StringUtil.isEmpty(strInDimension)) {
			// More than 12 inches carries over into feet. For example, 10 ft 18 in gives 11 + 6/12
			// = "11.5". Exactly 12 stays as inches, giving 10 + 12/12 = 11.0.
			if (Integer.parseInt(strInDimension) > 12) {
				ftVal = ftVal + (Integer.parseInt(strInDimension) / 12);
				inchVal = (Integer.parseInt(strInDimension) % 12);
			} else {
				inchVal = Integer.parseInt(strInDimension);
			}
		}
		float fResult = ftVal + (inchVal / 12.0f);
		return StringUtil.toString(fResult);
	}
	
	private String totLowerWallSqftTx() {
		return StringUtil.toString(lowerWallSqftControl().getText());
	}

	private String totLowerWallSqInTx() {
		return StringUtil.toString(lowerWallSqInControl().getText());
	}

	private String totWallSqftTx() {
		return StringUtil.toString(wallSqftControl().getText());
	}

	private String totWallSqInTx() {
		return StringUtil.toString(wallSqInControl().getText());
	}

	private String totFloorSqftTx() {
		return StringUtil.toString(_etSqFt.getText());
	}

	private String totFloorSqInTx() {
		return StringUtil.toString(_etSqIn.getText());
	}

	private String totCeilingSqftTx() {
		return StringUtil.toString(ceilSqftControl().getText());
	}

	private String totCeilingSqInTx() {
		return StringUtil.toString(ceilSqInControl().getText());
	}

	private String getConvertToFeetInchFormat(String value1, String value2) {
		String res = null;
		// Blank parts become 0, so "" and "" give "0'0''".
		res = replaceBlankWithZero(value1) + "'"
				+ replaceBlankWithZero(value2) + "''";
		return res;
	}

	private String replaceBlankWithZero(String val) {
		// Null or whitespace-only becomes "0". Any other text is returned as it is, untrimmed.
		return (val == null || val.trim().length() == 0) ? "0" : val;
	}
	
	private String replaceZeroWithBlank(String val) {
		// Returns its input unchanged, so callers get the value as is.
		return val;
	}

	private void calculateAffectedLnrFt() {
		String strFt = _etLnrFt.getText().toString();
		String strIn = _etLnrIn.getText().toString();
		if (StringUtil.isEmpty(strFt) && StringUtil.isEmpty(strIn))
			Utils.showToast(this, "Linear feet is requird");
		else {
			// Total linear feet times the chosen percent. For example, 40 ft 6 in at 50% gives
			// 40.5*50/100 = 20.25, which shows as 20 ft and round(0.25*12) = 3 in.
			float affLnrFt = Float
					.parseFloat(replaceBlankWithZero(_etLnrFt.getText()
							.toString()))
					+ Float.parseFloat(replaceBlankWithZero(_etLnrIn.getText()
							.toString())) / 12;
			affLnrFt = (affLnrFt * Float.parseFloat(_spinAfftecLnFt
					.getSelectedItem().toString())) / 100;
			_etAffLnrFt.setText(replaceZeroWithBlank(getFeet(String
					.valueOf(affLnrFt))));
			_etAffLnrIn.setText(replaceZeroWithBlank(getInches(String
					.valueOf(affLnrFt), 12)));
		}
	}

	private void calculateAffectedSqFt() {
		String strFt = _etSqFt.getText().toString();
		String strIn = _etSqIn.getText().toString();
		if (StringUtil.isEmpty(strFt) && StringUtil.isEmpty(strIn))
			Utils.showToast(this, "Square feet is requird");
		else {
			// Same formula for square feet, with the inch field counted as twelfths of a foot. For
			// example, 120 and 0 at 25% gives 30.0, which shows feet "30" and inches "0".
			float affSqFt = Float.parseFloat(replaceBlankWithZero(_etSqFt
					.getText().toString()))
					+ Float.parseFloat(replaceBlankWithZero(_etSqIn.getText()
							.toString())) / 12;
			affSqFt = (affSqFt * Float.parseFloat(_spinAffectedSqFt
					.getSelectedItem().toString())) / 100;
			_etAffSqFt.setText(replaceZeroWithBlank(getFeet(String
					.valueOf(affSqFt))));
			_etAffSqIn.setText(replaceZeroWithBlank(getInches(String
					.valueOf(affSqFt), 12)));
		}
	}

	private String getFeet(String val) {
		String feet = null;
		try {
			// Takes the text before the first dot. For example, "20.25" gives "20", and text
			// without a dot is returned whole. A null value throws, which is caught and turned
			// into "".
			feet = (val.indexOf('.') >= 0) ? val.substring(0, val.indexOf('.'))
					: val;
		} catch (Exception e) {
			feet = "";
			e.printStackTrace();
		}
		return feet;
	}

	private String getInches(String val, int multiply) {
		String inches = "";
		try {
			// Parses the fraction including its dot (".25"), multiplies it and rounds. Text
			// without a dot gives "0", and a parse failure gives "".
			if (val.indexOf('.') >= 0)
				inches = String
						.valueOf(Math.round(multiply
								* Float.parseFloat(val.substring(val
										.indexOf('.'), val.length()))));
			else
				inches = "0";
		} catch (Exception e) {
			inches = "";
			e.printStackTrace();
		}
		return inches;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private double getTotalAffSqftDc(float affSqFt, ContentValues values) {
		DryArea room = this.getAreaDetails();
		// affSqFt is returned only when no room row exists. Otherwise the result is the sum of the
		// floor, ceiling and wall affected values already put into values, which must be added
		// before this is called.
		double val = affSqFt;
		if (room != null) {
			//affected area squft for ceiling + affected area sqft for floor + affected area sqft for wall.	
			  val = Float.parseFloat(values.getAsString("FLOOR_AFF_SQFT_DC"))
					+ Float.parseFloat(values.getAsString("CEIL_AFF_SQFT_DC"))
					+ Float.parseFloat(values.getAsString("WALL_AFF_SQFT_DC"));
			 
			setTotalAffSqftPer(values,val);
		}
		return val;
	}

	private void setTotalAffSqftPer(ContentValues values,double affected) {
		// Percentage of the combined total from totalSqft. For example, 60 affected of 504 gives
		// 11.9, which rounds to 12.
		_totAffSqftPer = (int)Math.round((affected/ Float.parseFloat(totalSqft(values)))*100);
	}

	private int getTotalAffSqftPer() {
		// Holds whatever setTotalAffSqftPer last computed, or 0 if it has not run yet.
		return _totAffSqftPer;
	}

	private DryArea getAreaDetails() {
		// The room is loaded once by areaId and cached in _dryArea for later calls.
		if (_dryArea == null)
			_dryArea = GenericDAO.getDryArea(areaId, "1");
		return _dryArea;
	}

	private boolean wallEntriesGiven() {
		return true;
	}

	private EditText _etAreaNm;
	private EditText _etAreaDesc;
	private EditText _etNoOfWalls;
	private EditText _etNoInWalls;
	private EditText _etLenFt;
	private EditText _etLenIn;
	private EditText _etWidFt;
	private EditText _etWidIn;
	private EditText _etHFt;
	private EditText _etHIn;
	private EditText _etLnrFt;
	private EditText _etLnrIn;
	private EditText _etSqFt;
	private EditText _etSqIn;
	private EditText _etCuFt;
	private EditText _etCuIn;
	private EditText _etAffLnrFt;
	private EditText _etAffLnrIn;
	private EditText _etAffSqFt;
	private EditText _etAffSqIn;
	private EditText _etObstacles;
	private EditText _etCeilSqft;
	private EditText _etCeilSqIn;

	private EditText _etWallSqft;
	private EditText _etWallSqIn;
	private EditText _etLWallSqft;
	private EditText _etLWallSqIn;
	
	private TextView tvUpperWall,tvLowerWall;
	

	private Button _btnSave;
	private Button _btnClose;
	private Button _btnCalculate;
	private Spinner _spinAreaType;
	private Spinner _spinAfftecLnFt;
	private Spinner _spinAffectedSqFt;
	private String areaParentId;
	/**
	 * Id of the area being edited, taken from the intent. New areas use generateAreaId instead.
	 */
	private String areaId;
	private String mode;
	private double tablet_Size;
	private boolean isCreateArea;
	/**
	 * Every GUID created by createArea on this screen is appended here.
	 */
	private ArrayList<String> _dryAreaGuids = new ArrayList<String>();
	private String generateAreaId;
	/**
	 * Name loaded in update mode. onClick compares the edited name against it.
	 */
	private String editAreaName;
	/**
	 * Default percentages, both overwritten in showData from GenericDAO.getAffPercValue.
	 */
	private int _defAffLnrFtPerc = 100;
	private int _defAffSqrFtPerc = 100;
	private int _totAffSqftPer = 0;
	DryArea _dryArea;
}
