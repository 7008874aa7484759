/*
 * Inflates the export layout and hands it to the host ExportActivity, which does the screen setup
 * itself.
 */
package com.fenrotix.mitigation;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ExportFragment extends Fragment {

    private ExportActivity exportActivity;

    public ExportFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View exportFragmentRootView = inflater.inflate(
                R.layout.export_fragment, container, false);

        // The cast requires the host to be an ExportActivity; any other host throws
        // ClassCastException. The root view is stored on the activity before init, setPadDates and
        // hascomplaince are called, in that order.
        exportActivity=(ExportActivity) getActivity();
        exportActivity._fragmantRootVew=exportFragmentRootView;
        exportActivity.init();
        exportActivity.setPadDates();
        exportActivity.hascomplaince();



        return exportFragmentRootView;
    }


}
