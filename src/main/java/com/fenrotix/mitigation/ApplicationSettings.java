/*
 * A settings tab that loads the user's stored configuration into its controls and writes every
 * setting back when Save is pressed. On creation it inflates the layout and wires the controls. It
 * then gives the spinners their adapters and defaults, reads each configuration row and maps its
 * type through CONFIGTYPE to one control. Saving runs a fixed chain of per-key savers, each
 * replacing the stored record for its key, and some of them also start or stop the shared
 * background image export timer or the download alarm. The same tab deletes stored losses by age
 * in a background task, emails a bug report with the exception log, and starts a patch download.
 */
package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.UserConfiguration;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.ui.event.PatchDownloadHandler;
import com.fenrotix.mitigation.util.BackgroundImageSender;
import com.fenrotix.mitigation.util.BackgroundImageSender_NoS3;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.InputFilterMinMax;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Timer;

/**
 * Registers itself as the click listener for each button it wires, so onClick tells the buttons
 * apart by reference.
 */
public class ApplicationSettings extends Fragment implements View.OnClickListener {

    /**
     * Inflated layout root; initControls looks up every control through it, so it must be set
     * before initControls runs.
     */
    View rootView;
    private RadioButton _rbAxial, _rbCentrifugal, _rbCamApp, _rbCamDev, _rbFar, _rbCel;
    private RadioGroup _rgrpAmType, _rgrpCamType, _rgrpTempType;
    private Button _btnCancel, _btnSave, _btnUpdateProfile, _btnExpDb, _btnSendBugRpt, _btnDelLoss, _btnUpdatePatch;
    private Spinner _spinOrientation, _spinExportResolution, _spnDelCrieteria;
    private EditText _etFreq, _etTrpRange;
    private CheckBox _cbOnsite, _cbWorkAuth, _cbDwldMaster, _cbExpImg, _cbDelImg, _cbDefWallSelected, _cbShowHeader, _cbUploadToS3;

    /**
     * Index 0 is Portrait and index 1 is Landscape; setOrientation selects by these positions,
     * while saveOrientation stores the item text itself.
     */
    private String[] spnOrientation = {"Portrait", "Landscape"};
    /**
     * Stored as the selected position, not the text, so choosing 1600x1200 saves "2"; reordering
     * these entries changes what already saved indexes mean.
     */
    private String[] exportResolutionDisplay = {
            "Maintain original size",
            "2048x1536 (5mp)",
            "1600x1200 (3mp)",
            "1280x960 (2mp)",
            "800*600 (vga)"
    };

