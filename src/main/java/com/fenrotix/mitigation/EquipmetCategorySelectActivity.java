/*
 * Lists the current loss's drying structure as an indented tree and lets the user pick an area to
 * add equipment to. onCreate loads the loss, reads the intent extras, wires the navigation
 * buttons, works out the previous and next workflow screens, and flattens levels and their areas
 * into aArea. onResume turns aArea into list labels, then attaches IconicAdapter and the item
 * click handler. aArea is the shared index: list positions, label text, indentation and equipment
 * counts all read the same entry. Navigation goes through Utils.changeActivity2, and the back key
 * is routed through the workflow stack in CachedInfo.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class EquipmetCategorySelectActivity extends Activity implements
        View.OnClickListener {

    private static final int SELECT_PICTURE = 1;
    private static final int USE_CAMERA = 0;
    private static final int USE_GALLERY = 1;
    private static int _selectedCaptureOption;

    public static Uri mCapturedImageURI = null;
    private ImageButton _btnBack;
    private CheckBox chkPicStat;
    private TextView tvHdr;

    private ArrayList<WorkGroupItems> _alWgItems;
    private boolean _isCallerMyLoss;
    private String _caption, _id, _type;
    public String _dlGuid;

    public String _areaGuid;

    public String _areaName;

    public String _areaType;

    public String _fromScreen;

    private String _chamberGuid;

    private String _chamberIdNb;

    public static Uri galleryImageURI;

    private ImageButton _btnTrip;
    private TextView ttext;
    private Button _btnHome, _btnWkFlow, _btnGo;
    private ArrayList<String> _imageGuids = new ArrayList<String>();
    /**
     * Workflow neighbours are resolved in onCreate from the EQUIPMENT step's order number. Either
     * stays null when no such step exists, and the click handler then falls back to fixed screens.
     */
    private Class _nextClass, _prevClass;
    private boolean pictureFound;
    private int _selPos;
    private TextView _tvMsg;
    int sketchnode  =0;
    int lossnode    =0;
    int levelnode   =1;
    int areanode    =2;
    int LEVEL_NUMBER=3;
    boolean _displaySketch=false;
    ListView lvArea=null;
    ArrayList<DryLevel> aLevel=null;
    /**
     * Flattened tree in display order: one External entry at level 0, then each level (1) followed
     * by its areas (2). Index i here is row i in the list, so the adapter, the labels and the
     * click handler all rely on this order staying the same after onResume builds the adapter.
     */
    ArrayList<DryArea>  aArea=new ArrayList<DryArea>();
    ArrayList<String> listData = new ArrayList<String>();
    private Button  dall;
    IconicAdapter ic;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any failure in this setup block is logged. The activity stays open with whatever
        // fields were set before the exception.
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.equipmentcategoryselect);

            // Without a loss the screen is closed and the remaining setup is skipped.
            Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
            if (loss == null) {
                finish();
                return;
            }

            // Extras are read one by one. If getExtras() returns null, the first call throws, the
            // catch logs it, all of these fields stay null and setup continues.
            try {
                _dlGuid = getIntent().getExtras().getString("levelGuid");
                _areaGuid = getIntent().getExtras().getString("areaGuid");
                _areaName = getIntent().getExtras().getString("areaName");
                _areaType = getIntent().getExtras().getString("areaType");
                _fromScreen = getIntent().getExtras().getString("fromScreen");
                _chamberGuid=getIntent().getExtras().getString("chamberid");
                _chamberIdNb=getIntent().getExtras().getString("chamberidnb");
            } catch (Exception e) {
                e.printStackTrace();
            }

            dall=(Button) findViewById(R.id.imageButton15);
            dall.setVisibility(View.GONE);


            _btnBack = (ImageButton) findViewById(R.id.back);
            _btnBack.setOnClickListener(this);

            _btnHome = (Button) findViewById(R.id.ButtonHome);
            _btnHome.setOnClickListener(this);

            _btnWkFlow = (Button) findViewById(R.id.Button01);
            _btnWkFlow.setOnClickListener(this);

            _btnGo = (Button) findViewById(R.id.Button04);
            _btnGo.setOnClickListener(this);

            _btnTrip = (ImageButton) findViewById(R.id.imageButton16);
            _btnTrip.setOnClickListener(this);

            _btnBack = (ImageButton) findViewById(R.id.back);
            _btnBack.setOnClickListener(this);

            ttext = (TextView) findViewById(R.id.tv1);
            String la = StringUtil.toString(loss.get_loss_nm());
            ttext.setText("Equipment ( Loss# " + la + " )");

            // The EQUIPMENT workflow's first item gives this screen's order number, from which
            // NewLossActivity finds the steps on either side. E.g. an order number of "4" parses
            // to 4; an empty next step hides Go and leaves _nextClass null. A non-numeric order
            // number throws NumberFormatException, which the outer catch logs, leaving both
            // neighbours null.
            _alWgItems = GenericDAO.getWorkFlowBasedOnInsAndFranchise("EQUIPMENT");
                   if (_alWgItems != null && _alWgItems.size() > 0) {
                       int crOrd = Integer.parseInt(_alWgItems.get(0).get_orderNb());
                       String prStep = NewLossActivity.getPreviousStep(crOrd);
                       String nxStep = NewLossActivity.getNextStep(crOrd);
                       if (StringUtil.isEmpty(nxStep))
                           _btnGo.setVisibility(View.GONE);
                       else
                           _nextClass = Utils.getClass(Utils.getDynWofkFlowClassName(nxStep));
                       if (!StringUtil.isEmpty(prStep))
                           _prevClass = Utils.getClass(Utils.getDynWofkFlowClassName(prStep));
                   }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if(CachedInfo._lossId==null)
            finish();

        DryArea dryArea;
        aLevel = GenericDAO.getDryLevels(CachedInfo._lossId, "1");

        // The External row uses the loss id as its guid, so its equipment count and click lookup
        // are made against the loss rather than a level or an area.
        dryArea = new DryArea();
        dryArea.set_guid_tx(CachedInfo._lossId);
        dryArea.set_area_nm("External");
        dryArea.setLevelNum(0);
        aArea.add(dryArea);

        // For a loss whose level L1 holds areas A and B, aArea ends as External(0), L1(1), A(2),
        // B(2), and the list shows four rows.
        if(aLevel!=null && aLevel.size()>0){

            for(DryLevel level :aLevel)
            {
                dryArea = new DryArea();

                dryArea.set_guid_tx( level.get_guid_tx() );

                dryArea.set_area_nm(level.get_level_nm());

                dryArea.setLevelNum(1);

                aArea.add(dryArea);

                ArrayList<DryArea> areaList = GenericDAO.getDryAreasForMM(level.get_guid_tx());

                for(DryArea sz:areaList)
                {
                    // Areas are marked level 2 so the adapter indents them and shows the extra
                    // image.
                    sz.setLevelNum(2);
                    aArea.add(sz);
                }


            }

        }

    lvArea = (ListView)findViewById(R.id.listView1);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Labels are rebuilt from aArea on every resume, one per entry in the same order, so
        // positions stay aligned with aArea.
        String[]  items=new String[aArea.size()];
        int i=0;
        for(DryArea level : aArea){
            items[i]= level.get_area_nm();
            i=i+1;
        }

        ic = new IconicAdapter(items);
        try {
            lvArea.setAdapter(ic);
        }catch (Exception e){
            e.printStackTrace();
        }



        lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // The tapped position indexes aArea directly.
                String areaId = aArea.get(position).get_guid_tx();

                final DryArea dryArea = GenericDAO.getDryArea(areaId, "1");

                // Only entries that getDryArea resolves as a stored area open
                // EquipmentAddActivity4, which gets the guid as AREAID. This screen then finishes,
                // so back does not return here. Other rows show a snackbar.
                if (dryArea != null) {
                    Intent intent = new Intent(EquipmetCategorySelectActivity.this, EquipmentAddActivity4.class);
                    intent.putExtra("AREAID", areaId);
                    startActivity(intent);
                    finish();
                }else{
                    Utils.showAlertSnackbar(findViewById(R.id.rLE2),"Equipment can be add to area only",0);

                }
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        // Back is consumed and handled by moveBack; any other key returns false and is reported as
        // not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveBack();
            return (true);
        }
        return (false);
    }

    /**
     * Dispatches by comparing the clicked view with the stored buttons; the final else covers the
     * Go button.
     */
    public void onClick(View src) {
        if (src == _btnHome)
            Utils.changeActivity2(this, HomeDrawerActivity.class);
        else if (src == _btnBack) {
            // Without a resolved previous step, back falls through to the trip selection screen.
            if (_prevClass == null)
                Utils.changeActivity2(this, TripSelectActivity.class);
            else
                Utils.changeActivity2(this, _prevClass);
        } else if (src == _btnWkFlow) {
            WorkflowDialog sd = new WorkflowDialog(EquipmetCategorySelectActivity.this);
            sd.show();
        } else if (src == _btnTrip)
            Utils.changeActivity2(this, TripSelectActivity.class);
        else {
            // Go falls back to ReadingTabActivity when no next step class was resolved.
            if (_nextClass == null)
                Utils.changeActivity2(this, ReadingTabActivity.class);
            else
                Utils.changeActivity2(this, _nextClass);
        }
    }

    /**
     * Picks the back target: Quickmenu with its ExportTab extra when that was the last activity,
     * otherwise the workflow stack. pop removes the entry, so each back press walks one step
     * further down. A null entry or an empty stack lands on the loss list, and a missing stack
     * lands on trip selection.
     */
    private void moveBack() {
        if (CachedInfo._lastActivity instanceof QuickmenuTabActivity)
            startActivity(new Intent(this, QuickmenuTabActivity.class).putExtra("ExportTab", true));
        else {
            if (_isCallerMyLoss) {
                Utils.changeActivity2(this, TripSelectActivity.class);
            } else {
                if (CachedInfo._prevWkFlowActivityStack != null) {
                    if (!CachedInfo._prevWkFlowActivityStack.isEmpty()) {
                        Activity a = CachedInfo._prevWkFlowActivityStack.pop();
                        if (a != null)
                            Utils.changeActivity2(this, a.getClass());
                        else
                            Utils.changeActivity2(this, LossListActivity.class);
                    } else
                        Utils.changeActivity2(this, LossListActivity.class);
                } else
                    Utils.changeActivity2(this, TripSelectActivity.class);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newconfig) {
        super.onConfigurationChanged(newconfig);
    }

    /**
     * Renders each aArea entry. The String array only sets the row count, because setLabelText
     * reads the labels from aArea again.
     */
    class IconicAdapter extends ArrayAdapter {

        String[] _data;
        IconicAdapter(String[] _data) {
            super(EquipmetCategorySelectActivity.this,R.layout.row1, _data);
            this._data = _data;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // A new row is inflated on every call instead of reusing convertView, so the level-1
            // background and the level-2 image set below never carry over to other rows.
            View row = inflater.inflate(R.layout.row1, parent, false);

            TextView tv = (TextView)row.findViewById(R.id.label);
            LinearLayout linearLayoutRowData = (LinearLayout)row.findViewById(R.id.lnrRowData);
            ImageView icon = (ImageView)row.findViewById(R.id.icon);
            ImageView img1 = (ImageView)row.findViewById(R.id.imageView1);

            if(aArea.get(position).getLevelNum()==1) {
                linearLayoutRowData.setBackgroundColor(getResources().getColor(R.color.translucent));
            }

            if(aArea.get(position).getLevelNum()==2) {
                img1.setVisibility(View.VISIBLE);
            }
            // The equipment count is queried from the database each time a row is drawn.
            int count = GenericDAO.getEquipmentCountForArea(aArea.get(position).get_guid_tx());
            setLabelText(position,tv,count,icon);

            return(row);
        }
    }

    /**
     * Builds the row label from indent, name and equipment count. Level 0 gets no indent and the
     * area icon, level 1 three spaces and the layer icon, level 2 eight spaces and the area icon.
     * E.g. a level-2 area Kitchen with 2 items shows eight spaces, then Kitchen {2}.
     */
    private void setLabelText(int position, TextView tv, int count, ImageView icon) {
        int levelnum =aArea.get(position).getLevelNum();
        String prespacer="";
        icon.setImageResource(R.drawable.area32);

        if(levelnum==1) {
            icon.setImageResource(R.drawable.layer23);
            prespacer = "   ";
        }else if(levelnum==2){
            icon.setImageResource(R.drawable.area32);
            prespacer = "        ";
        }

        String text= prespacer +aArea.get(position).get_area_nm();
        String pastSpacer =" {" +count + "}";
        String fullText = text+pastSpacer;

        tv.setText(fullText);
    }

    private void setIcon(ImageView icon, int count) {
        if(count>0)
            icon.setImageResource(R.drawable.datacorrect);
        else
            icon.setImageResource(R.drawable.datamissing);
    }

}
