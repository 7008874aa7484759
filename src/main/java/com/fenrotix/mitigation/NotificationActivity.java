/*
 * Shows a one-button info dialog for the text in the "Message" extra and closes itself when Ok is
 * pressed. Text mentioning an exception is wrapped in an export-failure message. Text containing
 * FAILED is run through ParsingUtil, and the raw text is kept if parsing throws.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

public class NotificationActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With an empty message no dialog is shown, and the activity stays open with no content.
        String msg = getIntent().getExtras().getString("Message");
        if (!StringUtil.isEmpty(msg)) {
            showMessage(msg);
        }
    }

    private void showMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Info");
        // Both checks ignore letter case, and the EXCEPTION case wins when both words appear.
        if (StringUtil.toString(msg).toUpperCase().contains("EXCEPTION")) {
            msg = "Export failed due to " + msg + "  ." + "Please retry after some times.\n";
        } else if (msg.toUpperCase().contains("FAILED")) {
            try {
                msg = ParsingUtil.parseMessageResponse(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }
}
