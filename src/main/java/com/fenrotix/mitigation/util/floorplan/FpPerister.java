/*
 * Saves a floor plan off the UI thread and then moves DrawFloorPlanActivity2 on to the step the
 * user chose. onPreExecute shows a non-cancelable Saving Data dialog. doInBackground calls
 * saveJson with the JSON given to the constructor when _foId is empty. onPostExecute dismisses the
 * dialog and runs at most one follow-up: the area list, a level change or a new level. The task
 * and the activity share the activity's _saveCompleted, _saveDialogShown and _isChanged flags,
 * which the task writes.
 */
package com.fenrotix.mitigation.util.floorplan;

import android.os.AsyncTask;
import android.view.View;

import com.fenrotix.mitigation.DrawFloorPlanActivity2;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

public class FpPerister extends AsyncTask<String, Integer, String> {
    private DrawFloorPlanActivity2 _dfpa;
    private ProgressScreenDialog _pdlg;
    private String _jsonData, _foId;

    /**
     * doInBackground and onPostExecute read _dfpa without a null check, so a task that runs needs
     * one of the constructors that take the activity.
     */
    public FpPerister() {
    }

    public FpPerister(DrawFloorPlanActivity2 dfpa, String jsonData) {
        this._dfpa = dfpa;
        this._jsonData = jsonData;
    }


    /**
     * Leaves _jsonData null, so a save made through this constructor passes null to saveJson.
     */
    public FpPerister(DrawFloorPlanActivity2 dfpa) {
        this._dfpa = dfpa;
    }

    @Override
    protected String doInBackground(String... strings) {
        if (StringUtil.isEmpty(_foId)) {
            _dfpa.saveJson(this._jsonData);
        }
        // Marks the save finished as soon as saveJson returns, before the UI work in onPostExecute
        // runs.
        this._dfpa._saveCompleted = true;
        this._dfpa._saveDialogShown = false;

        return "";
    }

    @Override
    protected void onPreExecute() {
        try {
            // When the activity is already closed no dialog is made and _pdlg stays null, which
            // onPostExecute checks before dismissing.
            if (this._dfpa != null && !this._dfpa._activityClosed) {
                this._pdlg = new ProgressScreenDialog(_dfpa.getActivity(), "Saving Data");
                // Neither back nor an outside touch closes it; only onPostExecute does.
                this._pdlg.setCancelable(false);
                this._pdlg.setCanceledOnTouchOutside(false);
                this._pdlg.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        this._dfpa._saveCompleted = true;
        this._dfpa.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (!_dfpa._activityClosed && _pdlg != null) {
                        try {
                            _pdlg.dismiss();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // The branches are tried in this order and at most one runs. The level flags
                    // are reset after use so a later save does not repeat the same change, while
                    // _floorDefSelected is left as it is.
                    if (_dfpa._floorDefSelected) {
                        _dfpa.showAreaList();
                        _dfpa._lnrFplan.setVisibility(View.GONE);
                        _dfpa._lnrFDef.setVisibility(View.VISIBLE);
                    } else if (_dfpa._levelChangeSelected) {
                        _dfpa.showLevelDetails(_dfpa._selectedLevelIndex);
                        _dfpa.showFplan(_dfpa._selectedLevelIndex);
                        _dfpa._levelChangeSelected = false;
                    } else if (_dfpa._levelSaveSelected) {
                        _dfpa.addNewLevel();
                        _dfpa._levelSaveSelected = false;
                    }

                    _dfpa.setTabImage();

                    // update loss timestamp
                    Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

                    // Caught on its own so that a failure here still lets the flags below be
                    // reset.
                    try {
                        IconUtils.setWaterDamageTabImage(_dfpa.getActivity());
                    } catch (Throwable tx) {
                        tx.printStackTrace();
                    }

                    // If any earlier step in this block throws, the outer catch skips these lines
                    // and _isChanged stays true.
                    _dfpa._saveCompleted = true;
                    _dfpa._isChanged = false;

                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        });
    }


}
