/*
 * A title-less dialog showing a progress layout with a caller-set title, a message line and a
 * public percentage label that callers write to directly.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.fenrotix.mitigation.R;

public class ProgressScreenDialog extends Dialog {
    private Activity _act;
    public TextView tvPerc;
    private TextView  _tvMsgText;

    public ProgressScreenDialog(Context context,String title) {
        super(context);
        // The context must be an Activity, or this cast throws; it is kept for runOnUiThread.
        _act = (Activity) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progresspopup);
        _tvMsgText=(TextView) findViewById(R.id.TextView01);
        tvPerc=(TextView) findViewById(R.id.textView1);
        TextView title1=(TextView) findViewById(R.id.textView16);
        title1.setText(title);
    }

    /**
     * Posts the change to the UI thread, so background work can call this.
     */
    public void setTitleMessage(final  String s){
        _act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _tvMsgText.setText(s);
            }
        });
    }
}
