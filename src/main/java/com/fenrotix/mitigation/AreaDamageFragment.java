/*
 * Shows a tree of the current loss's levels and areas and lets the user edit water-damage data for
 * one area, view a level's areas with their category, class and affected percentage, or set a
 * loss-wide category and class. The public methods populateLayout, showClassCatData and
 * showLossClassCategory switch among these three panels, and each first saves the pending edits of
 * the panel being left. Area editing is delegated to a lazily created
 * ClassActivityDeterminContainerFrag. The dirty flag and prevNodeLoss decide what gets saved on a
 * switch and in onPause. A copy action reads one area's affected percentages and class data from
 * DRY_AREA and applies them to the dimensions of other areas chosen in a dialog.
 */
package com.fenrotix.mitigation;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.ClassActivityDeterminContainerFrag;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryCategory;
import com.fenrotix.mitigation.beans.DryClasses;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.IDryItem;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.customswitch.SwitchButton;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class AreaDamageFragment  extends Fragment {
    /**
     * Id of the current selection: an area GUID set by populateLayout, the id passed to
     * showClassCatData, or the LOSSID key value set by showLossClassCategory and
     * buildTreeViewNode. isDryArea on this id decides whether save and onPause write area data or
     * the loss category and class.
     */
    public String _areaId;
    private View RootView;

    private TreeViewList _listControl;
    private Button _btnSave;
    private ImageButton _btnHome;
    /**
     * Initial checked state for the significant-absorption switch, applied only when
     * sigAbsorbSwitchControl first looks up its view.
     */
    private boolean _isSigAbsorb;
    /**
     * Initial checked state for the floor-wet switch, applied only on the first lookup in
     * floorWetControl.
     */
    private boolean _isFlrWetOnly;
    ClassActivityDeterminContainerFrag _clsRecContainer;
    private LinearLayout _lnDetContainer;
    private LinearLayout _newAffSqftContainer;
    private LinearLayout _newExtraFldContainer;
    private LinearLayout _newAffSqftHeader;
    private LinearLayout _flrWetLayout;
    private LinearLayout _dimenSummaryContainer;
    private SwitchButton _sigAbsorbControl;
    private SwitchButton _wetFloorControl;
    private Button _btnCancel;
    private LinearLayout _dimenDetContainer;
    private View _rootView;

    private Switch _chkFlrMapControl;
    private WebView _wViewMap;
    private LinearLayout lnrAreaPanel;
    private LinearLayout lnrClassCatPanel;
    private LinearLayout lnrLossClassCatPanel;
    private LinearLayout lnrTop;
    Button _btnCopy;
    private ImageButton btnHome;
    public static final int MM_ZOOM_FACTOR = 5;
    /**
     * Flat node list last built by setStringValueEntry; resetTree takes a node's index in this
     * list as its position in the tree list.
     */
    ArrayList<NodeInfo> nodes;
    private LinearLayout fldContainerHeader;
    private ImageButton btnVideo;
    Thread _tLoadThread;
    public ArrayList<DryLevel> alLevel;
    /**
     * Selects detailed or summary mode for populateLayout, saveInfo, resetLayout and the container
     * visibility getters; onCreateView also reads it to show or hide _btnCancel.
     */
    public boolean _detailedView = false;
    /**
     * Floor and ceiling affected values handed to populateFoSpecSqft1, which is used only in
     * detailed mode.
     */
    public float flrAff = 0.0F;
    public float ceilAff = 0.0F;


    private String _videoUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private LinearLayout lnrInfo;
    private TextView txtInfo;
    private LinearLayout lnrInfo1;
    private TextView tvCat;
    private TextView tvClass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        RootView = inflater.inflate(R.layout.activity_classhelper, container, false);
        // initialize must run before attachListener because it assigns btnHome, which
        // attachListener registers a click listener on.
        initialize();
        attachListener();
        // Records this screen's quick-menu index as a string in the shared key/value store.
        Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._waterDamageActivity));
        // With no area selected yet, this also sets _areaId to the loss id and opens the loss
        // category/class panel (see buildTreeViewNode).
        buildTreeNodeInfo();
        if(listControl().getCount() > 0){
            txtInfo.setText("<<Please select an item from left to provide damage or class/category information");
        }else {
            txtInfo.setText("Area(s) not found.");
        }
        txtInfo.setTextColor(getResources().getColor(R.color.darkorange));

        Utils.setKeyValue("QUICKMENUINDEX", CachedInfo._waterDamageActivity+ "");
        if(_detailedView){
            _btnCancel.setVisibility(View.VISIBLE);
        }else {
            _btnCancel.setVisibility(View.GONE);
        }
        // If the current id resolves to an active area row, the area editor opens; otherwise only
        // the hint text is reset.
        if(!StringUtil.isEmpty(AreaId())){
            DryArea objArea = GenericDAO.getDryArea(AreaId(), "1");
            if(objArea != null){
                populateLayout(AreaId());
            }else{
                if(listControl().getCount() > 0){
                    txtInfo.setText("<<Please select an item from left to provide damage or class/category information");
                }else {
                    txtInfo.setText("Area(s) not found.");
                }
                txtInfo.setTextColor(getResources().getColor(R.color.darkorange));
            }
        }
        // Whatever was populated above, the view starts clean: not dirty, class/category list
        // hidden, the container's layout lists emptied and the hint panel shown.
        setDirty(false);
        lnrClassCatPanel.setVisibility(View.GONE);
        clearLayoutObjects();
        lnrInfo.setVisibility(View.VISIBLE);
        return RootView;
    }



    /**
     * Routes save and home clicks to Button_OnClick and switch changes to OnCheckedChange. The
     * switch getters run first and apply their initial setChecked before a listener exists, so
     * that initial state does not fire the handler.
     */
    private void attachListener() {
        saveControl().setOnClickListener(Button_OnClick);
        btnHome.setOnClickListener(Button_OnClick);
        sigAbsorbSwitchControl().setOnCheckedChangeListener(OnCheckedChange);
        floorWetControl().setOnCheckedChangeListener(OnCheckedChange);
        swMapControl().setOnCheckedChangeListener(OnCheckedChange);

    }

    /**
     * Looks up the views once, hides the editor parts until a node is chosen, and wires the copy
     * and video buttons. The first three calls force lazy lookups and set container visibility for
     * the current mode.
     */
    private void initialize() {
        listControl();
        dimenDetContainer();
        summaryDetContainer();
        TextView txtFlrWet1 = (TextView) RootView.findViewById(R.id.txtFlrWet1);
        // Html.fromHtml renders the font and bold tags so the word "below" appears in blue bold.
        txtFlrWet1.setText(Html.fromHtml("Water damage limited to flooring and <font color='blue'><b>below</b></font> 2 ft on wall"));

        lnrTop = (LinearLayout) RootView.findViewById(R.id.lnrTop);
        lnrTop.setVisibility(View.GONE);
        // saveControl() assigns _btnSave, so both lines hide the same button.
        saveControl().setVisibility(View.GONE);
        _btnSave.setVisibility(View.GONE);

        tvClass = (TextView) RootView.findViewById(R.id.textView33);
        tvCat =  (TextView) RootView.findViewById(R.id.textView21);

        lnrInfo = (LinearLayout) RootView.findViewById(R.id.lnrInfo);
        txtInfo = (TextView) RootView.findViewById(R.id.textViewInfo);
        lnrInfo1 = (LinearLayout) RootView.findViewById(R.id.lnrInfo1);
        lnrInfo1.setVisibility(View.GONE);
        _btnCopy = (Button)RootView.findViewById(R.id.button1);
        lnrAreaPanel = (LinearLayout) RootView.findViewById(R.id.lnAreaPanel);
        lnrClassCatPanel =  (LinearLayout) RootView.findViewById(R.id.lnrClassCatPanel);
        lnrLossClassCatPanel =  (LinearLayout) RootView.findViewById(R.id.lnrLossClassCatPanel);
        lnrClassCatPanel.setVisibility(View.GONE);
        lnrLossClassCatPanel.setVisibility(View.GONE);

        // Pending edits are saved first, with overrideDirty true, so the values copyAreaProperties
        // reads back from DRY_AREA match the screen; saveInfo does nothing when nothing is dirty.
        _btnCopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveInfo(false,true);
                copyAreaProperties();
                // Runs as soon as the dialog opens or copying is refused, not after the user
                // confirms a copy.
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            }
        });

        fldContainerHeader =  (LinearLayout) RootView.findViewById(R.id.LnExtraFldContainerHeader);
        fldContainerHeader.setVisibility(View.GONE);

        _btnCancel = (Button)RootView.findViewById(R.id.buttonFactorDetails);
        _btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        btnVideo = (ImageButton) RootView.findViewById(R.id.BtnVideo);
        btnVideo.setVisibility(View.GONE);
        btnVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startVideo();
            }
        });

        // The video button is visible only when _videoUrl holds a non-empty value at this point.
        if(StringUtil.isEmpty(_videoUrl)){
            btnVideo.setVisibility(View.GONE);
        }else {
            btnVideo.setVisibility(View.VISIBLE);
        }

        // The loss category and class spinners; fillLossClassCategory, populateSavedValues and
        // saveLossCatClass use these fields without null checks, so this lookup must come first.
        spnLossCat =  (Spinner) RootView.findViewById(R.id.spinnerLossCat);
        spnLossCls =   (Spinner) RootView.findViewById(R.id.spinnerLossCls);
        tvClsCat =   (TextView) RootView.findViewById(R.id.textViewClsCat);

        btnHome = (ImageButton) RootView.findViewById(R.id.BtnCatHome);

    }



    private void startVideo() {
        Utils.startVideViewer(getActivity(),_videoUrl);
    }

    /**
     * Reads the source area's percentages, flags, class, category and obstruction value into a
     * DryArea and passes it to the area picker. Only percentages and codes are copied; each
     * target's square footage is recomputed from its own dimensions in copyAreaInfo.
     */
    private void copyAreaProperties(){
        // Copying is refused until the source area's total affected values are saved.
        if(!GenericDAO.isTotalAffectedSaved(AreaId())){
            Utils.showToast(getActivity(), "Please save data before copying to another area.");
            return;
        }

        String areaId = AreaId();
        // Column order matters: the getters below read the columns by index 0 to 11.
        String cmd = "SELECT GUID_TX,AFF_LN_FT_PERCENT_DC,AFF_SQ_FT_PERCENT_DC,WALL_AFF_SQFT_PER,FLOOR_AFF_SQFT_PER,CEIL_AFF_SQFT_PER,SIG_ABSORB,FLOOR_WET_ONLY," +
                "LOWER_WALL_AFF_SQFT_PER,CLS_ID_NB,CAT_ID_NB,AREA_OBST_NB  FROM DRY_AREA WHERE GUID_TX=?";
        String[] selectionArgs = {areaId};

        Cursor c = null;
        DryArea areaEnt = new DryArea();
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            c = db.rawQuery(cmd, selectionArgs);

            // Only the first matching row is read. If no row is found or the query throws, areaEnt
            // stays default-constructed and is still passed on.
            if (c.moveToNext()) {
                areaEnt.set_guid_tx(c.getString(0));
                areaEnt.set_lnrPerc(c.getInt(1));
                areaEnt.set_sqPerc(c.getInt(2));
                areaEnt._wallAffSqFtPerc = c.getDouble(3);
                areaEnt._floorAffSqFtPerc = c.getDouble(4);
                areaEnt._ceilAffSqFtPerc = c.getDouble(5);
                areaEnt._sigAbsorb = c.getInt(6);
                areaEnt._floorWetOnly = c.getInt(7);
                int affLowerWallSqftPer = c.getInt(8);
                areaEnt.setAffLowerWallSqftPer(affLowerWallSqftPer);
                areaEnt.set_cls_id_nb(c.getString(9));
                areaEnt.set_cat_id_nb(c.getString(10));
                areaEnt.set_area_obst_nb(c.getString(11));


            }
        } catch (Throwable e) {
            e.printStackTrace();
        }finally{
            GenericDAO.closeCursor(c);
        }


        showAreaSelectionPopup(areaEnt);
    }


    /**
     * Lists the other areas of the current loss and opens the copy dialog, or shows a toast when
     * there are none.
     */
    private void showAreaSelectionPopup(DryArea areaEntCpy){
        ArrayList<DryArea> allAreas = new ArrayList<DryArea>();
        // An area or level counts as active when ACTIVE is NULL, '1', or 'TRUE' in any case; only
        // levels whose parent is the current loss are joined.
        String cmd ="SELECT DA.GUID_TX,DA.AREA_NM,DA.PARENT_ID_TX FROM DRY_AREA DA INNER JOIN DRY_LEVEL DL " +
                " ON DL.GUID_TX=DA.PARENT_ID_TX AND (IFNULL(DA.ACTIVE,'1')='1' OR UPPER(DA.ACTIVE)='TRUE') " +
                "AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE') " +
                "AND DL.PARENT_ID_TX=?";
        Cursor c = null;
        String[] selectionArgs = {Utils.getKeyValue("LOSSID")};
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            c = db.rawQuery(cmd, selectionArgs);
            while (c.moveToNext()) {
                // The source area is excluded by a case-insensitive GUID compare, so it cannot be
                // picked as its own target.
                if(areaEntCpy.get_guid_tx().equalsIgnoreCase(c.getString(0)))
                    continue;

                DryArea area = new DryArea();
                area.set_guid_tx(c.getString(0));
                area.set_area_nm(c.getString(1));
                area.set_parent_id_tx(c.getString(2));
                allAreas.add(area);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }finally{
            GenericDAO.closeCursor(c);
        }
        if(!allAreas.isEmpty()){
            showCopyPoup(areaEntCpy,allAreas);
        }else
            Utils.showToast(getActivity(), "No area(s) found");

    }
    /**
     * Builds a modal dialog with one checkbox row per target area. Back and outside touches are
     * disabled, so only the close button or a successful select dismisses it.
     */
    private void showCopyPoup(final DryArea areaEntCpy,ArrayList<DryArea> allAreas) {
        final Dialog dlg = new Dialog(getActivity());
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.copyareawaterproperties);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);

        DisplayMetrics metrics = UIUtils.getDisplayMetrics(getActivity());
        // The dialog root is sized to two thirds of the screen in each direction using integer
        // math; for example, 1080 by 1920 pixels gives 720 by 1280.
        int _dlgHeight = metrics.heightPixels * 2 / 3;
        int _dlgWidth = metrics.widthPixels * 2 / 3;

        LinearLayout root = (LinearLayout) dlg.findViewById(R.id.lnRoot1);
        root.setLayoutParams(new LinearLayout.LayoutParams(_dlgWidth, _dlgHeight));
        // One checkbox per row, each tagged with its area GUID; the select handler and the
        // select-all box both iterate this list.
        final ArrayList<CheckBox> alCbox = new ArrayList<CheckBox>();
        Button closeBtn = (Button) dlg.findViewById(R.id.buttonFactorDetails);
        final LinearLayout lnrUnaffectedList = (LinearLayout) dlg.findViewById(R.id.lnrUnaffectedList);
        lnrUnaffectedList.removeAllViews();

        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        Button btnSelect = (Button) dlg.findViewById(R.id.button1);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selectedAreaGuids = new ArrayList<String>();
                for(CheckBox cb:alCbox){
                    if(cb.isChecked())
                        selectedAreaGuids.add(cb.getTag().toString());
                }

                // With nothing checked the dialog stays open and only a toast is shown.
                if(selectedAreaGuids.isEmpty()){
                    Utils.showToast(getActivity(), "None selected.");
                }else{
                    copyAreaInfo(selectedAreaGuids, areaEntCpy);


                    dlg.dismiss();
                    // After copying, the tab icon and the tree are refreshed so their indicators
                    // reflect the copied data.
                    IconUtils.setWaterDamageTabImage(getActivity());
                    buildTreeNodeInfo();
                }

            }
        });




        try{
            lnrUnaffectedList.removeAllViews();
        }catch (Exception e){}

        for(DryArea area:allAreas){
            TableRow trow = new TableRow(getActivity());

            CheckBox box = new CheckBox(getActivity());
            ImageView iv = new ImageView(getActivity());

            // The row icon shows whether the target already has saved totals; copying overwrites
            // those values.
            if(!GenericDAO.isTotalAffectedSaved(area.get_guid_tx())){
                iv.setImageResource(R.drawable.nowaterdata);
            }else {
                iv.setImageResource(R.drawable.yeswaterdata);
            }
            box.setTag(area.get_guid_tx());
            // The label is "Level->Area" when the parent level has a name, otherwise just the area
            // name.
            String levelName = getLevelName(area.get_parent_id_tx());
            if(!StringUtil.isEmpty(levelName))
                box.setText(levelName + "->" + area.get_area_nm());
            else
                box.setText(area.get_area_nm());

            // The icon column is 40 dp wide, converted to pixels for this device.
            TableRow.LayoutParams imgParam = new TableRow.LayoutParams(Utils.convertDpeqvPix(getActivity(),40),
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            iv.setLayoutParams(imgParam);

            trow.addView(iv);
            trow.addView(box);
            lnrUnaffectedList.addView(trow);
            alCbox.add(box);
        }


        ((CheckBox) dlg.findViewById(R.id.checkBox1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                selectAll(alCbox, isChecked);

            }
        });
        dlg.show();

    }
    /**
     * Returns an area's wall square footage above the lower 2 ft band. WALL_SQFT is used when not
     * NULL; otherwise it is perimeter times (height minus 2), with height defaulting to 8. For
     * example, a perimeter of 40 and no height gives 40 × 6 = 240. Returns 0 when no row is found
     * or the query fails.
     */
    private float getWallSqft(String areaId){
        float wallSqft=0;
        String cmd ="SELECT IFNULL(WALL_SQFT,AREA_LN_FEET_DC*(IFNULL(AREA_HEIGHT_DC,8)-2)) AS WALL_SQFT," +
                "(IFNULL(AREA_HEIGHT_DC,8)-2),AREA_LN_FEET_DC FROM DRY_AREA WHERE GUID_tX=?";
        String[] conArgs = new String[]{areaId};
        Cursor crs = null;
        try {
            crs = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(cmd,conArgs);
            if(crs.moveToNext()){
                wallSqft =crs.getFloat(0);
                // IFNULL replaces only NULL, so a stored 0 is recomputed here from the second and
                // third columns with the same formula.
                wallSqft = wallSqft == 0 ? crs.getFloat(1) * crs.getFloat(2):wallSqft;

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }finally{
            GenericDAO.closeCursor(crs);
        }

        return wallSqft;
    }
    /**
     * Resolves a level id to its name through GenericDAO, normalized by StringUtil.toString.
     */
    private String getLevelName(String levelId){
        DryLevel l = GenericDAO.getDryLevel(levelId);
        return StringUtil.toString(l.get_level_nm());
    }
    /**
     * For each target GUID, reads that area's dimensions, scales them by the source's percentages
     * and writes one DRY_AREA update. Each target has its own try block, so a failure on one area
     * is printed and the loop moves on to the next.
     */
    private void copyAreaInfo(ArrayList<String> selectedAreaGuids, DryArea fromArea) {
        for(String guid:selectedAreaGuids){
            String areaId = guid;
            String condition = "GUID_TX=?";
            String[] conArgs = new String[]{areaId};
            ContentValues cv = new ContentValues();
            // Formats a numeric dimension through toString; the same instance is reused for the
            // linear and square-foot text columns.
            FloorObjectDimension sfObj = new FloorObjectDimension();

            // Columns: 0 perimeter, 1 floor area, 2 wall sqft (same fallback as getWallSqft), 3
            // FLOOR_SQFT, 4 CEIL_SQFT, 5 lower wall sqft (defaulting to perimeter × 2, the 2 ft
            // band), 6 TOT_SQFT.
            String cmd ="SELECT AREA_LN_FEET_DC,AREA_SQ_FEET_DC,IFNULL(WALL_SQFT,AREA_LN_FEET_DC*(IFNULL(AREA_HEIGHT_DC,8)-2)) AS WALL_SQFT,FLOOR_SQFT,CEIL_SQFT," +
                    "IFNULL(LOWER_WALL_SQFT,AREA_LN_FEET_DC*2) AS LOWER_WALL_SQFT,TOT_SQFT  FROM DRY_AREA WHERE GUID_TX=?";
            Cursor c = null;
            try {
                SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
                c = db.rawQuery(cmd, conArgs);
                if(c.moveToNext()){

                    // Affected linear feet are the perimeter times the source percentage; for
                    // example, 50 ft at 40% gives 20.
                    float lnrAff = c.getFloat(0) * fromArea.get_lnrPerc() / 100;
                    sfObj.SetDimension(lnrAff);
                    String formatedVal = sfObj.toString(); // save this value in tx
                    cv.put("AREA_AFFECTED_LN_FEET", lnrAff);
                    cv.put("AREA_AFFECTED_LN_FEET_TX", formatedVal);
                    cv.put("AFF_LN_FT_PERCENT_DC", fromArea.get_lnrPerc());

                    // Affected square feet use the same scaling on floor area; for example, 200 at
                    // 25% gives 50.
                    float affSqFt = c.getFloat(1) * fromArea.get_sqPerc() / 100;
                    sfObj.SetDimension(affSqFt);
                    formatedVal = sfObj.toString(); // save this value in tx
                    cv.put("AREA_AFFECTED_SQ_FEET", affSqFt);
                    cv.put("AREA_AFFECTED_SQ_FEET_TX", formatedVal);
                    cv.put("AFF_SQ_FT_PERCENT_DC", fromArea.get_sqPerc());


                    // A zero wall value is recomputed through getWallSqft before scaling; for
                    // example, 240 at 50% gives 120.
                    double wallAffSqft=c.getFloat(2);
                    wallAffSqft = wallAffSqft == 0 ? getWallSqft(areaId) : wallAffSqft;
                    wallAffSqft= wallAffSqft * fromArea._wallAffSqFtPerc / 100;
                    cv.put("WALL_AFF_SQFT_DC", wallAffSqft);
                    cv.put("WALL_AFF_SQFT_PER", fromArea._wallAffSqFtPerc);

                    double floorAffSqft;
                    // Floor uses FLOOR_SQFT when it is non-zero and falls back to AREA_SQ_FEET_DC
                    // otherwise; for example, a floor of 0 with 200 sqft of area at 100% gives
                    // 200.
                    if(c.getFloat(3)!=0.0f){
                        floorAffSqft =  c.getFloat(3) * fromArea._floorAffSqFtPerc / 100;
                        cv.put("FLOOR_AFF_SQFT_DC", floorAffSqft);
                        cv.put("FLOOR_AFF_SQFT_PER", fromArea._floorAffSqFtPerc);
                    }else{
                        floorAffSqft =  c.getFloat(1) * fromArea._floorAffSqFtPerc / 100;
                        cv.put("FLOOR_AFF_SQFT_DC", floorAffSqft);
                        cv.put("FLOOR_AFF_SQFT_PER", fromArea._floorAffSqFtPerc);

                    }

                    double ceilAffSqft;
                    // Ceiling follows the same rule: CEIL_SQFT when non-zero, else the floor area.
                    if(c.getFloat(4)!=0.0f){
                        ceilAffSqft = c.getFloat(4) * fromArea._ceilAffSqFtPerc / 100;
                        cv.put("CEIL_AFF_SQFT_DC", ceilAffSqft);

                    }else{
                        ceilAffSqft = c.getFloat(1) * fromArea._ceilAffSqFtPerc / 100;
                        cv.put("CEIL_AFF_SQFT_DC", ceilAffSqft);
                    }
                    cv.put("CEIL_AFF_SQFT_PER", fromArea._ceilAffSqFtPerc);

                    // The lower wall band is scaled by its own percentage; for example, a
                    // perimeter of 40 gives 80 sqft, and 25% of that is 20.
                    double lowerWallAffSqft=c.getFloat(5) * fromArea.affLowerWallSqftPer() / 100;
                    cv.put("LOWER_WALL_AFF_SQFT_DC", lowerWallAffSqft);
                    cv.put("LOWER_WALL_AFF_SQFT_PER", fromArea.affLowerWallSqftPer());


                    // The total is capped at TOT_SQFT so the stored percentage never exceeds 100.
                    // For example, 120 + 200 + 0 + 20 = 340 against a TOT_SQFT of 300 is stored as
                    // 300, or 100%.
                    double totAffSqFt= wallAffSqft+floorAffSqft+ceilAffSqft+lowerWallAffSqft;
                    if(totAffSqFt>c.getDouble(6)){
                        totAffSqFt = c.getDouble(6);
                    }

                    // For example, 240 of 300 gives 80.0, rounded to 80. With TOT_SQFT at 0 the
                    // division yields NaN, and Math.round turns that into 0.
                    double per = (totAffSqFt / c.getDouble(6)) * 100;
                    int totAffPercent = (int) Math.round(per);
                    cv.put("TOT_AFF_SQFT_DC", totAffSqFt);
                    cv.put("TOT_AFF_SQFT_PER", totAffPercent);

                    cv.put("CAT_ID_NB", fromArea.get_cat_id_nb());
                    cv.put("CLS_ID_NB", fromArea.get_cls_id_nb());
                    cv.put("AREA_OBST_NB", fromArea.get_area_obst_nb());
                    cv.put("SIG_ABSORB", fromArea._sigAbsorb);
                    cv.put("FLOOR_WET_ONLY", fromArea._floorWetOnly);

                    // Each copied row is stamped with the supervisor id and the current UTC time.
                    cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
                    cv.put("UPDATE_DT", StringUtil.getUTCTime2());
                    DBInitializer.getDbHelper().updateRow2("DRY_AREA", cv, condition, guid);
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }finally{
                GenericDAO.closeCursor(c);
            }

        }
    }

    /**
     * Sets every box to the given state; a null or empty list is left alone.
     */
    private void selectAll(ArrayList<CheckBox> checkBoxs, boolean checked) {
        if (checkBoxs != null && checkBoxs.size() > 0) {
            for (CheckBox cb : checkBoxs) {
                cb.setChecked(checked);
            }
        }
    }

    /**
     * Shared by the save and home buttons; any view other than the save button is treated as home.
     * Save writes area data when _areaId is an area, otherwise the loss category and class with a
     * message.
     */
    private View.OnClickListener Button_OnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == saveControl()) {
                if (isDryArea(_areaId)) {
                    try {
                        if (detailedView()) {
                            ClassDeterminLayoutContainer().save();
                            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                        } else {
                            ClassDeterminLayoutContainer().saveDryAreaProps(true, true,false);
                            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                        }

                        // The dirty flag is cleared only when the area save did not throw.
                        setDirty(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    saveLossCatClass(true);
                }
            } else {
                ((QuickmenuTabActivity)getActivity()).goToHomeScreen();
            }

        }
    };

    /**
     * A significant-absorption change forces floor-wet off and disabled when absorption is on,
     * recomputes the recommended class and marks the area dirty. A floor-wet change recomputes the
     * class and resets text colours but does not mark dirty. The map switch shares this listener
     * and matches neither branch.
     */
    private CompoundButton.OnCheckedChangeListener OnCheckedChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (buttonView == sigAbsorbSwitchControl()) {
                setFloorWetControlVal();
                ClassDeterminLayoutContainer().setRecommendedClass(false);

                callReferenceLayoutView();
                setDirty(true);

            } else if (buttonView == floorWetControl()) {
                callReferenceLayoutView();
                ClassDeterminLayoutContainer().setRecommendedClass(false);
                ClassDeterminLayoutContainer().resetTextColor();
            }

        }
    };

    boolean detailedView() {
        return _detailedView;
    }

    private boolean isFlrWetOnly() {
        return _isFlrWetOnly;
    }

    /**
     * Cached lookup of the tree list; buildTreeNodeInfo reassigns the field directly each time it
     * rebuilds.
     */
    private TreeViewList listControl() {
        if (_listControl == null)
            _listControl = (TreeViewList) RootView.findViewById(R.id.listControl);

        return _listControl;
    }

    /**
     * The view lookup and initial checked state happen only on the first call; later calls return
     * the cached switch.
     */
    public SwitchButton sigAbsorbSwitchControl() {
        if (_sigAbsorbControl == null) {
            _sigAbsorbControl = (SwitchButton) RootView.findViewById(R.id.sigAbsorbControl);
            _sigAbsorbControl.setChecked(isSigAbsorb());
        }

        return _sigAbsorbControl;
    }
    private boolean isSigAbsorb() {
        return _isSigAbsorb;
    }

    /**
     * The floor-wet switch is hidden on its first lookup; it is still driven by
     * setFloorWetControlVal.
     */
    public SwitchButton floorWetControl() {
        if (_wetFloorControl == null) {
            _wetFloorControl = (SwitchButton) RootView.findViewById(R.id.wetFloorControl);
            _wetFloorControl.setChecked(isFlrWetOnly());
            _wetFloorControl.setVisibility(View.GONE);
        }

        return _wetFloorControl;
    }




    /**
     * Rebuilds the node list and hands it to TreeViewUtils with image index 3. Any failure is
     * printed and the previous tree stays in place.
     */
    public void buildTreeNodeInfo() {
        _listControl = (TreeViewList) RootView.findViewById(R.id.listControl);
        ArrayList<NodeInfo> nodes = null;
        int addImgIndex = 3;

        try {
           // Also stores the list in the field so resetTree searches the latest nodes.
           nodes = this.nodes = setStringValueEntry(0, 1);
            buildTreeViewNode(_listControl, nodes, addImgIndex);
        } catch (Throwable e) {

            e.printStackTrace();
        }
    }

    private void buildTreeViewNode(TreeViewList tvControl,
                                   ArrayList<NodeInfo> nodes, int addImgIndex) {

        TreeViewUtils tvUtil = new TreeViewUtils(this, tvControl, nodes, addImgIndex);
        // An empty _areaId means nothing is selected yet. The loss id is then used, Copy is
        // hidden, Save is shown and the loss panel opens. Because _areaId is then non-empty, this
        // runs only once.
        if(StringUtil.isEmpty(_areaId))
        {
           _areaId = Utils.getKeyValue("LOSSID");
            _btnCopy.setVisibility(View.GONE);
            saveControl().setVisibility(View.VISIBLE);
            _btnSave.setVisibility(View.VISIBLE);
            showLossClassCategory(Utils.getKeyValue("LOSSID"));
        }

        tvUtil.setTreeViewAdapterForDamage(_areaId);
    }

    ArrayList<DryArea> areaInfo;
    /**
     * Builds a depth-first list: the loss at depth 0, then each active level that has active areas
     * at depth 1, followed by its areas at depth 2. Levels without areas are omitted. For example,
     * loss L with level A (areas a1, a2) and level B (no areas) gives L, A, a1, a2.
     */
    private ArrayList<NodeInfo> setStringValueEntry(int initialLevel, int recurLevel) {
        ArrayList<NodeInfo> levelInfo = new ArrayList<NodeInfo>();
        areaInfo= new ArrayList<DryArea>();

        alLevel = GenericDAO.getDryLevels(Utils.getKeyValue("LOSSID"), "1");
        levelInfo.add(getNode(0, GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1")));
        if (alLevel != null && alLevel.size() > 0) {
            for (DryLevel lvl : alLevel) {
                areaInfo = GenericDAO.getDryAreas(lvl.get_guid_tx(), "1");
                if (areaInfo != null && areaInfo.size() > 0) {
                    levelInfo.add(getNode(1, lvl));
                    for (DryArea area : areaInfo)
                    levelInfo.add(getNode(2, area));
                }
            }
        }
        return levelInfo;
    }

    private NodeInfo getNode(int level, String Id, String name) {
        return (new NodeInfo(level, Id, name));
    }

    /**
     * Builds a node from any IDryItem using its Id and Name.
     */
    private NodeInfo getNode(int level, IDryItem d) {
        return getNode(level, d.Id(), d.Name());
    }

    /**
     * True while the loss panel was the last one shown, so the next panel switch saves the loss
     * category and class instead of area data.
     */
    private boolean prevNodeLoss=false;
    /**
     * The id is used as the parent for getDryAreas, the same role level GUIDs play in
     * setStringValueEntry, and the table lists that parent's active areas.
     */
    public void showClassCatData(String areaId) {
        // Leaving the loss panel saves its category and class silently; otherwise dirty area edits
        // are saved with overrideDirty, which skips the category/class selection check.
        if(prevNodeLoss){
            saveLossCatClass(false);
        }else if(isDirty())
            saveInfo(false, true);
        prevNodeLoss = false;
        _areaId = areaId;
        lnrAreaPanel.setVisibility(View.GONE);
        lnrClassCatPanel.setVisibility(View.VISIBLE);
        lnrLossClassCatPanel.setVisibility(View.GONE);
        showClassCategoryList(areaId);
    }

    /**
     * Marks the loss panel active, saves dirty area edits, then fills the spinners and loads the
     * saved values; the header text depends on whether the loss is a service call.
     */
    public void showLossClassCategory(String Id) {
        prevNodeLoss=true;
           if(isDirty())
            saveInfo(false, true);
        _areaId = Id;
        lnrAreaPanel.setVisibility(View.GONE);
        lnrClassCatPanel.setVisibility(View.GONE);
        lnrLossClassCatPanel.setVisibility(View.VISIBLE);
        fillLossClassCategory();
        populateSavedValues();
        String lossAssignType = GenericDAO.getLossAssignType(Utils.getKeyValue("LOSSID"));
        if ("SERVICE_CALL_NO_DRYING_CONDUCTED".equals(lossAssignType)) {
            tvClsCat.setText("CLASS/CATEFGORY INFORMATION FOR SERVICE CALL JOB");
        } else {
            tvClsCat.setText("THIS IS NOT A SERVICE CALL JOB");
        }
    }
    /**
     * Holds the loss's category and class ids in positions 0 and 1 from getLossCatAndClass, where
     * "0" means not set.
     */
    private String[] lossCatCls = null;
    private void populateSavedValues() {
        lossCatCls = GenericDAO.getLossCatAndClass(Utils.getKeyValue("LOSSID"));
        if (lossCatCls != null && lossCatCls.length > 0) {
            // A set id is used directly as the spinner position. This works because position 0 is
            // "Select" and entries follow DAO order, and saveLossCatClass stores positions back as
            // ids.
            if (!"0".equalsIgnoreCase(lossCatCls[0])) {
                setCategorySpinnerIndex(lossCatCls[0]);
                // For service-call losses the label omits the value, because the spinner shows it;
                // otherwise the id is appended, or "-" when it is "0".
                if ("SERVICE_CALL_NO_DRYING_CONDUCTED".equalsIgnoreCase(GenericDAO.getLossAssignType(Utils.getKeyValue("LOSSID")))) {
                    tvCat.setText("Loss Category");
                } else {
                    tvCat.setText("Loss Category: " + lossCatCls[0]);
                }

            } else {
                if ("SERVICE_CALL_NO_DRYING_CONDUCTED".equalsIgnoreCase(GenericDAO.getLossAssignType(Utils.getKeyValue("LOSSID")))) {
                    tvCat.setText("Loss Category");
                } else {
                    tvCat.setText("Loss Category: " + "-");
                }
            }


            if (!"0".equalsIgnoreCase(lossCatCls[1]))
            {
                setClassSpinnerIndex(lossCatCls[1]);
                if("SERVICE_CALL_NO_DRYING_CONDUCTED".equalsIgnoreCase(GenericDAO.getLossAssignType(Utils.getKeyValue("LOSSID")))){
                    tvClass.setText("Loss Class");
                }else{
                    tvClass.setText("Loss Class: " + lossCatCls[1]);
                }

            }else{
                if("SERVICE_CALL_NO_DRYING_CONDUCTED".equalsIgnoreCase(GenericDAO.getLossAssignType(Utils.getKeyValue("LOSSID")))){
                    tvClass.setText("Loss Class");
                }else{
                    tvClass.setText("Loss Class: " + "-");
                }

            }
        }
    }

    /**
     * A non-numeric id is caught and printed, and the selection stays unchanged.
     */
    private void setCategorySpinnerIndex(String catId) {
        if (lossCatCls != null && lossCatCls.length > 0) {
            try {
                spnLossCat.setSelection(Integer.parseInt(catId));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setClassSpinnerIndex(String clsId) {
        if (lossCatCls != null && lossCatCls.length > 0) {
            try {
                spnLossCls.setSelection(Integer.parseInt(clsId));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The spinners are visible and editable only for service-call losses. Otherwise they are
     * disabled and hidden, which also makes saveLossCatClass return early.
     */
    private void fillLossClassCategory() {
        populateCategorySpinner();
        populateClassSpinner();
        String lossAssignType = GenericDAO.getLossAssignType(Utils.getKeyValue("LOSSID"));
        if ("SERVICE_CALL_NO_DRYING_CONDUCTED".equalsIgnoreCase(lossAssignType)) {
            spnLossCat.setEnabled(true);
            spnLossCls.setEnabled(true);
            spnLossCat.setVisibility(View.VISIBLE);
            spnLossCls.setVisibility(View.VISIBLE);
        } else {
            spnLossCat.setEnabled(false);
            spnLossCls.setEnabled(false);
            spnLossCat.setVisibility(View.GONE);
            spnLossCls.setVisibility(View.GONE);
        }
    }

    private Spinner spnLossCat;
    private Spinner spnLossCls;
    private TextView tvClsCat;
    ArrayList<DryClasses> alDc = null;
    ArrayList<DryCategory> alDcat = null;

    /**
     * Position 0 is "Select" and position k is the k-th category from getDryCategories; with no
     * categories the spinner holds only "Select".
     */
    private void populateCategorySpinner() {
        alDcat = GenericDAO.getDryCategories();
        String[] spinnerData = null;
        int index = 1;
        if (alDcat != null && alDcat.size() > 0) {
            spinnerData = new String[alDcat.size() + 1];
            spinnerData[0] = "Select";
            for (DryCategory dryCat : alDcat) {
                spinnerData[index] = dryCat.getCatSubName();
                index++;
            }
        } else {
            spinnerData = new String[]{"Select"};
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_spinner_item, spinnerData);
        adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        spnLossCat.setAdapter(adapter);
    }

    private void populateClassSpinner() {
        alDc = GenericDAO.getDryClasses();
        int index = 1;
        String[] spinnerData = null;
        if (alDc != null && alDc.size() > 0) {
            spinnerData = new String[alDc.size() + 1];
            spinnerData[0] = "Select";
            for (DryClasses dryCls : alDc) {
                spinnerData[index] = dryCls.getClsSubName();
                index++;
            }
        } else {
            // With no classes in the database, these fixed entries put classes 1 to 4 at positions
            // 1 to 4.
            spinnerData = new String[]{"Select", "Class 1 (<5% water intrusion)", "Class 2 (5% - 40% water intrusion)", "Class 3  (>40% water intrusion)", "Class 4 (deeply held or bound water)"};
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_spinner_item, spinnerData);
        adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        spnLossCls.setAdapter(adapter);
    }

    /**
     * Rebuilds the header and one row per active area under the given id. The column width is
     * screen width minus 250 dp; for example, 1280 px at density 2 gives 1280 − 500 = 780.
     */
    private void showClassCategoryList(String Id) {
        String[] headers = new String[]{"Area", "Category",
                "Class", "% Total Affected"};
        DisplayMetrics metrics = UIUtils.getDisplayMetrics(getActivity());
        int _colWidth = metrics.widthPixels - UIUtils.getConvertDpToPx(getActivity(), 250.0F);

        TableLayout thead = (TableLayout) RootView.findViewById(R.id.tlayoutdehulisthdr);
        thead.removeAllViews();
        TableRow hdrRow = new TableRow(getActivity());
        UIUtils.setTableRowLayout(hdrRow);
        thead.addView(hdrRow);
        for (int i = 0; i < headers.length; i++) {
            UIUtils.addHeaderTextItem(hdrRow, this, headers[i], _colWidth, 4);
        }

        ArrayList<DryArea> dryAreaList = GenericDAO.getDryAreas(Id, "1");
        TextView hTextView;
        TextView hTextView1;
        TextView hTextView2;
        TextView hTextView3;

        TableLayout tableLayout = (TableLayout) RootView.findViewById(R.id.TableLayout01);
        tableLayout.removeAllViews();
        if (dryAreaList != null && dryAreaList.size() > 0) {
            int count = 0;
            for (DryArea area : dryAreaList) {
                double lowerWallAff =0;
                double affLnrFt=0;
                // Unparseable lower-wall or linear-foot text is printed and treated as 0.
                try{
                    lowerWallAff = Double.parseDouble(area.affLowerWallSqft());
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    affLnrFt =Double.parseDouble( area.get_affected_lnr_ft());
                }catch (Exception e){
                    e.printStackTrace();
                }
                int floorWetOnly = GenericDAO.getFloorWetOnly(area.get_guid_tx());
                // When only lower-wall damage applies, the percentage column shows the linear-foot
                // percentage; otherwise it shows the floor, ceiling and wall percentage from
                // calculateTotalPercent.
                boolean isOnlyLwrWall = GenericDAO.hasOnlyLowerWallDamage(area.getAffFloorSqft(),area.getAffCeilSqft(),area.getAffWallSqft(),lowerWallAff, affLnrFt, floorWetOnly);
                TableRow hdr1 = new TableRow(getActivity());
                UIUtils.setTableRowLayout(hdr1);
                hTextView = UIUtils.addHeaderTextItem(hdr1, this, StringUtil.toString(area.get_area_nm()), _colWidth, 4);
                hTextView1 = UIUtils.addHeaderTextItem(hdr1, this, replaceZeroToDash(area.get_cat_id_nb()), _colWidth, 4);
                hTextView2 = UIUtils.addHeaderTextItem(hdr1, this, replaceZeroToDash(area.get_cls_id_nb()), _colWidth, 4);
                getTotalAffectedPercentage(area.get_guid_tx());
                if(isOnlyLwrWall){
                    hTextView3 = UIUtils.addHeaderTextItem(hdr1, this, area.get_lnrPerc() + "( Lnr Ft)", _colWidth, 4);
                }else{
                    hTextView3 = UIUtils.addHeaderTextItem(hdr1, this, calculateTotalPercent(area) + " (Floor+Ceiling+Wall)", _colWidth, 4);
                }
                tableLayout.addView(hdr1);
                hdr1.setBackgroundColor(Color.WHITE);
                hTextView.setTextColor(Color.BLACK);
                hTextView1.setTextColor(Color.BLACK);
                hTextView2.setTextColor(Color.BLACK);
                hTextView3.setTextColor(Color.BLACK);

                // Alternating row backgrounds replace the white colour set just above.
                if (count % 2 == 0) {
                    hdr1.setBackgroundResource(R.drawable.gridrepeater0);
                } else {
                    hdr1.setBackgroundResource(R.drawable.grid_repeater);
                }

                count++;
            }
        }
    }



    /**
     * Sums floor, ceiling and wall affected square feet; the lower wall band is not included.
     */
    private double getTotalAffSqft(DryArea area) {
        return area.getAffFloorSqft() + area.getAffCeilSqft()
                + area.getAffWallSqft();
    }


    /**
     * Returns the affected sum as a rounded percentage of the area's total square feet; for
     * example, 60 + 40 + 140 = 240 of "300" gives 80. A null or non-numeric total throws from
     * parseFloat.
     */
    int calculateTotalPercent(DryArea area) {
        String totSqFt = area.getTotSqft();
        double totSqFtVal = Float.parseFloat(totSqFt);
        double totalPercentage = (getTotalAffSqft(area) / totSqFtVal) * 100;
        return Math.round((float) totalPercentage);
    }

    /**
     * Maps "0" to an empty string and returns every other value unchanged, including null.
     */
    private String replaceZeroToDash(String val) {
        if ("0".equalsIgnoreCase(val))
            return "";
        else
            return val;
    }

    /**
     * Delegates to GenericDAO.getTotAffPercentage1 for the area's stored total percentage.
     */
    private String getTotalAffectedPercentage(String areaId) {
        return GenericDAO.getTotAffPercentage1(areaId);
    }

    private View RootView() {
        return RootView;
    }

    /**
     * Creates the editing container on first use with this fragment and the inflated root, so
     * RootView must exist before any area editing call.
     */
    public ClassActivityDeterminContainerFrag ClassDeterminLayoutContainer() {
        if (_clsRecContainer == null) {
            _clsRecContainer = new ClassActivityDeterminContainerFrag(this, RootView());
        }

        return _clsRecContainer;
    }

    public String AreaId() {
        return _areaId;
    }

    /**
     * Switches to the area editor. If the loss panel was showing, its values are saved first. The
     * area panel and buttons are then shown, the container's layouts are cleared and rebuilt, and
     * the map switch is set.
     */
    public void populateLayout(String areaId) {

            try {
                if(prevNodeLoss){
                    saveLossCatClass(false);
                }
                prevNodeLoss = false;
                lnrAreaPanel.setVisibility(View.VISIBLE);
                lnrClassCatPanel.setVisibility(View.GONE);
                lnrLossClassCatPanel.setVisibility(View.GONE);
                _areaId = areaId;
                lnrInfo.setVisibility(View.GONE);
                lnrInfo1.setVisibility(View.VISIBLE);

                saveControl().setVisibility(View.VISIBLE);
                _btnSave.setVisibility(View.VISIBLE);
                lnrTop.setVisibility(View.VISIBLE);
                fldContainerHeader.setVisibility(View.VISIBLE);
                ClassDeterminLayoutContainer().classCatRow().setVisibility(View.VISIBLE);
                ClassDeterminLayoutContainer().LinearFeetRow().setVisibility(View.VISIBLE);
                clearLayoutObjects();
                populateLayout();

                // isKitKat returns false here, so the map switch is always checked; its change
                // reaches OnCheckedChange, which ignores it.
                if (!isKitKat()) {
                    // pass the true value to check the status of the switch buttion
                    swMapControl().setChecked(true);
                } else {
                    swMapControl().setVisibility(View.GONE);
                    webViewControl().setVisibility(View.GONE);
                }
                ClassDeterminLayoutContainer().setClsText(_areaId);
                // Clearing dirty last undoes the flag that programmatic setChecked on the
                // absorption switch in populateLayout() can set.
                setDirty(false);
            } catch (Throwable e) {
                e.printStackTrace();
            }

    }



    /**
     * Empties the container's summary and detailed layout lists before they are rebuilt.
     */
    private void clearLayoutObjects() {
        ClassDeterminLayoutContainer().sumLayouts().clear();
        ClassDeterminLayoutContainer().Layouts().clear();
    }

    /**
     * Nulling the header forces Header() to build a new one. Detailed mode loads the per-surface
     * editors; summary mode loads the summary view and restores the saved class, the absorption
     * switch and the category from the area row.
     */
    private void populateLayout() {
        ClassDeterminLayoutContainer()._header = null;
        ClassDeterminLayoutContainer().Header();


        if (detailedView()) {
            ClassDeterminLayoutContainer().populateFoSpecSqft1(AreaId(), true, flrAff, ceilAff);
        } else {
            ClassDeterminLayoutContainer().populateFoSpecSqft2(AreaId(), false);
        }
        NewAffSqftContainerHeader().removeAllViews();
        NewAffSqftContainerHeader().addView(ClassDeterminLayoutContainer().Header());

        if (detailedView()) {
            ClassDeterminLayoutContainer().loadLayouts(NewAffSqftContainer(), NewExtraFldContainer(), false, floorWetLayout());
        } else {
            ClassDeterminLayoutContainer().loadSummarizeView(summaryDetContainer(), NewExtraFldContainer());
            DryArea entity = GenericDAO.getDryArea(AreaId(), "1");
            if (entity != null) {
                // A saved class other than empty or "0" is restored; otherwise the class menu goes
                // back to position 0.
                if (!StringUtil.isEmpty(entity.get_cls_id_nb())&& !"0".equalsIgnoreCase(entity.get_cls_id_nb())) {
                    ClassDeterminLayoutContainer().setCurrentClass();
                } else {
                    ClassDeterminLayoutContainer().recClassMenuControl().setSelection(0);
                }

                if (entity._sigAbsorb == 1) {
                    sigAbsorbSwitchControl().setChecked(true);
                } else {
                    sigAbsorbSwitchControl().setChecked(false);
                }
            }
            ClassDeterminLayoutContainer().setCurrentCategory();
        }
    }



    public LinearLayout floorWetLayout() {
        if (_flrWetLayout == null) {
            _flrWetLayout = (LinearLayout) RootView.findViewById(R.id.LnFlrWet);
        }

        return _flrWetLayout;
    }

    private LinearLayout NewAffSqftContainer() {
        if (_newAffSqftContainer == null) {
            _newAffSqftContainer = (LinearLayout) RootView.findViewById(R.id.lnAffSqftContainer);
        }

        return _newAffSqftContainer;
    }

    private LinearLayout NewAffSqftContainerHeader() {
        if (_newAffSqftHeader == null) {
            _newAffSqftHeader = (LinearLayout) RootView.findViewById(R.id.LnHeader);
        }

        return _newAffSqftHeader;
    }

    /**
     * Visibility is recomputed on every call: shown in summary mode, hidden in detailed mode.
     */
    private LinearLayout summaryDetContainer() {
        if (_dimenSummaryContainer == null) {
            _dimenSummaryContainer = (LinearLayout) RootView.findViewById(R.id.lnSummaryContainer);
        }

        _dimenSummaryContainer.setVisibility(View.VISIBLE);
        if (detailedView()) {
            _dimenSummaryContainer.setVisibility(View.GONE);
        }

        return _dimenSummaryContainer;
    }

    private LinearLayout NewExtraFldContainer() {
        if (_newExtraFldContainer == null) {
            _newExtraFldContainer = (LinearLayout) RootView.findViewById(R.id.LnExtraFldContainer);
        }

        return _newExtraFldContainer;
    }

    /**
     * Same visibility rule as summaryDetContainer: shown only outside detailed mode.
     */
    private LinearLayout lnDetContainer() {
        if (_lnDetContainer == null) {
            _lnDetContainer = (LinearLayout) RootView.findViewById(R.id.comtainer);
        }

        _lnDetContainer.setVisibility(View.VISIBLE);
        if (detailedView()) {
            _lnDetContainer.setVisibility(View.GONE);
        }

        return _lnDetContainer;
    }

    /**
     * Opposite rule: shown only in detailed mode.
     */
    private LinearLayout dimenDetContainer() {
        if (_dimenDetContainer == null) {
            _dimenDetContainer = (LinearLayout) RootView.findViewById(R.id.lnDetailedContainer);
        }

        _dimenDetContainer.setVisibility(View.GONE);
        if (detailedView()) {
            _dimenDetContainer.setVisibility(View.VISIBLE);
        }

        return _dimenDetContainer;
    }

    public Button saveControl() {
        if (_btnSave == null)
            _btnSave = (Button) RootView.findViewById(R.id.saveControl);

        return _btnSave;
    }

    /**
     * Scrolls to the first node whose id matches srchKey, ignoring case; with no match nothing
     * happens, and a null node list is caught and printed.
     */
    public void resetTree(String srchKey) {
        try {
            int index = 0;
            int totalNodes = nodes.size();
            for (; index < totalNodes; index++) {
                NodeInfo ns = nodes.get(index);
                if (StringUtil.toString(ns.getId()).equalsIgnoreCase(srchKey)) {
                    listControl().smoothScrollToPosition(index);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the selected category and class spinner positions as the loss's ids and marks the
     * loss row dirty. It does nothing when both spinners are disabled, and it requires both
     * selections to be past "Select".
     */
    private void saveLossCatClass(boolean showMsg) {
        try {
            if (!spnLossCat.isEnabled() && !spnLossCls.isEnabled())
                return;
            if (spnLossCat.getSelectedItemPosition() <= 0 || spnLossCls.getSelectedItemPosition() <= 0) {
                if (showMsg)
                    Utils.showToast(getActivity(), "Category and Class is required.");
                return;
            }
            String lossCatId = String.valueOf(spnLossCat.getSelectedItemPosition());
            String lossClsId = String.valueOf(spnLossCls.getSelectedItemPosition());
            String condition = "GUID_TX=?";
            String[] conArgs = new String[]{Utils.getKeyValue("LOSSID")};
            // The ids are integers formatted from spinner positions; the loss GUID is bound
            // through the ? argument.
            String cmd = "UPDATE LOSS SET CAT_ID_NB='" + lossCatId + "',CLS_ID_NB='" + lossClsId + "',DIRTY=1" + " WHERE " + condition;

            DBInitializer.getDbHelper().executeWithArgs(cmd,conArgs);
            // The toast and timestamp update happen only on an explicit save; the tab icon is
            // refreshed on every successful write.
            if (showMsg) {
                Utils.showToastMessage(getActivity(), "Data saved");
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            }

            //update icons
            IconUtils.setWaterDamageTabImage(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True when an active DRY_AREA row exists for the id; this separates area selections from the
     * loss id.
     */
    private boolean isDryArea(String areaId) {
        return GenericDAO.getDryArea(areaId, "1") != null;
    }

    private Switch swMapControl() {
        if (_chkFlrMapControl == null) {
            _chkFlrMapControl = (Switch) RootView.findViewById(R.id.swFlType1);
        }

        return _chkFlrMapControl;
    }

    /**
     * Re-enables floor-wet, then turns it off and disables it whenever significant absorption is
     * on, so the two are never on together.
     */
    protected void setFloorWetControlVal() {
        floorWetControl().setEnabled(true);
        if (sigAbsorbSwitchControl().isChecked()) {
            floorWetControl().setChecked(false);
            floorWetControl().setEnabled(false);
        }
    }

    private WebView webViewControl() {
        if (_wViewMap == null) {
            _wViewMap = (WebView) RootView.findViewById(R.id.webViewMmap);
        }

        return _wViewMap;
    }

    /**
     * Always passes true to resetLayout, whatever the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        System.out.println("On config changed class cat");
        boolean isLandscape = true;


        resetLayout(isLandscape);
    }

    /**
     * Lets the container re-lay out its detailed or summary views; errors are printed.
     */
    public void resetLayout(boolean flag) {

        try {
            if (detailedView()) {
                ClassDeterminLayoutContainer().resetLayout(flag);
            } else {
                ClassDeterminLayoutContainer().resetSummarizeLayout();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Set when area edits are pending (the absorption switch or external setDirty callers) and
     * cleared after successful saves and after population.
     */
    private boolean dirty = false;

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Autosaves when the fragment pauses. An area saves only if it is dirty and both category and
     * class are chosen; otherwise the loss category and class are saved silently.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isDryArea(_areaId)) {
            if(!isDirty())
                return;
            if ((ClassDeterminLayoutContainer().categoryMenuControl().getSelectedItemPosition() <= 0
                    || ClassDeterminLayoutContainer().recClassMenuControl().getSelectedItemPosition() <= 0)) {
                return;
            }
            saveInfo(false,false);
        } else {
            saveLossCatClass(false);
        }

    }



    /**
     * Last area id passed to updateFloorValuesWithAreaValues; it starts empty, so the first call
     * saves nothing.
     */
    private String _prevId="";
    public void updateFloorValuesWithAreaValues(String areaId) {
        // When the area changes, the previous area's pending edits are saved before the utility
        // updates floor values for the new one.
        if(!StringUtil.isEmpty(_prevId) && !_prevId.equalsIgnoreCase(areaId)){
            saveInfo(false,true);
        }

        _prevId =areaId;
        Utils.updateFloorValuesWithAreaValues(areaId);

    }
    /**
     * Does nothing when nothing is dirty. Without overrideDirty, both category and class must be
     * chosen past position 0. Detailed mode calls save(); summary mode calls saveDryAreaProps. The
     * tab icon is refreshed and dirty is cleared only if no exception occurs.
     */
    private void saveInfo(boolean showMsg,boolean overrideDirty) {
        if(!isDirty())
            return;
        try {
            if (!overrideDirty && (ClassDeterminLayoutContainer().categoryMenuControl().getSelectedItemPosition() <= 0
                    || ClassDeterminLayoutContainer().recClassMenuControl().getSelectedItemPosition() <= 0)) {
                return;
            } else {
                if (detailedView()) {
                    ClassDeterminLayoutContainer().save();
                    IconUtils.setWaterDamageTabImage(getActivity());
                } else {

                    ClassDeterminLayoutContainer().saveDryAreaProps(true, showMsg, overrideDirty);
                    IconUtils.setWaterDamageTabImage(getActivity());
                }
            }
            setDirty(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void highlightNode() {

    }
    protected void callReferenceLayoutView() {

    }

    private boolean isKitKat() {
        return false;
    }





}
