/*
 * Holds one meter record as six Strings: the _guidTx and _parentIdTx identifiers, the creating
 * user and date, the current reading and an active flag.
 */
package com.fenrotix.mitigation.beans;

public class DehuMeter
{
	private String _guidTx;
	private String _parentIdTx;
	private String _creationUserId;
	private String _creationUserDt;
	/**
	 * The reading is kept as a String, so callers must parse it before doing arithmetic. They must
	 * also handle null or non-numeric text themselves.
	 */
	private String _currentReading;
	/**
	 * The flag is a String rather than a boolean. No set of values is enforced here, so its
	 * meaning comes from whoever fills it.
	 */
	private String _active;

	public String get_guidTx()
	{
		return _guidTx;
	}

	public void set_guidTx(String _guidTx)
	{
		this._guidTx = _guidTx;
	}

	public String get_parentIdTx()
	{
		return _parentIdTx;
	}

	public void set_parentIdTx(String _parentIdTx)
	{
		this._parentIdTx = _parentIdTx;
	}

	public String get_creationUserId()
	{
		return _creationUserId;
	}

	public void set_creationUserId(String _creationUserId)
	{
		this._creationUserId = _creationUserId;
	}

	public String get_creationUserDt()
	{
		return _creationUserDt;
	}

	public void set_creationUserDt(String _creationUserDt)
	{
		this._creationUserDt = _creationUserDt;
	}

	public String get_currentReading()
	{
		return _currentReading;
	}

	public void set_currentReading(String _currentReading)
	{
		this._currentReading = _currentReading;
	}

	public String get_active()
	{
		return _active;
	}

	public void set_active(String _active)
	{
		this._active = _active;
	}

}
