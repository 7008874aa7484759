/*
 * Plain holder of three String identifiers with getters and setters.
 */
package com.fenrotix.mitigation.beans;

public class DefaultPriceList
{
	private String _franPrlIdNb;
	private String _guidTx;
	private String _parentIdTx;

	/**
	 * Accessor names keep the field's leading underscore, as in get_franPrlIdNb. Code that matches
	 * properties by name must use that form.
	 */
	public String get_franPrlIdNb()
	{
		return _franPrlIdNb;
	}

	public void set_franPrlIdNb(String _franPrlIdNb)
	{
		this._franPrlIdNb = _franPrlIdNb;
	}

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

}
