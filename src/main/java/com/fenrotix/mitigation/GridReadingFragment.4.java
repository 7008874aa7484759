package com.fenrotix.mitigation;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.IPopupFragment;
import com.fenrotix.mitigation.beans.MoisturetureReadingLayoutContainer;
import com.fenrotix.mitigation.beans.PsychrometricReadingContainer;
import com.fenrotix.mitigation.beans.Trip;
import com.fenrotix.mitigation.beans.TripTable;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.IKeyboardListener;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GridReadingFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, Runnable, IKeyboardListener, IPopupFragment, TextWatcher {

    Button _btnNewReading, _btnReading;
    public Button _btnShowPsyRead;
    ArrayList<Trip> alTotalTrip;
    private Button _btnSaveMReadingsData;
    public int _selectedOption = SHOW_READINGS;
    PsychrometricReadingContainer _psyReadingContainer;
    HorizontalScrollView _hMoisScroll;
    private Button _btnAnnotate;
    private String _prevAreaId;
    MoisturetureReadingLayoutContainer _moistureReadingContainer;
    private ImageView _ivWaterMark;
    public static int ANNOTATE = 3;
    public static int SHOW_READINGS = 2;
    private Button[] tripControl;
    private DisplayMetrics dm;
    LinearLayout.LayoutParams _tripLayoutParam;

    private void showCommentPopup2(final boolean isPsy, final String dt) {

        String flag = GenericDAO.getTripRangeNoteRequired("BACKDATE", "TRIPSLA");
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        d.setContentView(R.layout.triptimecommentpopup);

        final EditText tv = (EditText) d.findViewById(R.id.editText1);
        final Button button = (Button) d.findViewById(R.id.imageView2);
        // With flag "0" the editor and the save button are hidden, so the dialog only shows the
        // range message and can only be cancelled.
        if ("0".equalsIgnoreCase(flag)){
            LinearLayout ltPanel=(LinearLayout)d.findViewById(R.id.lrEditPanel);
            ltPanel.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        }

        // Width is half the screen, e.g. 1080 px wide gives 540 px. When a note is required ("1"),
        // height is half the screen minus 100dp to fit the edit panel. Otherwise it is a quarter
        // of the screen minus 20dp, e.g. 1920 / 4 = 480 px minus 20dp.
        FrameLayout.LayoutParams params=(( "1".equalsIgnoreCase(flag)) ? new FrameLayout.LayoutParams((((dm.widthPixels) * 2 /4)), ((dm.heightPixels / 2) -Utils.convertDpeqvPix(getActivity(),100)))
                             : new FrameLayout.LayoutParams((((dm.widthPixels) * 2 /4)), ((dm.heightPixels / 4) -Utils.convertDpeqvPix(getActivity(),20))) );



        LinearLayout ll = (LinearLayout) d.findViewById(R.id.root2);
        ll.setLayoutParams(params);

        // Touching outside cannot close the dialog, so it always ends through cancel or save and
        // their follow-up steps.
        d.setCanceledOnTouchOutside(false);

        TextView txtHdr = (TextView) d.findViewById(R.id.textViewHdr);
        Button imgCancel = (Button) d.findViewById(R.id.imageView1);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //virtual keyboard goes in hibernate
                try {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(d.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                d.dismiss();
                // Cancel saves nothing but still reloads the last selected trip's layout.
                populateMoistureReadingLayout(getLastSelectedTrip());
                MoistureReadingContainer().setGrFragment(GridReadingFragment.this);
            }
        });
        txtHdr.setText(GenericDAO.getAllowedTripRangeMessage("BACKDATE", "TRIPSLA"));


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty comment keeps the dialog open with a toast; a comment is required to
                // save an out-of-range time.
                if (!StringUtil.isEmpty(tv.getText().toString())) {
                    if (isPsy) {
                        if (PsychrometricAddReadingContainer().save(dt,tv.getText().toString())) {
                            updatePsyLogComments(dt,tv.getText().toString());
                            showReadings();
                            Utils.setOsLogTabImage(getActivity());
                            Utils.setReadingsTabImage(getActivity());
                            Utils.setMrTabImage(getActivity());
                            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                            resetPsyContainer();
                            Utils.showToast(getActivity(), "Data Saved.");
                        }

                    } else {
                        if (MoistureReadingContainer().save(dt,tv.getText().toString())) {
                            updateMoistureReadingComments(dt,tv.getText().toString());
                            setGridMMapppingLayout();
                            resetContainer();
                            Utils.setOsLogTabImage(getActivity());
                            Utils.setReadingsTabImage(getActivity());
                            Utils.setMrTabImage(getActivity());
                            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                            Utils.showToast(getActivity(), "Data Saved.");
                            populateMoistureReadingLayout(getLastSelectedTrip());
                            MoistureReadingContainer().setGrFragment(GridReadingFragment.this);
                        }
                    }

                    // The dialog closes whether or not the save succeeded.
                    d.dismiss();
                } else {
                    Utils.showToast(getActivity(), "Comments are mandatory.");
                }
    }
    });

        d.show();
    }

    private void showMoisTripsControl() {
        TripMoisControlLayout().removeAllViews();
        MoisSaveButtonContainer().removeAllViews();
        TripMoisControlLayout().setVisibility(View.VISIBLE);
        alTotalTrip = GenericDAO.getTotalTrip();

        if (alTotalTrip != null) {

            // Slot 0 holds a hidden "New" button and trips fill slots 1..n. This lets the trip
            // number from getTripAndTripDay index the array directly. For example, 3 trips give an
            // array of length 4.
            tripControl = new Button[(alTotalTrip.size() + 1)];

            tripControl[0] = new Button(getActivity());
            tripControl[0].setText("New");
            tripControl[0].setOnClickListener(Button_MoisOnClick);
            // The "New" button stays GONE. Even when it is later added to the save container, it
            // is never shown.
            tripControl[0].setVisibility(View.GONE);
            int i = 1;
            for (Trip trip : alTotalTrip) {
                tripControl[i] = new Button(getActivity());
                // new trip control added
                setButtonProperties(tripControl[i], TripMoisControlLayout());
                // A separator follows every trip button, including the last one.
                setSeparator(TripMoisControlLayout());
                String dayName = Utils.getDayName(trip.MinimumDate());
                String hour = DateUtil.formatToHhMm(trip.MinimumDate());
                // The label is the bold day name in orange brackets, then the trip's start date
                // and its hh:mm time in parentheses.
                String tripDay = "<b><font color='#F88017'> [" + dayName + "] </font> ";
                tripDay = tripDay + DateUtil.formatToDate(trip.MinimumDate()) + "(" + hour + ")</b>";
                tripControl[i].setText(Html.fromHtml(tripDay));
                tripControl[i].setOnClickListener(Button_MoisOnClick);
                i++;
            }
            try {
                // A cached reading date takes priority. Only when none is cached is it seeded from
                // the first trip's start date. A failure here is swallowed and leads to the
                // current-time branch below.
                if (StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
                    TripTable lastTrip = GenericDAO.getFirstTrip();
                    if (lastTrip != null) {
                        CachedInfo.globalReadingDate = DateUtil.formatTo24Hours(DateUtil.convertToDate(lastTrip.getMinDate()));
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (!StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
                PickerTextControl_MM().setText(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
                MoistureReadingContainer().setTime(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
                // This trip number is used as an array index. A value outside 0..n makes the next
                // block throw, and the method returns before the scroll listener is added. The
                // reading layout has already been populated for that trip.
                int selectedTrip = MitigationExceptionUtils.getTripAndTripDay(CachedInfo.globalReadingDate)[0][0];
                try {
                    populateMoistureReadingLayout(selectedTrip);
                    tripControl[selectedTrip].setBackgroundResource(R.drawable.trip_button_sel);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                try{
                    // The button has no position until it is laid out, so the scroll waits for the
                    // first global layout. The listener then removes itself so the scroll happens
                    // only once.
                    tripControl[selectedTrip].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Scrolls the trip strip so the selected trip button is in view.
                            _hMoisScroll.scrollTo((int)tripControl[selectedTrip].getX(),(int)tripControl[selectedTrip].getY());
                            tripControl[selectedTrip].getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }catch(Exception e){}

            }else{
                // With no cached date, the picker gets the current time and the layout opens on
                // trip 0.
                Calendar cal = Calendar.getInstance();
                String time = DateUtil.formatTo12Hours(new Date(cal.getTimeInMillis()));
                PickerTextControl_MM().setText(time);
                MoistureReadingContainer().setTime(time);
                populateMoistureReadingLayout( 0);
                setButtonProperties(  tripControl[0],  MoisSaveButtonContainer());
            }
        }
    }


    private void setSeparator(LinearLayout ll) {
        View v = new View(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((UIUtils.getConvertDpToPx(
                getActivity(), 2)), ViewGroup.LayoutParams.MATCH_PARENT);
        int magin = UIUtils.getConvertDpToPx(getActivity(), 5);
        params.setMargins(magin, magin, magin, magin);
        v.setLayoutParams(params);
        v.setBackgroundResource(R.drawable.tab_line);
        ll.addView(v);
    }

    private void setButtonProperties(Button bt, LinearLayout ll) {
        bt.setBackgroundResource(R.drawable.button_tab_shape);
        bt.setLayoutParams(TripControlButtonLayout());
        bt.setPadding(UIUtils.getConvertDpToPx(getActivity(), 10), 0, UIUtils.getConvertDpToPx(getActivity(), 10),
                0);

        bt.setTextSize(13);
        try {
            ll.addView(bt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One LayoutParams instance is created lazily and shared by every trip button in this
     * fragment: 38dp high with a 3dp right margin.
     */
    private LinearLayout.LayoutParams TripControlButtonLayout() {
        if (_tripLayoutParam == null) {
            _tripLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    UIUtils.getConvertDpToPx(getActivity(), 38));
            _tripLayoutParam.setMargins(0, 0, UIUtils.getConvertDpToPx(getActivity(), 3), 0);
        }
        return _tripLayoutParam;
    }

    public void showAlertSavePsyDataConfirmation(final View view) {


        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Information");
        alert.setMessage("Changes not saved, save now?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String time = PickerTextControl().getText().toString();
                if (!StringUtil.isEmpty(time)) {
                    // The picker shows 12-hour time, and saving expects 24-hour time. An empty
                    // picker value is passed on unchanged.
                    time = DateUtil.formatTo24Hours(DateUtil.convertToDate(time));
                }

                // An in-range time saves with an empty comment. An out-of-range time reuses the
                // comment already stored for that time, and asks for one only if none exists. The
                // pending navigation runs only after a successful save.
                if (isTimeInRange(time, "BACKDATE", "TRIPSLA")) {
                    if (PsychrometricAddReadingContainer().save(time,"")) {
                        doAction(view);
                        resetPsyContainer();
                    }
                } else {

                    String ret = Utils.getTripComments(time);
                    if (StringUtil.isEmpty(ret)) {
                        showCommentPopup3(true, time,view);
                    } else {
                        if (PsychrometricAddReadingContainer().save(time,ret)) {
                            doAction(view);
                            resetPsyContainer();
                        }
                    }
                }
            }


        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // "No" continues the pending navigation without saving.
                doAction(view);
            }
        });
        alert.show();
    }

    protected void resetPsyContainer() {
        _psyReadingContainer = null;
    }

    private void showMoistureReadingLayout() {
        setMoistureReadingPanelLayout();
        _selectedOption = SHOW_READINGS;
        saveChangedLocations();
        saveSegments();
        setButtonFocused(_btnReading);
        showInputGridReadings();
        _btnNewReading.setVisibility(View.VISIBLE);
        _btnReading.setVisibility(View.VISIBLE);
    }

    /**
     * A null container counts as nothing to save.
     */
    public boolean isMoisReadingNotSaved() {
        MoisturetureReadingLayoutContainer container = MoistureReadingContainer();
        return ((container != null) && container.Dirty());
    }

    private void goToAnnotateScreen() {
        _prevAreaId = "";
        setMoistureReadingPanelLayout();
        ArrayList<FloorObject> ceilFloorObjects = GenericDAO.getCeilingAndFloorObjectsForMPReading(getAreaId());
        // Without ceiling or floor objects the screen stays as it is, and _selectedOption and
        // button focus are left unchanged.
        if (ceilFloorObjects == null || ceilFloorObjects.size() == 0) {
            Utils.showToast(getActivity(), "Can't annotate as graphical floor plan is not available for selected area");
            return;
        }
        setButtonFocused(_btnAnnotate);
        showMoistureMapView();
        _selectedOption = ANNOTATE;

        _btnNewReading.setVisibility(View.VISIBLE);
        _btnReading.setVisibility(View.VISIBLE);
        _ivWaterMark.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the navigation that was waiting on the unsaved-changes prompt, chosen by which view
     * started it. The parent fragment must be a ReadingModule_MM. Any view not matched here falls
     * through to moveBack().
     */
    protected void doAction(View view) {
        if (view == _btnAnnotate) {
            goToAnnotateScreen();
        } else if (view == _btnReading) {
            showMoistureReadingLayout();
        } else if (view == ((ReadingModule_MM) getParentFragment())._btnPsychrometrics) {
            ((ReadingModule_MM) getParentFragment()).onPsychrometricButtonClicked();
        } else if (view == _btnShowPsyRead) {
            showReadings();
        } else if (view == ((ReadingModule_MM) getParentFragment())._btnGridReading) {
            ((ReadingModule_MM) getParentFragment()).onMoistureReadingButtonClicked();
        } else {
            ((ReadingModule_MM) getParentFragment()).moveBack();
        }
    }

    /**
     * A null container counts as nothing to save.
     */
    public boolean isPsyReadingNotSaved() {
        PsychrometricReadingContainer container = PsychrometricAddReadingContainer();
        return ((container != null) && container.Dirty());
    }

    public void showAlertSaveDataConfirmation(final View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Information");
        alert.setMessage("Changes not saved, save now?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String time = PickerTextControl_MM().getText().toString();
                if (!StringUtil.isEmpty(time)) {
                    time = DateUtil.formatTo24Hours(DateUtil.convertToDate(time));
                }
                // Same rule as the psychrometric prompt. In range saves with no comment, out of
                // range reuses a stored comment or asks for one, and navigation follows only a
                // successful save.
                if (isTimeInRange(time, "BACKDATE", "TRIPSLA")) {
                    if (MoistureReadingContainer().save(time,"")) {
                        doAction(view);
                        resetContainer();
                    }
                } else {

                    String ret = Utils.getTripComments(time);
                    if (StringUtil.isEmpty(ret)) {
                        showCommentPopup3(false, time, view);
                    } else {
                        if (MoistureReadingContainer().save(time,ret)) {
                            doAction(view);
                            resetContainer();
                        }
                    }
                }
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // "No" drops the moisture container before navigating, so its unsaved edits are
                // not carried over.
                resetContainer();
                doAction(view);
            }
        });
        alert.show();
    }

    /**
     * Same dialog as showCommentPopup2, but both cancel and save go on to the pending navigation
     * through doAction(view). Cancel navigates without saving.
     */
    private void showCommentPopup3(final boolean isPsy,final String dt,final View view) {

        String flag = GenericDAO.getTripRangeNoteRequired("BACKDATE", "TRIPSLA");
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        d.setContentView(R.layout.triptimecommentpopup);

        final EditText tv = (EditText) d.findViewById(R.id.editText1);
        final Button button = (Button) d.findViewById(R.id.imageView2);
        if ("0".equalsIgnoreCase(flag)){
            LinearLayout ltPanel=(LinearLayout)d.findViewById(R.id.lrEditPanel);
            ltPanel.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        }

        FrameLayout.LayoutParams params=(( "1".equalsIgnoreCase(flag)) ? new FrameLayout.LayoutParams((((dm.widthPixels) * 2 /4)), ((dm.heightPixels / 2) -Utils.convertDpeqvPix(getActivity(),100)))
                : new FrameLayout.LayoutParams((((dm.widthPixels) * 2 /4)), ((dm.heightPixels / 4) -Utils.convertDpeqvPix(getActivity(),20))) );



        LinearLayout ll = (LinearLayout) d.findViewById(R.id.root2);
        ll.setLayoutParams(params);

        d.setCanceledOnTouchOutside(false);

        TextView txtHdr = (TextView) d.findViewById(R.id.textViewHdr);
        Button imgCancel = (Button) d.findViewById(R.id.imageView1);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //virtual keyboard goes in hibernate
                try {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(d.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                d.dismiss();
                if (isPsy) {
                    // Cancel still performs the navigation the user asked for; the reading is
                    // simply not saved.
                    doAction(view);
                    resetPsyContainer();
                }else{
                    doAction(view);
                    resetContainer();

                }
            }
        });
        txtHdr.setText(GenericDAO.getAllowedTripRangeMessage("BACKDATE", "TRIPSLA"));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isEmpty(tv.getText().toString())) {
                    if (isPsy) {
                        if (PsychrometricAddReadingContainer().save(dt,tv.getText().toString())) {
                            updatePsyLogComments(dt,tv.getText().toString());
                            doAction(view);
                            resetPsyContainer();
                        }

                    } else {
                        if (MoistureReadingContainer().save(dt,tv.getText().toString())) {
                            updateMoistureReadingComments(dt,tv.getText().toString());
                            doAction(view);
                            resetContainer();
                        }
                    }

                   // The dialog closes whether or not the save succeeded; a failed save leaves the
                   // user on the current screen.
                   d.dismiss();
                } else {
                    Utils.showToast(getActivity(), "Comments are mandatory.");
                }
            }
        });



        d.show();
    }

    public void resetContainer() {
        _moistureReadingContainer = null;
    }

    /**
     * Returns true only when the container reports a successful save. The keyboard is closed first
     * so pending input is out of the way before the picker time is read.
     */
    private boolean saveMoisData(String ret) {
        Utils.closeSoftKeyBoard(getActivity(), _btnSaveMReadingsData);
        String time = PickerTextControl_MM().getText().toString();
        if (!StringUtil.isEmpty(time)) {
            time = DateUtil.formatTo24Hours(DateUtil.convertToDate(time));
        }
        if (MoistureReadingContainer().save(time,ret)) {
            setGridMMapppingLayout();
            resetContainer();
            Utils.setOsLogTabImage(getActivity());
            Utils.setReadingsTabImage(getActivity());
            Utils.setMrTabImage(getActivity());
            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            Utils.showToast(getActivity(), "Data Saved.");
            return true;
        }
        return false;
    }

    /**
     * The flag only controls the "Data Saved." toast. A failed save gives no feedback and leaves
     * the container in place.
     */
    public void saveMoistReadingData(boolean alert) {
        Utils.closeSoftKeyBoard(getActivity(), _btnSaveMReadingsData);
        String time = PickerTextControl_MM().getText().toString();
        if (!StringUtil.isEmpty(time)) {
            time = DateUtil.formatTo24Hours(DateUtil.convertToDate(time));
        }
        // The reading is saved with an empty comment, with no trip-range check before it.
        if (MoistureReadingContainer().save(time,"")) {
            setGridMMapppingLayout();
            resetContainer();
            Utils.setOsLogTabImage(getActivity());
            Utils.setReadingsTabImage(getActivity());
            Utils.setMrTabImage(getActivity());
            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            if (alert) {
                Utils.showToast(getActivity(), "Data Saved.");
            }


        }
    }
}
