package com.fenrotix.mitigation;

import android.app.Activity;

/** Base of the finger-drawing screens (DrawActivity). */
public class GraphicsActivity extends Activity {
}
