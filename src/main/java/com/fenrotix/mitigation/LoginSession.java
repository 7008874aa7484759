/*
 * Checks, on each timer run, whether the stored access-token expiry of the current supervisor has
 * passed. Once it has, it opens TokenExpiredActivity on the activity's UI thread, and a stored
 * popup flag keeps later runs from opening it again.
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

class LoginSession extends TimerTask {

    TabsFragmentActivity myApplication;

    LoginSession(TabsFragmentActivity myApplication) {
        this.myApplication = myApplication;
    }

    @Override
    public synchronized void run() {
        Date expDate = null;
        // The expiry is read as milliseconds since the epoch; if the read fails, expDate stays
        // null and nothing happens.
        try {
            expDate = new Date(
                    GenericDAO.getAccesTokenExpiryTime(SupervisorInfo.supervisor_id));
        } catch (Throwable e) {
        }

        try {

            Date currentDate = new Date(Calendar.getInstance()
                    .getTimeInMillis());
            if (expDate != null && currentDate.after(expDate)) {

                myApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The expiry screen is shown only once, tracked by the popup key
                        String isPopUpShown = "0";
                        try {
                            isPopUpShown = Utils
                                    .getKeyValue(Constants.EXPIRY_POPUP_KEY);
                        } catch (Throwable e) {
                        }

                        if (StringUtil.isEmpty(isPopUpShown)) {
                            isPopUpShown="0";
                        }

                        // A missing or "0" flag opens the screen, and setting the flag to "1"
                        // stops later runs from reopening it.
                        if ("0".equalsIgnoreCase(isPopUpShown)) {
                            Utils.changeActivity(myApplication,
                                    TokenExpiredActivity.class);
                            Utils.setKeyValue(
                                    Constants.EXPIRY_POPUP_KEY, "1");
                        }
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
