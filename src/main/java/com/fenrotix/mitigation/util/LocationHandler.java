/*
 * Copies the latitude and longitude of each location update as strings into the static
 * Constants.IMG_LAT and IMG_LON, overwriting the previous fix, and resets both to "0" when the
 * location is null. The provider and status callbacks do nothing.
 */
package com.fenrotix.mitigation.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * This class is location handler which is used to manage location on changes in image
 */
public class LocationHandler implements LocationListener {
    public void onLocationChanged(Location location) {
        try {
            System.out.println("Location is changed");
            if (location != null) {
                // String.valueOf on a double gives text such as "12.5", so readers get strings and
                // must parse them back.
                Constants.IMG_LAT = String.valueOf(location.getLatitude());
                Constants.IMG_LON = String.valueOf(location.getLongitude());
                System.out.println("LAT=" + Constants.IMG_LAT);
                System.out.println("LON=" + Constants.IMG_LON);
            } else {
                System.out.println("Location is null");
                Constants.IMG_LAT = "0";
                Constants.IMG_LON = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
