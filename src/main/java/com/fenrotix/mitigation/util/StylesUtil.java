/*
 * Static helpers that restyle a Button in place into one of five looks. Each helper sets a shared
 * text size, a text colour resource and a background drawable, all resolved through the given
 * Activity. Every call overwrites all three properties, so applying a second style fully replaces
 * the first.
 */
package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.widget.Button;

import com.fenrotix.mitigation.R;

public class StylesUtil {

    /**
     * This is the unit-less setTextSize(float) value, which the platform reads as scaled pixels.
     * The field is static and not final, so changing it affects every button styled afterwards.
     */
    private static float DEFAULT_TEXT_SIZE=22;

    public static void ApplyPrimaryButtonStyle(Activity activity,Button btn){
        btn.setTextSize(DEFAULT_TEXT_SIZE);
        btn.setTextColor(activity.getResources().getColor(R.color.white));
        btn.setBackground(activity.getDrawable(R.drawable.primary_button));
    }

    public static void ApplySecondaryButtonStyle(Activity activity,Button btn){
        btn.setTextSize(DEFAULT_TEXT_SIZE);
        btn.setTextColor(activity.getResources().getColor(R.color.white));
        btn.setBackground(activity.getDrawable(R.drawable.secondary_button));
    }

    public static void ApplyTertiaryButtonStyle(Activity activity, Button btn){
        btn.setTextSize(DEFAULT_TEXT_SIZE);
        btn.setTextColor(activity.getResources().getColor(R.color.tertiary_button_color));
        btn.setBackground(activity.getDrawable(R.drawable.tertiary_button));
    }

    /**
     * This changes only how the button looks. It never calls setEnabled, so the button still takes
     * clicks unless the caller disables it.
     */
    public static void ApplyDisabledButtonStyle(Activity activity, Button btn){
        btn.setTextSize(DEFAULT_TEXT_SIZE);
        btn.setTextColor(activity.getResources().getColor(R.color.disabled_text_color));
        btn.setBackground(activity.getDrawable(R.drawable.disabled_button));
    }

    public static void ApplyDisabledTertiaryButtonStyle(Activity activity, Button btn){
        btn.setTextSize(DEFAULT_TEXT_SIZE);
        btn.setTextColor(activity.getResources().getColor(R.color.disabled_text_color));
        btn.setBackground(activity.getDrawable(R.drawable.disabled_tertiary_button));
    }

}
