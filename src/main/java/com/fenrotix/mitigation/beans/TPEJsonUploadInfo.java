/*
 * Carries one upload item as five String fields: equipment and site ids, a JSON body, a time stamp
 * and a guid. Each has a plain getter and setter that store the value unchanged.
 */
package com.fenrotix.mitigation.beans;

public class TPEJsonUploadInfo {
	
	private String euqipmentUniqueId;
	private String siteUniqueId;
	private String jsonBody;
	/**
	 * The time stamp's accessors are named gettStamp and settStamp, following this field name.
	 */
	private String tStamp;
	private String guidTx;
	
	public String getEuqipmentUniqueId() {
		return euqipmentUniqueId;
	}
	public void setEuqipmentUniqueId(String euqipmentUniqueId) {
		this.euqipmentUniqueId = euqipmentUniqueId;
	}
	public String getSiteUniqueId() {
		return siteUniqueId;
	}
	public void setSiteUniqueId(String siteUniqueId) {
		this.siteUniqueId = siteUniqueId;
	}
	public String getJsonBody() {
		return jsonBody;
	}
	public void setJsonBody(String jsonBody) {
		this.jsonBody = jsonBody;
	}
	public String gettStamp() {
		return tStamp;
	}
	public void settStamp(String tStamp) {
		this.tStamp = tStamp;
	}
	public String getGuidTx() {
		return guidTx;
	}
	public void setGuidTx(String guidTx) {
		this.guidTx = guidTx;
	}
	
	

}
