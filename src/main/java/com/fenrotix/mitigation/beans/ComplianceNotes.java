package com.fenrotix.mitigation.beans;

/**
 * A note written against a compliance item of a trip, kept in the ComplianceNotes table.
 */
public class ComplianceNotes {

    private String noteId;
    private String note;
    private String complianceId;
    private String createdBy;
    private String itemId;
    private String itemType;
    private String projectId;
    private String tripId;
    private String noteType;
    private String active;
    private String createdOn;
    private String createdName;
    private String compilanceType;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setComplianceId(String complianceId) {
        this.complianceId = complianceId;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setCreatedName(String createdName) {
        this.createdName = createdName;
    }

    public void setCompilanceType(String compilanceType) {
        this.compilanceType = compilanceType;
    }
}
