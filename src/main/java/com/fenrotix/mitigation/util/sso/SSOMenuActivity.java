/*
 * Shows a list of user rows passed in through the launching intent, plus a button that signs out
 * through SSOAuthenticatorService2. The click creates the service and calls initialize(false), and
 * onSSOAppInitializationSuccess then calls signOut. On success, signOutSuccess shows a toast and
 * opens LoginActivity; on failure, signOutError only shows a toast.
 */
package com.fenrotix.mitigation.util.sso;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrotix.mitigation.LoginActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.exception.MsalException;

import java.util.ArrayList;

public class SSOMenuActivity extends Activity implements SSOInterface {

    /**
     * Assigned only by the button click, before initialize runs, and used later by
     * onSSOAppInitializationSuccess.
     */
    SSOAuthenticatorService2 service2;
    private LinearLayout _tlEqupRows;
    ArrayList<MICASSODataModel> dataModelArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_s_o_menu);



        Button b = (Button) findViewById(R.id.button16);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new service and replaces any earlier one.
                SSOMenuActivity.this.service2 = new SSOAuthenticatorService2(SSOMenuActivity.this, SSOMenuActivity.this);
                SSOMenuActivity.this.service2.initialize(false);

            }
        });


        // A missing BUNDLE extra makes getBundleExtra return null, and the resulting exception is
        // swallowed. The list then stays null, so no rows are drawn.
        try {
            Bundle bundle = getIntent().getBundleExtra("BUNDLE");
            dataModelArrayList = (ArrayList<MICASSODataModel>) bundle.getSerializable("SSOMODELLIST");
        } catch (Exception exp) {

        }

        _tlEqupRows = (LinearLayout) findViewById(R.id.TableLayout01);
        if (dataModelArrayList != null) {
            addDataRows();
        }

    }




    /**
     * Clears the container and inflates one row per model, showing each field through
     * StringUtil.toString.
     */
    private void addDataRows() {
        int index = 1;
        _tlEqupRows.removeAllViews();
        for (MICASSODataModel obj : dataModelArrayList) {
            LinearLayout row = null;
            LayoutInflater inflater = getLayoutInflater();
            row = (LinearLayout) inflater.inflate(R.layout.ssouserlinkrow, null);
            TextView tvName = (TextView) row.findViewById(R.id.name);
            TextView tvOrganazition = (TextView) row.findViewById(R.id.org);
            TextView tvDesignation = (TextView) row.findViewById(R.id.designation);
            TextView tvDepartment = (TextView) row.findViewById(R.id.department);
            tvName.setText(StringUtil.toString(obj.getName()));
            tvOrganazition.setText(StringUtil.toString(obj.getOrganization()));
            tvDesignation.setText(StringUtil.toString(obj.getDesignation()));
            tvDepartment.setText(StringUtil.toString(obj.getDepartment()));

            _tlEqupRows.addView(row);
            // index starts at 1, so the first row gets grid_repeater and the second gridrepeater0,
            // alternating from there.
            if (index % 2 == 0) {
                row.setBackground(getResources().getDrawable(R.drawable.gridrepeater0));
            } else {
                row.setBackground(getResources().getDrawable(R.drawable.grid_repeater));
            }
            index++;
        }

    }

    @Override
    public void signInSuccess(IAuthenticationResult authenticationResult) {

    }

    @Override
    public void signInError(Exception exception) {

    }

    @Override
    public void signInCancel() {

    }

    @Override
    public void signOutSuccess() {
        Utils.showToast(this, "Sign out Successful...");
        Utils.changeActivity(this, LoginActivity.class);
    }

    @Override
    public void signOutError(MsalException exception) {
        Utils.showToast(this, "Error in signout");
    }

    @Override
    public void onSSOAppInitializationError(MsalException exception) {

    }

    @Override
    public void onSSOAppInitializationSuccess(boolean isForSilentLogin) {
        service2.signOut();
    }
}
