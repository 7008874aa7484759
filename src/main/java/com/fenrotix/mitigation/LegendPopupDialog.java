/*
 * Shows a dialog titled Legends whose content view is the layout resource passed as the second
 * constructor argument, closed by its Done button.
 */
package com.fenrotix.mitigation;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

public class LegendPopupDialog extends Dialog {

	private Button _btnDone;

	public LegendPopupDialog(Context context, int theme) {
		super(context);
		setContentView(theme);
		setTitle("Legends");
		_btnDone = (Button) findViewById(R.id.ButtonDone);
		_btnDone.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				LegendPopupDialog.this.dismiss();
			}
		});
	}

}
