package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import com.fenrotix.mitigation.R;

public class MyCustomView {
    private LinearLayout lnrLayout;
    private static MyCustomView myInstance;
    private final WeakReference<Activity> owner;

    private MyCustomView(Activity activity) {
        super();
        this.owner = new WeakReference<Activity>(activity);
        this.lnrLayout = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.customprlistview, null);
    }

    /**
     * One shared instance. The activity passed inflates the layout; later calls from the same
     * activity return that same layout, while a different activity gets a freshly inflated one.
     */
    public static MyCustomView getInstance(Activity actCxt) {
        if (myInstance == null || myInstance.owner.get() != actCxt) {
            myInstance = new MyCustomView(actCxt);

        }
        return myInstance;
    }

    public LinearLayout getInflatedLayout() {
        return this.lnrLayout;
    }

}
