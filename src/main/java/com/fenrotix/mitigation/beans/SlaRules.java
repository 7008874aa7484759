package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Holds one SLA rule and the result of checking it. Most setters pass input through
 * StringUtil.toString, but ruleId and canOverride are stored exactly as given.
 */
public class SlaRules {

	private String paramVal1,paramVal2,value,noteReqired,message,type1,type2,code;
	
	private String projectId;
	private boolean isValid;
	private String ruleId;
	private String canOverride;
	
	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	public String getParamVal1() {
		return paramVal1;
	}

	public void setParamVal1(String paramVal1) {
		this.paramVal1 = StringUtil.toString(paramVal1);
	}

	
	
	public String getParamVal2() {
		return paramVal2;
	}

	public void setParamVal2(String paramVal2) {
		this.paramVal2 = StringUtil.toString(paramVal2);
	}

	

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = StringUtil.toString(projectId);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = StringUtil.toString(code);
	}

	public String getType1() {
		return type1;
	}

	public void setType1(String type1) {
		this.type1 = StringUtil.toString(type1);
	}

	public String getType2() {
		return type2;
	}

	public void setType2(String type2) {
		this.type2 = StringUtil.toString(type2);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		String _value = StringUtil.toString(value);
		
		// An empty value is stored as "0", which both validators read as no limit.
		if(StringUtil.isEmpty(_value))
		    this.value = "0";
		else
			this.value = _value;	
		
	}

	public String getNoteReqired() {
		return noteReqired;
	}

	public void setNoteReqired(String noteReqired) {
		this.noteReqired = StringUtil.toString(noteReqired);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = StringUtil.toString(message);
	}


	/**
	 * Marks the rule invalid when the two dates are more than value minutes apart, in either
	 * order. Example: 10:00 and 11:30 are 90 minutes apart, so "60" fails and "90" passes.
	 */
	public void validateTwoDateRange(){
		if(StringUtil.isEmpty(getParamVal1()) || StringUtil.isEmpty(getParamVal2())){
			//if one of dates is not set, do not validate.
			 setValid(true);
		}else{
			long interval;

			if ("0".equalsIgnoreCase(getValue())) {	//If interval is  0 , then do not validate.
				setValid(true);				
			} else {
				Date date1 = DateUtil.convertToDate(getParamVal1());
				Date date2 = DateUtil.convertToDate(getParamVal2());

				long milDiff = date1.getTime() - date2.getTime();
				// Abs makes the order of the two dates irrelevant. The minute count is truncated,
				// so 119 seconds counts as 1 minute.
				interval = Math.abs(TimeUnit.MILLISECONDS.toMinutes(milDiff));

				if (interval > Long.parseLong(getValue()))
					setValid(false);
				else
					setValid(true);
			}
		}
	}
	/**
	 * Marks the rule invalid when more minutes than the rule value have passed since the given date.
	 * An empty date is treated as valid.
	 * @param datesVal the date to check
	 */
	public void validateOneDate(String datesVal){
	     if(StringUtil.isEmpty(datesVal)){
	    	 setValid(true);
	    	 return;
	     }
		Date date1 = DateUtil.convertToDate(datesVal);
		Calendar cal = Calendar.getInstance();
		// A date in the future gives a negative interval and so always passes.
		long milDiff = cal.getTimeInMillis() - date1.getTime();
		long interval = TimeUnit.MILLISECONDS.toMinutes(milDiff);

		// As in validateTwoDateRange, "0" (an empty value) means no limit.
		if(!StringUtil.isEmpty(value) && !"0".equalsIgnoreCase(value)){
			if (interval > Long.parseLong(value))
				setValid(false);
				else
				setValid(true);
		}else
			setValid(true);
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getRuleId() {
		return this.ruleId;
	}

	public String getCanOverride() {
		return canOverride;
	}

	public void setCanOverride(String canOverride) {
		this.canOverride = canOverride;
	}
	
}
