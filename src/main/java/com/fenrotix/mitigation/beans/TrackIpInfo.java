/*
 * A plain holder with four public String fields and no methods.
 */
package com.fenrotix.mitigation.beans;

public class TrackIpInfo {
	public String IP;
	public String Time;
	public String UA;
	public String Country;
}
