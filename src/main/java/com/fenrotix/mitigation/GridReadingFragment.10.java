package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.os.Build;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.IPopupFragment;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.beans.Trip;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.IKeyboardListener;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.mmap.MMapUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GridReadingFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, Runnable, IKeyboardListener, IPopupFragment, TextWatcher {
    protected int listPos;
    private TextView _txtReadingDate;
    private TextView _txtAddNewPt;
    private Button[] tripControl;
    private LinearLayout lnGIReading;
    private LinearLayout lnReadDate;
    private LinearLayout lnAddReadHeader;
    private LinearLayout lnNewReading;
    private DisplayMetrics dMetrics;
    private LinearLayout lnNewReadingHeader;
    private LinearLayout lnAddPsyReading;
    private LinearLayout lnAddReading;
    private LinearLayout lnMoistureSavePanel;
    private LinearLayout _lnMoisTripControlLayout;
    private ListView _lvPoints;
    private ProgressScreenDialog _pdlg;
    private WebView wView;
    private SelectableListAdapter slaWalls;
    private StateListItem[] _silWalls;
    private ArrayList<String> alWallAndPoints;
    private ArrayList<String> alWallAndPointGuids;
    private int _selectedSurfacView=0;
    private int _progress;
    HorizontalScrollView _hPsyScroll;
    private ArrayList<ContentValues> alCv;
    private double tabletSize=-1;
    View RootView;
    private ArrayList<String> _updateSqls;
    public Activity parent;
    ArrayList<Trip> alTotalTrip;
    private LinearLayout _lnPsySaveContainer;
    private String areaId,_prevAreaId;

    /**
     * Panel codes read by setCurrentLayoutSelection. Each value must stay unique.
     */
    private int PREADINGS = 0, MREADINGS = 2, MADDREADINGS = 3,MANNOTATE = 4;
    public int PADDREADINGS = 1;
    String[] _macroItems;
    MacroButtonClickListener _macroListener;

//The class for adding a click listener to the note macro.

    class MacroButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The clicked view must be an ImageView whose tag is the EditText that receives the
            // chosen macro text.
            EditText noteText = (EditText) ((ImageView) view).getTag();
            UIUtils.openNoteMacro(GridReadingFragment.this, noteText, _macroItems);
        }
    }

    //Highlights the area or point on the screen.
    public void highlightAreaOrPoint(String uniqueId) {
        listPos = 0;
        for (String id : alWallAndPointGuids) {
            if (id.equalsIgnoreCase(uniqueId)) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int count = 0; count < _silWalls.length; count++) {
                                _silWalls[count].isItemSelected = false;
                                slaWalls.notifyDataSetChanged();
                            }
                            // The loop stopped with listPos at the matched index, because break
                            // skips the increment. The index must line up across _silWalls,
                            // alWallAndPoints and alWallAndPointGuids. If no id matches, listPos
                            // ends equal to the list size and nothing is posted.
                            _silWalls[listPos].isItemSelected = true;
                            slaWalls.notifyDataSetChanged();
                            try {
                                _lvPoints.smoothScrollToPosition(listPos);
                            } catch (Throwable ee) {

                            }
                            //based on the type check whether the point is selected or wall is selected.
                            if (getType(alWallAndPointGuids.get(listPos)) == 1) {
                                selectObject(1, alWallAndPointGuids.get(listPos), alWallAndPoints.get(listPos));
                            } else {
                                selectObject(2, alWallAndPointGuids.get(listPos), alWallAndPoints.get(listPos));
                            }
                        }
                    });
                    // Stops at the first case-insensitive match so that listPos keeps the matched
                    // index for the posted runnable.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listPos++;
        }
    }

    public void selectObject(int type, String uniqueId, String name) {
        String wallRegular = "";
        if (type == 2) {
            MoistureMappingPoints point = GenericDAO.getMoisturePoint(uniqueId, "1");
            if (point != null) {
                FloorObject fl = GenericDAO.getFloorObject(point.get_parentId(), "1");
                if (fl.get_name().startsWith("Inside")) {
                    wallRegular = "Inside";
                } else {
                    wallRegular = "Regular";
                }

                // A point whose parent object's name contains CEILING is treated as a ceiling
                // point, whatever name was passed in.
                if (StringUtil.toString(fl.get_name()).toUpperCase().contains("CEILING")) {
                    name = "CEILING";
                }
            }
        } else {
            FloorObject fObj = GenericDAO.getFloorObject(uniqueId, "1");
            if (fObj.get_name().startsWith("Inside")) {
                wallRegular = "Inside";
            } else {
                wallRegular = "Regular";
            }
        }
        // The map is only rebuilt when the area differs from the one last drawn. Otherwise only
        // the selection changes.
        if(!StringUtil.toString(_prevAreaId).equalsIgnoreCase(StringUtil.toString(getAreaId()))) {
            showMapInWebView(areaId);
            _prevAreaId = getAreaId();
        }
        // The object is selected before drawSurface, so the surface drawn below is the one holding
        // it. uniqueId is placed inside single quotes in the script.
        wView.evaluateJavascript("moisturemapper.selectObject(" + type + ",'" + uniqueId + "')",null);
        // The ceiling and floor names are checked before the wall kind, so a point on a ceiling
        // object draws the ceiling. A regular wall draws surface 1 but records 0. If wallRegular
        // is still empty and the name is neither ceiling nor floor, no surface is drawn.
        if ("CEILING".equalsIgnoreCase(name.trim())) {
            wView.evaluateJavascript("moisturemapper.drawSurface(-1)",null);
            _selectedSurfacView = -1;
        } else if ("FLOOR".equalsIgnoreCase(name.trim())) {
            wView.evaluateJavascript("moisturemapper.drawSurface(0)",null);
            _selectedSurfacView = 0;
        } else if (wallRegular.equalsIgnoreCase("Regular")) {
            wView.evaluateJavascript("moisturemapper.drawSurface(1)",null);
            _selectedSurfacView = 0;
        }  else if (wallRegular.equalsIgnoreCase("Inside")) {
            wView.evaluateJavascript("moisturemapper.drawSurface(2)",null);
            _selectedSurfacView = 2;
        }
    }


    //Draw the area on webView.
    public void drawMoistureMapArea(final String areaId) {
        // Blocks the calling thread for two seconds before the drawing is posted to the UI thread.
        try {
            Thread.sleep(2000);
        } catch (Throwable ee) {

        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // CLIENTVERSION carries the device's Android SDK level. The other options are
                // fixed values passed to the mapper.
                String json="{\"linearPercent\":100,\"squarePercent\":100,\"ltAutomerge\":1,\"ltAutomergeTollerance\":15,\"ltAutoalign\":1,\"ltAutoalignTollerance\":15,\"CLIENTVERSION\":"+ Build.VERSION.SDK_INT +"}";

                // create must run before any initItem call. The items are then added in order:
                // ceiling, floor, walls, points, segments.
                wView.evaluateJavascript("moisturemapper.create('dvPlaceholder','',"+json+")",null);
                wView.setInitialScale(100);

                String ceiling = MMapUtils.getCeilingJson(areaId,12);
                if (!StringUtil.isEmpty(ceiling)) {
                    wView.evaluateJavascript("moisturemapper.initItem(" + ceiling + ")",null);
                }
                String flr = MMapUtils.getFloorJson(areaId,12);
                if (!StringUtil.isEmpty(flr)) {
                    wView.evaluateJavascript("moisturemapper.initItem(" + flr + ")",null);
                }

                ArrayList<FloorObject> flrs = GenericDAO.getWallObjectsforMM(areaId);
                for (FloorObject fObj : flrs) {
                    String wallJson = MMapUtils.getWallJson(areaId, fObj.get_name(),12);
                    if (!StringUtil.isEmpty(wallJson)) {
                        wView.evaluateJavascript("moisturemapper.initItem(" + wallJson + ")",null);
                    }
                }

                ArrayList<String> points = MMapUtils.getPointJson(areaId,12);
                for (String ps : points) {
                    if (!StringUtil.isEmpty(ps)) {
                        wView.evaluateJavascript("moisturemapper.initItem(" + ps + ")",null);
                    }
                }

                ArrayList<String> spotCol2 = MMapUtils.getSegmentJson(areaId,12);
                for (String ps : spotCol2) {
                    if (!StringUtil.isEmpty(ps)) {
                        wView.evaluateJavascript("moisturemapper.initItem(" + ps + ")",null);
                    }
                }
                // After loading, the view always resets to the floor surface, and the recorded
                // surface is reset to match.
                wView.evaluateJavascript("moisturemapper.drawSurface(0)",null);
                _selectedSurfacView = 0;
            }
        });
    }

    public void run() {
        // Spins without sleeping for as long as _progress equals 100, and goes on only once it
        // holds another value.
        while (_progress == 100) {

        }
        try {
            Thread.sleep(2000);
        } catch (Throwable ee) {

        }
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawMoistureMapArea(getAreaId());
                    // The dialog is nulled after dismiss, so a later run does not dismiss it
                    // again.
                    if (_pdlg != null) {
                        _pdlg.dismiss();
                        _pdlg = null;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Changed locations are written before segments, and both are written on every pause.
        saveChangedLocations();
        saveSegments();
    }

    @Override
    public void onResume() {
        super.onResume();

        Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._readingsTabActivity));
        // Each resume puts the map back into mode 0.
        wView.evaluateJavascript("moisturemapper.setMode(0)",null);
        // Pending SQL statements and segment rows are buffered per resume. onPause flushes them
        // first, and anything not flushed is dropped when these lists are replaced.
        _updateSqls = new ArrayList<String>();
        alCv = new ArrayList<ContentValues>();
        String[] notes = GenericDAO.getNoteMacro("LOSS_LOSSNOTE");
        _macroItems = notes;
        if (_macroItems != null) {
            int count = _macroItems.length;
        }
        _macroListener = new MacroButtonClickListener();

    }

    /**
     * Runs the buffered statements in order. A failing statement is swallowed and the rest still
     * run. The list is not cleared here.
     */
    public void saveChangedLocations() {
        if (_updateSqls != null && !_updateSqls.isEmpty()) {
            try {
                for (String sql : _updateSqls) {
                    try {
                        DBInitializer.getDbHelper().performFun1(sql);
                    } catch (Throwable t) {

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Upserts by UniqueId: a row is inserted when no segment has that id, otherwise the matching
     * row is updated. A failing row is logged and the others continue.
     */
    public void saveSegments() {
        if (alCv != null && !alCv.isEmpty()) {
            try {
                DBHelper dbHelper = DBInitializer.getDbHelper();
                for (ContentValues cv : alCv) {
                    if (!MMapUtils.isSegmentExists(cv.getAsString("UniqueId"))) {
                        try {
                            CustomSQLHelper.insertRowsToSegmets(cv);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else {
                        try {
                            dbHelper.updateRow2("SEGMENTS", cv, "uniqueid=?", cv.getAsString("UniqueId"));
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * The display metrics are cached until onConfigurationChanged clears them.
     */
    private DisplayMetrics MetricsControl() {
        if (dMetrics == null) {
            dMetrics = UIUtils.getDisplayMetrics(parent);
        }
        return dMetrics;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The cache is cleared in both orientations, so the next layout pass reads the new width
        // and height.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            dMetrics = null;
        } else {
            dMetrics = null;
        }
        // Re-applies the layout of whichever panel is current, using the new metrics.
        setCurrentLayoutSelection();
    }

    public void setCurrentLayoutSelection() {
        if (getCurrentLayout() == PREADINGS) {
            showReadings();
        } else if (getCurrentLayout() == PADDREADINGS) {
            setLayoutForAddPsyReadings();
        } else if (getCurrentLayout() == MREADINGS) {
            setMoistureReadingPanelLayout();
            showInputGridReadings();
        } else if (getCurrentLayout() == MADDREADINGS) {
            setMoistureReadingPanelLayout();
            setLayoutForAddMRReadings();
        } else if (getCurrentLayout() == MANNOTATE) {
            setMoistureReadingPanelLayout();
            showMoistureMapView();
        }
    }



    //Set the current time on the textcontrol
    private void setCurrentTime(EditText editText){
        // A global reading date set elsewhere takes precedence over the current time.
        if(StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
            Calendar cal = Calendar.getInstance();
            Date curDate = new Date(cal.getTimeInMillis());
            editText.setText(DateUtil.formatTo12Hours(curDate));
        } else {
            editText.setText(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
        }
    }

    private void setLayoutForAddMRReadings() {
        // These cached views are cleared so that their getters look them up again and re-apply
        // layout params for the current width.
        lnMoistureSavePanel = null;
        _lnMoisTripControlLayout = null;
        lnNewReadingHeader = null;
        _txtAddNewPt = null;
        MoistureReadingContainer().resetLayout(true);
        int len = MetricsControl().widthPixels;
        // tabletSize starts at -1, so the full screen width is kept unless it is set to 9 or more.
        // In landscape, integer division gives, for example, 1920 * 2 / 3 = 1280 px plus 200 dp.
        // In portrait, 50 dp is taken off the width.
        if (tabletSize >= 9) {
            if (MetricsControl().widthPixels > MetricsControl().heightPixels) {
                len = ((len * 2) / 3) + UIUtils.getConvertDpToPx(getActivity(), 200);
            } else {
                len = len - UIUtils.getConvertDpToPx(parent, 50);
            }
        }
        FrameLayout.LayoutParams spars = new FrameLayout.LayoutParams(len, FrameLayout.LayoutParams.MATCH_PARENT);
        lnNewReading.setLayoutParams(spars);
        setHorizontalScrollLayout();
        MoisAddReadingDateLayoutControl();
        TripMoisControlLayout();
        MoisAddReadingHeaderLayoutControl();
        AddPointTextControl();
        setScrollViewLayout();
    }

    private LinearLayout MoisAddReadingHeaderLayoutControl() {
        if (lnNewReadingHeader == null) {
            lnNewReadingHeader = (LinearLayout) RootView().findViewById(R.id.LnAddMoisReadingHeader);
        }
        // Params are re-applied on every call, with the full screen width and a 10 dp top margin.
        LinearLayout.LayoutParams spars = new LinearLayout.LayoutParams(getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        spars.setMargins(0, UIUtils.getConvertDpToPx(parent, 10), 0, 0);
        lnNewReadingHeader.setLayoutParams(spars);
        return lnNewReadingHeader;
    }

    private LinearLayout MoisAddReadingDateLayoutControl() {
        if (lnMoistureSavePanel == null) {
            lnMoistureSavePanel = (LinearLayout) RootView().findViewById(R.id.lnMoistureSavePanel);
        }
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        lparam.setMargins(0, UIUtils.getConvertDpToPx(parent, 10), 0, 0);
        lnMoistureSavePanel.setLayoutParams(lparam);
        return lnMoistureSavePanel;
    }

    private TextView ReadingDtTextControl() {
        if (_txtReadingDate == null) {
            _txtReadingDate = (TextView) RootView().findViewById(R.id.txtDate);
        }
        _txtReadingDate.setText("Reading Time ");
        // In portrait (width less than height), the label is blanked to save room.
        if (MetricsControl().widthPixels < MetricsControl().heightPixels) {
            _txtReadingDate.setText("");
        }
        return _txtReadingDate;
    }

    private TextView AddPointTextControl() {
        if (_txtAddNewPt == null) {
            _txtAddNewPt = (TextView) RootView().findViewById(R.id.txtAddNewPt);
        }
        _txtAddNewPt.setText("If you want to add other points for the surface, please click here:");
        // In portrait, a shorter prompt replaces the full sentence.
        if (MetricsControl().widthPixels < MetricsControl().heightPixels) {
            _txtAddNewPt.setText("Click here to add New Point:");
        }
        return _txtAddNewPt;
    }

    private void setLayoutForAddPsyReadings() {
        lnGIReading = null;
        lnReadDate = null;
        lnAddReadHeader = null;
        PsychrometricAddReadingContainer().resetLayout(true);
        int len = MetricsControl().widthPixels;
        int txtLen = 100;
        if (tabletSize >= 9) {
            if (MetricsControl().widthPixels > MetricsControl().heightPixels) {
                len = (len * 2) / 3;
                txtLen = UIUtils.getConvertDpToPx(getActivity(), 100);
            } else {
                len = len - UIUtils.getConvertDpToPx(parent, 50);
            }
        }
        setPsyHorizontalScrollLayout();
        ReadingDtTextControl();
        PsyAddReadingDateLayoutControl();
        PsyAddReadingDateLayoutControl();
        PsyAddReadingHeaderControl();
    }

    @Override
    public void onKeyboardClosed(String text) {
        setScrollViewLayout();
    }

    @Override
    public void onKeaboardShow() {
        // The new-point container is hidden while the keyboard is up. Closing the keyboard re-lays
        // out the scroll view.
        addNewPointContainer_MM().setVisibility(View.GONE);

    }

    public LinearLayout LnAddPsyReadingContainer() {
        if (lnAddPsyReading == null) {
            lnAddPsyReading = (LinearLayout) RootView().findViewById(R.id.lnAddPsyReading);
        }
        return lnAddPsyReading;
    }

    public LinearLayout LnAddMoistureReadingContainer() {
        if (lnAddReading == null) {
            lnAddReading = (LinearLayout) RootView().findViewById(R.id.lnAddReading);
        }
        return lnAddReading;
    }

    public View RootView() {
        return RootView;
    }

    private LinearLayout PsySaveButtonContainer() {
        if (_lnPsySaveContainer == null) {
            _lnPsySaveContainer = (LinearLayout) RootView().findViewById(R.id.lnPsySaveContainer);
        }
        return _lnPsySaveContainer;
    }

    private LinearLayout MoisSaveButtonContainer() {
        if (_lnPsySaveContainer == null) {
            _lnPsySaveContainer = (LinearLayout) RootView().findViewById(R.id.lnMoisSaveContainer);
        }
        return _lnPsySaveContainer;
    }

    //Psychrometric specific showTrips.
    private void showTripsControl() {
        //Adds trip values to the buttons.
        TripControlLayout().removeAllViews();
        PsySaveButtonContainer().removeAllViews();
        TripControlLayout().setVisibility(LinearLayout.VISIBLE);
        alTotalTrip = GenericDAO.getTotalTrip();
        // If no trip list is returned, the trip and save containers stay empty after being
        // cleared.
        if (alTotalTrip != null) {
            // Slot 0 holds the hidden "New" button and trips fill slots 1..n, so a trip number is
            // also its array index. For example, 3 trips give an array of 4.
            tripControl = new Button[alTotalTrip.size() + 1];
            tripControl[0] = new Button(getActivity());
            tripControl[0].setText("New");
            tripControl[0].setOnClickListener(Button_OnClick);
            tripControl[0].setVisibility(View.GONE);

            int cnt = 1;
            for (Trip trip : alTotalTrip) {
                tripControl[cnt] = new Button(getActivity());
                setButtonProperties(tripControl[cnt], TripControlLayout());
                setSeparator(TripControlLayout());
                String dayName = Utils.getDayName(trip.MinimumDate());
                String szReadingTime = DateUtil.formatToHhMm(trip.MinimumDate());
                // The day name is shown bold in orange, followed by the date with its hh:mm time
                // in brackets.
                String szBuildTrip = "<b><font color='#F88017'>" +
                        " [" + dayName + "] " +
                        "</font> ";
                szBuildTrip += DateUtil.formatToDate(trip.MinimumDate()) +
                        "(" + szReadingTime + ")</b>";
                tripControl[cnt].setText(Html.fromHtml(szBuildTrip));
                tripControl[cnt].setOnClickListener(Button_OnClick);
                cnt = cnt + 1;
            }
            //If a reading date is set, select its trip from the list.
           if(!StringUtil.isEmpty(CachedInfo.globalReadingDate)){
               PickerTextControl().setText(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
               PsychrometricAddReadingContainer().setTime(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
               int[][] dates = MitigationExceptionUtils.getTripAndTripDay(CachedInfo.globalReadingDate);
               // The trip number from getTripAndTripDay indexes tripControl directly. If it is out
               // of range, the catch below logs the error and leaves the method before the scroll
               // listener is added.
               int tripVal=dates[0][0];
               try {
                   showPsyChroMetricReading(tripVal);
                   tripControl[tripVal].setBackgroundResource(R.drawable.trip_button_sel);
               } catch (Exception e) {
                   e.printStackTrace();
                   return;
               }
               try {
                   final int trip=tripVal;
                   tripControl[tripVal].getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    int x = (int) tripControl[trip].getX();
                                    int y = (int) tripControl[trip].getY();
                                    _hPsyScroll.scrollTo(x, y);
                                    // The listener removes itself, so the scroll to the selected
                                    // trip button happens once, after its first layout gives it a
                                    // position.
                                    tripControl[trip].getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                } catch (Exception e) {

                }
            }else {
               Calendar cal = Calendar.getInstance();
               Date curDate = new Date(cal.getTimeInMillis());
               String currentDtString= DateUtil.formatTo12Hours(curDate);
               PickerTextControl().setText(currentDtString);
               PsychrometricAddReadingContainer().setTime(currentDtString);
               showPsyChroMetricReading(0);
               setButtonProperties(tripControl[0], PsySaveButtonContainer());
            }
        }
    }

    private void setCurrentTime() {
        if(StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
            Calendar cal = Calendar.getInstance();
            Date curDate = new Date(cal.getTimeInMillis());
            String currentDtString= DateUtil.formatTo12Hours(curDate);
            PickerTextControl().setText(currentDtString);
            PsychrometricAddReadingContainer().setTime(currentDtString);
        } else {
            PickerTextControl().setText(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
            PsychrometricAddReadingContainer().setTime(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
        }
    }

    private LinearLayout TripMoisControlLayout() {
        setHorizontalScrollLayout();
        // Layout params are set only on the first lookup. Clearing the field forces them to be set
        // again with the current screen width.
        if (_lnMoisTripControlLayout == null) {
            _lnMoisTripControlLayout = (LinearLayout) RootView.findViewById(R.id.lnMoisTripControl);
            FrameLayout.LayoutParams spars = new FrameLayout.LayoutParams(getScreenWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
            _lnMoisTripControlLayout.setLayoutParams(spars);
        }
        return _lnMoisTripControlLayout;
    }
}
