/*
 * Records water damage details for one area of the current loss: a tree lists levels with their
 * areas, and a panel holds a category, a drying class and an obstacle count. Each resume rebuilds
 * the tree from the database for the loss id stored under LOSSID, reloads the video link and
 * refills both spinners. setAreaProperties copies a stored area's values into the controls, and
 * the save button writes them back to the DRY_AREA row. Both act on _areaId, which is public and
 * cleared on every resume, and both do nothing until it holds an area id. Category is stored as
 * its spinner position and class as position plus one.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryClasses;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.IDryItem;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.NumericPopup;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class WaterDamageActivity extends Activity {

    /**
     * Guid of the area the panel loads and saves; while it is empty, setAreaProperties and
     * saveDryAreaPropeties do nothing.
     */
    public String _areaId;
    private TreeViewList _listControl;
    ArrayList<NodeInfo> nodes;
    ArrayList<DryArea> areaInfo;
    public ArrayList<DryLevel> alLevel;
    ArrayList<DryClasses> alDc;
    private ImageButton _btnHome,btnVideo;
    private Button _btnSave;
    private Switch _swtLowerAffected;
    private TableLayout lnrAffected,floorAffected;
    /**
     * Link for the help video; the video button shows only when the link is non-empty.
     */
    private String _videoUrl;

    public ScrollView svAreaPanel;
    public LinearLayout lnrMsgPanel;
    private EditText etObst;
    private TextView tvWaterMsg,tvObst,txtInfo,clsText,tvWallFtTx,tvFlrFtTx,tvLrFtTx,tvCeilFtTx;
    private NumericPopup nPopup;
    private View _rootView;
    private Spinner spnCategory,spnClass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waterdamagalayout);
        initialize();
    }

    private void initialize(){
        _btnHome=(ImageButton) findViewById(R.id.BtnCatHome);
        _btnHome.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Utils.goToHomeScreen(WaterDamageActivity.this.getParent(),WaterDamageActivity.this);
                    }
                }
        );


        saveControl().setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        saveDryAreaPropeties();
                    }
                }
        );

        // The button starts hidden. _videoUrl has not been loaded at this point, so the check
        // below matters only when it runs again in onResume.
        btnVideo =(ImageButton) findViewById(R.id.BtnVideo);
        btnVideo.setVisibility(View.GONE);
        btnVideo.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        startVideo();
                    }
                }
        );

        if(StringUtil.isEmpty(_videoUrl))
            btnVideo.setVisibility(View.GONE);
        else
            btnVideo.setVisibility(View.VISIBLE);

        txtInfo=(TextView)findViewById(R.id.textViewInfo);

        spnCategory=(Spinner)findViewById(R.id.spinner1);
        spnClass=(Spinner)findViewById(R.id.spinner2);




        _swtLowerAffected = (Switch) findViewById(R.id.switch1);
        lnrAffected = (TableLayout) findViewById(R.id.LnrAffected);
        floorAffected = (TableLayout) findViewById(R.id.flrAffected);

        _swtLowerAffected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //unchecked shows the floor panel, checked shows the lower wall panel
                if(b==false){
                    floorAffected.setVisibility(View.VISIBLE);
                    lnrAffected.setVisibility(View.GONE);
                }else{
                    floorAffected.setVisibility(View.GONE);
                    lnrAffected.setVisibility(View.VISIBLE);
                }
            }
        });

        lnrMsgPanel=(LinearLayout) findViewById(R.id.lnrInfo);
        svAreaPanel=(ScrollView)findViewById(R.id.scrollView1);
        clsText =(TextView) findViewById(R.id.textViewClsTxt);

        etObst = (EditText) findViewById(R.id.editText1);
        etObst.setSelectAllOnFocus(true);
        // The system keyboard is turned off so that digits come only from the numeric popup opened
        // on touch.
        etObst.setShowSoftInputOnFocus(false);

        etObst.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();
                switch (action) {
                    // A touch-down opens a new NumericPopup tied to this field, placed at the top
                    // with a 50,50 offset. It returns true to consume the event, so the field does
                    // not handle the touch itself; move and up fall through to false.
                    case MotionEvent.ACTION_DOWN:
                        NumericPopup nPop=new NumericPopup(WaterDamageActivity.this,etObst);
                        nPop.showAtLocation(etObst,Gravity.TOP, 50, 50);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });

        tvLrFtTx=(TextView) findViewById(R.id.textViewLnFtTx);
        tvFlrFtTx=(TextView) findViewById(R.id.textFlrAff);
        tvWallFtTx=(TextView) findViewById(R.id.textWallAbove2Ft);
        tvCeilFtTx=(TextView) findViewById(R.id.textViewCeiling);

        tvWaterMsg=(TextView)findViewById(R.id.textViewWtrMsg);
        tvObst=(TextView)findViewById(R.id.textViewObst);

        tvWaterMsg.setText(Html.fromHtml("<b>Is the water migration has primarily affected lower wall section and limited flooring</b>"));

        tvObst.setText(Html.fromHtml("<b>Number of obstacles (wall inset or offset > 18 inch)</b>"));

    }

    @Override
    public void onResume(){
        super.onResume();
        // Clears the selection on each resume, so nothing is loaded or saved until an area id is
        // set again.
        _areaId="";


        try{
            // Looks up the video for the MOD_DAMAGE key; if the lookup throws, _videoUrl keeps its
            // previous value.
            _videoUrl= GenericDAO.getVideoLink("MOD_DAMAGE");
        }catch(Exception ex){

        }
        if(StringUtil.isEmpty(_videoUrl))
            btnVideo.setVisibility(View.GONE);
        else
            btnVideo.setVisibility(View.VISIBLE);
        _rootView = getWindow().getDecorView();

        Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._waterDamageActivity));

        // The tree is rebuilt on every resume so that areas added elsewhere appear. The message
        // below depends on whether any node was produced.
        buildTreeNodeInfo();
        if(listControl().getCount()>0)
            txtInfo.setText("<<Please select a room from left to provide damage information");
        else
            txtInfo.setText("Area(s) not found.");

        txtInfo.setTextColor(this.getResources().getColor(R.color.darkorange));

        //populate category dropdown
        populateCategorySpinner();
        //populate class dropdown
        populateClassSpinner();

    }

    /**
     * Finds the save button on first use and caches it.
     */
    public Button saveControl() {
        if (_btnSave == null) {
            _btnSave = (Button) findViewById(R.id.saveControl);
        }
        return _btnSave;
    }

    private void startVideo(){
        Utils.startVideViewer(this,_videoUrl);
    }


    public void buildTreeNodeInfo() {
        try {
            // Puts levels at tree level 0 and their areas at level 1, expanded to depth 2 so every
            // area is visible.
            nodes = setStringValueEntry(0, 1);
            buildTreeViewNode(listControl(), nodes, 2);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void buildTreeViewNode(TreeViewList listControl, ArrayList<NodeInfo> nodes, int expandTill) {
        TreeViewUtils tvn = new TreeViewUtils(this, listControl, nodes, expandTill);
        // Installs the quick-menu variant of the tree adapter on the list.
        tvn.setTreeViewAdapterForQuickMenu();
    }


    private ArrayList<NodeInfo> setStringValueEntry(int lid, int aid) {
        ArrayList<NodeInfo> nodes = new ArrayList<NodeInfo>();
        areaInfo= new ArrayList<DryArea>();

        // Both queries pass "1" as their second argument, and the levels come for the loss id held
        // under LOSSID.
        alLevel=GenericDAO.getDryLevels(Utils.getKeyValue("LOSSID"),"1");
        if(alLevel!=null && alLevel.size()>0){
            // A level is added only when it has at least one area, followed by its areas. For
            // example, level A with areas a1 and a2 and level B with none give A at 0, a1 and a2
            // at 1, and no node for B. The areaInfo field ends up holding the last level's query
            // result.
            for(DryLevel dl:alLevel){
                areaInfo=GenericDAO.getDryAreas(dl.get_guid_tx(),"1");
                if(areaInfo!=null && areaInfo.size()>0) {
                    nodes.add(getNode(lid,dl));
                    for (DryArea da : areaInfo) {
                      nodes.add(getNode(aid, da));
                    }
                }
            }
        }

        return nodes;
    }


    private NodeInfo getNode(int level, String uid, String nm) {
        return new NodeInfo(level, uid, nm);
    }


    private NodeInfo getNode(int level, IDryItem entry) {
        return getNode(level, entry.Id(), entry.Name());
    }


    private TreeViewList listControl() {
        if (_listControl == null) {
            _listControl = (TreeViewList) findViewById(R.id.listControl);
        }
        return _listControl;
    }

    /**
     * The first entry, 'Select', means no category, so positions 1 to 4 match categories 1 to 4
     * and are stored as they are. Setting a new adapter on each resume puts the spinner back on
     * 'Select'.
     */
    private void populateCategorySpinner(){
        String[] vals = new String[]{
                "Select",
                "Category 1 clear water",
                "Category 2 grey water",
                "Category 3 black water",
                "Category 4 special hazard"

        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,vals);

        spnCategory.setAdapter(adapter);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    }

    /**
     * The class list has no empty entry: position 0 is class 1, so position p is saved as p+1.
     * Selection changes call setClassTextMessage with the new position.
     */
    private void populateClassSpinner(){
        String[] vals = new String[]{
                "Class 1 (<5% water intrusion)",
                "Class 2 (5% - 40% water intrusion)",
                "Class 3  (>40% water intrusion)",
                "Class 4 (deeply held or bound water)"
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,vals);

        spnClass.setAdapter(adapter);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                setClassTextMessage(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Fills the panel from the stored DryArea for _areaId. Each value is applied only when
     * present, so a field left empty in the database keeps whatever the control showed before.
     */
    public void setAreaProperties(){
        if(!StringUtil.isEmpty(_areaId)){
            DryArea da=GenericDAO.getDryArea(_areaId,"1");
            if(da!=null){

                if(!StringUtil.isEmpty(da.get_cat_id_nb()) && !"0".equalsIgnoreCase(da.get_cat_id_nb())) {
                    // The category spinner starts with 'Select', so the stored value is the
                    // position (see save); 0 is unset. For example, stored 2 selects position 2,
                    // 'Category 2 grey water'.
                    spnCategory.setSelection(Integer.parseInt(da.get_cat_id_nb()));
                }
                if(!StringUtil.isEmpty(da.get_cls_id_nb())&& !"0".equalsIgnoreCase(da.get_cls_id_nb())) {
                    // Class is stored 1-based, so a stored 3 selects position 2, 'Class 3'. A
                    // value that is not a whole number makes parseInt throw.
                    spnClass.setSelection(Integer.parseInt(da.get_cls_id_nb()) - 1);
                }

                if(!StringUtil.isEmpty(da.get_area_obst_nb())) {
                    etObst.setText(da.get_area_obst_nb());
                }

                // The stored linear feet is parsed as a float and formatted by the feet-and-inches
                // helper for the label; a non-numeric value makes parseFloat throw.
                if(!StringUtil.isEmpty(da.get_area_ln_feet_dc())){
                    String text = "<b>Affected wall <font color='red'>" +
                            " linear "+"</font> feet (total linear feet is "
                            + Utils.convertDecToFeetInchesDotSeperated(Float.parseFloat(da.get_area_ln_feet_dc()))
                            +")";
                    tvLrFtTx.setText(Html.fromHtml(text));
                }

                // The floor, ceiling and wall labels follow the same pattern, each showing the
                // area's total for that surface.
                if(!StringUtil.isEmpty(da.getfloorSqft()+"")){
                    String text = "<b>Total affected area for  <font color='red'>" +
                            "floor"+"</font> (Total Floor: "+
                            Utils.convertDecToFeetInchesDotSeperated((float) da.getfloorSqft()) + ")";
                    tvFlrFtTx.setText(Html.fromHtml(text));
                }

                if(!StringUtil.isEmpty(da.getCeilSqft())){
                    String text = "<b>Total affected area for  <font color='red'>" +
                            "ceiling"+"</font> (Total Ceiling: "
                            + Utils.convertDecToFeetInchesDotSeperated(Float.parseFloat(da.getCeilSqft())) +")";

                    tvCeilFtTx.setText(Html.fromHtml(text));
                }


                if(!StringUtil.isEmpty(da.getWallSqft())){
                    String text = "<b>Total affected area for  <font color='red'>" +
                            "wall above 2 feet"+"</font> (Total wall above 2 feet: "
                            + Utils.convertDecToFeetInchesDotSeperated(Float.parseFloat(da.getWallSqft())) +")";

                    tvWallFtTx.setText(Html.fromHtml(text));
                }
            }

        }

    }

    /**
     * Writes the panel's values to the DRY_AREA row whose GUID_tX equals _areaId; nothing is
     * written without an area id.
     */
    private void saveDryAreaPropeties(){
        if(!StringUtil.isEmpty(_areaId)){
            ContentValues values = new ContentValues();
            // Position 0 is 'Select'; with it chosen, CAT_ID_NB is left out and the stored
            // category stays as it was. Position 1, 'Category 1', saves as 1.
            if(spnCategory.getSelectedItemPosition()>0)
                values.put("CAT_ID_NB", spnCategory.getSelectedItemPosition());
            // getSelectedItemPosition returns -1 when nothing is selected. Otherwise, position 2
            // ('Class 3') saves as 3.
            if(spnClass.getSelectedItemPosition()>=0)
                values.put("CLS_ID_NB", spnClass.getSelectedItemPosition()+1);

            // The obstacle count is saved as the text typed in the field. An empty field leaves
            // out AREA_OBST_NB, so the stored count stays as it was.
            if(!StringUtil.isEmpty(etObst.getText().toString()))
                values.put("AREA_OBST_NB",etObst.getText().toString());
            try {
                // Passes only the columns collected above. Exceptions are caught here, and the
                // screen shows no message either way.
                DBInitializer.getDbHelper().updateRow2("DRY_AREA", values, "GUID_tX=?", _areaId);
            }catch(Exception e){

            }


        }

    }

    /**
     * Cases 0 to 3 follow the class spinner's positions; any other position clears the text.
     */
    private void setClassTextMessage(int selectedClass){
        String text="";
        switch(selectedClass){
            case 0:
                text="Wet, porous materials repesent less than 5% of combined floor, wall and ceiling surface area in space"; break;
            case 1:
                text="Wet, porous materials repesent around 5% to 40% of combined floor, wall and ceiling surface area in space"; break;
            case 2:
                text="Wet, porous materials repesent more than 40% of combined floor, wall and ceiling surface area in space"; break;
            case 3:
                text="(Deeply held or bound water) water intrusion that involves a significant amount of water absorption into low evaporation materials (e.g. plaster, wood, concrete, masonry) or low evapoation assemblies (e.g. multilayer wallboard, multilayer subfloors, gym floors or other complex, built-up assemblies). Drying may require methods, longer drying times or substantial water vapor pressure differentials"; break;
            default:

        }
        clsText.setText(text);

    }


}
