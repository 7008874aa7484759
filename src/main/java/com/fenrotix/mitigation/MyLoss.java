package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.backgroundservices.BackgroundLossUploader;
import com.fenrotix.mitigation.beans.ListMultiRowSelector;
import com.fenrotix.mitigation.beans.ListSelector;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkAuthSig;
import com.fenrotix.mitigation.ui.CheckedMultiRowListAdapter;
import com.fenrotix.mitigation.ui.DocumetListPopup;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.ui.SelectedListAdapter;
import com.fenrotix.mitigation.ui.UIHelper;
import com.fenrotix.mitigation.ui.event.LossDownloadHandler;
import com.fenrotix.mitigation.ui.event.MasterDataDownloadHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.CryptoUtils;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.TripUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * List fragment for losses. Its view fields are only set once initialize has run inside
 * onCreateView, so every listener and list method depends on that call having finished first.
 */
public class MyLoss extends Fragment {
    Button btnAction;
    private ListView lvLosses;
    private Button _btnEdit, _btnDel, _btnSync, _btnAssignLoss, _btnWfLegend, _btnExport, _btnUpProf;
    private ImageView _btnLiveSupport;
    private ImageButton btnVideo;
    private EditText _etSrch;
    private CheckBox _cbExpFailed;
    /**
     * One selector per entry of alLoss, in the same order, rebuilt by showLossData; list positions
     * index straight into it, so it must be rebuilt whenever alLoss changes.
     */
    private ListSelector[] lsSelector;
    private TextView _tvLossCount;
    private String _isMold;
    /**
     * Read in onCreateView before initialize runs, because initialize shows the video button only
     * when this is non-empty; a failed lookup leaves it null and the button hidden.
     */
    private String _videoUrl;
    private View rootView;
    /**
     * Static, and reassigned on every initialize, so it points at the row of the most recently
     * created view.
     */
    public static TableRow trw_site;
    public ImageView _ivSyncAlert;
    private SelectedListAdapter selListAdapter;
    /**
     * Result of the latest buildLossList query; may be null or empty when nothing matched.
     */
    private ArrayList<Loss> alLoss;
    /**
     * Position of the selected loss in alLoss, or -1 until a loss has been selected.
     */
    private int lossIndex = -1;
    ImageView _ivMitigation, _ivDelete, _ivMap, _ivEdit, _ivSync;
    private TextView tvForgetPass;
    /**
     * Set only when an empty local search falls back to a server download.
     */
    LossDownloadHandler handler = null;
    private boolean _dialogShown = false;

