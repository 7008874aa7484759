/*
 * Mutable holder for one signature log entry. It is keyed by loss, template and signature ids and
 * also carries an email id, an uploader note and a group id. All six fields are strings, set and
 * read without checks.
 */
package com.fenrotix.mitigation.beans;

public class WorkAuthSigLog {

	private String lossId;
	private String templateId;
	private String signatureId;
	private String emailId;
	private String uploaderNote;
	private String groupId;

	public String getLossId() {
		return lossId;
	}

	public void setLossId(String lossId) {
		this.lossId = lossId;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getSignatureId() {
		return signatureId;
	}

	public void setSignatureId(String signatureId) {
		this.signatureId = signatureId;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getUploaderNote() {
		return uploaderNote;
	}

	public void setUploaderNote(String uploaderNote) {
		this.uploaderNote = uploaderNote;
	}

	/**
	 * groupId follows the same plain pattern, with no checks on what is set.
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public String getGroupId() {
		return groupId;
	}
}
