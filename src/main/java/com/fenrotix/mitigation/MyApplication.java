package com.fenrotix.mitigation;

import android.app.Application;
import android.content.Context;

/**
 * The application object; keeps the application context for the helpers that run without an
 * Activity at hand (DBInitializer, PermissionUtils, DownloadNotifierService).
 */
public class MyApplication extends Application {

	private static Context _context;

	@Override
	public void onCreate() {
		super.onCreate();
		_context = getApplicationContext();
	}

	public static Context getContext() {
		return _context;
	}
}
