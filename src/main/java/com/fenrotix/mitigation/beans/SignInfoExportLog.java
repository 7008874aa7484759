/*
 * Holds one export log entry: the loss id, its own GUID and the XML payload as a single string,
 * with no parsing or checks.
 */
package com.fenrotix.mitigation.beans;

public class SignInfoExportLog {

	private String lossId;
	private String guidTx;
	/**
	 * The whole XML document is kept as text; nothing here validates it.
	 */
	private String xmlData;
	public String getLossId() {
		return lossId;
	}
	public void setLossId(String lossId) {
		this.lossId = lossId;
	}
	public String getGuidTx() {
		return guidTx;
	}
	public void setGuidTx(String guidTx) {
		this.guidTx = guidTx;
	}
	public String getXmlData() {
		return xmlData;
	}
	public void setXmlData(String xmlData) {
		this.xmlData = xmlData;
	}
	
}
