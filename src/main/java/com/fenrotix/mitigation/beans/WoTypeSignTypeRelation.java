/*
 * Holds nine public String fields, including _woTypeGuid, _signTypeGuid and creation and update
 * pairs, all kept as text and null until set.
 */
package com.fenrotix.mitigation.beans;

public class WoTypeSignTypeRelation {

	public String _woTpeSignTypeIdNb;
	public String _woTypeGuid;
	public String _signTypeGuid;
	public String _active;
	public String _creation_user_id;
	public String _creation_dt;
	public String _update_user_id;
	public String _update_dt;
	public String _guid_tx;

}
