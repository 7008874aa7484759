/*
 * Shows a dialog that adds or edits one moisture reading at a mapping point. It loads the
 * reading's height, unit, goal EMC, dry-standard EMC, meter and material from the reading and the
 * local database. Picking a material or meter from small list popups fills the goal and standard
 * from per-content, per-meter lookups, and typing a dry standard recomputes the goal. Save
 * validates the fields, then takes one of two paths. In edit mode it writes the MOISTUREREADING
 * and MoistureMappingPoints rows and, for a backdated time with no stored trip comment, first asks
 * for one. In add mode it creates the point data and reading through MMapUtils, and both paths
 * then refresh the calling grid and close the dialog.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.FloorObjectDimension;
import com.fenrotix.mitigation.GridReadingFragment;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.DryMoistureContent;
import com.fenrotix.mitigation.beans.IPopupFragment;
import com.fenrotix.mitigation.beans.MoistureContent;
import com.fenrotix.mitigation.beans.MoistureMeter;
import com.fenrotix.mitigation.beans.MoistureReading;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.TripUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.math.MathUtils;
import com.fenrotix.mitigation.util.mmap.MMapUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One listener serves the save, cancel and wall-material buttons, and another serves the timestamp
 * field's touches. onClick and onTouch therefore dispatch on the view they receive.
 */
