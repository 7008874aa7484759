/*
 * Plain holder for an activity type's code, description, update date and active flag, all strings
 * stored and returned unchanged by the underscore-named accessors.
 */
package com.fenrotix.mitigation.beans;

public class ActivityTypes 
{
	private String _actCd;
	private String _actDesc;
	private String _updateDt;
    private String _active;

	public String get_actCd() 
	{
		return _actCd;
	}

	public void set_actCd(String cd)
	{
		_actCd = cd;
	}

	public String get_actDesc() 
	{
		return _actDesc;
	}

	public void set_actDesc(String desc) 
	{
		_actDesc = desc;
	}

	public String get_updateDt() 
	{
		return _updateDt;
	}

	public void set_updateDt(String dt)
	{
		_updateDt = dt;
	}

    public String get_active() {
        return _active;
    }

    public void set_active(String in) {
        _active = in;
    }

}
