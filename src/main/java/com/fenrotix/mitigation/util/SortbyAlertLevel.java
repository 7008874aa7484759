/*
 * Sorts ComplianceAlerts by alert level, highest first. Each level is parsed from its string, so a
 * level that is null or not an integer makes compare throw NumberFormatException.
 */
package com.fenrotix.mitigation.util;

import com.fenrotix.mitigation.beans.ComplianceAlerts;

import java.util.Comparator;

public class SortbyAlertLevel implements Comparator<ComplianceAlerts> {
	public int compare(ComplianceAlerts CA1, ComplianceAlerts CA2) {
		int ca1AlertLevel = Integer.parseInt((CA1.getAlertLevel())); 
		int ca2AlertLevel = Integer.parseInt((CA2.getAlertLevel()));
		
		return ca2AlertLevel - ca1AlertLevel;
	}
}
