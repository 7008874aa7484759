/*
 * Holds a shared static alarm message plus per-instance time fields and a Gregorian calendar, with
 * no methods.
 */
package com.fenrotix.mica.timecard.handlers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmHandler {
	public static String alarmMessage = null;
	int hour, minute, second,mEtime,mStime;
	Calendar calendar = new GregorianCalendar();
	ArrayList<String> mTime;
	String cTime;
}
