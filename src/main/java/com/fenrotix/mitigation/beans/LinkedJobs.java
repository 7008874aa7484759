/*
 * Holds four text values about a linked job, each with a getter and setter named after its field
 * exactly as spelled, such as getLinkeJobId and getiD.
 */
package com.fenrotix.mitigation.beans;

public class LinkedJobs {
	private String linkeJobId;
	private String linkedJobName;
	/**
	 * Separate from linkeJobId; the two are set independently.
	 */
	private String iD;
	private String linkedJobNumber;
	
	public String getLinkeJobId() {
		return linkeJobId;
	}
	
	public void setLinkeJobId(String linkeJobId) {
		this.linkeJobId = linkeJobId;
	}
	
	public String getLinkedJobName() {
		return linkedJobName;
	}
	
	public void setLinkedJobName(String linkedJobName) {
		this.linkedJobName = linkedJobName;
	}
	
	public String getiD() {
		return iD;
	}
	
	public void setiD(String iD) {
		this.iD = iD;
	}

	public String getLinkedJobNumber() {
		return linkedJobNumber;
	}

	public void setLinkedJobNumber(String linkedJobNumber) {
		this.linkedJobNumber = linkedJobNumber;
	}
	
}
