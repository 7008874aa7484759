package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.DryLogDetail;
import com.fenrotix.mitigation.beans.DryMoistureContent;
import com.fenrotix.mitigation.beans.DryPsychroReadingDetails;
import com.fenrotix.mitigation.beans.IPopupFragment;
import com.fenrotix.mitigation.beans.MoistureReading;
import com.fenrotix.mitigation.beans.MoisturetureReadingLayoutContainer;
import com.fenrotix.mitigation.beans.PsyChrometricAddReadingContainer;
import com.fenrotix.mitigation.beans.PsychrometricReadingContainer;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.IKeyboardListener;
import com.fenrotix.mitigation.util.NumericTextBox;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class GridReadingFragment extends Fragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, Runnable,
        IKeyboardListener, IPopupFragment, TextWatcher {

    public Activity parent;
    View RootView;
    private LinearLayout _lnMoisTripControlLayout, _lnmoisgridtoppanel;
    Button _btnNewReading, _btnReading;
    public Button _btnShowPsyRead, _btnAddPsyRead;
    DateTimePopup _datePickerControl, _datePickerControl_MM;
    private TableRow _trMfunPanel, trMidPanel;
    public int PADDREADINGS = 1;
    private Spinner _spinMatUnit;
    private LinearLayout lnGLogs, lnShowMoistureReading, lnGMoisMap,
            lnAddReading, lnAddPsyReading, lnShowMoistureMapView,
            lnShowPsyReadings, lnNewReading;
    private LinearLayout lnGIReading, lnAddReadHeader, lnTitleBar, lnReadDate;
    private String areaId;
    private DisplayMetrics dm;
    private LinearLayout lnMoistureSavePanel;
    ArrayList<MoistureReading> alMoisRead;
    ArrayList<DryArea> alDArea;
    private ArrayList<TableRow> alTableRowDataInput;
    private ArrayList<CheckBox> alCBoxNPMreading, alChkBoxWSheets;
    private Button[] tripControl;
    private Button _btnAnnotate;
    private ArrayList<NumericTextBox> alEditText;

    private int MANNOTATE = 4;
    private EditText _etCalTime, _etMrCalTime;
    MoisturetureReadingLayoutContainer _moistureReadingContainer;
    PsychrometricReadingContainer _psyReadingContainer;

    public void savePsyLogsData(boolean showMsg, boolean inRange) {

        // Nothing is saved unless the psychrometric container reports unsaved edits. A clean form
        // returns here without any toast.
        if (!PsychrometricAddReadingContainer().Dirty())
            return;

        final EditText et = PickerTextControl();

        String dv = et.getText().toString();
        // An empty date text is passed on unchanged. Only a non-empty value is parsed and
        // rewritten in 24-hour form before the range check and save.
        if (!StringUtil.isEmpty(dv))
            dv = DateUtil.formatTo24Hours(DateUtil.convertToDate(dv));

        // The time is checked against the BACKDATE/TRIPSLA window. Inside it, the reading is saved
        // with an empty comment.
        boolean bFlag = isTimeInRange(dv, "BACKDATE", "TRIPSLA");
        if (bFlag) {
            if (PsychrometricAddReadingContainer().Dirty()
                    && PsychrometricAddReadingContainer().save(dv, "")) {
                showReadings();
                Utils.setOsLogTabImage(getActivity());
                Utils.setReadingsTabImage(getActivity());
                Utils.setMrTabImage(getActivity());
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                resetPsyContainer();
                if (showMsg)
                    Utils.showToast(getActivity(), "Data Saved.");

            }
        } else if (inRange) {

            if (PsychrometricAddReadingContainer().Dirty()
                    && PsychrometricAddReadingContainer().save(dv, "")) {
                showReadings();
                Utils.setOsLogTabImage(getActivity());
                Utils.setReadingsTabImage(getActivity());
                Utils.setMrTabImage(getActivity());
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                resetPsyContainer();
                if (showMsg)
                    Utils.showToast(getActivity(), "Data Saved.");

            }
        } else {
            // If a comment was already stored for this date it is reused, so the user is asked
            // only once per date. Otherwise the popup collects it, and saving happens from its
            // button.
            String cmt = Utils.getTripComments(dv);
            if (StringUtil.isEmpty(cmt)) {
                showCommentPopup(true, dv);
            } else {
                if (PsychrometricAddReadingContainer().save(dv, cmt)) {
                    showReadings();
                    Utils.setOsLogTabImage(getActivity());
                    Utils.setReadingsTabImage(getActivity());
                    Utils.setMrTabImage(getActivity());
                    Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                    resetPsyContainer();
                    if (showMsg)
                        Utils.showToast(getActivity(), "Data Saved.");
                    return;
                }
            }
        }
    }

    /**
     * Collects the comment needed to save an out-of-window reading. ispsy picks the psychrometric
     * container (true) or the moisture container (false) for the save.
     */
    private void showCommentPopup(boolean ispsy, final String date) {
        final String isNoteRequired = GenericDAO.getTripRangeNoteRequired(
                "BACKDATE", "TRIPSLA");
        final Dialog triptimecomment = new Dialog(getActivity());
        triptimecomment.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        triptimecomment.setContentView(R.layout.triptimecommentpopup);
        final EditText edittext = (EditText) triptimecomment
                .findViewById(R.id.editText1);
        final Button btnEdit = (Button) triptimecomment
                .findViewById(R.id.imageView2);
        FrameLayout.LayoutParams param = null;
        // With note flag "0" the text box and save button are hidden, so only the close button is
        // left and nothing is saved from this dialog.
        if ("0".equalsIgnoreCase(isNoteRequired)) {
            LinearLayout edttextpanel = (LinearLayout) triptimecomment
                    .findViewById(R.id.lrEditPanel);
            edttextpanel.setVisibility(View.GONE);
            edittext.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
        }
        // The dialog is half the screen wide. It is taller when a note is required, e.g. on a
        // 1200x1600 screen it is 600 wide and 800 minus 100dp high, against 400 minus 20dp
        // otherwise.
        if ("1".equalsIgnoreCase(isNoteRequired)) {
            param = new FrameLayout.LayoutParams(dm.widthPixels * 2 / 4,
                    (dm.heightPixels / 2) - Utils.convertDpeqvPix(getActivity(), 100));
        } else {
            param = new FrameLayout.LayoutParams(dm.widthPixels * 2 / 4,
                    (dm.heightPixels / 4) - Utils.convertDpeqvPix(getActivity(), 20));
        }

        LinearLayout updatelayout = (LinearLayout) triptimecomment
                .findViewById(R.id.root2);
        updatelayout.setLayoutParams(param);
        // Touching outside does not dismiss the dialog. It closes only through the close button or
        // a saved comment.
        triptimecomment.setCanceledOnTouchOutside(false);
        TextView textViewHdr = (TextView) triptimecomment
                .findViewById(R.id.textViewHdr);

        Button btnclose = (Button) triptimecomment
                .findViewById(R.id.imageView1);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentFocus() can be null when no field has focus. The exception is caught
                // so the dismiss below still runs.
                try {
                    final InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(triptimecomment.getCurrentFocus()
                            .getWindowToken(), 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                triptimecomment.dismiss();

            }
        });

        textViewHdr.setText(GenericDAO.getAllowedTripRangeMessage("BACKDATE",
                "TRIPSLA"));

        btnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty comment keeps the dialog open with a toast. Once a comment is entered
                // the dialog closes even if save returns false.
                if (!StringUtil.isEmpty(edittext.getText().toString())) {
                    if (ispsy) {
                        if (PsychrometricAddReadingContainer().save(date,
                                edittext.getText().toString())) {
                            updatePsyLogComments(date, edittext.getText()
                                    .toString());
                            showReadings();
                            Utils.setOsLogTabImage(getActivity());
                            Utils.setReadingsTabImage(getActivity());
                            Utils.setMrTabImage(getActivity());
                            Utils.updateLossTimeStamp(Utils
                                    .getKeyValue("LOSSID"));
                            resetPsyContainer();
                            Utils.showToast(getActivity(), "Data Saved.");
                        }
                    } else {
                        if (MoistureReadingContainer().save(date,
                                edittext.getText().toString())) {
                            updateMoistureReadingComments(date, edittext
                                    .getText().toString());
                            // The moisture grid is rebuilt from the database before the container
                            // is reset.
                            setGridMMapppingLayout();
                            resetContainer();
                            Utils.setOsLogTabImage(getActivity());
                            Utils.setReadingsTabImage(getActivity());
                            Utils.setMrTabImage(getActivity());
                            Utils.updateLossTimeStamp(Utils
                                    .getKeyValue("LOSSID"));
                            Utils.showToast(getActivity(), "Data Saved.");
                        }
                    }
                    triptimecomment.dismiss();
                } else {
                    Utils.showToast(getActivity(), "Comments are mandatory.");
                }
            }
        });
        triptimecomment.show();
    }

    private boolean isTimeInRange(String tstamp, String moisture,
                                  String generalrange) {
        return Utils.isTimeInRange(tstamp, moisture, generalrange);
    }

    /**
     * For chamber logs with code D, S, A or C, each detail's LOG_DET_GD is set to the latest
     * inside GPP minus that detail's GPP. E.g. 85.0 - 60.5 = 24.5, stored as a float.
     */
    private void updateDehuGd(DryPsychroReadingDetails dpd) {
        DBHelper dbh = DBInitializer.getDbHelper();
        int trip = dpd.getTrip();
        String chamberId = dpd.getChamberGuid();
        double gr = GenericDAO.getLatestInsideGPPValue(trip, chamberId);

        ArrayList<DryLog> alLogs = GenericDAO.getDryChamberLogs(chamberId,
                "1");
        for (DryLog dl : alLogs) {
            if ("D".equalsIgnoreCase(dl.get_log_cd())
                    || "S".equalsIgnoreCase(dl.get_log_cd())
                    || "A".equalsIgnoreCase(dl.get_log_cd())
                    || "C".equalsIgnoreCase(dl.get_log_cd())) {

                String guid = dl.get_guid_tx();
                ArrayList<DryLogDetail> alData = GenericDAO.getLogDetails(guid,
                        "1", trip);
                for (DryLogDetail gdl : alData) {
                    float diff = (float) (gr - gdl.get_log_det_gpp());
                    ContentValues map1 = new ContentValues();
                    map1.put("LOG_DET_GD", diff);
                    // A failed row update is ignored, so the remaining details are still
                    // processed.
                    try {
                        dbh.updateRow2("DRY_LOG_DETAIL", map1,
                                "GUID_TX=?", gdl.get_guid_tx());
                    } catch (Throwable t) {
                    }
                }
            }
        }

    }

    EditText PickerTextControl() {
        return _etCalTime;
    }

    /**
     * Each call builds a new popup bound to _etCalTime with the READDT minimum range read fresh
     * from the database, replacing any earlier one.
     */
    DateTimePopup DatePickerControl() {
        int allowedMinRangeInDays = GenericDAO
                .getAllowedMinDateRange("READDT");
        String allowedMinRangeMesage = GenericDAO
                .getAllowedMinDateRangeMessage("READDT");
        _datePickerControl = new DateTimePopup(this,
                PickerTextControl(),
                allowedMinRangeInDays, allowedMinRangeMesage);
        return _datePickerControl;
    }

    EditText PickerTextControl_MM() {
        return _etMrCalTime;
    }

    /**
     * Same as DatePickerControl but bound to _etMrCalTime, with the extra false argument.
     */
    DateTimePopup DatePickerControl_MM() {
        int allowedMinRangeInDays = GenericDAO
                .getAllowedMinDateRange("READDT");
        String allowedMinRangeMesage = GenericDAO
                .getAllowedMinDateRangeMessage("READDT");
        _datePickerControl_MM = new DateTimePopup(this,
                PickerTextControl_MM(), false, allowedMinRangeInDays,
                allowedMinRangeMesage);
        return _datePickerControl_MM;
    }

    /**
     * The panel is looked up once and cached afterwards.
     */
    public LinearLayout LnMoisGridTopPanel() {
        if (_lnmoisgridtoppanel == null) {
            _lnmoisgridtoppanel = (LinearLayout) RootView().findViewById(
                    R.id.LnMoisGridTopPanel);
        }
        return _lnmoisgridtoppanel;
    }

    @Override
    public void showMoistureReading() {
        // load moisture grid map panel.
        lnGLogs.setVisibility(View.GONE);
        lnGMoisMap.setVisibility(View.VISIBLE);

        ArrayList<DryArea> alDArea = GenericDAO.getDryArea();
        // With no dry areas, every moisture panel is hidden and a message is shown in their place.
        if (alDArea == null || alDArea.size() == 0) {
            LnMoisGridTopPanel().setVisibility(View.GONE);
            LnAddMoistureReadingContainer().setVisibility(View.GONE);
            lnShowMoistureReading.setVisibility(View.GONE);
            lnShowMoistureMapView.setVisibility(View.GONE);
            TextView tv = UIUtils
                    .getTextMsgToShow(this,
                            "No rooms have been defined to take moisture readings.");
            lnGMoisMap.addView(tv);
        } else {
            setMoistureReadingPanelLayout();
            setGridMMapppingLayout();
        }
    }

    /**
     * Weights are applied only in portrait (width < height). In landscape the layout-file
     * parameters stay in effect.
     */
    private void setMoistureReadingPanelLayout() {
        // set moisture layout's panel layout based on orientation.
        if (MetricsControl().widthPixels < MetricsControl().heightPixels) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.weight = 0.3f;
            lnTitleBar.setLayoutParams(lp);
            lp.weight = 0.2f;
            trMidPanel.setLayoutParams(lp);
            lp.weight = 0.5f;
            _trMfunPanel.setLayoutParams(lp);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void setGridMMapppingLayout() {

        ArrayList<DryArea> al = GenericDAO.getDryAreasWithLevelNm(Utils
                .getKeyValue("LOSSID"));
        alDArea = al;
        if (al != null && al.size() > 0) {
            // A stored position past the last index of the area list is reset to 0 before the area
            // is read.
            if (getLastPosition() > alDArea.size() - 1)
                Utils.setKeyValue("AREALASTPOS", "0");
            DryArea area = (DryArea) al.get(getLastPosition());
            setRoomName(area.ParentName() + "(" + area.Name() + ")",
                    getLastPosition());
            _trMfunPanel.setVisibility(View.VISIBLE);
            alMoisRead = GenericDAO.getMoistureReadings(areaId);
            if (alMoisRead != null && alMoisRead.size() > 0) {

                // When readings exist and no global reading date is cached, the reading grid is
                // shown. Otherwise the trip control for a new reading is shown. Both tab buttons
                // are visible in every branch.
                if (StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
                    setButtonFocused(_btnReading);
                    showInputGridReadings();
                    _btnNewReading.setVisibility(View.VISIBLE);
                    _btnReading.setVisibility(View.VISIBLE);
                } else {
                    setButtonFocused(_btnNewReading);
                    showMoisTripsControl();
                    _btnNewReading.setVisibility(View.VISIBLE);
                    _btnReading.setVisibility(View.VISIBLE);
                }

            } else {
                setButtonFocused(_btnNewReading);
                showMoisTripsControl();
                _btnNewReading.setVisibility(View.VISIBLE);
                _btnReading.setVisibility(View.VISIBLE);
            }

        } else {
            // With no areas for the loss, the function panel is hidden.
            _trMfunPanel.setVisibility(View.GONE);
        }

    }

    private ArrayList<NumericTextBox> loadPEditText() {
        if (alEditText == null) {
            alEditText = new ArrayList<NumericTextBox>();
        }
        return alEditText;
    }

    void resetPsychrometricAddReadingLayout() {
        PsyAddReadingHeaderControl().removeAllViews();
        PsyAddReadingDataControl().removeAllViews();
    }

    /**
     * The view is looked up once, but its screen-wide params with 20dp side margins are reapplied
     * on every call. Callers may invoke it just for that side effect.
     */
    private LinearLayout PsyAddReadingDateLayoutControl() {
        if (lnReadDate == null) {
            lnReadDate = (LinearLayout) RootView()
                    .findViewById(R.id.lnReadDate);
        }
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                getScreenWidth(), LayoutParams.WRAP_CONTENT);
        param.setMargins(UIUtils.getConvertDpToPx(parent, 20), 0,
                UIUtils.getConvertDpToPx(parent, 20), 0);
        lnReadDate.setLayoutParams(param);
        return lnReadDate;
    }

    private LinearLayout PsyAddReadingDataControl() {
        if (lnGIReading == null) {
            lnGIReading = (LinearLayout) RootView().findViewById(
                    R.id.lnIReading);
        }
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                getScreenWidth(), LayoutParams.MATCH_PARENT);
        param.setMargins(UIUtils.getConvertDpToPx(parent, 20), 0,
                UIUtils.getConvertDpToPx(parent, 20), 0);
        lnGIReading.setLayoutParams(param);
        return lnGIReading;
    }

    private LinearLayout PsyAddReadingHeaderControl() {
        if (lnAddReadHeader == null) {
            lnAddReadHeader = (LinearLayout) RootView().findViewById(
                    R.id.LnAddReadingsHeader1);
        }
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                getScreenWidth(), LayoutParams.WRAP_CONTENT);
        param.setMargins(UIUtils.getConvertDpToPx(parent, 20),
                UIUtils.getConvertDpToPx(parent, 5),
                UIUtils.getConvertDpToPx(parent, 20), 0);
        lnAddReadHeader.setLayoutParams(param);
        return lnAddReadHeader;
    }

    /**
     * Created lazily with getActivity(), so the first call must happen while the fragment is
     * attached.
     */
    public PsychrometricReadingContainer PsychrometricAddReadingContainer() {
        if (_psyReadingContainer == null) {
            _psyReadingContainer = new PsyChrometricAddReadingContainer(
                    getActivity(), this, RootView);
        }
        return _psyReadingContainer;
    }

    /**
     * position is used as the trip id. Trip 0 also marks the first trip button as selected.
     */
    private void showPsyChroMetricReading(int position) {

        int tripId = position;
        final EditText caltime = ReadingDtTextControl();

        setPsyHorizontalScrollLayout();

        PsychrometricAddReadingContainer().setChamberName("");
        setCurrentLayout(PADDREADINGS);
        setButtonFocused(_btnAddPsyRead);
        // Old header and data views are removed before populate so rows are not duplicated.
        resetPsychrometricAddReadingLayout();
        lnGMoisMap.setVisibility(View.GONE);
        lnGLogs.setVisibility(View.VISIBLE);
        lnAddPsyReading.setVisibility(View.VISIBLE);
        lnShowPsyReadings.setVisibility(View.GONE);
        PsyAddReadingDateLayoutControl();
        if (tripId == 0) {
            if (tripControl != null && tripControl.length > 0) {
                Button curvbtn = (Button) tripControl[0];
                curvbtn
                        .setBackgroundResource(R.drawable.trip_button_sel);
            }
        }
        PsychrometricAddReadingContainer().populate(tripId);

        PsyAddReadingHeaderControl().addView(
                PsychrometricAddReadingContainer().Header());
        // The switch state picks the layout variant. Without a switch, false is used.
        if (PsychrometricAddReadingContainer().mySwitch() != null) {
            PsychrometricAddReadingContainer()
                    .loadLayouts(
                            PsyAddReadingDataControl(),
                            PsychrometricAddReadingContainer().mySwitch()
                                    .isChecked());
        } else {
            PsychrometricAddReadingContainer()
                    .loadLayouts(PsyAddReadingDataControl(), false);
        }
    }

    /**
     * Adjusts only in landscape. flag true subtracts width2 and false adds it. E.g. 500 and 100
     * give 400 or 600, while portrait returns 500.
     */
    private int getWidthVal(int val, int width2, boolean flag) {
        if (MetricsControl().widthPixels > MetricsControl().heightPixels) {
            if (flag)
                val = val - width2;
            else
                val = val + width2;
        }
        return val;
    }

    /**
     * Slot 0 holds a placeholder, so material i sits at index i + 1. E.g. 3 materials give 4
     * entries. Null or empty input gives only the placeholder.
     */
    private String[] getMaterialData(
            ArrayList<DryMoistureContent> alMoisMaterial) {

        String[] data;
        if (alMoisMaterial != null && alMoisMaterial.size() > 0) {
            data = new String[alMoisMaterial.size() + 1];
            data[0] = "--Select--";
            int idx = 1;
            for (DryMoistureContent dmc : alMoisMaterial) {
                data[idx] = dmc._materialName;
                idx++;
            }
        } else {
            data = new String[]{"--Select --"};
        }
        return data;
    }

    /**
     * The lists are created on first use, so clearing never fails on null.
     */
    public void clearAllData() {
        tableRowsItemsInput().clear();
        checkBoxesLogs().clear();
        loadPEditText().clear();
    }

    ArrayList<TableRow> tableRowsItemsInput() {
        if (alTableRowDataInput == null) {
            alTableRowDataInput = new ArrayList<TableRow>();
        }
        return alTableRowDataInput;
    }

    private ArrayList<CheckBox> checkBoxesNPMReadings() {
        if (alCBoxNPMreading == null) {
            alCBoxNPMreading = new ArrayList<CheckBox>();
        }
        return alCBoxNPMreading;
    }

    private ArrayList<CheckBox> checkBoxesLogs() {
        if (alChkBoxWSheets == null) {
            alChkBoxWSheets = new ArrayList<CheckBox>();
        }
        return alChkBoxWSheets;
    }

    /**
     * All five tab buttons are reset before the given one is underlined, so only one shows as
     * selected. btn must be one of these and non-null.
     */
    void setButtonFocused(Button btn) {
        _btnNewReading.setBackgroundResource(R.drawable.button_tab_normalstate);
        _btnAnnotate.setBackgroundResource(R.drawable.button_tab_normalstate);
        _btnReading.setBackgroundResource(R.drawable.button_tab_normalstate);
        _btnAddPsyRead
                .setBackgroundResource(R.drawable.button_tab_normalstate);
        _btnShowPsyRead
                .setBackgroundResource(R.drawable.button_tab_normalstate);
        btn.setBackgroundResource(R.drawable.button_tab_underlinebar);
    }

    public void showMoistureMapView() {
        setCurrentLayout(MANNOTATE);
        lnShowMoistureMapView.setVisibility(View.VISIBLE);
        lnShowMoistureReading.setVisibility(View.GONE);
        lnAddReading.setVisibility(View.GONE);
        buildMoistureAreaList(getAreaId(), true);
    }

    public LinearLayout getParentContainer() {
        return lnNewReading;
    }

    /**
     * The keyboard listener is registered only when the container is first created.
     */
    public MoisturetureReadingLayoutContainer MoistureReadingContainer() {
        if (_moistureReadingContainer == null) {
            _moistureReadingContainer = new MoisturetureReadingLayoutContainer(
                    this, RootView);
            _moistureReadingContainer.Keyboard().setListnerObject(this);
        }
        return _moistureReadingContainer;
    }

    void resetMoistureReadingLayout(int position) {

        // Only position 0 resets the moisture date picker to its defaults.
        if (position == 0) {
            DatePickerControl_MM().setDefaultSettings();
        }
        // Cached panels are dropped so they are looked up again after the reset.
        lnMoistureSavePanel = null;
        _lnMoisTripControlLayout = null;
        MoistureReadingContainer().resetLayout(false);
        // The unit spinner is rebuilt each time with "%" and "Pts", so any earlier selection is
        // lost.
        String[] alUnit = new String[]{"%", "Pts"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent,
                android.R.layout.simple_spinner_item, alUnit);
        adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        _spinMatUnit.setAdapter(adapter);

        MoisAddReadingHeaderLayoutControl().removeAllViews();
        lnNewReading.removeAllViews();

        MoisAddReadingDateLayoutControl();
        MoisAddReadingHeaderLayoutControl();
        // The width comes from the moisture container, not the screen.
        lnNewReading.setLayoutParams(new FrameLayout.LayoutParams(
                MoistureReadingContainer().ControlWidth(),
                LayoutParams.WRAP_CONTENT));
    }
}
