/*
 * Fragment that asks the user to confirm deleting local data. OK clears a cached value, clears
 * notifications, wipes the database and, for SSO users, starts a sign-out; Cancel switches the
 * host TabsFragmentActivity back to its first tab. Sign-out runs in two steps: ssoSignOut creates
 * and initializes SSOAuthenticatorService3 with this fragment as its SSOInterface, and
 * onSSOAppInitializationSuccess then calls signOut on it.
 */
package com.fenrotix.mitigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBWiper;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.sso.SSOAuthenticatorService3;
import com.fenrotix.mitigation.util.sso.SSOInterface;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

public class DelCredsActivity extends Fragment implements SSOInterface {
	private Button _btnOk, _btnCancel;
	SSOAuthenticatorService3 autenticatorService;
	private ISingleAccountPublicClientApplication mSingleAccountApp;

	View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = inflater.inflate(R.layout.delcredsmodi, container, false);

		_btnOk = (Button) rootView.findViewById(R.id.BtnDelOk);
		_btnCancel = (Button) rootView.findViewById(R.id.BtnDelCan);

		_btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CachedInfo.tripWindowCloseGuids = null;
				// SSO status is read before wipeOffDatabase runs, so the answer comes from the
				// data present before the wipe.
				boolean isSSO = GenericDAO.isSSOUser(SupervisorInfo.supervisor_id);
				wipeOffDatabase();
				if (isSSO) {
					// Anything thrown while starting sign-out is swallowed, and by then the wipe
					// has already happened.
					try {
						ssoSignOut();
					} catch (Throwable e) {
					}
				}
			}
		});

		_btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host activity must be a TabsFragmentActivity, or the cast fails.
				TabsFragmentActivity activity = (TabsFragmentActivity) getActivity();
				activity.mTabHost.setCurrentTab(0);
			}
		});

		UIUtils.setActivityBackground(getActivity());
		return rootView;
	}

	private void ssoSignOut() {
		autenticatorService = new SSOAuthenticatorService3(getActivity(), this);
		autenticatorService.initialize(false);
	}

	private void wipeOffDatabase() {
		try {
			// Notification clearing has its own try block, so a failure there still lets the
			// database wipe run.
			Utils.clearAllNotifications(getActivity());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		DBWiper wiper = new DBWiper(getActivity());
		wiper.wipeOffDatabase();
	}

	@Override
	public void onSSOAppInitializationSuccess(boolean signinSilent) {
		autenticatorService.signOut();

	}

	@Override
	public void onSSOAppInitializationError(MsalException exception) {

	}

	@Override
	public void signInSuccess(IAuthenticationResult result) {

	}

	@Override
	public void signInError(Exception exception) {

	}

	@Override
	public void signInCancel() {

	}

	@Override
	public void signOutSuccess() {

	}

	@Override
	public void signOutError(MsalException exception) {

	}

}
