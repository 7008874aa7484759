/*
 * Shows a dialog for one dry area that pairs reading layouts, built by
 * AmRecReadingLayoutContainer, with a moisture map drawn in a WebView. The constructor reads the
 * area's floor-wet-only flag, then loadRoutines sets the content, sizes the window, caches views,
 * wires listeners, fills the layouts and starts loading the map page. While the page loads, a
 * progress dialog is shown and a background thread polls the load progress that the
 * WebChromeClient records. Once progress reaches 100, the thread waits two seconds and then, on
 * the UI thread, sends the ceiling, floor, walls, points and segments to the page as JavaScript
 * calls. Save stores the container's data; close either opens a new AddPopupDialog or refreshes
 * the host's air mover list, then dismisses.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import androidx.fragment.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrotix.mitigation.AddPopupDialog;
import com.fenrotix.mitigation.EquipmentsAddActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.AmRecReadingLayoutContainer;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.mmap.MMapUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class AMRecomHelper extends Dialog implements Runnable {

    /**
     * Scale passed to every MMapUtils JSON builder in drawMoistureMapArea, so all map items share
     * one scale.
     */
    public static final int MM_ZOOM_FACTOR = 12;
    /**
     * The wet-floor checkbox rebuilds the reading layouts. The map switch redraws the surface in
     * the mode that matches its new state.
     */
    private CompoundButton.OnCheckedChangeListener OnChecked_Change = new CompoundButton.OnCheckedChangeListener() {


        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Identity comparison works because each control getter caches its view, so the same
            // instance is returned every time.
            if (compoundButton == floorWetControl()) {
                showLayoutView();
            } else if (compoundButton == swMapControl()) {
                showMapView();
            }
        }
    };
    ProgressScreenDialog _pdlg;
    AmRecReadingLayoutContainer _amRecContainer;
    private Button _btnSave, _btnClose;
    private AddPopupDialog dlg;
    private LinearLayout _leftPanelContainer;
    private LinearLayout _newAffSqftHeader;
    private LinearLayout _newAffSqftContainer;
    private LinearLayout _newExtraFldContainer;
    private View _rootView;
    private String _areaId;
    private CheckBox _chkFlrWetControl;
    private boolean _isFlrWetOnly;
    private Switch _chkFlrMapControl;
    private CheckBox _chkWallControl;
    private CheckBox _chkCeilingControl;
    private CheckBox _chkFlrControl;
    /**
     * Volatile because TestClient writes it on the UI thread while run() polls it on a background
     * thread.
     */
    private volatile int _progress;
    private WebView _wViewMap;
    private Activity _parent;
    /** The fragment that opened the dialog (EquipmentsAddActivity); _parent is its Activity. */
    private Fragment _host;
    /**
     * Shared by the save and close buttons. Any view other than the save button takes the close
     * path.
     */
    private View.OnClickListener Button_OnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == saveControl()) {
                // Saving leaves the dialog open; only the close path dismisses it.
                AmRecReadingLayoutContainer().save();
                Utils.showToast(_parent, "Data Saved.");
            } else {
                // dlg is set only by the three-argument constructor. In that case a fresh
                // AddPopupDialog of type 1 is opened for the same area; otherwise the host's list
                // is refreshed when the host is an EquipmentsAddActivity.
                if (dlg != null) {
                    AddPopupDialog adlg = new AddPopupDialog(_host, _areaId, 1);
                    adlg.show();
                } else {
                    if (_host instanceof EquipmentsAddActivity) {
                        EquipmentsAddActivity ac = (EquipmentsAddActivity)_host;
                        ac.setAirMoverList();
                    }
                }
                // Runs after either branch, so closing always dismisses this dialog.
                closeDialog();
            }
        }
    };//end onClickListener

    private Activity GetActivity() {
        return _parent;
    }

    /**
     * Appends the area name to the title text already in the layout, e.g. "Title" and area
     * "Kitchen" give "Title:Kitchen".
     */
    private void setTitle() {
        TextView tv = (TextView) findViewById(R.id.textViewTitle);
        DryArea da = GenericDAO.getDryArea(_areaId, "1");
        tv.setText(tv.getText() + ":" + da._area_nm);

    }

    /**
     * requestWindowFeature must come before setContentView, or Android throws. _rootView is a
     * separate inflation of the same layout, not the one on screen; only the container receives
     * it. initialize runs before attachListener, so floorWetControl's first setChecked fires no
     * listener.
     */
    private void loadRoutines() {
        Utils.updateDryAreaFields(_areaId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_amrecommend);
        _rootView = GetActivity().getLayoutInflater().inflate(R.layout.dlg_amrecommend, null);
        setDialogParams();
        initialize();
        attachListener();
        showLayoutView();
        // The listener is already attached, so this triggers showMapView only if the switch was
        // not already checked.
        swMapControl().setChecked(true);
        showMmap();
        setTitle();

    }

    private boolean isFlrWetOnly() {
        return _isFlrWetOnly;
    }

    /**
     * The host must be attached to an Activity. _areaId is set first because command()
     * reads it, and _isFlrWetOnly is set before loadRoutines() because floorWetControl() reads it
     * on its first lookup.
     */
    public AMRecomHelper(final Fragment host, final String areaId, AddPopupDialog dialog) {
        super(host.getActivity());
        _parent = host.getActivity();
        _host = host;
        _areaId = areaId;
        _isFlrWetOnly = GenericDAO.isFloorwetOnly(command());
        dlg = dialog;
        loadRoutines();
    }

    /**
     * Leaves dlg null, so the close button refreshes the host list instead of reopening a popup.
     */
    public AMRecomHelper(final Fragment host, final String areaId) {
        super(host.getActivity());
        _parent = host.getActivity();
        _host = host;
        _areaId = areaId;
        _isFlrWetOnly = GenericDAO.isFloorwetOnly(command());
        loadRoutines();
    }

    /**
     * Width is the screen width minus UIUtils.getConvertDpToPx for 40; height fills the parent. If
     * no metrics are returned, the window keeps its default attributes.
     */
    public void setDialogParams() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics dm = UIUtils.getDisplayMetrics(GetActivity());
        if (dm != null) {
            lp.width = dm.widthPixels - UIUtils.getConvertDpToPx(GetActivity(), 40.0F);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;


            getWindow().setAttributes(lp);
        }
    }

    private void showLayoutView() {
        populateLayout();
    }

    public String AreaId() {
        return _areaId;
    }

    /**
     * The header is nulled so Header() builds a new one, and the header container is emptied
     * before it is added. Repeated calls, such as each wet-floor toggle, therefore never stack
     * headers.
     */
    private void populateLayout() {

        AmRecReadingLayoutContainer()._header = null;
        AmRecReadingLayoutContainer().clearParentClassObject(true, true);
        AmRecReadingLayoutContainer().Header();
        AmRecReadingLayoutContainer().populateFoSpecSqft(AreaId());
        NewAffSqftContainerHeader().removeAllViews();
        NewAffSqftContainerHeader().addView(AmRecReadingLayoutContainer().Header());
        AmRecReadingLayoutContainer().loadLayouts(NewAffSqftContainer(), NewExtraFldContainer(), false);

    }

    /**
     * These lazy lookups search the dialog's content, so they only succeed after setContentView. A
     * null result is not cached and is retried on the next call.
     */
    public LinearLayout LeftPanelContainer() {
        if (_leftPanelContainer == null) {
            _leftPanelContainer = ((LinearLayout) findViewById(R.id.lnLeftContainer));
        }

        return _leftPanelContainer;
    }

    public LinearLayout NewAffSqftContainerHeader() {
        if (_newAffSqftHeader == null) {
            _newAffSqftHeader = ((LinearLayout) findViewById(R.id.LnHeader));
        }
        return _newAffSqftHeader;
    }

    private LinearLayout NewAffSqftContainer() {
        if (_newAffSqftContainer == null) {
            _newAffSqftContainer = ((LinearLayout) findViewById(R.id.lnAffSqftContainer));
        }

        return _newAffSqftContainer;
    }

    /**
     * Created once on first use and bound to the activity, this dialog and the separately inflated
     * root view.
     */
    public AmRecReadingLayoutContainer AmRecReadingLayoutContainer() {
        if (_amRecContainer == null) {
            _amRecContainer = new AmRecReadingLayoutContainer(GetActivity(), this,
                    RootView());
        }
        return _amRecContainer;
    }

    private View RootView() {
        return _rootView;
    }

    private void attachListener() {

        floorWetControl().setOnCheckedChangeListener(OnChecked_Change);
        swMapControl().setOnCheckedChangeListener(OnChecked_Change);
        saveControl().setOnClickListener(Button_OnClick);
        closeControl().setOnClickListener(Button_OnClick);


    }

    /**
     * Posted to the UI thread because WebView calls must run there. The mode is 0 when the switch
     * is on and -1 when it is off.
     */
    private void changeMapView(final int viewMode) {
        GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewControl().loadUrl("javascript:moisturemapper.drawSurface(" + viewMode + ")");
            }

        });
    }

    protected void showMapView() {

        if (swMapControl().isChecked()) {
            changeMapView(0);
        } else {
            changeMapView(-1);
        }

    }


    /**
     * Calls each getter once to cache its view. floorWetControl's first call also applies the
     * floor-wet-only flag to the checkbox.
     */
    private void initialize() {
        closeControl();
        saveControl();
        floorWetControl();
        floorControl();
        ceilingControl();
        wallControl();
        swMapControl();
        webViewControl();

    }

    /**
     * Calls cancel, then dismiss.
     */
    public void closeDialog() {
        cancel();
        dismiss();
    }

    private Switch swMapControl() {
        if (_chkFlrMapControl == null) {
            _chkFlrMapControl = (Switch) findViewById(R.id.swFlType);
        }
        return _chkFlrMapControl;
    }

    private WebView webViewControl() {
        if (_wViewMap == null) {
            _wViewMap = (WebView) findViewById(R.id.webViewMmap);
        }
        return _wViewMap;
    }

    private Button saveControl() {
        if (_btnSave == null) {
            _btnSave = (Button) findViewById(R.id.saveControl);
        }
        return _btnSave;
    }

    private Button closeControl() {
        if (_btnClose == null) {
            _btnClose = (Button) findViewById(R.id.closeControl);
        }
        return _btnClose;
    }

    private CheckBox wallControl() {
        if (_chkWallControl == null) {
            _chkWallControl = (CheckBox) findViewById(R.id.chkWall);
        }
        return _chkWallControl;
    }

    private CheckBox ceilingControl() {
        if (_chkCeilingControl == null) {
            _chkCeilingControl = (CheckBox) findViewById(R.id.chkCeiling);
        }
        return _chkCeilingControl;
    }

    private CheckBox floorControl() {
        if (_chkFlrControl == null) {
            _chkFlrControl = (CheckBox) findViewById(R.id.chkFloor);
        }
        return _chkFlrControl;
    }

    private String getAreaId() {
        return _areaId;
    }

    /**
     * Only the first call sets the checked state from _isFlrWetOnly; later calls return the cached
     * checkbox untouched.
     */
    public CheckBox floorWetControl() {
        if (_chkFlrWetControl == null) {
            _chkFlrWetControl = (CheckBox) findViewById(R.id.chkWetFloor);
            _chkFlrWetControl.setChecked(isFlrWetOnly());
        }
        return _chkFlrWetControl;
    }

    /**
     * The offsets go into shared static fields on Constants, and the x lookup is passed 100. The
     * progress dialog and the polling thread start before loadUrl, and the thread watches
     * _progress, which the TestClient set here updates.
     */
    private void showMmap() {

        WebView wView = webViewControl();
        Constants.xOffSet = GenericDAO.getXOffsetForArea(getAreaId(), 100);
        Constants.yOffSet = GenericDAO.getYOffsetForArea(getAreaId());

        _pdlg = new ProgressScreenDialog(_parent, "Loading Data");
        _pdlg.show();
        new Thread(this).start();

        wView.setWebChromeClient(new TestClient());
        wView.clearCache(true);
        wView.clearHistory();
        wView.loadUrl("file:///android_asset/floorplan/mmsurface.html");
        wView.getSettings().setJavaScriptEnabled(true);
        wView.setClickable(false);

        //scale initially to the screen density
        try {
            DisplayMetrics dm = UIUtils.getDisplayMetrics(_parent);
            float density = dm.density;
            // A zero density falls back to 1, so the scale is density times 100, e.g. 2.0 gives
            // 200 and 0 gives 100. Any exception, such as null metrics, is printed and the default
            // scale is kept.
            density = (density == 0) ? 1 : density;
            wView.setInitialScale((int) (density * 100));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loops until _progress reaches 100, printing each pass, then pauses two seconds before
     * drawing on the UI thread. _pdlg is nulled after dismissal so it is dismissed only once.
     */
    @Override
    public void run() {

        do {
            System.out.println("while true loop " + _progress);
        }

        while (_progress < 100);

        try {
            // An interruption just ends the pause early; drawing still follows.
            Thread.sleep(2000);
        } catch (Throwable t) {
        }
        this._parent.runOnUiThread(new Runnable() {

            public void run() {
                drawMoistureMapArea(getAreaId());
                if (_pdlg != null) {
                    _pdlg.dismiss();
                    _pdlg = null;
                }

            }
        });
    }

    /**
     * Order matters: create comes first so every initItem call has a surface, and drawSurface(0)
     * comes last to render all items. Empty JSON strings are skipped. Each item is sent as its own
     * loadUrl call.
     */
    public void drawMoistureMapArea(final String id) {
        final WebView wView = webViewControl();
        GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //create surface
                int version = android.os.Build.VERSION.SDK_INT;
                // Fixed surface options plus the device SDK level, e.g. level 30 ends the string
                // with "CLIENTVERSION":30}.
                String json = "{\"linearPercent\":100,\"squarePercent\":100,\"ltAutomerge\":1,\"ltAutomergeTollerance\":15,\"ltAutoalign\":1,\"ltAutoalignTollerance\":15,\"CLIENTVERSION\":" + version + "}";
                wView.loadUrl("javascript:moisturemapper.create('dvPlaceholder',''," + json + ")");

                //set zoom to 100
                wView.setInitialScale(100);

                //ceiling and floor
                String jsonData = MMapUtils.getCeilingJson(id, MM_ZOOM_FACTOR);
                if (!StringUtil.isEmpty(jsonData)) {
                    wView.loadUrl("javascript:moisturemapper.initItem(" + jsonData + ")");
                }

                jsonData = MMapUtils.getFloorJson(id, MM_ZOOM_FACTOR);
                if (!StringUtil.isEmpty(jsonData)) {
                    wView.loadUrl("javascript:moisturemapper.initItem(" + jsonData + ")");
                }

                //walls
                ArrayList<FloorObject> alFo = GenericDAO.getWallObjectsforMM(id);
                // Sends one wall JSON per wall object, keyed by the object's name.
                for (FloorObject fo : alFo) {
                    jsonData = MMapUtils.getWallJson(id, fo._name, MM_ZOOM_FACTOR);
                    if (!StringUtil.isEmpty(jsonData)) {
                        wView.loadUrl("javascript:moisturemapper.initItem(" + jsonData + ")");
                    }
                }

                //points
                ArrayList<String> alPtsJson = MMapUtils.getPointJson(id, MM_ZOOM_FACTOR);
                for (String j : alPtsJson) {
                    if (!StringUtil.isEmpty(j)) {
                        wView.loadUrl("javascript:moisturemapper.initItem(" + j + ")");
                    }
                }

                //segments
                ArrayList<String> alSegments = MMapUtils.getSegmentJson(id, MM_ZOOM_FACTOR);
                for (String j : alSegments) {

                    if (!StringUtil.isEmpty(j)) {
                        wView.loadUrl("javascript:moisturemapper.initItem(" + j + ")");
                    }
                }

                //draw surface

                wView.loadUrl("javascript:moisturemapper.drawSurface(0)");

            }
        });


    }

    /**
     * A null id is concatenated as the text null, giving GUID_TX='null'. Only rows with ACTIVE
     * null, '1', or any case of TRUE match.
     */
    private String command() {
        // quotes in the id are doubled so it stays a single SQL literal
        String areaId = AreaId() == null ? null : AreaId().replace("'", "''");
        return "SELECT FLOOR_WET_ONLY FROM DRY_AREA WHERE GUID_TX='" + areaId + "'" + " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
    }

    private LinearLayout NewExtraFldContainer() {
        if (_newExtraFldContainer == null) {
            _newExtraFldContainer = ((LinearLayout) findViewById(R.id.LnExtraFldContainer));
        }
        return _newExtraFldContainer;
    }


    /**
     * Any Throwable from the container is printed and swallowed, so callers never see layout
     * errors.
     */
    public void resetLayout(boolean partialChange) {
        try {
            AmRecReadingLayoutContainer().resetLayout(partialChange);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only records the page's load progress (0 to 100) into _progress, which run() polls.
     */
    class TestClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            _progress = newProgress;
        }
    }

}//end class
