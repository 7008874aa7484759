/*
 * Shown as a tab's content, this fragment inflates its layout, sets the activity background and
 * opens a confirmation dialog that cannot be cancelled. "Yes" tears down the shared background
 * state held in CachedInfo (alarm, notifications, timers, scheduler, stored popup flags) and
 * finishes the activity. "No" sends the hosting TabsFragmentActivity back to its first tab.
 */
package com.fenrotix.mitigation.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.TabsFragmentActivity;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;

public class ExitApplicationDialog extends Fragment {

    /**
     * Starts true and is not changed here, so the confirmation appears each time the view is
     * created.
     */
    private boolean flag = true;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.exitapplication, container, false);
        UIUtils.setActivityBackground(getActivity());
        if (flag)
            showCloseApplicationConfirmation();
        return rootView;
    }

    private void showCloseApplicationConfirmation() {
        final String message = Messages.MICA_APP_CLOSED;
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle("Information");
        builder.setMessage(message);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each teardown step below is wrapped on its own, so a failure in one
                        // still lets the later steps and finish() run.
                        Utils.stopAlarm(getActivity());
                        CachedInfo.tripWindowCloseGuids = null;
                        Utils.clearAllNotifications(getActivity());
                        try {
                            if (CachedInfo._bgExptTimer != null) {
                                CachedInfo._bgExptTimer.cancel();
                                // Setting the field to null after cancelling lets later code see
                                // that no timer is active; a cancelled Timer cannot be scheduled
                                // again.
                                CachedInfo._bgExptTimer = null;
                            }
                        } catch (Throwable t) {
                        }
                        try {
                            if (CachedInfo.sch != null) {
                                // shutdownNow interrupts running tasks and drops queued ones,
                                // where shutdown would let them finish.
                                CachedInfo.sch.shutdownNow();
                                CachedInfo.sch = null;
                            }
                        } catch (Throwable t) {
                        }
                        try {
                            if (CachedInfo._sessionCheckTimer != null) {
                                CachedInfo._sessionCheckTimer.cancel();
                                CachedInfo._sessionCheckTimer = null;
                            }
                        } catch (Throwable t) {
                        }
                        Utils.deleteKeyValue(Constants.EXPIRY_POPUP_KEY);
                        try {
                            // Removes the rows keyed SHOWINGDIALOG and SHOWN, so none of these
                            // stored flags or the expiry popup key survives this exit.
                            DBInitializer.getDbHelper().executeWithArgs("DELETE FROM KEYVALTAB WHERE KEY IN('SHOWINGDIALOG','SHOWN')");
                        } catch (Throwable t) {

                        }
                        getActivity().finish();
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast assumes the host is a TabsFragmentActivity; any other host
                        // would throw ClassCastException here.
                        TabsFragmentActivity acts = (TabsFragmentActivity) getActivity();
                        acts.mTabHost.setCurrentTab(0);
                    }
                });

        // With cancelling turned off, back or an outside tap does not close the dialog, so one of
        // the two buttons must be chosen.
        builder.setCancelable(false);
        builder.show();

    }

}
