/*
 * Runs a settings screen that shows one user's stored configuration and writes it back. On create,
 * the views are bound and their adapters set up, then every configuration row saved for the
 * current supervisor id is read and pushed into the controls through an enum switch. On save, each
 * setting is stored again as a type and value pair, and turning the image export or download
 * option on or off also starts or stops its background work. A delete button asks for
 * confirmation, then removes stored losses older than a chosen age (or all of them) on a
 * background task behind a progress dialog.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.UserConfiguration;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.BackgroundImageSender;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.InputFilterMinMax;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;

/**
 * The activity itself is the click listener only for the save button; the back button, the delete
 * button and the two hidden utility buttons get their own listeners in initControls.
 */
public class SettingsActivity extends Activity implements OnClickListener {

    private ImageButton _btnback;
    private Button _btnSave, _btnExpDatabase, _btnEmailBugRpt;
    private Spinner _spnAmType, _spinOrientation;
    private CheckBox _cbOnsite, _cbWorkAuth, _cbDwldMaster, _cbExpImg, _cbImgDel;
    /**
     * Index 0 is Axial and index 1 is Centrifugal, matching the positions that
     * setAirMoverSelection selects.
     */
    private String[] spnSpnData = {"Axial", "Centrifugal"};
    /**
     * Index 0 is Portrait and index 1 is Landscape, matching the positions that setOrientation
     * selects.
     */
    private String[] spnOrientation = {"Portrait", "Landscape"};


    private RadioGroup rgrp;
    private RadioButton rbCamDev, rbCamMica;
    private EditText _etTrpRange;
    private Spinner _spnDelete;

    /**
     * Constant names match the TYPE strings stored in USERCONFIGURATIONS, because conFigType maps
     * them with valueOf, which needs an exact, case-sensitive match. A stored "workauth" therefore
     * becomes NONE and is ignored.
     */
    enum CONFIGTYPE {
        URL, LOSSDOWNLOADDATE, SHOWONSITE, AM, ORIENTATION, WORKAUTH, DWLDMASTER, DWLDLOSS, MASTERDWLDTIME, LICENSE, AXIALVAL, CENTRIFUGALVAL, OTHERVAL, DEFDAYS,
        IMAGEUPLOAD, CAMERATYPE, TRIPRANGE, IMAGEDELETE, FLASHMODE, LOSS_DOWNLOAD_LIMIT, NONE
    }

    private EditText _etDefVal, _etAxialCatCode, _etAxialItemCode, _etCentriCatCode, _etCentriItemCode, _etOtherCatCode, _etOtherItemCode;

    private EditText _etLossDownloadLimit;
    private TextView _tvAxial, _tvCentri, _tvOther;

    private Button _btnDelLoss;

