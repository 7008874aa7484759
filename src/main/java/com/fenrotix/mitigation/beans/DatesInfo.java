/*
 * Pairs a DateIdentifier with a date kept as an unparsed String. No format is checked, so readers
 * must parse dateValue themselves.
 */
package com.fenrotix.mitigation.beans;

public class DatesInfo
{
	private DateIdentifier typeOfDate;
	private String dateValue;

	public DateIdentifier getTypeOfDate()
	{
		return typeOfDate;
	}

	public String getDateValue()
	{
		return dateValue;
	}

	public void setTypeOfDate(DateIdentifier typeOfDate)
	{
		this.typeOfDate = typeOfDate;
	}

	public void setDateValue(String dateValue)
	{
		this.dateValue = dateValue;
	}

}
