package com.fenrotix.mitigation;

import android.app.Activity;
import android.os.Bundle;

import com.fenrotix.mitigation.ui.DocumetListPopup;

/**
 * Opened from the loss-sync notification: lists the updated losses to download. The popup
 * finishes this screen when it is cancelled or the download ends.
 */
public class UpdatedLossSelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blankscreen);
        new DocumetListPopup(this).show();
    }
}
