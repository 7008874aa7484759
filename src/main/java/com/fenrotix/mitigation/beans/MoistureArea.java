/*
 * Holds a moisture area's id and name as two strings with plain getters and setters; both start
 * null and neither is checked.
 */
package com.fenrotix.mitigation.beans;

public class MoistureArea {

    public String get_moistureAreaId() {
        return _moistureAreaId;
    }

    public void set_moistureAreaId(String _moistureAreaId) {
        this._moistureAreaId = _moistureAreaId;
    }

    public String get_moistureAreaName() {
        return _moistureAreaName;
    }

    public void set_moistureAreaName(String _moistureAreaName) {
        this._moistureAreaName = _moistureAreaName;
    }

    private String _moistureAreaId;
    private String _moistureAreaName;

}
