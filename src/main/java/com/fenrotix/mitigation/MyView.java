/*
 * Builds a tab indicator: a vertical, centered stack with a 32 dp icon above a text label, on a
 * selectable background. The icon is a state list that shows tab_indicator while selected and icon
 * otherwise while enabled. The selected state is listed first so it wins, and the owner only needs
 * to toggle the selection state.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrotix.mitigation.util.UIUtils;

public class MyView extends LinearLayout {

    private ImageView iv;
    private TextView tv;

    public MyView(Context context, int icon, int tab_indicator, String text, int color) {
        super(context);
        iv = new ImageView(context);
        StateListDrawable sdDefault = new StateListDrawable();
        sdDefault.addState(new int[]{android.R.attr.state_selected},
                getResources().getDrawable(tab_indicator));
        sdDefault.addState(new int[]{android.R.attr.state_enabled},
                getResources().getDrawable(icon));
        iv.setImageDrawable(sdDefault);
        // The cast needs the context to be an Activity; any other Context makes construction throw
        // ClassCastException.
        int size = UIUtils.getConvertDpToPx((Activity) context, 32);
        iv.setLayoutParams(new LayoutParams(size, size, 0F));
        setGravity(Gravity.CENTER);
        tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextAppearance(context,R.style.qmenu_text_style);
        tv.setTextColor(color);
        // Weight 1 lets the label take the space left after the fixed-size icon.
        tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1F));
        this.setOrientation(VERTICAL);
        this.addView(iv);
        this.addView(tv);
        setBackgroundDrawable(getResources().getDrawable(R.layout.selecttabbackground));
    }
}
