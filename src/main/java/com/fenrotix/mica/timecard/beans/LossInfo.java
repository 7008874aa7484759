/*
 * Plain holder for one loss record's values; every field is a public String, with no validation or
 * logic.
 */
package com.fenrotix.mica.timecard.beans;

public class LossInfo {
	public String _lossNm,_loosIdNb,_lossClaim,_lossAdd,
	_lossFran,_lossDt,_lossCnt,_lossCause,_lossAddCity,_lossAddState,_lossAddZip;
	public String _lossCntEmail;
    public String _lossPhType,_lossPhone,_lossPhExt;
    public String _lossAddCountry;
    public String _lossPriActcd;
    public String _lossAddType;
}
