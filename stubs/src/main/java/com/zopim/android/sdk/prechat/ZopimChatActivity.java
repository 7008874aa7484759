// Stand-in for the Zopim chat SDK's com.zopim.android.sdk.prechat.ZopimChatActivity; the chat service is
// not rebuilt, so the screen only says so.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ZopimChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText("Chat is not available.");
        setContentView(message);
    }
}
