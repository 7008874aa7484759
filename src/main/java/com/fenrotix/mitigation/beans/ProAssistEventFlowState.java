/*
 * Extends Note with four extra strings: the assigned user's and the acting user's full names, a
 * creation date and an appointment status. All are plain get/set fields kept as given, so the date
 * format and status values are whatever the caller stored; nothing inherited from Note is
 * overridden here.
 */
package com.fenrotix.mitigation.beans;

public class ProAssistEventFlowState extends Note {
    private String _assignedUserFullName;
    private String _userFullName;
    private String _createdOnDate;
    private String _appointmentStatus;

    public String get_assignedUserFullName() {
        return _assignedUserFullName;
    }

    public void set_assignedUserFullName(String _assignedUserFullName) {
        this._assignedUserFullName = _assignedUserFullName;
    }

    public String get_userFullName() {
        return _userFullName;
    }

    public void set_userFullName(String _userFullName) {
        this._userFullName = _userFullName;
    }

    public String get_createdOnDate() {
        return _createdOnDate;
    }

    public void set_createdOnDate(String _createdOnDate) {
        this._createdOnDate = _createdOnDate;
    }

    public String get_appointmentStatus() {
        return _appointmentStatus;
    }

    public void set_appointmentStatus(String _appointmentStatus) {
        this._appointmentStatus = _appointmentStatus;
    }
}
