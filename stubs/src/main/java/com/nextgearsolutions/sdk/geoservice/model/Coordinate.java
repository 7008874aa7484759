// Stand-in for the geo-service SDK's com.nextgearsolutions.sdk.geoservice.model.Coordinate (a GPS position).
package com.nextgearsolutions.sdk.geoservice.model;

public class Coordinate {

    private double _lat;
    private double _lng;

    public double getLat() {
        return _lat;
    }

    public void setLat(double lat) {
        _lat = lat;
    }

    public double getLng() {
        return _lng;
    }

    public void setLng(double lng) {
        _lng = lng;
    }
}
