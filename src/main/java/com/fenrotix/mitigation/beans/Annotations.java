/*
 * Holds one annotation: its id and text, an X/Y point as doubles, creator and updater ids with
 * their dates as strings, and the project and level ids it belongs to. Every accessor stores or
 * returns its value unchanged, with no validation.
 */
package com.fenrotix.mitigation.beans;

public class Annotations {

    private String _annotationId;
    private String _annotationText;
    /**
     * The coordinates are plain doubles that stay 0.0 until set, and the class enforces no unit or
     * range on them.
     */
    private double _annotationPointX;
    private double _annotationPointY;
    private String _creationUserId;
    private String _creationDt;
    private String _updateUserId;
    /**
     * Paired with _updateUserId as the update date and read through get_updateUserDt; it is kept
     * as a string, so no date format is checked.
     */
    private String _updateUserDt;
    private String _projectId;
    /**
     * The project and level ids are free strings that the accessors never check or convert.
     */
    private String _levelId;

    public String get_projectId() {
        return _projectId;
    }

    public void set_projectId(String _projectId) {
        this._projectId = _projectId;
    }

    public String get_levelId() {
        return _levelId;
    }

    public void set_levelId(String _levelId) {
        this._levelId = _levelId;
    }

    public String get_annotationId() {
        return _annotationId;
    }

    public void set_annotationId(String _annotationId) {
        this._annotationId = _annotationId;
    }

    public String get_annotationText() {
        return _annotationText;
    }

    public void set_annotationText(String _annotationText) {
        this._annotationText = _annotationText;
    }

    public double get_annotationPointX() {
        return _annotationPointX;
    }

    public void set_annotationPointX(double x) {
        this._annotationPointX = x;
    }

    public double get_annotationPointY() {
        return _annotationPointY;
    }

    public void set_annotationPointY(double y) {
        this._annotationPointY = y;
    }

    public String get_creationUserId() {
        return _creationUserId;
    }

    public void set_creationUserId(String _creationUserId) {
        this._creationUserId = _creationUserId;
    }

    public String get_creationDt() {
        return _creationDt;
    }

    public void set_creationDt(String _creationDt) {
        this._creationDt = _creationDt;
    }

    public String get_updateUserId() {
        return _updateUserId;
    }

    public void set_updateUserId(String _updateUserId) {
        this._updateUserId = _updateUserId;
    }

    public String get_updateUserDt() {
        return _updateUserDt;
    }

    public void set_updateUserDt(String _updateUserDt) {
        this._updateUserDt = _updateUserDt;
    }

}
