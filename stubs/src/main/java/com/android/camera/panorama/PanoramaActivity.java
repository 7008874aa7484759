// Stand-in for the camera app's com.android.camera.panorama.PanoramaActivity; panorama capture is not
// rebuilt, so the screen closes at once and no picture is added.
package com.android.camera.panorama;

import android.app.Activity;
import android.os.Bundle;

public class PanoramaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
