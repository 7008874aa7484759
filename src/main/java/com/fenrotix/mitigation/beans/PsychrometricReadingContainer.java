/*
 * Base holder for a psychrometric reading row that keeps its activity, a display-metrics snapshot
 * and a reading time in 24-hour text. The constructor stores the activity and refreshes the static
 * metrics, which every instance and both static width helpers then read, so the most recently
 * constructed instance decides the orientation they all see. The layout, populate, save and dirty
 * methods here are empty or return fixed defaults.
 */
package com.fenrotix.mitigation.beans;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.fenrotix.mitigation.customswitch.SwitchButton;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.UIUtils;

import java.util.Date;

public class PsychrometricReadingContainer
{

	private Activity _currentActivity;
	/**
	 * Static and shared by all instances; it stays null until a constructor has run, so that must
	 * happen before the orientation or width helpers are called.
	 */
	private static DisplayMetrics _metricsControl;

	String _readingTime;
	TableRow _header;

	public PsychrometricReadingContainer(Activity currentActivity, View baseView)
	{
		setCurrentActivity(currentActivity);
		setMetricsControl(currentActivity);
	}

	public void setCurrentActivity(Activity currentActivity)
	{
		_currentActivity = currentActivity;
	}

	public Activity CurrentActivity()
	{
		return _currentActivity;
	}

	protected static DisplayMetrics MetricsControl()
	{
		return _metricsControl;
	}

	protected static void setMetricsControl(Activity currentActivity)
	{
		try
		{
			// On failure the exception is only printed, and the previous metrics are kept.
			_metricsControl = UIUtils.getDisplayMetrics(currentActivity);
		}
		catch (Exception er)
		{
			er.printStackTrace();
		}
	}

	public TableRow Header()
	{
		return _header;
	}

	public void populateLayouts()
	{

	}

	public void loadLayouts(LinearLayout parentContainer, boolean isAddReading)
	{
		// implement where used.
	}

	protected String getReplaceString(String valueIfLandscapeMode, String valueIfPortraitMode)
	{
		// A width equal to the height counts as portrait: 1280x800 returns the landscape value and
		// 800x800 the portrait one.
		if (MetricsControl().widthPixels > MetricsControl().heightPixels)
			return valueIfLandscapeMode;
		else
			return valueIfPortraitMode;
	}

	public static int getWidthVal(int baseSize, int colSize, boolean isOnlyHeader, int divisionValue)
	{
		// A header-only column passes its size negated.
		return MoisturetureReadingLayoutContainer.getWidthVal(baseSize, (isOnlyHeader) ? (colSize * -1) : colSize, divisionValue);
	}

	// div value can be used if want to set sum of sizes more than 100.
	public static int getWidthVal(int baseWidth, int newSize, int divisionValue)
	{
		// first take 1/3 row size in portrait mode, then add base width to get
		// correct result.
		newSize = ((MetricsControl().widthPixels > MetricsControl().heightPixels) ? newSize : (newSize / 3));
		// Example: base 100, size 30 and division 2 give (30+100)/2 = 65 in landscape and
		// (10+100)/2 = 55 in portrait. Integer division truncates, and a division value of 0
		// throws ArithmeticException.
		newSize += baseWidth;
		return newSize / divisionValue;
	}

	public void populate(int index)
	{

	}

	// loading layout appropriate as per screen resolution
	public void resetLayout(boolean isForAddReading)
	{

	}

	public boolean save(String guid, String shared)
	{
		return true;
	}

	public void setTime(String readingTime)
	{
		Date dtime = DateUtil.convertToDate(readingTime);
		// The given text is parsed to a Date and stored reformatted, not as passed.
		readingTime = DateUtil.formatTo24Hours(dtime);
		_readingTime = readingTime;
	}

	public String getTime()
	{
		return _readingTime;
	}

	public boolean Dirty()
	{
		return false;// implement where used.
	}

	public void setChamberName(String str)
	{
		// implement where used.
	}

	SwitchButton _swButton;

	public SwitchButton mySwitch()
	{
		return _swButton;
	}

}
