package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebMessagePort;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.IPopupFragment;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.MoisturetureReadingLayoutContainer;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkFlowTaskInfo;
import com.fenrotix.mitigation.popupwindow.ChangeAreaPopup;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.IKeyboardListener;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.TripCreateUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Fragment for grid moisture and psychrometric readings. The view it shows is picked by
 * _selectedOption (ADD_READINGS, SHOW_READINGS or ANNOTATE) and by whether the parent's
 * psychrometric grid is visible.
 */
public class GridReadingFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, Runnable, IKeyboardListener, IPopupFragment, TextWatcher {
	Button _btnReading;
	Button _btnNewReading;
	private Button _btnAnnotate;
	private Button _btnPictures;
	public Activity parent;
	private ImageView _ivWaterMark, _ivRemoveWaterMark;
	private Button _btnSaveMReadingsData, _btnMoisReadCancel, _btnSaveLogData,
			_btnCancelSave;
	public Button _btnAddPsyRead, _btnShowPsyRead;
	private DisplayMetrics dm;
	private int currentLayout;
	private boolean _started;
	/**
	 * The default of 2 equals SHOW_READINGS.
	 */
	public int _selectedOption = 2;
	WebMessagePort notifyPointDragged;

	/**
	 * Dialog that asks for a comment before a trip is created at the given date. When the
	 * BACKDATE/TRIPSLA flag is "0", the comment panel, field and save button are hidden, so the
	 * dialog can only be closed.
	 */
	private void showTripCommentPopup(final String date,final boolean isFinalTrip) {
		String flag = GenericDAO.getTripRangeNoteRequired("BACKDATE",
				"TRIPSLA");
		final Dialog dlg = new Dialog(getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		dlg.setContentView(R.layout.triptimecommentpopup);
		
		final EditText tv = (EditText) dlg.findViewById(R.id.editText1);
		Button btnCmtTime = (Button) dlg.findViewById(R.id.imageView2);
		FrameLayout.LayoutParams params = null;
		if ("0".equalsIgnoreCase(flag)) {
			LinearLayout childDialog = (LinearLayout) dlg
					.findViewById(R.id.lrEditPanel);
			childDialog.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
			btnCmtTime.setVisibility(View.GONE);
		}
		if ("1".equalsIgnoreCase(flag)) {
			// Width is half the screen, for example 1200 px gives 600 px. Flag "1" gives a taller
			// dialog (half the height minus 100dp) than the default (a quarter minus 20dp).
			params = new FrameLayout.LayoutParams((int) dm.widthPixels * 2 / 4,
					dm.heightPixels / 2 - Utils.convertDpeqvPix(getActivity(),100));
		} else {
			params = new FrameLayout.LayoutParams((int) dm.widthPixels * 2 / 4,
					dm.heightPixels / 4 - Utils.convertDpeqvPix(getActivity(),20));
		}
		LinearLayout childDialog = (LinearLayout) dlg.findViewById(R.id.root2);
		childDialog.setLayoutParams(params);
		dlg.setCanceledOnTouchOutside(false);
		TextView text = (TextView) dlg.findViewById(R.id.textViewHdr);
		Button btnClose = (Button) dlg.findViewById(R.id.imageView1);
		text.setText(GenericDAO.getAllowedTripRangeMessage("BACKDATE",    "TRIPSLA"));
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// getCurrentFocus() can be null when nothing has focus; the catch lets the
					// dismiss below still run.
					imm.hideSoftInputFromWindow(dlg.getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dlg.dismiss();
			}
		});
		btnCmtTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (StringUtil.isEmpty(tv.getText().toString())) {
					Utils.showToast(getActivity(), "Comments are mandatory");
					return;
				}
				
