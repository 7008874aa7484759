package com.fenrotix.mitigation.ui;

/**
 * Ends the app's process.
 */
public class UIHelper {

	/**
	 * killSafely runs pending finalizers and exits the VM; otherwise the process is killed
	 * outright.
	 */
	public static void killApp(boolean killSafely) {
		if (killSafely) {
			System.runFinalization();
			System.exit(0);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
