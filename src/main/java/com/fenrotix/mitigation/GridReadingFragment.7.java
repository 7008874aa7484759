package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.DryPsychroReadingDetails;
import com.fenrotix.mitigation.beans.IPopupFragment;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.TripInfo;
import com.fenrotix.mitigation.ui.PsyGridReadingEditDialog;
import com.fenrotix.mitigation.util.IKeyboardListener;
import com.fenrotix.mitigation.util.TripUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class GridReadingFragment extends Fragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, Runnable,
        IKeyboardListener, IPopupFragment, TextWatcher {
    PsyGridReadingEditDialog mGridDialog;
    public Activity parent;
    public ArrayList<String> _alDcGuids = new ArrayList<>();
    private View viewSep;

    /**
     * Offers every other active trip of the current loss as a target for this reading; the list
     * excludes the reading's own trip.
     */
    private void showAvailableTrips(final DryPsychroReadingDetails details) {
        int tripNo = details.getTrip();
        final String lossId = Utils.getKeyValue("LOSSID");
        String arg[] = new String[]{String.valueOf(tripNo), lossId};
        String selectQuery = "SELECT TRIP,TIMESTAMP FROM TRIPINFO WHERE TRIP!=? AND LOSS_GUID=?  AND ACTIVE='1'";
        Cursor c = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            c = db.rawQuery(selectQuery, arg);
            if (c.getCount() > 0) {
                final ArrayList<TripInfo> alTi = new ArrayList<>();
                while (c.moveToNext()) {
                    TripInfo ti = new TripInfo();
                    ti.setTrip(c.getInt(0));
                    ti.setTripType(c.getString(1));
                    alTi.add(ti);
                }
                // Slot 0 is "Cancel", so choice i maps to alTi.get(i - 1); keep this offset in
                // step with onClick.
                String tripsChoices[] = new String[alTi.size() + 1];
                tripsChoices[0] = "Cancel";
                for (int i = 0; i < alTi.size(); i++) {
                    tripsChoices[i + 1] = "Trip " + alTi.get(i).getTrip() + " [" + alTi.get(i).getTripType() + "]";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                String readingType = "";
                if ("O".equalsIgnoreCase(details.getLogCd()))
                    readingType = "Outside";
                else if ("U".equalsIgnoreCase(details.getLogCd())) {
                    readingType = "Unaffected";
                } else if ("I".equalsIgnoreCase(details.getLogCd())) {
                    readingType = "Insidet(Wet)";
                } else
                    readingType = "Dehumidifier";
                builder.setTitle("Move " + readingType + " reading from trip#"
                        + details.getTrip() + " to ");
                builder.setItems(tripsChoices,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                if (i != 0) {
                                    int trip = alTi.get(i - 1).getTrip();
                                    String tripType = alTi.get(i - 1).getTripType();
                                    // The trip's TIMESTAMP value is written as the reading's
                                    // timestamp. The loss is stamped and the grid redrawn only
                                    // after the row is updated.
                                    updateTrip(trip, tripType, details);
                                    Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                                    showReadings();
                                }
                            }
                        });
                builder.show();
            } else {
                Utils.showToast(getActivity(), "No more trips found");
            }

        } catch (Throwable tx) {
        }
        // Runs after the try, so the cursor is closed on every path, including a swallowed
        // exception.
        GenericDAO.closeCursor(c);
    }

    /**
     * Outside (O) and unaffected (U) readings live in DRY_OUTSIDE_LOG_DETAIL; every other code
     * lives in DRY_LOG_DETAIL. The row is matched on GUID_TX. A failed update is ignored silently.
     */
    private void updateTrip(int newTrp, String newTripType,
                            DryPsychroReadingDetails details) {
        ContentValues cv = new ContentValues();
        cv.put("LOG_DET_TS", newTripType);
        cv.put("TRIP", newTrp);
        cv.put("TRIPID",GenericDAO.getTripGuid(newTrp));
        cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        cv.put("UPDATE_DT", StringUtil.getUTCTime2());
        try {
            String tbl = "DRY_LOG_DETAIL";
            if ("O".equalsIgnoreCase(details.getLogCd())
                    || "U".equalsIgnoreCase(details.getLogCd())) {
                tbl = "DRY_OUTSIDE_LOG_DETAIL";
            }
            DBInitializer.getDbHelper().updateRow2(tbl, cv, "GUID_TX=?",
                    details.getGuId());
        } catch (Throwable trd) {
        }
    }

    /**
     * Same trip picker as the reading variant, but it moves a MOISTUREREADING row keyed by its
     * UNIQUEID and redraws the input grid.
     */
    private void showAvailableTrips(final String gid, int tripNo) {
        final String lossId = Utils.getKeyValue("LOSSID");
        String arg[] = new String[]{String.valueOf(tripNo), lossId};
        String selectQuery = "SELECT TRIP,TIMESTAMP FROM TRIPINFO WHERE TRIP!=? AND LOSS_GUID=?  AND ACTIVE='1'";
        Cursor c = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            c = db.rawQuery(selectQuery, arg);
            if (c.getCount() > 0) {
                final ArrayList<TripInfo> alTi = new ArrayList<>();
                while (c.moveToNext()) {
                    TripInfo ti = new TripInfo();
                    ti.setTrip(c.getInt(0));
                    ti.setTripType(c.getString(1));
                    alTi.add(ti);
                }

                final String tripsChoices[] = new String[alTi.size() + 1];
                tripsChoices[0] = "Cancel";
                for (int i = 0; i < alTi.size(); i++) {
                    tripsChoices[i + 1] = "Trip " + alTi.get(i).getTrip() + " [" + alTi.get(i).getTripType() + "]";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle("Move reading from trip#" + tripNo + " to ");
                builder.setItems(tripsChoices,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                if (i != 0) {
                                    int trip = alTi.get(i - 1).getTrip();
                                    String tripType = alTi.get(i - 1).getTripType();
                                    updateMMTrip(trip, tripType, gid);
                                    Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                                    showInputGridReadings();
                                }
                            }
                        });
                builder.show();
            } else {
                Utils.showToast(getActivity(), "No more trips found");
            }

        } catch (Throwable tx) {
        }
        GenericDAO.closeCursor(c);
    }

    /**
     * The target trip's TIMESTAMP is stored in the reading's TIMESTAMP column, so the reading
     * takes the trip's time as well as its number.
     */
    private void updateMMTrip(int newTrp, String newTripType, String guid123) {
        ContentValues cv = new ContentValues();
        cv.put("TIMESTAMP", newTripType);
        cv.put("TRIP", newTrp);
        cv.put("TRIPID", GenericDAO.getTripGuid(newTrp));
        cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        cv.put("UPDATE_DT", StringUtil.getUTCTime2());
        try {
            DBInitializer.getDbHelper().updateRow2("MOISTUREREADING", cv, "UNIQUEID=?", guid123);
        } catch (Throwable trd) {
        }
    }

    private void showAlertError(TextView tv, String msg,
                                DryPsychroReadingDetails details) {
        int[] coordinates = new int[2];
        tv.getLocationOnScreen(coordinates);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Information");
        alertDialog.setMessage(msg + ".  Do you wish to edit this reading now?");
        alertDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mGridDialog = new PsyGridReadingEditDialog(GridReadingFragment.this, GridReadingFragment.this, details);
                        mGridDialog.show();
                    }
                });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("No", null);
        alertDialog.show();
    }

    private boolean setTempAlertForInsideWet(TextView tv,
                                             DryPsychroReadingDetails details) {
        // Flags an inside (wet) reading whose temperature is out of the chamber's range
        try {
            boolean isValidationError = false;
            String logCode = details.getLogCd();
            if ("I".equalsIgnoreCase(logCode)) {
                int tmp = 0;
                String msg = "";
                try {
                    // The reading is truncated to an int, so 72.9 is checked as 72. Non-numeric
                    // text throws, is caught below, and gives no flag.
                    tmp = (int) Float.parseFloat(tv.getText().toString());
                    // A non-empty message from the lookup means the value is out of range, and
                    // that message is what the user sees.
                    msg = GenericDAO.getInsideWetNotInRange(tmp, details.getChamberGuid());
                    if (!StringUtil.isEmpty(msg)) {
                        isValidationError = true;
                        showEditConfirmDialog(tv, msg, details);
                    }
                } catch (Exception e) {
                }
            }
            return isValidationError;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    private boolean setRhAlertForDehu(TextView tv,
                                      DryPsychroReadingDetails details) {
        // Flags a dehumidifier RH reading above the configured limit; on trip day 2
        // the day-2 limit applies as well
        try {
            boolean isValidationError = false;
            String logCode = details.getLogCd();
            if (("D".equalsIgnoreCase(logCode) || "C".equalsIgnoreCase(logCode))) {
                String day2Msg = "";
                // The limit is the last pipe-separated token. A token that does not parse keeps
                // the previous value, so "x|60" and "60|x" both give 60.
                String msg = GenericDAO.geRhLess60Msg("RHLESSTHN60");
                StringTokenizer tokens = new StringTokenizer(msg, "|");
                int max = 0;
                // Non-numeric text throws here and reaches the outer catch, which returns false
                // with no highlight.
                int tmp = (int) Float.parseFloat(tv.getText().toString());
                if (!StringUtil.isEmpty(msg)) {
                    int curr = 0;
                    while (tokens.hasMoreTokens()) {
                        String currMax = tokens.nextToken();
                        try {
                            curr = Integer.parseInt(currMax);
                        } catch (Exception e) {
                        }
                        max = curr;
                    }
                    // A reading is truncated first, so 60.9 against a limit of 60 is not flagged.
                    isValidationError = (tmp > max);
                    if (isValidationError) {
                        // Over the first limit, only a trip-day-2 reading that also exceeds the
                        // day-2 limit is flagged, and then with both messages. On other days the
                        // method returns false without marking the field.
                        if (details.getTripDay() == 2) {
                            day2Msg = GenericDAO.getDay2Message("RHFIG");
                            int day2Tmp = (int) Float.parseFloat(tv.getText().toString());
                            // getMaxValue defaults to the reading itself, so an empty or unusable
                            // day-2 message gives 70 > 70, which is false and raises no flag.
                            isValidationError = day2Tmp > getMaxValue(day2Tmp, day2Msg);
                            if (isValidationError)
                                msg += "\n" + day2Msg;
                            else
                                return false;
                        } else
                            return false;
                        showEditConfirmDialog(tv, msg, details);
                        return true;
                    }
                }
                // Reached when the first message is empty or the reading is within the first
                // limit; on day 2 the day-2 limit is then checked on its own.
                if (details.getTripDay() == 2) {
                    day2Msg = GenericDAO.getDay2Message("RHFIG");
                    int day2Tmp = (int) Float.parseFloat(tv.getText().toString());
                    isValidationError = day2Tmp > getMaxValue(day2Tmp, day2Msg);
                    if (isValidationError)
                        showEditConfirmDialog(tv, day2Msg, details);
                    else
                        return false;
                }
            }
            return isValidationError;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    private boolean setRhAlertForInsideWet(TextView tv,
                                           DryPsychroReadingDetails details) {
        // Flags an inside (wet) RH reading above the configured limit; on trip day 2
        // the day-2 limit applies as well
        try {
            boolean isValidationError = false;
            String logCode = details.getLogCd();
            // Only inside (wet) readings are checked; the rules below mirror setRhAlertForDehu.
            if (!("I".equalsIgnoreCase(logCode))) return false;

            String day2Msg = "";
            String msg = GenericDAO.geRhLess60Msg("RHLESSTHN60");
            StringTokenizer tokens = new StringTokenizer(msg, "|");
            int max = 0;
            int tmp = (int) Float.parseFloat(tv.getText().toString());
            if (!StringUtil.isEmpty(msg)) {
                int curr = 0;
                while (tokens.hasMoreTokens()) {
                    String currMax = tokens.nextToken();
                    try {
                        curr = Integer.parseInt(currMax);
                    } catch (Exception e) {
                    }
                    max = curr;
                }
                // Example: message "60", reading 65.4 gives 65 > 60, so the day-2 rule decides the
                // outcome.
                isValidationError = (tmp > max);
                if (isValidationError) {
                    if (details.getTripDay() == 2) {
                        day2Msg = GenericDAO.getDay2Message("RHFIG");
                        int day2Tmp = (int) Float.parseFloat(tv.getText().toString());
                        isValidationError = day2Tmp > getMaxValue(day2Tmp, day2Msg);
                        if (isValidationError)
                            msg += "\n" + day2Msg;
                        else
                            return false;
                    } else
                        return false;
                    showEditConfirmDialog(tv, msg, details);
                    return true;
                }
            }
            if (details.getTripDay() == 2) {
                day2Msg = GenericDAO.getDay2Message("RHFIG");
                int day2Tmp = (int) Float.parseFloat(tv.getText().toString());
                isValidationError = day2Tmp > getMaxValue(day2Tmp, day2Msg);
                if (isValidationError)
                    showEditConfirmDialog(tv, day2Msg, details);
                else
                    return false;
            }
            return isValidationError;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    private boolean setGdAlertForDehu(TextView tv,
                                      DryPsychroReadingDetails details) {
        // Flags a dehumidifier GD reading below the configured limit
        try {
            boolean isValidationError = false;
            String logCode = details.getLogCd();
            // D and C are both treated as dehumidifier codes here.
            if (("D".equalsIgnoreCase(logCode) || "C".equalsIgnoreCase(logCode))) {
                String msg = GenericDAO.getGdMessage();
                int max = 0;
                int gd = 0;
                if (!StringUtil.isEmpty(msg)) {
                    StringTokenizer tokens = new StringTokenizer(msg, "|");
                    // The last token that parses is the limit; unparsable tokens leave the
                    // previous value in place.
                    while (tokens.hasMoreTokens()) {
                        String currMax = tokens.nextToken();
                        try {
                            max = Integer.parseInt(currMax);
                        } catch (Exception e) {
                        }
                    }
                    try {
                        gd = (int) Float.parseFloat(tv.getText().toString());
                    } catch (Exception e) {
                        // Unreadable input counts as 0 GD, so any positive limit flags it.
                        gd = 0;
                        e.printStackTrace();
                    }
                    // GD is flagged when it is below the limit, the reverse of the RH checks.
                    isValidationError = (max > gd);
                    if (isValidationError)
                        showEditConfirmDialog(tv, msg, details);
                }
            }
            return isValidationError;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    private void showEditConfirmDialog(final TextView tv, final String msg,
                                       final DryPsychroReadingDetails details) {
        // Marks the field in red, bold, 16-size underlined text and makes it tappable. Nothing
        // here undoes the styling.
        tv.setTextColor(Color.RED);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setTextSize(16);
        tv.setClickable(true);
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAlertError(tv, msg, details);
            }
        });
    }

    /**
     * Returns the last token that parses as an int. An unparsable token resets the result to
     * defMax, so "55|x" gives defMax while "x|55" gives 55. An empty string also gives defMax.
     */
    private int getMaxValue(int defMax, String tmpMax) {
        int max = defMax;
        int curr = 0;
        if (!StringUtil.isEmpty(tmpMax)) {
            StringTokenizer tokens = new StringTokenizer(tmpMax, "|");
            while (tokens.hasMoreTokens()) {
                String currMax = tokens.nextToken();
                try {
                    curr = Integer.parseInt(currMax);
                } catch (Exception e) {
                    // an unparsable token falls back to the default
                    max = defMax;
                    continue;
                }
                max = curr;
            }
        }
        return max;
    }

    protected void showDeleteConfirm(final DryPsychroReadingDetails details) {
        // Built on parent rather than getActivity(), so parent must be set before this is called.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(parent);
        alertDialog.setTitle("Warning");
        alertDialog.setMessage("Are you sure, you want to delete this record?");
        alertDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The order matters. The row is soft-deleted first, then trips are rebuilt
                        // for the loss, and inside-reading GD is recomputed on the dehumidifiers,
                        // all before the cached GUIDs and grid are cleared and redrawn.
                        deleteRecord(details);
                        TripUtils.createTrips(Utils.getKeyValue("LOSSID"));
                        String dryLogCode = details.getLogCd();
                        if ("I".equalsIgnoreCase(dryLogCode))
                            updateDehuGd(details);

                        _alDcGuids = new ArrayList<>();
                        clearAllData();
                        showReadings();
                        Utils.setOsLogTabImage(getActivity());
                        Utils.setReadingsTabImage(getActivity());
                        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                    }
                });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("No", null);

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Soft delete: rows are set inactive and marked DIRTY rather than removed. Non-outside
     * readings also deactivate their dehumidifier odometer child rows, which are linked by
     * PARENT_ID_TX.
     */
    protected void deleteRecord(DryPsychroReadingDetails details) {
        String tbl = "DRY_LOG_DETAIL";
        String child = "Dehu_OdometerReadings";
        String guid = "PARENT_ID_TX";
        String query = "";
        String childQuery = "";
        if ("O".equalsIgnoreCase(details.getLogCd())
                || "U".equalsIgnoreCase(details.getLogCd())) {
            tbl = "DRY_OUTSIDE_LOG_DETAIL";
        } else {
            childQuery = "UPDATE " + child + " set active" + "='0',DIRTY=1 WHERE " + guid + "=?";
        }
        query = "UPDATE " + tbl + " set active" + "='0',DIRTY=1 WHERE GUID_TX=?";
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            dbHelper.performFun2(query, details.getGuId());
            // For outside and unaffected readings childQuery is still the empty string when it is
            // passed here.
            dbHelper.performFun2(childQuery, details.getGuId());
            GenericDAO.updateLossChangedStatus("1");
        } catch (Throwable sfx) {
            sfx.printStackTrace();
        } finally {
            // In finally, so the default selection is restored even when an update throws.
            setDefaultSelection();
        }
    }

    View ViewSeparator(int width) {
        // Each call replaces the viewSep field, so it only ever holds the most recent separator.
        viewSep = new View(getActivity());
        LinearLayout.LayoutParams lianrlp = new LinearLayout.LayoutParams(
                width, UIUtils.getConvertDpToPx(getActivity(), 1));
        viewSep.setLayoutParams(lianrlp);
        viewSep.setBackgroundResource(R.color.black);
        return viewSep;
    }

    /**
     * Returns "" for empty or non-numeric input instead of throwing.
     */
    private String getTempForDisplay(String tmp) {
        if (StringUtil.isEmpty(tmp))
            return "";

        try {
            return Utils.getTempertureForDisplay(Double.parseDouble(tmp));
        } catch (Throwable t) {
            return "";
        }
    }
}
