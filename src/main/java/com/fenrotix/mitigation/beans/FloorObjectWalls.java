/*
 * Mutable record for one wall segment of a floor object, identified by its own unique id, its
 * parent and floor ids, and a wall index. The segment runs from (x1, y1) to (x2, y2) and has a
 * width and a wall type. It also carries wall and lower square-foot areas, with the affected
 * amounts and percentages. There are only getters and setters: nothing here computes, validates or
 * keeps fields consistent with each other, so callers must set the derived areas themselves.
 */
package com.fenrotix.mitigation.beans;

public class FloorObjectWalls {
    private String _uniqueId;
    private String _parentId;
    private String _floorId;
    /**
     * The wall index is stored as a string, not a number, so any ordering by it needs parsing
     * elsewhere.
     */
    private String _wallIndex;
    /**
     * Endpoint coordinates; like every double here they default to 0 until set.
     */
    private double _x1;
    private double _y1;
    private double _x2;
    private double _y2;
    private double _width;
    /**
     * Active flag kept as a string.
     */
    private String _active;
    /**
     * Area values are stored as given; nothing here derives them from the coordinates or the
     * width.
     */
    private double _wallSqft;
    private double _lowerSqFt;
    private double _wallAffectedDc;
    /**
     * This percentage is a double, unlike _affLowerSqPer, which is an int.
     */
    private double _wallAffectedPerc;
    /**
     * Int percentage, so a fractional value has to be rounded or cast by the caller before
     * set_affLowerSqPer.
     */
    private int _affLowerSqPer;
    private double _affLowerSqFtDc;
    private String _wallType;
    /**
     * Audit stamps, all strings with no format enforced here.
     */
    private String _creationUserId;
    private String _creationDt;
    private String _updateUserId;
    private String _updateDt;

    public String get_uniqueId() {
        return _uniqueId;
    }

    public void set_uniqueId(String uniqueId) {
        this._uniqueId = uniqueId;
    }

    public String get_parentId() {
        return _parentId;
    }

    public void set_parentId(String parentId) {
        this._parentId = parentId;
    }

    public String get_floorId() {
        return _floorId;
    }

    public void set_floorId(String floorId) {
        this._floorId = floorId;
    }

    public String get_wallIndex() {
        return _wallIndex;
    }

    public void set_wallIndex(String wallIndex) {
        this._wallIndex = wallIndex;
    }

    public double get_x1() {
        return _x1;
    }

    public void set_x1(double x1) {
        this._x1 = x1;
    }

    public double get_y1() {
        return _y1;
    }

    public void set_y1(double y1) {
        this._y1 = y1;
    }

    public double get_x2() {
        return _x2;
    }

    public void set_x2(double x2) {
        this._x2 = x2;
    }

    public double get_y2() {
        return _y2;
    }

    public void set_y2(double y2) {
        this._y2 = y2;
    }

    public double get_width() {
        return _width;
    }

    public void set_width(double width) {
        this._width = width;
    }

    public String get_wallType() {
        return _wallType;
    }

    public void set_wallType(String wallType) {
        this._wallType = wallType;
    }

    public String get_active() {
        return _active;
    }

    public void set_active(String active) {
        this._active = active;
    }

    public double get_wallAffectedDc() {
        return _wallAffectedDc;
    }

    public void set_wallAffectedDc(double wallAffectedDc) {
        this._wallAffectedDc = wallAffectedDc;
    }

    public double get_wallAffectedPerc() {
        return _wallAffectedPerc;
    }

    public void set_wallAffectedPerc(double wallAffectedPerc) {
        this._wallAffectedPerc = wallAffectedPerc;
    }

    public String get_creationUserId() {
        return _creationUserId;
    }

    public void set_creationUserId(String creationUserId) {
        this._creationUserId = creationUserId;
    }

    public String get_creationDt() {
        return _creationDt;
    }

    public void set_creationDt(String creationDt) {
        this._creationDt = creationDt;
    }

    public String get_updateUserId() {
        return _updateUserId;
    }

    public void set_updateUserId(String updateUserId) {
        this._updateUserId = updateUserId;
    }

    public String get_updateDt() {
        return _updateDt;
    }

    public void set_updateDt(String updateDt) {
        this._updateDt = updateDt;
    }

    public double get_wallSqft() {
        return _wallSqft;
    }

    public void set_wallSqft(double wallSqft) {
        this._wallSqft = wallSqft;
    }

    public double get_lowerSqFt() {
        return _lowerSqFt;
    }

    public void set_lowerSqFt(double lowerSqFt) {
        this._lowerSqFt = lowerSqFt;
    }

    public int get_affLowerSqPer() {
        return _affLowerSqPer;
    }

    public void set_affLowerSqPer(int affLowerSqPer) {
        this._affLowerSqPer = affLowerSqPer;
    }

    public double get_affLowerSqFtDc() {
        return _affLowerSqFtDc;
    }

    public void set_affLowerSqFtDc(double affLowerSqFtDc) {
        this._affLowerSqFtDc = affLowerSqFtDc;
    }
}
