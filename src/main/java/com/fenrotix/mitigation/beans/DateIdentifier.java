/*
 * Two constants that tag which kind of date a DatesInfo value carries.
 */
package com.fenrotix.mitigation.beans;

public enum DateIdentifier
{

	AddedDate, CapturedDate;

}
