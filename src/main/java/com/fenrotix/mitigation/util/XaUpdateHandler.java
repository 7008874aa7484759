/*
 * Uploads one job date to the remote service in the background and records it in the local
 * PAD_DATES table; the pressed view's tag picks which date. doInBackground looks up a stored date
 * for that tag, then refreshes it or builds a new record with a fresh guid, adds device
 * coordinates and a local time stamp, turns it into XML with getPadXml and posts it. When the
 * reply contains TRUE, the local row is updated or inserted. onPostExecute then marks the row
 * pending or shows the reply as a toast, and asks a DatesActivity to redraw. pd and ts are set in
 * doInBackground and read again in onPostExecute, so that order is required.
 */
package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.DatesActivity;
import com.fenrotix.mitigation.beans.PadDates;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.Calendar;
import java.util.HashMap;

/**
 * The String result is the raw server reply, an exception's text, or empty when nothing was
 * received; the params passed to execute are not read.
 */
public class XaUpdateHandler extends AsyncTask<String, Integer, String> {
    /**
     * Its tag is the date type code, such as ID or SD, which selects the stored row and the name
     * of a new record.
     */
    private View _btn;
    DBHelper dh;
    SQLiteDatabase db;
    Fragment _act;
    /** The screen: the fragment's activity, or the calling Activity. */
    Activity _activity;
    String url = Constants.SERIVCE_URL;
    ProgressScreenDialog _pdlg;
    /**
     * Maps each tag code to the NM value sent for a newly created date; a tag not in the map
     * yields null.
     */
    HashMap<String, String> hmDateNames = new HashMap<String, String>();
    /**
     * Holds the record that was uploaded, set in doInBackground and read in onPostExecute.
     */
    PadDates pd;
    /**
     * Local time stamp in getFormattedDate form, reused as TSTAMP and TP_UPDATE_TS.
     */
    String ts;

    /**
     * Takes the screen from the fragment, so the fragment needs to be attached when the task is
     * built.
     */
    public XaUpdateHandler(Button btn, Fragment act) {
        this(btn, act, act.getActivity());
    }

    public XaUpdateHandler(View btn, Activity act) {
        this(btn, null, act);
    }

    private XaUpdateHandler(View btn, Fragment act, Activity activity) {
        _btn = btn;
        _act = act;
        _activity = activity;
        // Created here so that onPreExecute only has to show it.
        _pdlg = new ProgressScreenDialog(activity, "Update in progress...");

        hmDateNames.put("ID", "InsuredContacted Date");
        hmDateNames.put("AD", "Inspection Date");
        hmDateNames.put("SD", "Start Date");
        hmDateNames.put("CC", "Job-Complete%20Confirmed");

        dh = DBInitializer.getDbHelper();
        db = dh.getWritableDatabase();
    }