public class MoistureGridREditDialog extends Dialog implements
        View.OnClickListener, View.OnTouchListener {

    /**
     * Holds the date-time picker made by the latest touch on the timestamp field; each touch
     * replaces it with a new one.
     */
    DateTimePopup _datePickerControl;
    /**
     * Temperature unit setting read once at construction and used only for the label;
     * updateMoistureReading reads the setting again at save time.
     */
    private String tempMeasureMentUnit;
    /**
     * Dry-material rows behind the material popup. When this list is null or empty the save button
     * is hidden and tapping the material shows a toast instead of the popup.
     */
    private ArrayList<DryMoistureContent> alDm;
    /**
     * Meter rows listed in the meter popup. Popup position i maps to index i - 1 here, because
     * position 0 is the "--Select--" entry.
     */
    private ArrayList<MoistureMeter> alMstMtr;
    /**
     * Host fragment whose activity is the context for popups, toasts, the keyboard and the
     * pickers.
     */
    private Fragment mActivity;
    private boolean touched = false;
    /**
     * True only when the last change to the dry-standard field happened while that field had
     * focus, that is, when the user typed it. Changes made while another view holds focus reset it
     * to false. updateMoistureReading reads it to decide whether to offer updating other readings.
     */
    private boolean dsChanged = false;

    private AdapterView.OnItemSelectedListener Spinner_OnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> adapter, View v, int i,
                                   long lng) {

            if (!touched)
                return;

            if (alDm != null && alDm.size() > 0)
                etEmc.setText(alDm.get(i).EMC());

        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Instances *
     */
    private TextView tvTempLabel, tvDmContent, tvMstMtr;
    /**
     * The height picker this dialog opened last. Opening a new one cancels the previous one.
     */
    private FeetInChesDialog ftInchDlg;
    /**
     * The feet and inches fields are always disabled, so save reads the height only from the
     * combined text in etFtInches.
     */
    private EditText etTStamp, etEmc, etFeet, etInches, etStdEmc, etReading,
            etTemp, etVp, etFtInches;
    /**
     * In edit mode, _uniqueId selects the MOISTUREREADING row to update and _parentId the mapping
     * point row. In add mode, MoisturePointId() names the point that receives the new reading.
     */
    private MoistureReading moisReading = null;
    private Button btnSave, btnCancel;
    private Spinner spnUnit;
    /**
     * Filled in showCommentPopup to size the comment box from the screen.
     */
    DisplayMetrics dm;
    private ImageView imgFtInches;
    /**
     * Shared by the material and meter popups. Each popup reassigns it and sets it back to null
     * after a tap, so only the latest popup is tracked.
     */
    Dialog materialSelectionDialog;
    private ProgressBar progressBar;
    /**
     * Chooses add behaviour (current time, range and backdate checks skipped, new reading created)
     * over edit behaviour (stored values shown, unit locked, existing row updated).
     */
    private boolean isAddRecord;
    /**
     * Grid to refresh after a save; the refresh paths cast it to GridReadingFragment.
     */
    private IPopupFragment mFragment;
    private Button buttonWallMat;

    public MoistureGridREditDialog(Fragment activity, IPopupFragment fragment,
                                   MoistureReading mReading, boolean addRecord) {
        // The dialog's context is the fragment's activity, so the fragment must be attached when
        // this is built.
        super(activity.getActivity());

        // The unit setting and meter list are read before the layout is set. The dry-material list
        // is read after it but before setVisibility, which depends on it.
        tempMeasureMentUnit = GenericDAO.getTemmpMeasurementValue();
        alMstMtr = GenericDAO.getMoistureMeter();
        mActivity = activity;
        dsChanged = false;
        mFragment = fragment;
        isAddRecord = addRecord;
        moisReading = mReading;
        if (addRecord)
            this.setTitle("Add Reading ( "
                    + StringUtil.toString(mReading.MoistureAreaName()) + " )");
        else
            this.setTitle("Edit Reading ( "
                    + StringUtil.toString(mReading.MoistureAreaName()) + " )");

        // Must run before initialize, because every findViewById call there searches this layout.
        setContentView(R.layout.moisturereadupdate);

        alDm = GenericDAO.getDryMoistureContent();

        // These run in this order because the listeners and the visibility rules need the views
        // that initialize looks up.
        this.initialize();
        attachListener();
        setVisibility();
        // Stored height text from getReadingHeight wins. When there is no row or its text is
        // empty, the reading's own HeightText() is used, and Utils.formatHeight shapes the text
        // for the field.
        MoistureReading reading = GenericDAO.getReadingHeight(moisReading._uniqueId);

        String hText = reading!=null?reading._heightTx:"";
        if (StringUtil.isEmpty(hText))
            hText = moisReading.HeightText();

        etFtInches.setText(Utils.formatHeight(StringUtil.toString(hText)));

        // Unit "%" in any case selects position 0; anything else selects "Pts" at position 1,
        // matching the order in populateUnitSpinner.
        this.setUnitSpinnerIndex(spnUnit, StringUtil.toString(moisReading._mUnit));
        etEmc.setText(StringUtil.toString(Utils.round(moisReading._emc, 1)));
        // A dry standard of 0 counts as unset and is replaced by the stored dry standard for this
        // reading before being shown rounded to one decimal.
        if (0 == moisReading.getStdEmc()) {

            moisReading.setStdEmc(GenericDAO.getDryStandardEmc(moisReading._uniqueId));
        }
        etStdEmc.setText(StringUtil.toString(Utils.round(moisReading.getStdEmc(), 1)));
        // Only edit mode loads the stored timestamp, reading, temperature, vapor pressure, meter
        // and material. Add mode keeps the current time set in initialize.
        if (!addRecord) {
            setValues();
        }

        Utils.closeSoftKeyBoard(MoistureGridREditDialog.this, etEmc);

    }

    /**
     * Only the timestamp field gets this dialog as touch listener; every other listener is set in
     * initialize.
     */
    private void attachListener() {

        etTStamp.setOnTouchListener(this);
    }

    /**
     * Converts stored temperature text for display. Empty text, or text that fails to parse as a
     * double, gives "" instead of an error.
     */
    private String getTempForDisplay(String temp) {
        if (StringUtil.isEmpty(temp)) {
            return "";
        }
        try {
            return Utils.getTempertureForDisplay(Double.parseDouble(temp));
        } catch (Throwable e) {

        }
        return "";
    }

    private void setValues() {
        // Shown in 12-hour form; TimeStamp() and updateMoistureReading convert it back to 24-hour
        // form when saving.
        etTStamp.setText(DateUtil.formatTo12Hours(moisReading._timeStamp));
        etReading.setText(StringUtil.toString(Utils.round(moisReading._reading, 1)));
        etTemp.setText(getTempForDisplay(StringUtil.toString(moisReading._temp)));
        etVp.setText(StringUtil.toString(moisReading._vp));
        // The meter id goes in the view's tag and its name in the text. Save and the EMC lookups
        // read the tag, so a meter with an empty display name still counts as selected. With no
        // stored meter id, no tag is set here.
        String meterId = GenericDAO.getMeterId(moisReading._uniqueId);
        if (!StringUtil.isEmpty(meterId)) {
            String mDisName = GenericDAO.getMeterDisplayName(meterId);
            if (!StringUtil.isEmpty(mDisName)) {
                tvMstMtr.setText(mDisName);
            } else {
                tvMstMtr.setText("");
            }
            tvMstMtr.setTag(meterId);
        } else {
            tvMstMtr.setText("");
        }
        // The material name goes to the text and its content id, looked up by that name, goes to
        // the tag that the EMC lookups and updateMoistureMap read.
        tvDmContent.setText(StringUtil.toString(moisReading.ContentName()));
        tvDmContent.setTag(StringUtil.toString(GenericDAO
                .getContentIdNb(moisReading.ContentName())));
    }

    private void setUnitSpinnerIndex(Spinner spinner, String unit) {

        if ("%".equalsIgnoreCase(unit)) {
            spinner.setSelection(0);
        } else
            spinner.setSelection(1);
    }

    private void setVisibility() {
        // Save is offered only when dry materials were loaded.
        if (alDm != null && alDm.size() > 0) {
            btnSave.setVisibility(View.VISIBLE);
        } else {
            btnSave.setVisibility(View.GONE);
        }

        // Edit mode locks the unit. Add mode leaves it enabled, and addNewMoistureReading stores
        // the chosen unit.
        if (!isAddRecord) {
            spnUnit.setEnabled(false);
        }

        etFeet.setEnabled(false);
        etInches.setEnabled(false);

        // A parent type of "0" or "-1" locks the height: the field is disabled, its drawable
        // removed and the picker icon disabled.
        String moibleId = StringUtil.toString(moisReading._parentType);
        if ("0".equalsIgnoreCase(moibleId)
                || "-1".equalsIgnoreCase(moibleId)) {
            etFtInches.setEnabled(false);
            etFtInches.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            imgFtInches.setEnabled(false);
        }
    }

    private void initialize() {

        tvTempLabel = (TextView) this.findViewById(R.id.textViewTemp);
        if ("F".equalsIgnoreCase(tempMeasureMentUnit)) {
            tvTempLabel.setText("Temp");
        } else
            tvTempLabel.setText("Temp");
        tvMstMtr = (TextView) this.findViewById(R.id.textViewMstMtr);
        progressBar = (ProgressBar) this.findViewById(R.id.progress);
        tvDmContent = (TextView) this.findViewById(R.id.spinnerDc);

        spnUnit = (Spinner) this.findViewById(R.id.spinnerDehuClassic);
        etTStamp = (EditText) this.findViewById(R.id.etTStamp);
        // Not focusable, so no keyboard appears. Touches reach onTouch, which opens the date-time
        // picker.
        etTStamp.setFocusable(false);

        etEmc = (EditText) this.findViewById(R.id.etEmc);
        etFeet = (EditText) this.findViewById(R.id.etFt);
        etInches = (EditText) this.findViewById(R.id.etInches);

        etReading = (EditText) this.findViewById(R.id.etReading);
        etTemp = (EditText) this.findViewById(R.id.etTemp);
        etVp = (EditText) this.findViewById(R.id.etVP);
        etFtInches = (EditText) this.findViewById(R.id.etFtInches);
        imgFtInches = (ImageView) this.findViewById(R.id.imgFtInches);

        btnSave = (Button) this.findViewById(R.id.buttonApply);
        btnCancel = (Button) this.findViewById(R.id.buttonFactorDetails);

        buttonWallMat = (Button) findViewById(R.id.btnDwWallMat);

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        buttonWallMat.setOnClickListener(this);


        imgFtInches.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Keeps one height picker at a time: any earlier one is cancelled before a new one
                // opens with the current height text.
                if (ftInchDlg != null)
                    ftInchDlg.cancel();

                showFtInchesDialog(mActivity.getActivity(), etFtInches, StringUtil
                        .toString(etFtInches.getText().toString()));
            }
        });

        populateUnitSpinner(spnUnit, mActivity.getActivity());
        // In add mode the timestamp starts at the current time, in the same 12-hour form setValues
        // uses.
        if (isAddRecord) {
            Calendar c = Calendar.getInstance();
            java.util.Date date = new java.util.Date(c.getTimeInMillis());
            String _stamp = DateUtil.formatTo12Hours(date);
            etTStamp.setText(_stamp);
        }
        tvMstMtr.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.
                getResources().getDrawable(R.drawable.infoicon), null);
        tvMstMtr.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no meters loaded, a toast points the user to the master-list download
                // instead of opening the popup.
                if (alMstMtr != null && alMstMtr.size() > 0)
                    showMeterSelectionPopup(tvMstMtr);
                else
                    Utils.showToast(mActivity.getActivity(), "Moisture meters not found, please download Master List from downloads");
            }
        });
        etStdEmc = (EditText) this.findViewById(R.id.etDryStd);
        etStdEmc.addTextChangedListener(new TextWatcher() {


            @Override
            public void afterTextChanged(Editable s) {
                // The flag is reset on every change and set again only when the dry-standard field
                // has focus. This separates typing from setText calls made while focus is
                // elsewhere.
                dsChanged = false;
                if (getCurrentFocus() == etStdEmc) //this is just a way to check if change was by TextWatcher or by user
                {
                    dsChanged = true;

                }
                // Clearing the standard clears the goal. Otherwise the goal is recomputed from the
                // new standard, the material tag and the meter tag. If either tag is null,
                // toString throws and the catch leaves the goal unchanged.
                if (StringUtil.isEmpty(s.toString())) {
                    etEmc.setText("");
                } else {
                    try {
                        setGoalEmc(s.toString(), tvDmContent.getTag().toString(), tvMstMtr.getTag().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        tvDmContent.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.
                getResources().getDrawable(R.drawable.infoicon), null);
        tvDmContent.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (alDm != null && alDm.size() > 0)
                    showMaterialSelectionPopup(tvDmContent);
                else
                    Utils.showToast(mActivity.getActivity(), "Wall materials not found");
            }
        });

    }

    private void showMaterialSelectionPopup(final TextView textView) {


        // Position 0 is "--Select--", so the array has one more slot than alDm and list position i
        // maps to alDm index i - 1. With 3 materials the array has 4 entries, and tapping position
        // 2 picks alDm.get(1).
        String[] data = new String[alDm.size() + 1];
        int k = 1;
        data[0] = "--Select--";
        for (DryMoistureContent dr : alDm) {
            data[k] = dr._materialName;
            k++;
        }

        materialSelectionDialog = new Dialog(mActivity.getActivity());
        materialSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        materialSelectionDialog.setContentView(R.layout.dummy);

        ListView lv = (ListView) materialSelectionDialog.findViewById(R.id.expandableListView1);
        lv.setAdapter(new ArrayAdapter(mActivity.getActivity(), android.R.layout.simple_list_item_1, data));

        // Places the popup window 450 pixels left of the text view's x position and at its y
        // position.
        materialSelectionDialog.getWindow().getAttributes().x = (int) textView.getX() - 450;
        materialSelectionDialog.getWindow().getAttributes().y = (int) textView.getY();
        materialSelectionDialog.show();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping position 0 only closes the popup, keeping the current material and EMC
                // values.
                if (i > 0) {
                    tvDmContent.setText(alDm.get(i - 1)._materialName);
                    String cId = alDm.get(i - 1).ContentId();
                    tvDmContent.setTag(cId);
                    // With a meter chosen, standard and goal come from the content-and-meter
                    // lookup. If either result is empty, both are filled from the moisture-content
                    // table instead. Without a meter, both fields are cleared.
                    if (!StringUtil.isEmpty(StringUtil.toString(tvMstMtr.getTag()).toString())) {
                        String stdEmc = GenericDAO.getEmcByContentAndMeter(cId, StringUtil.toString(tvMstMtr.getTag()).toString(), "STANDARD_EMC");
                        String emc = GenericDAO.getEmcByContentAndMeter(cId, StringUtil.toString(tvMstMtr.getTag()).toString(), "EMC");
                        if (StringUtil.isEmpty(stdEmc) || StringUtil.isEmpty(emc))
                            setEmcValuesFromMoistureContentTab(cId, StringUtil.toString(tvMstMtr.getTag()).toString());
                        else {
                            etEmc.setText(emc);
                            etStdEmc.setText(stdEmc);
                        }
                    } else {
                        etEmc.setText("");
                        etStdEmc.setText("");
                    }

                }
                // Clearing the shared field after dismissing lets the other popup reuse it.
                if (materialSelectionDialog != null)
                    materialSelectionDialog.dismiss();
                materialSelectionDialog = null;
            }
        });
    }

    private void showMeterSelectionPopup(final TextView textView) {


        String[] data = new String[alMstMtr.size() + 1];
        int k = 1;
        data[0] = "--Select--";
        for (int i = 0; i < alMstMtr.size(); i++) {
            data[k++] = alMstMtr.get(i).getName();

        }

        materialSelectionDialog = new Dialog(mActivity.getActivity());
        materialSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        materialSelectionDialog.setContentView(R.layout.dummy);

        ListView lv = (ListView) materialSelectionDialog.findViewById(R.id.expandableListView1);
        lv.setAdapter(new ArrayAdapter(mActivity.getActivity(), android.R.layout.simple_list_item_1, data));

        materialSelectionDialog.getWindow().getAttributes().x = (int) textView.getX() - 450;
        materialSelectionDialog.getWindow().getAttributes().y = (int) textView.getY();
        materialSelectionDialog.show();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Unlike the material popup, an empty lookup here leaves both EMC fields as they
                // were rather than falling back to the moisture-content table.
                if (i > 0) {
                    tvMstMtr.setText(alMstMtr.get(i - 1).getName());
                    String _meterId = alMstMtr.get(i - 1).getId();
                    tvMstMtr.setTag(alMstMtr.get(i - 1).getId());
                    if (!StringUtil.isEmpty(StringUtil.toString(tvMstMtr.getTag()).toString())) {
                        String stdEmc = GenericDAO.getEmcByContentAndMeter(StringUtil.toString(tvDmContent.getTag()).toString(), _meterId, "STANDARD_EMC");
                        String emc = GenericDAO.getEmcByContentAndMeter(StringUtil.toString(tvDmContent.getTag()).toString(), _meterId, "EMC");
                        if (!StringUtil.isEmpty(stdEmc) && !StringUtil.isEmpty(emc)) {
                            etEmc.setText(emc);
                            etStdEmc.setText(stdEmc);
                        }
                    }

                } else {
                    // Picking "--Select--" unsets the meter: text "--", tag "" (which
                    // isEnterAllValidinput rejects), and both EMC fields emptied.
                    tvMstMtr.setText("--");
                    tvMstMtr.setTag("");
                    etEmc.setText("");
                    etStdEmc.setText("");
                }
                if (materialSelectionDialog != null)
                    materialSelectionDialog.dismiss();
                materialSelectionDialog = null;
            }
        });
    }

    private void setEmcValuesFromMoistureContentTab(String cId, String mId) {
        MoistureContent mc = null;
        // A content id that is not an integer is caught and leaves mc null, so both fields are
        // cleared below.
        try {
            mc = GenericDAO.getMoistureContent(mId, Integer.parseInt(cId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (mc != null) {
            int ret = (int) mc.getDefaultValue();
            etStdEmc.setText(String.valueOf(ret));
            double variance = mc.getVariance();
            // Results are cast to int, so they truncate. With a default of 12 and a "PER" variance
            // of 10, the goal is 12 * 1.1 = 13.2, shown as 13. Any other variance type adds the
            // variance, so 12 with 3 gives 15.
            if ("PER".equalsIgnoreCase(mc.getVarianceType())) {
                etEmc.setText(String.valueOf((int) (ret * (1 + variance / 100))));
            } else {
                etEmc.setText(String.valueOf((int) (ret + variance)));
            }
        } else {
            etStdEmc.setText("");
            etEmc.setText("");
        }
    }

    private void setGoalEmc(String ds, String contentId, String meterId) {
        // Writes whatever MMapUtils.getGoalEmc returns for this standard text, content id and
        // meter id, turned into text by String.valueOf.
        etEmc.setText(String.valueOf(MMapUtils.getGoalEmc(ds, contentId, meterId)));
    }

    private void showFtInchesDialog(Activity context, EditText ftInches,
                                           String value) {
        // Kept in ftInchDlg so the next icon click can cancel it.
        ftInchDlg = new FeetInChesDialog(context, ftInches, value);
        ftInchDlg.show();
    }

    private void populateUnitSpinner(Spinner spinner, Activity activity) {
        // Order "%" then "Pts" is what setUnitSpinnerIndex relies on for positions 0 and 1.
        final String dat[] = {"%", "Pts"};
        ArrayAdapter<String> adpter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_item, dat);
        adpter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        spinner.setAdapter(adpter);
    }

    public void onClick(View v) {
        if (v == btnSave) {
            saveMoistureReading();
        } else if (v == buttonWallMat)
            downLoadMaterial();
        else {
            Utils.closeSoftKeyBoard(mActivity.getActivity(), btnSave);
            cancel();
            dismiss();
        }
    }

    /**
     * Reading, goal and standard must all hold numbers, because parseDouble throws otherwise. An
     * empty goal is refused here; an empty reading or standard is refused by isEnterAllValidinput.
     * Bounds are inclusive. They are checked in this order and only the first failure is reported.
     * A meter with no range record passes.
     */
    private boolean valuesInRange() {
        if (StringUtil.isEmpty(etEmc.getText().toString())) {
            etEmc.setError("Goal EMC value is required");
            return false;
        }
        // With a range record of low 5 and high 40, a reading of 4.9 fails with the "or higher"
        // toast, while 5 and 40 both pass.
        double stdemcVal = Double.parseDouble(etReading.getText().toString());
        double std = Double.parseDouble(etStdEmc.getText().toString());
        double emc = Double.parseDouble(etEmc.getText().toString());
        // The range record is looked up by the meter id held in the meter view's tag.
        MoistureMeter mm = GenericDAO.getMeterRange(StringUtil.toString(tvMstMtr.getTag()).toString());
        if (mm != null) {
            double hr = mm.getHighRange();
            double lr = mm.getLowRange();
            if (stdemcVal < lr) {
                Utils.showToast(mActivity.getActivity(), "For selected meter {" + mm.getName() + "} reading should be " + lr + " or higher");
                return false;
            } else if (stdemcVal > hr) {
                Utils.showToast(mActivity.getActivity(), "For selected meter {" + mm.getName() + "} reading should be  " + hr + " or lesser");
                return false;
            } else if (emc < lr) {
                Utils.showToast(mActivity.getActivity(), "For selected meter {" + mm.getName() + "} drying goal should be " + lr + " or higher");
                return false;
            } else if (emc > hr) {
                Utils.showToast(mActivity.getActivity(), "For selected meter {" + mm.getName() + "} drying goal should be  " + hr + " or lesser");
                return false;
            } else if (std < lr) {
                Utils.showToast(mActivity.getActivity(), "For selected meter {" + mm.getName() + "} drying standard should be " + lr + " or higher");
                return false;
            } else if (std > hr) {
                Utils.showToast(mActivity.getActivity(), "For selected meter {" + mm.getName() + "} drying standard should be  " + hr + " or lesser");
                return false;
            }
        }
        return true;
    }

    private boolean saveMoistureReading() {
        // A failed check returns false and leaves the dialog open with its error shown.
        if (isEnterAllValidinput()) {
            // Only edit mode runs valuesInRange and the backdate check; add mode goes straight to
            // addNewMoistureReading.
            if (!isAddRecord) {
                String ts = StringUtil.toString(etTStamp.getText());
                if (!valuesInRange())
                    return false;
                if (isTimeInRange(ts)) {

                    // Writes the mapping point row and then the reading row, and creates trips for
                    // the current loss. The stored height is updated through MMapUtils after the
                    // dialog is dismissed.
                    updateMoistureMap();
                    updateMoistureReading(moisReading._uniqueId, etEmc
                                    .getText().toString(),
                            etReading.getText().toString(), etTemp.getText()
                                    .toString(), etVp.getText().toString(),
                            StringUtil.toString(tvMstMtr.getTag()).toString(),
                            etStdEmc.getText().toString());

                    TripUtils.createTrips(Utils.getKeyValue("LOSSID"));
                    Utils.showSuccessMessage(mActivity.getActivity(), "Data saved successfully");
                    if (mFragment != null) {
                        if (mFragment instanceof GridReadingFragment) {
                            ((GridReadingFragment) mFragment)
                                    .showInputGridReadings();
                            if (mFragment instanceof MoisturePointReadingDlg)
                                ((MoisturePointReadingDlg) mFragment).resetDate();
                        }
                    }
                    Utils.closeSoftKeyBoard(mActivity.getActivity(), btnSave);
                    this.dismiss();
                    updateRedingHeight();
                } else {
                    // Outside the backdate range, a trip comment already stored for this timestamp
                    // lets the save go ahead and is attached to the reading. Without one,
                    // showCommentPopup asks for a comment and performs the save itself.
                    String comment = Utils.getTripComments(TimeStamp());
                    if (StringUtil.isEmpty(comment)) {
                        showCommentPopup();
                    } else {
                        updateMoistureMap();
                        updateMoistureReading(moisReading._uniqueId, etEmc
                                        .getText().toString(),
                                etReading.getText().toString(), etTemp
                                        .getText().toString(), etVp.getText()
                                        .toString(),
                                StringUtil.toString(tvMstMtr.getTag()).toString(),
                                etStdEmc.getText().toString());
                        TripUtils.createTrips(Utils.getKeyValue("LOSSID"));
                        Utils.showSuccessMessage(mActivity.getActivity(), "Data saved successfully");
                        if (mFragment != null) {
                            ((GridReadingFragment) mFragment)
                                    .showInputGridReadings();
                            if (mFragment instanceof MoisturePointReadingDlg)
                                ((MoisturePointReadingDlg) mFragment)
                                        .resetDate();
                        }
                        Utils.closeSoftKeyBoard(
                                mActivity.getActivity(),
                                btnSave);
                        this.dismiss();
                        Utils.createComments(comment,
                                moisReading._uniqueId, "TRIPSLA");
                        updateRedingHeight();
                    }
                }
            } else {
                addNewMoistureReading(moisReading);
                if (mFragment instanceof GridReadingFragment)
                    ((GridReadingFragment) mFragment).showInputGridReadings();
                Utils.closeSoftKeyBoard(mActivity.getActivity(), btnSave);
                this.dismiss();
            }
            // Reached after any passing validation, including the path that only opened the
            // comment popup, so the loss timestamp is updated before that popup saves. Returns
            // true on every such path.
            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            return true;
        } else
            return false;
    }

    private void showCommentPopup() {

        // Reads the "BACKDATE" / "TRIPSLA" note setting. "0" hides the comment editor and its save
        // button, leaving only cancel, so a backdated save cannot be completed from this popup.
        String oldDate = GenericDAO.getTripRangeNoteRequired("BACKDATE",
                "TRIPSLA");
        final Dialog dlg = new Dialog(mActivity.getActivity());
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dm = new DisplayMetrics();
        mActivity.getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);

        dlg.setContentView(R.layout.triptimecommentpopup);
        final EditText comments = (EditText) dlg.findViewById(R.id.editText1);
        Button txtView = (Button) dlg.findViewById(R.id.imageView2);

        if ("0".equalsIgnoreCase(oldDate)) {
            ((LinearLayout) dlg.findViewById(R.id.lrEditPanel))
                    .setVisibility(View.GONE);
            comments.setVisibility(View.GONE);
            txtView.setVisibility(View.GONE);
        }

        FrameLayout.LayoutParams lprms = null;
        // Width is half the screen. Height is half the screen minus 100dp when the setting is "1",
        // otherwise a quarter minus 20dp. On a 1600 x 1000 pixel screen the width is 800 and the
        // "1" height is 500 less the pixel value of 100dp.
        if ("1".equalsIgnoreCase(oldDate)) {

            lprms = new FrameLayout.LayoutParams(dm.widthPixels * 2 / 4,
                    dm.heightPixels / 2
                            - Utils.convertDpeqvPix(mActivity.getActivity(), 100));
        } else
            lprms = new FrameLayout.LayoutParams(dm.widthPixels * 2 / 4,
                    dm.heightPixels / 4
                            - Utils.convertDpeqvPix(mActivity.getActivity(), 20));

        LinearLayout root2 = ((LinearLayout) dlg.findViewById(R.id.root2));
        root2.setLayoutParams(lprms);
        // Touches outside do not close the popup, so the user must pick cancel or save.
        dlg.setCanceledOnTouchOutside(false);

        TextView hdr = (TextView) dlg.findViewById(R.id.textViewHdr);
        Button btnCancel = (Button) dlg.findViewById(R.id.imageView1);
        btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hiding the keyboard throws when nothing in the popup has focus; the catch still
                // lets both dialogs close. Nothing has been written on this path, so cancelling
                // discards the edit.
                try {
                    InputMethodManager imm = (InputMethodManager) mActivity
                            .getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dlg.getCurrentFocus()
                            .getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dlg.dismiss();
                MoistureGridREditDialog.this.dismiss();
            }
        });

        hdr.setText(GenericDAO.getAllowedTripRangeMessage("BACKDATE",
                "TRIPSLA"));
        txtView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty comment only shows a toast. Otherwise it saves as the in-range path
                // does, then stores the typed comment against the reading under "TRIPSLA" and
                // updates the height.
                if (!StringUtil.isEmpty(comments.getText().toString())) {

                    updateMoistureMap();

                    updateMoistureReading(moisReading._uniqueId, etEmc
                                    .getText().toString(),
                            etReading.getText().toString(), etTemp.getText()
                                    .toString(), etVp.getText().toString(),
                            StringUtil.toString(tvMstMtr.getTag()).toString(),
                            etStdEmc.getText().toString());
                    TripUtils.createTrips(Utils.getKeyValue("LOSSID"));
                    Utils.showSuccessMessage(mActivity.getActivity(),
                            "Data saved successfully");

                    if (mFragment != null) {
                        ((GridReadingFragment) mFragment)
                                .showInputGridReadings();
                    }
                    Utils.closeSoftKeyBoard(
                            mActivity.getActivity(),
                            btnSave);
                    dlg.dismiss();
                    MoistureGridREditDialog.this.dismiss();

                    Utils.createComments(comments.getText()
                            .toString(), moisReading._uniqueId, "TRIPSLA");

                    updateRedingHeight();

                } else {
                    Utils.showToast(mActivity.getActivity(), "Comments are mandatory.");
                }
            }
        });

        dlg.show();
    }

    private void updateRedingHeight() {
        // Stores both the numeric height in feet and the height text for the mapping point named
        // by _parentId.
        MMapUtils.updateRedingHeight(getHeightVal(), getHeightTx(), moisReading._parentId);
    }

    /**
     * Checks whether the timestamp of the reading lies within the allowed
     * backdate range.
     */
    private boolean isTimeInRange(String ts) {
        return Utils.isTimeInRange(ts, "BACKDATE", "TRIPSLA");
    }

    private void addNewMoistureReading(MoistureReading R) {
        // Parses the height text once and uses it for the dimension, feet, inch and text values
        // passed to both MMapUtils calls.
        FloorObjectDimension fDimn = Height();
        // Updates the point with its height, the material id and name from the material view, and
        // the unit chosen in the spinner. The new reading is then written with an empty first id,
        // the 24-hour timestamp and the meter tag.
        MMapUtils.updateMoistureMap(R.MoisturePointId(), StringUtil.toString(fDimn.GetDimension()), StringUtil.toString(fDimn.GetFeet()),
                StringUtil.toString(fDimn.GetInch()), fDimn.toString(), StringUtil.toString(tvDmContent.getTag()),
                tvDmContent.getText().toString(), spnUnit.getSelectedItem().toString());
        MMapUtils.createOrUpdateReading("", R.MoisturePointId(), EMC(), Reading(), Temparature(), VP(), TimeStamp(), "",
                StringUtil.toString(tvMstMtr.getTag().toString()), "0", StringUtil.toString(fDimn.GetDimension()), fDimn.toString());
    }

    FloorObjectDimension Height() {
        return new FloorObjectDimension(etFtInches.getText().toString(), 100);
    }

    String EMC() {
        return etEmc.getText().toString();
    }

    String Reading() {
        return etReading.getText().toString();
    }

    public boolean HasReading() {
        // A reading of only spaces counts as empty.
        return !StringUtil.isEmpty(Reading().trim());
    }

    String VP() {
        return etVp.getText().toString();
    }

    String Temparature() {
        return etTemp.getText().toString();
    }

    /**
     * Converts the displayed 12-hour text to the 24-hour form used for storage; an empty field
     * gives "".
     */
    String TimeStamp() {
        if (!StringUtil.isEmpty(etTStamp.getText().toString()))
            return DateUtil.formatTo24Hours(DateUtil.convertToDate(etTStamp
                    .getText().toString()));

        return "";
    }

    /**
     * reading and emc must be numeric, because parseFloat throws on empty text. When the unit is
     * "C", a non-empty temp must be numeric too.
     */
    private void updateMoistureReading(String moisturePointUuId, String emc,
                                       String reading, String temp, String vp, String meterId, String stdEmc) {

        // Read again at save time, so the conversion follows the current setting, not the value
        // cached at construction.
        String unit = GenericDAO.getTemmpMeasurementValue();
        ContentValues cv = new ContentValues();

        float emcVal = Float.parseFloat(emc);

        cv.put("READING", Float.parseFloat(reading));
        cv.put("EMC", emcVal);
        // STANDARD_EMC is stored as typed text, while READING and EMC are stored as floats.
        cv.put("STANDARD_EMC", stdEmc);
        // TEMP is stored in Fahrenheit: with a Celsius unit, 20 is stored as 68. Any other unit,
        // or an empty temp, stores the text as typed.
        cv.put(
                "TEMP",
                "C".equalsIgnoreCase(unit) && !StringUtil.isEmpty(temp) ? String.valueOf(MathUtils
                        .celToFar(Double.parseDouble(temp))) : temp);

        // Marks the row as changed.
        cv.put("DIRTY", 1);

        String tst = StringUtil.getUTCMillis();
        tst = StringUtil.formatDate(tst);
        tst = StringUtil.formatDate(Calendar.getInstance().getTimeInMillis());
        int[][] tripId = MitigationExceptionUtils.getTripAndTripDay(tst);

        int trip = tripId[0][0];
        int tripDay = tripId[0][1];

        // The update time is stored in UTC, and the current supervisor id is stored as the
        // updating user.
        cv.put("UPDATE_DT", StringUtil.getUTCTime2());

        cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);

        cv.put("VAP_PRESS", StringUtil.isEmpty(vp) ? "" : vp);
        // Uses the same 12-to-24-hour conversion as TimeStamp(), but without its empty-text check.
        cv.put("TIMESTAMP",
                DateUtil.formatTo24Hours(DateUtil.convertToDate(StringUtil
                        .toString(etTStamp.getText()))));
        cv.put("METER_ID", meterId);
        DBHelper dbHelper = DBInitializer.getDbHelper();
        // A failed update is caught and not reported, and the caller goes on with its success
        // path.
        try {
            dbHelper.updateRow2("MOISTUREREADING", cv, "UNIQUEID=?",
                    moisturePointUuId);
        } catch (Throwable e) {

        }
        // Offers to copy the standard and goal to other readings only when a meter is set and the
        // user typed the standard.
        if (!StringUtil.isEmpty(tvMstMtr.getTag().toString()) && dsChanged) {
            showConfirmPopup();
        }

    }

    private void showConfirmPopup() {
        String lossId = Utils.getKeyValue("LOSSID");
        // The query parameters are the current loss id and the material's content id.
        String[] args = {lossId, tvDmContent.getTag().toString()};
        Cursor mpCur = null;
        Cursor curs = null;
        String sql = null;
        boolean hasReadings = false;
        try {

            // Selects mapping points of this material in the current loss whose floor object and
            // dry level are active. A null active column counts as active, as does "TRUE" in any
            // case.
            sql = "SELECT mp.uniqueid,mp.parentid,mp.point_tx FROM MoistureMappingPoints mp " +
                    " INNER JOIN floorobject fo ON fo.uniqueid = mp.parentid AND (ifnull(fo.active, '1') = '1' OR upper(fo.active) = 'TRUE' )" +
                    " INNER JOIN dry_level dl ON dl.guid_Tx = fo.floorid AND (ifnull(dl.active, '1') = '1' OR upper(dl.active) = 'TRUE' )" +
                    " AND dl.parent_id_Tx = ?" +
                    " WHERE mp.contentid = ? " +
                    " AND (ifnull(mp.active, '1') = '1' OR upper(mp.active) = 'TRUE')";
            DBHelper dBHelper = DBInitializer.getDbHelper();
            mpCur = dBHelper.getWritableDatabase().rawQuery(sql, args);
            if (mpCur.getCount() > 0) {
                // For each point, looks for readings with the same meter other than this one. One
                // match anywhere sets hasReadings, and each inner cursor is closed in its finally
                // block.
                while (mpCur.moveToNext()) {
                    sql = "SELECT IFNULL(STANDARD_EMC,IFNULL(EMC,0)),IFNULL(EMC,0)  " +
                            " FROM MOISTUREREADING " +
                            "WHERE PARENTID=? " +
                            "AND METER_ID=? " +
                            "AND UNIQUEID!=?";
                    String[] args1 = {mpCur.getString(0), tvMstMtr.getTag().toString(), moisReading._uniqueId};
                    curs = null;
                    try {
                        curs = dBHelper.getWritableDatabase().rawQuery(sql, args1);
                        if (curs.getCount() > 0) {
                            hasReadings = true;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        GenericDAO.closeCursor(curs);
                    }
                }
            }
            // The user is asked only when such readings exist. "Yes" applies this standard and
            // goal to the other readings for this material and meter, then refreshes the grid;
            // "No" leaves them unchanged.
            if (hasReadings) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.getActivity());
                builder.setTitle("Information");
                builder.setMessage("Do you want to update dry standard for existing readings too");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MMapUtils.updateDryStdAndGoalForOtherPts(tvDmContent.getTag().toString(),
                                tvMstMtr.getTag().toString(), etStdEmc.getText().toString(), etEmc.getText().toString());
                        if (mFragment != null) {
                            ((GridReadingFragment) mFragment)
                                    .showInputGridReadings();
                        }
                    }
                });
                builder.setNegativeButton("No", null);
                builder.show();
            }
        } catch (Throwable e) {

        } finally {
            // The outer cursor is closed here even when the query or the dialog setup throws.
            GenericDAO.closeCursor(mpCur);
        }
    }

    private void updateMoistureMap() {
        ContentValues cv = new ContentValues();
        String nodeBfId = moisReading._parentId;

        // Skips the whole write when getHeightVal gives "", which happens when the feet or inches
        // text does not parse as integers.
        if (!StringUtil.isEmpty(getHeightVal())) {

            cv.put("UPDATE_DT", StringUtil.getUTCTime2());
            cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
            cv.put("HEIGHT", getHeightVal());
            cv.put("HEIGHT_TX", getHeightTx());

            // Material columns are written only when a material id is set, so an unset material
            // keeps the stored one.
            if (!StringUtil.isEmpty((String) tvDmContent.getTag())) {
                cv.put("CONTENTID", (String) tvDmContent.getTag());
                cv.put("CONTENTNAME", (String) tvDmContent.getText());
            }

            try {
                DBHelper dbHelper = DBInitializer.getDbHelper();
                // Marks the point row as changed.
                cv.put("DIRTY", 1);
                dbHelper.updateRow2("MoistureMappingPoints", cv, "UNIQUEID=?",
                        nodeBfId);
            } catch (Throwable e) {

            }
        }
    }

    /**
     * The text must contain a ' mark. For "5'10''", feet is the text before the first mark, "5".
     * Inches runs from after that mark to one before the last mark, "10", giving "5.8333335".
     */
    private String getHeightVal() {

        String htTx = getHeightTx();

        String feet = htTx.substring(0, htTx.indexOf("'"));
        String inches = htTx.substring(htTx.indexOf("'") + 1,
                htTx.lastIndexOf("'") - 1);
        return getAsFeet(feet, inches);
    }

    /**
     * Adds feet to inches / 12 as a float: "5" and "6" give "5.5". Either part failing to parse
     * gives "".
     */
    public static String getAsFeet(String feet, String inches) {

        String out = "";
        try {
            int intFeet = Integer.parseInt(feet);
            int intInches = Integer.parseInt(inches);
            float feet2 = Integer.parseInt(String.valueOf(intFeet))
                    + (float) intInches / 12;
            out = String.valueOf(feet2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    private String getHeightTx() {

        // Empty text or "0" falls back to "0'0''", which getHeightVal turns into "0.0".
        if (!StringUtil.isEmpty(StringUtil.toString(etFtInches.getText()))
                && !"0".equalsIgnoreCase(StringUtil.toString(etFtInches
                .getText())))
            return StringUtil.toString(etFtInches.getText());
        else
            return "0'0''";
    }

    /**
     * Checks run in this order and only the first failure is shown: a meter tag present and
     * non-empty, a dry standard, a reading, and a height for walls.
     */
    private boolean isEnterAllValidinput() {

        if (tvMstMtr.getTag() == null) {
            Utils.showToast(mActivity.getActivity(), "Please select a meter");
            return false;
        }
        if (StringUtil.isEmpty(tvMstMtr.getTag().toString())) {
            Utils.showToast(mActivity.getActivity(), "Please select a meter");
            return false;
        }
        if (StringUtil.isEmpty(etStdEmc.getText().toString())) {
            etStdEmc.setError("Dry Standard value is required");
            return false;

        }
        if (StringUtil.isEmpty(etReading.getText().toString())) {
            etReading.setError("Reading is required");
            return false;

        }
        // Readings tagged "WALL" need a height other than empty or "0'0''".
        if ("WALL".equals(moisReading.Tag()) && ("0'0''".equalsIgnoreCase(StringUtil.toString(etFtInches.getText())) ||
                StringUtil.isEmpty(StringUtil.toString(etFtInches.getText())))) {
            Utils.showToast(mActivity.getActivity(), "Height is required for wall(s)");
            return false;

        }
        return true;
    }

    public boolean onTouch(View v, MotionEvent event) {

        // Each press opens a new picker. Returning true consumes every touch, so the field never
        // handles them itself.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            DatePickerControl().show();
        }
        return true;
    }

    DateTimePopup DatePickerControl() {
        // The earliest allowed date, in days, and its message come from the "READDT" setting. The
        // picker writes its result back into the timestamp field.
        int days = GenericDAO.getAllowedMinDateRange("READDT");
        String msg = GenericDAO.getAllowedMinDateRangeMessage("READDT");
        return _datePickerControl = new DateTimePopup(mActivity,
                PickerTextControl(), false, days, msg);
    }

    private EditText PickerTextControl() {

        return this.etTStamp;
    }

    private void downLoadMaterial() {
    }


}
