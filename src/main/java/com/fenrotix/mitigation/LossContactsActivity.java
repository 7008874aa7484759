/*
 * Shows the losscontacts layout and does nothing else.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.os.Bundle;

public class LossContactsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.losscontacts);

	}
}
