/*
 * Edits one equipment item's label, barcode, start time and stop time, loading current values from
 * its floor object properties and writing changes back to the database. The constructor looks up
 * the area, the drying chamber and the dry-out state in that order, because each step uses the one
 * before it. It then inflates the layout, wires the buttons and date fields, and fills the fields.
 * Save checks the dates against the loss date and the allowed SLA range, and asks for a mandatory
 * comment when a checked date is out of range. updateEquipmentProperties applies the barcode,
 * label and date changes. The shared fields flag and dateRejected decide whether the equipment
 * list refreshes and the dialog closes.
 */
package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.EquipmentInfo;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.EquipmentUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.floorplan.FloorPlanUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class EquipmentEditDialog extends Dialog
{
	private Button _btnSave;
	private Button _btnCancel;
	private EquipmentsAddActivity _act;

	private EditText _etLabel;
	private final EditText _etBcode;
	private EditText _etStrtDt;
	private EditText _etStpDt;
	/**
	 * Floor object id of the equipment being edited; every property read and write is keyed on it.
	 */
	private String _eqpId;
	private String _areaId;
	/**
	 * Barcode at the time the dialog opened; the field's text is compared with it to tell whether
	 * the barcode changed.
	 */
	private String _barcode;
	private EquipmentInfo _equipInfo;
	/**
	 * Set once in the constructor and never reset; true when the loss or the equipment's drying
	 * chamber is dried out.
	 */
	private boolean driedOut;
	private String _dcGuid;
	DisplayMetrics dm;
	/**
	 * Holds only this equipment's id, in the list form that resetEquipments takes.
	 */
	ArrayList<String> _alEqpIds = new ArrayList<String>();
	public CheckBox cbUpDtStartDt;
	public CheckBox cbUpdtStopDt;
	/**
	 * Cleared when a changed barcode clashes with one already used and the warning is pending;
	 * either alert button sets it back to true.
	 */
	boolean flag=true;
	/**
	 * Reset at the start of each updateEquipmentProperties run and set by any rejected start or
	 * stop date; while true, the dialog stays open.
	 */
	private boolean dateRejected;

	public EquipmentEditDialog(EquipmentsAddActivity act, EquipmentInfo item, String eqpId, String barcode, String dashTitle) {
		super(act.getActivity());
		_equipInfo = item;
		_eqpId = eqpId;
		_barcode = barcode;
		_alEqpIds.add(eqpId);
		_act = act;

		// Order matters: setDcGuid reads _areaId, and setDriedOut reads _dcGuid.
		setAreaId();
		setDcGuid();
		setDriedOut();
		setTitle(dashTitle);
		// Sets the content view, so it must run before any findViewById call below.
		setDialogPosition();

		_btnCancel = (Button) findViewById(R.id.ButtonCancel);
		_btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				try
				{
					InputMethodManager imm=(InputMethodManager)_act.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// With no focused view, getCurrentFocus returns null and this line throws; the
					// catch keeps dismiss reachable.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				catch(Exception e)
				{
					e.printStackTrace();

				}

				dismiss();
			}
		});

		_btnSave = (Button) findViewById(R.id.ButtonSave);
		_btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				try
				{
					InputMethodManager imm=(InputMethodManager)_act.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				catch(Exception e)
				{
					e.printStackTrace();

				}

				// Each check shows a toast and returns before anything is saved: start before loss
				// date, then stop before loss date, then a checked start box with an empty start
				// field.
				if(!StringUtil.isEmpty(_etStrtDt.getText().toString()) && Utils.isDateBeforeLossDate(_etStrtDt.getText().toString())){
					Utils.showToast(_act.getActivity(), "Equipment Start time can't be before loss date");
					return;
				}
				else if(!StringUtil.isEmpty(_etStpDt.getText().toString()) && Utils.isDateBeforeLossDate(_etStpDt.getText().toString())){
					Utils.showToast(_act.getActivity(), "Equipment Stop time can't be before loss date");
					return;
				}	
				else if(cbUpDtStartDt.isChecked() && StringUtil.isEmpty(_etStrtDt.getText().toString())){
					Utils.showToast(_act.getActivity(), "Start date can't be empty");
					return;
				}	

				// With no stop time, only the start time is checked against the SLA range. Both
				// checks pass for any box left unchecked. A date out of range saves only after the
				// comment popup is filled in.
				if(StringUtil.isEmpty(_etStpDt.getText().toString())){
					if(isStartTimeInRange()){
						updateEquipmentProperties();
						Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
					}
					else
						showCommentPopup();
				}	
				else{
					if(isStopTimeInRange() && isStartTimeInRange()){
						updateEquipmentProperties();
						Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
					}
					else
						showCommentPopup();
				}
			}
		});

		_etLabel = (EditText) findViewById(R.id.EditTextLabel);
		_etBcode = (EditText) findViewById(R.id.EditTextBCode);
		_etStrtDt = (EditText) findViewById(R.id.EditTextStDate);
		_etStrtDt.setTag("START");
		_etStrtDt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Opening the picker on ACTION_DOWN and returning true consumes the touch, so the
				// EditText's own touch handling does not run.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					DateTimePopup dtp = new DateTimePopup(_act,_etStrtDt, 0L, "", EquipmentEditDialog.this);
					dtp.show();
					return true;
				}
				return false;
			}
		});

		_etStpDt = (EditText) findViewById(R.id.EditTextStpDate);
		_etStpDt.setTag("STOP");
		_etStpDt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					DateTimePopup dtp = new DateTimePopup(_act,_etStpDt, 0L, "", EquipmentEditDialog.this);
					dtp.show();
					return true;
				}
				return false;
			}
		});
		
		Utils.closeSoftKeyBoard(this,_etStrtDt);
		
		cbUpDtStartDt = (CheckBox) findViewById(R.id.cbUpdtStart);
		cbUpdtStopDt = (CheckBox) findViewById(R.id.cbUpdtStop);

		// Runs last because it writes into the fields found above.
		setExistingValues();
	}

	private String barCode()
	{
		return _barcode;
	}
	
	/**
	 * The popup's close button dismisses both the popup and this dialog without saving. Its save
	 * button needs a non-empty comment, then saves the edits and stores the comment under EQUIPSLA
	 * for this equipment.
	 */
	private void showCommentPopup() {
		final Dialog dlg = new Dialog(_act.getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dm = new DisplayMetrics();
        _act.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		dlg.setContentView(R.layout.triptimecommentpopup);

		// Half the screen width, and half the height less 100dp converted to pixels; for example,
		// a 1200-pixel-wide screen gives a 600-pixel-wide popup.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((dm.widthPixels*2)/4, (dm.heightPixels/2) - Utils.convertDpeqvPix(_act.getActivity(),100));
		((LinearLayout)dlg.findViewById(R.id.root2)).setLayoutParams(params);
		
		dlg.setCanceledOnTouchOutside(false);
		final EditText tv = (EditText) dlg.findViewById(R.id.editText1);
		
		TextView tvHdr =(TextView) dlg.findViewById(R.id.textViewHdr);
		Button btnSave = (Button) dlg.findViewById(R.id.imageView2);

		Button ivClose = (Button) dlg.findViewById(R.id.imageView1);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try
				{
					InputMethodManager imm=(InputMethodManager)_act.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(dlg.getCurrentFocus().getWindowToken(), 0);
				}
				catch(Exception e)
				{
					e.printStackTrace();

				}
				
				dlg.dismiss();
				dismiss();
			}
		});
		
		tvHdr.setText(GenericDAO.getAllowedEQPSLARangeMessage());
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!StringUtil.isEmpty(tv.getText().toString())){
					updateEquipmentProperties();
					dlg.dismiss();
					Utils.createComments(tv.getText().toString(), StringUtil.toString(_eqpId), "EQUIPSLA");
				}
				else
					Utils.showToast(_act.getActivity(), "Comments are mandatory.");
			}
		});

		dlg.show();
	}
	
	/**
	 * Returns true when the stop box is unchecked or the allowed range is 0. Otherwise it compares
	 * the whole minutes from the stop time to now against the range. With a range of 60, a stop
	 * time 90 minutes ago gives 90 > 60 and returns false. A future time gives a negative
	 * difference and passes.
	 */
	private boolean isStopTimeInRange(){
		if(!cbUpdtStopDt.isChecked())
			return true;
		
		boolean flag = true;
		int range = GenericDAO.getAllowedEQPSLARange();
		
		if(range == 0)
			return true;
		
		Calendar c = Calendar.getInstance();

		Date today = new Date(c.getTimeInMillis());
		Date stopTime = DateUtil.convertToDate(_etStpDt.getText().toString());
		
		long diff = today.getTime() - stopTime.getTime();
		if(TimeUnit.MILLISECONDS.toMinutes(diff) > range){
			flag = false;
		}
		return flag;
	}
	/**
	 * Same test as isStopTimeInRange, applied to the start field and the start box.
	 */
	private boolean isStartTimeInRange(){
		if(!cbUpDtStartDt.isChecked())
			return true;
		
		boolean flag = true;
		int range = GenericDAO.getAllowedEQPSLARange();
		
		if(range == 0)
			return true;
		
		Calendar c = Calendar.getInstance();

		Date today = new Date(c.getTimeInMillis());
		Date startTime = DateUtil.convertToDate(_etStrtDt.getText().toString());
		
		long diff = today.getTime() - startTime.getTime();
		if(TimeUnit.MILLISECONDS.toMinutes(diff) > range){
			flag = false;
		}
		return flag;
	}
	/**
	 * Centers the dialog and then moves it 100 pixels horizontally from the center.
	 */
	@Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View view = getWindow().getDecorView(); //entire dialog screen
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        lp.x = 100;

        //now update the dialog:
        WindowManager windowManager = _act.getActivity().getWindowManager();
        windowManager.updateViewLayout(view, lp);
    }
	/**
	 * Inflates the equipmentupdate layout as this dialog's content.
	 */
	private void setDialogPosition()
	{
		WindowManager.LayoutParams lp = _act.getActivity().getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.0f;
		LinearLayout ll = (LinearLayout) _act.getLayoutInflater().inflate(R.layout.equipmentupdate, null);
		setContentView(ll);
	}

	/**
	 * A property that is not found leaves its field empty.
	 */
	private void setExistingValues()
	{
		FloorObjectProperties fop = GenericDAO.getFloorObjectProperty(_eqpId, "Label");
		if (fop != null)
			_etLabel.setText(StringUtil.toString(fop.get_propertyValue()));

		fop = GenericDAO.getFloorObjectProperty(_eqpId, "Barcode");
		if (fop != null)
			_etBcode.setText(StringUtil.toString(fop.get_propertyValue()));

		fop = GenericDAO.getFloorObjectProperty(_eqpId, "StartedAt");
		if (fop != null)
			_etStrtDt.setText(StringUtil.toString(fop.get_propertyValue()));

		fop = GenericDAO.getFloorObjectProperty(_eqpId, "StoppedAt");
		if (fop != null)
			_etStpDt.setText(StringUtil.toString(fop.get_propertyValue()));
	}

	private String getBarcodeFromDialog()
	{
		return StringUtil.toString(_etBcode.getText());
	}

	/**
	 * Reloads the caller's list at its current level: 2 for areas, 1 for a level, otherwise the
	 * whole loss. It then closes the dialog.
	 */
	private void setEquipmentsAfterUpdation() {
		if (_act._level == 2)
			_act.showEquipments(_act._alSelectedAreaIds, _act._isDcSelected);
		else if (_act._level == 1)
			_act.showEquipmentUnderLevel(_act._selectedLevelId);
		else
			_act.showEquipmentUnderLoss(_act._selectedLossId);

		this.dismiss();
		this.cancel();
	}

	/**
	 * Barcode, label and dates are handled in turn. The label is always written, and each checked
	 * date is applied or rejected on its own. The dialog closes only if no barcode clash is
	 * pending and no date was rejected. An unchanged barcode leaves flag at its earlier value.
	 */
	private void updateEquipmentProperties() {
		dateRejected = false;
		String lossId = Utils.getKeyValue("LOSSID");
		String floorId = GenericDAO.getFloorObject(_eqpId).get_floorId();
		if (!getBarcodeFromDialog().equals(barCode()))
		{
			// A barcode not yet used in this area is written straight away. If the old barcode was
			// set, every active equipment in the loss that carries it is renamed; otherwise only
			// this equipment's row is changed.
			if(!EquipmentUtils.isEquipmentAlreadyUsed(StringUtil.toString(getBarcodeFromDialog()), _areaId))
			{
				String str = "";
				if(!StringUtil.isEmpty(barCode())){
					str = updateBarcodeSqlFormat(getBarcodeFromDialog(), barCode(), lossId);	
					// The new barcode is placed into the SQL text, while the old barcode and the
					// loss id are bound to the subquery's two placeholders.
					DBInitializer.getDbHelper().tryExecuteWithArgs(str, barCode(), lossId);
				}
				else
				{
					str = "UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE=? WHERE UPPER(PROPERTYNAME)='BARCODE' AND PARENTID=?";
					DBInitializer.getDbHelper().tryExecuteWithArgs(str, new String[] { getBarcodeFromDialog(), _eqpId });
				}

				flag=true;
			}
			else
			{
				flag=false;
				// The alert returns at once, so the label and date updates below run before the
				// user answers. The refresh is left to the alert's buttons.
				showAlertMsgForDulicateBarcode(floorId);
			}
		}

		updateLabel(floorId);
		if (cbUpDtStartDt.isChecked())
			updateStartTimeProperties();

		if (cbUpdtStopDt.isChecked())
			updateStopTimeProperties();

		if(flag && !dateRejected)
		{
			setEquipmentsAfterUpdation();
		}
	}

	/**
	 * An empty start is rejected unless the loss or chamber is dried out; in that case it is
	 * passed on as an empty value. A non-empty start is rejected if it falls after the loss or
	 * chamber dry-out time, or if the range check fails. Only an accepted start reaches
	 * updateStartDate.
	 */
	private void updateStartTimeProperties()
	{
		try {
			if (StringUtil.isEmpty(_etStrtDt.getText().toString()) && !isDriedOut()) 
			{
				dateRejected = true;
				Utils.showToast(_act.getActivity(), "Start date can not be empty");
			} 
			else if (!StringUtil.isEmpty(_etStrtDt.getText().toString())) 
			{
				if(GenericDAO.isLossDriedOut() && isDateAfterDryOut(GenericDAO.getLossDryOutTs(),_etStrtDt.getText().toString()))
				{
					dateRejected = true;
					Utils.showToast(_act.getActivity(), "Start date can not be after loss dryout date/time.");
					return;
				}
				if(GenericDAO.isChamberDriedOut(_dcGuid) && isDateAfterDryOut(GenericDAO.getDryOutTs(_dcGuid),_etStrtDt.getText().toString()))
				{
					dateRejected = true;
					Utils.showToast(_act.getActivity(), "Start date can not be after dry chamber dryout date/time.");
					return;
				}
				if (GenericDAO.isDateWithinRangeForStrtDt(_eqpId, _etStrtDt.getText().toString()))
					updateStartDate();
				else
				{
					dateRejected = true;
					Utils.showToast(_act.getActivity(), "Start date/time can't be after stop date/time");
				}
			}
			else
			{
					updateStartDate();				
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty stop resets this one equipment through the caller, with no date checks. A non-empty
	 * stop goes through the same dry-out and range checks as the start time.
	 */
	private void updateStopTimeProperties()
	{

		try {
			if (StringUtil.isEmpty(_etStpDt.getText().toString()))
			{
				_act.resetEquipments(_alEqpIds);
			}
			else
			{
				if(GenericDAO.isLossDriedOut() && isDateAfterDryOut(GenericDAO.getLossDryOutTs(),_etStpDt.getText().toString()))
				{
					dateRejected = true;
					Utils.showToast(_act.getActivity(), "Stop date can not be after dryout date/time.");
					return;
				}
				if(GenericDAO.isChamberDriedOut(_dcGuid) && isDateAfterDryOut(GenericDAO.getDryOutTs(_dcGuid),_etStpDt.getText().toString()))
				{
					dateRejected = true;
					Utils.showToast(_act.getActivity(), "Stop date can not be after dryout date/time.");
					return;
				}
				if (GenericDAO.isDateWithinRangeForStopDt(_eqpId, _etStpDt.getText().toString()))
					updateStopDate();
				else
				{
					dateRejected = true;
					Utils.showToast(_act.getActivity(), "Stop date/time can't be before start date/time");
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}	

	/**
	 * The test is strictly after: with a dry-out at 10:00, an entry of 10:00 returns false and is
	 * accepted.
	 */
	private boolean isDateAfterDryOut(String dryOutDate,String currentDateTime)
	{
		Date l= DateUtil.convertToDate(dryOutDate);
		Date currentTime=DateUtil.convertToDate(currentDateTime);
		if(currentTime.after(l))
			return true;
		else
			return false;
	}	

	/**
	 * Writes the Label property with DIRTY set to 1 through FloorPlanUtils for this equipment on
	 * its floor.
	 */
	private void updateLabel(String floorId)
	{
		ContentValues cv = new ContentValues();
		cv.put("PropertyName", "Label");
		cv.put("PropertyValue", _etLabel.getText().toString());
		cv.put("DIRTY", 1);
		FloorPlanUtils.createProperties(cv, _eqpId, floorId);
	}

	/**
	 * Differs from the call in updateStopDate only in the fourth argument, true here and false
	 * there. The parent list holds the equipment's single parent id.
	 */
	private void updateStartDate() {
		String parentId = GenericDAO.getFloorObject(_eqpId).get_parentId();
		ArrayList<String> parentIds = new ArrayList<String>();
		parentIds.add(parentId);
		Utils.updateEquipmentProperty(_act, _eqpId, false, true, _etStrtDt.getText().toString(), parentIds,false);
	}

	/**
	 * An empty stop field writes nothing here.
	 */
	private void updateStopDate() {
		
		if(!StringUtil.isEmpty(_etStpDt.getText().toString())){
			String parentId = GenericDAO.getFloorObject(_eqpId).get_parentId();
			ArrayList<String> parentIds = new ArrayList<String>();
			parentIds.add(parentId);
			
			Utils.updateEquipmentProperty(_act, _eqpId, false, false, _etStpDt.getText().toString(), parentIds,false);
		}
		
	}

	/**
	 * Leaves driedOut false when neither the loss nor the chamber is dried out.
	 */
	private void setDriedOut()
	{
		if(GenericDAO.isLossDriedOut())
			driedOut = true;
		else if(GenericDAO.isChamberDriedOut(_dcGuid))
			driedOut = true;
	}

	private boolean isDriedOut()
	{
		return driedOut;
	}

	/**
	 * Reads _areaId, so it must run after setAreaId.
	 */
	public void setDcGuid() 
	{
		this._dcGuid = GenericDAO.getDryingChamberGuidByAreaId(_areaId);
	}

	/**
	 * Reads the parent id of the equipment's floor object, counting a row as active when ACTIVE is
	 * null, '1' or 'TRUE' in any case. With no row or an error, _areaId stays null. The cursor is
	 * closed in every case.
	 */
	private void setAreaId() 
	{
		final String str = "SELECT PARENTID FROM FLOOROBJECT WHERE UNIQUEID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		Cursor c = null;
		try 
		{

			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			c = db.rawQuery(str, new String[] { _eqpId });
			if (c.moveToNext())
			{
				_areaId = c.getString(0);
			}
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			GenericDAO.closeCursor(c);
		}
	}	

	void showAlertMsgForDulicateBarcode(final String floorId)
	{
		final String lossId=Utils.getKeyValue("LOSSID");
		AlertDialog.Builder builder=new AlertDialog.Builder(_act.getActivity());
		String equipType = !StringUtil.isEmpty(_equipInfo.EquipmentType()) ? _equipInfo.EquipmentType().toUpperCase() : "";
		String subType = !StringUtil.isEmpty(_equipInfo.EquipSubType()) ? _equipInfo.EquipSubType().toUpperCase() : "";
		builder.setMessage(Utils.getFormattedMsg(getBarcodeFromDialog(),equipType ,subType,_act.getActivity()));
		builder.setTitle("Warning");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// -1 is DialogInterface.BUTTON_POSITIVE, the OK button.
				if(which==-1)
				{
					flag=true;	
					try
					{
						// First clears the new barcode from every active equipment in the loss.
						// Doing this after the assignment below would also clear it from this
						// equipment.
						String str = updateBarcodeSqlFormat("", getBarcodeFromDialog(), lossId);
						String [] arg = {getBarcodeFromDialog(),lossId};
						DBInitializer.getDbHelper().tryExecuteWithArgs(str, arg);
						// Then gives the new barcode to this equipment alone when it had none, or
						// to every equipment carrying the old barcode.
						if(StringUtil.isEmpty(barCode()))
						{
							str = "UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE=? WHERE UPPER(PROPERTYNAME)='BARCODE' AND PARENTID=?";
							arg = new String[] { getBarcodeFromDialog(), _eqpId };
						}
						else{
							str = updateBarcodeSqlFormat(getBarcodeFromDialog(), barCode(), lossId);
							arg = new String[] { barCode(), lossId };
						}
						DBInitializer.getDbHelper().tryExecuteWithArgs(str, arg);
					}
					catch(Throwable t)
					{
						t.printStackTrace();
					}
					if(flag && !dateRejected)
					{
						setEquipmentsAfterUpdation();						
					}
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Cancel keeps the old barcode but still refreshes and closes, since the other
				// edits are already saved; a rejected date keeps the dialog open.
				flag=true;
				if(flag && !dateRejected)
				{
					setEquipmentsAfterUpdation();
				}
			}
		});

		builder.show();
	}

	// Doubles single quotes so the value can sit inside a SQL string literal
	private static String escapeSql(String value)
	{
		// For example, A'1 becomes A''1.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns an UPDATE that sets the Barcode property to newBarcode on every equipment whose
	 * current barcode equals the first bound argument. The match is limited to equipment in areas
	 * under levels whose parent is the second bound argument, the loss id. The joins go from
	 * property to equipment object, to its parent area object, to DRY_AREA and then DRY_LEVEL.
	 * Each joined row must be active. The barcode parameter is not used in the text; callers bind
	 * it.
	 */
	public static String updateBarcodeSqlFormat(String newBarcode, String barcode, String lossId){
		String str = "UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE='" + escapeSql(newBarcode) + "' WHERE UPPER(PROPERTYNAME)='BARCODE' " +
				"AND PARENTID IN (SELECT FOP.parentid FROM floorobjectproperties FOP " +
				"INNER JOIN floorobject FO ON FOP.parentid = FO.uniqueid " +
				"INNER JOIN FLOOROBJECT FOU ON FOU.UNIQUEID = FO.PARENTID " +
				"INNER JOIN DRY_AREA DR ON DR.GUID_TX = FOU.UNIQUEID " +
				"INNER JOIN DRY_LEVEL DL ON DL.GUID_TX = DR.PARENT_ID_TX " +
				"WHERE Upper(FOP.propertyname) = 'BARCODE' " +
				"AND FOP.propertyvalue = ? " +				
				"AND DL.PARENT_ID_TX =? " +
				"AND (ifnull(DL.ACTIVE,1)='1' OR upper(DL.ACTIVE)='TRUE') " +
				"AND (ifnull(DR.ACTIVE,1)='1' OR upper(DR.ACTIVE)='TRUE') " +
				"AND (ifnull(FOU.ACTIVE,1)='1' OR upper(FOU.ACTIVE)='TRUE') " +
				"AND (ifnull(FO.ACTIVE,1)='1' OR upper(FO.ACTIVE)='TRUE') " +
				"AND (ifnull(FOP.ACTIVE,1)='1' OR upper(FOP.ACTIVE)='TRUE') " +
				")";
		return str;
	}
}
