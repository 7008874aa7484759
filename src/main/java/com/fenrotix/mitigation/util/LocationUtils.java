/*
 * Returns the location from a GPSTracker built on the activity, or null when canGetLocation is
 * false.
 */
package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.location.Location;

public class LocationUtils {

	public static Location getLocation(Activity context) {
		Location loc = null;
		GPSTracker gps = new GPSTracker(context);

		if (gps.canGetLocation())
			loc = gps.getLocation();

		return loc;
	}
	
}
