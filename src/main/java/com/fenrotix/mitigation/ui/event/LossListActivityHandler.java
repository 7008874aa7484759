/*
 * Routes clicks on the loss list screen. Back and Home both go to HomeDrawerActivity, and the
 * new-loss button opens the Create Loss tab and closes the list. Any other view opens the loss
 * whose radio button is checked, after storing its GUID in CachedInfo._lossId.
 */
package com.fenrotix.mitigation.ui.event;

import android.content.Intent;
import android.view.View;

import com.fenrotix.mitigation.HomeDrawerActivity;
import com.fenrotix.mitigation.LossListActivity;
import com.fenrotix.mitigation.TabsFragmentActivity;
import com.fenrotix.mitigation.TripSelectActivity;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;

/**
 * Handler for loss list activity UI events.
 */
public class LossListActivityHandler implements View.OnClickListener {
    private LossListActivity _act;

    public LossListActivityHandler(LossListActivity act) {
        _act = act;
    }

    @Override
    public void onClick(View v) {
        if (v == _act._btnBack) {
            goBack();
        } else if (v == _act._btnHome) {
            goHome();
        } else if (v == _act._btnNewLoss) {
            // The tab name and activityType 1 tell TabsFragmentActivity which screen to show.
            Intent i = new Intent(_act, TabsFragmentActivity.class).putExtra("tab", "Create Loss");
            i.putExtra("activityType", 1);
            _act.startActivity(i);
            _act.finish();
        } else {
            showNextMenu();
        }
    }

    private void goBack() {
        Utils.changeActivity(_act, HomeDrawerActivity.class);
    }

    private void goHome() {
        goBack();
    }

    /**
     * Radio button i corresponds to _lossList entry i, and the first checked button wins. When
     * none is checked, nothing happens.
     */
    private void showNextMenu() {
        Loss l = null;
        int total = _act._rbCnts.length;
        for (int i = 0; i < total; i++) {
            if (_act._rbCnts[i].isChecked()) {
                l = _act._lossList.get(i);
                break;
            }
        }
        if (l != null) {
            // Stored before the switch so the next screen works on the selected loss.
            CachedInfo._lossId = l.get_guid_tx();
            Utils.changeActivity(_act, TripSelectActivity.class);
        }
    }
}