    @Override
    public String doInBackground(String... params) {
        String response = "";
        boolean isPreviouslyUploaded = false;
        try {
            // Looks up a stored date for this tag; null means none exists yet and a new record is
            // built below.
            pd = getPadDates(_btn.getTag().toString());
            ts = getFormattedDate();

            // device coordinates
            double[] latlon = Utils.getLbsCoordinates(_activity);

            // if a stored date exists, it is updated under its guid;
            // otherwise a new record is built with a new guid
            if (pd != null) {
                // Selects the update path, rather than an insert, when the date is stored locally
                // after a successful upload.
                isPreviouslyUploaded = true;
                pd.set_update_user_id(SupervisorInfo.supervisor_id);
                pd.set_tStamp(ts);
                // The flag is 1 on both paths, so getPadXml writes IS_TP_TS="1" and
                // SENDTOXACT="true".
                pd.set_tpDt("1");

                if (latlon != null) {
                    pd.set_lat(String.valueOf(latlon[0]));
                    pd.set_lon(String.valueOf(latlon[1]));
                } else {
                    // Without a location fix the coordinates are sent and stored as 0.
                    pd.set_lat("0");
                    pd.set_lon("0");
                }

            } else {
                pd = new PadDates();
                String guid = StringUtil.getGuid();
                pd.set_guid_tx(guid);
                pd.set_tStamp(ts);
                pd.set_type(_btn.getTag().toString());
                pd.set_nm(hmDateNames.get(_btn.getTag().toString()));
                pd.set_active("true");
                pd.set_creation_user_id(SupervisorInfo.supervisor_id);
                // The creation date comes from StringUtil.getUTCTime2, while TSTAMP uses the
                // device's local time from getFormattedDate.
                String date = StringUtil.getUTCTime2();
                pd.set_creation_dt(date);
                pd.set_dirty("1");

                pd.set_tpDt("1");

                // The new date is attached to the loss held under the stored key LOSSID, which is
                // also passed in the request header.
                pd.set_parent_id_nb(Utils.getKeyValue("LOSSID"));
                if (latlon != null) {
                    pd.set_lat(String.valueOf(latlon[0]));
                    pd.set_lon(String.valueOf(latlon[1]));
                } else {
                    pd.set_lat("0");
                    pd.set_lon("0");
                }
            }

            String data = getPadXml(pd);
            String hdr = StringUtil.getUrlHeaderForXaUpload(_activity, SupervisorInfo.supervisor_id,
                    SupervisorInfo.supervisor_password, "UPLOADDATESTOXACT",
                    StringUtil.forXML(SupervisorInfo.supervisor_franchise), SupervisorInfo.supervisor_pri_acct_cd,
                    SupervisorInfo.supervisor_lickey, Utils.getKeyValue("LOSSID"));
            // The XML body is posted to the service URL, with the built header as a query
            // parameter.
            String url1 = Constants.SERIVCE_URL + "?header=" + hdr;
            try {
                response = HttpUtils.getHttpPostResponse(url1, data);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed post becomes the exception text; unless that text contains TRUE, local
                // storage is skipped and onPostExecute shows it as a toast.
                response = e.toString();
            }

            if (!StringUtil.isEmpty(response)) {
                // checking if the http response is true
                int i = response.toUpperCase().indexOf("TRUE");
                if (i >= 0) {
                    // store the uploaded date locally
                    try {
                        ContentValues updateVal = null;
                        if (isPreviouslyUploaded) {
                            updateVal = new ContentValues();
                            updateVal.put("DIRTY", 1);
                            updateVal.put("TSTAMP", pd.get_tStamp());
                            updateVal.put("UPDATE_DT", pd.get_update_dt());
                            updateVal.put("UPDATE_USER_ID", pd.get_update_user_id());
                            updateVal.put("IS_TP_TS", pd.get_tpDt());
                            updateVal.put("DT_LAT", pd.get_lat());
                            updateVal.put("DT_LON", pd.get_lon());
                            // Only the changed fields are written back, matched on the existing
                            // guid.
                            dh.updateRow2("PAD_DATES", updateVal, "GUID_TX=?", pd.get_guid_tx());
                        } else {
                            updateVal = new ContentValues();
                            updateVal.put("TSTAMP", pd.get_tStamp());
                            String gid = pd.get_guid_tx();
                            updateVal.put("GUID_TX", gid);
                            updateVal.put("NM", pd.get_nm());
                            updateVal.put("TYPE", pd.get_type());
                            updateVal.put("ACTIVE", pd.get_active());
                            updateVal.put("CREATION_USER_ID", pd.get_creation_user_id());
                            updateVal.put("CREATION_DT", pd.get_creation_dt());
                            updateVal.put("DIRTY", 1);
                            updateVal.put("PARENT_ID_NB", pd.get_parent_id_nb());
                            updateVal.put("IS_TP_TS", pd.get_tpDt());
                            updateVal.put("DT_LAT", pd.get_lat());
                            updateVal.put("DT_LON", pd.get_lon());
                            updateVal.put("TP_STATUS", "P");
                            updateVal.put("TP_UPDATE_TS", ts);

                            // insert the new date row locally
                            CustomSQLHelper.insertRowToDates(pd.get_tStamp(), gid, pd.get_nm(), pd.get_type(),
                                    pd.get_active(), pd.get_creation_user_id(), pd.get_creation_dt(), "1",
                                    pd.get_parent_id_nb(), pd.get_tpDt(), pd.get_lat(), pd.get_lon(), "P", ts);
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                        // A local storage failure replaces the reply with the error text, which
                        // onPostExecute then checks instead of the reply.
                        response = e.toString();
                    }
                }
            }

        } catch (Throwable t) {
            // An earlier failure leaves response as it was: empty unless the post had already
            // returned.
            t.printStackTrace();
        }
        return response;
    }


    /**
     * Builds one PAD_DATES element inside a PredictADryDataModel root with each value as an
     * attribute; TSTAMP and the creation and update attributes are left out when empty.
     */
    private String getPadXml(PadDates pd) {
        StringBuilder sbData = new StringBuilder();
        sbData.append("<PredictADryDataModel>");
        sbData.append("<PAD_DATES ");
        sbData.append("GUID_TX=\"" + pd.get_guid_tx() + "\" ");
        // Replaces %26 in the name with &amp; and then passes the result through
        // StringUtil.forXML.
        sbData.append("NM=\"" + StringUtil.forXML(StringUtil.toString(pd.get_nm()).replaceAll("%26", "&amp;")) + "\" ");

        // writing tstamp
        String ts = StringUtil.toString(pd.get_tStamp());
        if (!StringUtil.isEmpty(ts)) {
            ts = StringUtil.getFormattedPdateTs(ts);
            sbData.append("TSTAMP=\"" + ts + "\" ");
        }

        // writing type
        sbData.append("TYPE=\"" + StringUtil.toString(pd.get_type()) + "\" ");

        // is synced from xa
        if (!StringUtil.isEmpty(pd.get_tpDt())) {
            // TRUE and FALSE map to 1 and 0; any other value is copied as it is and only 1 turns
            // SENDTOXACT on, so "2" gives IS_TP_TS="2" SENDTOXACT="false".
            if ("TRUE".equalsIgnoreCase(pd.get_tpDt())) {
                sbData.append("IS_TP_TS=\"1\" ");
                sbData.append("SENDTOXACT=\"true\" ");
            } else if ("FALSE".equalsIgnoreCase(pd.get_tpDt())) {
                sbData.append("IS_TP_TS=\"0\" ");
                sbData.append("SENDTOXACT=\"false\" ");
            } else {
                sbData.append("IS_TP_TS=\"" + pd.get_tpDt() + "\" ");
                if (!"1".equalsIgnoreCase(pd.get_tpDt()))
                    sbData.append("SENDTOXACT=\"false\" ");
                else
                    sbData.append("SENDTOXACT=\"true\" ");
            }

        } else {
            // empty flag defaults to not sending to xa
            sbData.append("IS_TP_TS=\"0\" ");
            sbData.append("SENDTOXACT=\"false\" ");
        }

        // writing active
        String sactive = StringUtil.toString(pd.get_active());
        // An empty active value is sent as 1.
        sbData.append("ACTIVE=\"" + (!StringUtil.isEmpty(sactive) ? sactive : "1") + "\" ");

        // write creation userid
        String cid = StringUtil.toString(pd.get_creation_user_id());
        if (!StringUtil.isEmpty(cid))
            sbData.append("CREATION_USER_ID=\"" + StringUtil.toString(pd.get_creation_user_id()) + "\" ");

        // write creation dt
        String ctime = StringUtil.toString(pd.get_creation_dt());
        if (!StringUtil.isEmpty(ctime)) {
            // Separators are rewritten, so "x/y 10:30" becomes "x-yT10%3A30".
            ctime = ctime.replaceAll(" ", "T");
            ctime = ctime.replaceAll(":", "%3A");
            ctime = ctime.replaceAll("/", "-");
            sbData.append("CREATION_DT=\"" + ctime + "\" ");
        }

        // writing the update_user id
        String uid = StringUtil.toString(pd.get_update_user_id());
        if (!StringUtil.isEmpty(uid))
            sbData.append("UPDATE_USER_ID=\"" + StringUtil.toString(pd.get_update_user_id()) + "\" ");

        // writing update dt
        String mtime = StringUtil.toString(pd.get_update_dt());
        // Same rewriting as for CREATION_DT.
        if (!StringUtil.isEmpty(mtime)) {
            mtime = mtime.replaceAll(" ", "T");
            mtime = mtime.replaceAll(":", "%3A");
            mtime = mtime.replaceAll("/", "-");
            sbData.append("UPDATE_DT=\"" + mtime + "\" ");
        }

        // write lat and lon
        sbData.append("DT_LAT=\"" + ParsingUtil.reformatExponentialToDoubleValue(pd.get_lat()) + "\" ");
        sbData.append("DT_LON=\"" + ParsingUtil.reformatExponentialToDoubleValue(pd.get_lon()) + "\" ");

        sbData.append("PARENT_ID_NB=\"" + pd.get_parent_id_nb() + "\"");
        sbData.append("></PAD_DATES>");
        sbData.append("</PredictADryDataModel>");
        return sbData.toString();
    }

    @Override
    public void onPreExecute() {
        if (_pdlg != null) {
            _pdlg.show();
        }
    }

    @Override
    public void onPostExecute(final String result) {

        try {
            if (_pdlg != null) {
                // The reference is cleared afterwards so the dialog is not closed twice; errors
                // while closing are ignored.
                _pdlg.dismiss();
                _pdlg.cancel();
            }
            _pdlg = null;
        } catch (Throwable ignore) {
        }

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty result, from a failure before the post returned, shows nothing and
                    // only refreshes the screen.
                    if (!StringUtil.isEmpty(result)) {
                        // step1: check for true in response
                        int i = result.toUpperCase().indexOf("TRUE");
                        if (i >= 0) {
                            // step2: store the update status
                            parseAndStoreMessage(result, pd.get_guid_tx(), ts);
                        } else {
                            Utils.showToast(_activity, result);
                        }
                    }
                } catch (Throwable t) {
                    // The screen is refreshed on both the error path and the normal path.
                    if (_act instanceof DatesActivity) {
                        ((DatesActivity) _act).setDateValues();
                    }
                    return;
                }

                if (_act instanceof DatesActivity) {
                    ((DatesActivity) _act).setDateValues();
                }
            }
        });
    }

    /**
     * Sets TP_STATUS to P and TP_UPDATE_TS to ts on the PAD_DATES row with the given guid; a
     * failed update is dropped silently.
     */
    private void parseAndStoreMessage(String result, String guid, String ts) {
        if (!StringUtil.isEmpty(result)) {

            // looking for STATUS Code
            String status = getUpdtStatus(result);

            // looking for TS
            String rsts = getUpdtTs(result);

            ContentValues cv = new ContentValues();
            cv.put("TP_STATUS", "P");
            cv.put("TP_UPDATE_TS", ts);

            try {
                DBInitializer.getDbHelper().updateRow2("PAD_DATES", cv, "GUID_TX=?", guid);
            } catch (Throwable t2) {

            }
        }
    }

    private String getUpdtTs(String result) {
        return "";
    }

    private String getUpdtStatus(String result) {
        return "";
    }

    /**
     * Returns the stored date of this type as prepared for upload, or null when there is none.
     */
    private PadDates getPadDates(String name) {
        PadDates pd = GenericDAO.getPAdDatesForXaUpload(name);
        return pd;
    }


    /**
     * Builds MM-dd-yyyy followed by getTime's 12-hour clock; month 3 and day 7 become "03-07-"
     * followed by the four-digit year.
     */
    private String getFormattedDate() {
        Calendar c = Calendar.getInstance();
        String month = String.valueOf((c.get(Calendar.MONTH) + 1));
        if ((!month.startsWith("0")) && month.length() == 1) {
            month = "0" + Integer.parseInt(month);
        }
        String day = String.valueOf(c.get(Calendar.DATE));
        if ((!day.startsWith("0")) && day.length() == 1) {
            day = "0" + day;
        }
        String date = month + "-" + day + "-" + c.get(Calendar.YEAR);
        date = date + " " + getTime(c);
        return date;
    }

    /**
     * Seconds are always 00 and the hour is not padded: hour 0 gives 12 AM, hour 12 gives 12 PM,
     * and hour 13 with minute 7 gives "1:07:00 PM".
     */
    private String getTime(Calendar c) {
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        String mins = "";
        if (min < 10) {
            mins = "0" + min;
        } else {
            mins = "" + min;
        }
        if (hour == 0) {
            return "12:" + mins + ":00 AM";
        } else if (hour == 12) {
            return "12:" + mins + ":00 PM";
        } else if (hour > 12) {
            return (hour - 12) + ":" + mins + ":00 PM";
        } else {
            return hour + ":" + mins + ":00 AM";
        }
    }
}
