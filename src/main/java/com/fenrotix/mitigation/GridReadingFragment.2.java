package com.fenrotix.mitigation;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.IPopupFragment;
import com.fenrotix.mitigation.beans.TripTable;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.CustomKeyboard;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.IKeyboardListener;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.TripUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * Shows the psychrometric log grid and the moisture map grid for the current trip. It is its own
 * click, list, keyboard, popup and text-change handler.
 */
public class GridReadingFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, Runnable, IKeyboardListener,
        IPopupFragment, TextWatcher {

    private ListView _lvPoints;
    private ScrollView scrollLogsReading;
    private ScrollView scvAddReading;
    private ScrollView scvReading;
    EditText etDate;
    Button btnAddTrip;
    ImageView ivCal;
    Dialog newTripdlg;

    public Button _btnAddPsyRead;
    private Button _btnCancelSave;
    private Button _btnMoisReadCancel;
    Button _btnNewReading;

    private Button _btnPictures;
    Button _btnReading;
    private Button _btnSaveLogData;
    private Button _btnSaveMReadingsData;
    public Button _btnShowPsyRead;
    private EditText _etCalTime;
    private ImageView _imgCal;
    private ImageView _imgMrCalendar;
    private LinearLayout lnAddReading;
    private LinearLayout lnLogsReading;
    private LinearLayout lnNewReading;
    private LinearLayout lnReading;
    private LinearLayout lnShowReadHeader;

    private ArrayList<ContentValues> alCv;
    private TableRow tr;
    private TableRow trMidPanel;
    private TextView tvInfo;
    private Button _btnAnnotate;

    private ImageView _ivRemoveWaterMark;

    private ImageView _ivWaterMark;
    private ImageView _ivAddPoint;
    private LinearLayout lnShowMoistureReading;
    private LinearLayout lnShowMoistureMapView;

    private WebView wView;
    private TableRow trFPanel;
    View RootView;

    private ImageView ivBack;
    private TableRow _trMfunPanel;
    public TextView tvRoomName;
    private TextView _txtAddNewMReading;
    private TextView txtAddPsyReading;

    CustomKeyboard mCustomKeyboard;
    CustomKeyboard pCustomKeyboard;

    private ImageView imgAddPReading;
    private ImageView imgDropMenu;

    private LinearLayout lnShowPsyReadings;
    private LinearLayout lnAddPsyReading;

    private Button btnAddNewPt;
    private LinearLayout lnTitleBar;
    private ScrollView scrollGPsyReading;
    LinearLayout _lnAddNewPointContainer_MM;
    private ImageView _imgAddNewMReading;
    EditText _etMrCalTime;
    private Spinner _spinMatUnit;
    private LinearLayout lnGLogs;
    private LinearLayout lnGMoisMap;
    /**
     * Value assigned to _selectedOption when a new trip is created. It is public, static and not
     * final, so any code can change it.
     */
    public static int ADD_READINGS = 1;
    private LinearLayout lnMoisShowReadHeader;
    private int _selectedSurfacView = 0;
    public int _selectedOption = 2;
    private boolean _started = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reset on every view creation, because the fragment instance can outlive its view.
        _started = false;

        View rootView = inflater.inflate(R.layout.fragment_gridmoisreading, container, false);
        RootView = rootView;
        ivBack = (ImageView) rootView.findViewById(R.id.imageViewMic); // actually the back button
        tvInfo = (TextView) rootView.findViewById(R.id.textViewNoTrip);
        tvInfo.setVisibility(View.GONE);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTaskPopup();
            }
        });
        StringUtil.isEmpty(CachedInfo.globalReadingDate);

        btnAddTrip = (Button) rootView.findViewById(R.id.buttonAddTrip); //addtrip
        btnAddTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewTrip();
            }
        });
        tr = (TableRow) rootView.findViewById(R.id.TrMap);

        _btnAddPsyRead = (Button) rootView.findViewById(R.id.btnAddPsyReadings);
        _btnShowPsyRead = (Button) rootView.findViewById(R.id.btnPsyReading);
        lnAddPsyReading = (LinearLayout) rootView.findViewById(R.id.lnAddPsyReading); //add psycro readings
        lnShowPsyReadings = (LinearLayout) rootView.findViewById(R.id.LnShowReadings); //show psycro readings view
        scrollGPsyReading = (ScrollView) rootView.findViewById(R.id.scrollGPsyReading);
        _lnAddNewPointContainer_MM = (LinearLayout) rootView.findViewById(R.id.LNAddNewPointContainer_MM);

        scrollLogsReading = (ScrollView) rootView.findViewById(R.id.scrollLogsReading);
        lnShowReadHeader = (LinearLayout) rootView.findViewById(R.id.LnShowReadingsHeader);
        lnMoisShowReadHeader = (LinearLayout) rootView.findViewById(R.id.LnShowMoistureReadingHeader);
        btnAddNewPt = (Button) rootView.findViewById(R.id.btnAddNewPt);

        _btnSaveLogData = (Button) rootView.findViewById(R.id.btnPsySave);
        _btnCancelSave = (Button) rootView.findViewById(R.id.btnPsyCancel);
        lnLogsReading = (LinearLayout) rootView.findViewById(R.id.lnLogsReading);
        _btnSaveMReadingsData = (Button) rootView.findViewById(R.id.btnMoisReadSave);
        _btnMoisReadCancel = (Button) rootView.findViewById(R.id.btnMoisReadCancel);

        lnGLogs = (LinearLayout) rootView.findViewById(R.id.LnPsychroGridReading);
        lnGMoisMap = (LinearLayout) rootView.findViewById(R.id.LnMoisGridReading);
        lnShowMoistureMapView = (LinearLayout) rootView.findViewById(R.id.LnShowMoistureMapView);
        lnShowMoistureReading = (LinearLayout) rootView.findViewById(R.id.LnShowMoistureReading);

        lnAddReading = (LinearLayout) rootView.findViewById(R.id.lnAddReading);
        lnNewReading = (LinearLayout) rootView.findViewById(R.id.LnNewReading);
        scvReading = (ScrollView) rootView.findViewById(R.id.scrollReading);

        lnReading = (LinearLayout) rootView.findViewById(R.id.lnReading);
        tvRoomName = (TextView) rootView.findViewById(R.id.txtRoomName);
        imgDropMenu = (ImageView) rootView.findViewById(R.id.imgdropmenu);
        imgAddPReading = (ImageView) rootView.findViewById(R.id.imgAddPReading);
        _imgCal = (ImageView) rootView.findViewById(R.id.imgpsycaldate);
        _imgCal.setVisibility(View.GONE);
        _etCalTime = (EditText) rootView.findViewById(R.id.etCalDate);
        _etCalTime.addTextChangedListener(this);
        // The text watcher is attached before this call, so any text written into _etCalTime from
        // here on also reaches this fragment's TextWatcher methods.
        setSelectedTripDate(0);
        _trMfunPanel = (TableRow) rootView.findViewById(R.id.trMfunPanel);

        _btnReading = (Button) rootView.findViewById(R.id.btnReading);
        _btnAnnotate = (Button) rootView.findViewById(R.id.btnAnnotate);
        _btnPictures = (Button) rootView.findViewById(R.id.btnPictures);
        _btnNewReading = (Button) rootView.findViewById(R.id.btnAddNewReadings);
        _txtAddNewMReading = (TextView) rootView.findViewById(R.id.txtAddReading);
        _imgAddNewMReading = (ImageView) rootView.findViewById(R.id.imgAddNewMReading);
        txtAddPsyReading = (TextView) rootView.findViewById(R.id.txtAddPsyReading);
        scvAddReading = (ScrollView) rootView.findViewById(R.id.scrollAddReading);

        _etMrCalTime = (EditText) rootView.findViewById(R.id.etMCalDate);
        _imgMrCalendar = (ImageView) rootView.findViewById(R.id.imgmrcaldate);
        _spinMatUnit = (Spinner) rootView.findViewById(R.id.spinUnit);

        _imgMrCalendar.setVisibility(View.GONE);
        lnTitleBar = (LinearLayout) rootView.findViewById(R.id.LnTitleBar);
        trFPanel = (TableRow) rootView.findViewById(R.id.trAddMRPanel);

        trMidPanel = (TableRow) rootView.findViewById(R.id.trMidPanel);

        _lvPoints = (ListView) rootView.findViewById(R.id.listView2);
        _imgCal.setOnClickListener(Image_OnClick);
        _imgMrCalendar.setOnClickListener(Image_OnClick);
        _btnSaveLogData.setOnClickListener(this);
        _btnCancelSave.setOnClickListener(this);
        _btnSaveMReadingsData.setOnClickListener(this);
        _btnMoisReadCancel.setOnClickListener(this);
        tvRoomName.setOnClickListener(TextView_OnClick);
        imgDropMenu.setOnClickListener(TextView_OnClick);
        imgAddPReading.setOnClickListener(TextView_OnClick);
        _txtAddNewMReading.setOnClickListener(TextView_OnClick);
        _imgAddNewMReading.setOnClickListener(TextView_OnClick);
        txtAddPsyReading.setOnClickListener(TextView_OnClick);

        _btnReading.setOnClickListener(this);
        _btnAnnotate.setOnClickListener(this);
        _btnPictures.setOnClickListener(this);
        _btnNewReading.setOnClickListener(this);

        wView = (WebView) rootView.findViewById(R.id.webView1);
        _ivWaterMark = (ImageView) rootView.findViewById(R.id.imgdraw);
        _ivAddPoint = (ImageView) rootView.findViewById(R.id.imgAdd);
        _ivRemoveWaterMark = (ImageView) rootView.findViewById(R.id.imgremovedraw);
        _ivWaterMark.setOnClickListener(this);
        _ivAddPoint.setOnClickListener(this);
        _ivRemoveWaterMark.setOnClickListener(this);
        _btnAddPsyRead.setOnClickListener(this);
        _btnShowPsyRead.setOnClickListener(this);

        _btnCancelSave.setVisibility(View.INVISIBLE);

        _ivRemoveWaterMark.setVisibility(View.GONE);
        _ivWaterMark.setVisibility(View.GONE);

        // If keyboard construction throws, the error is only printed, and one or both keyboard
        // fields can stay null for the rest of the fragment's life.
        try {
            pCustomKeyboard = new CustomKeyboard(getActivity(), rootView, R.id.keyboardPview, R.xml.numericbd, 2);
            pCustomKeyboard.setListnerObject(this);

            mCustomKeyboard = new CustomKeyboard(getActivity(), rootView, R.id.keyboardMview, R.xml.numericbd, 1);
            mCustomKeyboard.setListnerObject(this);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        // This replaces the listener set to the fragment above, because a view keeps only one
        // click listener. Taps on the draw, add-point and remove-drawing images never reach
        // onClick(View).
        _ivWaterMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.reSetImageColor(_ivRemoveWaterMark.getDrawable());
                // Clears the tint on the remove icon and highlights this one, so only the active
                // mode looks selected.
                UIUtils.setImageColor(null, _ivWaterMark.getDrawable(), getActivity().getResources().getColor(R.color.customlistcolor));
                Toast.makeText(getActivity(), "Draw on the map to annotate", Toast.LENGTH_LONG).show();
                // Mode 2 is the drawing mode announced by the toast. Mode 1 below is the add-point
                // mode.
                wView.evaluateJavascript("moisturemapper.setMode(2)", null);
            }
        });

        _ivAddPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.reSetImageColor(_ivAddPoint.getDrawable());
                UIUtils.setImageColor(null, _ivAddPoint.getDrawable(), getActivity().getResources().getColor(R.color.customlistcolor));
                Toast.makeText(getActivity(), "Click on any surface to add point", Toast.LENGTH_LONG).show();
                wView.evaluateJavascript("moisturemapper.setMode(1)", null);
            }
        });

        _ivRemoveWaterMark.setOnClickListener(new View.OnClickListener() {
            // delete the drawing of the current area.
            @Override
            public void onClick(View v) {
                UIUtils.reSetImageColor(_ivWaterMark.getDrawable());
                // The remove icon is highlighted while the watermark icon is reset. Add-point
                // keeps whatever tint it had.
                UIUtils.setImageColor(null, _ivRemoveWaterMark.getDrawable(), getActivity().getResources().getColor(R.color.customlistcolor));
                // If the update fails, the error is ignored. The in-memory points and the map
                // drawing below are still cleared and redrawn, so the screen can differ from the
                // database.
                DBHelper sql = DBInitializer.getDbHelper();
                try {
                    // deactivate all segments of this area.
                    sql.performFun2("UPDATE segments SET ACTIVE='0' WHERE PARENTID=?",
                            getAreaId());
                    Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                } catch (Throwable t) {
                    // ignored
                }
                alCv.clear();
                // The area id is placed between single quotes inside the script text, and the
                // surface index is passed as a bare number.
                wView.evaluateJavascript("moisturemapper.removeDrawing('" + getAreaId()
                        + "'," + _selectedSurfacView + ")", null);
                // save the points and re-draw the area and surface.
                saveChangedLocations();
                drawMoistureMapArea(getAreaId()); // re-draw it again.
                wView.evaluateJavascript("moisturemapper.drawSurface(" + _selectedSurfacView + ")", null);
            }
        });
        setZoneValue(rootView);

        // Without a global reading date there is no current trip, so the info text is shown.
        // Otherwise it stays hidden.
        if (StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
            lnGLogs.setVisibility(View.GONE);
            lnGMoisMap.setVisibility(View.GONE);
            // Order matters here. showNoTripMessage sets lnGMoisMap back to VISIBLE, so in the end
            // only the psychrometric grid (lnGLogs) stays hidden.
            showNoTripMessage();
            tvInfo.setVisibility(View.VISIBLE);
        } else {
            tvInfo.setVisibility(View.GONE);
        }

        // Registers this fragment with the moisture reading container so the container can call
        // back into it.
        MoistureReadingContainer().setGrFragment(this);

        try {
            Bundle b = getArguments();
            // If there are no arguments, the exception is caught and _selectedOption keeps its
            // default of 2. If arguments exist but lack the key, getInt returns 0.
            _selectedOption = b.getInt("SELECTEDOPTION");
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return rootView;
    }

    /**
     * MODULEINDEX "0" returns to the moisture map fragment, and any other value returns to the
     * logs fragment. Unsaved input for that module is saved before the parent swaps fragments.
     */
    private void showTaskPopup() {
        if (getParentFragment() instanceof ReadingModule_MM) {
            ReadingModule_MM rmFrag = (ReadingModule_MM) getParentFragment();
            if (rmFrag != null) {
                if ("0".equalsIgnoreCase(Utils
                        .getKeyValue("MODULEINDEX"))) {
                    if (isMoisReadingNotSaved()) {
                        saveMoistReadingData(false);
                    }
                    rmFrag.loadMMFragment();
                } else {
                    if (isPsyReadingNotSaved()) {
                        savePsyLogsData(false, true);
                    }
                    rmFrag.loadLogFragment();
                }
            }
        }
    }

    /**
     * Ok continues with the same range check as a fresh trip. Cancel only closes the warning and
     * leaves the new-trip dialog open.
     */
    private void showTripExistsWarning(final CheckBox cbFinalTrip,
                                       TripTable dateTable) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle("Warning");
        alertBuilder.setMessage(StringUtil
                .getTripExistsMessage(DateUtil
                        .formatTo12HoursHideSeconds(DateUtil
                                .convertToDate(dateTable.getMinDate()))));
        alertBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addNewTripRecord(cbFinalTrip);
                    }
                });
        alertBuilder.setNegativeButton("Cancel", null);
        alertBuilder.show();

    }

    /**
     * Add trip information.
     *
     * @param cb the final trip check box
     */
    private void addNewTripRecord(CheckBox cb) {
        // Both branches dismiss the dialog and set it to null first. etDate is still read
        // afterwards because the EditText object stays referenced after dismissal.
        if (isTimeInRange(etDate.getText().toString(), "BACKDATE", "TRIPSLA")) {
            newTripdlg.dismiss();
            newTripdlg = null;
            createNewTrip(etDate.getText().toString(), cb.isChecked());
            GenericDAO.loadRecentCreatedTrip(etDate.getText().toString());
            _selectedOption = ADD_READINGS;
            // After a trip is created directly, the view switches to adding readings for the newly
            // loaded trip.
            setDefaultSelection();
        } else {
            newTripdlg.dismiss();
            newTripdlg = null;
            // A date outside the BACKDATE/TRIPSLA range cannot be saved directly; it goes through
            // the comment popup instead.
            showTripCommentPopup(etDate.getText().toString(), cb.isChecked());
        }

    }

    private void showNoTripMessage() {

        lnGLogs.setVisibility(View.GONE);
        lnGMoisMap.setVisibility(View.VISIBLE);

        // With no dry areas, all moisture panels are hidden and a message view is appended. Each
        // call appends another one.
        ArrayList<DryArea> dryAreas = GenericDAO.getDryArea();
        if (dryAreas == null || dryAreas.size() == 0) {
            LnMoisGridTopPanel().setVisibility(View.GONE);
            LnAddMoistureReadingContainer().setVisibility(View.GONE);
            lnShowMoistureReading.setVisibility(View.GONE);
            lnShowMoistureMapView.setVisibility(View.GONE);
            TextView tv = UIUtils.getTextMsgToShow(this, "You need to have at least one trip created before you can record readings.");

            lnGMoisMap.addView(tv);
        } else {
            setMoistureReadingPanelLayout();
            setGridMMapppingLayout();
        }
    }

    /**
     * Shows the dialog for recording a new trip.
     */
    private void createNewTrip() {
        // The dialog is reused if one is still open. Every path that closes it also sets it to
        // null, so the next call builds a fresh one.
        if (newTripdlg == null) {
            newTripdlg = new Dialog(getActivity());
        }
        try {
            // requestWindowFeature must come before content is set. On a reused dialog that
            // already has content it throws, so the catch lets the reused dialog keep going.
            newTripdlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setContentView rebuilds the dialog views, so every listener below is bound again on each
        // call. etDate and ivCal are replaced with the new views.
        newTripdlg.setContentView(R.layout.recordnewtripui);
        Button btnUpdate = (Button) newTripdlg.findViewById(R.id.buttonFactorDetails);
        // This button closes the dialog without saving a trip.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newTripdlg.dismiss();
                newTripdlg = null;
            }
        });
        ImageView ivClose = (ImageView) newTripdlg.findViewById(R.id.imageView1);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newTripdlg.dismiss();
                newTripdlg = null;
            }
        });
        final CheckBox cb = (CheckBox) newTripdlg.findViewById(R.id.checkBox1);
        ivCal = (ImageView) newTripdlg.findViewById(R.id.imageViewInfo);
        // The save button of the new-trip dialog; its handler checks the chosen date before any
        // trip is created.
        Button btn = (Button) newTripdlg.findViewById(R.id.button1);
        etDate = (EditText) newTripdlg.findViewById(R.id.editText1);
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(etDate.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the date is only set through the date popup.
        etDate.setEnabled(false);
        etDate.setFocusable(false);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: empty date, same start time as an existing trip,
                // overlap with a trip table entry, then date before the loss date. Only the
                // loss-date failure leaves the dialog open for another try.
                if (!StringUtil.isEmpty(etDate.getText().toString())) {
                    if (TripUtils.isSameTrip(etDate.getText().toString())) {
                        Utils.showToast(getActivity(), "A trip has been already created with given start time");
                        if (newTripdlg != null) {
                            newTripdlg.dismiss();
                        }
                        newTripdlg = null;
                    } else {
                        TripTable dateTable = MitigationExceptionUtils.getTripTable(etDate.getText().toString());
                        if (dateTable != null) {
                            showTripExistsWarning(cb, dateTable);
                        } else {
                            if (Utils.isDateBeforeLossDate(etDate.getText().toString())) {
                                Utils.showToast(getActivity(), "Trip date can't be before loss date");
                            } else {
                                addNewTripRecord(cb);
                            }
                        }
                    }
                } else {
                    etDate.setError("Enter a valid date.");
                }
            }
        });
        ivCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set on etDate before the date/time popup is opened for it.
                etDate.setTag("1");
                DateTimePopup popUp = new DateTimePopup(GridReadingFragment.this, etDate, 0L, "");
                popUp.show();
            }
        });
        newTripdlg.show();
    }

}
