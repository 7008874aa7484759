package com.fenrotix.mitigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The "About Us" tab: product name, version and logo, as in the loss home's about dialog.
 */
public class AboutDialogActivity extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.custom_dialog, container, false);
        ((TextView) v.findViewById(R.id.TextPname)).setText("MICAMitigation");
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        ((TextView) v.findViewById(R.id.TextVesrionname)).setText("Version " + version);
        ((ImageView) v.findViewById(R.id.Imagelogo)).setImageResource(R.drawable.bflogo);
        ((Button) v.findViewById(R.id.ButtonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closing goes back to the first home tab.
                ((android.widget.TabHost) getActivity().findViewById(android.R.id.tabhost)).setCurrentTab(0);
            }
        });
        return v;
    }
}
