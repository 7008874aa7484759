/*
 * Drives the psychrometric add-reading grid for the current loss (LOSSID). populate(trip) reads
 * reading rows through a query loaded from app assets, and populateLayouts turns each row into a
 * PsyChrometricAddReadingLayout. loadLayouts then adds those rows, and optionally each row's
 * reading history, to a parent LinearLayout. Header() builds the column header, whose "Show data"
 * switch calls loadLayouts again with its checked state. save validates every row, saves the
 * checked rows and then recomputes LOG_DET_GD for each reading's chamber. All widths come from
 * ControlWidth(), which is cached until resetLayout clears it.
 */
package com.fenrotix.mitigation.beans;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.GridReadingFragment;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.Comment;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.DryLogDetail;
import com.fenrotix.mitigation.beans.Trip;
import com.fenrotix.mitigation.customswitch.SwitchButton;
import com.fenrotix.mitigation.util.CustomKeyboard;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.TripUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PsyChrometricAddReadingContainer extends
		PsychrometricReadingContainer {

	/**
	 * The LinearLayout last passed to loadLayouts; the "Show data" switch reloads into it, so
	 * loadLayouts must run before the switch is toggled.
	 */
	private LinearLayout _parentLayout;

	private Activity act;
	private View RootView;
	private TableRow _trHeader;
	private CustomKeyboard _keyboard;
	String _message;
	/**
	 * Backing list for Readings(), filled by populate; save, updateDehuGd and populateLayouts all
	 * read it.
	 */
	private ArrayList<DryPsychroReadingDetails> _readings;
	/**
	 * One layout per entry of Readings(), in the same order; rebuilt by populateLayouts.
	 */
	private ArrayList<PsyChrometricAddReadingLayout> _layouts;
	public GridReadingFragment _mFragment;
	String _readingTime;
	ArrayList<String> _alDcGuids = new ArrayList<String>();

	// Hides the tab bar while the soft keyboard is shown in landscape.
	private ViewTreeObserver.OnGlobalLayoutListener LayoutChange_Listener = new ViewTreeObserver.OnGlobalLayoutListener() {

		// Any early return (other fragment layout, portrait) leaves the tab bar shown with the
		// 80dp bottom margin. Params are applied only when they differ from the current ones.
		// Throwables are swallowed so a layout pass never crashes the screen.
		@Override
		public void onGlobalLayout() {
			try {
				// Defaults to MATCH_PARENT in both directions with an 80dp bottom margin, the
				// state used whenever the keyboard is not in play.
				LinearLayout.LayoutParams lp = getRootViewParams();
				lp.setMargins(0, 0, 0,
						UIUtils.getConvertDpToPx(CurrentActivity(), 80));

				// When another layout of the fragment is showing, the tab bar is always restored.
				if (_mFragment != null
						&& _mFragment.getCurrentLayout() != _mFragment.PADDREADINGS) {
					applyRootViewParams(lp);
					if (getTabWidget() != null)
						getTabWidget().setVisibility(View.VISIBLE);
					return;
				}

				// Portrait needs no adjustment, so the default params are applied.
				if (PsychrometricReadingContainer.MetricsControl().widthPixels < MetricsControl().heightPixels) {
					applyRootViewParams(lp);
					getTabWidget().setVisibility(View.VISIBLE);
					return;
				}

				// The keyboard counts as visible when the window is taller than this view by more
				// than getKeyboardHeightThreshold() pixels.
				boolean IsKeyboardVisible = (rootView().getRootView()
						.getHeight() - rootView().getHeight()) > getKeyboardHeightThreshold();

				if (IsKeyboardVisible) {
					if (getTabWidget() != null)
						getTabWidget().setVisibility(View.GONE);

					lp.setMargins(0, 0, 0, 0);
					applyRootViewParams(lp);
				} else {

					lp.setMargins(0, 0, 0, UIUtils.getConvertDpToPx(CurrentActivity(), 80));
					applyRootViewParams(lp);
					if (getTabWidget() != null)
						getTabWidget().setVisibility(View.VISIBLE);

				}

			} catch (Throwable e) {
			}

		}
	};

	/**
	 * Skips setLayoutParams when width, height and all four margins already match. Setting params
	 * requests a new layout, which would fire onGlobalLayout again on every pass.
	 */
	private void applyRootViewParams(LinearLayout.LayoutParams lp) {
		ViewGroup.LayoutParams cur = rootView().getLayoutParams();
		if (cur instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams c = (LinearLayout.LayoutParams) cur;
			if (c.width == lp.width && c.height == lp.height
					&& c.leftMargin == lp.leftMargin && c.topMargin == lp.topMargin
					&& c.rightMargin == lp.rightMargin
					&& c.bottomMargin == lp.bottomMargin)
				return;
		}
		rootView().setLayoutParams(lp);
	}

	LinearLayout.LayoutParams getRootViewParams() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	// Height difference above which the soft keyboard is taken as visible.
	private int getKeyboardHeightThreshold() {
		// In landscape the threshold is half the screen height less 100dp; for a height of 1200px
		// and a 100dp value of 200px that is 600 - 200 = 400. Otherwise it is two thirds of the
		// height less a raw 100 pixels.
		if (PsychrometricReadingContainer.MetricsControl().widthPixels > PsychrometricReadingContainer.MetricsControl().heightPixels) {
			return (MetricsControl().heightPixels * 1 / 2)
					- UIUtils.getConvertDpToPx(CurrentActivity(), 100);
		}

		return (MetricsControl().heightPixels * 2 / 3) - 100;
	}

	TabWidget tabWidget;

	TabWidget getTabWidget() {
		return this.tabWidget;
	}

	public View rootView() {
		return RootView;
	}

	/**
	 * setMacroItems runs before RootView is assigned; the layout listener is attached to the view
	 * passed in, and a failure there is only printed.
	 */
	public PsyChrometricAddReadingContainer(Activity act,
			GridReadingFragment fragment, View view) {
		super(act, view);
		this.act = act;
		setMacroItems();
		RootView = view;
		_mFragment = fragment;
		try {
			view.getViewTreeObserver().addOnGlobalLayoutListener(
					LayoutChange_Listener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * -9999 marks the width as not yet computed; resetLayout writes it back so the next
	 * ControlWidth() call recomputes it.
	 */
	int _controlWidth = -9999;
	/**
	 * Read by getColumnWidth; Header() sets it to 5 and showSurfaceReadings sets it to 6, so it
	 * reflects whichever ran last.
	 */
	private int _totalColumns = 5;

	/**
	 * Starts from the screen width. Tablets (getTabletSize >= 9) in landscape use two thirds of it
	 * plus 100dp: 1920px gives 1280 plus the 100dp value. Tablets in portrait subtract 50dp, and
	 * other devices subtract 40dp.
	 */
	public int ControlWidth() {
		if (_controlWidth == -9999) {
			_controlWidth = PsychrometricReadingContainer.MetricsControl().widthPixels;
			if (UIUtils.getTabletSize(CurrentActivity()) >= 9) {
				if (PsychrometricReadingContainer.MetricsControl().widthPixels > PsychrometricReadingContainer.MetricsControl().heightPixels) {
					_controlWidth = (_controlWidth * 2) / 3;
					_controlWidth = _controlWidth
							+ UIUtils
									.getConvertDpToPx(CurrentActivity(), 100);
				} else {
					_controlWidth = _controlWidth
							- UIUtils
									.getConvertDpToPx(CurrentActivity(), 50);
				}
			} else {
				_controlWidth = _controlWidth
						- UIUtils
								.getConvertDpToPx(CurrentActivity(), 40);
			}
		}
		return _controlWidth;
	}

	public void setTotalColumns(int columns) {
		_totalColumns = columns;
	};

	public int TotalColumns() {
		return _totalColumns;
	}

	@Override
	public void populateLayouts() {
		Layouts().clear();
		PsyChrometricAddReadingLayout pl = null;
		for (DryPsychroReadingDetails drd : Readings()) {
			pl = addLayout(drd, pl);
		}
	}

	
	@Override
	public void loadLayouts(LinearLayout layout,boolean load) {
		_parentLayout = layout;
		layout.removeAllViews();
		String guid = "";
		String pNo = "";
		int trip = 0;
		boolean cleared = false;
		int i = 0;
		for (PsyChrometricAddReadingLayout b : Layouts()) {
			if(!cleared){
					b.Parent().setChamberName("");
					cleared = true;
			}
			
			b.addInnerHeader(layout,i);
			
			layout.addView(b.Row());
			guid = b.ReadingRow().getParentId();
			pNo = b.ReadingRow().getLogCd();

			if (load ){
				addInnerLayoutSurfaceReadings(layout, b);
			}

			// Only the last layout's trip survives the loop; an empty Layouts() leaves it 0.
			trip = b.ReadingRow().getTrip();
			b.setIsInitialized(true);
			i++;
		}

		setShowDataControlVisibility(trip,load);
	}

	/**
	 * The switch is shown only for trip 0 when at least one row has active detail readings;
	 * otherwise it is hidden and unchecked. Child 6 of _header is the one after the six labels
	 * that Header() adds.
	 */
	private void setShowDataControlVisibility(int trip,boolean load) {
		int visibility = View.INVISIBLE;
		if (trip == 0  && getRowCount() > 0)
			visibility = View.VISIBLE;
		SwitchButton switchButton=(SwitchButton) _header.getChildAt(6);
		if(visibility == View.INVISIBLE && switchButton != null){
			switchButton.setChecked(false);
		}
		if(switchButton!=null){
			switchButton.setVisibility(visibility);	
		}
			
	}

	/**
	 * Queries the outside-log table for O and U log codes and the dry-log table otherwise. A row
	 * counts when ACTIVE is null, '1' or 'true' in any case. The loop stops at the first layout
	 * with a positive count, so the result is that count or 0; query errors leave the count as it
	 * was.
	 */
	private int getRowCount() {
		int rc = 0;
		for (PsyChrometricAddReadingLayout l : Layouts()) {
			String sql;
			String[] where = new String[] { l.ReadingRow().getParentId() };
			if ("O".equalsIgnoreCase(l.ReadingRow().getLogCd())
					|| "U".equalsIgnoreCase(l.ReadingRow().getLogCd())) {
				sql = "SELECT  count(*) FROM DRY_OUTSIDE_LOG_DETAIL WHERE PARENT_ID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') ORDER BY LOG_DET_TS DESC";
			} else {
				sql = "SELECT count(*) FROM DRY_LOG_DETAIL DL LEFT JOIN DEHU_ODOMETERREADINGS DO ON DO.PARENT_ID_TX=DL.GUID_TX WHERE DL.PARENT_ID_TX=? AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE') ORDER BY LOG_DET_TS DESC";
			}
			final DBHelper dbHelper = DBInitializer.getDbHelper();
			Cursor cursor = null;
			try {
				cursor = dbHelper.getWritableDatabase().rawQuery(sql, where);
				if (cursor.moveToNext()) {
					rc = cursor.getInt(0);
					if (rc > 0)
						break;
				}
			} catch (Throwable e) {
			} finally {
				GenericDAO.closeCursor(cursor);
			}
		}
		return rc;
	}

	private void addInnerLayoutSurfaceReadings(LinearLayout layout,
			PsyChrometricAddReadingLayout parent) {
		// showSurfaceReadings fills the shared history lists for this parent, and
		// showReadingsHistoryLayout then copies them. The two calls must stay paired, because the
		// next parent overwrites the lists.
		showSurfaceReadings(parent.ReadingRow());
		showReadingsHistoryLayout(parent, layout,false);
	}

	public void showReadingsHistoryLayout(
			PsyChrometricAddReadingLayout parentLayout,
			LinearLayout historyLayout,boolean clear) {
		// With clear false, history rows are appended after the parent row already in
		// historyLayout.
		if(clear)
			historyLayout.removeAllViews();
		// The parent keeps its own list of history rows so resetLayout can resize them on
		// rotation.
		parentLayout.PsyReadingsRecordsList().clear();
		for (PsychrometricShowReadingsLayout psrl : PsyReadingHistoryLayouts()) {
			historyLayout.addView(psrl.Row());
			historyLayout.setBackgroundResource(R.drawable.table_row_bg);
			parentLayout.PsyReadingsRecordsList().add(psrl);
		}

	}

	private ArrayList<DryPsychroReadingDetails> _showreadings;
	private ArrayList<PsychrometricShowReadingsLayout> _psyreadinghistoryLayouts;

	public ArrayList<DryPsychroReadingDetails> ShowReadings() {
		if (_showreadings == null) {
			_showreadings = new ArrayList<DryPsychroReadingDetails>();
		}
		return _showreadings;
	}

	private void showSurfaceReadings(DryPsychroReadingDetails ReadingsRow) {
		String parent_id = ReadingsRow.getParentId();
		final String[] where = new String[] { parent_id };
		// Dry-log readings come newest first, with the dehumidifier odometer reading as the meter
		// column.
		String sql = "SELECT '' as type,LOG_DET_TS,LOG_DET_TEMP,LOG_DET_RH,CURRENT_DEHU_READING as meter,'' as notes FROM DRY_LOG_DETAIL DL LEFT JOIN DEHU_ODOMETERREADINGS DO ON DO.PARENT_ID_TX=DL.GUID_TX WHERE DL.PARENT_ID_TX=? AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE') ORDER BY LOG_DET_TS DESC";
		// Six columns while history rows are built; Header() puts it back to 5.
		setTotalColumns(6);
		ShowReadings().clear();

		if ("O".equalsIgnoreCase(ReadingsRow.getLogCd())
				|| "U".equalsIgnoreCase(ReadingsRow.getLogCd())) {
			// Outside readings (O or U) have no meter, so that column is blank.
			sql = "SELECT  '' as type,LOG_DET_TS,LOG_DET_TEMP,LOG_DET_RH,''as meter,'' as notes FROM DRY_OUTSIDE_LOG_DETAIL WHERE PARENT_ID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') ORDER BY LOG_DET_TS DESC";

		}

		Cursor cursor = null;
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, where);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					DryPsychroReadingDetails drd = new DryPsychroReadingDetails();
					drd.setTimeStamp(cursor.getString(1));
					drd.setTemp(cursor.getDouble(2));
					drd.setRh(cursor.getDouble(3));
					drd.setMeter(cursor.getString(4));
					// Reformats the raw timestamp for display before the row is stored.
					drd.setTimeStamp(drd.getFormmatedTimeStamp());
					ShowReadings().add(drd);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			GenericDAO.closeCursor(cursor);
		}
		// Runs even when the query failed, so the history then holds only rows read before the
		// error.
		populatePsychrometricReadingsHistory();
	}

	public ArrayList<PsychrometricShowReadingsLayout> PsyReadingHistoryLayouts() {
		if (_psyreadinghistoryLayouts == null) {
			_psyreadinghistoryLayouts = new ArrayList<PsychrometricShowReadingsLayout>();
		}

		return _psyreadinghistoryLayouts;
	}

	/**
	 * Rebuilds every history layout from ShowReadings() and sizes it to the current
	 * ControlWidth().
	 */
	public void populatePsychrometricReadingsHistory() {
		PsyReadingHistoryLayouts().clear();
		PsychrometricShowReadingsLayout pl = null;
		for (DryPsychroReadingDetails drd : ShowReadings()) {
			pl = addLayout(drd, pl);
			pl.resetLayout(ControlWidth());
		}
	}

	PsychrometricShowReadingsLayout addLayout(DryPsychroReadingDetails d,
			PsychrometricShowReadingsLayout prev) {
		PsychrometricShowReadingsLayout pl = new PsychrometricShowReadingsLayout(
				_mFragment, d, ControlWidth(), this);
		PsyReadingHistoryLayouts().add(pl);
		return pl;
	}

	private String _chamberNm = "";

	String ChamberName() {
		return _chamberNm;
	}

	@Override
	public void setChamberName(String chamberName) {
		_chamberNm = chamberName;
	}

	private boolean isDehuStopped(String readingGuid) {
		return Utils.isDehuStopped(readingGuid);
	}

	/**
	 * Links the previous row's notes control to this row's temperature control for the
	 * next-focus-right move.
	 */
	PsyChrometricAddReadingLayout addLayout(DryPsychroReadingDetails d,
			PsyChrometricAddReadingLayout prev) {
		PsyChrometricAddReadingLayout pl = new PsyChrometricAddReadingLayout(
				_mFragment, d, ControlWidth(), this);
		Layouts().add(pl);
		if (prev != null) {
			int nextFocus = pl.TemperatureControl().getId();
			prev.NotesControl().setNextFocusRightId(nextFocus);

		}

		String logcd = d.getLogCd();
		// For D or C log codes, a stopped dehumidifier gets "(Stopped)" and a dehumidifier not yet
		// started gets "(Not started)". Either way the label turns red and every child of the row
		// is disabled.
		if ("D".equalsIgnoreCase(logcd) || "C".equalsIgnoreCase(logcd)) {
			String gd = d.getParentId();
			boolean is_stopped = isDehuStopped(gd);
			if (is_stopped) {
				String txt = pl.TypeControl().getText() + "(Stopped)";
				pl.TypeControl().setText(txt);
				pl.TypeControl().setTextColor(Color.RED);
				for (int i = 0; i < pl.Row().getChildCount(); i++) {
					pl.Row().getChildAt(i).setEnabled(false);
				}
			} else {
				is_stopped = Utils.isDehuStarted(gd);
				if (!is_stopped) {
					String txt = pl.TypeControl().getText() + "(Not started)";
					pl.TypeControl().setText(txt);
					pl.TypeControl().setTextColor(Color.RED);
					for (int i = 0; i < pl.Row().getChildCount(); i++) {
						pl.Row().getChildAt(i).setEnabled(false);
					}
				}
			}

		}

		// A failure to register the keyboard is printed and does not stop the row from being
		// created.
		try {
			pl.registerKeyboard(Keyboard());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		pl.setIsInitialized(true);

		return pl;
	}

	public void registerKeyboard() {
		for (PsyChrometricAddReadingLayout layout : Layouts()) {
			layout.registerKeyboard(Keyboard());
		}
	}

	/**
	 * Built on first use and then shared by every row, attached to RootView with the numeric key
	 * layout.
	 */
	public CustomKeyboard Keyboard() {
		if (_keyboard == null) {
			_keyboard = new CustomKeyboard(CurrentActivity(), RootView,
					R.id.keyboardPview, R.xml.numericbd, 2);
		}
		return _keyboard;
	}

	public ArrayList<DryPsychroReadingDetails> Readings() {
		if (_readings == null) {
			_readings = new ArrayList<DryPsychroReadingDetails>();
		}
		return _readings;
	}

	public ArrayList<PsyChrometricAddReadingLayout> Layouts() {
		if (_layouts == null) {
			_layouts = new ArrayList<PsyChrometricAddReadingLayout>();
		}
		return _layouts;
	}

	/**
	 * Reads the whole asset into a buffer sized by available() and decodes it with the platform
	 * charset. An IOException is printed and leaves the query empty.
	 */
	private String getPsyTripQuery() {
		String query = "";
		try {
			InputStream is = act.getAssets().open("psy_trip_query.txt");
			// get the size of the file in bytes
			int size = is.available();
			// create a buffer
			byte[] buffer = new byte[size];
			// read data from input stream
			is.read(buffer);
			// close input stream
			is.close();
			// decode to string
			query = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return query;

	}

	/**
	 * Same read as getPsyTripQuery for the trip query asset, except that an IOException is ignored
	 * and "" is returned.
	 */
	private String getPsyTripQuery2() {
		String query = "";
		try {
			InputStream is = act.getAssets().open("tripqry2.txt");
			// get the size of the file in bytes
			int size = is.available();
			// create a buffer
			byte[] buffer = new byte[size];
			// read data from input stream
			is.read(buffer);
			// close input stream
			is.close();
			// decode to string
			query = new String(buffer);
		} catch (IOException e) {
		}
		return query;

	}

	private java.lang.String _macroItems[];
	/**
	 * Holds 0 when note macros exist and 8 otherwise, the values of View.VISIBLE and View.GONE.
	 */
	private int IsVisible = -1;

	/**
	 * The query text takes the loss id four times, then the trip, in that order. For trip 0 it is
	 * the log list of psy_trip_query.txt, which binds the loss id twice (see populate).
	 */
	private String command(int trip) {
		String query = "";
		String lossGd = Utils.getKeyValue("LOSSID");
		// Values for a non-zero trip are formatted into the SQL text, so populate binds no
		// arguments for them.
		if (trip != 0)
			query = String.format(getPsyTripQuery2(), lossGd, lossGd, lossGd,
					lossGd, trip);
		else
			query = getPsyTripQuery();

		return query;
	}

	@Override
	public boolean save(String noteGuId, String trip_guid) {
		boolean isSaved = false;
		// A row is saved only when its type control is checked. The result is true when at least
		// one checked row reports success, and only then are trips created and gap values
		// recomputed.
		if (validate()) {
			isSaved = false;
			for (PsyChrometricAddReadingLayout l : Layouts()) {
				if (l.TypeControl().isChecked()) {
					if (l.save(noteGuId, trip_guid)){
						isSaved = true;
					}
				}
			}

			if (isSaved) {
				String lossGd = Utils.getKeyValue("LOSSID");
				TripUtils.createTrips(lossGd);
				updateDehuGd(noteGuId);
			}
		}

		return isSaved;
	}

	/**
	 * For each reading's chamber and each trip, every detail row of the chamber's D, S, A and C
	 * logs gets LOG_DET_GD = latest inside GPP - its own GPP, stored as float; 80 inside and 55 on
	 * the row give 25. Failed updates are ignored, and readings sharing a chamber repeat the same
	 * writes.
	 */
	private void updateDehuGd(String trip_guid) {
		DBHelper dbHelper = DBInitializer.getDbHelper();
		for (DryPsychroReadingDetails r : Readings()) {
			String chamberGd = r.getChamberGuid();
			ArrayList<Trip> trips=GenericDAO.getTotalTrip();
			for(Trip t:trips){
				double latestInsideGppValue = GenericDAO.getLatestInsideGPPValue(t.CurrentTrip(),
						chamberGd);
				ArrayList<DryLog> logs = GenericDAO.getDryChamberLogs(chamberGd,"1");
				for (DryLog l : logs) {
					if (!"D".equalsIgnoreCase(l.get_log_cd())
							&& !"S".equalsIgnoreCase(l.get_log_cd())
							&& !"A".equalsIgnoreCase(l.get_log_cd())
							&& !"C".equalsIgnoreCase(l.get_log_cd()))
						continue;
					ArrayList<DryLogDetail> logDetails = GenericDAO
							.getLogDetails(l.get_guid_tx(), "1",t.CurrentTrip());
					for (DryLogDetail d : logDetails) {
						double gd = latestInsideGppValue - d.get_log_det_gpp();
						float f = (float) gd;
						ContentValues values = new ContentValues();
						values.put("LOG_DET_GD", f);
						try {
							dbHelper.updateRow2("DRY_LOG_DETAIL", values,
									"GUID_TX=?", d.get_guid_tx());
						} catch (Throwable e) {
						}

					}
				}
			}
			
		}
	}

	public boolean validate() {
		boolean isValid = true;

		// Every layout is validated, with no early exit, so each row can run its own check even
		// after one has failed.
		for (PsyChrometricAddReadingLayout d : Layouts()) {
			if (!d.validate()) {
				isValid = false;
			}
		}

		return isValid;
	}

	public java.lang.String Message() {
		return _message;
	}

	public void setMessage(java.lang.String message) {
		this._message = message;
	}

	void showMessage() {
		Utils.showMessage(CurrentActivity(), Message(),
				R.drawable.toastalert);
	}

	@Override
	public void populate(int trip) {
		Readings().clear();
		Cursor cursor = null;
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			String sql = command(trip);
			String lossGd = Utils.getKeyValue("LOSSID");
			// Trip 0 binds the loss id twice; other trips take no arguments.
			String where[] = trip == 0 ? new String[] { lossGd, lossGd } : new String[] {};
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, where);
			if (trip == 0) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						DryPsychroReadingDetails d = new DryPsychroReadingDetails();
						// Trip 0 columns: 0 log name, 1 log code, 2 dehumidifier name, 3 log
						// parent id, 4 chamber name, 6 chamber guid, 7 log id.
						d.setLogNm(cursor.getString(0));
						d.setLogCd(cursor.getString(1));
						StringUtil.toString(cursor.getString(2));
						d.setLogParentId(cursor.getString(3));
						d.setDehuNm(cursor.getString(2));
						d.setChamberNm(cursor.getString(4));
						d.setChamberGuId(cursor.getString(6));
						d.setLogIdNb(cursor.getString(7));
						Readings().add(d);
					}
				}
			}
			else {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						DryPsychroReadingDetails d = new DryPsychroReadingDetails();
						// Trip columns run from 1 to 16 in the asset query's order; the
						// dehumidifier name is left empty for these rows.
						d.setTimeStamp(cursor.getString(1));
						d.setLogType(cursor.getString(2));
						d.setTrip(cursor.getInt(3));
						d.setTripDay(cursor.getInt(4));
						d.setLogCd(cursor.getString(5));
						d.setTemp(cursor.getDouble(6));
						d.setRh(cursor.getDouble(7));
						d.setChamberNm(cursor.getString(8));
						d.setLogNm(cursor.getString(10));
						d.setChamberGuId(cursor.getString(11));
						String dehuNm = GenericDAO
								.getLgrNameForDryLog(cursor.getString(14));
						d.setDehuNm("");
						d.setLogIdNb(cursor.getString(12));
						d.setLogGuId(cursor.getString(13));
						d.setLogParentId(cursor.getString(14));
                        d.setMeterGuId(cursor.getString(15));
                        d.setMeter(cursor.getString(16));
						try {
							// Comment lookup failures are ignored, so the reading is still added
							// without comment data.
							Comment c = GenericDAO.getCommentInfo(d.getGuId());
							if (c != null) {
								d.setCommentId(StringUtil.toString(c.get_commentId()));
								d.setCommentNote((StringUtil.toString(c.get_commentText())));
							}
						} catch (Exception e) {
						}
						Readings().add(d);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			GenericDAO.closeCursor(cursor);
		}
		// Always runs, so the layouts match whatever readings were read, including none after a
		// failed query.
		populateLayouts();
	}

	@Override
	public void resetLayout(boolean IsRotate) {
		// Clearing the cached width and refreshing metrics lets new widths follow the current
		// orientation; only a rotation re-sizes the header, rows and history rows.
		_controlWidth = -9999;
		setMetricsControl(CurrentActivity());
		if (IsRotate) {
			setHeaderLayout();
			for (PsyChrometricAddReadingLayout l : Layouts()) {
				l.resetLayout(ControlWidth());
				for (PsychrometricShowReadingsLayout p : l
						.PsyReadingsRecordsList()) {
					p.resetLayout(ControlWidth());
				}
			}
		}
	}

	/**
	 * Column widths from cw: children 0 and 1 get cw/6, child 5 gets cw/3 - 100, the rest get
	 * cw/9. With cw 1200 that is 200, 200, 133, 133, 133 and 300. The switch is always set to
	 * 50x30dp, right-aligned.
	 */
	void setHeaderLayout() {
		int childCount = Header().getChildCount();
		int columnWidth = 100;
		int cw = ControlWidth();
		for (int i = 0; i < childCount; i++) {
			View v = Header().getChildAt(i);
			switch (i) {

			case 0:
				// Type
				columnWidth = cw / 6;
				break;
			case 1:
				// Time
				columnWidth = cw / 6;
				break;
			case 5:
				// Notes
				columnWidth = cw / 3;
				columnWidth = columnWidth - 100;
				break;
			default:
				columnWidth = cw / 9;
				break;
			}

			if (!(v instanceof SwitchButton)) {
				TableRow.LayoutParams params = new TableRow.LayoutParams(
						PsychrometricReadingContainer.getWidthVal(columnWidth, 0, 1),
						UIUtils.getConvertDpToPx(CurrentActivity(), 50));
				v.setLayoutParams(params);
			} else {
				TableRow.LayoutParams params = new TableRow.LayoutParams(
						UIUtils.getConvertDpToPx(CurrentActivity(), 50),
						UIUtils.getConvertDpToPx(CurrentActivity(), 30));
				params.setMargins(5, 0, 15, 0);
				params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				v.setLayoutParams(params);
			}
		}
		UIUtils.setGridTableRowLayout(Header(), CurrentActivity(),
				ControlWidth());
	}

	/**
	 * In landscape it subtracts defaultVal (shouldsub) or adds it; in portrait the width is
	 * returned unchanged.
	 */
	private int getWidthVal(int totalColumnWidth, int defaultVal,
			boolean shouldsub) {
		if (PsychrometricReadingContainer.MetricsControl().widthPixels > PsychrometricReadingContainer.MetricsControl().heightPixels) {
			if (shouldsub)
				return totalColumnWidth - defaultVal;
			return totalColumnWidth + defaultVal;
		}

		return totalColumnWidth;
	}

	/**
	 * Divides ControlWidth() across TotalColumns() in the base class helper, so it depends on
	 * whichever column count was set last.
	 */
	int getColumnWidth(int defaultVal, boolean shouldSub) {
		return PsychrometricReadingContainer.getWidthVal(ControlWidth(), defaultVal, shouldSub,
				TotalColumns());
	}

	int getColumnWidth(int defaultVal) {
		return getColumnWidth(defaultVal, false);
	}

	int fontsize = 12;
	SwitchButton myswitch;

	@Override
	public SwitchButton mySwitch() {
		return this.myswitch;
	}

	@Override
	public TableRow Header() {
		int TOTALCOLUMNS = 5;
		String[] headerItems;
		setTotalColumns(TOTALCOLUMNS);

		if (_header == null) {
			if ("F"
					.equalsIgnoreCase(GenericDAO
							.getTemmpMeasurementValue())) {
				headerItems = new String[] { "Type", "Time",
						getReplaceString("Temperature", "Temp"), "RH", "Hours",
						"Notes" };
			} else {
				headerItems = new String[] { "Type", "Time",
						getReplaceString("Temperature", "Temp"), "RH", "Hours",
						"Notes" };
			}

			_header = new TableRow(CurrentActivity());
			UIUtils.setTableRowLayout(_header);

			int columnWidth = 0;
			TextView tv;
			int totalColumnWidth = ControlWidth();
			columnWidth = (totalColumnWidth / 3);
			int columnW= (totalColumnWidth * 2) / 3;
			int noteswidth = (columnW/ 2);

			int headerLength = headerItems.length;
			for (int i = 0; i < headerLength; i++) {
				String h = headerItems[i];

				if ("TYPE".equalsIgnoreCase(h)) {
					tv = UIUtils.addHeaderTextItem(_header, this._mFragment, h,
							columnWidth / 2, 1);
					tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					tv.setPadding(50, 0, 0, 0);
				} else if ("Time".equalsIgnoreCase(h)) {
					tv = UIUtils.addHeaderTextItem(_header, this._mFragment, h,
							columnWidth / 2, 1);
				} 
				else if ("Notes".equalsIgnoreCase(h)) {
					
					int popUpWidth = noteswidth- UIUtils.getConvertDpToPx(CurrentActivity(), 100);
					tv = UIUtils.addHeaderTextItem(_header, this._mFragment, h,
							getWidthVal(popUpWidth, 0, false), 1);
					// The switch is added right after the Notes label;
					// setShowDataControlVisibility looks it up by that position.
					myswitch = UIUtils.addSwitchButtonToList(_header,
							this._mFragment, "Show data", "",
							UIUtils
									.getConvertDpToPx(CurrentActivity(), 50), 1,true);
					myswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							loadLayouts(_parentLayout,isChecked);
						}
					});

				} else {
					tv = UIUtils.addHeaderTextItem(_header, this._mFragment, h,
							getWidthVal(noteswidth, 0, true), 3);
					tv.setGravity(Gravity.CENTER);
				}

			}

		}

		return _header;
	}

	private void setMacroItems() {
		_macroItems = GenericDAO
				.getNoteMacro("LOSS_LOSSNOTE");
		// Only checked here, so a later successful load through macroItems() leaves the visibility
		// as it was set.
		IsVisible = (_macroItems != null && _macroItems.length > 0) ? 0 : 8;
	}

	/**
	 * Loads the macros again only while they are still null.
	 */
	public java.lang.String[] macroItems() {
		if (_macroItems == null) {
			_macroItems = GenericDAO
					.getNoteMacro("LOSS_LOSSNOTE");
		}
		return _macroItems;
	}

	public int getMacroItemVisibility() {
		return IsVisible;
	}

	@Override
	public boolean Dirty() {
		for (PsyChrometricAddReadingLayout l : Layouts()) {
			if (l.Dirty()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setTime(String time) {
		// Stored in 24-hour form after parsing; getTime returns this converted value, not the
		// input.
		_readingTime = DateUtil.formatTo24Hours(DateUtil.convertToDate(time));
	}

	@Override
	public String getTime() {
		return _readingTime;
	}

}
