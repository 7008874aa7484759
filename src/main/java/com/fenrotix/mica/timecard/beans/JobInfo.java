/*
 * Plain holder for one job's values, each a public String with no logic.
 */
package com.fenrotix.mica.timecard.beans;

public class JobInfo {
	public String _lossIdNb,_jobIdNb,_jobNm,_jobStatus,_jobNote;

}
