/*
 * Gates app start-up on runtime permissions, then starts the app's background work and installs
 * crash recovery. onCreate fills the request-code labels and either shows an "Error" message
 * passed in the launching intent or goes straight to startApp. startApp asks for one missing
 * permission at a time, and each answer comes back through onRequestPermissionsResult into
 * startApp again until launchApp runs. launchApp sets a default crash handler, which writes a log,
 * schedules this activity to relaunch with an "Error" extra and exits the process, so the next
 * onCreate shows that message first.
 */
package com.fenrotix.mitigation;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.LossExportService;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MicaMitigationActivity extends Activity {

    /**
     * Labels keyed by request code, read by showAlertToRetakePermission. It is static and refilled
     * on each onCreate, and put replaces the same seven keys, so the map never grows.
     */
    private static HashMap<Integer, String> friendlyNames = new HashMap<>();
    ProgressScreenDialog progressDialog = null;
    int retryCount = 0;
    Timer timer = new Timer();
    /**
     * Relaunch intent built in launchApp and fired by handleException; it stays null until
     * launchApp has run.
     */
    private PendingIntent _intent;
    /**
     * Static so that a later launch cancels the timer left by an earlier instance instead of
     * adding a second repeating lookup.
     */
    private static Timer ipTimer;
    public static NotificationManager _manager;
    /**
     * 1000 * 60 * 15 = 900,000 ms, so the lookup repeats every 15 minutes.
     */
    private static final long IP_TRACK_DURATION = 1000 * 60 * 15;

    /**
     * Each code is passed to requestPermissions, comes back in onRequestPermissionsResult to say
     * which permission was asked, and keys friendlyNames.
     */
    private static final int RC_CALL_PHONE = 1;
    private static final int RC_CAMERA = 2;
    private static final int RC_ACCESS_FINE_LOCATION = 3;
    private static final int RC_ACCESS_COARSE_LOCATION = 4;
    public static final int RC_READ_EXTERNAL_STORAGE = 5;
    public static final int RC_WRITE_EXTERNAL_STORAGE = 6;
    public static final int RC_RECORD_AUDIO = 7;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.blankscreen);
        // The program starts on a new loss: an Edit left open when the app was last closed does not carry over.
        CachedInfo.isEditLoss = false;
        populateFriendlyNames();
        String error = "";
        try {
            // On a normal launch there are no extras, so getExtras() returns null and the
            // exception is caught, leaving error empty.
            if (getIntent().getExtras().getString("Error") != null) {
                error = getIntent().getExtras().getString("Error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With an error message, the permission chain waits until the user presses Ok in the
        // alert.
        if (!StringUtil.isEmpty(error)) {
            try {
                showAlert(error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startApp();
        }
    }

    private void populateFriendlyNames() {
        friendlyNames.put(RC_CALL_PHONE, "Phone Call Permission");
        friendlyNames.put(RC_CAMERA, "Camera Access Permission");
        friendlyNames.put(RC_ACCESS_FINE_LOCATION, "Fine Location Access Permission");
        friendlyNames.put(RC_ACCESS_COARSE_LOCATION, "Coarse Location Access Permission");
        friendlyNames.put(RC_READ_EXTERNAL_STORAGE, "Read From Storage Permission");
        friendlyNames.put(RC_WRITE_EXTERNAL_STORAGE, "Write To Storage Permission");
        friendlyNames.put(RC_RECORD_AUDIO, "Record Audio Permission");
    }


    private void showAlert(String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(msg);
        alert.setPositiveButton("Ok", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startApp();
                    }
                });
        alert.show();
    }

    /**
     * The task runs at once (delay 0) and then every IP_TRACK_DURATION on the timer's own
     * background thread. The response is parsed only when it is non-empty. Every Throwable is
     * caught because an exception escaping a TimerTask would end the Timer thread and stop later
     * lookups.
     */
    private void startIpFetchService() {
        if (ipTimer != null) {
            ipTimer.cancel();
        }
        Timer timer = new Timer();
        ipTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    String ipInfo = HttpUtils.getHttpGetResponse("https://www.trackip.net/ip?json");
                    System.out.println(ipInfo);
                    if (!StringUtil.isEmpty(ipInfo)) {
                        Utils.parseTrackIpInfoJson(ipInfo);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, 0, IP_TRACK_DURATION);
    }

    private void launchApp() {
        // Replaces the handler for every thread in the process. The log is written before
        // handleException because that call ends the process.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread,
                                          Throwable exception) {
                writeExceptionLog(exception);
                MicaMitigationActivity.this.handleException(thread, exception);
            }
        });
        // Building a WebView can fail, for example without a WebView provider; the catch then
        // leaves CachedInfo.userAgent unchanged.
        try {
            CachedInfo.userAgent = new WebView(this).getSettings().getUserAgentString();
        } catch (Throwable t) {

        }
        startIpFetchService();
        // A copy of the launching intent plus the "Error" extra, which onCreate shows after the
        // crash relaunch. FLAG_IMMUTABLE states mutability, which Android 12 and later require for
        // every PendingIntent.
        _intent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(getIntent()).putExtra("Error", "Phone restarted the application due to some error occurred while performing the requested operation"), PendingIntent.FLAG_IMMUTABLE);
        // A fresh launch has no export running, so the shared flag is reset.
        LossExportService._isExporting = false;
        new DBInitializer(this).initializeDatabase();
    }

    private void startApp() {
        // API 22 and below grant permissions at install time, so nothing is requested at run time.
        if (Build.VERSION.SDK_INT <= 22) {
            launchApp();
            return;
        }
        boolean isRecordAudioPermissionGranted = (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
        boolean isWriteEnabled = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean isReadEnabled = (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean isCameraPermissionGranted = hasCameraPermission();
        boolean isPhoneCallPermissionGranted = hasPhoneCallPermission();
        boolean isFineLocationPermissionGranted = hasFineLocationPermission();
        boolean isCoarseLocationPermissionGranted = hasCoarseLocationPermission();

        // Storage access counts only in the first condition. Example: if every permission is
        // granted but canRead() is false, the first test fails, every else-if is false, and the
        // final else still calls launchApp.
        boolean sdCardCanRead = Environment.getExternalStorageDirectory().canRead();
        boolean sdCardCanWrite = Environment.getExternalStorageDirectory().canWrite();

        if (sdCardCanRead && sdCardCanWrite && isWriteEnabled && isReadEnabled && isCameraPermissionGranted && isPhoneCallPermissionGranted && isFineLocationPermissionGranted && isCoarseLocationPermissionGranted && isRecordAudioPermissionGranted) {
            launchApp();
        } else if (!isWriteEnabled) {
            String permissions[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, RC_WRITE_EXTERNAL_STORAGE);
        } else if (!isReadEnabled) {
            String permissions[] = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, RC_READ_EXTERNAL_STORAGE);
        } else if (!isCameraPermissionGranted) {
            String permissions[] = new String[]{Manifest.permission.CAMERA};
            requestPermissions(permissions, RC_CAMERA);
        } else if (!isFineLocationPermissionGranted) {
            String permissions[] = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            requestPermissions(permissions, RC_ACCESS_FINE_LOCATION);
        } else if (!isCoarseLocationPermissionGranted) {
            String permissions[] = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
            requestPermissions(permissions, RC_ACCESS_COARSE_LOCATION);
        } else if (!isPhoneCallPermissionGranted) {
            String permissions[] = new String[]{Manifest.permission.CALL_PHONE};
            requestPermissions(permissions, RC_CALL_PHONE);
        } else if (!isRecordAudioPermissionGranted) {
            requestAudioPermissions();
        } else {
            launchApp();
        }
    }

    /**
     * Checks again before asking, so a permission that is already held leads straight to
     * launchApp.
     */
    private void requestAudioPermissions() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
            launchApp();
        } else {
            String permissions[] = new String[]{Manifest.permission.RECORD_AUDIO};
            requestPermissions(permissions, RC_RECORD_AUDIO);
        }
    }


    /**
     * Runs inside the uncaught-exception handler, so both blocks swallow every error rather than
     * throw while the app is already failing.
     */
    private void writeExceptionLog(Throwable exception) {
        /*handle file length**/
        try {
            String fileName = Environment.getExternalStorageDirectory() + "/exceptionlog.txt";
            File tmpReadFile = new File(fileName);
            int len = 0;
            // Size cap: once the log exceeds 10,000 bytes it is deleted, so the append below
            // starts a new file.
            if (tmpReadFile.exists()) {
                len = (int) tmpReadFile.length();
                if (len > 10000) {
                    tmpReadFile.delete();
                }
            }
        } catch (Throwable t) {

        }
        try {
            String fileName = Environment.getExternalStorageDirectory() + "/exceptionlog.txt";
            FileOutputStream fout = new FileOutputStream(fileName, true);
            fout.write("--------------".getBytes());
            long time = Calendar.getInstance().getTimeInMillis();
            fout.write(("Time stamp::" + new Date(time).toString()).getBytes());
            // The PrintStream wraps the same stream, so the stack trace follows the second
            // separator in the same file.
            PrintStream ps = new PrintStream(fout);
            fout.write("--------------".getBytes());
            exception.printStackTrace(ps);
            fout.flush();
            fout.close();
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("a", "configuration is changed");
    }


    private void handleException(Thread thread, Throwable exception) {

        // Schedules the relaunch 2000 ms ahead. RTC uses wall-clock time and does not wake a
        // sleeping device. System.exit(2) then kills the process, so the activity starts again in
        // a new process.
        AlarmManager alarm = (AlarmManager) this.getSystemService(
                Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC,
                System.currentTimeMillis() + 2000, _intent);
        System.exit(2);
    }

    /**
     * This and the next three helpers treat any result other than PERMISSION_DENIED as granted.
     */
    private boolean hasCameraPermission() {
        return (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED);
    }

    private boolean hasPhoneCallPermission() {
        return (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_DENIED);
    }

    private boolean hasFineLocationPermission() {
        return (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED);
    }

    private boolean hasCoarseLocationPermission() {
        return (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED);
    }


    /**
     * Each request carries one permission, so only the first entry is read. An empty result, as
     * when the request is interrupted, returns without asking again or launching.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        String moduleName = friendlyNames.get(requestCode);
        if (grantResults.length == 0) {
            return;
        }
        String permission1 = permissions[0];
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // A false rationale after a denial is taken to mean the user chose not to be asked
            // again, so the system dialog can no longer be shown.
            boolean userSelectedDoNotAskAnymore = !shouldShowRequestPermissionRationale(permission1);
            showAlertToRetakePermission(permissions, requestCode, userSelectedDoNotAskAnymore);
        } else {
            // A grant goes back into startApp, which requests the next missing permission or
            // launches.
            startApp();
        }
    }

    /**
     * Builds the retry alert from the request code's label. If asking again is still possible, Ok
     * repeats the same request, and its result comes back to onRequestPermissionsResult.
     */
    private void showAlertToRetakePermission(final String permission[], final int reqCode, final boolean doNotAskAgain) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("MICA Alert");
        StringBuilder sb = new StringBuilder();
        sb.append(friendlyNames.get(reqCode)).append(" is required for proper execution of MICA in your device.\n");
        if (!doNotAskAgain) {
            sb.append("Press Ok to assign required permissions again or Cancel to abort and exit MICA");
        } else {
            // Phone-call permission is not required here: once it is permanently refused, the app
            // launches without it and shows no alert.
            if (reqCode == RC_CALL_PHONE) {
                launchApp();
                return;
            } else {
                // For any other permanent refusal, Ok leads to the app's system settings page,
                // since the permission can only be enabled there.
                sb.append("You disabled " + friendlyNames.get(reqCode) + " in previous attempt, which is required for execution of MICA\n.  You may enable the permission from Application Settings Screen, and Restart MICA Again.\n Press Ok to go to Application Settings Screen or Cancel to abort and exit MICA");
            }
        }
        alert.setMessage(sb.toString());
        alert.setPositiveButton("Ok", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (!doNotAskAgain) {
                            ActivityCompat.requestPermissions(MicaMitigationActivity.this, permission, reqCode);
                        } else {
                            // Opens this package's details page in a new task. NO_HISTORY and
                            // EXCLUDE_FROM_RECENTS keep that page out of the back stack and the
                            // recents list.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                            // The activity closes, so the user must start the app again after
                            // enabling the permission.
                            finish();
                        }
                    }
                });

        alert.setNegativeButton("Cancel", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the activity without launching, whichever alert text was
                        // shown.
                        finish();
                    }
                });

        alert.show();
    }
}
