/*
 * Checks on a timer whether the supervisor's access token has expired and, when it has, switches
 * the activity to the token-expired screen on the UI thread. Each run reads the expiry time for
 * SupervisorInfo.supervisor_id and compares it with the current time. A flag stored under
 * EXPIRY_POPUP_KEY is set to "1" after the switch, so later runs that still find the token expired
 * do nothing.
 */
package com.fenrotix.mitigation;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

class LoginSessionQuickMenu extends TimerTask {

    QuickmenuTabActivity myApplication;

    LoginSessionQuickMenu(QuickmenuTabActivity myApplication) {
        this.myApplication = myApplication;
    }

    /**
     * synchronized makes overlapping calls on the same task run one after another.
     */
    public synchronized void run() {
        Date accessDate = null;
        // Any failure while reading or parsing the expiry string leaves accessDate null, which
        // skips the check for this run.
        try {
            String tokenTime = GenericDAO.getAccesTokenExpiryTime(SupervisorInfo.supervisor_id);
            // Uses the deprecated Date(String) parser, so the stored text must be in a format it
            // accepts.
            accessDate = new Date(tokenTime);
        } catch (Throwable e) {
        }

        try {
            if (null != accessDate) {
                Date currentDate = new Date(Calendar.getInstance().getTimeInMillis());
                boolean isExpired = currentDate.after(accessDate);
                if (isExpired) {
                    // The screen change and flag update are posted to the main thread because they
                    // touch the activity.
                    myApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // "0" means the expiry screen has not been shown yet; "1" means it has
                            String expiryPopupValue;
                            try {
                                expiryPopupValue = Utils.getKeyValue(Constants.EXPIRY_POPUP_KEY);
                                if (StringUtil.isEmpty(expiryPopupValue)) {
                                    expiryPopupValue = "0";
                                }
                            } catch (Throwable e) {
                                expiryPopupValue = "0";
                            }

                            // A missing, empty or unreadable flag counts as "0", so the screen is
                            // shown.
                            if ("0".equalsIgnoreCase(expiryPopupValue)) {
                                Utils.changeActivity(myApplication, TokenExpiredActivity.class);
                                // The flag is written after the screen change, so it is not marked
                                // as shown if changeActivity throws.
                                Utils.setKeyValue(Constants.EXPIRY_POPUP_KEY, "1");
                            }
                        }
                    });
                }
            }

        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
