package com.fenrotix.mica.timecard.utils;

import android.app.Activity;
import android.util.Log;

import java.util.TimerTask;

public class AutoSyncProcessor extends TimerTask
{

	private Activity _act;

	public AutoSyncProcessor(Activity act)
	{
		_act = act;
	}

	@Override
	public void run()
	{
		Log.i("msg", "Auto sync is running");
		try
		{
			OutgoingQueueProcessor oqProcessor = new OutgoingQueueProcessor(_act);
			oqProcessor.processOutgoingMessage();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
