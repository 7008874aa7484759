/*
 * Shows the signed-in supervisor's name and franchise, read once from the static SupervisorInfo
 * fields when the screen is created, and goes to HomeActivity when the close image or the device
 * back key is pressed.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Utils;

/**
 * Page will show the current login information
 *
 */
public class AboutMeActivity extends Activity {

    private ImageView _ivBack;
    private TextView _tvUNmae;
    private TextView _tvFran;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutme);

        _ivBack = (ImageView)findViewById(R.id.imageViewClose);
        _ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Utils.changeActivity(AboutMeActivity.this, HomeActivity.class);
            }
        });

        _tvUNmae = (TextView) findViewById(R.id.TxtUid);
        _tvFran = (TextView) findViewById(R.id.TxtFran);
        // The values are copied here only, so later changes to SupervisorInfo do not appear until
        // the activity is created again.
        _tvUNmae.setText(SupervisorInfo.supervisor_name);
        _tvFran.setText(SupervisorInfo.supervisor_franchise);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean val = false;
        // Back switches to HomeActivity and returns true, so the default back handling does not
        // also run; every other key goes to the framework.
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	Utils.changeActivity(AboutMeActivity.this, HomeActivity.class);
        	val = true;
        }else
        	val = super.onKeyDown(keyCode, event);
        return val;
    }
}