    /**
     * Positions 0 to 3 map to cutoffs in getDate and position 4 to deleting every loss, so this
     * order must match both switches.
     */
    private String[] _delLossCriteria = new String[]{"Older than one week", "Older than two weeks", "Older than one month", "Older than two months", "All claims"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.settings, container, false);
        initControls();
        _etTrpRange.setText("8");
        setSpinnerAdapter();
        populateEXportResolutionValues();
        _cbOnsite.setChecked(true);
        setUserConfigValues();
        UIUtils.setActivityBackground(getActivity());
        populateCriteriaSpinner();
        return rootView;
    }

    private void populateCriteriaSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, _delLossCriteria);
        _spnDelCrieteria.setAdapter(adapter);

        adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        // Defaults to position 1, a two-week cutoff, so an untouched spinner deletes losses older
        // than fourteen days.
        _spnDelCrieteria.setSelection(1);
    }

    private void populateEXportResolutionValues() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, exportResolutionDisplay);
        adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        _spinExportResolution.setAdapter(adapter);
    }

    /**
     * Replaces the WORKAUTH record with val, "1" or "0". Any error is swallowed, so a failed
     * delete also skips the create.
     */
    private void setWorkAuthConfig(String val) {
        try {
            DBInitializer.getDbHelper();
            Utils.deleteUserConfigRecord("WORKAUTH");
            Utils.createUserConfigurationRecord("WORKAUTH", val);
        } catch (Throwable t) {
        } finally {
            GenericDAO.closeCursor(null);
        }
    }

    private void initControls() {
        _spinOrientation = (Spinner) rootView.findViewById(R.id.spinorientation);
        _cbOnsite = (CheckBox) rootView.findViewById(R.id.checkBox1);
        _btnSave = (Button) rootView.findViewById(R.id.save);
        // settings.xml, shared with the drawer's SettingsActivity, starts gone the group of views from this Save to
        // Upload To S3, which only this tab uses.
        ((View) _btnSave.getParent()).setVisibility(View.VISIBLE);
        _btnSave.setOnClickListener(this);

        _btnUpdateProfile = (Button) rootView.findViewById(R.id.buttonApply);
        _btnUpdateProfile.setOnClickListener(this);

        _cbWorkAuth = (CheckBox) rootView.findViewById(R.id.checkBox2);
        _cbDwldMaster = (CheckBox) rootView.findViewById(R.id.checkBox3);
        _cbDefWallSelected = (CheckBox) rootView.findViewById(R.id.checkBoxDefWall);

        _rgrpAmType = (RadioGroup) rootView.findViewById(R.id.radioGroup1);
        _rbAxial = (RadioButton) rootView.findViewById(R.id.radioAxial);
        _rbCentrifugal = (RadioButton) rootView.findViewById(R.id.radioCentrifugal);

        _btnExpDb = (Button) rootView.findViewById(R.id.buttonExpDb);
        _btnExpDb.setOnClickListener(this);

        _btnSendBugRpt = (Button) rootView.findViewById(R.id.buttonSendBugRpt);
        _btnSendBugRpt.setOnClickListener(this);

        // image export settings
        _cbExpImg = (CheckBox) rootView.findViewById(R.id.checkBoxExpImg);
        _cbDelImg = (CheckBox) rootView.findViewById(R.id.checkBoxDelImg);
        _spinExportResolution = (Spinner) rootView.findViewById(R.id.spinnerDc);

        _btnUpdatePatch = (Button) rootView.findViewById(R.id.buttonPath);
        _btnUpdatePatch.setOnClickListener(this);

        _etFreq = (EditText) rootView.findViewById(R.id.editTextFreq);
        _spnDelCrieteria = (Spinner) rootView.findViewById(R.id.spindelcrieteria);
        _btnDelLoss = (Button) rootView.findViewById(R.id.done);
        _btnDelLoss.setOnClickListener(this);

        _rgrpCamType = (RadioGroup) rootView.findViewById(R.id.radioGroupCamType);
        _rgrpTempType = (RadioGroup) rootView.findViewById(R.id.radioGroupTemp);
        _rbCamApp = (RadioButton) rootView.findViewById(R.id.radioMica);
        _rbCamDev = (RadioButton) rootView.findViewById(R.id.radioDevice);
        _rbFar = (RadioButton) rootView.findViewById(R.id.radioButtonF);
        _rbCel = (RadioButton) rootView.findViewById(R.id.radioButtonC);
        _cbShowHeader = (CheckBox) rootView.findViewById(R.id.checkBoxShowHeader);

        _etTrpRange = (EditText) rootView.findViewById(R.id.editTextTrpRange);
        // Keeps typed trip range values within 1 to 12; the default of 8 set in onCreateView lies
        // inside that range.
        InputFilterMinMax inF = new InputFilterMinMax(1.0F, 12.0F);
        _etTrpRange.setFilters(new InputFilter[]{inF});

        // Select-all on focus lets a newly typed number replace the old one in a single entry.
        _etTrpRange.setSelectAllOnFocus(true);
        _etFreq.setSelectAllOnFocus(true);
        _cbUploadToS3 = (CheckBox) rootView.findViewById(R.id.checkBoxUploadToS3);
    }

    @Override
    public void onClick(View v) {
        if (v == _btnCancel) {
            moveBack();
        } else if (v == _btnDelLoss) {
            showConfirmDialog();
        } else if (v == _btnUpdateProfile) {
            // no action
        } else if (v == _btnExpDb) {
            // no action
        } else if (v == _btnSendBugRpt) {
            // The report is only built when a connection exists; otherwise the user is told to
            // retry.
            if (InetConnectionUtils.isInetConnectionAvailable(getActivity())) {
                emailBugReport();
            } else {
                Utils.showToast(getActivity(), "Internet connection is not available, retry later");
            }
        } else if (v == _btnUpdatePatch) {
            downloadUpdatePatch();
        } else {
            saveInfo();
            moveBack();
        }
    }

    /**
     * Deletion starts only from Yes; No has an empty handler, and the dialog closes on either
     * button.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Please Confirm");
        builder.setMessage(Html.fromHtml("This action will delete all the claims in the selected time frame from this device.  Make sure that you have exported all claim data from the device to <b>MICA cloud</b>.  Once <B>Yes</B> is clicked, the claim data from the device will be deleted permanently."));

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new DeleteLossTask().execute("");
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Shows a progress dialog on the UI thread, runs deleteLoss off it, then dismisses the dialog.
     * The execute argument and the result are unused, and dialog errors are only printed.
     */
    class DeleteLossTask extends AsyncTask<String, Integer, String> {
        ProgressScreenDialog pdlg = null;

        @Override
        public void onPreExecute() {
            try {
                pdlg = new ProgressScreenDialog(getActivity(), "Deleting Loss(es)");
                pdlg.show();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            deleteLoss();
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            try {
                if (pdlg != null) {
                    pdlg.dismiss();
                    pdlg.cancel();
                    pdlg = null;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Position 0 to 3 deletes losses before a cutoff date from getDate, and position 4 deletes
     * every loss. Any other position, such as none selected, deletes nothing.
     */
    private void deleteLoss() {
        int selectedItem = _spnDelCrieteria.getSelectedItemPosition();
        switch (selectedItem) {
            case 1:
            case 0:
            case 2:
            case 3:
                Date date = getDate(selectedItem);
                deleteLoss(date);
                break;
            case 4:
                deleteAllLoss();
                break;
        }
    }

    /**
     * Builds a quoted, comma-separated franchise list for GenericDAO.getLoss. An empty list falls
     * back to the single franchise code, one value is quoted as is, and several are split on
     * commas. For example, "A,B" becomes 'A','B' once the trailing comma is trimmed;
     * StringTokenizer skips empty tokens, so "A,,B" gives the same result.
     */
    private void deleteLoss(Date d) {
        String franCode = SupervisorInfo.supervisor_franchise;

        String ffl = SupervisorInfo.supervisor_fran_list;
        String franchiseAcctlist = "";

        if (StringUtil.isEmpty(ffl)) {
            franchiseAcctlist = "'" + franCode + "'";
        } else if (!ffl.contains(",")) {
            franchiseAcctlist = "'" + ffl + "'";
        } else {
            StringBuilder sb = new StringBuilder();
            StringTokenizer st = new StringTokenizer(ffl, ",");
            while (st.hasMoreElements()) {
                sb.append("'" + st.nextToken() + "',");
            }
            franchiseAcctlist = sb.toString();
            franchiseAcctlist = franchiseAcctlist.substring(0, franchiseAcctlist.length() - 1);
        }
        String accCode = SupervisorInfo.supervisor_pri_acct_cd;
        // The cutoff goes to the query as a year-month-day string made by DateUtil.
        String dt = DateUtil.formatToYmdDate(d);

        try {
            // Each loss id is stored under LOSSID right before deleteLossInfo, which takes no id,
            // so the two calls must stay paired in this order. Any failure ends the loop silently
            // and leaves the remaining losses in place.
            for (Loss l : GenericDAO.getLoss(franchiseAcctlist, accCode, dt)) {
                Utils.setKeyValue("LOSSID", l.get_guid_tx());
                Utils.deleteLossInfo(true);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Counts back from now by 7 or 14 days, or by 1 or 2 calendar months; position 4 matches no
     * case and returns the current time. Month steps follow Calendar rules, so one month back from
     * March 31 lands on the last day of February.
     */
    private Date getDate(int selectedItem) {
        Calendar calendar = Calendar.getInstance();
        switch (selectedItem) {
            case 0:
                calendar.add(Calendar.DATE, -7);
                break;
            case 1:
                calendar.add(Calendar.DATE, -14);
                break;
            case 2:
                calendar.add(Calendar.MONTH, -1);
                break;
            case 3:
                calendar.add(Calendar.MONTH, -2);
                break;
        }
        return new Date(calendar.getTimeInMillis());
    }

    /**
     * Uses the same LOSSID-then-delete pairing as the dated delete, over every loss
     * GenericDAO.getLoss returns, but passes false to deleteLossInfo.
     */
    private void deleteAllLoss() {
        try {
            for (Loss l : GenericDAO.getLoss()) {
                Utils.setKeyValue("LOSSID", l.get_guid_tx());
                Utils.deleteLossInfo(false);
            }
        } catch (Throwable t) {
        }
    }

    private void downloadUpdatePatch() {
        // PatchDownloadHandler receives this fragment and is started with an empty argument.
        new PatchDownloadHandler(this).execute("");
    }

    /**
     * Builds a send intent from the supervisor's name, primary account and franchise. Each value
     * ends in a newline, so the numbered items fall on separate lines. The exception log from
     * external storage is attached only when that file exists.
     */
    private void emailBugReport() {
        try {
            String filePath = Environment.getExternalStorageDirectory() + "/exceptionlog.txt";
            String uName = SupervisorInfo.supervisor_name + "\n";
            String pAcctCd = SupervisorInfo.supervisor_pri_acct_cd + "\n";
            String fCode = SupervisorInfo.supervisor_franchise + "\n";
            String body = "Support MICA,\n1>User Name :" + uName + "2>Primary Account :"
                    + pAcctCd + "3>Device Type : Android Tablet\n4>Location : " + fCode
                    + "5>Application Version :" + "21.0";
            Intent itt = new Intent(Intent.ACTION_SEND);
            String[] receiver = {"help@support.example"}; // the TO field of the email

            itt.putExtra(Intent.EXTRA_EMAIL, receiver);
            // set the Subject.

            itt.putExtra(Intent.EXTRA_SUBJECT, "Bug report");
            itt.putExtra(Intent.EXTRA_TEXT, body);
            File f = new File(filePath);
            if (f.exists()) {
                // set the attachment: a content URI of the app's FileProvider, with leave to read it, as
                // Android 7 and later refuse to hand another app a file URI.
                itt.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", f));
                itt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // The message/rfc822 type limits the chooser to apps that handle email; any failure
            // here, such as no matching app, is only printed.
            itt.setType("message/rfc822");
            startActivity(Intent.createChooser(itt, "Choose an Email client :"));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns to the first tab; the host activity must be a TabsFragmentActivity or the cast
     * fails.
     */
    private void moveBack() {
        ((TabsFragmentActivity) getActivity()).mTabHost.setCurrentTab(0);
    }

    /**
     * Runs each saver in turn, and each one catches its own storage errors, so one failing key
     * does not stop the rest. Image export ends up in the state set by saveImageDelConfig, which
     * runs after saveImageExportConfig and restarts or stops the same timer.
     */
    private void saveInfo() {
        saveOrientation();
        saveAmConfig();
        saveOnSiteConfig();
        saveWorkAuthConfig();
        saveDownloadMasterConfig();
        saveDownloadAssignedLossConfig();
        saveImageExportConfig();
        saveImageDelConfig();
        saveImageResolutionConfig();
        saveInactiveIntervalFreq();
        saveCamConfig();
        saveHeaderCongigValue();
        saveTripConfig();
        saveUploadToS3Config();
        saveTempConfig();
    }

    /**
     * Stores "F" only when Fahrenheit is checked and "C" otherwise, even when neither is checked;
     * loading, in contrast, reads an empty value as F.
     */
    private void saveTempConfig() {
        String inte = "C";
        int rId = _rgrpTempType.getCheckedRadioButtonId();
        if (rId == R.id.radioButtonF) {
            inte = "F";
        }

        try {
            Utils.deleteUserConfigRecord("TemperatureMeasurementSystem");
            Utils.createUserConfigurationRecord("TemperatureMeasurementSystem", inte);
        } catch (Throwable t) {
        }
    }

    /**
     * Stores "1" or "0"; startImageExportService reads the checkbox itself, so running this after
     * the image savers does not change which sender is chosen.
     */
    private void saveUploadToS3Config() {
        String val = "0";
        if (_cbUploadToS3.isChecked()) {
            val = "1";
        }
        try {
            Utils.deleteUserConfigRecord("UPLOADTOS3");
            Utils.createUserConfigurationRecord("UPLOADTOS3", val);
        } catch (Throwable t) {
        }
    }

    /**
     * An empty field leaves the stored TRIPRANGE as it was; otherwise the text, already held to 1
     * to 12 by the input filter, replaces it.
     */
    private void saveTripConfig() {
        if (!StringUtil.isEmpty(_etTrpRange.getText().toString())) {
            try {
                Utils.deleteUserConfigRecord("TRIPRANGE");
                Utils.createUserConfigurationRecord("TRIPRANGE", "" + _etTrpRange.getText().toString());
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Follows the same skip-on-empty rule as trip range, but FREQ has no range filter on its
     * field.
     */
    private void saveInactiveIntervalFreq() {
        if (!StringUtil.isEmpty(_etFreq.getText().toString())) {
            try {
                Utils.deleteUserConfigRecord("FREQ");
                Utils.createUserConfigurationRecord("FREQ", "" + _etFreq.getText().toString());
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Stores the spinner position as text, for example "0" for original size; setValues parses it
     * back with Integer.parseInt.
     */
    private void saveImageResolutionConfig() {
        int selectedIndex = _spinExportResolution.getSelectedItemPosition();

        try {
            Utils.deleteUserConfigRecord("EXPORTRESOLUTION");
            Utils.createUserConfigurationRecord("EXPORTRESOLUTION", "" + selectedIndex);
        } catch (Throwable t) {
        }
    }

    /**
     * Stores the export flag, then starts the timer when it is checked and stops it otherwise;
     * saveImageDelConfig runs next and decides the final state.
     */
    private void saveImageExportConfig() {
        String val = "0";
        if (_cbExpImg.isChecked()) {
            val = "1";
        }
        try {
            Utils.deleteUserConfigRecord("IMAGEUPLOAD");
            Utils.createUserConfigurationRecord("IMAGEUPLOAD", val);
        } catch (Throwable t) {
        }

        if ("1".equalsIgnoreCase(val)) {
            startImageExportService();
        } else {
            stopImageExportService();
        }
    }

    /**
     * Keeps the timer running when either deleting or exporting images is on, and stops it only
     * when both boxes are clear. Example: export off and delete on still starts it.
     */
    private void saveImageDelConfig() {
        String val = "0";
        if (_cbDelImg.isChecked()) {
            val = "1";
        }
        try {
            Utils.deleteUserConfigRecord("IMAGEDELETE");
            Utils.createUserConfigurationRecord("IMAGEDELETE", val);
        } catch (Throwable t) {
        }

        if ("1".equalsIgnoreCase(val) || _cbExpImg.isChecked()) {
            startImageExportService();
        } else {
            stopImageExportService();
        }
    }

    /**
     * The timer lives in the static CachedInfo field, so it outlives this fragment and is shared
     * with any other code that uses that field. Because of the stop call below, the null check
     * always passes and each save builds a fresh timer.
     */
    private void startImageExportService() {
        // always restart the background timer so the current upload setting is used
        stopImageExportService();
        if (CachedInfo._bgExptTimer == null) {
            if (_cbUploadToS3.isChecked()) {
                BackgroundImageSender ti = new BackgroundImageSender(getActivity(), null);
                CachedInfo._bgExptTimer = new Timer();
                // A delay of 0 runs the first send at once, and 300000 ms repeats it every five
                // minutes.
                CachedInfo._bgExptTimer.scheduleAtFixedRate(ti, 0L, 300000L);
            } else {
                BackgroundImageSender_NoS3 ti = new BackgroundImageSender_NoS3(getActivity(), null);
                CachedInfo._bgExptTimer = new Timer();
                CachedInfo._bgExptTimer.scheduleAtFixedRate(ti, 0L, 300000L);
            }
        }
    }

    /**
     * Does nothing when no timer is set, so callers need not check first.
     */
    private void stopImageExportService() {
        if (CachedInfo._bgExptTimer != null) {
            CachedInfo._bgExptTimer.cancel();
            CachedInfo._bgExptTimer = null;
        }
    }

    /**
     * Stores the flag and starts or stops the download alarm through Utils to match it.
     */
    private void saveDownloadMasterConfig() {
        String val = "0";
        if (_cbDwldMaster.isChecked()) {
            val = "1";
        }
        try {
            Utils.deleteUserConfigRecord("DWLDMASTER");
            Utils.createUserConfigurationRecord("DWLDMASTER", val);
        } catch (Throwable t) {
        }

        if ("1".equalsIgnoreCase(val)) {
            startAlarm();
        } else {
            stopAlarm();
        }
    }

    /**
     * Stores the default-wall checkbox as DEFWALLMAT, "1" or "0"; unlike the image and master
     * savers, it starts or stops nothing.
     */
    private void saveDownloadAssignedLossConfig() {
        String val = "0";
        if (_cbDefWallSelected.isChecked()) {
            val = "1";
        }
        try {
            Utils.deleteUserConfigRecord("DEFWALLMAT");
            Utils.createUserConfigurationRecord("DEFWALLMAT", val);
        } catch (Throwable t) {
        }

    }

    private void startAlarm() {
        Utils.startAlarm(getActivity());
    }

    private void stopAlarm() {
        Utils.stopAlarm(getActivity());
    }

    /**
     * Writes through setWorkAuthConfig, which does the same delete-then-create as the other
     * savers.
     */
    private void saveWorkAuthConfig() {
        String val = "0";
        if (_cbWorkAuth.isChecked()) {
            val = "1";
        }
        setWorkAuthConfig(val);
    }

    /**
     * Stores the selected item text, "Portrait" or "Landscape"; setOrientation later matches it
     * without regard to case.
     */
    private void saveOrientation() {
        String val = _spinOrientation.getSelectedItem().toString();
        try {
            Utils.deleteUserConfigRecord("ORIENTATION");
            Utils.createUserConfigurationRecord("ORIENTATION", String.valueOf(val));
        } catch (Throwable t) {
        }
    }

    /**
     * Stores "Axial" only for the Axial button; anything else, including no selection, saves
     * "Centrifugal".
     */
    private void saveAmConfig() {
        String val = "Centrifugal";
        int rId = _rgrpAmType.getCheckedRadioButtonId();
        if (rId == R.id.radioAxial) {
            val = "Axial";
        }

        try {
            Utils.deleteUserConfigRecord("AM");
            Utils.createUserConfigurationRecord("AM", val);
        } catch (Throwable t) {
        }
    }

    /**
     * Stores "APP" for the radioMica button and "DEV" for any other state.
     */
    private void saveCamConfig() {
        String val = "DEV";
        int rId = _rgrpCamType.getCheckedRadioButtonId();
        if (rId == R.id.radioMica) {
            val = "APP";
        }

        try {
            Utils.deleteUserConfigRecord("CAMERATYPE");
            Utils.createUserConfigurationRecord("CAMERATYPE", val);
        } catch (Throwable t) {
        }
    }

    /**
     * Stores "1" when the header box is checked, else "0".
     */
    private void saveHeaderCongigValue() {
        String val = "0";
        if (_cbShowHeader.isChecked()) {
            val = "1";
        }
        try {
            Utils.deleteUserConfigRecord("SHOWHEADER");
            Utils.createUserConfigurationRecord("SHOWHEADER", val);
        } catch (Throwable t) {
        }
    }

    /**
     * Stores the on-site box as SHOWONSITE; the box starts checked in onCreateView unless a stored
     * value unchecks it.
     */
    private void saveOnSiteConfig() {
        String val = "0";
        if (_cbOnsite.isChecked()) {
            val = "1";
        }
        try {
            Utils.deleteUserConfigRecord("SHOWONSITE");
            Utils.createUserConfigurationRecord("SHOWONSITE", val);
        } catch (Throwable t) {
        }
    }

    /**
     * The back key returns to the first tab and reports the key as consumed; every other key
     * returns false, leaving it unconsumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            moveBack();
            return true;
        } else {
            return false;
        }
    }

    private void setSpinnerAdapter() {
        Spinner spinner = _spinOrientation;
        spinner.setAdapter(setSpinnerAdapter(spinner, spnOrientation));
    }

    /**
     * Attaches the adapter to the spinner and also returns it; the drop-down layout set after
     * attaching still applies when the list opens.
     */
    private ArrayAdapter<String> setSpinnerAdapter(Spinner spinner, String[] sourceArr) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, sourceArr);
        spinner.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        return adapter;
    }

    /**
     * Applies each configuration row the query returns and skips rows without a type. If a type
     * repeats, the last row wins, because each row simply sets its control.
     */
    private void setUserConfigValues() {
        String selectSQL = "SELECT * FROM USERCONFIGURATIONS WHERE USER_ID = ?";
        ArrayList<UserConfiguration> list = GenericDAO.getConfiguration(selectSQL);
        // if values are found then set the values on the control.
        if (list != null) {
            for (UserConfiguration uc : list) {
                if (StringUtil.isEmpty(uc.get_type()))
                    continue;
                setValues(uc.get_type(), uc);
            }
        }
    }

    /**
     * Maps the stored type to one control; types with no case here, and unknown ones mapped to
     * NONE, change nothing. The flag keys check only for "1", so "0", an empty value or any other
     * text clears the box.
     */
    private void setValues(String type, UserConfiguration uc) {
        CONFIGTYPE configType = conFigType(type);
        switch (configType) {
            case ORIENTATION:
                setOrientation(uc.get_value());
                break;
            case SHOWONSITE:
                setSiteStatus(uc.get_value());
                break;
            case AM:
                setAirMoverSelection(uc.get_value());
                break;
            case WORKAUTH:
                if ("1".equalsIgnoreCase(uc.get_value())) {
                    _cbWorkAuth.setChecked(true);
                } else {
                    _cbWorkAuth.setChecked(false);
                }
                break;
            case DWLDMASTER:
                if ("1".equalsIgnoreCase(uc.get_value())) {
                    _cbDwldMaster.setChecked(true);
                } else {
                    _cbDwldMaster.setChecked(false);
                }
                break;
            case IMAGEUPLOAD:
                if ("1".equalsIgnoreCase(uc.get_value())) {
                    _cbExpImg.setChecked(true);
                } else {
                    _cbExpImg.setChecked(false);
                }
                break;
            case IMAGEDELETE:
                if ("1".equalsIgnoreCase(uc.get_value())) {
                    _cbDelImg.setChecked(true);
                } else {
                    _cbDelImg.setChecked(false);
                }
                break;
            case EXPORTRESOLUTION:
                setExportResolutionIndex();
                try {
                    // A value that is not a number is ignored, leaving the spinner on its current
                    // item.
                    int index = Integer.parseInt(uc.get_value());
                    _spinExportResolution.setSelection(index);
                } catch (Exception e) {
                    //fail silently
                }
                break;
            case DEFWALLMAT:
                if ("1".equalsIgnoreCase(uc.get_value())) {
                    _cbDefWallSelected.setChecked(true);
                } else {
                    _cbDefWallSelected.setChecked(false);
                }
                break;
            case FREQ:
                _etFreq.setText(uc.get_value());
                break;
            case CAMERATYPE:
                setDeviceTypeSelection(uc.get_value());
                break;
            case SHOWHEADER:
                setShowHeaderSelection(uc.get_value());
                break;
            case TRIPRANGE:
                _etTrpRange.setText(uc.get_value());
                break;
            case UPLOADTOS3:
                if ("1".equalsIgnoreCase(uc.get_value())) {
                    _cbUploadToS3.setChecked(true);
                } else {
                    _cbUploadToS3.setChecked(false);
                }
                break;
            case TemperatureMeasurementSystem:
                // An empty stored value counts as Fahrenheit, and any value other than F selects
                // Celsius.
                String sts = uc.get_value();
                if (StringUtil.isEmpty(sts)) {
                    sts = "F";
                }
                if ("F".equalsIgnoreCase(sts)) {
                    _rbFar.setChecked(true);
                } else {
                    _rbCel.setChecked(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses Enum.valueOf, which is case-sensitive, so "showonsite" maps to NONE rather than
     * SHOWONSITE.
     */
    public CONFIGTYPE conFigType(String type) {
        CONFIGTYPE result;
        try {
            result = CONFIGTYPE.valueOf(type);
        } catch (IllegalArgumentException e) {
            result = null;
        }
        if (result == null)
            result = CONFIGTYPE.NONE;
        return result;
    }

    /**
     * An empty value leaves the box as it is, which is checked by default from onCreateView.
     */
    private void setSiteStatus(String val) {
        if (!StringUtil.isEmpty(val)) {
            if ("1".equalsIgnoreCase(val)) {
                _cbOnsite.setChecked(true);
            } else {
                _cbOnsite.setChecked(false);
            }
        }
    }

    /**
     * An empty value selects Portrait; any non-empty value other than PORTRAIT selects Landscape.
     */
    private void setOrientation(String val) {
        if (!StringUtil.isEmpty(val)) {
            if ("PORTRAIT".equalsIgnoreCase(val)) {
                _spinOrientation.setSelection(0);
            } else {
                _spinOrientation.setSelection(1);
            }
        } else {
            _spinOrientation.setSelection(0);
        }
    }

    /**
     * An empty value picks Axial, while saving with nothing checked stores Centrifugal.
     */
    private void setAirMoverSelection(String val) {
        if (!StringUtil.isEmpty(val)) {
            if ("Axial".equalsIgnoreCase(val)) {
                _rbAxial.setChecked(true);
            } else {
                _rbCentrifugal.setChecked(true);
            }
        } else {
            _rbAxial.setChecked(true);
        }
    }

    /**
     * An empty value picks the radioMica button, the one saved as "APP"; any other value picks the
     * device button.
     */
    private void setDeviceTypeSelection(String val) {
        if (!StringUtil.isEmpty(val)) {
            if ("APP".equalsIgnoreCase(val)) {
                _rbCamApp.setChecked(true);
            } else {
                _rbCamDev.setChecked(true);
            }
        } else {
            _rbCamApp.setChecked(true);
        }
    }

    /**
     * Only "1" checks the header box; a null or empty value leaves it unchecked.
     */
    private void setShowHeaderSelection(String val) {
        if ("1".equalsIgnoreCase(val)) {
            _cbShowHeader.setChecked(true);
        } else {
            _cbShowHeader.setChecked(false);
        }
    }

    private String exportDatbase(String fName) {
        return "";
    }

    private void setExportResolutionIndex() {
    }

    /**
     * Constant names must equal the stored type strings exactly, including mixed-case ones such as
     * TemperatureMeasurementSystem, because conFigType looks them up by name; NONE is the fallback
     * for unmatched types.
     */
    private enum CONFIGTYPE {
        URL,
        LOSSDOWNLOADDATE,
        SHOWONSITE,
        AM,
        ORIENTATION,
        WORKAUTH,
        DWLDMASTER,
        DWLDLOSS,
        MASTERDWLDTIME,
        DEFWALLMAT,
        LICENSE,
        IMAGEUPLOAD,
        FLASHMODE,
        EXPORTRESOLUTION,
        FREQ,
        IMAGEDELETE, CAMERATYPE, SHOWHEADER, TRIPRANGE, MaxVideoLimit, UPLOADTOS3, UserLogoUrl, TemperatureMeasurementSystem,
        NONE,
        REPORTURL;
    }
}
