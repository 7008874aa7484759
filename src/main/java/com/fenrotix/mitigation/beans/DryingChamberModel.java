/*
 * Builds the drying-chamber list screen for the current loss. populateDc clears the container and
 * the three cached collections, then reads active chambers from DRY_CHAMBER and builds a
 * DryChamber and a DCViewModel for each. Once the cursor is closed, each view model fills its
 * areas and adds its view to the container. ChamberNames, ChamberListItems and ChamberInfo are
 * created lazily and shared with the view models, which receive this model. getChamberById
 * searches the built list afterwards.
 */
package com.fenrotix.mitigation.beans;

import android.app.Activity;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.DrychamberListFragment;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DryingChamberModel {
    private ExpandableListView _listView;
    private ArrayList<DCViewModel> _chamberInfo;
    private Fragment _currentActivity;
    DrychamberListFragment _currentFragment;
    private DisplayMetrics _metricsControl;
    private View RootView;
    private ArrayList<String> _chamberNames;
    private HashMap<String, String> _chamberListItems;

    HashMap<String, String> ChamberListItems() {
        if (_chamberListItems == null) {
            _chamberListItems = new HashMap<String, String>();
        }
        return _chamberListItems;
    }

    /**
     * curActivity.getActivity() is read twice here, since setCurrentActivity already sets the
     * metrics, so the fragment must be attached when this runs.
     */
    public DryingChamberModel(Fragment curActivity, DrychamberListFragment currentfrag, View parentView) {
        setCurrentActivity(curActivity);
        setCurrentFragment(currentfrag);
        setMetricsControl(curActivity.getActivity());
        RootView = parentView;
    }

    public void setExpListView(ExpandableListView view) {
        this._listView = view;
    }

    public ExpandableListView ExpListView() {
        return this._listView;
    }

    public Fragment CurrentActivity() {
        return _currentActivity;
    }

    public void setCurrentActivity(Fragment curActivity) {
        _currentActivity = curActivity;
        setMetricsControl(curActivity.getActivity());
    }

    public void setCurrentFragment(DrychamberListFragment currentfrag) {
        _currentFragment = currentfrag;
    }

    public DrychamberListFragment CurrentFragment() {
        return _currentFragment;
    }

    private void setMetricsControl(Activity acct) {
        _metricsControl = UIUtils.getDisplayMetrics(acct);
    }

    public ArrayList<DCViewModel> ChamberInfo() {
        if (_chamberInfo == null)
            _chamberInfo = new ArrayList<DCViewModel>();
        return _chamberInfo;
    }

    /**
     * Empties all three collections in place, keeping the same list and map objects.
     */
    void resetModel() {
        ChamberInfo().clear();
        ChamberNames().clear();
        ChamberListItems().clear();
    }

    public ArrayList<String> ChamberNames() {
        if (_chamberNames == null)
            _chamberNames = new ArrayList<String>();
        return _chamberNames;
    }

    public void populateDc(LinearLayout lytMainContainer) {
        lytMainContainer.removeAllViews();
        this.resetModel();
        // The loss id comes from the key-value store under "LOSSID", and only chambers whose
        // PARENT_ID_TX matches it are read.
        String lossId = Utils.getKeyValue("LOSSID");
        String sql = "SELECT CHAMBER_ID_NB,PARENT_ID_NB,CHAMBER_NM,CHAMBER_DESC,CREATION_DT,CREATION_USER_ID,GUID_TX,COLOR," +
                "PARENT_ID_TX,ACTIVE,DRYOUTCONFIRM,DRYOUT_TS FROM DRY_CHAMBER WHERE PARENT_ID_TX =? AND " +
                "IFNULL(ACTIVE,'1') = '" + "1" + "'";
        String[] args = new String[]{lossId};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, args);
            if (cursor.getCount() > 0) {
                int chamberCount = 0;
                while (cursor.moveToNext()) {
                    DryChamber dc = new DryChamber();
                    dc.setChamberIdNb(cursor.getString(0));
                    dc.setParentIdNb(cursor.getString(1));
                    dc.setChamberName(StringUtil.toString(cursor.getString(2)));
                    String name = dc.get_chamber_nm();
                    // Names are turned from "%26" back to "&" before being recorded, so
                    // ChamberNames and ChamberListItems see the readable form.
                    name = name.replace("%26", "&");
                    dc.setChamberName(name);
                    ChamberNames().add(dc.Name());
                    dc.setChamberDesc(cursor.getString(3));
                    dc.setCreationUid(cursor.getString(5));
                    dc.setCreateionDt(cursor.getString(4));
                    dc.setGuId(cursor.getString(6));
                    dc.setDcColor(cursor.getString(7));
                    dc.setParentIdTx(cursor.getString(8));
                    dc.setActive(cursor.getString(9));
                    dc.setDryoutConfirm(cursor.getString(10));
                    dc.setDryoutConfirmDate(cursor.getString(11));
                    // Only chambers whose dryout is not confirmed as "1" are offered in
                    // ChamberListItems, keyed by chamber id; a repeated id would overwrite the
                    // earlier entry.
                    if (!dc.DryoutConfirm().equals("1")) ChamberListItems().put(dc.Id(), dc.Name());
                    chamberCount++;
                    // chamberCount - 1 gives each view model its zero-based row position, so the
                    // first chamber gets 0.
                    DCViewModel model = new DCViewModel(CurrentActivity(), RootView, dc, (chamberCount - 1), this);
                    ChamberInfo().add(model);
                }
            }
        } catch (Throwable e) {
            // Any failure, even an Error, is only printed; the finally block still shows the
            // chambers built before it.
            e.printStackTrace();
        } finally {
            GenericDAO.closeCursor(cursor);
            // Views are built after the cursor is closed, so populateAreas and any queries it
            // makes run without this cursor open.
            for (DCViewModel model : ChamberInfo()) {
                model.populateAreas();
                lytMainContainer.addView(model.ContentView());
            }
        }
    }

    /**
     * Linear search that returns the first view model whose chamber id matches, or null when none
     * does or before populateDc has run.
     */
    DCViewModel getChamberById(String chamberId) {
        for (DCViewModel chamber : ChamberInfo()) {
            if (chamber.Chamber().Id().equals(chamberId)) {
                return chamber;
            }
        }
        return null;
    }

}
