/*
 * Public-field record for one stored text-box value: template, control and parent ids, the value,
 * audit users and dates, and a store id.
 */
package com.fenrotix.mitigation.beans;

public class WaTemplateTextBoxDetails {
	public String _creationUid;
	public String _creationDt;
	public String _updateUid;
	public String _updateDt;
	public String _active;
	public String _templateID;
	public String _parentId;
	public String _parentType;
	public String _value;
	public String _controlId;
	public String _guidTx;
	public String _storeId;

	public WaTemplateTextBoxDetails() {
	}
}
