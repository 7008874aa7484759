/*
 * Static helpers that return the current time in epoch milliseconds and a random UUID string.
 */
package com.fenrotix.mitigation.util.string;

import java.util.Calendar;
import java.util.UUID;

public class StringUtils {
	
	public static long getCurrentMillis(){
		return Calendar.getInstance().getTimeInMillis();
	}
	

	public static String getGuid(){
     return UUID.randomUUID().toString();
	}
	
}
