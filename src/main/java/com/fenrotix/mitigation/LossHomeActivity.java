/*
 * Shows the home menu for the loss whose id is cached in CachedInfo._lossId, and sends each menu
 * choice to a dialog, another activity, a map lookup or a change to the local database. onCreate
 * builds two parallel lists, one of labels and one of icon resource ids, copies the labels into
 * items and hands them to IconicAdapter. onResume later updates two icons in place and redraws the
 * list. A tapped row reaches handleEvent, which picks its branch by the label text. Deleting a
 * loss runs the static deleteLossInfo chain, which clears child tables before their parents and
 * removes picture files from external storage.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.Contact;
import com.fenrotix.mitigation.beans.ContactType;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes static state in CachedInfo and WorkflowDialog, so the loss selected before
 * launch decides which rows every query here touches. onCreate closes the activity at once when no
 * loss id is cached.
 */
public class LossHomeActivity extends Activity {

    private ListView _lvOptions;
    TextView selection;
    /**
     * Label array given to IconicAdapter. onItemClick indexes it with the tapped position, so it
     * must stay in the same order as _alMenuOptions and _imageIds.
     */
    String[] items = null;
    /**
     * Kept in a field so that onDestroy can dismiss the workflow dialog if it is still showing.
     */
    WorkflowDialog wd = null;
    private ImageButton _ibBack, _ibHome, _ibDel, _ibSync, _options;
    private TextView _tvTitle;
    /**
     * Menu labels in display order. _imageIds holds the icon for each label at the same index, and
     * every add or remove below changes both lists together.
     */
    ArrayList<String> _alMenuOptions = new ArrayList<String>();
    ArrayList<Integer> _imageIds = new ArrayList<Integer>();

