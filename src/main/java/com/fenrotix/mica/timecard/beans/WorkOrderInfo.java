/*
 * Plain holder of one work order's values, each a public String with no logic.
 */
package com.fenrotix.mica.timecard.beans;

	public class WorkOrderInfo {
		public String _woNm, _woIdNb, _woMat, _woLbr, _tCatNm, _woDrv, _joIdNb;
	}
