package com.fenrotix.mica.timecard.utils;

import android.content.ContentValues;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.fenrotix.mica.timecard.beans.GpsPolicy;
import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.data.DBInitializer;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class LocationHandler implements LocationListener
{
	public static ArrayList _dayNames = null;

	public int[] weekDays = { 1, 1, 1, 1, 1, 1, 1 }; // all value enabled 

	public int trackStartTime = 0; // in minutes corresponding to 12:00 AM

	public int trackEndTime = 1440; // in minutes corresponding to end of day

	@Override
	public void onLocationChanged(Location location)
	{
		if ((location != null) && (!isGpsDisabled()))
		{
			try
			{
				exportLocationInfo(location);
			} catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	private boolean isGpsDisabled()
	{
		return false;
	}

	private void exportLocationInfo(Location loc)
	{
		String[][] paramValues = new String[3][2];
		paramValues[0][0] = "header";
		paramValues[0][1] = getHeader(SupervisorInfo.supervisor_name, SupervisorInfo.supervisor_password, "");
		paramValues[1][0] = "body";
		paramValues[1][1] = StringUtils.getXmlForGpsExport("" + loc.getLongitude(), "" + loc.getLatitude(),
				StringUtils.getCurrentTimeAsString());
		paramValues[2][0] = "footer";
		paramValues[2][1] = "101";
		final String xml = getQueryStringForGetRequest(paramValues);
		final String guid = StringUtils.getGuid();
		if (_dayNames == null)
		{
			_dayNames = new ArrayList();
			int len = Constants.DAY_NAMES.length;
			for (int x = 0; x < len; x++)
			{
				_dayNames.add(Constants.DAY_NAMES[x]);
			}
		}
		if (isGpsTrackingEnabled())
		{
			try
			{
				DBHelper dh = DBInitializer.getDbHelper();
				ContentValues cv = new ContentValues();
				cv.put("XMLDATA", xml);
				cv.put("GUID", guid);
				cv.put("TIMESTAMP", StringUtils.getCurrentMillis());
				dh.insertRow("OUTGOINGQUEUE", cv);
			} catch (Throwable e)
			{
			}
		}
	}

	private boolean isGpsTrackingEnabled()
	{
		boolean bReturn = true;
		if (GenericDAO.isUserActive())
		{
			bReturn = true;
		} else if (!GenericDAO.isUserActive())
		{
			GpsPolicy gpsPolicy = GenericDAO.getGpsPolicy();
			String disabled;
			if (gpsPolicy != null)
			{
				disabled = GpsPolicy.disabled;
				if (StringUtil.isEmpty(disabled))
				{
					bReturn = true;
				} else
				{
					// "0" means tracking is on, as GpsFreqActivity shows it
					bReturn = "0".equalsIgnoreCase(disabled);
				}
			} else
			{
				bReturn = true;
			}
		} else if (!checkWeekdayTracking())
		{ //if weekday tracking not set 
			bReturn = false;
		} else if (!isHoursWithinRange())
		{ //not during working time range
			bReturn = false;
		}
		return bReturn;
	}

	private boolean isHoursWithinRange()
	{
		boolean bReturn = false;
		GpsPolicy gpsPolicy = GenericDAO.getGpsPolicy();
		if (gpsPolicy != null)
		{
			if (!StringUtil.isEmpty(GpsPolicy.s_time))
			{ //if start time is empty take 12:00:am
				trackStartTime = getGivenTimeInMinues(GpsPolicy.s_time);
			}
			if (!StringUtil.isEmpty(GpsPolicy.end_time))
			{ //if end time is empty take end of day
				trackEndTime = getGivenTimeInMinues(GpsPolicy.end_time);
			}

		}
		int currentTimeInMin = getCurrentTimeInMinutes();
		if (currentTimeInMin >= trackStartTime && currentTimeInMin <= trackEndTime)
		{
			bReturn = true;
		}
		return bReturn;
	}

	private int getCurrentTimeInMinutes()
	{
		Calendar cal = Calendar.getInstance();
		int current = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
		return current;
	}

	/**
	 * 
	 * @param givenTime
	 *            time in hh:mm format
	 * @return time in minutes.
	 */

	public int getGivenTimeInMinues(String givenTime)
	{
		String hrs = givenTime.substring(0, 2);
		int sepPos = givenTime.indexOf(":");
		String mns = givenTime.substring(sepPos + 1, 5);
		int time = (Integer.parseInt(hrs) * 60) + Integer.parseInt(mns);
		return time;
	}

	private boolean checkWeekdayTracking()
	{
		boolean bReturn = true;
		Calendar cal = Calendar.getInstance();
		int today = cal.get(Calendar.DAY_OF_WEEK);
		if (today == 1)
		{ //sunday 
			if (weekDays[0] == 0)
			{
				bReturn = false;
			}
		} else if (today == 2)
		{
			if (weekDays[1] == 0)
			{
				bReturn = false;
			}
		} else if (today == 3)
		{
			if (weekDays[2] == 0)
			{
				bReturn = false;
			}
		} else if (today == 4)
		{
			if (weekDays[3] == 0)
			{
				bReturn = false;
			}
		} else if (today == 5)
		{
			if (weekDays[4] == 0)
			{
				bReturn = false;
			}
		} else if (today == 6)
		{
			if (weekDays[5] == 0)
			{
				bReturn = false;
			}
		} else if (today == 7)
		{
			if (weekDays[6] == 0)
			{
				bReturn = false;
			}
		}
		return bReturn;
	}

	String getHeader(String uid, String pass, String licKey)
	{
		String url = StringUtils.getHeaderXml("GPS", SupervisorInfo.supervisor_name, SupervisorInfo.supervisor_password);
		return url;
	}

	private String getQueryStringForGetRequest(String[][] paramNameValues)
	{
		StringBuffer sb = new StringBuffer();

		for (String[] s : paramNameValues)
		{
			sb.append(s[0]);
			sb.append("=");
			sb.append(s[1]);
			sb.append("&");
		}

		String qryStr = sb.toString();

		qryStr = qryStr.substring(0, qryStr.length() - 1);
		return qryStr;
	}
}
