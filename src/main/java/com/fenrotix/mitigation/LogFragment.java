/*
 * Lists the trips recorded for the current loss and lets the user add trips and open readings for
 * them. showLayout wires the two header buttons and calls buildPsyTripTable, which rebuilds one
 * table row per trip from GenericDAO. The create-trip button opens a dialog whose Done handler
 * validates the picked time and then calls addNewTripRecord. That method either inserts the trip
 * at once through the String-returning createNewTrip or first asks for a comment in
 * showTripCommentPopup. The fields etDate and newTripdlg are shared by these steps, so they only
 * work while the create-trip dialog built by createNewTrip is still open.
 */
package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.TripTable;
import com.fenrotix.mitigation.beans.WorkFlowTaskInfo;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.TripCreateUtils;
import com.fenrotix.mitigation.util.TripUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LogFragment extends Fragment {
	private View RootView;
	/**
	 * Holds the open create-trip dialog and is reset to null whenever it is dismissed, so the next
	 * createNewTrip call builds a fresh Dialog instead of reusing a closed one.
	 */
	Dialog newTripdlg;
	ImageView ivCal;
	/**
	 * Date/time field of the create-trip dialog, assigned in createNewTrip and read again later by
	 * addNewTripRecord.
	 */
	EditText etDate;
	DisplayMetrics displayMetrics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		RootView = inflater.inflate(R.layout.mmtaskpopup, container, false);
		showLayout();
		return RootView;

	}

	/**
	 * Sets up the header views and buttons, then fills the trip table once; the table is rebuilt
	 * again after each successful trip creation.
	 */
	private void showLayout() {
		final TextView tvTripHeader = (TextView) RootView
				.findViewById(R.id.textView2);
		// Header text is set but kept invisible.
		TextView tvReadingsHeader = (TextView) RootView
				.findViewById(R.id.textView3);
		tvReadingsHeader.setText("Atmospheric/Log Readings");
		tvReadingsHeader.setVisibility(View.INVISIBLE);

		TableRow tr = (TableRow) RootView.findViewById(R.id.tableRow4);
		tr.setVisibility(View.GONE);

		final Button btnShowReadings = (Button) RootView
				.findViewById(R.id.button2);
		btnShowReadings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reading grids are opened only when a reading date has already been chosen, which
				// happens through a row's Add/Update button.
				if (!StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
					// The parent fragment is cast to ReadingModule_MM, so this fragment is
					// expected to be hosted inside one; with no parent nothing happens.
					ReadingModule_MM parent = (ReadingModule_MM) LogFragment.this
							.getParentFragment();
					if (parent != null) {
						parent.isShowPsyGrid = true;
						parent.onPsychrometricButtonClicked(GridReadingFragment.SHOW_READINGS);
					}
				}
			}
		});
		Button btnCreateTrip = (Button) RootView.findViewById(R.id.button1);

		btnCreateTrip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				createNewTrip(tvTripHeader, btnShowReadings);
			}
		});

		buildPsyTripTable(tvTripHeader, btnShowReadings);
	}

	/**
	 * Rebuilds the trip table from scratch and toggles the empty-list header and the Show Readings
	 * button to match whether any trips exist.
	 */
	private void buildPsyTripTable(final TextView tvTripHeader,
			final Button btnShowReadings) {
		// Any failure while building stops the loop and is only printed, leaving the rows already
		// added in place.
		try {
			TableLayout tbLayout = (TableLayout) RootView
					.findViewById(R.id.tabTrips);
			// Clearing first keeps repeated calls, one after each trip creation, from duplicating
			// rows.
			tbLayout.removeAllViews();
			ArrayList<TripTable> tripList = GenericDAO.getAllrips();
			boolean enableShowReadings = false;
			if (tripList != null && tripList.size() > 0) {
				tvTripHeader.setVisibility(View.GONE);
				enableShowReadings = true;
			} else {
				tvTripHeader.setVisibility(View.VISIBLE);
				enableShowReadings = false;
				// Swapping in an empty list lets the loop below run zero times instead of failing
				// on null.
				tripList = new ArrayList<TripTable>();
			}

			for (final TripTable tt : tripList) {
				TableRow tr = new TableRow(getActivity());
				Date localTripDate = DateUtil.convertToDate(tt.getMinDate());
				String h12Date = DateUtil.formatTo12HoursWithSeconds(
						localTripDate, "");
				tr.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						UIUtils.getConvertDpToPx(getActivity(), 40.0F)));
				TextView tvTrip = new TextView(getActivity());
				// Builds a bold label such as "Initial Trip:  Monday 10:15:30 AM", from the
				// trip-type code, the day name and the 12-hour start time.
				String message = "<b>" + getTripType(tt.getTripType()) + ":  "
						+ tt.getDayName() + " " + h12Date + "</b>";

				tvTrip.setText(Html.fromHtml(message));

				final Button btnAdd = new Button(getActivity());
				btnAdd.setText("Add/Update Readings");

				tr.addView(tvTrip);
				tr.addView(btnAdd);

				View divider = new View(getActivity());
				divider.setLayoutParams(new TableRow.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 2));
				divider.setBackgroundColor(getResources().getColor(
						R.color.navyblue));
				// The row goes into the table before its status cell is added and before its
				// divider, so each trip row is followed by its own divider line.
				tbLayout.addView(tr);

				TableRow.LayoutParams params = new TableRow.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						UIUtils.getConvertDpToPx(getActivity(), 60.0F));
				TableRow.LayoutParams params2 = new TableRow.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						UIUtils.getConvertDpToPx(getActivity(), 40.0F));
				params.leftMargin = Utils.convertDpeqvPix(getActivity(), 60);
				params2.leftMargin = Utils.convertDpeqvPix(getActivity(), 60);
				params2.topMargin = Utils.convertDpeqvPix(getActivity(), 10);

				// psyReadingMissingMessage always returns one of two non-empty strings, so every
				// row gets a status cell.
				String msg = psyReadingMissingMessage(tt.getMinDate());
				if (!StringUtil.isEmpty(msg)) {
					TextView tvStatus = new TextView(getActivity());
					tvStatus.setText(Html.fromHtml(msg));
					tvStatus.setLayoutParams(params);
					tr.addView(tvStatus);
				}

				tbLayout.addView(divider);
				// Highlights the row whose start time equals the cached reading date, marking the
				// trip whose readings are currently selected.
				if (isSameTimeTs(CachedInfo.globalReadingDate, tt.getMinDate())) {
					tr.setBackgroundColor(getResources().getColor(
							R.color.light_grey));
				}
				/*** Btn Style */
				btnAdd.setLayoutParams(params2);
				btnAdd.setBackgroundColor(getResources().getColor(
						R.color.dark_grey));
				btnAdd.setTextColor(getResources().getColor(R.color.white));
				// The trip's start time travels in the tag so the click handler can read it back
				// without keeping the TripTable.
				btnAdd.setTag(tt.getMinDate());
				btnAdd.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view4) {
						// Stores the start time in 24-hour form as the shared reading date, which
						// the parent's grids and the row highlight both use.
						CachedInfo.globalReadingDate = DateUtil
								.formatTo24Hours(DateUtil.convertToDate(btnAdd
										.getTag().toString()));// 24 hour format
																// ts
						ReadingModule_MM parent = (ReadingModule_MM) LogFragment.this
								.getParentFragment();
						if (parent != null) {
							parent.isShowPsyGrid = true;
							parent.onPsychrometricButtonClicked(GridReadingFragment.ADD_READINGS);
						}
					}
				});
			}
			if (enableShowReadings) {
				btnShowReadings.setVisibility(View.VISIBLE);
			} else {
				btnShowReadings.setVisibility(View.INVISIBLE);// keep in
																// invisible mode.
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a trip-type code to its label; "F" and "I" are matched case-insensitively, and anything
	 * else, including null, reads as a monitoring trip.
	 */
	private String getTripType(String code) {
		if ("F".equalsIgnoreCase(code)) {
			return "Final Trip";
		} else if ("I".equalsIgnoreCase(code)) {
			return "Initial Trip";
		} else {
			return "Monitoring Trip";
		}
	}

	/**
	 * Reports readings as found only when both the outside-log and the psychrometric readings
	 * exist for the trip that owns the given start time.
	 */
	private String psyReadingMissingMessage(String minDate) {
		GenericDAO.getDryChambers("1", Utils.getKeyValue("LOSSID"));

		int[][] tripInfo = MitigationExceptionUtils.getTripAndTripDay(minDate);

		// Only the trip number in the first cell of the returned array is used here; the trip day
		// is ignored.
		int trip = tripInfo[0][0];
		boolean isOutLogReadingsGiven = IconUtils.isOutlogReadingGiven(trip);
		boolean isPsychrometricReadingsGiven = IconUtils
				.isPsychrometricReadingGiven(trip);

		if (isOutLogReadingsGiven && isPsychrometricReadingsGiven) {
			return "<b><font color='blue'>{Readings Found}</font></b>";
		} else {
			return "<b><font color='red'>{Readings Missing}</font></b>";
		}
	}

	/**
	 * Compares both timestamps as parsed Dates, so two strings in different formats still match if
	 * they denote the same instant.
	 */
	private boolean isSameTimeTs(String globalUsedTime, String localTripTime) {
		Date globalDate = DateUtil.convertToDate(globalUsedTime);
		Date localDate = DateUtil.convertToDate(localTripTime);
		return globalDate.equals(localDate);
	}

	/**
	 * Shows the existing trip's start time, formatted without seconds, and continues to
	 * addNewTripRecord only when the user presses Ok; Cancel leaves the create-trip dialog open.
	 */
	private void showTripExistsWarning(final TextView tvTripHeader,
			final Button btnShowReadings, final CheckBox cb,
			final TripTable table2) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("Warning");
		String h12Date = DateUtil.formatTo12HoursHideSeconds(DateUtil
				.convertToDate(table2.getMinDate()));
		alert.setMessage(StringUtil.getTripExistsMessage(h12Date));
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				addNewTripRecord(tvTripHeader, btnShowReadings, cb);
			}
		});
		alert.setNegativeButton("Cancel", null);
		alert.show();
	}

	/**
	 * Adds the trip directly when its time is in range, otherwise asks for a comment.
	 */
	private void addNewTripRecord(final TextView tvTripHeader,
			final Button btnShowReadings, final CheckBox cb) {
		// Reads etDate and dismisses newTripdlg, so this must run while the create-trip dialog is
		// still showing.
		if (isTimeInRange(etDate.getText().toString())) {
			newTripdlg.dismiss();
			newTripdlg = null;
			createNewTrip(etDate.getText().toString(), cb.isChecked());
			// Loads the trip just inserted and then redraws the table so the new row appears.
			GenericDAO.loadRecentCreatedTrip(etDate.getText().toString());
			buildPsyTripTable(tvTripHeader, btnShowReadings);
		} else {
			// Out-of-range times are not inserted here; the comment popup's submit button creates
			// the trip once a comment is given.
			showTripCommentPopup(etDate.getText().toString(), cb.isChecked(),
					tvTripHeader, btnShowReadings);
			newTripdlg.dismiss();
			newTripdlg = null;
		}
	}

	/**
	 * Builds and shows the create-trip dialog; its Done button runs the checks that lead to
	 * addNewTripRecord.
	 */
	private void createNewTrip(final TextView tvTripHeader,
			final Button btnShowReadings) {
		if (newTripdlg == null) {
			newTripdlg = new Dialog(getActivity());
		}
		// requestWindowFeature throws once a dialog already has content, which happens when an
		// existing dialog is reused, so the error is caught and setup continues.
		try {
			newTripdlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		newTripdlg.setContentView(R.layout.recordnewtripui);
		Button btnCancel = (Button) newTripdlg
				.findViewById(R.id.buttonFactorDetails);
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newTripdlg.dismiss();
				newTripdlg = null;
			}
		});
		ImageView ivCancel = (ImageView) newTripdlg
				.findViewById(R.id.imageView1);
		ivCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newTripdlg.dismiss();
				newTripdlg = null;
			}
		});

		final CheckBox cb = (CheckBox) newTripdlg
				.findViewById(R.id.checkBox1);
		ivCal = (ImageView) newTripdlg.findViewById(R.id.imageViewInfo);
		Button btnDone = (Button) newTripdlg.findViewById(R.id.button1);
		etDate = (EditText) newTripdlg.findViewById(R.id.editText1);
		try {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etDate.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The field cannot be typed into; its text comes only from the DateTimePopup opened by the
		// calendar icon.
		etDate.setEnabled(false);
		etDate.setFocusable(false);

		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// check for valid date/time
				if (!StringUtil.isEmpty(etDate.getText().toString())) {
					// check whether new trip is different from old one's
					if (TripUtils.isSameTrip(etDate.getText().toString())) {
						Utils.showToast(
								getActivity(),
								"A trip has been already created with given start time");
						if (newTripdlg != null) {
							newTripdlg.dismiss();
						}
						newTripdlg = null;
					} else {
						// if time falls in between trip duration
						TripTable table2 = MitigationExceptionUtils
								.getTripTable(etDate.getText().toString());
						if (table2 != null) {
							showTripExistsWarning(tvTripHeader, btnShowReadings,
									cb, table2);
						} else {
							// If trip time is before loss date
							if (isTripDateBeforeLossDate(etDate.getText()
									.toString())) {
								// The dialog stays open here so the user can pick another time.
								Utils.showToast(getActivity(),
										"Trip date can't be before loss date");
							} else {
								addNewTripRecord(tvTripHeader, btnShowReadings,
										cb);
							}
						}
					}
				} else {
					etDate.setError("Enter a valid date.");
				}
			}
		});

		ivCal.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etDate.setTag("1");
				new DateTimePopup(LogFragment.this, etDate, 0L, "").show();
			}
		});

		newTripdlg.show();
	}

	private boolean isTripDateBeforeLossDate(String tripTimeStamp) {
		return Utils.isDateBeforeLossDate(tripTimeStamp);
	}

	/**
	 * Checks the time against the limits stored under the BACKDATE and TRIPSLA keys, the same keys
	 * the comment popup uses for its message and rule.
	 */
	private boolean isTimeInRange(String tripTimeStamp) {
		return Utils.isTimeInRange(tripTimeStamp, "BACKDATE", "TRIPSLA");
	}

	/**
	 * Inserts one trip into both the trip-info and trip tables and returns the shared GUID, or an
	 * empty string when the time overlaps an existing trip and nothing is written.
	 */
	private String createNewTrip(String time, boolean isFinalTrip) {

		ArrayList<WorkFlowTaskInfo> workFlow = Utils.getWorkFlowTaskInfo();// get
																			// recently
																			// added
																			// trip
																			// data
		String strUIDValue = "";

		// With no workflow history a placeholder entry marked new is made from the given time, so
		// the initial-trip branch below runs with d equal to that time.
		if (workFlow == null || workFlow.size() == 0) {
			if (workFlow == null) {
				workFlow = new ArrayList<WorkFlowTaskInfo>();
			}
			WorkFlowTaskInfo wfInfo = new WorkFlowTaskInfo();// Initial Trip
			wfInfo.setTripDay(DateUtil
					.formatTo24Hours(DateUtil.convertToDate(time)));
			wfInfo.setNew(true);
			workFlow.add(wfInfo);
		}
		DBInitializer.getDbHelper();

		// Everything below reads the last workflow entry, so its trip day, trip and day numbers
		// decide how the new trip is stamped.
		Date d = DateUtil.convertToDate(workFlow.get(
				workFlow.size() - 1).getTripDay());// last trip day
		Date time_date = DateUtil.convertToDate(time);// string to timestamp
		boolean isNewTrip = workFlow.get(workFlow.size() - 1).isNew();

		// The overlap check is skipped for a new workflow entry, so the first trip is always
		// written.
		if (isNewTrip == false
				&& MitigationExceptionUtils.tripExists(DateUtil
						.formatTo24Hours(DateUtil.convertToDate(time)))) {
			Utils.showToast(getActivity(),
					"Given time overlaps with an existing trip.");
		} else {
			// The initial trip is stamped with d, the last entry's trip day, not with time; the
			// two are equal only when the entry was made above.
			if (isNewTrip) {// initial trip
				ContentValues values = new ContentValues();
				strUIDValue = StringUtil.getGuid();
				values.put("GUID_TX", strUIDValue);
				values.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
				values.put("TIMESTAMP", DateUtil.formatTo24Hours(d));
				values.put("TRIP", 1);
				values.put("TRIPDAY", 1);
				values.put("TRIP_TYPE", "I");
				values.put("MINDATE", DateUtil.formatTo24Hours(d));

				Calendar maxCal = Calendar.getInstance();
				maxCal.setTime(d);
				// Adding zero minutes leaves MAXDATE equal to MINDATE, so a new trip starts as a
				// single instant.
				maxCal.add(Calendar.MINUTE, 0);
				
				Date maxDate = new Date(maxCal.getTimeInMillis());

				values.put("MAXDATE", DateUtil.formatTo24Hours(maxDate));
				values.put("ACTIVE", 1);

				// A failed insert is dropped and the second insert still runs with the same GUID.
				try {
					CustomSQLHelper.insertRowsToTripInfo(values);
				} catch (Throwable th) {
				}

				// insert values to trip table
				ContentValues values2 = new ContentValues();
				// The second row repeats the GUID and time window and adds the creator, the
				// creation time and DIRTY set to 1.
				values2.put("GUID_TX", strUIDValue);
				values2.put("LOSS_ID_NB", Utils.getKeyValue("LOSSID"));
				values2.put("MINDATE", DateUtil.formatTo24Hours(d));
				values2.put("MAXDATE", DateUtil.formatTo24Hours(maxDate));

				int trip = 1;

				values2.put("TRIP", trip);
				values2.put("TRIPDAY", 1);
				values2.put("LOSSID", Utils.getKeyValue("LOSSID"));
				values2.put("TRIP_TYPE", "I");
				values2.put("ACTIVE", 1);
				values2.put("CREATION_DT", StringUtil.getUTCTime2());
				values2.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
				values2.put("DIRTY", 1);
				try {
					CustomSQLHelper.insertRowsToTripTable(values2);
				} catch (Throwable th) {
				}

				// Trips are renumbered or reordered after every insert, because a new trip may
				// fall between existing ones.
				rearrangeTrips();
			} else {// continuous trip
				ContentValues values = new ContentValues();
				strUIDValue = StringUtil.getGuid();
				values.put("GUID_TX", strUIDValue);
				values.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
				values.put("TIMESTAMP", DateUtil.formatTo24Hours(time_date));
				// Numbers follow the last entry: if it has trip 2 and trip date 3, the new row
				// gets TRIP 3 and TRIPDAY 4.
				int trip = workFlow.get(workFlow.size() - 1).getTrip() + 1;
				values.put("TRIP", trip);
				int dayNo = workFlow.get(workFlow.size() - 1).getTripDate() + 1;
				values.put("TRIPDAY", dayNo);

				// The final flag comes from the dialog's checkbox; without it the trip is a
				// monitoring trip.
				if (isFinalTrip) {
					values.put("TRIP_TYPE", "F");
				} else {
					values.put("TRIP_TYPE", "M"); // monitoring trip
				}

				values.put("ACTIVE", 1);

				values.put("MINDATE", DateUtil.formatTo24Hours(time_date));
				Calendar maxCal = Calendar.getInstance();
				maxCal.setTime(time_date);
				maxCal.add(Calendar.MINUTE, 0);
				Date maxDate = new Date(maxCal.getTimeInMillis());

				values.put("MAXDATE", DateUtil.formatTo24Hours(maxDate));

				try {
					CustomSQLHelper.insertRowsToTripInfo(values);
				} catch (Throwable th) {
				}

				// insert values to trip table
				ContentValues values2 = new ContentValues();
				values2.put("GUID_TX", strUIDValue);
				values2.put("LOSS_ID_NB", Utils.getKeyValue("LOSSID"));
				values2.put("MINDATE", DateUtil.formatTo24Hours(time_date));
				values2.put("MAXDATE", DateUtil.formatTo24Hours(maxDate));

				values2.put("TRIP", trip);
				values2.put("TRIPDAY", dayNo);
				values2.put("LOSSID", Utils.getKeyValue("LOSSID"));

				if (isFinalTrip) {
					values2.put("TRIP_TYPE", "F");
				} else {
					values2.put("TRIP_TYPE", "M");
				}

				values2.put("ACTIVE", 1);
				values2.put("CREATION_DT", StringUtil.getUTCTime2());
				values2.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
				values2.put("DIRTY", 1);
				try {
					CustomSQLHelper.insertRowsToTripTable(values2);
				} catch (Throwable th) {
				}
				rearrangeTrips();
			}
			// Runs after either branch, but only when a trip was actually inserted.
			Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
		}

		return strUIDValue;
	}

	private void rearrangeTrips() {
		TripCreateUtils.rearrangeTrips();
	}

	/*** Confirm and Add Trip Comment If Required */
	private void showTripCommentPopup(final String date, final boolean isFinalTrip,final TextView tvTripHeader, final Button btnShowReadings) {
		// A reason type of "0" hides the comment panel and submit button, leaving only Close, so
		// no trip can be created from the popup; "1" gets the taller layout below.
		final String reasonType = GenericDAO.getTripRangeNoteRequired("BACKDATE", "TRIPSLA");
		final Dialog dlg = new Dialog(getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		dlg.setContentView(R.layout.triptimecommentpopup);

		final EditText etComments = (EditText) dlg.findViewById(R.id.editText1);
		Button btnSubmit = (Button) dlg.findViewById(R.id.imageView2);

		if ("0".equalsIgnoreCase(reasonType)) {
			LinearLayout lrEditPanel = (LinearLayout) dlg
					.findViewById(R.id.lrEditPanel);
			lrEditPanel.setVisibility(View.GONE);
			etComments.setVisibility(View.GONE);
			btnSubmit.setVisibility(View.GONE);
		}

		FrameLayout.LayoutParams params;
		// Width is half the screen; for example, on an 800 px tall display the height is 400 px
		// minus 100 dp when a reason is needed, otherwise 200 px minus 20 dp.
		if ("1".equalsIgnoreCase(reasonType)) {
			params = new FrameLayout.LayoutParams(
					(displayMetrics.widthPixels * 2) / 4,
					(displayMetrics.heightPixels / 2)
							- Utils.convertDpeqvPix(getActivity(), 100));
		} else {
			params = new FrameLayout.LayoutParams(
					(displayMetrics.widthPixels * 2) / 4,
					(displayMetrics.heightPixels / 4)
							- Utils.convertDpeqvPix(getActivity(), 20));
		}

		LinearLayout root = (LinearLayout) dlg.findViewById(R.id.root2);
		root.setLayoutParams(params);

		// Touching outside cannot dismiss the popup, so it closes only through Close or a
		// successful submit.
		dlg.setCanceledOnTouchOutside(false);
		TextView tvHeader = (TextView) dlg.findViewById(R.id.textViewHdr);
		Button btnClose = (Button) dlg.findViewById(R.id.imageView1);
		tvHeader.setText(GenericDAO.getAllowedTripRangeMessage("BACKDATE",
				"TRIPSLA"));
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager imm1 = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm1.hideSoftInputFromWindow(dlg.getCurrentFocus()
							.getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				dlg.dismiss();
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty comment is required before the trip is created.
				if (StringUtil.isEmpty(etComments.getText().toString())) {
					Utils.showToast(getActivity(), "Comments are mandatory");
				} else {
					String strGuid = createNewTrip(date, isFinalTrip);
					GenericDAO.loadRecentCreatedTrip(date);
					dlg.dismiss();
					// An empty GUID means the time overlapped an existing trip, so the comment is
					// not saved and the table is not rebuilt.
					if (!StringUtil.isEmpty(strGuid)) {
						Utils.createComments(etComments.getText().toString(),
								strGuid, "TRIPSLA");
						buildPsyTripTable(tvTripHeader,btnShowReadings);
					}
				}
			}

		});
		
		dlg.show();
	}

}
