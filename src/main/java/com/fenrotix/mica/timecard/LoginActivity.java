/*
 * Login screen: collects a user name and password, checks that neither is empty, and passes both
 * plus the license field text to LoginServiceHandler.doLogin. The license field is hidden from the
 * start. Exit finishes the activity and ends the process.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrotix.mica.timecard.handlers.LoginServiceHandler;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

public class LoginActivity extends Activity implements View.OnClickListener {
	public EditText _efUid = null;
	public EditText _efPass = null;
	public EditText _efLic=null;
	public Button _btnLogin = null;
	public Button _btnExit = null;
	/**
	 * Created once in onCreate and created again on each valid login click.
	 */
	LoginServiceHandler _handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		_efUid = (EditText) findViewById(R.id.uid);
		_efPass = (EditText) findViewById(R.id.pass);
		_efLic=(EditText)findViewById(R.id.License);
		_btnLogin = (Button) findViewById(R.id.loginok);
		_btnExit = (Button) findViewById(R.id.logincancel);
		_handler = new LoginServiceHandler(this);
		_btnLogin.setOnClickListener(this);
		_btnExit.setOnClickListener(this);
		setTitle(getString(R.string.app_name) + "(User Authentication)");
		// The license field is hidden, but its current text is still sent with each login.
		_efLic.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		if (view == _btnExit) {
			finish();
			// System.exit(0) ends the whole process, not just this screen.
			System.exit(0);
		} else if (areEntriesGiven()) {
			// Each attempt gets a new handler, which replaces the previous one.
			_handler = new LoginServiceHandler(this);
			_handler.doLogin(_efUid.getText().toString(),
					_efPass.getText().toString(),_efLic.getText().toString());
		}
	}

	/**
	 * Checks the user name first, then the password, and reports only the first missing one. For
	 * example, when both are empty, only "User name is required" is shown.
	 */
	private boolean areEntriesGiven() {
		boolean ret = false;
		if (StringUtil.isEmpty(_efUid.getText().toString())) {
			showMessage("User name is required");
		} else if (StringUtil.isEmpty(_efPass.getText().toString())) {
			showMessage("Password is required");
		} else {
			ret = true;
		}
		return ret;
	}

	private void showMessage(String msg) {
		Utils.showToast(this, msg, Toast.LENGTH_LONG);
	}
}
