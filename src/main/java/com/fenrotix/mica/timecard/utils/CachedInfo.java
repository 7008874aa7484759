package com.fenrotix.mica.timecard.utils;

import android.app.Activity;

import com.fenrotix.mica.timecard.beans.WorkOrderInfo;

import java.util.ArrayList;

public class CachedInfo
{
	public static WorkOrderInfo _cWorkOrder; // holds current workorder info.                          

	public static ArrayList<String> _selectedMembers; // holds selected members.   

	public static Activity _lastActivity;

	public static Activity _prevActivity; // holds previous activity.
	
	public static int _activemenuId; // holds activemenuid. 
	
	public static String _tCardLossId;

	public static String _jobId;

	public static String _fName;

	public static String _lName;

	public static String _ph;

	public static String _lossName;  //for holding loss names. 
	
	public static String _jobName;  //for holding job name.

	public static ArrayList<String> woNames;

}