    /**
     * Order matters here: initializeMenuItems must fill items before IconicAdapter is built,
     * because the adapter passes that array to its superclass when it is constructed.
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mitigation_losshome);
        // Without a cached loss id no query below has a key, so the activity closes before it
        // builds the menu.
        if (CachedInfo._lossId == null) {
            finish();
            return;
        }
        getWindow().setTitle("Loss :" + CachedInfo._lossId);
        CachedInfo._prevWkFlowActivityStack = null;
        initializeMenuItems();
        _lvOptions = (ListView) findViewById(R.id.Listnewloss);
        _lvOptions.setAdapter(new IconicAdapter());
        _lvOptions
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View v,
                                            int index, long id) {

                        // The click position indexes items directly. items has the same order as
                        // the rows the adapter draws.
                        handleEvent(items[index]);
                    }
                });
        _tvTitle = (TextView) findViewById(R.id.tv1);
        setTitle("Loss Home::" + CachedInfo._lossName);
        _tvTitle.setText(CachedInfo._lossName);
        Utils.scrollTitle(this);
        CachedInfo._lastActivity = this;
        initializeButtons();
        addButtonListeners();
        WorkflowDialog.rlsSmt = null;
        WorkflowDialog.rlsWo = null;
    }

    private void initializeButtons() {
        _ibBack = (ImageButton) findViewById(R.id.ButtonBack);
        _ibHome = (ImageButton) findViewById(R.id.ButtonHome);
        _options = (ImageButton) findViewById(R.id.imageoption);

    }

    private void initializeMenuItems() {
        String onsitestatus = GenericDAO.getLastOnSiteStatus(CachedInfo._lossId);
        if (StringUtil.isEmpty(onsitestatus)) {
            _alMenuOptions.add("I am on-site");
            _imageIds.add(R.drawable.dotgreen);
        } else if ("On Site".equalsIgnoreCase(onsitestatus)) {
            _imageIds.add(R.drawable.dotred);
            _alMenuOptions.add("I am off-site");
        } else if ("Off Site".equalsIgnoreCase(onsitestatus)) {
            _alMenuOptions.add("I am on-site");
            _imageIds.add(R.drawable.dotgreen);
        }

        _alMenuOptions.add("Mitigation Workflow");
        _imageIds.add(R.drawable.workflow1);
        _alMenuOptions.add("Edit Loss Info");
        _imageIds.add(R.drawable.editloss1);
        _alMenuOptions.add("Contacts");
        _imageIds.add(R.drawable.phone1);
        _alMenuOptions.add("View Map");
        _imageIds.add(R.drawable.placeholder);
        _alMenuOptions.add("Alert Messages");
        _imageIds.add(R.drawable.warning);
        _alMenuOptions.add("Mold Job");
        if (!isMoldPresent(CachedInfo._lossId)) {
            _imageIds.add(R.drawable.fanblue);
        } else {
            _imageIds.add(R.drawable.fanred);
        }

        // When the user configuration hides the on-site option, the first entry of both lists is
        // dropped together so that labels and icons stay aligned. The toggle, when one of the
        // branches above added it, sits at index 0.
        if (!showOnSiteOption()) {
            _alMenuOptions.remove(0);
            _imageIds.remove(0);
        }

        int lossVers = getLossVersion(CachedInfo._lossId);

        _alMenuOptions.add("Report");
        _imageIds.add(R.drawable.folder);
        _alMenuOptions.add("Action Items");
        _imageIds.add(R.drawable.actioblue);

        // items is a copy taken at this point. Later changes to _alMenuOptions do not reach the
        // adapter. The icon changes that onResume makes in place do show, because the adapter
        // reads _imageIds on every getView.
        int howmany = _alMenuOptions.size();
        items = new String[howmany];
        for (int n = 0; n < howmany; n++)
            items[n] = _alMenuOptions.get(n);

    }

    /**
     * Returns VERSION_ID_NB from the LOSS row with this GUID. It returns 0 when there is no row or
     * the query throws. The cursor is closed in both cases, because closeCursor runs after the
     * try.
     */
    private int getLossVersion(String lossId) {
        Cursor cursor = null;
        int version = 0;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            String sql = "SELECT VERSION_ID_NB FROM LOSS WHERE GUID_TX=?";
            String[] args = {lossId};
            cursor = dbHelper.getWritableDatabase().rawQuery(sql, args);
            if (cursor.moveToNext()) {
                version = cursor.getInt(0);
            }
        } catch (Throwable throwable) {
        }
        GenericDAO.closeCursor(cursor);
        return version;
    }

    /**
     * Runs on the MapLoader background thread. It first asks the platform Geocoder for the loss
     * address and opens a geo: view intent at the first match. When there is no Geocoder, when the
     * Geocoder throws IOException, or when it finds no match, showInMap1 tries the web geocoding
     * service instead. Other failures are reported by a toast posted to the UI thread, because
     * views cannot be touched from this thread.
     */
    private void showInMap2() {
        try {
            String address = null;
            if (!Geocoder.isPresent()) {
                showInMap1("");
            } else {
                Geocoder coder = new Geocoder(this);
                List<Address> addressList = null;
                Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
                // The address is the street with its newlines turned into spaces, followed by the
                // city and the ZIP, joined by commas. For example, street "A\nB", city "C" and zip
                // "D" give "A B,C,D". Each part goes through StringUtil.toString before it is
                // joined.
                address = StringUtil.toString(loss.getAddressTx())
                        .replaceAll("\n", " ")
                        + ","
                        + StringUtil.toString(loss.get_address_city())
                        + ","
                        + StringUtil.toString(loss.get_address_zip_cd());
                // Asks for at most one result, and only the first one is used.
                addressList = coder.getFromLocationName(address, 1);
                if ((addressList != null) && (addressList.size() > 0)) {
                    double _curLat = addressList.get(0).getLatitude();
                    double _curLon = addressList.get(0).getLongitude();
                    String uri = "geo:" + _curLat + "," + _curLon;
                    StringBuilder builder = new StringBuilder(uri);
                    String position = _curLat + "," + _curLon;
                    String label = address;
                    // Worked example: latitude 40.5, longitude -74.25 and the address "A B,C,D"
                    // give geo:40.5,-74.25?q=40.5%2C-74.25(A%20B%2CC%2CD)&z=16. Uri.encode escapes
                    // the commas and spaces but leaves the parentheses, dots and minus signs as
                    // they are.
                    String encodedLabel = Uri.encode(position + "(" + label
                            + ")");
                    // Geo URI with the position, a labelled query and the zoom level
                    builder.append("?q=" + encodedLabel);
                    builder.append("&z=" + 16);
                    Uri urir = Uri.parse(builder.toString());
                    Intent _it = new Intent(Intent.ACTION_VIEW, urir);
                    startActivity(_it);
                } else {
                    // The address is already built here, so it is passed on and showInMap1 does
                    // not reload the loss.
                    showInMap1(address);
                }
            }
        } catch (IOException ioe) {
            // The Geocoder throws IOException when its backend or the network is unavailable. The
            // HTTP lookup is tried instead, and the empty argument makes showInMap1 rebuild the
            // address itself.
            showInMap1("");
        } catch (final Throwable throwable) {
            throwable.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    Utils.showToast(LossHomeActivity.this, "Failed to geocode address2::" + throwable.toString());
                }
            });
        }
    }

    /**
     * Geocodes the address through the XML geocoding web service over HTTP. An empty address
     * argument makes it rebuild the address from the loss record in the same way as showInMap2. A
     * successful lookup opens the same labelled geo: intent at zoom 16.
     */
    private void showInMap1(String address) {
        final String response;
        try {
            if (StringUtil.isEmpty(address)) {

                Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
                address = StringUtil.toString(loss.getAddressTx())
                        .replaceAll("\n", " ")
                        + ","
                        + StringUtil.toString(loss.get_address_city())
                        + ","
                        + StringUtil.toString(loss.get_address_zip_cd());

            }
            String googleMapsAPIUrl = "https://maps.googleapis.com/maps/api/geocode/xml?address="
                    + Uri.encode(address) + "&sensor=true";
            // This network call blocks. This method is only reached from showInMap2, which runs
            // only inside MapLoader.doInBackground, so the wait stays off the UI thread.
            response = HttpUtils.getHttpGetResponse(googleMapsAPIUrl);
            System.out.println(response);
            // Success means finding <STATUS>OK</STATUS> anywhere in the upper-cased body, so the
            // case of the tag in the reply does not matter.
            if (response.toUpperCase().indexOf("<STATUS>OK</STATUS>") >= 0)
            {
                // The returned array is read with index 0 as the latitude and index 1 as the
                // longitude.
                double[] longLat = getLatLon(response);
                double _curLat = longLat[0];
                double _curLon = longLat[1];
                String uri = "geo:" + _curLat + "," + _curLon;
                StringBuilder builder = new StringBuilder(uri);
                String position = _curLat + "," + _curLon;
                String label = address;
                String encodedLabel = Uri.encode(position + "(" + label + ")");
                // Geo URI with the position, a labelled query and the zoom level
                builder.append("?q=" + encodedLabel);
                builder.append("&z=" + 16);
                Uri urir = Uri.parse(builder.toString());
                Intent _it = new Intent(Intent.ACTION_VIEW, urir);
                startActivity(_it);
            } else {
                // Any other status shows the whole response body in a toast, posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        ParsingUtil.getResponseCode(response);
                        Utils.showToast(LossHomeActivity.this, "Failed to geocode address1, Response code::" + response);
                    }
                });
            }
        } catch (final Throwable throwable) {
            // Any throwable from the request, the parsing or starting the map activity ends in a
            // toast, so the background task does not crash.
            throwable.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    Utils.showToast(LossHomeActivity.this, "Failed to geocode address3::" + throwable.toString());
                }
            });
        }
    }

    private double[] getLatLon(String xmlResponse) {
        // Parsing of the geocoding XML is left entirely to ParsingUtil.
        return ParsingUtil.getLatLon(xmlResponse);
    }


    /**
     * Dispatches a menu label by comparing strings without regard to case, and a label that
     * matches no branch does nothing. Labels built in initializeMenuItems reach a branch here only
     * by their exact text, so renaming a menu entry means renaming its branch too.
     */
    private void handleEvent(String option) {
        if ("I am on-site".equalsIgnoreCase(option)) {
            showOnSiteOffsiteConfirmation(true);
        } else if ("Get Latest".equalsIgnoreCase(option)) {
            // Get Latest checks the connection first and, when offline, shows the shared
            // connection error instead of downloading.
            if (!InetConnectionUtils.isInetConnectionAvailable(this)) {
                InetConnectionUtils.showInetConnectionError(this);
                return;
            }
            getFromServer();
        } else if ("I am off-site".equalsIgnoreCase(option)) {
            showOnSiteOffsiteConfirmation(false);
        } else if ("Mitigation Workflow".equalsIgnoreCase(option)) {

            // The dialog is kept in wd so onDestroy can dismiss it. Showing it through
            // runOnUiThread keeps the call on the UI thread, and a failure to show it is only
            // logged.
            wd = new WorkflowDialog(this);
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        wd.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if ("Details".equalsIgnoreCase(option)) {
            Utils.changeActivity(this, AddressActivity.class);
        } else if ("Contacts".equalsIgnoreCase(option)) {
            Utils.changeActivity(this, AddressActivity.class);

        } else if ("Edit Loss Info".equalsIgnoreCase(option)) {
            // Opens the tab activity on its Create Loss tab, with the edit flag set in CachedInfo
            // and the loss GUID as an extra, then finishes this screen.
            Intent intent = new Intent(LossHomeActivity.this, TabsFragmentActivity.class).putExtra("tab", "Create Loss");
            CachedInfo.isEditLoss = true;
            intent.putExtra("lossGuid", CachedInfo._lossId);
            startActivity(intent);
            finish();
        } else if ("Mitigation".equalsIgnoreCase(option)) {
            Utils.changeActivity(this, LossListActivity.class);
        } else if ("Alert Messages".equalsIgnoreCase(option)) {
            Utils.changeActivity(this, List6.class);
        } else if ("Export Loss".equalsIgnoreCase(option)) {
            export();
        } else if ("Back".equalsIgnoreCase(option)) {
            Utils.changeActivity(this, LossListActivity.class);
        } else if ("Home".equalsIgnoreCase(option)) {
            Utils.changeActivity(this, HomeDrawerActivity.class);
        } else if ("Delete Loss".equalsIgnoreCase(option)) {
            showConfirmPrompt();
        } else if ("Forms".equalsIgnoreCase(option)) {
            WorkflowDialog.pushToStack(this);
            Utils.changeActivity(this, FormSelectActivity.class);
        } else if ("View Map".equalsIgnoreCase(option)) {

            // Geocoding starts only when a connection is available. The lookup runs in MapLoader
            // behind a progress dialog.
            if (InetConnectionUtils.isInetConnectionAvailable(this)) {
                new MapLoader().execute("");
            } else {
                Utils.showToast(this, "Internet connection is required for selected action");
            }

        } else if ("Mold Job".equalsIgnoreCase(option)) {
            Intent intent = new Intent(LossHomeActivity.this, MoldJobActivity.class);
            // Passes the raw MOLD_PRESENT text as the isMold extra, not the boolean used for the
            // icon. The text is empty when the loss has no row.
            intent.putExtra("isMold", getMoldPresent(CachedInfo._lossId));
            startActivity(intent);
        } else if ("Report".equalsIgnoreCase(option)) {
            viewReport();
        } else if ("Action Items".equalsIgnoreCase(option)) {
            showActionItemChoices();
        }
    }

    /**
     * Offers View and Add New. Each choice starts its activity and then finishes this screen, so
     * this screen is not left on the back stack.
     */
    private void showActionItemChoices() {
        String[] items = {"View", "Add New"};
        AlertDialog.Builder builder1 = new AlertDialog.Builder(LossHomeActivity.this);
        builder1.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        createItemStatusRows(CachedInfo._lossId);
                        viewActionItems();
                        finish();
                        break;
                    case 1:
                        createActionItems();
                        finish();
                        break;
                }
            }
        });
        builder1.show();
    }

    private void createActionItems() {
        // Opens CreateActionItems with parentType LOSS. Unlike viewActionItems, it adds no lossid
        // extra.
        Intent intent = new Intent(LossHomeActivity.this, CreateActionItems.class);
        intent.putExtra("parentType", "LOSS");
        startActivity(intent);
        finish();
    }

    private void viewActionItems() {
        // Opens the action item list with parentType LOSS and the cached loss id, then finishes
        // this screen.
        Intent intent = new Intent(LossHomeActivity.this, ViewActionItem.class);
        intent.putExtra("parentType", "LOSS");
        intent.putExtra("lossid", CachedInfo._lossId);
        startActivity(intent);
        finish();
    }


    /**
     * Opens the server report in a browser only when the loss has a version of at least 1 and
     * Utils.isLossDirty reports no unexported changes. In every other case it shows the export
     * prompt. For example, version 0 skips the dirty check and prompts, while version 2 with no
     * local changes opens Utils.getReportURL.
     */
    private void viewReport() {
        String lossId = CachedInfo._lossId;
        int lossVers = Utils.getLossVersion(lossId);
        if (lossVers >= 1) {
            boolean isDirty = Utils.isLossDirty(lossId);
            if (isDirty) {
                showExportPopup();
            } else {
                String url = Utils.getReportURL();
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)));
            }
        } else {
            showExportPopup();
        }
    }

    /**
     * Warning dialog whose Export button opens QuickmenuTabActivity with ExportTab set to true.
     * Cancel only closes the dialog.
     */
    private void showExportPopup() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialog.setTitle(Html.fromHtml("<div align='center'> <b>Warning</b></div>"));
        alertDialog.setMessage
                (Html.fromHtml("There is data in your local MICA app that has not been exported to MICA cloud. Please export the data first to produce the most up-to-date report." +
                        " Please click <b>Export</b> below to go to the export page or Cancel to discontinue. This requires Internet connection."));
        alertDialog.setPositiveButton("Export", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils.changeActivity(LossHomeActivity.this, new Intent(LossHomeActivity.this, QuickmenuTabActivity.class).putExtra("ExportTab", true));
            }
        });
        alertDialog.setNegativeButton("Cancel", null);
        alertDialog.show();
    }

    private void getFromServer() {
        // The download from the server for the cached loss id is done entirely by Utils.
        Utils.getFromServer(this, CachedInfo._lossId);
    }

    /**
     * Displays confirm prompt to verify whether to perform on-site/off-site based on status defined
     */
    private void showOnSiteOffsiteConfirmation(final boolean status) {
        // The message text comes from Messages. Yes records the event against the cached loss, and
        // No only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(LossHomeActivity.this);
        if (status) {
            builder.setMessage(Messages.ONSITE_MESSAGE);
        } else {
            builder.setMessage(Messages.OFFSITE_MESSAGE);
        }
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (status) {
                    // The loss record is read again at the moment Yes is pressed, to supply its
                    // loss date as callback_dt. "NS" and "FS" are the type codes described on
                    // createPadDateRecords.
                    createPadDateRecords(CachedInfo._lossId, "On Site", GenericDAO.getLoss(CachedInfo._lossId, "1").get_loss_dt(), "NS");
                } else {
                    createPadDateRecords(CachedInfo._lossId, "Off Site", GenericDAO.getLoss(CachedInfo._lossId, "1").get_loss_dt(), "FS");
                }
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * Creates pad date record for current loss
     *
     * @param loss_guid
     * @param eventName
     * @param callback_dt
     * @param type        : NS : on-site,FS : off-site
     */
    private void createPadDateRecords(String loss_guid, String eventName,
                                      String callback_dt, String type) {
        // Each call inserts a new row with a fresh GUID. Confirming more than once therefore adds
        // more PAD_DATES rows rather than updating one row.
        String id = StringUtil.getGuid();
        ContentValues values = new ContentValues();
        values.put("GUID_TX", id);
        // The event names "On Site" and "Off Site" are the same strings that initializeMenuItems
        // compares the last on-site status against.
        values.put("NM", eventName);
        values.put("TSTAMP", getCurrentDate());
        values.put("TYPE", type);
        // ACTIVE is stored as the text true, not as a number.
        values.put("ACTIVE", "true");
        values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        long ltime = Calendar.getInstance().getTimeInMillis();
        values.put("CREATION_DT", StringUtil.getCreationOrUpdateDt());
        values.put("PARENT_ID_NB", loss_guid);
        DBHelper dbHelper = DBInitializer.getDbHelper();
        try {
            // The screen moves to the loss list only after a successful insert. A failed insert is
            // printed and leaves this screen open.
            dbHelper.insertRow("PAD_DATES", values);
            Utils.changeActivity(this, LossListActivity.class);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    // Current time formatted for the on-site record
    private String getCurrentDate() {
        long ltime = Calendar.getInstance().getTimeInMillis();
        return StringUtil.formatDateForOnSite(new Date(ltime));
    }

    public void aboutUsDialog() {
        // The dialog fills in its own content in its onCreate, which runs when show is first
        // called.
        AboutUsDialog aboutUsDialog = new AboutUsDialog(this);
        aboutUsDialog.show();
    }

    /**
     * Finds the tapped button by reference against the button fields, and a view that matches none
     * of them does nothing. Home and the options button both open HomeDrawerActivity. Sync checks
     * the connection before downloading, the same way the Get Latest menu entry does.
     */
    class ImgClickHandler implements View.OnClickListener {
        public void onClick(View v) {
            ImageButton imageButton = (ImageButton) v;
            if (imageButton == _ibHome) {
                Utils.changeActivity(LossHomeActivity.this, HomeDrawerActivity.class);
            } else if (imageButton == _ibBack) {
                Utils.changeActivity(LossHomeActivity.this, LossListActivity.class);
            } else if (imageButton == _options) {
                Utils.changeActivity(LossHomeActivity.this, HomeDrawerActivity.class);
            } else if (imageButton == _ibSync) {
                if (!InetConnectionUtils.isInetConnectionAvailable(LossHomeActivity.this)) {
                    InetConnectionUtils.showInetConnectionError(LossHomeActivity.this);
                    return;
                }
                getFromServer();
            } else if (imageButton == _ibDel) {
                showConfirmPrompt();
            }
        }
    }

    /**
     * The hardware back key opens the loss list instead of finishing, and returns true to consume
     * the event. Every other key returns false without reaching the superclass handler.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("keycode", "" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.changeActivity(LossHomeActivity.this, LossListActivity.class);
            return true;
        }
        return false;
    }

    /**
     * Draws each menu row, taking its text from items and its icon from _imageIds at the same
     * position.
     */
    class IconicAdapter extends ArrayAdapter {
        IconicAdapter() {
            super(LossHomeActivity.this, R.layout.row, items);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each redraw
            // after notifyDataSetChanged shows the current icon.
            View row = getLayoutInflater().inflate(R.layout.row, parent, false);
            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(items[position]);
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            // An icon that fails to load is logged, and the row is still returned with its label.
            try {
                setIcon(icon, position);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return (row);
        }

        private void setIcon(ImageView icon, int position) {

            icon.setImageResource(_imageIds.get(position));
        }
    }

    private void export() {
        // Export and the rule violation screen both lead to QuickmenuTabActivity opened on its
        // export tab.
        showRuleViolationScreen();
    }

    private void showRuleViolationScreen() {
        Utils.changeActivity(LossHomeActivity.this, new Intent(LossHomeActivity.this, QuickmenuTabActivity.class).putExtra("ExportTab", true));
    }

    /**
     * Builds an HTML warning that names the loss contact. The name has %26 turned back into & and
     * is upper-cased before Html.fromHtml renders it. OK deletes the loss data and then opens
     * HomeDrawerActivity. The positive listener checks which == BUTTON_POSITIVE, which is always
     * the value for that button.
     */
    private void showConfirmPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LossHomeActivity.this);
        String msg = "This will delete loss for <B><com.fenrotix.font color='yellow'>"
                + StringUtil.toString(
                GenericDAO.getLoss(CachedInfo._lossId, "1")
                        .getContactName()).replaceAll("%26", "&").toUpperCase()
                + "</com.fenrotix.font></b>" + " and all related data from <B><com.fenrotix.font color='yellow'>THIS DEVICE</com.fenrotix.font>" +
                "</b>.  Do you wish to continue?";

        builder.setMessage(Html.fromHtml(msg));
        builder.setTitle("Warning!!");
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                deleteLossInfo();
                                Utils.changeActivity(LossHomeActivity.this, HomeDrawerActivity.class);
                                break;
                        }
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
        builder.show();
    }

    /**
     * Deletes all Scope,Tripsheet,sketch,drylog,pictures,contacts related to Loss.
     */
    public static void deleteLossInfo() {
        // Static, so it runs without an activity instance, and it finds the loss from
        // CachedInfo._lossId. If getLoss yields null, these calls throw out of the method before
        // any row is removed, because they sit outside every try.
        Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
        loss.get_loss_id_nb();
        // The loss name serves as the job number key for WORKAUTHORIZATION_TEMPLATE_DETAILS and as
        // the picture folder name below.
        String jobNoStr = loss.get_loss_nm();
        DBHelper dbHelper = DBInitializer.getDbHelper();
        try {
            // Each early delete has its own try, so a missing table or a failed statement does not
            // stop the tables that follow it.
            dbHelper.tryExecuteWithArgs("DELETE FROM ProjectQueries WHERE PROJECTID=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }

        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM ProjectPictureTags WHERE PROJECTID=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }

        // The losspic rows and the picture folder on external storage named after the loss are
        // removed only when this configuration value is "1". Any other value keeps both.
        String picOpt = GenericDAO.setUserConfigValues();
        try {
            if ("1".equalsIgnoreCase(picOpt)) {
                String picOutputDir = Environment.getExternalStorageDirectory().toString() + "/MICACAM/" + loss.get_loss_nm();
                dbHelper.tryExecuteWithArgs("DELETE FROM losspic WHERE loss_guid=?", loss.get_guid_tx());
                // The folder is removed after its losspic rows, with all files and subfolders
                // inside it.
                deleteRecursive(new File(picOutputDir));
            }
        } catch (Throwable t) {
        }

        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM ProjectWorkflowItems WHERE PROJECTID=?", loss.get_guid_tx());
        } catch (Throwable throwable) {

        }


        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM CLAIM_STATUS_RULE_SETTING WHERE LOSSID=?", loss.get_guid_tx());
        } catch (Throwable t) {

        }

        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM SLA_Rules WHERE ProjectId=?", loss.get_guid_tx());
        } catch (Throwable t) {

        }

        //req forms
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM REQUIRED_FORMS WHERE PROJECTID=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }

        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM ProjectPictureTags WHERE ProjectId=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }

        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM ProgramCompliance WHERE ProjectId=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }

        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM ComplianceNotes WHERE ProjectId=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }


        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM WORKFLOW_TAB WHERE PROJECT_ID=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }

        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM WorkAuthSignRequestLog WHERE LOSSID=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }

        try {
            dbHelper.executeWithArgs("DELETE FROM DOCUMENTS WHERE PARENTID=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }

        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM LOSS_EXP_STAT where loss_guid_tx=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM ACTION_ITEM where PROJECT_ID=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM ACTION_ITEM_STATUS where PROJECT_ID=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM PRICING_SAVED_ITEMS WHERE PROJECT_ID=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM  loss_custom_adjustment where LOSS_GUID=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }
        try {
            dbHelper.tryExecuteWithArgs("delete from loss_adjustment_details  where LOSS_GUID=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }
        try {
            dbHelper.tryExecuteWithArgs("delete from LOSS_ADJUSTMENT  where PARENT_ID_TX=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }
        try {
            dbHelper.tryExecuteWithArgs("delete from PRICING_DEFAULT_PRICELIST  where PARENT_ID_TX=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }
        try {
            dbHelper.tryExecuteWithArgs("delete from ProgramCompliance  where ProjectId=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }
        try {
            dbHelper.tryExecuteWithArgs("delete from ProjectPictureTags  where ProjectId=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }
        try {
            dbHelper.tryExecuteWithArgs("delete from ComplianceNotes  where ProjectId=?", loss.get_guid_tx());
        } catch (Throwable throwable) {
        }
        // From here on the statements share one catch. A throwable from any of them skips every
        // later statement, including the removal of the LOSS row itself.
        try {
            dbHelper.tryExecuteWithArgs("Delete from Pad_Information where Parent_Id_Tx=? or parent_id_nb=?",
                    loss.get_guid_tx(), loss.get_guid_tx());
            dbHelper.tryExecuteWithArgs("Delete from PAD_DATES where  parent_id_nb=?", loss.get_guid_tx());
            dbHelper.tryExecuteWithArgs("Delete from export_tab where loss_guid=?", loss.get_guid_tx());

            try {
                // deletePictureFiles reads the paths from losspic, so it finds rows only when the
                // picOpt branch above has not already deleted them.
                deletePictureFiles(loss.get_guid_tx());
            } catch (Throwable ignore) {
            }

            String siteId = loss.get_guid_tx();

            try {
                dbHelper.tryExecuteWithArgs("Delete from at_content_holder_details where PARENT_GUID_TX=?", siteId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            dbHelper.tryExecuteWithArgs("Delete from TRIPTABLE where LOSSID=?", loss.get_guid_tx());
            dbHelper.tryExecuteWithArgs(
                    "Delete from WOTEMPLATEDATA Where LOSS_GUID=?",
                    loss.get_guid_tx());
            dbHelper.tryExecuteWithArgs(
                    "Delete from WORKAUTHORIZATION_TEMPLATE_DETAILS Where JOBNO=?",
                    jobNoStr);
            dbHelper.tryExecuteWithArgs(
                    "Delete from WATemplateCheckBoxDetail where PARENT_ID=?",
                    loss.get_guid_tx());

            try {
                dbHelper.tryExecuteWithArgs("Delete from LOSS_ADJUSTMENT where PARENT_ID_TX=?", loss.get_guid_tx());
                dbHelper.tryExecuteWithArgs("Delete from DEFAULT_PRICELIST where PARENT_ID_TX=?", loss.get_guid_tx());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The helper calls must stay in this order. Each subquery walks down from the loss
            // through parent tables, so children are removed before the parent rows those
            // subqueries read. The helpers key on CachedInfo._lossId, while the statements around
            // them use the loaded loss's GUID.
            deleteOutsideLogDetailInfo(dbHelper);
            deleteDeleteOutsideLogInfo(dbHelper);
            deleteContacts(dbHelper);
            deleteDryChamberRelation(dbHelper);
            deleteDryLevelRelation(dbHelper);
            deleteWoTemplateRelation(dbHelper);
            deleteDynamicFieldRecord(dbHelper);
            deleteDynamicRecord(dbHelper);
            deleteAnnotations(dbHelper);
            deleteStrokes(dbHelper);
            deleteStoreData(dbHelper);
            // The repeated Strokes, Annotations, rule-setting and required-form deletes after the
            // LOSS row remove nothing when the earlier calls have already cleared those rows.
            dbHelper.tryExecuteWithArgs("Delete from loss where guid_tx=?", loss.get_guid_tx());
            dbHelper.tryExecuteWithArgs("DELETE FROM Strokes WHERE PROJECT_ID_TX=?", loss.get_guid_tx());
            dbHelper.tryExecuteWithArgs("DELETE FROM Annotations WHERE ProjectId=?", loss.get_guid_tx());
            dbHelper.tryExecuteWithArgs("DELETE FROM TRIPINFO WHERE LOSS_GUID=?", loss.get_guid_tx());
            dbHelper.tryExecuteWithArgs("DELETE FROM CLAIM_STATUS_RULE_SETTING WHERE LOSSID=?", loss.get_guid_tx());

            //req forms
            dbHelper.tryExecuteWithArgs("DELETE FROM REQUIRED_FORMS WHERE PROJECTID=?", loss.get_guid_tx());

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }


    /**
     * Deletes each file whose path is stored for the loss in losspic, if it still exists, and
     * leaves the rows for the caller. A throwable stops the loop at that row, and the cursor is
     * closed afterwards either way.
     */
    private static void deletePictureFiles(String lossID) {
        String sql = "SELECT PIC_PATH from losspic where loss_guid=?";
        String[] args = {lossID};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                File f = new File(path);
                if (f.exists()) {
                    f.delete();
                }
            }
        } catch (Throwable throwable) {
        }
        GenericDAO.closeCursor(cursor);
    }

    /**
     * Works depth first: children are removed before their folder, because File.delete fails on a
     * directory that is not empty. A path that does not exist is neither a directory nor
     * deletable, so nothing happens. listFiles returns null when a folder cannot be listed; that
     * throws here and is caught in deleteLossInfo.
     */
    static void deleteRecursive(File folder) {
        if (folder.isDirectory())
            for (File child : folder.listFiles())
                deleteRecursive(child);

        folder.delete();

    }


    private static void deleteStoreData(DBHelper dbHelper) {
        // Removes the saved work authorization template rows for the cached loss id and ignores
        // any error.
        try {
            String sql = "DELETE FROM WORKAUTHORIZATION_SAVETEMPLATE_STORE WHERE PROJECT_ID_TX=?";
            dbHelper.tryExecuteWithArgs(sql, CachedInfo._lossId);
        } catch (Throwable e) {
        }
    }


    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private static void deleteAnnotations(DBHelper dbHelper) {
        // Removes the annotation rows for the cached loss id and ignores any error.
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM Annotations WHERE ProjectId=?", CachedInfo._lossId);
        } catch (Throwable ignore) {
        }
    }

    private static void deleteStrokes(DBHelper dbHelper) {
        // Removes the stroke rows for the cached loss id and ignores any error.
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM Strokes WHERE PROJECT_ID_TX=?", CachedInfo._lossId);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Removes the outside dry log detail rows through their parent DRY_OUTSIDE_LOG rows. It must
     * run before deleteDeleteOutsideLogInfo removes those parents, which is the order
     * deleteLossInfo uses.
     */
    private static void deleteOutsideLogDetailInfo(DBHelper dbHelper) {
        try {
            String sql = "DELETE FROM DRY_OUTSIDE_LOG_DETAIL WHERE PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_OUTSIDE_LOG WHERE PARENT_ID_TX=?)";
            dbHelper.tryExecuteWithArgs(sql, CachedInfo._lossId);
        } catch (Throwable ignore) {
        }
    }

    private static void deleteDeleteOutsideLogInfo(DBHelper dbHelper) {
        try {
            // Removes the parent outside log rows once the detail rows that point to them are
            // gone.
            String sql = "DELETE FROM DRY_OUTSIDE_LOG WHERE PARENT_ID_TX=?";
            dbHelper.tryExecuteWithArgs(sql, CachedInfo._lossId);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Handles contacts in one of two ways. If the loss has no LOSS-type contacts, every contact
     * returned by getContacts is removed outright. Otherwise the LOSS links are removed first, and
     * their contact details are kept when another loss still uses the contact. Then every
     * remaining contact that is not of the LOSS type is removed outright. Any throwable silently
     * abandons the rest.
     */
    private static void deleteContacts(DBHelper dbHelper) {
        List<Contact> contacts;
        List<Contact> newContacts;
        try {
            contacts = GenericDAO.getLossContacts(CachedInfo._lossId, ContactType.ALL);
            // No loss contacts: delete the loss's contacts directly
            if (contacts.isEmpty()) {
                contacts = GenericDAO.getContacts(CachedInfo._lossId, ContactType.ALL);
                deleteContactsInfo(dbHelper, contacts, false);
            } else {
                // Only losscontact details removed
                deleteContactsInfo(dbHelper, contacts, true);
                // Remove losscontact type items from contacts list to delete other contacts
                newContacts = new ArrayList<Contact>();
                contacts = GenericDAO.getContacts(CachedInfo._lossId, ContactType.ALL);
                for (Contact contact : contacts) {
                    // Contacts with ref type LOSS were handled in the first pass, so only the
                    // others are collected for full removal.
                    if (!"LOSS".equalsIgnoreCase(contact.get_contact_ref_type())) {
                        newContacts.add(contact);
                    }
                }
                if (!newContacts.isEmpty())
                    deleteContactsInfo(dbHelper, newContacts, false);
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * found stays false whenever isContactRefTypeLoss is false, so every contact passed in that
     * mode loses its ADDRESS, PHONE and CONTACT rows. With true, the LOSSCONTACT link is always
     * removed, and the details are removed only when no other loss references the contact.
     */
    private static void deleteContactsInfo(DBHelper dbHelper, List<Contact> contacts, boolean isContactRefTypeLoss) {
        boolean found = false;
        for (Contact contact : contacts) {
            if (isContactRefTypeLoss) {
                found = GenericDAO.doesContactExistsForAnotherLoss(CachedInfo._lossId, contact.get_guid_tx());
            }
            // Delete Loss Contact information here
            if (isContactRefTypeLoss) {
                dbHelper.tryExecuteWithArgs("DELETE FROM LOSSCONTACT WHERE PARENT_ID_TX = ? AND GUID_TX = ?", CachedInfo._lossId, contact.get_guid_tx());
            }
            // Only delete address, phone and contact information in case contact belongs to current loss
            if (found == false) {
                dbHelper.tryExecuteWithArgs("DELETE FROM ADDRESS WHERE PARENT_ID_TX = ?", contact.get_guid_tx());
                dbHelper.tryExecuteWithArgs("DELETE FROM PHONE WHERE PARENT_ID_TX = ?", contact.get_guid_tx());
                dbHelper.tryExecuteWithArgs("DELETE FROM CONTACT WHERE GUID_TX = ?", contact.get_guid_tx());
            }
        }
    }

    /**
     * Clears dry chamber data from the bottom up: log details and DEHUS rows first, then logs,
     * then chamber areas, and the chambers last. Each earlier query finds its rows through the
     * DRY_LOG and DRY_CHAMBER rows that are still present. The helpers catch their own errors, so
     * the outer catch only sees failures outside them.
     */
    public static void deleteDryChamberRelation(DBHelper dbHelper) {
        try {
            deleteDryLogDetails(dbHelper);
            deleteDehusRecord(dbHelper);
            deleteDryLog(dbHelper);
            deleteDryChamberArea(dbHelper);
            deleteDryChamber(dbHelper);
        } catch (Throwable ex) {
            // Failed to delete dry chamber related items
        }
    }

    public static void deleteDryLogDetails(DBHelper dbHelper) {
        try {
            // Two levels of subquery reach the detail rows: the loss's chambers, then those
            // chambers' logs, then the logs' detail rows.
            String sql = "DELETE FROM DRY_LOG_DETAIL WHERE PARENT_ID_TX IN (SELECT GUID_TX FROM DRY_LOG WHERE PARENT_ID_TX IN(" +
                    "SELECT GUID_TX FROM DRY_CHAMBER WHERE PARENT_ID_TX=?))";
            dbHelper.tryExecuteWithArgs(sql, CachedInfo._lossId);
        } catch (Throwable ex) {
        }
    }

    private static void deleteDehusRecord(DBHelper dbHelper) {
        try {
            // Uses the same chamber-to-log path as deleteDryLogDetails, so it must also run while
            // DRY_LOG still holds the loss's logs.
            String sql = "DELETE FROM DEHUS WHERE PARENT_ID_TX IN (SELECT GUID_TX FROM DRY_LOG WHERE PARENT_ID_TX IN(" +
                    "SELECT GUID_TX FROM DRY_CHAMBER WHERE PARENT_ID_TX=?))";
            dbHelper.tryExecuteWithArgs(sql, CachedInfo._lossId);
        } catch (Throwable ex) {
        }
    }

    public static void deleteDryLog(DBHelper dbHelper) {
        try {
            // Removes the logs of the loss's chambers once their details and DEHUS rows are gone.
            String sql = "DELETE FROM DRY_LOG WHERE PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_CHAMBER WHERE PARENT_ID_TX=?)";
            dbHelper.tryExecuteWithArgs(sql, CachedInfo._lossId);
        } catch (Throwable ex) {

        }
    }

    public static void deleteDryChamberArea(DBHelper dbHelper) {
        try {
            // Removes the chamber area rows linked through the loss's chambers, before the
            // chambers themselves are deleted.
            String sql = "DELETE FROM DRY_CHAMBER_AREA WHERE PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_CHAMBER WHERE PARENT_ID_TX=?)";
            dbHelper.tryExecuteWithArgs(sql, CachedInfo._lossId);
        } catch (Throwable ex) {

        }
    }

    private static void deleteDryChamber(DBHelper dbHelper) {
        try {
            // Removes the chambers last, because every earlier query in this chain finds its rows
            // through them.
            String sql = "DELETE FROM DRY_CHAMBER WHERE PARENT_ID_TX=?";
            dbHelper.tryExecuteWithArgs(sql, CachedInfo._lossId);
        } catch (Throwable ex) {

        }
    }

    /**
     * Runs the level-side chain from the deepest table up: moisture readings, mapping points,
     * floor object walls and properties, floor objects, chamber areas linked by area, line items,
     * areas, and the levels last. Each subquery relies on its parent rows still existing.
     */
    private static void deleteDryLevelRelation(DBHelper dbHelper) {
        deleteMoistureReadingPoints(dbHelper);
        deleteMoistureMapping(dbHelper);
        floorObjectWalls(dbHelper);
        floorObjectProps(dbHelper);
        floorObject(dbHelper);
        deleteDryChamberAreaByAreaId(dbHelper);
        deleteLineItemRecord(dbHelper);
        deleteDryArea(dbHelper);
        deleteLevels(dbHelper);
    }

    private static void deleteMoistureReadingPoints(DBHelper dbHelper) {
        try {
            // Three nested subqueries go from the loss's levels to their floor objects, then to
            // the mapping points, and finally to the readings.
            String sql = "DELETE FROM MOISTUREREADING WHERE PARENTID IN(SELECT UNIQUEID FROM MOISTUREMAPPINGPOINTS WHERE PARENTID IN(SELECT UNIQUEID FROM FLOOROBJECT WHERE floorid IN(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?)))";
            dbHelper.tryExecuteWithArgs(sql, CachedInfo._lossId);
        } catch (Throwable ignore) {
        }
    }

    private static void deleteMoistureMapping(DBHelper dbHelper) {
        try {
            // Must follow the reading delete, because the readings are found through these mapping
            // points.
            String sql = "DELETE FROM MOISTUREMAPPINGPOINTS WHERE PARENTID IN(SELECT UNIQUEID FROM FLOOROBJECT WHERE floorid IN(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?))";
            dbHelper.tryExecuteWithArgs(sql, CachedInfo._lossId);
        } catch (Throwable ignore) {
        }
    }

    private static void floorObjectWalls(DBHelper dbHelper) {
        try {
            // Wall rows are matched through floor objects on the loss's levels, so they are
            // removed before the floor objects.
            String sql = "DELETE FROM FLOOROBJECTWALLS WHERE PARENTID IN(SELECT UNIQUEID FROM FLOOROBJECT WHERE floorid IN(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?))";
            dbHelper.tryExecuteWithArgs(sql, CachedInfo._lossId);
        } catch (Throwable ignore) {
        }
    }

    private static void floorObjectProps(DBHelper dbHelper) {
        try {
            // Property rows use the same floor object path as the walls and go before the floor
            // objects.
            String sql = "DELETE FROM FLOOROBJECTPROPERTIES WHERE PARENTID IN(SELECT UNIQUEID FROM FLOOROBJECT WHERE floorid IN(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?))";
            dbHelper.tryExecuteWithArgs(sql, CachedInfo._lossId);
        } catch (Throwable ignore) {
        }
    }


    private static void floorObject(DBHelper dbHelper) {
        try {
            // Floor objects are matched by floorid against the GUIDs of the loss's levels.
            String sql = "DELETE FROM FLOOROBJECT WHERE floorid IN(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?)";
            dbHelper.tryExecuteWithArgs(sql, CachedInfo._lossId);
        } catch (Throwable ignore) {
        }
    }

    // Area

    public static void deleteDryChamberAreaByAreaId(DBHelper dbHelper) {
        try {
            // A second way into DRY_CHAMBER_AREA, which matches rows through the loss's areas
            // rather than through its chambers.
            String sql = "DELETE FROM DRY_CHAMBER_AREA WHERE AREA_ID_TX IN(SELECT GUID_TX FROM DRY_AREA WHERE PARENT_ID_TX IN(" +
                    "SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?))";
            dbHelper.tryExecuteWithArgs(sql, CachedInfo._lossId);
        } catch (Throwable ignore) {
        }
    }

    private static void deleteLineItemRecord(DBHelper dbHelper) {
        try {
            // LINE_ITEM rows are matched by PARENT_ID_NB against the GUIDs of the loss's areas, so
            // this must run before deleteDryArea.
            String sql = "DELETE FROM LINE_ITEM WHERE PARENT_ID_NB IN(SELECT GUID_TX FROM DRY_AREA WHERE PARENT_ID_TX IN(" +
                    "SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?))";
            dbHelper.tryExecuteWithArgs(sql, CachedInfo._lossId);
        } catch (Throwable ignore) {
        }
    }

    public static void deleteDryArea(DBHelper dbHelper) {
        try {
            // Areas are found through the loss's levels, so they are removed before deleteLevels.
            String sql = "DELETE FROM DRY_AREA WHERE PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?)";
            dbHelper.tryExecuteWithArgs(sql, CachedInfo._lossId);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Levels
     */
    public static void deleteLevels(DBHelper dbHelper) {
        try {
            String sql = "DELETE FROM DRY_LEVEL WHERE PARENT_ID_TX=?";
            // Removes the levels last, because every query in the level chain finds its rows
            // through them.
            dbHelper.tryExecuteWithArgs(sql, CachedInfo._lossId);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Dynamic Field Records
     */
    public static void deleteDynamicFieldRecord(DBHelper dbHelper) {
        try {
            // Matches only dynamic records whose project and parent are both the loss. It must run
            // before deleteDynamicRecord removes those records, because it finds field rows
            // through them.
            dbHelper.tryExecuteWithArgs("DELETE FROM DYNAMIC_FIELDRECORD WHERE RECORDID IN (SELECT ID FROM DYNAMIC_RECORD WHERE PROJECTID=? AND PARENTID=?)", CachedInfo._lossId, CachedInfo._lossId);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Dynamic Records
     */
    public static void deleteDynamicRecord(DBHelper dbHelper) {
        String _dynamicRecord = "DELETE FROM DYNAMIC_RECORD WHERE PROJECTID=? AND PARENTID=?";
        try {
            // Uses the same pair of conditions as deleteDynamicFieldRecord, both bound to the
            // cached loss id.
            dbHelper.tryExecuteWithArgs(_dynamicRecord, CachedInfo._lossId, CachedInfo._lossId);
        } catch (Throwable ignore) {
        }
    }

    // Delete workauthorization information

    public static void deleteWoTemplateRelation(DBHelper dbHelper) {
        // Order matters: sketch details are found through sketch names, and sketch names through
        // signatures, so the signatures are removed last.
        deleteSketchDetails(dbHelper);
        deleteSketchName(dbHelper);
        deleteWoSigDetails(dbHelper);
    }

    /**
     * Delete Sketch details information through the work authorization signatures of the loss
     */
    private static void deleteSketchDetails(DBHelper dbHelper) {
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM SKETCHDETAILS WHERE PARENT_GUID IN (SELECT GUID_TX FROM SKETCHNAME WHERE PARENT_GUID IN (SELECT GUID_TX FROM WORK_AUTH_SIG WHERE LOSS_GUID=?))", CachedInfo._lossId);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Delete Sketch name information through the work authorization signatures of the loss
     */
    private static void deleteSketchName(DBHelper dbHelper) {
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM SKETCHNAME WHERE PARENT_GUID IN (SELECT GUID_TX FROM WORK_AUTH_SIG WHERE LOSS_GUID=?)", CachedInfo._lossId);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Delete work authorization signature records of the loss
     */
    private static void deleteWoSigDetails(DBHelper dbHelper) {
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM WORK_AUTH_SIG WHERE LOSS_GUID=?", CachedInfo._lossId);
        } catch (Throwable ignore) {
        }
    }


    /**
     * Returns true unless the user configuration has a SHOWONSITE row for the supervisor with a
     * non-empty value other than "1". For example, no row or "1" keeps the option, while "0" hides
     * it. A query error also leaves the option visible.
     */
    private boolean showOnSiteOption() {
        String sql = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID=? AND TYPE='SHOWONSITE'";
        String[] args = {SupervisorInfo.supervisor_id};
        boolean onSiteVisible = true;
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, args);
            if (cursor.moveToNext()) {
                String value = cursor.getString(0);
                if (!StringUtil.isEmpty(value) && !"1".equalsIgnoreCase(value)) {
                    onSiteVisible = false;
                }
            }
        } catch (Throwable throwable) {
        }
        GenericDAO.closeCursor(cursor);
        return onSiteVisible;
    }

    /**
     * Dismisses a workflow dialog that is still open, so its window is not left attached to a
     * destroyed activity.
     */
    public void onDestroy() {
        super.onDestroy();
        if (wd != null) {
            wd.dismiss();
            wd = null;
        }
    }

    /**
     * True only for "1" or "true" in any case. Any other value, no row, or a query error gives
     * false.
     */
    private static boolean isMoldPresent(String lossId) {
        String sql = "SELECT MOLD_PRESENT FROM LOSS WHERE GUID_TX=?";
        Cursor cursor = null;
        boolean moldPresent = false;
        String[] args = {lossId};
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, args);
            if (cursor.moveToNext()) {
                String moldVal = cursor.getString(0);
                if ("1".equalsIgnoreCase(moldVal) || "TRUE".equalsIgnoreCase(moldVal)) {
                    moldPresent = true;
                }
            }
        } catch (Throwable throwable) {
        }
        GenericDAO.closeCursor(cursor);
        return moldPresent;
    }


    /**
     * Returns the MOLD_PRESENT text after StringUtil.toString, or an empty string when there is no
     * row or the query fails.
     */
    private static String getMoldPresent(String lossId) {
        String sql = "SELECT MOLD_PRESENT FROM LOSS WHERE GUID_TX=?";
        Cursor cursor = null;
        String mp = "";
        String[] args = {lossId};
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, args);
            if (cursor.moveToNext()) {
                mp = StringUtil.toString(cursor.getString(0));

            }
        } catch (Throwable throwable) {
        }
        GenericDAO.closeCursor(cursor);
        return mp;
    }


    /**
     * Runs after onCreate and on every return to this screen, so the mold and action item icons
     * reflect changes made in other activities. The list is redrawn because the adapter reads
     * _imageIds on each getView.
     */
    public void onResume() {
        super.onResume();
        setMoldIcon();
        setActionItemIcon();
        ((ArrayAdapter) _lvOptions.getAdapter()).notifyDataSetChanged();
    }

    private void setMoldIcon() {
        // indexOf cannot return -1 here: Mold Job and Action Items are always added, and the
        // optional removal only touches index 0, which never holds either label.
        int index = _alMenuOptions.indexOf("Mold Job");
        if (isMoldPresent(CachedInfo._lossId)) {
            _imageIds.set(index, R.drawable.fanred);
        } else {
            _imageIds.set(index, R.drawable.fanblue);
        }
    }

    /**
     * Red icon when the loss has at least one action item, blue otherwise.
     */
    private void setActionItemIcon() {
        int index = _alMenuOptions.indexOf("Action Items");
        if (hasActionItems(CachedInfo._lossId)) {
            _imageIds.set(index, R.drawable.actionred);
        } else {
            _imageIds.set(index, R.drawable.actioblue);
        }
    }

    /**
     * Runs the count query supplied by Utils with the claim id as its only argument, and treats a
     * first column above zero as having items. No row or an error counts as none.
     */
    private boolean hasActionItems(String claimId) {
        Cursor cursor = null;
        boolean hasData = false;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            String sql = Utils.getActionItemCountQrySql(this);
            String[] args = {claimId};
            cursor = dbHelper.getWritableDatabase().rawQuery(sql, args);
            if (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0)
                    hasData = true;
            }
        } catch (Throwable t) {
        }
        GenericDAO.closeCursor(cursor);
        return hasData;
    }


    private void createItemStatusRows(String lossId){

    }

    private void addButtonListeners() {

    }


    /**
     * Shows a progress dialog on the UI thread, geocodes and opens the map on a background thread,
     * and dismisses the dialog on the UI thread once showInMap2 returns.
     */
    class MapLoader extends AsyncTask<String, Integer, String> {

        ProgressScreenDialog pdlg;

        public void onPreExecute() {
            pdlg = new ProgressScreenDialog(LossHomeActivity.this, "Geocoding address");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... myParam) {
            // Runs the Geocoder and HTTP lookups off the UI thread. Any toast they need is posted
            // back through runOnUiThread.
            showInMap2();
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs whether the lookup succeeded or failed, because showInMap2 catches its own
            // errors.
            pdlg.dismiss();
        }

    }


    /**
     * Builds its content in onCreate, which runs the first time the dialog is shown. The close
     * button only dismisses it.
     */
    class AboutUsDialog extends Dialog {

        TextView txtPname;
        TextView txtVname;
        ImageView img;
        Button btnClose;

        public AboutUsDialog(Context context) {
            super(context);

        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.custom_dialog);
            setTitle("About MICAMitigation");
            txtPname = (TextView) findViewById(R.id.TextPname);
            txtPname.setText("MICAMitigation");
            txtVname = (TextView) findViewById(R.id.TextVesrionname);
            txtVname.setText("Version");
            img = (ImageView) findViewById(R.id.Imagelogo);
            img.setImageResource(R.drawable.bflogo);
            btnClose = (Button) findViewById(R.id.ButtonClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dismiss();
                }
            });


        }

    }
}
