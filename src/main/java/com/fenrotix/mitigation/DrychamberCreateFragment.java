/*
 * Runs a form that either creates a drying chamber under the current loss or edits the description
 * and color of an existing one. onStart reads the fragment arguments, which can switch the form
 * into edit mode and load the stored name, description and color; without arguments the name field
 * gets a default value. In create mode the next button validates the name and inserts the chamber
 * row. It then inserts two default log rows and copies the loss's drying indexes and factors onto
 * the new chamber. Back and forward navigation goes through a cast of the parent fragment to
 * DryingChamberFragments, so the fragment has to be hosted there.
 */
package com.fenrotix.mitigation;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.SimpleWheelDataDialog;
import com.fenrotix.mitigation.util.DryingChamberColorMap;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.Calendar;

public class DrychamberCreateFragment extends Fragment implements
		View.OnClickListener {
	private EditText _etDcName, _etDcDesc, _etColor;
	private Button _btnNext, _btnCancel;
	/**
	 * Comma-separated R,G,B string taken from the color map by setColorText; it is written as the
	 * chamber's color on create and on update.
	 */
	private String _selectedColor;
	/**
	 * Guid of the chamber created by this form, handed to the parent's onNextEvent after its log
	 * rows are saved.
	 */
	private String _dryChamGuId = "";
	private ImageView _ivColorPicker;
	OnBackListener mCallback;
	private String mode;
	/**
	 * Guid of the chamber being edited; saveDryingChamberInfo uses a local of the same name, so
	 * creating never changes this field.
	 */
	private String chamberGuId = "";
	private TextView tv;

	OnForwardListener mFowward;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Restores mode and id after recreation; fillData in onStart overwrites both whenever
		// arguments are present.
		if (savedInstanceState != null) {
			chamberGuId = savedInstanceState.getString("ID");
			mode = savedInstanceState.getString("MODE");
		}
		
		View v = inflater.inflate(R.layout.fragment_newdc, container, false);
		initialize(v);
		attachListener();
		return v;
	}
	

	@Override
	public void onStart() {
		super.onStart();
		// Arguments are read again on every start, so in edit mode the stored name, description
		// and color are loaded into the fields each time the fragment becomes visible.
		fillData(getArguments());
	}
	
	/**
	 * Receives the fragment arguments despite the parameter name; a null bundle means create mode.
	 */
	private void fillData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mode = savedInstanceState.getString("MODE");
			chamberGuId = savedInstanceState.getString("ID");
			if ("Edit".equalsIgnoreCase(savedInstanceState.getString("MODE"))) {
				// populate the chamberinfo into ui.
				_etDcName.setEnabled(false);
				tv.setText("Edit Drying Chamber");
				_btnNext.setText("Done");
				if (!StringUtil.isEmpty(chamberGuId)) {
					// Each field runs its own lookup and takes the first chamber returned for the
					// guid.
					_etDcName.setText(GenericDAO
							.getDcNameByChamberId(chamberGuId).get(0)
							.get_chamber_nm());
					_etDcDesc.setText(GenericDAO
							.getDcNameByChamberId(chamberGuId).get(0)
							.get_chamber_desc());
					String clr = GenericDAO.getDcNameByChamberId(chamberGuId)
							.get(0).get_color();
					if (!StringUtil.isEmpty(clr)) {
						// The stored color is an R,G,B string, so it is mapped back to its display
						// name for setColorText; if no name matches, the color field stays blank.
						String key = getKeyForValue(clr);
						if (!StringUtil.isEmpty(key)) {
							setColorText(key);
						}
					}
				}
			}
		} else {
			// Default name is the text "Drying Chamber" with the value from getLastDryChamberId1
			// appended and no space between them.
			_etDcName.setText("Drying Chamber"+GenericDAO.getLastDryChamberId1());
		}
	}
	
	private String getKeyForValue(String clr) {
		return DryingChamberColorMap.getInstance().getMapKey(clr);
	}
	
	private void attachListener() {
		_ivColorPicker.setOnClickListener(this);
		_btnNext.setOnClickListener(this);
		_btnCancel.setOnClickListener(this);
	}

	private void initialize(View v) {
		
		_btnNext = (Button) v.findViewById(R.id.BtnNext);
		_btnCancel = (Button) v.findViewById(R.id.BtnCancel);
		_etDcName = (EditText) v.findViewById(R.id.editText1);
		_etDcDesc = (EditText) v.findViewById(R.id.editText3);
		_etColor = (EditText) v.findViewById(R.id.editText2);
		_ivColorPicker = (ImageView) v.findViewById(R.id.imageViewClose);
		tv = (TextView) v.findViewById(R.id.TextView01);
		// Color field takes no focus or typing; it is set only through setColorText.
		_etColor.setFocusable(false);
		_etColor.setFocusableInTouchMode(false);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity; every other clicked view, here the cancel button, returns
		// to the parent.
		if (v == _ivColorPicker) {
			showColorChoices();
		} else if (v == _btnNext) {
			// Case-insensitive compare; a null mode falls through to creation.
			if ("Edit".equalsIgnoreCase(mode)) {
				updateDryChamberArea();
				Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
			} else {
				createDryingChamber();
				Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
				try{
					Utils.setReadingsTabImage(getActivity());
					}catch(Exception e){}
			}
		} else {
			((DryingChamberFragments) getParentFragment()).onBackEvent();
		}
	}
	
	private void showColorChoices() {
		// The dialog is given this fragment and the color field, and its window is placed with its
		// top-left corner at the picker icon's left and top offsets.
		SimpleWheelDataDialog sPickerFragment = new SimpleWheelDataDialog(
				this, this, _etColor);
		WindowManager.LayoutParams wmlp = sPickerFragment.getWindow()
				.getAttributes();
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		wmlp.x = _ivColorPicker.getLeft();
		wmlp.y = _ivColorPicker.getTop();
		sPickerFragment.getWindow().setAttributes(wmlp);
		sPickerFragment.show();
	}
	
	/**
	 * Looks up the R,G,B value for a color name; for a value of "0,128,255" the field gets an
	 * opaque color with red 0, green 128, blue 255, and _selectedColor keeps "0,128,255".
	 */
	public void setColorText(String name) {
		String color = DryingChamberColorMap.getInstance().getMapValue(name);
		String[] colors = color.split(",");
		int r = Integer.parseInt(colors[0]);
		int g = Integer.parseInt(colors[1]);
		int b = Integer.parseInt(colors[2]);

		int colorVal = Color.argb(255, r, g, b);
		_selectedColor = color;
		_etColor.setText(name);
		_etColor.setBackgroundColor(colorVal);
	}
	
	private void updateDryChamberArea() {
		// An empty description is stored as an empty string.
		String chamberDesc = (StringUtil.isEmpty(_etDcDesc
				.getText().toString())) ? "" : _etDcDesc.getText().toString();

		GenericDAO.updateDryChamber(chamberGuId, chamberDesc,_selectedColor );
		Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
		((DryingChamberFragments) getParentFragment()).onBackEvent();
	}

	
	/**
	 * Requires a non-empty name that does not already exist for the current loss; failures while
	 * saving are printed and not rethrown.
	 */
	private void createDryingChamber() {
		
		if (StringUtil.isEmpty(_etDcName.getText().toString())) {
			Utils.showToast(getActivity(), "Drying chamber name is mandatory");
			return;
		}

		String lossId = Utils.getKeyValue("LOSSID");
		if (!GenericDAO.isDryChamberNameExists(_etDcName.getText().toString(),
				lossId)) {
			try {

				saveDryingChamberInfo();
				Utils.setDcTabImage(getActivity());
				Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

			} catch (Throwable th) {
				th.printStackTrace();
			}
		} else {
			Utils.showToast(getActivity(), "Chamber name already exists");
		}
	}
	
	private void setDryingChamberGuId(String id) {
		_dryChamGuId = id;
	}
	
	private void saveDryingChamberInfo() {
		
		ContentValues cv = new ContentValues();
		// New guid for this chamber; it is also stored in _dryChamGuId for forward navigation.
		String chamberGuId = StringUtil.getGuid();
		setDryingChamberGuId(chamberGuId);
		String lossIdNb = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1")
				.get_loss_id_nb();

		Calendar cal = Calendar.getInstance();
		// Numeric chamber id is the current epoch time in milliseconds, written as a string.
		String dryChamberIdNb = cal.getTimeInMillis() + "";
		cv.put("CHAMBER_ID_NB", dryChamberIdNb);
		cv.put("PARENT_ID_NB", lossIdNb);
		cv.put("CHAMBER_NM", StringUtil.toString(_etDcName.getText().toString()));
		cv.put("CHAMBER_DESC", _etDcDesc.getText().toString());
		cv.put("PARENT_ID_TX", Utils.getKeyValue("LOSSID"));
		cv.put("ACTIVE", "1");
		cv.put("GUID_TX", chamberGuId);
		cv.put("DIRTY", 1);
		String creationtime = StringUtil.getUTCTime2();
		cv.put("CREATION_DT", creationtime);
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		
		// A null or empty color becomes an empty string, which is what insertRowToDc receives as
		// the color.
		if (!StringUtil.isEmpty(_selectedColor))
			cv.put("COLOR", _selectedColor);
		else {
			_selectedColor = "";
		}
		cv.put("COLOR", "");

		try {
			CustomSQLHelper
					.insertRowToDc(
							"1",
							dryChamberIdNb,
							lossIdNb,
							StringUtil.toString(_etDcName.getText().toString()),
							_etDcDesc.getText().toString(),
							Utils.getKeyValue("LOSSID"), "1", chamberGuId,
							creationtime, SupervisorInfo.supervisor_id,
							_selectedColor);

		
			// The loss is flagged as changed only when it was created on this device.
			if (GenericDAO.lossCreatedOnDevice()) {
				GenericDAO.updateLossChangedStatus("1");
			}

			// Log rows are saved and navigation happens before the loss factors are copied to the
			// chamber.
			saveDCLoginfo(chamberGuId);
			updateDryingFactors(chamberGuId);

		} catch (Throwable th) {
			
		}
	}
	
	/**
	 * Copies the loss row's index and factor columns, plus a class factor computed for this
	 * chamber, onto the chamber row and marks it dirty. Nothing is written when no loss matches
	 * LOSSID. Errors are swallowed, and the cursor is closed afterwards in every case.
	 */
	private void updateDryingFactors(String chamberGuId) {

		Cursor cur = null;
		String lossGuid = Utils.getKeyValue("LOSSID");
		String arr[] = { lossGuid };
		String bodId, bcId, hvacId, tbeId, wcId = "";

		try {
			cur = DBInitializer
					.getDbHelper()
					.getWritableDatabase()
					.rawQuery(
							"SELECT BOD_INDEX,BC_INDEX,HVAC_INDEX,WC_INDEX,TBE_INDEX,BOD_FACTOR,BC_FACTOR,HVAC_FACTOR,WEATHER_FACTOR,DTL_DEHHU_CALC  FROM LOSS WHERE GUID_TX=?",
									arr);

			ContentValues lossContentValues = new ContentValues();

			if (cur.moveToNext()) {
				// Indexes follow the SELECT column order, so WC_INDEX is column 3 and TBE_INDEX is
				// column 4.
				bodId = cur.getString(0);
				bcId = cur.getString(1);
				hvacId = cur.getString(2);
				wcId = cur.getString(3);
				tbeId = cur.getString(4);

				String bodFactor = cur.getString(5);
				String bcFactor = cur.getString(6);
				String hvacFactor = cur.getString(7);
				String weatherFactor = cur.getString(8);

				String dtl_dehu_hu = cur.getString(9);

				lossContentValues.put("BOD_INDEX", bodId);
				lossContentValues.put("BC_INDEX", bcId);
				lossContentValues.put("HVAC_INDEX", hvacId);
				lossContentValues.put("WC_INDEX", wcId);
				lossContentValues.put("TBE_INDEX", tbeId);
				lossContentValues.put("BOD_FACTOR", bodFactor);
				lossContentValues.put("BC_FACTOR", bcFactor);
				lossContentValues.put("HVAC_FACTOR", hvacFactor);
				lossContentValues.put("WEATHER_FACTOR", weatherFactor);
				
				float classFactor=getClassFactor(chamberGuId);
				lossContentValues.put("CLASS_FACTOR", classFactor);
				
				lossContentValues.put("DTL_DEHHU_CALC", dtl_dehu_hu);
				lossContentValues.put("DIRTY", 1);
				lossContentValues.put("UPDATE_USER_ID",
						SupervisorInfo.supervisor_id);
				lossContentValues.put("UPDATE_DT", StringUtil.getUTCTime2());
				
				updateDcProprties(chamberGuId, lossContentValues);
				try{
					setTabImage();
					}catch(Exception e){e.printStackTrace();}
			}

		} catch (Throwable th) {
		}

		GenericDAO.closeCursor(cur);

	}
	
	private void setTabImage() {
		IconUtils.setDryEnvTabImage(getActivity());		
	}

	private void updateDcProprties(String chamberGuId, ContentValues lossCv) {
		// The chamber is fetched again and the update filters on its stored guid.
		DryChamber chamber = GenericDAO.getDryChamber(chamberGuId, "1");
		try {
			
			DBInitializer.getDbHelper().updateRow2("DRY_CHAMBER", lossCv,
					"GUID_TX=?", chamber.get_guid_tx());
		} catch (Throwable th) {

		}
	}
	
	private float getClassFactor(String chamberId){
		return Utils.getClassFactor(chamberId);
	}

	/**
	 * Inserts two log rows for the chamber, HVAC with code A and Inside (Wet) with code I, sharing
	 * one creation time. It then tells the parent to move on with the new guid and shows a success
	 * message.
	 */
	private void saveDCLoginfo(String chamberId) {
		// save HVAC log type
		try {
			ContentValues cv = new ContentValues();
			String guid = StringUtil.getGuid();
			Calendar c = Calendar.getInstance();
			long logTypeNb = c.getTimeInMillis();
			cv.put("LOG_ID_NB", logTypeNb);
			cv.put("LOG_NM", "HVAC");
			cv.put("LOG_CD", "A");
			cv.put("GUID_TX", guid);
			cv.put("PARENT_ID_TX", chamberId);
			cv.put("ACTIVE", "1");
			cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			String creationTime = StringUtil.getUTCTime2();
			cv.put("CREATION_DT", creationTime);

			DBInitializer.getDbHelper();

			CustomSQLHelper.insertRowsToDryLogTable(cv);

			ContentValues wetCv = new ContentValues();
			Calendar wetCal = Calendar.getInstance();
			// Keeps the wet log id above the HVAC one even if the clock has not moved: when both
			// reads give 5000, HVAC gets 5000 and the wet log 5001.
			long wetLogTypeNb = Math.max(wetCal.getTimeInMillis(), logTypeNb + 1);
			wetCv.put("LOG_ID_NB", wetLogTypeNb);
			wetCv.put("LOG_NM", "Inside (Wet)");
			wetCv.put("LOG_CD", "I");
			wetCv.put("GUID_TX", StringUtil.getGuid());
			wetCv.put("PARENT_ID_TX", chamberId);
			wetCv.put("ACTIVE", "1");
			wetCv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			wetCv.put("CREATION_DT", creationTime);
			
			StringUtil.getGuid();
			DBInitializer.getDbHelper();
			CustomSQLHelper.insertRowsToDryLogTable(wetCv);
			
			((DryingChamberFragments) getParentFragment()).onNextEvent(
					_dryChamGuId, false);
			Utils.showSuccessMessage(getActivity(), Messages.CREATE_DRYCHAM);
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}
	
	public interface OnForwardListener {
		void onNextEvent(String id, boolean isDP);
	}

	public interface OnBackListener {
		void onBackEvent();
	}

}
