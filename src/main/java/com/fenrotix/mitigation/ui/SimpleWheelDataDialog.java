/*
 * Shows a wheel picker for one of two kinds of choice: dehumidifier entries (LGR or desiccant,
 * loaded through GenericDAO) or drying-chamber color names taken from DryingChamberColorMap's
 * keys. The constructor picks the mode: the first stores a dehu type code, and the second stores
 * -1, which means color mode. onCreate calls initialize, which fills the wheel for that mode, and
 * then attaches the button listeners. In dehu mode, Select sets the DehuRecommendation's current
 * unit and puts the rendered label into the EditText. In color mode, the owner fragment gets the
 * color name on Select and also every time the wheel moves.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.DrawFloorPlanActivity2;
import com.fenrotix.mitigation.DrychamberCreateFragment;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.util.DryingChamberColorMap;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.view.ArrayWheelAdapter;
import com.fenrotix.mitigation.view.OnWheelChangedListener;
import com.fenrotix.mitigation.view.WheelView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class SimpleWheelDataDialog extends Dialog implements
        android.view.View.OnClickListener, OnWheelChangedListener {

    /**
     * Supplies the Activity used as the dialog context and by the wheel adapters; onCreate also
     * checks its type to decide the window width.
     */
    private Fragment _parent;
    /**
     * Set only by the color-mode constructor; Select and onChanged cast it to
     * DrychamberCreateFragment.
     */
    private Fragment mFragment;
    private Button _btnSelect;
    private Button _btnClose;
    private EditText _editText;
    WheelView dehuList;
    /**
     * Labels built in the same order as _alDehumidifiers, so one wheel index addresses both; stays
     * null when the DAO returns null or an empty list.
     */
    private String[] dehus;
    DehuRecommendation _dehuRec;
    ArrayList<LgrHumidity> _alDehumidifiers;
    /**
     * A _dehuType of LGR loads LGR units; any other value except -1 loads desiccant units.
     */
    private final static int LGR = 1;
    private final static int DESICCANT = 2;
    private int _dehuType;
    private int _selectedDehuType;
    /**
     * Color names in the key set's iteration order, so wheel position i maps to _values[i].
     */
    private String[] _values = null;


    /**
     * Dehu mode: dehuType 1 selects LGR units and any other value except -1 selects desiccant
     * units.
     */
    public SimpleWheelDataDialog(Fragment parent,DehuRecommendation dehuRec, EditText edit,String dehutype,int dehuType) {
        super(parent.getActivity());
        this._parent = parent;
        this._editText = edit;
        this._dehuRec=dehuRec;
        this._dehuType=dehuType;
    }
    /**
     * Color mode: owner must be a DrychamberCreateFragment, because the selected color is sent to
     * it through a cast.
     */
    public SimpleWheelDataDialog(Fragment parent,Fragment owner, EditText edit) {
        super(parent.getActivity());
        this._parent = parent;
        this.mFragment=owner;
        this._dehuType=-1;
        this._editText = edit;
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window feature requests once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dehulistdlg);

        // Only under this parent is the dialog widened to 400dp; in every other case the default
        // dialog width is kept.
        if(_parent instanceof DrawFloorPlanActivity2){
            Activity parent=_parent.getActivity();
            int pixel=Utils.convertDpeqvPix(parent, 400);
            getWindow().setLayout(pixel, LayoutParams.WRAP_CONTENT);
        }
        // initialize must come first, because attachListener uses the buttons that initialize
        // looks up.
        initialize();
        attachListener();

    }

    private void attachListener() {
        _btnSelect.setOnClickListener(this);
        _btnClose.setOnClickListener(this);
    }

    private void initialize() {
        _btnSelect = (Button) findViewById(R.id.btnSelect);
        _btnClose = (Button) findViewById(R.id.btnCancel);
        dehuList = (WheelView) findViewById(R.id.dehulist);
        if(_dehuType!=-1){
            if (_dehuType == LGR) {
                _selectedDehuType = LGR;
                _alDehumidifiers = GenericDAO.getDehusForLgrListDisplay();
            } else {
                _selectedDehuType = DESICCANT;
                _alDehumidifiers = GenericDAO.getDehusForDesiccantListDisplay();
            }
            // With no units, no adapter is set and dehus stays null, so Select just closes the
            // dialog.
            if (_alDehumidifiers != null && _alDehumidifiers.size() > 0)
                setDehuListAdapter(dehuList, _alDehumidifiers);
        }else{
            setColorListAdapter();
        }

    }
    private void setColorListAdapter(){

        // The array is sized from the key set and then filled in the set's iteration order.
        Set<String> colors=DryingChamberColorMap.getInstance().getMapKeys();
        _values=new String[colors.size()];
        Iterator<String> iterator=colors.iterator();
        int i=0;
        while(iterator.hasNext()){
            _values[i]=iterator.next();
            i++;
        }
        ArrayWheelAdapter<String> wadapter = new ArrayWheelAdapter<String>(_parent.getActivity(),
                _values);
        wadapter.setItemResource(R.layout.units_item);
        wadapter.setItemTextResource(R.id.text);
        wadapter.setEmptyItemResource(R.layout.units_item);
        dehuList.setViewAdapter(wadapter);
        // Only color mode registers this listener, so onChanged only runs when mFragment has been
        // set.
        dehuList.addChangingListener(this);
    }


    private void setDehuListAdapter(WheelView listview,ArrayList<LgrHumidity> dehumidifiers){
        dehus = new String[dehumidifiers.size()];
        // The wheel shows three rows at a time.
        listview.setVisibleItems(3);
        int i=0;
        for (LgrHumidity ar : dehumidifiers) {
            dehus[i] = new String();
            // Both types build the same label, e.g. name X with AHAM number 70 gives X followed by
            // a purple "[AHAM:70]" inside a font tag.
            if(_selectedDehuType==LGR){
                dehus[i] = ar.get_lgr_nm() + "<font color='#9406FA'> [AHAM:"
                        + ar.get_ahm_nb() + "]</font>";
            }else{
                dehus[i] = ar.get_lgr_nm() + "<font color='#9406FA'> [AHAM:"
                        + ar.get_ahm_nb() + "]</font>";

            }

            i++;
        }
        ArrayWheelAdapter<String> wadapter = new ArrayWheelAdapter<String>(_parent.getActivity(),
                dehus);
        wadapter.setItemResource(R.layout.units_item);
        wadapter.setItemTextResource(R.id.text);
        wadapter.setEmptyItemResource(R.layout.units_item);
        listview.setViewAdapter(wadapter);
    }

    @Override
    public void onClick(View view) {
        if(view==_btnSelect){
            if(_dehuType!=-1){
                if(dehus==null){
                    close();
                    return;
                }
                // The same current index reads the label and the unit, which relies on both arrays
                // having been built in the same order.
                String str="" + dehus[dehuList.getCurrentItem()];
                _dehuRec.setCurrentDehu(
                        _alDehumidifiers.get(dehuList.getCurrentItem()));
                // Html.fromHtml turns the font tag into styled text, so the field shows the
                // colored AHAM tag and not the raw markup.
                _editText.setText(Html.fromHtml(str));
                close();
            }else{
                ((DrychamberCreateFragment)mFragment).setColorText(_values[dehuList.getCurrentItem()]);
                close();
            }
        }else {
            close();
        }
    }

    protected void close() {
        dismiss();
    }

    /**
     * Each wheel move pushes the color at the current position to the owner, so the owner's text
     * follows the wheel even before Select is pressed.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        ((DrychamberCreateFragment)mFragment).setColorText(_values[dehuList.getCurrentItem()]);
    }
}
