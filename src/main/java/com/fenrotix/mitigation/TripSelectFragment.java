/*
 * Builds the trip-selection screen for TripSelectActivity: it asks the activity to load trips,
 * turns each TripInfo into a label of category plus 12-hour time, and shows either the list or a
 * "no trips" table. Tapping a row writes that trip's timestamp and number into CachedInfo, updates
 * the header, has the activity set up menu items for the trip type, and opens the drawer. Edit and
 * delete icons pass the row position back to the activity. The activity's alTripInfo list and the
 * label array share one order, since a position indexes both.
 */
package com.fenrotix.mitigation;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.TripInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

public class TripSelectFragment extends Fragment {

    /**
     * Adapter used when trips exist; row taps call notifyDataSetChanged on it to repaint the
     * highlight.
     */
    CustomTripAdapter ca;
    /**
     * Adapter holding only the placeholder row shown when there are no trips.
     */
    CustomTripAdapter ca2;
    private String[] data;
    TripSelectActivity tripSelectActivity;
    TextView trpHeader;
    /**
     * Static, so the highlight is shared by every instance of this fragment; -1 matches no
     * position, so no row is highlighted until one is tapped.
     */
    public static int selectedPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.tripfragment, container,
                false);
        final ListView lv = (ListView) rootView.findViewById(R.id.listView1);
        // Stays hidden until trips are known to exist.
        lv.setVisibility(View.GONE);
        trpHeader = (TextView) rootView.findViewById(R.id.textView1);
        final Button btnrectrip = (Button) rootView.findViewById(R.id.button1);
        final Button addTripPbtn = (Button)rootView.findViewById(R.id.imageButton15);
        Button bthBack = (Button) rootView.findViewById(R.id.btnhome);
        bthBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Utils.changeActivity(tripSelectActivity, HomeDrawerActivity.class);
            }
            });
        Button btnHelp = (Button) rootView.findViewById(R.id.btntrip);
        btnHelp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
               tripSelectActivity.mDrawerLayout.openDrawer(tripSelectActivity.lnrListParent);
            }
            });
        final TableLayout trnotrip = (TableLayout)rootView.findViewById(R.id.trnotrip);
        // The listeners above read this field only when clicked, so assigning it here is still
        // early enough; getTrips below needs it at once.
        tripSelectActivity = (TripSelectActivity) getActivity();
        addTripPbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tripSelectActivity.showRecordNewTripDialog(true, null,0);
            }
        });
        btnrectrip.setVisibility(View.GONE);
        // Fills the activity's alTripInfo, which the rest of this method reads straight away.
        tripSelectActivity.getTrips();
        if (tripSelectActivity.alTripInfo != null && tripSelectActivity.alTripInfo.size() > 0) {
            lv.setVisibility(View.VISIBLE);
            trnotrip.setVisibility(View.GONE);
            int i = 0;
            data = new String[tripSelectActivity.alTripInfo.size()];
            for (TripInfo tripInfo : tripSelectActivity.alTripInfo) {
                String tonTrip = DateUtil.formatTo12Hrs(DateUtil.convertToDate(tripInfo
                        .getTimeStamp()));
                String tripCat="";
                // "I" and "M" are compared without regard to case; any other type, including null,
                // falls through to Final Trip.
                if ("I".equalsIgnoreCase(
                        tripInfo.getTripType())) {
                    tripCat = "Initial Day";
                } else if ("M"
                        .equalsIgnoreCase(tripInfo.getTripType())) {
                    tripCat = "Monitoring Trip";
                } else {
                    tripCat = "Final Trip";
                }
                // Label is the category followed by the formatted time in braces.
                data[i] = tripCat + " {" + tonTrip + "}";
                i = i + 1;
            }
            ca = new CustomTripAdapter(data);
            lv.setAdapter(ca);
            // A stored reading date means a trip was chosen earlier, so the header shows that trip
            // instead of a prompt.
            if (!StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
                // Trip number 0 means no trip is stored, so the first trip in the list is taken.
                if (CachedInfo.globalReadingTrip == 0) {
                    CachedInfo.globalReadingDate = tripSelectActivity.alTripInfo.get(0).getTimeStamp();
                    CachedInfo.globalReadingTrip = tripSelectActivity.alTripInfo.get(0).getTrip();
                }
                // Trip numbers are used as 1-based positions: trip 3 shows data[2] and sets up
                // menus from alTripInfo.get(2).
                String tripToLoad = data[CachedInfo.globalReadingTrip-1];
                trpHeader.setText(tripToLoad);
                tripSelectActivity.initializeMenuItems(tripSelectActivity.alTripInfo.get(CachedInfo.globalReadingTrip-1).getTripType());
            }else{
                trpHeader.setText("Please select a trip");
            }
        } else {
            lv.setVisibility(View.GONE);
            trnotrip.setVisibility(View.VISIBLE);
            // Placeholder label; rows check for its "No trip" prefix to ignore taps and hide edit
            // and delete.
            data = new String[1];
            data[0] = "No trips found";
            trpHeader.setText("No trips found");
            ca2 = new CustomTripAdapter(data);
            lv.setAdapter(ca2);
            tripSelectActivity.initializeMenuItems2();
        }

        return rootView;
    }

    /**
     * Inflates a row for each position and ties its label, edit and delete actions to that
     * position.
     */
    class CustomTripAdapter extends ArrayAdapter {

        /**
         * Kept so getView can read labels by position.
         */
        String[] _data = null;
        public CustomTripAdapter(String[] data) {
            super(tripSelectActivity,R.layout.tripselectrow,data);
            this._data = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = tripSelectActivity.getLayoutInflater();
            // convertView is not reused, so each call inflates a new row.
            View customView = inflater.inflate(R.layout.tripselectrow, parent, false);
            TextView txtTrip = (TextView)customView.findViewById(R.id.label);
            LinearLayout txtLayout = (LinearLayout)customView.findViewById(R.id.lnrRowData);
            txtTrip.setText(_data[position]);
            // The selected row gets the result_minor_text background and blue text; every other
            // row is white with black text.
            if(position == selectedPosition){
                txtLayout.setBackgroundResource(R.color.result_minor_text);
                txtTrip.setTextColor(Color.BLUE);
            }else{
                txtLayout.setBackgroundColor(Color.WHITE);
                txtTrip.setTextColor(Color.BLACK);
            }
            ImageView imgVewDel = (ImageView)customView.findViewById(R.id.imageView2);
            LinearLayout lnrRowWrapper = (LinearLayout)customView.findViewById(R.id.lnrRowData);
            imgVewDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes only the list position; the activity maps it to a trip.
                    tripSelectActivity.deleteTrip(position);
                }
            });
            txtTrip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The placeholder row has no TripInfo behind it, so a tap on it does nothing.
                    if (!_data[0].startsWith("No trip")) {
                        CachedInfo.globalReadingDate = tripSelectActivity.alTripInfo.get(position).getTimeStamp();
                        CachedInfo.globalReadingTrip = tripSelectActivity.alTripInfo.get(position).getTrip();
                        trpHeader.setText("Selected: " +  _data[position]);
                        tripSelectActivity.initializeMenuItems(tripSelectActivity.alTripInfo.get(position).getTripType());
                        // Set before notifyDataSetChanged so the repainted rows pick up the new
                        // highlight.
                        selectedPosition = position;

                        ca.notifyDataSetChanged();
                        tripSelectActivity.mDrawerLayout.openDrawer(tripSelectActivity.lnrListParent);
                    }
                }
            });
            ImageView imgVewEdit = (ImageView)customView.findViewById(R.id.imageView1);
            imgVewEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tripSelectActivity.editTrip(position);
                }
            });
          // The placeholder row hides edit and delete, since there is no trip to act on.
          if(_data[0].startsWith("No trip")){
              imgVewEdit.setVisibility(View.GONE);
              imgVewDel.setVisibility(View.GONE);
          }
            return customView;
        }
    }
}
