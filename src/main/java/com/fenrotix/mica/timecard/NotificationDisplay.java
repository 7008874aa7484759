package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Opened from the "New workorders received" notification (WoNotificationManager); shows the
 * image whose resource id comes in the extra "moodimg".
 */
public class NotificationDisplay extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setImageResource(getIntent().getIntExtra("moodimg", 0));
		setContentView(image);
	}
}
