package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.widget.LinearLayout;

import com.fenrotix.mitigation.R;

public class MyCustomView {
    private LinearLayout lnrLayout;
    private static MyCustomView myInstance;

    private MyCustomView(Activity activity) {
        super();
        this.lnrLayout = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.customprlistview, null);
    }

    /**
     * One shared instance. The first activity passed inflates the layout; later calls ignore the
     * argument and return that same layout.
     */
    public static MyCustomView getInstance(Activity actCxt) {
        if (myInstance == null) {
            myInstance = new MyCustomView(actCxt);

        }
        return myInstance;
    }

    public LinearLayout getInflatedLayout() {
        return this.lnrLayout;
    }

}