    /**
     * Five ranges in the order that deleteLoss and getDate expect for spinner positions 0 through
     * 4: positions 0 to 3 are ages, and 4 means every claim.
     */
    private String[] _delLossCriteria = {"Older than one week", "Older than two weeks", "Older than one month", "Older than two months", "All claims"};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. The adapters must be set before setUserConfigValues calls
        // setSelection on the spinners. The on-site box is checked first so that it stays checked
        // when no SHOWONSITE row exists, while a stored row overrides it.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.settings);
        initControls();
        hideKeyboard(this);
        setSpinnerAdapter();
        _cbOnsite.setChecked(true);
        setUserConfigValues();
    }

    /**
     * Makes sure the supervisor has a CAMERATYPE row. It reads the stored value and inserts "DEV"
     * only when the query gave nothing. Any failure in the read or the insert is swallowed.
     */
    private void createCameraConfig() {
        String camType = "";
        DBHelper helper = DBInitializer.getDbHelper();
        String sql = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID=? AND TYPE='CAMERATYPE'";
        Cursor cursor = null;
        try {
            cursor = helper.getWritableDatabase().rawQuery(sql, new String[]{SupervisorInfo.supervisor_id});
            // Only the first matching row is read; if the cursor is empty, camType stays as
            // initialised.
            if (cursor.moveToNext()) {
                camType = cursor.getString(0);
            }
        } catch (Throwable t) {

        }
        GenericDAO.closeCursor(cursor);


        if (StringUtil.isEmpty(camType)) {
            ContentValues cv = new ContentValues();
            cv.put("USER_ID", SupervisorInfo.supervisor_id);
            cv.put("TYPE", "CAMERATYPE");
            cv.put("CONFIG_VALUE", "DEV");

            try {
                helper.insertRow("USERCONFIGURATIONS", cv);
            } catch (Throwable t) {

            }

        }

    }


    /**
     * Stores the given string as the WORKAUTH value. The helper is fetched first, then the
     * delete-by-type and create calls run in that order, so the new row is not removed. Errors are
     * swallowed.
     */
    private void setWorkAuthConfig(String type) {
        Cursor cursor = null;

        try {
            DBInitializer.getDbHelper();
            Utils.deleteUserConfigRecord("WORKAUTH");
            Utils.createUserConfigurationRecord("WORKAUTH", type);
        } catch (Throwable t) {

        }
        GenericDAO.closeCursor(cursor);
    }


    /**
     * Binds every view in settings.xml, adds extra horizontal padding to the checkboxes, wires the
     * click handlers, fills the delete-range spinner and limits the trip range field.
     */
    private void initControls() {

        _btnExpDatabase = (Button) findViewById(R.id.btnExpDatabase);
        _spnAmType = (Spinner) findViewById(R.id.spinner1);
        _spinOrientation = (Spinner) findViewById(R.id.spinorientation);
        _cbOnsite = (CheckBox) findViewById(R.id.checkBox1);
        // Converts 10 dp to pixels, rounding to the nearest pixel. At density 2.0 this gives
        // (int)(20 + 0.5) = 20 px, which is added to both the left and the right padding of each
        // checkbox.
        float scale = getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (10 * scale + 0.5f);
        _cbOnsite.setPadding(_cbOnsite.getPaddingLeft() + dpAsPixels, _cbOnsite.getPaddingTop(),
                _cbOnsite.getPaddingRight() + dpAsPixels, _cbOnsite.getPaddingBottom());

        _btnSave = (Button) findViewById(R.id.buttonChangeArea);
        _btnSave.setOnClickListener(this);

        _cbWorkAuth = (CheckBox) findViewById(R.id.checkBox2);
        _cbWorkAuth.setPadding(_cbWorkAuth.getPaddingLeft() + dpAsPixels, _cbWorkAuth.getPaddingTop(),
                _cbWorkAuth.getPaddingRight() + dpAsPixels, _cbWorkAuth.getPaddingBottom());

        _cbDwldMaster = (CheckBox) findViewById(R.id.checkBox3);
        _cbDwldMaster.setPadding(_cbDwldMaster.getPaddingLeft() + dpAsPixels, _cbDwldMaster.getPaddingTop(),
                _cbDwldMaster.getPaddingRight() + dpAsPixels, _cbDwldMaster.getPaddingBottom());

        _cbExpImg = (CheckBox) findViewById(R.id.checkBoxExpImg);
        _cbExpImg.setPadding(_cbExpImg.getPaddingLeft() + dpAsPixels, _cbExpImg.getPaddingTop(),
                _cbExpImg.getPaddingRight() + dpAsPixels, _cbExpImg.getPaddingBottom());

        _cbImgDel = (CheckBox) findViewById(R.id.checkBoxImgDel);
        _cbImgDel.setPadding(_cbImgDel.getPaddingLeft() + dpAsPixels, _cbImgDel.getPaddingTop(),
                _cbImgDel.getPaddingRight() + dpAsPixels, _cbImgDel.getPaddingBottom());

        _etDefVal = (EditText) findViewById(R.id.editTextDefValue);

        _etAxialCatCode = (EditText) findViewById(R.id.editTextAxialCatCode);
        _etAxialItemCode = (EditText) findViewById(R.id.editTextAxialItemCode);
        _etCentriCatCode = (EditText) findViewById(R.id.editTextCentriCatCode);
        _etCentriItemCode = (EditText) findViewById(R.id.editTextCentriItemCode);
        _etOtherCatCode = (EditText) findViewById(R.id.editTextOtherCatCode);
        _etOtherItemCode = (EditText) findViewById(R.id.editTextOtherItemCode);
        _etLossDownloadLimit = (EditText) findViewById(R.id.editTextLossDownloadLimit);

        _tvAxial = (TextView) findViewById(R.id.textViewAxial);
        _tvCentri = (TextView) findViewById(R.id.textViewCentri);
        _tvOther = (TextView) findViewById(R.id.textViewOther);
        _btnback = (ImageButton) findViewById(R.id.imageButton1);
        _btnback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Utils.changeActivity2(SettingsActivity.this, HomeDrawerActivity.class);
            }
        });
        _btnExpDatabase.setOnClickListener(Button_OnClick);
        setFormmatedMessage();

        _btnEmailBugRpt = (Button) findViewById(R.id.btnEmailErrLog);
        _btnEmailBugRpt.setOnClickListener(Button_OnClick);

        // Both utility buttons are hidden, so their shared listener only runs if something makes
        // them visible again.
        _btnExpDatabase.setVisibility(View.GONE);
        _btnEmailBugRpt.setVisibility(View.GONE);
        // settings.xml, shared with the home's Settings tab, starts gone the views that only this screen uses.
        for (int id : new int[]{R.id.spinner1, R.id.buttonChangeArea, R.id.checkBoxImgDel, R.id.editTextLossDownloadLimit,
                R.id.imageButton1, R.id.radioGroup, R.id.spndelrange, R.id.TextView64}) {
            findViewById(id).setVisibility(View.VISIBLE);
            ((View) findViewById(id).getParent()).setVisibility(View.VISIBLE); // the captioned group of a list or field
        }

        // The two radio buttons hold the camera choice that saveCameraConfig reads and
        // selectCameraType sets.
        rgrp = (RadioGroup) findViewById(R.id.radioGroup);
        rbCamDev = (RadioButton) findViewById(R.id.radioButton4);
        rbCamMica = (RadioButton) findViewById(R.id.radioButton3);
        _etTrpRange = (EditText) findViewById(R.id.editTextTrpRange);


        _spnDelete = (Spinner) findViewById(R.id.spndelrange);
        String[] items = getResources().getStringArray(R.array.delete_claim);
        // The delete spinner's entries come from the delete_claim resource. deleteLoss reads only
        // the selected position, so the resource must list its ranges in the order 0 to 4
        // described for _delLossCriteria.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, items);
        _spnDelete.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);


        // setFilters replaces any filters declared in the layout with this single filter, built
        // with the bounds 1 and 12.
        InputFilter filter = new InputFilterMinMax(1, 12);
        _etTrpRange.setFilters(new InputFilter[]{filter});


        // The view with id TextView64 is cast to a Button and acts as the delete trigger; nothing
        // is deleted until the dialog is confirmed.
        _btnDelLoss = (Button) findViewById(R.id.TextView64);
        _btnDelLoss.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showConfirmDialog();

            }
        });


    }


    /**
     * Hides the soft keyboard for the activity's window. When nothing has focus, a new unattached
     * View stands in, so getWindowToken is never called on null.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) view = new View(activity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Builds a Yes/No dialog with an HTML message. Only Yes starts DeleteLossTask; No just closes
     * the dialog.
     */
    private void showConfirmDialog() {

        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setTitle("Please Confirm");
        builder.setMessage(Html.fromHtml("This action will delete all the claims in the selected time frame from this device." +
                "  Make sure that you have exported all claim data from the device to <b>MICA cloud</b>.  " +
                "Once <B>Yes</B> is clicked, the claim data from the device will be deleted permanently."));


        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An AsyncTask instance can run only once, so each confirmation creates a new
                // task. The string argument is not read by doInBackground.
                new DeleteLossTask().execute("");

            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * Turns the spinner position into a delete call. Positions 0 to 3 become a cutoff date; 4
     * deletes everything. Any other position, such as INVALID_POSITION when nothing is selected,
     * does nothing. It is called from doInBackground, so it runs off the UI thread.
     */
    private void deleteLoss() {

        int selectedIdx = _spnDelete.getSelectedItemPosition();
        if (selectedIdx == 0 || selectedIdx == 1 || selectedIdx == 2 || selectedIdx == 3) {
            Date date = getDate(selectedIdx);
            deleteLoss(date);

        } else if (selectedIdx == 4) {
            deleteAllLoss();
        }


    }

    /**
     * Deletes the losses that match the supervisor's franchises, primary account and a cutoff date
     * formatted as year-month-day. The franchise part is built as a quoted, comma-separated list
     * for GenericDAO.getLoss.
     */
    private void deleteLoss(Date date) {
        String primaryFranchise = SupervisorInfo.supervisor_franchise;
        String supervisorFranList = SupervisorInfo.supervisor_fran_list;

        String franQuery;
        // With no franchise list, only the primary franchise is used, for example "'F1'".
        if (StringUtil.isEmpty(supervisorFranList)) {
            franQuery = "'" + primaryFranchise + "'";
        } else {
            // A list without commas is quoted whole: "F2" becomes "'F2'".
            if (!supervisorFranList.contains(",")) {
                franQuery = "'" + supervisorFranList + "'";
            } else {
                // Each token is quoted and followed by a comma, and the last comma is cut off.
                // "A,B" builds "'A','B'," and ends as "'A','B'". StringTokenizer skips empty
                // tokens, so "A,,B" gives the same result.
                StringTokenizer toke = new StringTokenizer(supervisorFranList, ",");
                String s = "";
                StringBuilder builder = new StringBuilder();
                while (toke.hasMoreElements()) {
                    s = toke.nextToken();

                    builder.append("'" + s + "',");
                }

                String temp = builder.toString();
                franQuery = temp.substring(0, temp.length() - 1);
            }
        }

        String primaryacct = SupervisorInfo.supervisor_pri_acct_cd;
        String dt = DateUtil.formatToYmdDate(date);

        try {
            List<Loss> losses = GenericDAO.getLoss(franQuery, primaryacct, dt);
            // deleteLossInfo takes no argument, so the target id is put in the shared
            // CachedInfo._lossId just before each call. A throwable ends the loop, and the losses
            // after it are left in place.
            for (Loss loss : losses) {
                CachedInfo._lossId = loss.get_guid_tx();
                LossHomeActivity.deleteLossInfo();

            }
        } catch (Throwable t) {

        }
    }

    /**
     * Returns now moved back by the chosen range. For example, position 1 on the 20th gives the
     * 6th of the same month, and position 2 moves one calendar month back. Any other position
     * returns the current time unchanged.
     */
    private Date getDate(int selectedIdx) {
        Calendar calendar = Calendar.getInstance();
        switch (selectedIdx) {
            case 0://past week
                calendar.add(Calendar.DATE, -7);
                break;
            case 1://two weeks
                calendar.add(Calendar.DATE, -14);
                break;
            case 2://one month
                calendar.add(Calendar.MONTH, -1);
                break;
            case 3://two months
                calendar.add(Calendar.MONTH, -2);
                break;

        }
        Date date = new Date(calendar.getTimeInMillis());
        return date;
    }


    /**
     * Deletes every loss that the no-argument GenericDAO.getLoss returns, using the same
     * set-id-then-delete step as the dated delete.
     */
    private void deleteAllLoss() {
        List<Loss> losses = null;
        try {
            losses = GenericDAO.getLoss();
            for (Loss loss : losses) {
                CachedInfo._lossId = loss.get_guid_tx();
                LossHomeActivity.deleteLossInfo();

            }
        } catch (Throwable t) {

        }
    }

    /**
     * Opens an email chooser with a prefilled report of the user name, primary account, franchise
     * and a fixed version string. It attaches the exception log when that file exists. Any
     * throwable is printed and the chooser is not shown.
     */
    private void emailBugReport() {
        Intent actsend;
        try {
            // The log is looked up at the root of external storage under a fixed file name.
            String logPath = Environment.getExternalStorageDirectory() + "/exceptionlog.txt";

            String userInfo = SupervisorInfo.supervisor_name + "\n";
            String adjPhone = SupervisorInfo.supervisor_pri_acct_cd + "\n";
            StringBuilder str = new StringBuilder("Support MICA,\n");
            str.append("1>User Name :" + userInfo);
            str.append("2>Primary Account :" + adjPhone);
            str.append("3>Device Type : Android Phone\n");
            String franchise = SupervisorInfo.supervisor_franchise + "\n";
            str.append("4>Franchise : " + franchise);
            str.append("5>Application Version :16.0.8");

            actsend = new Intent(Intent.ACTION_SEND);
            actsend.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
            actsend.putExtra(Intent.EXTRA_SUBJECT, "Bug report");
            actsend.putExtra(Intent.EXTRA_TEXT, str.toString());
            File file = new File(logPath);
            // The log is attached only when the file exists, as a content URI of the app's FileProvider
            // with leave to read it; otherwise the report is sent without it. The message/rfc822 type
            // limits the chooser to apps that handle email.
            if (file.exists()) {
                actsend.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", file));
                actsend.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            actsend.setType("message/rfc822");
            startActivity(Intent.createChooser(actsend, "Choose an Email client :"));

        } catch (Throwable c) {

            c.printStackTrace();
        }

    }

    /**
     * Html.fromHtml turns the markup into styled spans for the three line item code labels: Axial,
     * Centrifugal and other AM.
     */
    private void setFormmatedMessage() {

        Spanned spanned = Html.fromHtml("For <Font color='green'><B>Axial AM</B></com.fenrotix.font>, use line item code:");
        _tvAxial.setText(spanned);

        Spanned spanned2 = Html.fromHtml("For <Font color='yellow'><B>Centrifugal</B></com.fenrotix.font>, use line item code:");
        _tvCentri.setText(spanned2);

        Spanned spanned3 = Html.fromHtml("For any <com.fenrotix.font color='blue'><B>other  AM</B></com.fenrotix.font>, use line item code:");
        _tvOther.setText(spanned3);

    }

    /**
     * One listener shared by the export and bug report buttons, which are told apart by reference.
     * The export branch only warns when there is no connection; any other button sends the bug
     * report when a connection exists.
     */
    private OnClickListener Button_OnClick = new OnClickListener() {
        public void onClick(View v) {

            Button button = (Button) v;

            if (button == _btnExpDatabase) {
                if (!InetConnectionUtils.isInetConnectionAvailable(SettingsActivity.this)) {
                    Utils.showMessage1(SettingsActivity.this,
                            "Internet connection is not available, retry later");
                }
            } else {
                if (InetConnectionUtils.isInetConnectionAvailable(SettingsActivity.this)) {
                    emailBugReport();
                } else {
                    Utils.showMessage1(SettingsActivity.this,
                            "Internet connection is not available, retry later");
                }
            }
        }
    };

    /**
     * Runs only for the save button: it stores every setting, then returns to the home screen.
     */
    @Override
    public void onClick(View v) {
        saveInfo();
        moveBack();
    }

    private void moveBack() {
        Utils.changeActivity2(this, HomeDrawerActivity.class);
    }

    /**
     * Writes each setting in turn. Each save method catches its own database errors, so a failed
     * write does not stop the ones after it.
     */
    private void saveInfo() {
        saveOrientation();
        saveAmConfig();
        saveOnSiteConfig();
        saveWorkAuthConfig();
        saveDownloadMasterConfig();
        saveDownloadAssignedLossConfig();
        saveImageExportConfig();
        saveCameraConfig();
        saveTripConfig();
        saveImgDelwithLoss();
        saveLossDownloadLimit();
    }

    /**
     * Stores "1" or "0" under IMAGEDELETE from the checkbox. Unlike the image export setting,
     * nothing is started or stopped here.
     */
    private void saveImgDelwithLoss() {
        String type = "IMAGEDELETE";
        String value = "0";
        if (_cbImgDel.isChecked()) {
            value = "1";
        }
        try {
            DBInitializer.getDbHelper();
            Utils.deleteUserConfigRecord(type);
            Utils.createUserConfigurationRecord(type, value);
        } catch (Throwable t) {

        }

        boolean isEnable = "1".equalsIgnoreCase(value);

    }

    /**
     * An empty trip range returns before the delete, so the previously stored TRIPRANGE value is
     * kept rather than cleared.
     */
    private void saveTripConfig() {
        String type = "TRIPRANGE";
        String range = "";
        try {
            range = _etTrpRange.getText().toString();
            if (StringUtil.isEmpty(range)) {
                return;
            }

            DBInitializer.getDbHelper();
            Utils.deleteUserConfigRecord(type);
            Utils.createUserConfigurationRecord(type, range);
        } catch (Throwable t) {

        }
    }

    /**
     * Stores the image export choice, then starts or stops the shared export timer to match. The
     * start or stop runs even when the database write failed.
     */
    private void saveImageExportConfig() {
        String type = "IMAGEUPLOAD";
        String value = "0";
        if (_cbExpImg.isChecked()) {
            value = "1";
        }
        try {
            DBInitializer.getDbHelper();
            Utils.deleteUserConfigRecord(type);
            Utils.createUserConfigurationRecord(type, value);
        } catch (Throwable t) {

        }

        boolean isEnable = "1".equalsIgnoreCase(value);
        if (isEnable) {
            startImageExportService();

        } else {
            stopImageExportService();
        }

    }

    /**
     * Only the Dev radio button is tested, so any other state, including neither button checked,
     * is stored as "APP".
     */
    private void saveCameraConfig() {
        String type = "CAMERATYPE";
        String value = "DEV";
        if (rbCamDev.isChecked()) {
            value = "DEV";
        } else {
            value = "APP";
        }
        try {
            DBInitializer.getDbHelper();
            Utils.deleteUserConfigRecord(type);
            Utils.createUserConfigurationRecord(type, value);
        } catch (Throwable t) {

        }

    }

    /**
     * Starts the repeating export only when no timer exists yet, so saving twice with export on
     * schedules it once. The first run is immediate, then it repeats every 300000 ms. A new sender
     * is built on every call, but it is scheduled only when the timer is created.
     */
    private void startImageExportService() {

        BackgroundImageSender n = new BackgroundImageSender(this, null);
        if (CachedInfo._bgExptTimer == null) {
            CachedInfo._bgExptTimer = new Timer();
            //check every 5 min
            CachedInfo._bgExptTimer.scheduleAtFixedRate(n, 0, 300000);
        }
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and the next
     * start creates a new Timer.
     */
    private void stopImageExportService() {
        if (CachedInfo._bgExptTimer != null) {
            CachedInfo._bgExptTimer.cancel();
            CachedInfo._bgExptTimer = null;
        }
    }

    /**
     * Stores the DWLDMASTER flag, then starts or stops the Utils alarm to match, whether or not
     * the write succeeded.
     */
    private void saveDownloadMasterConfig() {
        String dwldMasterType = "DWLDMASTER";
        String value = "0";
        if (_cbDwldMaster.isChecked()) {
            value = "1";
        }
        try {
            DBInitializer.getDbHelper();
            Utils.deleteUserConfigRecord(dwldMasterType);
            Utils.createUserConfigurationRecord(dwldMasterType, value);
        } catch (Throwable t) {

        }
        boolean isEnable = "1".equalsIgnoreCase(value);
        if (isEnable) {
            startAlarm();

        } else {
            stopAlarm();
        }


    }

    private void startAlarm() {
        Utils.startAlarm(this);
    }

    private void stopAlarm() {
        Utils.stopAlarm(this);
    }

    /**
     * Turns the checkbox into "1" or "0" and writes it through setWorkAuthConfig.
     */
    private void saveWorkAuthConfig() {

        String value = "0";
        if (_cbWorkAuth.isChecked()) {
            value = "1";
        }

        setWorkAuthConfig(value);
    }

    private void saveDownloadAssignedLossConfig() {
    }

    /**
     * Stores the spinner's visible text ("Portrait" or "Landscape"); setOrientation later compares
     * it with "PORTRAIT" ignoring case.
     */
    private void saveOrientation() {

        String orientation = _spinOrientation.getSelectedItem().toString();
        try {
            DBInitializer.getDbHelper();
            Utils.deleteUserConfigRecord("ORIENTATION");
            Utils.createUserConfigurationRecord("ORIENTATION", orientation + "");
        } catch (Throwable t) {

        }

    }


    /**
     * Stores "Axial" or "Centrifugal" as the AM value; setAirMoverSelection reads it back by the
     * same text.
     */
    private void saveAmConfig() {
        String am = _spnAmType.getSelectedItem().toString();
        try {
            DBInitializer.getDbHelper();
            Utils.deleteUserConfigRecord("AM");
            Utils.createUserConfigurationRecord("AM", am + "");
        } catch (Throwable t) {

        }


    }

    private void saveOnSiteConfig() {
        String value = "0";
        if (_cbOnsite.isChecked()) {
            value = "1";
        }
        try {
            DBInitializer.getDbHelper();
            Utils.deleteUserConfigRecord("SHOWONSITE");
            Utils.createUserConfigurationRecord("SHOWONSITE", value + "");
        } catch (Throwable t) {

        }
    }

    /**
     * The field text is stored as it is, even when empty. A stored "0" is shown as 1000 the next
     * time the screen loads.
     */
    private void saveLossDownloadLimit() {
        String value = _etLossDownloadLimit.getText().toString();
        try {
            DBInitializer.getDbHelper();
            Utils.deleteUserConfigRecord("LOSS_DOWNLOAD_LIMIT");
            Utils.createUserConfigurationRecord("LOSS_DOWNLOAD_LIMIT", value);
        } catch (Throwable t) {
        }
    }

    /**
     * The back key goes to the home screen instead of finishing this activity. Other keys return
     * false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            moveBack();
            return true;
        }


        return false;
    }

    /**
     * The helper already sets each adapter on its spinner; the outer setAdapter sets the same
     * adapter again.
     */
    private void setSpinnerAdapter() {

        _spnAmType.setAdapter(setSpinnerAdapter(_spnAmType, spnSpnData));
        _spinOrientation.setAdapter(setSpinnerAdapter(_spinOrientation, spnOrientation));

    }

    /**
     * The drop-down layout is set after setAdapter. That still works, because the adapter reads it
     * only when it builds drop-down views.
     */
    private ArrayAdapter<String> setSpinnerAdapter(Spinner spn, String[] spnData) {

        ArrayAdapter<String> _arrAdapt = new ArrayAdapter<String>(this, R.layout.spinner_text,
                spnData);
        spn.setAdapter(_arrAdapt);
        _arrAdapt.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        return _arrAdapt;
    }

    /**
     * Applies every stored row for the current supervisor in the order returned. If two rows share
     * a type, the later one wins. A null list leaves the defaults from onCreate.
     */
    private void setUserConfigValues() {
        String sql = "SELECT * FROM USERCONFIGURATIONS WHERE USER_ID =?";
        String userId = SupervisorInfo.supervisor_id;
        List<UserConfiguration> configuration = GenericDAO.getConfiguration(sql, new String[]{userId});
        if (configuration != null) {
            for (UserConfiguration config : configuration) {
                String type = config.get_type();
                String value = config.get_value();
                setValues(type, value);
            }
        }
    }

    /**
     * Routes each row to its control by type. Unknown types map to NONE, which has no case, so
     * they are ignored. Types such as URL or DEFDAYS also have no case and change nothing here.
     */
    private void setValues(String type, String value) {

        CONFIGTYPE configtype = conFigType(type);
        switch (configtype) {
            case WORKAUTH:
                if ("1".equalsIgnoreCase(value)) {
                    _cbWorkAuth.setChecked(true);
                } else {
                    _cbWorkAuth.setChecked(false);
                }
                break;
            case AM:
                setAirMoverSelection(value);
                break;
            case ORIENTATION:
                setOrientation(value);
                break;
            case SHOWONSITE:
                setSiteStatus(value);
                break;
            case DWLDMASTER:
                if ("1".equalsIgnoreCase(value)) {
                    _cbDwldMaster.setChecked(true);
                } else {
                    _cbDwldMaster.setChecked(false);
                }
                break;
            case CAMERATYPE:
                selectCameraType(value);
                break;
            case IMAGEUPLOAD:
                if ("1".equalsIgnoreCase(value)) {
                    _cbExpImg.setChecked(true);
                } else {
                    _cbExpImg.setChecked(false);
                }
                break;

            case TRIPRANGE:

                _etTrpRange.setText(value);
                break;
            case IMAGEDELETE:
                if (value.equalsIgnoreCase("1")) {
                    _cbImgDel.setChecked(true);
                } else {
                    _cbImgDel.setChecked(false);
                }
                break;
            case LOSS_DOWNLOAD_LIMIT:
                // A stored "0" is shown as 1000; any other value, such as "250", is shown as it
                // is.
                if (value.equalsIgnoreCase("0")) {
                    value = "1000";
                    _etLossDownloadLimit.setText(value);
                } else {
                    _etLossDownloadLimit.setText(value);
                }
                break;

        }


    }

    /**
     * Only the exact values "APP" and "DEV" change the radio group; any other value leaves it as
     * it was.
     */
    private void selectCameraType(String value) {

        if ("APP".equals(value)) {
            rbCamMica.setChecked(true);
        } else if ("DEV".equals(value)) {
            rbCamDev.setChecked(true);
        }

    }

    /**
     * Returns NONE for any value that is not a constant name. A null value makes valueOf throw,
     * which is caught, so null also gives NONE.
     */
    public CONFIGTYPE conFigType(String value) {
        CONFIGTYPE conFigType = null;
        try {
            conFigType = CONFIGTYPE.valueOf(value);
        } catch (Throwable t) {
        }

        conFigType = (conFigType == null ? CONFIGTYPE.NONE : conFigType);
        return conFigType;
    }

    /**
     * An empty status leaves the checkbox as it was, so the checked default from onCreate remains.
     */
    private void setSiteStatus(String status) {
        if (!StringUtil.isEmpty(status)) {
            if ("1".equalsIgnoreCase(status)) {
                _cbOnsite.setChecked(true);
            } else {
                _cbOnsite.setChecked(false);
            }
        }
    }

    /**
     * "portrait" in any case selects position 0, any other non-empty text selects position 1
     * (Landscape), and an empty value falls back to 0.
     */
    private void setOrientation(String orientation) {
        if (!StringUtil.isEmpty(orientation)) {
            if ("PORTRAIT".equalsIgnoreCase(orientation)) {
                _spinOrientation.setSelection(0);
            } else {
                _spinOrientation.setSelection(1);
            }
        } else {
            _spinOrientation.setSelection(0);
        }
    }

    /**
     * "axial" in any case selects position 0, any other non-empty text selects position 1
     * (Centrifugal), and an empty value falls back to 0.
     */
    private void setAirMoverSelection(String amType) {
        if (!StringUtil.isEmpty(amType)) {
            if ("Axial".equalsIgnoreCase(amType)) {
                _spnAmType.setSelection(0);
            } else {
                _spnAmType.setSelection(1);
            }
        } else {
            _spnAmType.setSelection(0);
        }

    }

    /**
     * Starts a new instance of this screen and finishes the current one, so the settings are read
     * again from the database.
     */
    private void restartApp() {
        Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
        startActivity(i);
        finish();
    }


    /**
     * Deletes the selected losses off the UI thread. onPreExecute and onPostExecute run on the UI
     * thread to show and remove the progress dialog around the work.
     */
    class DeleteLossTask extends AsyncTask<String, Integer, String> {
        ProgressScreenDialog pdlg = null;

        @Override
        public void onPreExecute() {
            try {
                pdlg = new ProgressScreenDialog(SettingsActivity.this, "Deleting Loss(es)");
                pdlg.show();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            deleteLoss();
            return "";
        }


        /**
         * The dialog is dismissed only if it was created. Clearing the field afterwards means a
         * repeated call does nothing.
         */
        public void onPostExecute(String result) {

            try {
                if (pdlg != null) {
                    pdlg.dismiss();
                    pdlg.cancel();
                    pdlg = null;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }


        }


    }

}
