package com.fenrotix.mitigation.windowmanager;

import android.app.Activity;
import android.view.Window;

public class WindowManager {

    /**
     * Must run before the activity sets its content view, because Android rejects window features
     * requested after that.
     */
    public static void windowNoTitleFeature(Activity activity) {
       activity.requestWindowFeature(Window.FEATURE_NO_TITLE); //Removes the title bar from the activity
    }

}
