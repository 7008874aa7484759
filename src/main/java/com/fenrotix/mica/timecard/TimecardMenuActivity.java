package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.os.Bundle;

import com.fenrotix.mitigation.R;

/**
 * Only shows the timecard menu layout; no handlers are set up here.
 */
public class TimecardMenuActivity extends Activity {
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timecardmenu);
    }
}
