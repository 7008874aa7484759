/*
 * Holds eleven public String fields, _affectedValue, _demolitionValue and _active among them, so
 * every value is carried as text and starts null.
 */
package com.fenrotix.mitigation.beans;

public class TrackingItemDetails
{

	public String _uniqueId;
	public String _parentId;
	public String _projectId;
	public String _itemName;
	public String _parentType;
	public String _itemType;
	public String _affectedValue;
	public String _demolitionValue;
	public String _creation_user_Id;
	public String _creation_dt;
	public String _active;

}
