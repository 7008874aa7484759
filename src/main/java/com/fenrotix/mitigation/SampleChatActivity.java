package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zopim.android.sdk.prechat.ZopimChatActivity;

/**
 * Opens the Zopim support chat. Callers pass the action "zopim.action.RESUME_CHAT" once a chat
 * was started, so the running chat is shown again.
 */
public class SampleChatActivity extends Activity {

    /** Set once a chat is opened; cleared when the application exits. */
    public static boolean chatStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatStarted = true;
        startActivity(new Intent(this, ZopimChatActivity.class).setAction(getIntent().getAction()));
        finish();
    }
}
