package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.os.Bundle;

import com.fenrotix.mica.timecard.data.DBInitializer;

/**
 * Launcher entry of the timecard module: its DBInitializer creates the tables on the first run,
 * then opens LoginActivity.
 */
public class TimecardLauncherActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new DBInitializer(this).initializeDatabase();
	}
}
