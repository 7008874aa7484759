/*
 * Shows a loss's damage information: its drying levels and areas, and the loss-wide class and
 * category, which can be edited when the loss is a no-drying service call. onCreate binds views in
 * initialize, which also builds aArea, a flat list of levels with their areas under them. It then
 * fills the level spinner (which cascades into the area spinner) and the class and category
 * spinners, and restores their saved selections from _alloss. onResume shows aArea in lvArea
 * through IconicAdapter. Picking an area in the spinner or the list opens Damageroom and finishes
 * this screen. Save writes the spinner positions back to the LOSS row.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryCategory;
import com.fenrotix.mitigation.beans.DryClasses;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class Damageinfo extends Activity implements OnClickListener {
    private TextView ttext;
    public Button _btnBack, _btnHome, _btnNext, _btnGo, _btnWkFlow;
    private Spinner spn_area;
    private Spinner spn_level;
    public Switch swdry;
    private TableRow trErrorMsg;
    private ArrayList<DryLevel> levelDetails = new ArrayList<DryLevel>();
    private ArrayList<DryArea> areaDetails = new ArrayList<DryArea>();
    private ImageButton _btnTrip;
    private Spinner _spnClass;
    private TableRow trinfo;
    private TextView _tvalert;
    private Spinner _spnCat;
    private Button _save;
    private ImageButton _btnback;
    ArrayList<DryLevel> aLevel = null;
    ArrayList<DryArea> aArea = new ArrayList<DryArea>();
    ListView lvArea = null;
    IconicAdapter ic = null;
    ArrayList<DryClasses> alDcl = null;
    ArrayList<DryCategory> alDcat = null;

    LinearLayout lnrser;
    public TableRow trnotDry;
    private CheckBox _cbnotdry;
    private TextView _tvclas;
    private TextView _tvcat;
    private Class _nextClass;
    private Class _prevClass;
    ArrayAdapter<CharSequence> adapter;
    private boolean spinnerTouched = false;
    /**
     * Loaded when the activity object is constructed, before onCreate, so CachedInfo._lossId must
     * already be set; setClassIndex and setCatgoryIndex read the stored class and category from
     * it.
     */
    Loss _alloss = GenericDAO.getLoss(CachedInfo._lossId, "1");

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.damage);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initialize must run first because it binds the spinners that the loaders below fill. The
        // class and category adapters must be in place before setClassIndex and setCatgoryIndex
        // select from them.
        initialize();
        trErrorMsg = (TableRow) findViewById(R.id.tableRow7);
        trErrorMsg.setVisibility(View.GONE);

        loadlevelPanel();
        loadClass();
        loadCategory();
        setClassIndex();
        setCatgoryIndex();
    }

    /**
     * Fills spn_level with "Select" followed by the level names, so spinner position p maps to
     * levelDetails index p - 1. Nothing is set up when the loss has no levels.
     */
    private void loadlevelPanel() {
        levelDetails = GenericDAO.getDryLevels(
                CachedInfo._lossId, "1");
        if (levelDetails != null) {
            if (levelDetails.size() > 0) {
                String section[] = new String[levelDetails.size() + 1];
                section[0] = "Select";
                int i = 1;
                Iterator<DryLevel> iter = levelDetails.iterator();
                while (iter.hasNext()) {
                    DryLevel model = iter.next();
                    section[i] = model.get_level_nm();
                    i++;
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        R.layout.spinner_text, section);
                spn_level.setAdapter(adapter);
                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);

                @SuppressWarnings("unchecked")
                OnItemSelectedListener object = new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int position, long arg3) {
                        // Position 0 is the "Select" placeholder; choosing it resets the area
                        // spinner to a single "Select" entry instead of loading areas.
                        if (position > 0) {

                            String id = levelDetails.get(position - 1)
                                    .get_guid_tx();
                            loadareaPanel(id);
                        } else {
                            String area[] = {"Select"};
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                    Damageinfo.this, R.layout.spinner_text, area);
                            spn_area.setAdapter(adapter);

                            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                };
                spn_level.setOnItemSelectedListener(object);
                // Auto-selects the first real level so its areas load without user action; section
                // holds at least two entries here because the list is non-empty.
                if (section.length > 1) {
                    spn_level.setSelection(1);
                }

            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveBack();
        } else
            result = false;
        return result;
    }

    private void moveBack() {
        // Returning from export (a tab of QuickmenuTabActivity, which reopens its last tab) takes
        // priority over the workflow stack. A null stack goes to trip selection, while an empty
        // stack goes to the loss list.
        if (CachedInfo._lastActivity instanceof QuickmenuTabActivity) {
            Utils.changeActivity(this, QuickmenuTabActivity.class);
            return;
        }

        if (CachedInfo._prevWkFlowActivityStack != null) {
            if (!CachedInfo._prevWkFlowActivityStack.isEmpty()) {

                // pop removes the entry, so repeated back presses walk further down the workflow
                // stack; a null entry falls back to the loss list.
                Activity a = CachedInfo._prevWkFlowActivityStack.pop();
                if (a != null) {
                    Utils.changeActivity(this, a.getClass());
                } else {
                    Utils.changeActivity(this, LossListActivity.class);
                }
            } else {
                Utils.changeActivity(this, LossListActivity.class);
            }
        } else {
            Utils.changeActivity(this, TripSelectActivity.class);
        }

    }

    /**
     * Loads the areas of the level with the given guid into spn_area, again with "Select" at
     * position 0. When the level has no areas, only the placeholder is shown and the error row is
     * made visible.
     */
    private void loadareaPanel(String llguid) {
        areaDetails = GenericDAO.getDryAreas(llguid, "1");
        if (areaDetails != null && areaDetails.size() > 0) {
            trErrorMsg.setVisibility(View.GONE);
            String section[] = new String[areaDetails.size() + 1];
            section[0] = "Select";
            int i = 1;
            Iterator<DryArea> iter = areaDetails.iterator();
            while (iter.hasNext()) {
                DryArea model = iter.next();
                section[i] = model.get_area_nm();
                i++;

            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.spinner_text, section);
            spn_area.setAdapter(adapter);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);

            spn_area.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int position, long arg3) {

                    // The spinner fires for its initial position 0 as well, so only a real pick
                    // (position > 0) leaves this screen for that area's damage details.
                    if (position > 0) {
                        showAreaDamageScreen(
                                areaDetails.get(position - 1).get_guid_tx(),
                                areaDetails.get(position - 1).get_area_nm());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

        } else {
            String area[] = {"Select"};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.spinner_text, area);
            spn_area.setAdapter(adapter);

            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            trErrorMsg.setVisibility(View.VISIBLE);
        }

    }

    private void initialize() {
        trinfo = (TableRow) findViewById(R.id.trinfo);
        _tvalert = ((TextView) findViewById(R.id.tvalert));
        lnrser = (LinearLayout) findViewById(R.id.service);
        _spnClass = ((Spinner) findViewById(R.id.spnclas));
        _spnCat = ((Spinner) findViewById(R.id.spncat));

        _tvclas = ((TextView) findViewById(R.id.tvclas));
        _tvclas.setVisibility(View.GONE);
        _tvcat = ((TextView) findViewById(R.id.tvcat));
        _tvcat.setVisibility(View.GONE);

        _btnback = ((ImageButton) findViewById(R.id.back));
        _btnback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveBack();
            }

        });
        TableRow trservice = (TableRow) findViewById(R.id.trservice);

        String losscode = GenericDAO.getlossStatusCode(CachedInfo._lossId);

        _save = ((Button) findViewById(R.id.Button02));

        // Saving is refused until both class and category are past the "Select" entry; see
        // isClassCatSelected.
        _save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                if (!isClassCatSelected()) {
                    Utils.showAlertSnackbar(view, "Provide category and class information", 0);

                } else {

                    save(CachedInfo._lossId);
                    Utils.showSuccessSnackbar(view, "All Data Saved", 0);
                }
            }
        });

        spn_level = (Spinner) findViewById(R.id.spinner1);
        spn_area = (Spinner) findViewById(R.id.spinner2);
        _btnBack = (Button) findViewById(R.id.ButtonDcBack);
        _btnHome = (Button) findViewById(R.id.ButtonDcHome);
        lvArea = (ListView) findViewById(R.id.listView1);

        _btnTrip = ((ImageButton) findViewById(R.id.imageButton12));
        _btnNext = (Button) this.findViewById(R.id.Button03);

        ttext = (TextView) findViewById(R.id.tv1);

        // This is a second lookup of the same loss that _alloss already holds; the title reads,
        // for example, "Damage Info ( Loss# 123 )".
        Loss alldata = GenericDAO.getLoss(CachedInfo._lossId, "1");
        String lossnumber = StringUtil.toString(alldata.get_loss_nm());
        ttext.setText("Damage Info ( Loss# " + lossnumber + " )");
        _btnHome.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.changeActivity(Damageinfo.this,
                        HomeDrawerActivity.class);

            }
        });

        _btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no _prevClass set, back goes to FpDefinitionActivity; likewise a null
                // _nextClass below sends Next to SelectDryingChamberActivity.
                if (_prevClass == null) {
                    Utils.changeActivity(Damageinfo.this, FpDefinitionActivity.class);
                } else {
                    Utils.changeActivity(Damageinfo.this, _prevClass);
                }

            }
        });

        _btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_nextClass == null)
                    Utils.changeActivity(Damageinfo.this, SelectDryingChamberActivity.class);
                else
                    Utils.changeActivity(Damageinfo.this, _nextClass);
            }
        });

        _btnWkFlow = (Button) findViewById(R.id.Button01);

        _btnWkFlow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new WorkflowDialog(Damageinfo.this).show();

            }
        });
        _btnTrip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Utils.changeActivity(Damageinfo.this, TripSelectActivity.class);

            }
        });

        swdry = (Switch) findViewById(R.id.switch3);
        // The switch is cleared before its listener is attached, so this initial setting does not
        // trigger navigation; any later toggle in either direction opens ClassAndCategoryinfo.
        swdry.setChecked(false);

        swdry.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compnt, boolean arg1) {
                Utils.changeActivity(Damageinfo.this, ClassAndCategoryinfo.class);
            }
        });
        trnotDry = (TableRow) findViewById(R.id.trndry1);
        trnotDry.setVisibility(View.GONE);


        // hide buttons when hosted inside a parent activity
        if (getParent() != null) {
            _btnHome.setVisibility(View.GONE);
            // _btnGo is checked for null because no view is bound to it here.
            if (_btnGo != null)
                _btnGo.setVisibility(View.GONE);
            _btnBack.setVisibility(View.GONE);
            _btnWkFlow.setVisibility(View.GONE);
        }
        // Builds aArea as a flat, ordered tree: each level becomes a DryArea row with levelNum 1,
        // carrying the level's guid and name, followed by its areas with levelNum 2. For example,
        // a level with two areas adds three rows. Both the list adapter and its click handler
        // index into aArea by position.
        aLevel = GenericDAO.getDryLevels(CachedInfo._lossId, "1");
        DryArea da = new DryArea();
        if (aLevel != null && aLevel.size() > 0) {
            for (DryLevel dl : aLevel) {
                DryArea da1 = new DryArea();
                da1.set_guid_tx(dl.get_guid_tx());
                da1.set_area_nm(dl.get_level_nm());
                da1.setLevelNum(1);
                aArea.add(da1);
                ArrayList<DryArea> a = GenericDAO.getDryAreasForMM(dl.get_guid_tx());
                for (DryArea da2 : a) {
                    da2.setLevelNum(2);
                    aArea.add(da2);
                }
            }
        }

        // Only a no-drying service call lets the user edit class and category through the
        // spinners. Otherwise the spinners are hidden and disabled, and the read-only text views
        // show the saved values instead.
        if ("SERVICE_CALL_NO_DRYING_CONDUCTED".equalsIgnoreCase(losscode)) {
            _spnCat.setEnabled(true);
            _spnClass.setEnabled(true);

            _tvcat.setVisibility(View.GONE);
            _tvclas.setVisibility(View.GONE);
            trservice.setVisibility(View.VISIBLE);
            if (aArea != null && aArea.size() > 0)
                trinfo.setVisibility(View.VISIBLE);
            else
                trinfo.setVisibility(View.GONE);

        } else {
            trservice.setVisibility(View.GONE);
            _spnCat.setEnabled(false);
            _spnClass.setEnabled(false);
            _spnClass.setVisibility(View.GONE);
            _spnCat.setVisibility(View.GONE);
            _tvclas.setVisibility(View.VISIBLE);
            _tvcat.setVisibility(View.VISIBLE);
            if (aArea != null && aArea.size() > 0) {
                trinfo.setVisibility(View.VISIBLE);
                _tvalert.setVisibility(View.GONE);
            } else {
                // In this branch the info row is always shown; the alert text inside it appears
                // only when the loss has no levels.
                trinfo.setVisibility(View.VISIBLE);
                _tvalert.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Points the home and back buttons at this activity's own onClick, replacing the listeners set
     * in initialize.
     */
    private void attachListeners() {

        _btnHome.setOnClickListener(this);
        _btnBack.setOnClickListener(this);

    }

    /**
     * Opens Damageroom for one area, passing its guid as "AREAID" and its name as "areaname". The
     * call to finish keeps this screen off the back stack, which is why moveBack rebuilds
     * navigation itself.
     */
    private void showAreaDamageScreen(String guid, String name) {
        Intent i = new Intent(Damageinfo.this, Damageroom.class);
        i.putExtra("AREAID", guid);
        i.putExtra("areaname", name);
        startActivity(i);
        finish();
    }

    /**
     * Formats one row of the level/area list from aArea[position]. A class or category of "0" or
     * empty shows as "-", and an empty square footage shows as "0". Level rows get a three-space
     * indent, a layer icon and no class line. Area rows get an eight-space indent and a class
     * line; for example, category 2, class 0 and no square footage give "(Categoty:2/ Class:-)
     * Sqft: 0".
     */
    private void setLabelText(int position, TextView txtTitle, TextView txtClasCat, ImageView img, ImageView imgDmg) {
        StringBuilder text = new StringBuilder();
        String spaces = "";
        String prefix = "";
        int levelnum = aArea.get(position).getLevelNum();
        String catId = StringUtil.toString(aArea.get(position).get_cat_id_nb());
        String clssId = StringUtil.toString(aArea.get(position).get_cls_id_nb());
        String sqFeet = StringUtil.toString(aArea.get(position).get_area_sq_feet_dc());
        if ("0".equalsIgnoreCase(clssId) || StringUtil.isEmpty(clssId))
            clssId = "-";
        if ("0".equalsIgnoreCase(catId) || StringUtil.isEmpty(catId))
            catId = "-";
        if (StringUtil.isEmpty(sqFeet))
            sqFeet = "0";

        if (levelnum == 1) {
            spaces = "   ";
            txtClasCat.setVisibility(View.GONE);
            img.setImageResource(R.drawable.layer23);
            imgDmg.setVisibility(View.GONE);
        } else if (levelnum == 2) {
            spaces = "        ";
            img.setImageResource(R.drawable.area32);
            txtClasCat.setText(spaces + "(Categoty:" + catId + "/ Class:" + clssId + ") Sqft: " + sqFeet);
        }

        text.append(prefix + spaces + aArea.get(position).get_area_nm());
        txtTitle.setText(text);
    }

    @Override
    public void onResume() {
        super.onResume();

        // values only sets the adapter's row count and backing data; getView draws each row from
        // aArea at the same position.
        String[] values = new String[aArea.size()];
        Iterator<DryArea> iter = aArea.iterator();
        int i = 0;
        while (iter.hasNext()) {
            DryArea model = iter.next();
            values[i] = model.get_area_nm();
            i++;
        }

        ic = new IconicAdapter(values);
        try {
            lvArea.setAdapter(ic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        lvArea.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Level rows carry a level guid rather than an area guid. When getDryArea returns
                // null for the clicked guid, the snackbar is shown instead of opening Damageroom.
                String guid = aArea.get(position).get_guid_tx();
                String areaname = aArea.get(position).get_area_nm();
                DryArea da = GenericDAO.getDryArea(guid, "1");
                if (da != null) {
                    Intent i = new Intent(Damageinfo.this, Damageroom.class);
                    i.putExtra("AREAID", guid);
                    i.putExtra("areaname", areaname);
                    startActivity(i);
                    finish();
                } else {
                    Utils.showAlertSnackbar(findViewById(R.id.lLD2), "Damage Information can provide for Area only", 0);
                }

            }
        });
    }

    /**
     * A row adapter whose positions line up with aArea.
     */
    class IconicAdapter extends ArrayAdapter {
        String[] _data;

        IconicAdapter(String[] values) {
            super(Damageinfo.this, R.layout.damagerow, values);
            _data = values;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // A new row is inflated on each call and convertView is not reused, so no state from
            // an earlier row can carry over.
            View damageRow = inflater.inflate(R.layout.damagerow, parent, false);
            TextView txtTitle = (TextView) damageRow.findViewById(R.id.label);
            TextView txtClassCat = (TextView) damageRow.findViewById(R.id.classcat);
            LinearLayout lnr = (LinearLayout) damageRow.findViewById(R.id.lnrRowData);
            // Level rows get a translucent background to set them apart from the area rows under
            // them.
            if (aArea.get(position).getLevelNum() == 1) {
                lnr.setBackgroundColor(getResources().getColor(R.color.translucent));
                lnr.setClickable(false);
            }
            String guid = aArea.get(position).get_guid_tx();
            ImageView imgthumbnail = (ImageView) damageRow.findViewById(R.id.icon);
            ImageView imgDmg = (ImageView) damageRow.findViewById(R.id.imageView1);
            setLabelText(position, txtTitle, txtClassCat, imgthumbnail, imgDmg);
            return damageRow;
        }
    }

    /**
     * getSelectedItemPosition is 0 for "Select" and -1 when nothing is selected, so both spinners
     * must be at position 1 or higher.
     */
    private boolean isClassCatSelected() {
        return !(_spnClass.getSelectedItemPosition() <= 0 || _spnCat.getSelectedItemPosition() <= 0);
    }

    private boolean isEmpty(String input) {
        return input == null || input.length() == 0;
    }

    /**
     * The stored class number is used directly as a spinner position, mirroring save, which stores
     * positions. For example, "2" selects the second class after "Select". A non-numeric value
     * makes parseInt throw. The label copy keeps the read-only text view in step with the hidden
     * spinner.
     */
    private void setClassIndex() {
        if (!isEmpty(_alloss.get_lossclass()) && !"0".equals(_alloss.get_lossclass())) {

            _spnClass.setSelection(Integer.parseInt(_alloss.get_lossclass()));
            _tvclas.setText(_spnClass.getSelectedItem().toString());
        }

    }

    /**
     * The category counterpart of setClassIndex, with the same position mapping and the same
     * parseInt behaviour.
     */
    private void setCatgoryIndex() {
        if (!isEmpty(_alloss.get_losscategory()) && !"0".equals(_alloss.get_losscategory())) {

            _spnCat.setSelection(Integer.parseInt(_alloss.get_losscategory()));
            _tvcat.setText(_spnCat.getSelectedItem().toString());
        }
    }

    /**
     * Fills the class spinner with "Select" followed by each class's sub-name, or with the
     * class_select resource array when no classes are found. The adapter field is shared with
     * loadCategory, so it ends up holding the category adapter.
     */
    private void loadClass() {
        String[] CLASS = null;
        alDcl = GenericDAO.getDryClasses();
        if (alDcl != null && alDcl.size() > 0) {
            CLASS = new String[alDcl.size() + 1];
            CLASS[0] = "Select";
            for (int i = 1; i <= alDcl.size(); i++) {
                CLASS[i] = alDcl.get(i - 1).getClsSubName();
            }
            adapter = new ArrayAdapter<CharSequence>(Damageinfo.this, R.layout.spinner_text, CLASS);
        } else {
            adapter = ArrayAdapter.createFromResource(this,
                    R.array.class_select, R.layout.spinner_text);
        }

        _spnClass.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);

        _spnClass.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // spinnerTouched limits the refocus to selections made right after a touch. The
                // focus request is posted so it runs after the selection has been handled, and the
                // flag is cleared so programmatic selections do not refocus.
                if (spinnerTouched) {
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            _spnClass.requestFocusFromTouch();
                        }
                    });
                    spinnerTouched = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        _spnClass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    spinnerTouched = true;
                }
                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // dropdown.
                return false;
            }
        });


    }

    /**
     * Fills the category spinner the same way as loadClass, falling back to the category_select
     * resource array. Its selection listener does nothing.
     */
    private void loadCategory() {
        String[] CAT = null;
        alDcat = GenericDAO.getDryCategories();
        if (alDcat != null && alDcat.size() > 0) {
            CAT = new String[alDcat.size() + 1];
            CAT[0] = "Select";
            for (int i = 1; i <= alDcat.size(); i++) {
                CAT[i] = alDcat.get(i - 1).getCatSubName();
            }
            adapter = new ArrayAdapter<>(Damageinfo.this, R.layout.spinner_text, CAT);
        } else {
            adapter = ArrayAdapter.createFromResource(this,
                    R.array.category_select, R.layout.spinner_text);
        }
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        _spnCat.setAdapter(adapter);
        _spnCat.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }

    /**
     * Marks the loss row DIRTY and stores the class and category spinner positions as CLS_ID_NB
     * and CAT_ID_NB. These are the same numbers setClassIndex and setCatgoryIndex later read back.
     * Any error is printed and swallowed, so the caller shows its success message either way.
     */
    private void save(String loss_guid_tx) {
        ContentValues cv = new ContentValues();
        Calendar c = Calendar.getInstance();
        cv.put("DIRTY", 1);
        cv.put("CLS_ID_NB", _spnClass.getSelectedItemPosition());
        cv.put("CAT_ID_NB", _spnCat.getSelectedItemPosition());
        try {
            DBInitializer.getDbHelper().updateRowsWithArgs("LOSS", cv, "GUID_TX=?", loss_guid_tx);

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void createMap() {
    }

    /**
     * Required by the OnClickListener interface that this activity implements; the buttons in
     * initialize use their own anonymous listeners.
     */
    @Override
    public void onClick(View v) {

    }

}