				// An empty guid means the trip was not created (for example a time overlap). In
				// that case the dialog still closes, but no comment is stored and the selection is
				// not changed.
				String newTripGuid = createNewTrip(date,isFinalTrip);
				dlg.dismiss();
				if(!StringUtil.isEmpty(newTripGuid)){
				Utils.createComments(tv.getText().toString(), newTripGuid,
						"TRIPSLA");
				GenericDAO.loadRecentCreatedTrip(date);
				_selectedOption = ADD_READINGS;
				setDefaultSelection();
				}
								
				
			}
		});
        dlg.show();
	}

	/**
	 * Latest TIMESTAMP among the active trips of the current loss. It gives "" on error. MAX over
	 * no rows still yields one NULL row, so a loss with no active trips gets null rather than "".
	 */
	private String getMaxTimeStamp() {
		
		String[] where = { Utils.getKeyValue("LOSSID") };
		String bigDate = "";
		Cursor cursor = null;
		try {
			SQLiteDatabase dbObj = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = dbObj
					.rawQuery(
							"SELECT MAX(TIMESTAMP) FROM TRIPINFO WHERE LOSS_GUID=? AND ACTIVE='1'",
							where);
			if (cursor.moveToNext()) {
				bigDate = cursor.getString(0);
			}
		} catch (Throwable t) {

		}
		GenericDAO.closeCursor(cursor);
		return bigDate;
	}

	

	/**
	 * Inserts a trip row into both TRIPINFO and the trip table, then renumbers the trips and
	 * touches the loss timestamp. It returns the new guid, or "" when the time overlaps an
	 * existing trip. Insert failures are swallowed, so a guid can come back even when a row was
	 * not written.
	 */
	private String createNewTrip(final String tripCreationDate,final boolean finalTrip) {
		ArrayList<WorkFlowTaskInfo> wflist = Utils.getWorkFlowTaskInfo();
		// With no workflow tasks, a placeholder task marked new is added at the requested date, so
		// the trip becomes the introduction trip (TRIP 1, TRIPDAY 1, type "I").
		if (wflist == null || wflist.size() == 0) {
			if (wflist == null) {
				wflist = new ArrayList<WorkFlowTaskInfo>();
			}
			WorkFlowTaskInfo task = new WorkFlowTaskInfo();
			task.setTripDay(DateUtil.formatTo24Hours(DateUtil.convertToDate(tripCreationDate)));
            task.setNew(true);
			wflist.add(task);
		}
		DBInitializer.getDbHelper();
		Date introTripTime = DateUtil.convertToDate(wflist.get(wflist.size() - 1).getTripDay());
		Date inputTripTime = DateUtil.convertToDate(tripCreationDate);

		String guid = "";
		boolean newlyIntro = wflist.get(wflist.size() - 1).isNew();
		// The overlap check is skipped for the introduction trip, because no other trip exists
		// yet.
		if(!newlyIntro) {
			if (MitigationExceptionUtils.tripExists(DateUtil.formatTo24Hours(DateUtil.convertToDate(tripCreationDate)))) {
				Utils.showToast(getActivity(), "Given time overlaps with an existing trip.");
				return guid;
			}
		}

		getMaxTimeStamp();

		if (newlyIntro) {

			ContentValues cv = new ContentValues();
			guid = StringUtil.getGuid();
			cv.put("GUID_TX", guid);
			cv.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
			cv.put("TIMESTAMP", DateUtil.formatTo24Hours(introTripTime));
			cv.put("TRIP", 1);
			cv.put("TRIPDAY", 1);
			cv.put("TRIP_TYPE", "I");
			cv.put("MINDATE", DateUtil.formatTo24Hours(introTripTime));
			Calendar cal = Calendar.getInstance();
			cal.setTime(introTripTime);
			// Adding zero minutes leaves MAXDATE equal to MINDATE, so each new trip spans a single
			// instant.
			cal.add(Calendar.MINUTE, 0);
			Date maxtime = new Date(cal.getTimeInMillis());
			cv.put("MAXDATE", DateUtil.formatTo24Hours(maxtime));
			cv.put("ACTIVE", 1);

			try {
				CustomSQLHelper.insertRowsToTripInfo(cv);
			} catch (Throwable t) {

			}

			// Insert the introduction trip into the trip table
			ContentValues tripcontentValues = new ContentValues();
			tripcontentValues.put("GUID_TX", guid);
			tripcontentValues.put("LOSS_ID_NB",	Utils.getKeyValue("LOSSID"));
			tripcontentValues.put("MINDATE",DateUtil.formatTo24Hours(introTripTime));
			tripcontentValues.put("MAXDATE",DateUtil.formatTo24Hours(maxtime));
			tripcontentValues.put("TRIP", 1);
			tripcontentValues.put("TRIPDAY", 1);
			tripcontentValues.put("LOSSID", Utils.getKeyValue("LOSSID"));
			tripcontentValues.put("TRIP_TYPE", "I");
			tripcontentValues.put("ACTIVE", 1);
			tripcontentValues.put("CREATION_DT", StringUtil.getUTCTime2());
			tripcontentValues.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);
			tripcontentValues.put("DIRTY", 1);

			
			try {
				CustomSQLHelper.insertRowsToTripTable(tripcontentValues);
			} catch (Throwable t) {

			}

			rearrangeTrips();

		} else {

			// the introduction trip already exists: add the next trip

			ContentValues cv = new ContentValues();

			guid = StringUtil.getGuid();
			cv.put("GUID_TX", guid);
			cv.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
			cv.put("TIMESTAMP", DateUtil.formatTo24Hours(inputTripTime));
			// The new trip follows the last task. For example, last trip 3 with getTripDate() 2
			// gives TRIP 4 and TRIPDAY 3. "F" marks the final trip and "M" any other trip.
			int tripId = wflist.get(wflist.size() - 1).getTrip() + 1;
			cv.put("TRIP", tripId);
			int tripDay = wflist.get(wflist.size() - 1).getTripDate() + 1;
			cv.put("TRIPDAY", tripDay);
			if (finalTrip) {
				cv.put("TRIP_TYPE", "F");
			} else {
				cv.put("TRIP_TYPE", "M");
			}
			cv.put("ACTIVE", 1);

			cv.put("MINDATE", DateUtil.formatTo24Hours(inputTripTime));
			Calendar cal = Calendar.getInstance();
			cal.setTime(inputTripTime);
			cal.add(Calendar.MINUTE, 0);
			Date maxtime = new Date(cal.getTimeInMillis());
			cv.put("MAXDATE", DateUtil.formatTo24Hours(maxtime));

			try {
				CustomSQLHelper.insertRowsToTripInfo(cv);
			} catch (Throwable t) {

			}

			
			// Insert the new trip into the trip table
			ContentValues tripcontentValues = new ContentValues();
			tripcontentValues.put("GUID_TX", guid);
			tripcontentValues.put("LOSS_ID_NB",Utils.getKeyValue("LOSSID"));
			tripcontentValues.put("MINDATE",DateUtil.formatTo24Hours(inputTripTime));
			tripcontentValues.put("MAXDATE",DateUtil.formatTo24Hours(maxtime));
			tripcontentValues.put("TRIP", tripId);
			tripcontentValues.put("TRIPDAY", tripDay);
			tripcontentValues.put("LOSSID", Utils.getKeyValue("LOSSID"));
			if (finalTrip) {
				tripcontentValues.put("TRIP_TYPE", "F");
			} else {
				tripcontentValues.put("TRIP_TYPE", "M");
			}
			tripcontentValues.put("ACTIVE", 1);
			tripcontentValues.put("CREATION_DT", StringUtil.getUTCTime2());
			tripcontentValues.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);
			tripcontentValues.put("DIRTY", 1);

			try {
				CustomSQLHelper.insertRowsToTripTable(tripcontentValues);
			} catch (Throwable t) {

			}

			rearrangeTrips();
		}
		Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
		return guid;
	}

	private void rearrangeTrips() {
		TripCreateUtils.rearrangeTrips();
	}

	/**
	 * Flag 1 fills the moisture picker and container; any other value fills the psychrometric
	 * ones. With no cached global reading date, the current time is used.
	 */
	public void setSelectedTripDate(int flag) {
		if(StringUtil.isEmpty(CachedInfo.globalReadingDate)){
			Calendar cc = Calendar.getInstance();
			String ttt = DateUtil.formatTo12Hours(new Date(cc.getTimeInMillis()));
			if (flag == 1) {
				PickerTextControl_MM().setText(ttt);
				MoistureReadingContainer().setTime(ttt);
			} else {
				PickerTextControl().setText(ttt);
				PsychrometricAddReadingContainer().setTime(ttt);
			}
			return;
		}else{
			if (flag == 1) {
				PickerTextControl_MM().setText(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
				MoistureReadingContainer().setTime(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
			} else {
				PickerTextControl().setText(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
				PsychrometricAddReadingContainer().setTime(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
			}

		}
	}

	/**
	 * Only the first zone label is ever shown. The other two get the text but stay hidden.
	 */
	private void setZoneValue(View view) {
		TextView tvZone = (TextView) view.findViewById(R.id.TextViewZone);
		TextView tvZone1 = (TextView) view.findViewById(R.id.TextViewZone1);
		TextView tvZone2 = (TextView) view.findViewById(R.id.TextViewZone2);
		Loss lossBean = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		String zone = GenericDAO.getFranchiseTimeZone(lossBean.get_franid(),
				lossBean.get_pri_acct_cd());
		if (!StringUtil.isEmpty(zone)) {
			tvZone.setText(zone);
			tvZone.setVisibility(View.VISIBLE);
			tvZone1.setText(zone);
			tvZone1.setVisibility(View.GONE);
			tvZone2.setText(zone);
			tvZone2.setVisibility(View.GONE);
		} else {
			tvZone.setVisibility(View.GONE);
			tvZone1.setVisibility(View.GONE);
			tvZone2.setVisibility(View.GONE);
		}

	}

	protected void showPopupWindows(View actionView,
			ArrayList<DryArea> dryAreaList) {
		ChangeAreaPopup popup = new ChangeAreaPopup(this, this, actionView,
				dryAreaList,getAreaId(), getLastPosition());
		 popup.showAsDropDown(actionView);
		
	}

	/**
	 * _started makes the default view get chosen only once per instance, so coming back to the
	 * fragment does not reset what the user picked. tabletSize must be set before
	 * setDefaultSelection runs.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (!_started) {
			tabletSize = UIUtils.getTabletSize(parent);
			setDefaultSelection();
			_started = true;
		}
	}

	public static int ADD_READINGS = 1;
	public static int SHOW_READINGS = 2;
	public static int ANNOTATE = 3;

	private double tabletSize = -1;

	/**
	 * TIMESTAMP of the given active trip number for the current loss, or "" if there is none or
	 * the query fails.
	 */
	private String getTimeStamp(int trip) {

		String[] where = { String.valueOf(trip), Utils.getKeyValue("LOSSID") };
		String bigDate = "";
		Cursor cursor = null;
		try {
			SQLiteDatabase dbObj = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = dbObj
					.rawQuery(
							"SELECT TIMESTAMP FROM TRIPINFO WHERE TRIP=? AND LOSS_GUID=? AND ACTIVE='1'",
							where);
			if (cursor.moveToNext()) {
				bigDate = cursor.getString(0);
			}
		} catch (Throwable t) {

		}
		GenericDAO.closeCursor(cursor);
		return bigDate;
	}


	public void setCurrentLayout(int lt) {
		currentLayout = lt;
	}


	/**
	 * Timestamp of the highest active trip number. With no trips, MAX is NULL, getInt reads it as
	 * 0, and the lookup is for trip 0.
	 */
	private String getGlobalReadingDate() {
		String[] where = { Utils.getKeyValue("LOSSID") };
		String bigDate = "";
		Cursor cursor = null;
		try {
			SQLiteDatabase dbObj = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = dbObj
					.rawQuery(
							"SELECT MAX(TRIP) FROM TRIPINFO WHERE LOSS_GUID=? AND ACTIVE=1",
							where);
			if (cursor.moveToNext()) {
				int trip = cursor.getInt(0);
				bigDate = getTimeStamp(trip);
			}
		} catch (Throwable t) {

		}
		GenericDAO.closeCursor(cursor);
		return bigDate;
	}



	public int getCurrentLayout() {
		return currentLayout;
	}

	/**
	 * The global reading date is loaded only while it is empty, so a value already cached wins.
	 * The cast requires the parent fragment to be a ReadingModule_MM.
	 */
	public void setDefaultSelection() {
		if(StringUtil.isEmpty(CachedInfo.globalReadingDate)){
			CachedInfo.globalReadingDate=getGlobalReadingDate();
		}		
		boolean flag=((ReadingModule_MM)getParentFragment()).getPsyGridVisibility();
		if(flag){
		   if (_selectedOption == SHOW_READINGS) {
			   showReadings();
		    }else{
		    	showTripsControl();
		    }			   
		}else{
			if (_selectedOption == SHOW_READINGS) {
				showMoistureReading();
				saveChangedLocations();
				saveSegments();
				setButtonFocused(_btnReading);
				showInputGridReadings();
				_btnNewReading.setVisibility(View.VISIBLE);
				_btnReading.setVisibility(View.VISIBLE);
			} else if (_selectedOption == ANNOTATE) {
				showMoistureReading();
				_ivRemoveWaterMark.setVisibility(View.VISIBLE);
				_ivWaterMark.setVisibility(View.VISIBLE);
				goToAnnotateScreen();
			} else {
				showMoistureReading();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// The message port is closed on detach, so it does not outlive the fragment.
		if (notifyPointDragged != null)
			notifyPointDragged.close();

		parent = null;
	}

	@Override
	public void onClick(View v) {
		Button btn = null;
		if (v instanceof Button) {
			btn = (Button) v;
		}
		try {
			Utils.closeSoftKeyBoard(getActivity(), btn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The watermark icons are hidden for every click and shown again only for Annotate.
		_ivRemoveWaterMark.setVisibility(View.GONE);
		_ivWaterMark.setVisibility(View.GONE);
		if ((v == _btnAnnotate)) {
			_ivRemoveWaterMark.setVisibility(View.VISIBLE);
			_ivWaterMark.setVisibility(View.VISIBLE);
			// Unsaved moisture readings trigger a confirmation before the screen is left.
			if (isMoisReadingNotSaved()) {
				showAlertSaveDataConfirmation(_btnAnnotate);
			} else {
				goToAnnotateScreen();
			}

		} else if (v == _btnNewReading) {
			setMoistureReadingPanelLayout();
			_selectedOption = ADD_READINGS;
			saveChangedLocations();
			saveSegments();
			setButtonFocused(_btnNewReading);
			showMoisTripsControl();
			_btnNewReading.setVisibility(View.VISIBLE);
			_btnReading.setVisibility(View.VISIBLE);
		} else if ((v == _btnPictures)) {
			setButtonFocused(_btnPictures);
		} else if (v == _btnReading) {
			if (isMoisReadingNotSaved()) {
				showAlertSaveDataConfirmation(_btnReading);
			} else {
				showMoistureReadingLayout();
			}

		} else if (v == _btnSaveMReadingsData) {
			MoisturetureReadingLayoutContainer container = MoistureReadingContainer();
			// Nothing is saved when an existing container has no changes. A null container still
			// goes on to save.
			if (container != null && !container.Dirty()) {
				return;
			}
			// The picker holds 12-hour text, which is turned into 24-hour form for the range check
			// and comment lookup. Empty text stays empty.
			String trip_time = PickerTextControl_MM().getText().toString();
			if(!StringUtil.isEmpty(trip_time)){
				trip_time = DateUtil.formatTo24Hours(DateUtil
						.convertToDate(trip_time));
			}
			if (isTimeInRange(trip_time, "BACKDATE", "TRIPSLA")) {
				
				if(saveMoisData("")){					
					populateMoistureReadingLayout(getLastSelectedTrip());
					MoistureReadingContainer().setGrFragment(this);
				}
			} else {
				// A time outside the allowed backdate range needs a comment. An existing comment
				// for that trip time is reused; otherwise the popup asks for one and the save
				// waits.
				String commentString = Utils.getTripComments(trip_time);
				if (StringUtil.isEmpty(commentString)) {
					showCommentPopup2(false,trip_time);
				} else {					
					if(saveMoisData(commentString)){
						populateMoistureReadingLayout(getLastSelectedTrip());
						MoistureReadingContainer().setGrFragment(this);
					}
				}
			}

		} else if (v == _btnMoisReadCancel) {
			setGridMMapppingLayout();
		} else if (v == _btnSaveLogData) {
			savePsyLogsData(true, false);
			Utils.closeSoftKeyBoard(getActivity(), _btnSaveLogData);
		} else if (v == _btnCancelSave) {
			Calendar cc = Calendar.getInstance();
			String ttt = DateUtil.formatTo12Hours(new Date(cc.getTimeInMillis()));
			showPsyChroMetricReading(0);
		} else if (v == _btnAddPsyRead) {
			try {
				Calendar cc = Calendar.getInstance();
				String ttt = DateUtil.formatTo12Hours(new Date(cc.getTimeInMillis()));
				setCurrentTime();
				showTripsControl();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v == _btnShowPsyRead) {
			// Unsaved psychrometric readings trigger a confirmation before switching to the list.
			if (isPsyReadingNotSaved()) {
				showAlertSavePsyDataConfirmation(_btnShowPsyRead);
			} else {
				showReadings();
			}			
		}
	}

}