    /**
     * Shared by the buttons wired in attachListener; it compares the clicked view by identity with
     * the button fields, so those fields must already hold the inflated buttons.
     */
    private View.OnClickListener Button_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == _btnDel) {
                // Delete works on the current list position; the prompt itself names the loss
                // stored under "LOSSID".
                showConfirmPrompt(getLossIndex());
            } else if (v == _btnEdit) {
                editLoss(getLossIndex());
            } else if (v == _btnAssignLoss) {
                downloadAssignedLoss();
            } else if (v == _btnExport) {
                // true selects QuickMenuLoader.EXPORT, so the loader opens the export tab.
                moveToMitigation(true);
            } else if (v == _btnUpProf) {
                new MasterDataDownloadHandler(MyLoss.this, "Update Profile").execute("");
            }
        }

        // Builds a fresh handler for each click, so no download state carries over between clicks.
        private void downloadAssignedLoss() {
            LossDownloadHandler handler = new LossDownloadHandler(MyLoss.this, true);
            handler.downloadLoss();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.myloss, container, false);
        try {
            _videoUrl = GenericDAO.getVideoLink("MOD_LOSS");
        } catch (Exception e) { }
        try {
            initialize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        attachListener();
        _btnLiveSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.loadChatPage(getActivity());
            }
        });
        tvForgetPass = (TextView) rootView.findViewById(R.id.textViewForgot1);
        // The forgot-password link is hidden for single-sign-on users; its text and listener are
        // still set, so only its visibility differs.
        if (GenericDAO.isSSOUser(SupervisorInfo.supervisor_id)) {
            tvForgetPass.setVisibility(View.GONE);
        }
        tvForgetPass.setText(getResources().getString(R.string.forgot_pass));
        tvForgetPass.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After confirmation this logs the user out: it drops cached trip-window guids,
                // sets SHOWACCESSPROMPT to "1", deletes the supervisor and user configuration
                // rows, restores default endpoints and moves to LoginActivity.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("This action will log you out from the application.  Do you want to continue?");
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                CachedInfo.tripWindowCloseGuids = null;
                                Utils.setKeyValue("SHOWACCESSPROMPT", "1");
                                DBHelper db = DBInitializer.getDbHelper();
                                try {
                                    // Each delete has its own try so a failure on the first table
                                    // still lets the second one be cleared.
                                    db.executeWithArgs("DELETE FROM SUPERVISORINFO");
                                } catch (Throwable t) {

                                }
                                try {
                                    db.executeWithArgs("DELETE FROM USERCONFIGURATIONS");
                                } catch (Throwable t) {

                                }
                                // Endpoints are restored before the login screen starts, so login
                                // uses the default service addresses.
                                resetURLValues();
                                Utils.changeActivity(getActivity(), LoginActivity.class);
                            }
                        });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        });
        return rootView;
    }
    /**
     * Restores the three static service endpoints; WO_TAB_URL keeps five %s placeholders to be
     * filled with String.format.
     */
    private void resetURLValues() {
        Constants.SERIVCE_URL = "https://service.example/?/micaservice.event";
        Constants.REPORT_SERIVCE_URL = "https://service.example/@/devicelogin.event?params=";
        Constants.WO_TAB_URL = "https://service.example/%s/cme.event?l=%s&f=%s&p=%s&u=%s&dl=1&dm=1&do=1";
    }

    /**
     * Full local logout: clears notifications, cancels the notify timer when one exists, deletes
     * the user-, worksheet-, rule-, document- and signature-related tables, removes the stored
     * price list and returns to LoginActivity. Each table delete has its own try, so a failed
     * table does not block later ones.
     */
    private void wipeOffDatabase() {
        try {
            Utils.clearAllNotifications(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Constants._notifyTimer != null) {
            Constants._notifyTimer.cancel();
        }
        DBHelper db = DBInitializer.getDbHelper();
        try {
            db.executeWithArgs("DELETE FROM SUPERVISORINFO");
        } catch (Throwable t) {

        }
        try {
            db.executeWithArgs("DELETE FROM USERCONFIGURATIONS");
        } catch (Throwable t) {

        }
        try {
            db.executeWithArgs("DELETE FROM DOWNLOADDATETRACK");
        } catch (Throwable t) {

        }
        try {
            db.executeWithArgs("DELETE FROM PROPERTY_ASSOCIATE");
        } catch (Throwable t) {

        }
        try {
            db.executeWithArgs("DELETE FROM WOSHEET_DOWNLOAD_DATE");
        } catch (Throwable t) {

        }
        try {
            db.executeWithArgs("DELETE FROM KEYVALTAB");
        } catch (Throwable t) {

        }
        try {
            db.executeWithArgs("DELETE FROM DOCUMENTS");
        } catch (Throwable t) {

        }
        try {
            db.executeWithArgs("DELETE FROM WAPredecessor");
        } catch (Throwable t) {

        }
        try {
            db.executeWithArgs("DELETE FROM WORKSHEET_MASTER");
        } catch (Throwable t) {

        }
        try {
            db.executeWithArgs("DELETE FROM WORKSHEET_DETAIL");
        } catch (Throwable t) {

        }
        try {
            db.executeWithArgs("DELETE FROM WORKSHEETITEM");
        } catch (Throwable t) {

        }
        try {
            db.executeWithArgs("DELETE FROM RULEITEMS");
        } catch (Throwable t) {

        }
        try {
            db.executeWithArgs("DELETE FROM RULENAME");
        } catch (Throwable t) {

        }
        try {
            db.executeWithArgs("DELETE FROM STATUS_RULE_SETTING");
        } catch (Throwable t) {

        }
        try {
            // These three deletes share one try, so if the WORK_AUTH_TYPE delete throws, the two
            // tables after it are left untouched.
            db.executeWithArgs("DELETE FROM WORK_AUTH_TYPE");
            db.executeWithArgs("DELETE FROM WORKTYPE_SIGNTYPE_RELATIONSHIP");
            db.executeWithArgs("DELETE FROM SIGNTYPE");
        } catch (Throwable t) {

        }
        Utils.deleteExistingPriceList();
        Utils.changeActivity(getActivity(), LoginActivity.class);
    }

    /**
     * Runs the action-item count query with the supervisor's primary account code and "GLOBAL" as
     * arguments. It returns true when the first column of the first row is above zero, and false
     * when there is no row or any error occurs. The cursor is closed in finally on every path,
     * including null.
     */
    private boolean hasActionItems(String lossId) {
        DBHelper dBHelper = DBInitializer.getDbHelper();
        boolean hasRows = false;
        Cursor cur = null;
        try {
            String query1 = Utils.getActionItemCountQrySql1(getActivity());
            String[] args1 = {SupervisorInfo.supervisor_pri_acct_cd, "GLOBAL"};
            cur = dBHelper.getWritableDatabase().rawQuery(query1, args1);
            if (cur.moveToNext()) {
                int icnt = cur.getInt(0);
                hasRows = (icnt > 0);
            }
        } catch (Throwable e) {
            try {
                e.printStackTrace();
            } catch (Throwable t) {

            }
        } finally {
            GenericDAO.closeCursor(cur);
        }
        return hasRows;
    }

    /**
     * Shows the red action-items icon when hasActionItems finds any, otherwise the white one.
     */
    private void setButtonActionImage() {
        if (hasActionItems("")) {
            btnAction.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.actionitemsred), null, null);
        } else {
            btnAction.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.actionitemswhite), null, null);
        }
    }

    /**
     * Refreshes the action-items icon on each return to the fragment. Setting the search text
     * notifies the TextWatcher from initialize, which calls buildLossList, so the list is rebuilt
     * unfiltered each time.
     */
    public void onResume() {
        super.onResume();
        setButtonActionImage();
        _etSrch.setText("");
        Utils.closeSoftKeyBoard(getActivity(), _etSrch);
        System.gc();
    }

    /**
     * Inserts one dates row for the given on-site status through CustomSQLHelper.insertRowToDates,
     * with a new guid, a timestamp from getCurrentDate, active "true", the current supervisor as
     * creator, a UTC creation time and dirty flag "1". The parent is taken from the "LOSSID" key
     * value, which the list click handler sets to this loss just before calling. A failed insert
     * is only logged.
     */
    private void createPadDateRecords(String lossId, String status, String type) {
        String guid;
        DBHelper dbh;
        guid = StringUtil.getGuid();
        ContentValues dateValues = new ContentValues();
        dateValues.put("GUID_TX", guid);
        dateValues.put("NM", status);
        dateValues.put("TSTAMP", getCurrentDate());
        dateValues.put("TYPE", type);
        dateValues.put("ACTIVE", "true");
        dateValues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        dateValues.put("CREATION_DT", StringUtil.getUTCTime2());
        dateValues.put("PARENT_ID_NB", lossId);
        dateValues.put("DIRTY", 1);
        dbh = DBInitializer.getDbHelper();
        try {
            CustomSQLHelper.insertRowToDates(getCurrentDate(), guid, status, type, "true", SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(), "1", Utils.getKeyValue("LOSSID"), "", "", "", "", "");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Formats the device's current local time with StringUtil.formatDateForOnSite.
     */
    private String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        long _cal = calendar.getTimeInMillis();
        java.util.Date date = new java.util.Date(_cal);
        return StringUtil.formatDateForOnSite(date);
    }

    private void attachListener() {
        _btnEdit.setOnClickListener(Button_OnClick);
        _btnDel.setOnClickListener(Button_OnClick);
        _btnSync.setOnClickListener(Button_OnClick);
        _btnAssignLoss.setOnClickListener(Button_OnClick);
        _btnExport.setOnClickListener(Button_OnClick);
        _btnUpProf.setOnClickListener(Button_OnClick);
    }

    /**
     * Selects position pos: it first renames LOSSPIC parent types DRY_LEVEL to DRYLEVEL and
     * DRY_AREA to DRYAREA, then marks the selector, stores the index in the field and in Utils,
     * stores the loss guid under "LOSSID", and rebinds the list scrolled to pos. Precondition: pos
     * is within lsSelector.
     */
    private void handleListClickEvent(int pos, Loss loss) {
        try {
            DBHelper db = DBInitializer.getDbHelper();
            try {
                // Inside its own try so that a failure here still lets the DRY_AREA rename run.
                db.executeWithArgs("UPDATE LOSSPIC SET PARENT_TYPE='DRYLEVEL' WHERE PARENT_TYPE='DRY_LEVEL'");
            } catch (Throwable t) {

            }
            db.executeWithArgs("UPDATE LOSSPIC SET PARENT_TYPE='DRYAREA' WHERE PARENT_TYPE='DRY_AREA'");
        } catch (Throwable e) {

        }
        // Earlier flags are not cleared here; lsSelector has just been rebuilt with every flag
        // false when showLossData calls this.
        lsSelector[pos]._isItemSelected = true;
        setLossIndex(pos);
        Utils.setLossIndex(pos);
        Utils.setKeyValue("LOSSID", loss.get_guid_tx());
        selListAdapter = new SelectedListAdapter(getActivity(), lsSelector);
        lvLosses.setAdapter(selListAdapter);
        lvLosses.setSelection(pos);
    }

    /**
     * HTML text, shown through Html.fromHtml when the list is empty.
     */
    private String getNoLossMessage() {
        final String ADD_NEW_LOSS_PROMPT = "<br/><h3>No losses are present</h3>&nbsp;&nbsp;&nbsp;&nbsp;Please either create a <b><font color='blue'>NEW LOSS</font></b> or <b><font color='blue'>SEARCH</font></b> for an existing one in the menu above.";
        return ADD_NEW_LOSS_PROMPT;
    }

    /**
     * Queries losses using the export-failed checkbox and the search text. With no result it
     * clears the count and adapter, hides the list and shows a help text, which changes to "No
     * such loss(es) found" when the checkbox is ticked. With results it shows the list, selects a
     * loss through showLossData, shows the count and installs a fresh item click listener.
     */
    public void buildLossList() {
        this.alLoss = GenericDAO.getLossListForMyLossWithExpStatusCheck(_cbExpFailed.isChecked(), _etSrch.getText().toString());
        TextView tvHelpText = (TextView) rootView.findViewById(R.id.textViewMissingMsg);
        tvHelpText.setText(Html.fromHtml(getNoLossMessage()));
        if (alLoss == null || alLoss.size() == 0) {
            _tvLossCount.setText("");
            lvLosses.setAdapter(null);
            if (_cbExpFailed.isChecked()) {
                tvHelpText.setText("No such loss(es) found");
            }
            lvLosses.setVisibility(View.GONE);
            tvHelpText.setVisibility(View.VISIBLE);
            // The server lookup needs at least four characters ("abcd" goes on, "abc" does not),
            // an unticked checkbox and a network connection.
            if (_etSrch.getText().toString().length() > 3 && !_cbExpFailed.isChecked()) {
                if (InetConnectionUtils.isInetConnectionAvailable(getActivity())) {
                    // The cached server list starts empty before each search download.
                    CachedInfo._vLosses = new ArrayList<Loss>();
                    handler = new LossDownloadHandler(this, "", "", _etSrch.getText().toString(), "");
                    handler.downloadLoss();

                }
            }
        } else {
            if (alLoss != null && alLoss.size() > 0) {
                tvHelpText.setVisibility(View.GONE);
                showLossData();
                _tvLossCount.setText(String.valueOf(alLoss.size()));
            }
            // Replaced on every rebuild; it indexes alLoss and lsSelector by the clicked position,
            // so both must come from the same rebuild.
            lvLosses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Clears every selection flag first so that exactly one row is highlighted.
                    for (ListSelector temp : lsSelector) {
                        temp._isItemSelected = false;
                    }
                    lsSelector[pos]._isItemSelected = true;
                    Utils.setKeyValue("LOSSID", alLoss.get(pos).get_guid_tx());
                    String lossId = alLoss.get(pos).get_guid_tx();
                    setLossIndex(pos);
                    Utils.setLossIndex(pos);
                    selListAdapter.notifyDataSetChanged();
                    // A last status containing "On Site" writes a date record of type "NS", one
                    // containing "Off Site" writes type "FS", and any other status writes nothing.
                    String status = GenericDAO.getLastOnSiteStatus(lossId);
                    if (status.contains("On Site")) {
                        createPadDateRecords(lossId, status, "NS");
                    } else if (status.contains("Off Site")) {
                        createPadDateRecords(lossId, status, "FS");
                    }
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                }
            });
        }
    }

    /**
     * Rebuilds lsSelector with every flag false and then selects a loss. A single loss is selected
     * directly. With several, the index saved in Utils is restored, clamped to the last position:
     * a saved 7 with five losses becomes 4 and is written back. An index that still fails, such as
     * a negative one, is caught and logged, leaving nothing selected.
     */
    private void showLossData() {
        lvLosses.setVisibility(View.VISIBLE);
        int lCount = alLoss.size();
        lsSelector = new ListSelector[lCount];
        int counter = 0;
        for (Loss loss : alLoss) {
            lsSelector[counter] = new ListSelector(loss, false);
            counter++;
        }
        if (lCount == 1) {
            handleListClickEvent(0, alLoss.get(0));
        } else if (lCount > 1) {
            int storedLossIndex = Utils.getLossIndex();
            if (Utils.getLossIndex() >= alLoss.size()) {
                storedLossIndex = alLoss.size() - 1;
                Utils.setLossIndex(storedLossIndex);
            }
            try {
                handleListClickEvent(storedLossIndex, alLoss.get(storedLossIndex));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears all notifications, loads the given loss from the server through Utils.getFromServer,
     * rebuilds the list and records the hosting activity in CachedInfo._lastActivity.
     */
    public void syncLoss(String lossIdNb) {
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        Utils.getFromServer(this, lossIdNb);
        buildLossList();
        CachedInfo._lastActivity = getActivity();
    }

    /**
     * Joins street, city, state and zip with commas into a single address and geocodes it in
     * MapLoader, off the UI thread; a null entry at pos does nothing.
     */
    public void showMap(int pos) {
        Loss loss = alLoss.get(pos);
        if (loss != null) {
            String adr = loss.getAddressTx() + "," + loss.get_address_city() + "," + loss.get_address_state_nm() + ","
                    + loss.get_address_zip_cd();
            try {
                new MapLoader(adr).execute("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fallback geocoding through an HTTP request to a public geocode service, with the address
     * URI-encoded. It runs on MapLoader's worker thread, so toasts are posted through
     * runOnUiThread, while startActivity is called directly.
     */
    private void showInMap1(final String adr) {
        String response = "";
        try {
            response = HttpUtils.getHttpGetResponse("https://maps.googleapis.com/maps/api/geocode/xml?address=" + Uri.encode(adr) + "&sensor=true");
            // The status tag is matched on the upper-cased response, so its case in the reply does
            // not matter.
            if (response.toUpperCase().indexOf("<STATUS>OK</STATUS>") >= 0) {
                double latLon[] = getLatLon(response);
                String uriBegin = "geo:" + latLon[0] + "," + latLon[1];
                String query = latLon[0] + "," + latLon[1] + "(" + adr + ")";
                String encodedQuery = Uri.encode(query);
                // With latitude 40.5 and longitude -74.2 this yields geo:40.5,-74.2?q= followed by
                // the encoded "40.5,-74.2(address)" and &z=16 for the zoom level.
                String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
                Uri uri = Uri.parse(uriString);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                final String resp = response;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Utils.showToast(getActivity(), "Failed to geocode address1, Response code::" + resp);
                    }
                });
            }

        } catch (final Throwable t) {
            t.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Utils.showToast(getActivity(), "Failed to geocode address2");
                }
            });
        }
    }

    /**
     * Returns the coordinates parsed by ParsingUtil; callers read index 0 as latitude and index 1
     * as longitude.
     */
    private double[] getLatLon(String data) {
        return ParsingUtil.getLatLon(data);
    }

    /**
     * Opens QuickmenuTabActivity on the damage tab for the current position, records the
     * water-damage tab in QUICKMENUINDEX and finishes the hosting activity, so back navigation
     * does not return to this list.
     */
    public void loadDamageScreen() {
        Intent i = new Intent(getActivity(), QuickmenuTabActivity.class);
        i.putExtra("LossIndex", getLossIndex());
        i.putExtra("DamageTab", true);
        startActivity(i);
        Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._waterDamageActivity));
        updateFloorObjectProperties();
        getActivity().finish();
    }

    /**
     * The warning names the loss stored under "LOSSID", while pos is only used afterwards to step
     * the stored index back.
     */
    public void showConfirmPrompt(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("The operation will delete loss#" + GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1").get_loss_nm() + " and all related data.  Continue?");
        builder.setTitle("Warning");
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            // After deletion, for pos above zero the previous position is saved
                            // under "LOSSINDEX" (deleting position 3 saves "2"); at position 0 the
                            // saved value is left as it was. The list is then rebuilt.
                            Utils.deleteLossInfo(false);
                            Utils.clearAllNotifications(getActivity());
                            if (pos > 0) {
                                String storedLossIndex = String.valueOf(pos - 1);
                                Utils.setKeyValue("LOSSINDEX", storedLossIndex);
                            }
                            buildLossList();
                        }
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    /**
     * Writes the loss export as <lossIdNb>.txt on external storage, encrypts it into
     * <lossIdNb>_encrypted with a freshly generated key, and deletes the plain file. It then
     * opens an email chooser addressed to support. Any failure is only logged, and then no
     * chooser opens.
     */
    public void sendEmail(String lossIdNb) {
        String recordsAsString = null;
        recordsAsString = new StringUtil().createLossExportRecordForEmail(lossIdNb, true);
        Loss loss = GenericDAO.getLoss(lossIdNb, "1");
        try {
            // Both files sit at the root of external storage and are named after the loss id
            // number.
            String exportFileName = Environment.getExternalStorageDirectory() + "/" + lossIdNb + ".txt";
            String encryptFileName = Environment.getExternalStorageDirectory() + "/" + lossIdNb + "_encrypted";
            FileOutputStream fOut = new FileOutputStream(exportFileName);
            fOut.write(recordsAsString.getBytes());
            fOut.flush();
            fOut.close();
            String tempStr = "";
            String newLine = "<br>";
            // Support block with user name, primary account, device type, franchise location, app
            // version and device info; the next assignment puts an instruction header in front of
            // it.
            tempStr = "Support MICA," + newLine + "1>User Name :" + SupervisorInfo.supervisor_name + "<br>" + "2>Primary Account :" + SupervisorInfo.supervisor_pri_acct_cd +
                    "<br>" + "3>Device Type : Android Tablet" + newLine + "4>Location : " + SupervisorInfo.supervisor_franchise + "<br>" + "5>Application Version :21.0" + "<br>" + "6>Device Information:" + SupportActivity.getDeviceInfo();

            tempStr = "This email will go to MICA's support desk.  It will be helpful if you "
                    + "<font color='red'> provide the following information.</font><br><br>"
                    + "Callback phone#<br>"
                    + "Issue Description:<br><br><br><b><font color='red'>***PLEASE DON'T DELETE THE INFORMATION BELOW***</font></b><br>" + tempStr;
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[] {"help@service.example"});
            String subject = "Need help for " + loss.get_loss_nm();
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
            // Html.fromHtml turns the br tags and font colors into styled text for the email body.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(tempStr));
            File f = new File(exportFileName);
            // The attachment is added only when the plain export was written; the plain file is
            // deleted once the encrypted copy exists.
            if (f.exists()) {
                String key = CryptoUtils.getPrivateEncryptionKey();
                CryptoUtils.encrypt(key, f, new File(encryptFileName));
                f.delete();
                // The zip holds the encrypted export and the key file written by
                // CryptoUtils.storeKeyToFile; when zipping returns null the email still opens,
                // just without an attachment.
                String fileName = zipFiles(encryptFileName, CryptoUtils.storeKeyToFile(getActivity(), key, "lossfileencryptionkey.txt"));
                if (fileName != null) {
                    // FileProvider needs a provider declared with the authority packageName +
                    // ".provider" that covers this path, otherwise getUriForFile throws and the
                    // catch below swallows it.
                    emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(fileName)));
                }
            }
            emailIntent.setType("message/rfc822");
            // Lets the chosen mail client read the content URI of the attachment.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /** Zips the encrypted loss file and its key file, those that exist, into the attachment's path (as SupportActivity.zipFiles). */
    public String zipFiles(String email, String keyFilePath) {
        // Writes to MICADB/LOSSFILE.zip1 under external storage, creating the folder if needed,
        // and replaces any earlier file there.
        String zipFileName = Environment.getExternalStorageDirectory() + "/" + "MICADB" + "/" + "LOSSFILE.zip" + "1";
        new File(zipFileName).getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)))) {
            byte data[] = new byte[4096];
            for (String filePath : new String[]{email, keyFilePath}) {
                File fileToAdd = new File(filePath);
                if (!fileToAdd.exists())
                    continue;
                FileInputStream fi = new FileInputStream(fileToAdd);
                // Entries take only the file name, so the archive has no folder structure; data is
                // copied through a 4096-byte buffer.
                out.putNextEntry(new ZipEntry(fileToAdd.getName()));
                int count;
                while ((count = fi.read(data)) != -1) {
                    out.write(data, 0, count);
                }
                fi.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException while writing returns null; try-with-resources closes the zip stream
            // on both paths.
            return null;
        }
        return zipFileName;
    }

    /**
     * Marks the app as editing, hands the loss guid from "LOSSID" and the position to
     * CreateLossActivity through its static fields, and switches the host to tab 1. The host
     * activity must be a TabsFragmentActivity, or the cast throws ClassCastException.
     */
    public void editLoss(int pos) {
        CachedInfo.isEditLoss = true;
        CreateLossActivity.editLossGuid = Utils.getKeyValue("LOSSID");
        CreateLossActivity._lossIndex = pos;
        TabsFragmentActivity tca = (TabsFragmentActivity) getActivity();
        tca.mTabHost.setCurrentTab(1);
    }

    protected void setLossIndex(int lossIndex) {
        this.lossIndex = lossIndex;
    }

    /**
     * -1 until a loss has been selected; the delete and edit buttons and QuickMenuLoader pass this
     * value on.
     */
    public int getLossIndex() {
        return lossIndex;
    }

    /**
     * Opens the report tab: it refreshes the loss types, renames the LOSSPIC parent types, resets
     * the custom pricing and equipment statics, fills the custom pricing search table and starts
     * QuickMenuLoader in REPORT mode. Each group has its own try so an earlier failure does not
     * stop the loader.
     */
    public void loadReport() {
        try {
            Utils.updateLossTypes(Utils.getKeyValue("LOSSID"));
        } catch (Throwable t) {

        }
        try {
            DBHelper db = DBInitializer.getDbHelper();
            try {
                db.executeWithArgs("UPDATE LOSSPIC SET PARENT_TYPE='DRYLEVEL' WHERE PARENT_TYPE='DRY_LEVEL'");
            } catch (Throwable t) {

            }
            db.executeWithArgs("UPDATE LOSSPIC SET PARENT_TYPE='DRYAREA' WHERE PARENT_TYPE='DRY_AREA'");
        } catch (Throwable e) {

        }

        try {
            CustomPricingHome.storeVersionNum = 0;
            CustomPricingHome.workAuthorizationLoaded = false;
            EquipmentsAddActivity._lastFilePath = "";
            updateFloorObjectProperties();
            Utils.populateCustomPricingSearchTable();
            QuickMenuLoader loader = new QuickMenuLoader(QuickMenuLoader.REPORT);
            loader.execute("");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same preparation as loadReport, with export choosing QuickMenuLoader.EXPORT instead of
     * MITIGATION, plus an optional background image upload for the current loss.
     */
    public void moveToMitigation(boolean export) {
        createExternalRows();
        try {
            Utils.updateLossTypes(Utils.getKeyValue("LOSSID"));
        } catch (Throwable t) {

        }
        try {
            DBHelper db = DBInitializer.getDbHelper();
            try {
                db.executeWithArgs("UPDATE LOSSPIC SET PARENT_TYPE='DRYLEVEL' WHERE PARENT_TYPE='DRY_LEVEL'");
            } catch (Throwable t) {

            }
            db.executeWithArgs("UPDATE LOSSPIC SET PARENT_TYPE='DRYAREA' WHERE PARENT_TYPE='DRY_AREA'");
        } catch (Throwable e) {

        }

        try {
            CustomPricingHome.storeVersionNum = 0;
            CustomPricingHome.workAuthorizationLoaded = false;
            EquipmentsAddActivity._lastFilePath = "";
            updateFloorObjectProperties();
            Utils.populateCustomPricingSearchTable();
            int mode = export ? QuickMenuLoader.EXPORT : QuickMenuLoader.MITIGATION;

            // The uploader starts only when images need uploading and the S3 upload config is "1".
            if (GenericDAO.isImageUploadRequired()) {
                if ("1".equalsIgnoreCase(GenericDAO.getS3UploadConfig())) {
                    if (CachedInfo.sch != null) {
                        // Any earlier uploader pool is shut down and replaced, so a single
                        // scheduler runs for the loss opened last.
                        CachedInfo.sch.shutdownNow();
                    }
                    CachedInfo.sch = null;
                    BackgroundLossUploader bu = new BackgroundLossUploader(getActivity(), Utils.getKeyValue("LOSSID"));
                    CachedInfo.sch = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(5);
                    // The first run starts at once and then repeats every three minutes; as with
                    // any fixed-rate schedule, a run that throws cancels every later run.
                    CachedInfo.sch.scheduleAtFixedRate(bu, 0, 3, TimeUnit.MINUTES);
                }
            }
            QuickMenuLoader loader = new QuickMenuLoader(mode);
            loader.execute("");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a "Geocoding address" progress dialog, geocodes _addr through showInMap2 on the worker
     * thread and dismisses the dialog in onPostExecute.
     */
    class MapLoader extends AsyncTask<String, Integer, String> {
        ProgressScreenDialog pdlg = null;
        private String _addr = "";

        MapLoader(String adr) {
            _addr = adr;
        }

        @Override
        public void onPreExecute() {
            pdlg = new ProgressScreenDialog(getActivity(), "Geocoding address");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            showInMap2(_addr);
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            pdlg.dismiss();
        }
    }

    /**
     * Prepares the loss in "LOSSID" on a worker thread and then opens QuickmenuTabActivity on the
     * tab chosen by mode: MITIGATION (1, the default) the dates tab, EXPORT (2) the export tab,
     * REPORT (3) the report tab. onPreExecute shows a progress dialog, and any failure while
     * showing it is only logged.
     */
    class QuickMenuLoader extends AsyncTask<String, Integer, String> {
        ProgressScreenDialog pdlg = null;
        public static final int MITIGATION = 1;
        public static final int EXPORT = 2;
        public static final int REPORT = 3;
        private int mode = 1;

        QuickMenuLoader(int mode) {
            this.mode = mode;
        }

        @Override
        public void onPreExecute() {
            try {
                pdlg = new ProgressScreenDialog(getActivity(), "Loading Configurations");
                pdlg.show();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... urls) {

            Utils.updateAreaPropertiesForLoss(Utils.getKeyValue("LOSSID"));
            try {
                updateFoProperties(Utils.getKeyValue("LOSSID"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                updateTemplateStore();
            } catch (Throwable t) {

            }
            try {
                updateSignatureStoreInfo();
            } catch (Throwable t) {

            }
            updateTagValue();
            updateCategory4();

            try {
                // Removes this loss's trip rows before TripUtils.updateTripInfo and
                // updateReadingData run, and the cached reading date and trip are then reset.
                DBInitializer.getDbHelper().tryExecuteWithArgs("DELETE FROM tripinfo WHERE LOSS_GUID=?", Utils.getKeyValue("LOSSID"));
            } catch (Throwable t) {

            }

            TripUtils.updateTripInfo();
            TripUtils.updateReadingData();
            CachedInfo.globalReadingDate = "";
            CachedInfo.globalReadingTrip = 0;
            QuickmenuTabActivity.lastTripCaptiom = "";
            GenericDAO.getRuleList();
            GenericDAO.activateIrregularShape(Utils.getKeyValue("LOSSID"));
            // The dialog is closed before the next screen starts.
            pdlg.cancel();
            pdlg = null;
            if (mode == MITIGATION) {
                // Records the dates tab in QUICKMENUINDEX and resets the last home tab before
                // launching with the AppStart and showtask extras.
                Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._datesTabActivity));
                CachedInfo._lastHomeTabActivity = 0;
                Intent i = new Intent(getActivity(), QuickmenuTabActivity.class);
                i.putExtra("LossIndex", getLossIndex());
                i.putExtra("AppStart", true);
                i.putExtra("showtask", true);
                getActivity().startActivity(i);
            } else if (mode == EXPORT) {
                // Repeats the LOSSPIC parent-type renames before the export tab opens.
                try {
                    DBHelper db = DBInitializer.getDbHelper();
                    try {
                        db.executeWithArgs("UPDATE LOSSPIC SET PARENT_TYPE='DRYLEVEL' WHERE PARENT_TYPE='DRY_LEVEL'");
                    } catch (Throwable t) {

                    }
                    db.executeWithArgs("UPDATE LOSSPIC SET PARENT_TYPE='DRYAREA' WHERE PARENT_TYPE='DRY_AREA'");
                } catch (Throwable e) {

                }
                Intent i = new Intent(getActivity(), QuickmenuTabActivity.class);
                i.putExtra("LossIndex", getLossIndex());
                i.putExtra("ExportTab", true);
                startActivity(i);
                Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._exportTabActivity));
                updateFloorObjectProperties();
            } else if (mode == REPORT) {
                // Repeats the LOSSPIC parent-type renames before the report tab opens.
                try {
                    DBHelper db = DBInitializer.getDbHelper();
                    try {
                        db.executeWithArgs("UPDATE LOSSPIC SET PARENT_TYPE='DRYLEVEL' WHERE PARENT_TYPE='DRY_LEVEL'");
                    } catch (Throwable t) {

                    }
                    db.executeWithArgs("UPDATE LOSSPIC SET PARENT_TYPE='DRYAREA' WHERE PARENT_TYPE='DRY_AREA'");
                } catch (Throwable e) {

                }
                Intent i = new Intent(getActivity(), QuickmenuTabActivity.class);
                i.putExtra("LossIndex", getLossIndex());
                i.putExtra("ReportTab", true);
                startActivity(i);
                Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._reportTabActivity));
                updateFloorObjectProperties();
            }
            Utils.updateJobCategoryClassForCurrentJob(false);
            return "";
        }

        @Override
        public void onPostExecute(String result) {

        }
    }

    public void showPictureScreen() {
    }


    private void createExternalRows() {
    }

    private void updateFloorObjectProperties() {
    }

    /**
     * Looks up the views in rootView and wires the listeners that are not routed through
     * Button_OnClick. The checkbox and every edit of the search text rebuild the list, the
     * sync-alert icon starts hidden and opens the document list popup, and the video button is
     * shown only when _videoUrl is not empty.
     */
    private void initialize() {
        _btnWfLegend = (Button) rootView.findViewById(R.id.BtnWfLegend);
        _btnWfLegend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLegendsDialog();

            }
        });

        lvLosses = (ListView) rootView.findViewById(R.id.LvLosses);

        _btnEdit = (Button) rootView.findViewById(R.id.BtnEdit);
        _btnDel = (Button) rootView.findViewById(R.id.BtnDel);
        _btnSync = (Button) rootView.findViewById(R.id.BtnSync);
        _btnAssignLoss = (Button) rootView.findViewById(R.id.BtnAssign);
        _btnExport = (Button) rootView.findViewById(R.id.BtnExport);
        _btnLiveSupport = (ImageView) rootView.findViewById(R.id.BtnLiveSupport1);
        _btnUpProf = (Button) rootView.findViewById(R.id.BtnUpProf);
        trw_site = (TableRow) rootView.findViewById(R.id.tableRowsite);
        setButtonsTextSize();

        _cbExpFailed = (CheckBox) rootView.findViewById(R.id.checkBox1);
        _tvLossCount = (TextView) rootView.findViewById(R.id.textViewLossCount);

        _cbExpFailed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buildLossList();
            }
        });
        _ivSyncAlert = (ImageView) rootView.findViewById(R.id.imageSyncAlert);
        _ivSyncAlert.setVisibility(View.GONE);
        _ivSyncAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUpdatedLosses();
            }
        });
        _etSrch = (EditText) rootView.findViewById(R.id.editTextSrch);
        _etSrch.setInputType(786433);
        // afterTextChanged fires on each edit, so every keystroke queries the database again, and
        // a search of four or more characters with no local match can reach the server.
        _etSrch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                buildLossList();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        btnAction = (Button) rootView.findViewById(R.id.imageView7);
        btnAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Status rows are inserted before the action items screen opens, so that screen
                // already sees them.
                createItemStatusRows(Utils.getKeyValue("LOSSID"));
                showActionItemsScreen(Utils.getKeyValue("LOSSID"));


            }
        });
        btnVideo = (ImageButton) rootView.findViewById(R.id.BtnVideo);
        btnVideo.setVisibility(View.GONE);
        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVideo();
            }
        });
        if (StringUtil.isEmpty(_videoUrl)) {
            btnVideo.setVisibility(View.GONE);
        } else {
            btnVideo.setVisibility(View.VISIBLE);
        }
    }

    private void startVideo() {
        Utils.startVideViewer(getActivity(), _videoUrl);
    }

    /**
     * Opens ActionItemActivity2 for the loss, with parent type "GLOBAL".
     */
    public void showActionItemsScreen(String lossIdNb) {
        Intent i = new Intent(getActivity(), ActionItemActivity2.class);
        i.putExtra("lossid", lossIdNb);
        i.putExtra("parentType", "GLOBAL");
        startActivity(i);

    }

    /**
     * Runs the query from Utils.getActionStatusInsertQrySql for the loss and, for each row whose
     * column 4 creator differs, ignoring case, from the current supervisor, inserts a status row
     * with a new guid, the item id from column 0 and the status from column 2. "C" and empty
     * statuses become "V", so an item another user closed starts as "V" here. Rows created by the
     * current user are skipped, a failed insert is ignored, and the cursor is closed in finally.
     */
    private void createItemStatusRows(String lossId) {
        DBHelper dBHelper = null;
        String query = Utils.getActionStatusInsertQrySql(getActivity());
        Cursor cur = null;
        try {
            String[] args = {lossId};
            dBHelper = DBInitializer.getDbHelper();
            cur = dBHelper.getWritableDatabase().rawQuery(query, args);
            while (cur.moveToNext()) {
                String creationId = cur.getString(4);
                if (!creationId.equalsIgnoreCase(SupervisorInfo.supervisor_id)) {
                    String status = cur.getString(2);

                    if ("C".equalsIgnoreCase(status) || StringUtil.isEmpty(status)) {
                        status = "V";
                    }
                    Calendar cal = Calendar.getInstance();
                    long _cal = cal.getTimeInMillis();
                    java.util.Date dt = new java.util.Date(_cal);
                    try {
                        CustomSQLHelper.
                                insertRowToActionItemStatus(
                                        StringUtil.getGuid(),
                                        status, cur.getString(0), "",
                                        "GLOBAL", "1",
                                        SupervisorInfo.supervisor_id,
                                        StringUtil.getUTCTime2(),
                                        SupervisorInfo.supervisor_pri_acct_cd);
                    } catch (Throwable e) {

                    }
                }
            }
        } catch (Throwable e) {

        } finally {
            GenericDAO.closeCursor(cur);
            dBHelper = null;
        }
    }

    /**
     * Opens DocumetListPopup, the popup behind the sync-alert icon.
     */
    private void showUpdatedLosses() {
        DocumetListPopup dListPopup = new DocumetListPopup(getActivity());
        dListPopup.show();
    }

    /**
     * Converts 18dp to pixels and sets the size in pixel units so it is not scaled a second time;
     * at a density of 2.0 this gives about 36px.
     */
    private void setButtonsTextSize() {
        int convertedPx = UIUtils.getConvertDpToPx(getActivity(), 18.0F);
        _btnAssignLoss.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertedPx);
    }

    /**
     * Clears the app-closed flag, stops the alarm, clears notifications and finishes the hosting
     * activity.
     */
    private void closeApplication() {
        CachedInfo._appClosed = false;
        Utils.stopAlarm(getActivity());
        clearAllNotifications();
        finishActivity();
    }

    private void clearAllNotifications() {
        Utils.clearAllNotifications(getActivity());
    }

    private void killApplication() {
        UIHelper.killApp(true);
    }

    private void finishActivity() {
        getActivity().finish();
    }

    /**
     * Warns that a loss export is still running; Yes closes the application, and No, which has no
     * listener, only dismisses the dialog.
     */
    private void showExitConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
         builder.setTitle("Information");
         builder.setMessage("Your loss export request is currently in progress, if you exit application now, data may not be uploaded to server successfully.  Exit Application?");
         builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                         closeApplication();
                     }
                 });
         builder.setNegativeButton("No", null);
         builder.show();
    }

    /**
     * Same Yes/No flow as showExitConfirmation, with the message from Messages.MICA_APP_CLOSED.
     */
    private void showCloseApplicationConfirmation() {
        String message = Messages.MICA_APP_CLOSED;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Information");
        builder.setMessage(message);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        closeApplication();
                    }
                });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * Runs on MapLoader's worker thread, because Geocoder lookups block. Newlines in the address
     * are replaced by spaces and the first Geocoder match is opened in a map app with zoom 16.
     * With no Geocoder, no match or an IOException, it falls back to showInMap1; any other failure
     * is logged and shown in a toast on the UI thread.
     */
    private void showInMap2(final String adr) {

        try {
            if (Geocoder.isPresent()) {
                Geocoder coder = new Geocoder(getActivity());
                String address = adr.replaceAll("\n", " ");
                List<Address> res = coder.getFromLocationName(address, 1);
                if (res != null && res.size() > 0) {
                    double latitude = res.get(0).getLatitude();
                    double longitude = res.get(0).getLongitude();
                    String uriBegin = "geo:" + latitude + "," + longitude;
                    String query = latitude + "," + longitude + "(" + address + ")";
                    String encodedQuery = Uri.encode(query);
                    String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
                    Uri uri = Uri.parse(uriString);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    showInMap1(address);
                }
            } else {
                showInMap1(adr.replaceAll("\n", " "));
            }

        } catch (IOException ex) {
            showInMap1(adr.replaceAll("\n", " "));
        } catch (final Throwable t) {
            t.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Utils.showToast(getActivity(), "Failed to geocode address3::" + t.toString());
                }
            });
        }

    }

    /**
     * Rewrites category 4 to 0 in DRY_AREA and LOSS for every row, not only the current loss; if
     * the first update throws, the second is skipped.
     */
    private void updateCategory4() {
        DBHelper dbHelper = null;
        try {
            dbHelper = DBInitializer.getDbHelper();
            String[] args = {"4"};
            dbHelper.executeWithArgs("UPDATE DRY_AREA SET CAT_ID_NB='0' WHERE CAT_ID_NB=?", args);
            dbHelper.executeWithArgs("UPDATE LOSS SET CAT_ID_NB='0' WHERE CAT_ID_NB=?", args);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            dbHelper = null;
        }
    }

    /**
     * Selects the UNIQUEID of DOOR floor objects, type matched in any case, on dry levels whose
     * PARENT_ID_TX equals the single bound argument.
     */
    String updateWidthSql = "SELECT FO.UNIQUEID " +
            " FROM FLOOROBJECT FO INNER JOIN DRY_LEVEL DL ON DL.GUID_TX=FO.FLOORID AND " +
            "UPPER(FO.TYPE)='DOOR' AND DL.PARENT_ID_TX=?";

    /**
     * First removes duplicate width and height rows with deactivateWidthProperty, then renames
     * lowercase 'width' and 'height' properties of this loss's doors to 'Width' and 'Height'. The
     * subquery's one placeholder is bound through args. If the width update throws, the height
     * update is skipped.
     */
    private void updateFoProperties(String lossIdNb) {
        deactivateWidthProperty(lossIdNb);
        String queryString = String.format(updateWidthSql, lossIdNb);
        String qry = "UPDATE FloorObjectProperties SET PROPERTYNAME='Width' WHERE PROPERTYNAME='width' "
                + " AND PARENTID IN (" + queryString + ")";
        DBHelper dbHelper = DBInitializer.getDbHelper();
        String[] args = {lossIdNb};
        try {
            dbHelper.executeWithArgs(qry, args);

            qry = "UPDATE FloorObjectProperties SET PROPERTYNAME='Height' WHERE PROPERTYNAME='height' "
                    + " AND PARENTID IN (" + queryString + ")";

            dbHelper.executeWithArgs(qry, args);
        } catch (Throwable t) {

        }
    }

    /**
     * For each door of the loss that has more than one property named WIDTH in any case, renames
     * the lowest ROWID row to 'width1' and sets ACTIVE to '0'; a second pass does the same for
     * HEIGHT with 'height1'. Only one row per door changes per pass: ROWIDs 5, 9 and 14 leave 9
     * and 14 unchanged. Errors for a single door are ignored and the loop carries on.
     */
    private void deactivateWidthProperty(String lossIdNb) {
        Cursor cur = null;
        try {
            DBHelper dBHelper = DBInitializer.getDbHelper();
            String[] args = {lossIdNb};
            cur = dBHelper.getWritableDatabase().rawQuery(updateWidthSql, args);
            while (cur != null && cur.moveToNext()) {
                String parentId = cur.getString(0);
                Cursor cur1 = null;
                try {
                    String qry1 = "SELECT ROWID,PARENTID FROM FLOOROBJECTPROPERTIES WHERE PARENTID=? AND UPPER(PROPERTYNAME)='WIDTH' ORDER BY ROWID";
                    String[] args1 = {parentId};
                    cur1 = dBHelper.getWritableDatabase().rawQuery(qry1, args1);
                    ArrayList<Integer> rows = new ArrayList<Integer>();
                    ArrayList<String> par = new ArrayList<String>();
                    while (cur1 != null && cur1.moveToNext()) {
                        rows.add(cur1.getInt(0));
                        par.add(cur1.getString(1));
                    }
                    if (rows.size() > 1) {
                        String qry3 = "UPDATE FLOOROBJECTPROPERTIES SET PROPERTYNAME='width1',ACTIVE='0' WHERE  PARENTID=? AND ROWID=?";
                        String[] args3 = {par.get(0), String.valueOf(rows.get(0).intValue())};
                        dBHelper.tryExecuteWithArgs(qry3, args3);
                    }
                } catch (Throwable t) {

                } finally {
                    GenericDAO.closeCursor(cur1);
                }
            }
            // The first cursor is closed before the door query runs again for the height pass;
            // finally closes the second one.
            GenericDAO.closeCursor(cur);
            cur = dBHelper.getWritableDatabase().rawQuery(updateWidthSql, args);
            while (cur != null && cur.moveToNext()) {
                String parentId = cur.getString(0);
                Cursor cur1 = null;
                try {
                    String qry1 = "SELECT ROWID,PARENTID FROM FLOOROBJECTPROPERTIES WHERE PARENTID=? AND UPPER(PROPERTYNAME)='HEIGHT' ORDER BY ROWID";
                    String[] args1 = {parentId};
                    cur1 = dBHelper.getWritableDatabase().rawQuery(qry1, args1);
                    ArrayList<Integer> rows = new ArrayList<Integer>();
                    ArrayList<String> par = new ArrayList<String>();
                    while (cur1 != null && cur1.moveToNext()) {
                        rows.add(cur1.getInt(0));
                        par.add(cur1.getString(1));
                    }
                    if (rows.size() > 1) {

                        String qry3 = "UPDATE FLOOROBJECTPROPERTIES SET PROPERTYNAME='height1',ACTIVE='0' WHERE  PARENTID=? AND ROWID=?";
                        String[] args3 = {par.get(0), String.valueOf(rows.get(0).intValue())};
                        dBHelper.tryExecuteWithArgs(qry3, args3);

                    }
                } catch (Throwable t) {

                } finally {
                    GenericDAO.closeCursor(cur1);
                }
            }
        } catch (Throwable t) {

        } finally {
            GenericDAO.closeCursor(cur);
        }

    }

    /**
     * Dismisses any open popup and shows a new one that back presses and outside touches cannot
     * close, so only its buttons end it.
     */
    public void showAvailableLossList() {
        try {
            if (dListPopup != null) {
                dListPopup.dismiss();
                dListPopup.cancel();
                dListPopup = null;
            }
            dListPopup = new AvailableListPopup(getActivity());
            dListPopup.setCancelable(false);
            dListPopup.setCanceledOnTouchOutside(false);
            dListPopup.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    AvailableListPopup dListPopup = null;

    /**
     * Lets the user pick at most one server loss from a copy of CachedInfo._vLosses and download
     * it. The Download button acts only with a selection; the second button, relabeled "Cancel",
     * clears the search and closes; the layout's own cancel button is hidden.
     */
    private class AvailableListPopup extends Dialog {
        private Button _btnFindOne, _btnCreateOne, buttonCancel;
        /**
         * Kept in step with mSelectedIndex by the item click listener; -1 means nothing is
         * selected.
         */
        private int _checkedItemIndex = -1;
        private TextView tvTitle;
        private ListView chkListView;
        ListMultiRowSelector[] _listSelector;
        CheckedMultiRowListAdapter chkListAdapter;
        ArrayList<Loss> tempLossList;
        private int mSelectedIndex = -1;

        public AvailableListPopup(Activity context) {
            super(context);
        }

        /**
         * The title feature must be requested before setContentView, otherwise the platform
         * throws.
         */
        public void onCreate(Bundle savedInstance) {
            super.onCreate(savedInstance);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.availablelossdlg);
            initializepopup();

        }

        private void initializepopup() {
            _btnFindOne = (Button) findViewById(R.id.btnFOne);
            _btnCreateOne = (Button) findViewById(R.id.btnUOne);
            buttonCancel = (Button) findViewById(R.id.buttonCancel);
            buttonCancel.setVisibility(View.GONE);
            _btnCreateOne.setText("Cancel");
            tvTitle = (TextView) findViewById(R.id.txtTitle);
            chkListView = (ListView) findViewById(R.id.listDocsList);
            setListAdapterValue();
            _btnFindOne.setText("Download");
            _btnFindOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selIndex = getSelectedLossIndex();
                    if (selIndex != -1) {
                        // Clearing the search text triggers buildLossList through the TextWatcher
                        // before the download starts; both buttons are disabled so a second tap
                        // cannot start another download.
                        _etSrch.setText("");
                        dismiss();
                        _btnFindOne.setEnabled(false);
                        _btnCreateOne.setEnabled(false);
                        downloadLoss(getSelectedLossIndex());
                    }
                }
            });
            _btnCreateOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _etSrch.setText("");
                    dismiss();
                }
            });
        }

        /**
         * Stores the loss guid under "LOSSID" before the download starts, then passes the loss id
         * number to LossDownloadHandler.
         */
        private void downloadLoss(int index) {
            String lossNb = getLossIdNb(index);
            Utils.setKeyValue("LOSSID", getLossGuid(index));
            LossDownloadHandler lossDownloadHandler = new LossDownloadHandler(MyLoss.this, lossNb);
            lossDownloadHandler.downloadLoss();
        }

        private String getLossIdNb(int pos) {

            return tempLossList.get(pos).get_loss_id_nb();
        }

        private String getLossGuid(int pos) {
            return tempLossList.get(pos).get_guid_tx();
        }

        /**
         * Copies the cached list into tempLossList, which stays null when the cache is null or
         * empty. With no entries, Download is disabled and the title explains that nothing was
         * found; otherwise the list is bound with every row unselected.
         */
        private void setListAdapterValue() {
            if (CachedInfo._vLosses != null && CachedInfo._vLosses.size() > 0) {
                tempLossList = new ArrayList<Loss>();
                Iterator<Loss> itr = CachedInfo._vLosses.iterator();
                while (itr.hasNext()) {
                    tempLossList.add(itr.next());
                }
            }
            _listSelector = getListAdapterValue(tempLossList);
            if (_listSelector == null || _listSelector.length == 0) {
                _btnFindOne.setEnabled(false);
                TextView tview = (TextView) findViewById(R.id.txtTitle);
                tview.setText("No Losses are found that matches your criteria. Press Create New One to create new loss");
            } else {
                _btnFindOne.setEnabled(true);
                tvTitle.setText("We have found the following loss  in the server, press Download button to dowload or Cancel to abort.");
                chkListAdapter = new CheckedMultiRowListAdapter(getActivity(), _listSelector);
                chkListView.setAdapter(chkListAdapter);
            }
            // Tapping a row selects it and drops any other selection; tapping the selected row
            // again clears it. Taps on 2, then 2, then 1 leave position 1 selected.
            chkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    int listSize = _listSelector.length;
                    for (int i = 0; i < listSize; i++) {
                        _listSelector[i].mItemSelected = false;
                    }
                    chkListAdapter.notifyDataSetChanged();
                    if (_checkedItemIndex != position) {
                        _listSelector[position].mItemSelected = true;
                        setSelectedLossIndex(position);
                        _checkedItemIndex = position;
                    } else {
                        _listSelector[position].mItemSelected = false;
                        setSelectedLossIndex(-1);
                        _checkedItemIndex = -1;
                    }
                    chkListAdapter.notifyDataSetChanged();
                }
            });

        }

        private void setSelectedLossIndex(int index) {
            mSelectedIndex = index;
        }

        private int getSelectedLossIndex() {
            return mSelectedIndex;
        }

        /**
         * Wraps each loss in an unselected ListMultiRowSelector in list order; a null or empty
         * list returns null, not an empty array.
         */
        private ListMultiRowSelector[] getListAdapterValue(ArrayList<Loss> arrLoss) {
            if (arrLoss != null && arrLoss.size() != 0) {
                ListMultiRowSelector[] ls = new ListMultiRowSelector[arrLoss.size()];
                Iterator<Loss> itr = arrLoss.iterator();
                int pos = 0;
                while (itr.hasNext()) {
                    ListMultiRowSelector lsSelector = new ListMultiRowSelector(itr.next(), false);
                    ls[pos] = lsSelector;
                    pos++;
                }
                return ls;
            } else {
                return null;
            }
        }
    }

    /**
     * Shows the workflow legend in a title-less dialog that the close image dismisses.
     */
    private void showLegendsDialog() {
        final Dialog dlg = new Dialog(getActivity());
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.workflowlegends);

        ImageView imageTrip = (ImageView) dlg.findViewById(R.id.imageViewClose);
        imageTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.show();

    }

    /**
     * Two steps for this loss's template store rows with a null or empty TIMESTAMP. The first
     * copies CREATION_DT and sets TAG to 1; rows whose CREATION_DT is also null or empty still
     * have no timestamp afterwards, so the second step gives them the UTC time read once at the
     * start.
     */
    private void updateTemplateStore() {
        String tstamp = StringUtil.getUTCTime2();
        try {
            DBInitializer.getDbHelper().tryExecuteWithArgs(
                    "UPDATE WORKAUTHORIZATION_SAVETEMPLATE_STORE  SET TIMESTAMP=CREATION_DT,TAG=1 WHERE " +
                            "(TIMESTAMP IS NULL OR LENGTH(TIMESTAMP)=0) AND PROJECT_ID_TX=?", Utils.getKeyValue("LOSSID"));
        } catch (Throwable t) {

        }

        try {
            String qry = "UPDATE WORKAUTHORIZATION_SAVETEMPLATE_STORE  SET TIMESTAMP='" + tstamp + "',TAG=1 WHERE (TIMESTAMP IS NULL OR LENGTH(TIMESTAMP)=0) AND PROJECT_ID_TX=?";
            DBInitializer.getDbHelper().tryExecuteWithArgs(qry, Utils.getKeyValue("LOSSID"));
        } catch (Throwable t) {

        }
    }

    /**
     * Sets TAG to 1 on this loss's active template rows, where ACTIVE is null, '1' or 'true' in
     * any case, whose TAG is null, empty or 0.
     */
    private void updateTagValue() {
        String qry = "UPDATE WORKAUTHORIZATION_SAVETEMPLATE_STORE SET TAG=1 WHERE PROJECT_ID_TX=? AND " +
                "(IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')" +
                " AND (TAG IS NULL OR LENGTH(TAG)=0 OR TAG=0)";
        DBHelper db = DBInitializer.getDbHelper();
        try {
            db.tryExecuteWithArgs(qry, Utils.getKeyValue("LOSSID"));
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            db = null;
        }
    }

    /**
     * For each signature from GenericDAO.getSignatureListToUpdate that has no store id, looks up
     * the store id for its work authorization and writes it to the matching WORK_AUTH_SIG row by
     * guid; a failed update is ignored and the loop continues.
     */
    private void updateSignatureStoreInfo() {
        ArrayList<WorkAuthSig> sigList = GenericDAO.getSignatureListToUpdate();
        if (sigList != null && sigList.size() > 0) {
            for (WorkAuthSig sig : sigList) {
                if (StringUtil.isEmpty(sig.get_storeId())) {
                    String storeId = GenericDAO.getStoreId(sig.get_workAuthId(), 1);
                    ContentValues values = new ContentValues();
                    values.put("wosig_store_id_tx", storeId);
                    DBHelper db = null;
                    try {
                        db = DBInitializer.getDbHelper();
                        db.updateRow2("WORK_AUTH_SIG", values, "GUID_TX=?", sig.get_guid_tx());
                    } catch (Throwable t) {

                    } finally {
                        db = null;
                    }
                }
            }
        }
    }
}
