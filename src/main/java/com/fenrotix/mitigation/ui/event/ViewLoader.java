/*
 * Shows a "Loading" dialog, does no background work, then closes the dialog and hands the pricing
 * items to whichever screen was supplied. Exactly one of _act and _modi is set by the
 * constructors, and _modi takes precedence wherever both are checked.
 */
package com.fenrotix.mitigation.ui.event;

import android.os.AsyncTask;

import com.fenrotix.mitigation.CustomPricingHome;
import com.fenrotix.mitigation.CustomPricingModi;
import com.fenrotix.mitigation.beans.custompricing.PricingItems;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;

import java.util.ArrayList;

public class ViewLoader extends AsyncTask<String, Integer, String> {
    /**
     * Used through getActivity() for its host activity; null when the task is built with a
     * CustomPricingModi.
     */
    CustomPricingHome _act;
    CustomPricingModi _modi;
    ArrayList<PricingItems> _alPricingItems;
    ProgressScreenDialog _psDialog = null;
    private String _itemType;

    public ViewLoader(CustomPricingHome act, ArrayList<PricingItems> pricingItems) {
        this._act = act;
        this._alPricingItems = pricingItems;
        this._itemType = "";
    }

    /** The same load for the older step-wise screen. */
    public ViewLoader(CustomPricingModi act, ArrayList<PricingItems> pricingItems) {
        // The cast picks the CustomPricingHome constructor with null, which also sets the items
        // and an empty _itemType, before _modi is stored.
        this((CustomPricingHome) null, pricingItems);
        this._modi = act;
    }

    @Override
    public void onPreExecute() {
        // A CustomPricingModi is used directly as the dialog context.
        _psDialog = new ProgressScreenDialog(_modi != null ? _modi : _act.getActivity(), "Loading");
        _psDialog.show();
    }

    @Override
    public String doInBackground(String... strings) {
        // No work is done here; the task only shows the dialog and moves the display to the post
        // step.
        return "";
    }

    @Override
    public void onPostExecute(String s) {
        _psDialog.dismiss();
        (_modi != null ? _modi : _act.getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onPostExecute already runs on the UI thread, so runOnUiThread runs this at once.
                if (_modi != null)
                    _modi.showPricingItems(_alPricingItems);
                else
                    _act.showPricingItems(_alPricingItems);
            }
        });
    }
}
