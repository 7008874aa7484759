/*
 * Mutable holder for one compliance check result. It stores the rule's id, name, description, type
 * and query text, the item it applies to with its reference type, an alert level, a status code
 * and message, and target, trip and validation-with-notes strings. Each field has a plain getter
 * and setter with no checks, so strings stay null and statusCode stays 0 until set.
 */
package com.fenrotix.mitigation.beans;

public class ComplianceAlerts {
	
	private String complianceId;
	private String itemId;
	private String itemType; //the reference type
	/**
	 * The field and its accessors are spelled compiance, and callers must use that exact spelling.
	 */
	private String compianceName;
	private String complianceDescription;
	/**
	 * Stores the query text as given; nothing in this class runs or checks it.
	 */
	private String  qryText;
	private String alertLevel;
	private String statusMessage;
	
	private String complianceType;
	/**
	 * Defaults to 0 when never set, so an unset status looks the same as a status code of 0.
	 */
	private int statusCode;
	private String targetId;
	private String tripId;
	private String validationWithNotes;
	
	public String getComplianceType() {
		return complianceType;
	}



	public void setComplianceType(String complianceType) {
		this.complianceType = complianceType;
	}



	public int getStatusCode() {
		return statusCode;
	}



	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}



	public String getValidationWithNotes() {
		return validationWithNotes;
	}



	public void setValidationWithNotes(String validationWithNotes) {
		this.validationWithNotes = validationWithNotes;
	}



	public String getStatusMessage() {
		return statusMessage;
	}



	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}



	public String getAlertLevel() {
		return alertLevel;
	}



	public void setAlertLevel(String alertLevel) {
		this.alertLevel = alertLevel;
	}



	public String getComplianceId() {
		return complianceId;
	}



	public void setComplianceId(String complianceId) {
		this.complianceId = complianceId;
	}



	public String getCompianceName() {
		return compianceName;
	}



	public void setCompianceName(String compianceName) {
		this.compianceName = compianceName;
	}



	public String getComplianceDescription() {
		return complianceDescription;
	}



	public void setComplianceDescription(String complianceDescription) {
		this.complianceDescription = complianceDescription;
	}



	public String getQryText() {
		return qryText;
	}



	public void setQryText(String qryText) {
		this.qryText = qryText;
	}



	public String getItemId() {
		return itemId;
	}



	public void setItemId(String itemId) {
		this.itemId = itemId;
	}



	public String getItemType() {
		return itemType;
	}



	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	public String getTargetId() {
		return targetId;
	}



	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}



	public String getTripId() {
		return tripId;
	}



	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

}
