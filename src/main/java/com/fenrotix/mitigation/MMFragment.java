/*
 * Lists the dry areas and trips of the current loss, keyed by the LOSSID value, so a user can pick
 * an area, record a new trip and open moisture readings. showLayout fills the area spinner and
 * builds the trip table. Choosing an area sets pointExists and rebuilds the table, so each trip
 * row shows that area's reading status. Trip rows and the readings button pass the chosen area to
 * the parent ReadingModule_MM; the readings button needs a trip time that a row's button stored in
 * CachedInfo.globalReadingDate. Recording a trip goes through a date dialog, an optional overlap
 * warning and, for times outside the allowed range, a comment popup, before rows are inserted and
 * the table is rebuilt.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.TripTable;
import com.fenrotix.mitigation.beans.WorkFlowTaskInfo;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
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

/**
 * Must be hosted inside a ReadingModule_MM, because its buttons reach that parent with
 * getParentFragment() and do nothing when there is no parent.
 */
public class MMFragment extends Fragment {
  private boolean areaExists = false;
  /**
   * Set by the spinner's selection listener for the selected area and read by getMmReadingMessage,
   * so it has to be set before the table is rebuilt.
   */
  private boolean pointExists = false;
  private View RootView;
  Button btnShowReadings = null;
  /**
   * The new-trip dialog. It is set to null each time it is dismissed, so the next call to
   * createNewTrip builds a fresh one.
   */
  Dialog newTripdlg;
  /**
   * Date field of the new-trip dialog. It is filled only through the calendar popup and read later
   * by addNewTripRecord.
   */
  EditText etDate;
  ImageView ivCal;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The view must be inflated before showLayout runs, because every lookup there goes through
    // RootView.
    RootView = inflater.inflate(R.layout.mmtaskpopup, container, false);
    showLayout();
    return RootView;
  }

  /**
   * Screen metrics, filled just before they are used to size the trip comment popup.
   */
  DisplayMetrics dm;
  private void showLayout() {
    final TextView tvTripHeader = (TextView) RootView
        .findViewById(R.id.textView2);
    final TextView tvReadingsHeader = (TextView) RootView
    .findViewById(R.id.textView3);
    tvReadingsHeader.setText("Moisture Readings");
    tvReadingsHeader.setVisibility(View.INVISIBLE);
    final Spinner spnAreaList = (Spinner) RootView
        .findViewById(R.id.spinner1);
    // mmtaskpopup.xml, shared with LogFragment, starts the area list and its caption gone.
    ((View) spnAreaList.getParent()).setVisibility(View.VISIBLE);
    // This list is index-aligned with the spinner entries, so a spinner position maps straight to
    // its DryArea and GUID.
    final ArrayList<DryArea> alDArea = GenericDAO
        .getDryAreasWithLevelNm(Utils.getKeyValue("LOSSID"));
    btnShowReadings = (Button) RootView.findViewById(R.id.button2);
    // With no areas, the spinner gets no adapter or listeners, and the readings and trip buttons
    // keep no handlers from this method.
    if (alDArea != null && alDArea.size() > 0) {
      areaExists = true;
      String[] arr_area = new String[alDArea.size()];
      int index = 0;
      for (DryArea dryArea : alDArea) {
        // Each label is "parent(name)". For example, parent "Floor 1" and area "Kitchen" show as
        // "Floor 1(Kitchen)".
        arr_area[index] = dryArea.ParentName() + "(" + dryArea.Name() + ")";
        index++;
      }
      AreaIconicAdapter aa = new AreaIconicAdapter(getActivity(),
          R.layout.spinnerrow, arr_area, alDArea);
      spnAreaList.setAdapter(aa);
      aa.setDropDownViewResource(R.layout.spinnerlayoutbackground);
      final TextView tvAreaMsg = (TextView) RootView.findViewById(R.id.textView4);

      if (areaExists) {
      } else {
        tvAreaMsg.setText("Area(s) not found");
        tvAreaMsg.setTextColor(getResources().getColor(R.color.badColor));
      }

      // Clears the message; the selection listener fills it in when the spinner reports its first
      // selection.
      if (areaExists) {
        tvAreaMsg.setText("");
      }

      btnShowReadings.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          
          // Acts only after a trip row's Add button has stored a reading time, so a trip must be
          // picked before readings can be shown.
          if(!StringUtil.isEmpty(CachedInfo.globalReadingDate))
          {
        	  String int_area_id = alDArea.get(spnAreaList.getSelectedItemPosition()).get_guid_tx();
        	  String area_nm = spnAreaList.getSelectedItem().toString();
        	  GenericDAO.areaHasLengthAndWidth(int_area_id);

        	  ReadingModule_MM parent = (ReadingModule_MM) getParentFragment();
              if(parent != null){
            	  // The position and the full area list go along with the GUID and label, so the
            	  // parent can work from the same index-aligned list.
            	  parent.performMMapClickAction(int_area_id, area_nm, spnAreaList.getSelectedItemPosition(), GridReadingFragment.SHOW_READINGS, alDArea); 
              }
          }
        }// end onclick.
      });

      final Button btnRecTrip = (Button) RootView.findViewById(R.id.button1);
      btnRecTrip.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The trip dialog is reachable only when at least one area exists, because this listener
          // is set inside the area branch.
          createNewTrip(tvTripHeader, areaExists, alDArea, spnAreaList,
              btnShowReadings);
        }// on click trip
      });

      spnAreaList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
            long arg3) {
          if (pos >= 0) {
            String int_area_id = alDArea.get(pos).get_guid_tx();
            StringBuilder msg = new StringBuilder();
            // The point check is done again on each selection, and its result drives both the
            // message colour and the reading status of every trip row.
            if (GenericDAO.isAreaHasPoint2(int_area_id)) {
              pointExists = true;
              msg.append("Moisture points exist.");
              tvAreaMsg.setText(msg.toString());
              tvAreaMsg.setTextColor(getResources().getColor(R.color.navyblue));
            } else {
              pointExists = false;
              msg.append("Moisture points not found.");
              tvAreaMsg.setText(msg.toString());
              tvAreaMsg.setTextColor(getResources().getColor(R.color.badColor));
            }
            // The table is rebuilt on each selection so the per-trip messages reflect the newly
            // chosen area and pointExists.
            buildMMTripTable(tvTripHeader, areaExists, alDArea, spnAreaList,
                btnShowReadings);
          }// if.
        }// end on selected.

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
      });
    }

    // The readings button is shown only when both a trip and an area exist, and buildMMTripTable
    // applies the same rule again.
    if (GenericDAO.tripExists() && areaExists) {
      btnShowReadings.setVisibility(View.VISIBLE);
    } else {
      btnShowReadings.setVisibility(View.INVISIBLE);
    }

    ArrayList<TripTable> trips = GenericDAO.getAllrips();
    if (trips != null && trips.size() > 0) {
      // The header stays visible only as an empty-state caption when there are no trips.
      tvTripHeader.setVisibility(View.GONE);
      buildMMTripTable(tvTripHeader, areaExists, alDArea, spnAreaList,
           btnShowReadings);
    } else {
      tvTripHeader.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Rebuilds the whole trip table from the database on every call, giving one row per trip: a
   * label, an Add/Update button and, when an area is selected, a reading status line. A thin
   * divider follows each row. Any failure while building is printed and the table may be left
   * partly filled.
   */
  private void buildMMTripTable(final TextView tvTripHeader,
      final boolean areaExists, final ArrayList<DryArea> alDArea,
      final Spinner spnAreaList, final Button btnShowReadings) {
    try {

      TableLayout tabTrips = (TableLayout) RootView
          .findViewById(R.id.tabTrips);
      // Clears old rows first, because this method runs again after every area selection and every
      // new trip.
      tabTrips.removeAllViews();
      boolean tripExist = false;

      ArrayList<TripTable> trips = GenericDAO.getAllrips();

      if (trips != null && trips.size() > 0) {
        tripExist = true;
        tvTripHeader.setVisibility(View.GONE);
      } else {
        tvTripHeader.setVisibility(View.VISIBLE);
      }

      for (final TripTable trip : trips) {

        TableRow tr = new TableRow(getActivity());
        // The row label reads like "Monitoring Trip:  <day name> <12-hour time>", built from the
        // trip's minimum date.
        String timeOfDay = DateUtil.formatTo12HoursWithSeconds(
            DateUtil.convertToDate(trip.getMinDate()), "");
        TextView tv_trip = new TextView(getActivity());
        String trip_desc = getTripType(trip.getTripType()) + ":  "
            + trip.getDayName()  +" "+ timeOfDay;
        tv_trip.setText(Html.fromHtml("<b>" + trip_desc + "</b>"));
        final Button btnAdd = new Button(getActivity());
        btnAdd.setText("Add/Update Readings");

        final LinearLayout.LayoutParams rowparams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, UIUtils
                .getConvertDpToPx(getActivity(), 40));

        tr.setLayoutParams(rowparams);
        tr.addView(tv_trip);
        tr.addView(btnAdd);

        View view = new View(getActivity());
        view.setLayoutParams(new TableRow.LayoutParams(
            TableRow.LayoutParams.MATCH_PARENT, 2));
        view.setBackgroundColor(getResources().getColor(R.color.navyblue));
        tabTrips.addView(tr);
        TableRow.LayoutParams rl = new TableRow.LayoutParams(
            TableRow.LayoutParams.MATCH_PARENT, UIUtils
                .getConvertDpToPx(getActivity(), 60));

        TableRow.LayoutParams buttonparams = new TableRow.LayoutParams(
            TableRow.LayoutParams.MATCH_PARENT, UIUtils
                .getConvertDpToPx(getActivity(), 40));

        // The status text and the button are indented by the same converted 60 value, and the
        // button also gets a converted 10 top margin.
        rl.leftMargin = Utils.convertDpeqvPix(getActivity(), 60);
        buttonparams.leftMargin = Utils.convertDpeqvPix(getActivity(), 60);
        buttonparams.topMargin = Utils.convertDpeqvPix(getActivity(), 10);

        String mmReadingMsg = "";
        // if input param is false. no need to fire this query.
        try {
          // When no area list or selection is available, the lookup throws here and is caught, so
          // the row simply has no status line.
          mmReadingMsg = getMmReadingMessage(trip.getMinDate(), areaExists,
              alDArea.get(spnAreaList.getSelectedItemPosition()).get_guid_tx());
        } catch (Exception wex) {
          wex.printStackTrace();
        }
        if(!StringUtil.isEmpty(mmReadingMsg))
        {
            TextView tvTripMsg = new TextView(getActivity());
            tvTripMsg.setText(Html.fromHtml(mmReadingMsg));
            tvTripMsg.setLayoutParams(rl);
            tr.addView(tvTripMsg);
        }
        tabTrips.addView(view);
        // Highlights the row whose minimum date equals the stored reading time, so the trip last
        // picked for readings stays marked.
        if (isSameTimeTs(CachedInfo.globalReadingDate,  trip.getMinDate()))
          tr.setBackgroundColor(getResources().getColor(R.color.light_grey));
        btnAdd.setLayoutParams(buttonparams);
        btnAdd.setBackgroundColor(getResources().getColor(R.color.dark_grey));
        btnAdd.setTextColor(getResources().getColor(R.color.white));
        // The tag keeps this trip's minimum date so the click handler can read it back from the
        // button.
        btnAdd.setTag(trip.getMinDate());
        btnAdd.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            // Stores the trip time in 24-hour form. The Show Readings button later checks this
            // value and the table uses it for highlighting.
            CachedInfo.globalReadingDate = DateUtil
            .formatTo24Hours(DateUtil.convertToDate(btnAdd
                .getTag().toString()));
            
            final String	int_area_id	 = alDArea.get(spnAreaList.getSelectedItemPosition()).get_guid_tx();
            final String area_nm = spnAreaList.getSelectedItem().toString();
            
            ReadingModule_MM parent = (ReadingModule_MM) getParentFragment();
            if(parent != null){
          	  // ADD_READINGS, unlike SHOW_READINGS, tells the parent to open the grid for entering
          	  // readings on the selected area.
          	  parent.performMMapClickAction(int_area_id, area_nm, spnAreaList.getSelectedItemPosition(), GridReadingFragment.ADD_READINGS, alDArea); 
            }
            
          }// end click.
        });

        if (areaExists) {
          btnAdd.setVisibility(View.VISIBLE);
        } else {
          btnAdd.setVisibility(View.INVISIBLE);
        }

        // This check is reached only when at least one trip exists, and it repeats the visibility
        // rule from showLayout.
        if (tripExist && areaExists) {
          btnShowReadings.setVisibility(View.VISIBLE);
        } else {
          btnShowReadings.setVisibility(View.INVISIBLE);
        }

      }// end for.

    } catch (Throwable th) {
      th.printStackTrace();
    }

  }

  /**
   * "F" and "I" match in any case. Any other value, including null, is labelled Monitoring Trip
   * because the literal is the receiver of equalsIgnoreCase.
   */
  private String getTripType(String tripType) {
    if ("F".equalsIgnoreCase(tripType)) {
      return "Final Trip";
    } else if ("I".equalsIgnoreCase(tripType)) {
      return "Initial Trip";
    } else {
      return "Monitoring Trip";
    }
  }

  /**
   * Returns HTML for a trip row. It is empty when no area exists, blue "No Readings" when the
   * selected area has no moisture points, and otherwise red "Readings Missing" or blue "Readings
   * Found" for this trip. For the last two, the trip date is mapped through getTripAndTripDay and
   * the first element of the result is checked against the area's readings.
   */
  private String getMmReadingMessage(String trip_date, boolean area_exist,
      String int_area_id) {
    if (!area_exist) {
      return "";
    } else {
      if(!this.pointExists)
      {
    	  return "<b><font color='blue'>{No Readings}</font></b>";
      }
      
      int[][] arrTripAndTripName = MitigationExceptionUtils
          .getTripAndTripDay(trip_date);
      if (!MitigationExceptionUtils.mmReadingExistsForAreaNoClassCatCheck(int_area_id,
                arrTripAndTripName[0][0])) {
        return "<b><font color='red'>{Readings Missing}</font></b>";
      } else {
        return "<b><font color='blue'>{Readings Found}</font></b>";
      }
    }
  }

  /**
   * Two times count as the same only when both strings parse to equal Date values, so different
   * text for the same instant still matches.
   */
  private boolean isSameTimeTs(String timestamp1, String timestamp2) {
    return DateUtil.convertToDate(timestamp1).equals(DateUtil.convertToDate(timestamp2));
  }

  /**
   * Shown when the chosen time falls on an existing trip. Ok goes on to record the trip anyway,
   * and Cancel only closes the alert, leaving the new-trip dialog open for another date.
   */
  private void showTripExistsWarning(final TextView tvTripHeader,
      final ArrayList<DryArea> alDArea, final Spinner spnAreaList,
      final CheckBox cb, TripTable existingTrip) {
    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    alert.setTitle("Warning");
    alert
        .setMessage(StringUtil
            .getTripExistsMessage(DateUtil.formatTo12HoursHideSeconds(DateUtil
                .convertToDate(existingTrip.getMinDate()))));
    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        addNewTripRecord(tvTripHeader, alDArea, spnAreaList, cb);
      }
    });

    alert.setNegativeButton("Cancel", null);
    alert.show();
  }

  /**
   * Times inside the BACKDATE/TRIPSLA range create the trip at once and rebuild the table. Other
   * times open the comment popup, which creates the trip only after a comment is entered. Either
   * way the new-trip dialog is closed and dropped.
   */
  private void addNewTripRecord(TextView tvTripHeader,
      ArrayList<DryArea> alDArea, Spinner spnAreaList, CheckBox cb) {
    if (isTimeInRange(etDate.getText().toString())) {
      newTripdlg.dismiss();
      newTripdlg = null;
      createNewTrip(etDate.getText().toString(), cb.isChecked());
      GenericDAO.loadRecentCreatedTrip(etDate.getText().toString());
      buildMMTripTable(tvTripHeader, areaExists, alDArea, spnAreaList,
            btnShowReadings);
    } else {
      // The date string is read before the dialog is dismissed, so the popup gets the chosen
      // value.
      showTripCommentPopup(tvTripHeader, areaExists, alDArea, spnAreaList,
          btnShowReadings, etDate.getText().toString(), cb.isChecked());
      newTripdlg.dismiss();
      newTripdlg = null;
    }
  }
  
  /**
   * Builds and shows the new-trip dialog. Its Record button validates the date in order: empty,
   * same as an existing trip, overlapping an existing trip, before the loss date, and only then
   * records it.
   */
  private void createNewTrip(final TextView tvTripHeader,
      final boolean areaExists, final ArrayList<DryArea> alDArea,
      final Spinner spnAreaList, final Button btnShowReadings) {
    
    if(newTripdlg == null)
      newTripdlg = new Dialog(getActivity());
    
    try
    {
      // A reused dialog already has content, and requesting a window feature after content is set
      // throws; the catch lets setup go on.
      newTripdlg.requestWindowFeature(Window.FEATURE_NO_TITLE);  
    }
    catch(Exception disx)
    {
      disx.printStackTrace();
    }
    
    
    newTripdlg.setContentView(R.layout.recordnewtripui);
    
    Button buttonCancel = (Button)newTripdlg.findViewById(R.id.buttonFactorDetails);
    buttonCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        newTripdlg.dismiss();
        newTripdlg = null;
      }
    });
    
    ImageView ivClose = (ImageView)newTripdlg.findViewById(R.id.imageView1);
    ivClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        newTripdlg.dismiss();
        newTripdlg = null;
      }
    });
    
    final CheckBox cb = (CheckBox) newTripdlg.findViewById(R.id.checkBox1);
    ivCal = (ImageView) newTripdlg.findViewById(R.id.imageViewInfo);
    final Button btnRecTrip = (Button) newTripdlg.findViewById(R.id.button1);
    etDate = (EditText) newTripdlg.findViewById(R.id.editText1);
    
    try{
    	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etDate.getWindowToken(), 0);
      }catch(Exception ex)
      {
        ex.printStackTrace();
      }
      
    // The field cannot be typed into, so a date arrives only through the calendar popup opened
    // from ivCal.
    etDate.setEnabled(false);
    etDate.setFocusable(false);
    btnRecTrip.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (StringUtil.isEmpty(etDate.getText().toString())) {
          etDate.setError("Enter a valid date.");
        } else {
          // A duplicate start time closes the dialog with a toast. A date before the loss date
          // only shows a toast and keeps the dialog open.
          if (TripUtils.isSameTrip(etDate.getText().toString())) {
            Utils
                .showToast(getActivity(), "A trip has been already created with given start time");
            if(newTripdlg != null)
              newTripdlg.dismiss();
            
            newTripdlg = null;
          } else {
            TripTable tab1 = MitigationExceptionUtils
                .getTripTable(etDate.getText().toString());
            if (tab1 != null) {
              showTripExistsWarning(tvTripHeader, alDArea, spnAreaList, cb, tab1);
            } else {
              if (isTripDateBeforeLossDate(etDate.getText().toString())) {
                Utils
                    .showToast(getActivity(), "Trip date can't be before loss date");
              } else {
                addNewTripRecord(tvTripHeader, alDArea, spnAreaList, cb);
              }
            }
          }
        }
      }
    });// end onclick
      // select date.

    ivCal.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Marks the field before the date-time popup is opened for it.
        etDate.setTag("1");
        DateTimePopup dateTimeDialog = new DateTimePopup(
            getParentFragment(), etDate, 0L, "");
        dateTimeDialog.show();
      }
    });// end of onclick
    
    newTripdlg.show();
    
  }

  /**
   * The range is defined by the BACKDATE and TRIPSLA settings, the same keys the comment popup
   * uses for its message and its rule on whether a note is required.
   */
  private boolean isTimeInRange(String trip_date) {
    return Utils.isTimeInRange(trip_date, "BACKDATE", "TRIPSLA");

  }

  private boolean isTripDateBeforeLossDate(String trip_date) {
    return Utils.isDateBeforeLossDate(trip_date);
  }

  /**
   * Returns the new trip GUID, or "" when the time overlaps an existing trip or an insert fails. The comment popup
   * relies on that empty value to skip saving the comment.
   */
  private String createNewTrip(String tripDate, boolean isFinalTrip) {
    String tripGuid = "";
    ArrayList<WorkFlowTaskInfo> trip_info = Utils.getWorkFlowTaskInfo();
    // When there is no workflow info yet, a single entry marked new is made from the requested
    // date. This forces the first-trip branch, with that date as the trip time.
    if (trip_info == null || trip_info.size() == 0) {
      if (trip_info == null) {
        trip_info = new ArrayList<WorkFlowTaskInfo>();
      }
      WorkFlowTaskInfo wfti = new WorkFlowTaskInfo();
      wfti.setTripDay(DateUtil.formatTo24Hours(DateUtil
          .convertToDate(tripDate)));
      wfti.setNew(true);
      trip_info.add(wfti);
    }

    DBInitializer.getDbHelper();
    Date recentTripDate = DateUtil.convertToDate(trip_info.get(
        trip_info.size() - 1).getTripDay());
    Date newTripDate = DateUtil.convertToDate(tripDate);
    // The last workflow entry decides the branch: an entry marked new means the initial trip;
    // otherwise a follow-on trip is numbered from it.
    boolean isFirstTrip = trip_info.get(trip_info.size() - 1).isNew();

    // The overlap check applies only to follow-on trips. When it fails, a toast is shown, the GUID
    // stays empty and no rows or loss timestamp change.
    if (!isFirstTrip
        && (MitigationExceptionUtils.tripExists(DateUtil
            .formatTo24Hours(DateUtil.convertToDate(tripDate))))) {
      Utils.showToast(getActivity(),
              "Given time overlaps with an existing trip.");
    } else {

      if (isFirstTrip) {
        ContentValues cv = new ContentValues();
        tripGuid = StringUtil.getGuid();
        cv.put("GUID_TX", tripGuid);
        cv.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
        // The initial trip's times come from the last workflow entry's trip day. When that entry
        // was made above, this is the requested date.
        cv.put("TIMESTAMP", DateUtil.formatTo24Hours(recentTripDate));
        cv.put("TRIP", 1);
        cv.put("TRIPDAY", 1);
        // The initial trip is always type "I", whatever the final-trip checkbox says.
        cv.put("TRIP_TYPE", "I");
        cv.put("MINDATE", DateUtil.formatTo24Hours(recentTripDate));
        Calendar maxCal = Calendar.getInstance();
        maxCal.setTime(recentTripDate);
        // Adding zero minutes leaves MAXDATE equal to MINDATE, so the new trip covers a single
        // instant.
        maxCal.add(Calendar.MINUTE, 0);
        Date maxTripDate = new Date(maxCal.getTimeInMillis());
        cv.put("MAXDATE", DateUtil.formatTo24Hours(maxTripDate));
        cv.put("ACTIVE", 1);
        // An insert failure ends the method with an empty GUID, so no comment is saved and the
        // loss timestamp is left as it was.
        try
        {
          if (!CustomSQLHelper.insertRowsToTripInfo(cv))
            return "";
        }
        catch(Throwable th)
        {
          
        }

        // The same GUID links the trip-info row and this trip-table row. This row also records the
        // creator and is marked dirty.
        ContentValues trip_entry = new ContentValues();
        trip_entry.put("GUID_TX", tripGuid);
        trip_entry.put("LOSS_ID_NB", Utils.getKeyValue("LOSSID"));
        trip_entry.put("MINDATE", DateUtil.formatTo24Hours(recentTripDate));
        trip_entry.put("MAXDATE", DateUtil.formatTo24Hours(maxTripDate));
        trip_entry.put("TRIP", 1);
        trip_entry.put("TRIPDAY", 1);
        trip_entry.put("LOSSID", Utils.getKeyValue("LOSSID"));
        trip_entry.put("TRIP_TYPE", "I");
        trip_entry.put("ACTIVE", 1);
        trip_entry.put("CREATION_DT", StringUtil.getUTCTime2());
        trip_entry.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        trip_entry.put("DIRTY", 1);
        try
        {
          if (!CustomSQLHelper.insertRowsToTripTable(trip_entry))
            return "";
        }
        catch(Throwable th)
        {
          
        }
        // Runs after both inserts so the trip ordering takes the new trip into account.
        rearrangeTrips();
      } else {

        ContentValues cv = new ContentValues();
        tripGuid = StringUtil.getGuid();
        cv.put("GUID_TX", tripGuid);
        cv.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
        cv.put("TIMESTAMP", DateUtil.formatTo24Hours(newTripDate));
        // Follow-on numbers come from the last workflow entry. For example, trip 3 on trip day 2
        // gives trip 4 on day 3.
        int tripNbr = trip_info
            .get(trip_info.size() - 1).getTrip() + 1;
        cv.put("TRIP", tripNbr);
        int tripDayNbr = trip_info.get(
            trip_info.size() - 1).getTripDate() + 1;
        cv.put("TRIPDAY", tripDayNbr);
        // The final-trip checkbox chooses between "F" and "M" for follow-on trips; the same choice
        // is written to both tables.
        if (isFinalTrip) {
          cv.put("TRIP_TYPE", "F");
        } else {
          cv.put("TRIP_TYPE", "M");
        }
        cv.put("ACTIVE", 1);
        cv.put("MINDATE", DateUtil.formatTo24Hours(newTripDate));
        Calendar maxCal = Calendar.getInstance();
        maxCal.setTime(newTripDate);
        maxCal.add(Calendar.MINUTE, 0);
        Date maxTripDate = new Date(maxCal.getTimeInMillis());
        cv.put("MAXDATE", DateUtil.formatTo24Hours(maxTripDate));
        try
        {
          if (!CustomSQLHelper.insertRowsToTripInfo(cv))
            return "";
        }
        catch(Throwable th)
        {
          
        }

        ContentValues trip_entry = new ContentValues();
        trip_entry.put("GUID_TX", tripGuid);
        trip_entry.put("LOSS_ID_NB", Utils.getKeyValue("LOSSID"));
        trip_entry.put("MINDATE", DateUtil.formatTo24Hours(newTripDate));
        trip_entry.put("MAXDATE", DateUtil.formatTo24Hours(maxTripDate));
        trip_entry.put("TRIP", tripNbr);
        trip_entry.put("TRIPDAY", tripDayNbr);
        trip_entry.put("LOSSID", Utils.getKeyValue("LOSSID"));
        if (isFinalTrip) {
          trip_entry.put("TRIP_TYPE", "F");
        } else {
          trip_entry.put("TRIP_TYPE", "M");
        }

        trip_entry.put("ACTIVE", 1);
        trip_entry.put("CREATION_DT", StringUtil.getUTCTime2());
        trip_entry.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        trip_entry.put("DIRTY", 1);
        try
        {
          if (!CustomSQLHelper.insertRowsToTripTable(trip_entry))
            return "";
        }
        catch(Throwable th)
        {
          
        }
        rearrangeTrips();
      }

      // Reached whenever the overlap check passes and neither insert reported false.
      Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

    }// if existing trip.

    return tripGuid;
  }

  private void rearrangeTrips() {
    TripCreateUtils.rearrangeTrips();
  }

  /**
   * Asks for a comment when the chosen time is outside the allowed range, then creates the trip
   * and saves the comment against its GUID. The setting read first controls whether the comment
   * panel is shown and how tall the popup is.
   */
  private void showTripCommentPopup(final TextView tvTripHeader,
      final boolean areaExists, final ArrayList<DryArea> alDArea,
      final Spinner spnAreaList, final Button btnShowReadings,
      final String date, final boolean isFinalTrip) {

    final String tripCmtRequired = GenericDAO.getTripRangeNoteRequired(
        "BACKDATE", "TRIPSLA");

    final Dialog dlg = new Dialog(getActivity());
    dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

    dm = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    dlg.setContentView(R.layout.triptimecommentpopup);

    final EditText tripInput = (EditText) dlg.findViewById(R.id.editText1);
    Button btnNote = (Button) dlg.findViewById(R.id.imageView2);

    // With the setting "0", the comment input and save button are hidden, so the popup only shows
    // the allowed-range message and can only be closed without creating a trip.
    if ("0".equalsIgnoreCase(tripCmtRequired)) {
      LinearLayout ll = (LinearLayout) dlg.findViewById(R.id.lrEditPanel);
      ll.setVisibility(View.GONE);
      tripInput.setVisibility(View.GONE);
      btnNote.setVisibility(View.GONE);
    }

    FrameLayout.LayoutParams paramframe = null;

    
    if ("1".equalsIgnoreCase(tripCmtRequired)) {
      // The popup is half the screen wide. It is half the screen high minus a converted 100 when a
      // comment is required, otherwise a quarter high minus a converted 20. For a 1920 px tall
      // screen that is 960 or 480, minus the converted margin.
      paramframe = new FrameLayout.LayoutParams(dm.widthPixels * 2 / 4,
          (dm.heightPixels / 2) - (Utils.convertDpeqvPix(getActivity(), 100)));
    } else {
      paramframe = new FrameLayout.LayoutParams(dm.widthPixels * 2 / 4,
          (dm.heightPixels / 4) - (Utils.convertDpeqvPix(getActivity(), 20)));
    }
    LinearLayout root = (LinearLayout) dlg.findViewById(R.id.root2);
    root.setLayoutParams(paramframe);
    dlg.setCanceledOnTouchOutside(false);

    TextView textViewHdr = (TextView) dlg.findViewById(R.id.textViewHdr);
    Button ivClose = (Button) dlg.findViewById(R.id.imageView1);
    textViewHdr.setText(GenericDAO.getAllowedTripRangeMessage("BACKDATE",
        "TRIPSLA"));

    ivClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        
        try{
        	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          // getCurrentFocus can return null when nothing in the dialog has focus; the catch keeps
          // the dismiss below reachable.
          imm.hideSoftInputFromWindow(dlg.getCurrentFocus().getWindowToken(), 0);
        }catch(Exception ex)
        {
          ex.printStackTrace();
        }
        
        dlg.dismiss();

      }
    });// end of onclick

    btnNote.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (StringUtil.isEmpty(tripInput.getText().toString())) {
          Utils
              .showToast(getActivity(), "Comments are mandatory");
        } else {
          // The trip is created only once a non-empty comment is given. The recent trip is loaded
          // even when creation returned no GUID.
          String tripGuid = createNewTrip(date, isFinalTrip);
          GenericDAO.loadRecentCreatedTrip(date);

          dlg.dismiss();

          if (!StringUtil.isEmpty(tripGuid)) {
            Utils.createComments(tripInput.getText().toString(), tripGuid,
                "TRIPSLA");
            // The table is rebuilt only on success, so a failed or overlapping trip leaves the
            // current rows as they are.
            buildMMTripTable(tvTripHeader, areaExists, alDArea, spnAreaList,
                btnShowReadings);
          }

        }
      }
    });

    dlg.show();
  }

  /**
   * Spinner adapter whose labels and DryArea list are index-aligned. Each row shows the label with
   * an icon for whether that area has moisture points.
   */
  class AreaIconicAdapter extends ArrayAdapter<String> {

    private String[] _objects;
    private ArrayList<DryArea> alDarea;

    public AreaIconicAdapter(Context context, int textViewResourceId,
        String[] objects, ArrayList<DryArea> alDarea) {
      super(context, textViewResourceId, objects);
      this._objects = objects;
      this.alDarea = alDarea;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      // The closed spinner and its drop-down use the same row builder, so both show the status
      // icon.
      convertView = getCustomView(position, convertView, parent);
      return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      convertView = getCustomView(position, convertView, parent);
      return convertView;
    }

    public View getCustomView(final int position, View convertView,
        ViewGroup parent) {
      LayoutInflater inflater = getActivity().getLayoutInflater();
      // A new row is inflated on each call and convertView is not reused.
      View row = inflater.inflate(R.layout.spinnerrow, parent, false);
      TextView label = (TextView) row.findViewById(R.id.label);
      label.setText(_objects[position]);
      ImageView icon = (ImageView) row.findViewById(R.id.icon);
      setIcon(icon, position);

      return row;
    }

    private void setIcon(ImageView img, int position) {
      // The point check runs for each row each time it is drawn, so the icon follows the current
      // database state.
      if (GenericDAO.isAreaHasPoint2(alDarea.get(position).get_guid_tx())) {
        img.setImageResource(R.drawable.datacorrect);
      } else {
        img.setImageResource(R.drawable.datamissing);
      }
    }
  }
}
