package com.fenrotix.mitigation.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's last known location (GPS, else network) at the time it is created.
 */
public class GPSTracker {

	private final Context _context;
	private Location _location;
	private boolean _canGetLocation;

	public GPSTracker(Context context) {
		_context = context;
		getLocation();
	}

	@SuppressLint("MissingPermission")
	public Location getLocation() {
		try {
			LocationManager lm = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
			boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean net = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			_canGetLocation = gps || net;
			Location loc = null;
			if (gps) {
				loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (loc == null && net) {
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (loc != null) {
				_location = loc;
			}
		} catch (Throwable t) {
			_canGetLocation = false;
		}
		return _location;
	}

	public boolean canGetLocation() {
		return _canGetLocation;
	}

	public double getLatitude() {
		return _location != null ? _location.getLatitude() : 0;
	}

	public double getLongitude() {
		return _location != null ? _location.getLongitude() : 0;
	}

	/** Offers to open the location settings when no provider is on. */
	public void showSettingsAlert(String message) {
		new AlertDialog.Builder(_context).setTitle("GPS settings")
				.setMessage(message)
				.setPositiveButton("Settings", (d, w) -> _context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
				.setNegativeButton("Cancel", (d, w) -> d.cancel()).show();
	}
}
