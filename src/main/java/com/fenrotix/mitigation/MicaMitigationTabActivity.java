/*
 * Serves as the app's launch screen: it shows the splash layout, reports an earlier crash message
 * from the "Error" extra if one is present, and then asks for runtime permissions one at a time
 * until all of them are granted. startApp and onRequestPermissionsResult form a loop. Each grant
 * runs startApp again, which asks for the next missing permission, and each denial opens a dialog
 * that either asks again or sends the user to the settings screen. launchApp installs a
 * process-wide crash handler that writes the stack trace to external storage and schedules this
 * activity to reopen two seconds later with an error message. It then starts a repeating IP lookup
 * and sets up the database.
 */
package com.fenrotix.mitigation;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.MyBroadCastReceiver;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MicaMitigationTabActivity extends Activity {
    /**
     * Request codes passed to requestPermissions. onRequestPermissionsResult hands the same code
     * to showAlertToRetakePermission, so a retry asks again for the same permission under the same
     * code.
     */
    private static final int RC_CAMERA = 1;
    private static final int RC_ACCESS_FINE_LOCATION = 2;
    private static final int RC_ACCESS_COARSE_LOCATION = 3;
    public static final int RC_READ_EXTERNAL_STORAGE = 4;
    public static final int RC_WRITE_EXTERNAL_STORAGE = 5;
    public static final int RC_RECORD_AUDIO=6;
    /**
     * Restart intent built in launchApp and handed to the alarm by handleException. It is null
     * until launchApp has run.
     */
    private PendingIntent _intent;
    /**
     * Static so the timer outlives this activity instance, and a later launchApp can cancel it
     * before scheduling a new one.
     */
    private static Timer ipTimer;
    /**
     * 15 minutes in milliseconds: 15 * 60 * 1000 = 900000. The l suffix makes the product a long.
     */
    private static final long IP_TRACK_DURATION = 15 * 60 * 1000l;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Stays empty unless the activity was started with an "Error" extra, which the
        // crash-restart intent carries.
        String extra = "";
        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                extra = getIntent().getExtras().getString("Error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When an error message is present, the permission flow waits until the user dismisses the
        // alert. Otherwise it starts at once.
        if (!StringUtil.isEmpty(extra)) {
            try {
                showAlert(extra);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startApp();
        }

    }

    /**
     * Only the Ok button continues to startApp, so nothing else starts until the user acknowledges
     * the crash message.
     */
    private void showAlert(String errMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errMsg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startApp();
            }
        });
        builder.show();
    }

    /**
     * Entry point of the permission loop, called from onCreate, from the error dialog and after
     * every granted permission result. It re-checks every permission each time, so the ones
     * already granted are skipped.
     */
    private void startApp() {
        boolean isAudioRecordPermissionGranted = (ContextCompat.checkSelfPermission(MicaMitigationTabActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
        Log.d("record permission", "" + isAudioRecordPermissionGranted);

        boolean hasStoragePermissionWrite = !(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
        boolean hasStoragePermissionRead = !(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
        boolean hasCamPermission = hasCameraPermission();
        boolean hasFineLocationPermission = hasFineLocationPermission();
        boolean hasCoarseLocationPermission = hasCoarseLocationPermission();
        // The request branch below picks the storage permission from the two permission flags
        // above, not from these directory checks.
        boolean canRead = Environment.getExternalStorageDirectory().canRead();
        boolean canWrite = Environment.getExternalStorageDirectory().canWrite();
        // If only canRead or canWrite is false, the else branch finds no missing permission and
        // still reaches launchApp in its last branch.
        if (canRead && canWrite && hasStoragePermissionRead && hasStoragePermissionWrite && hasCamPermission && hasFineLocationPermission && hasCoarseLocationPermission & isAudioRecordPermissionGranted) {
            launchApp();
        } else {
            // Ask for the first missing permission; the result callback calls startApp() again
            if (!hasStoragePermissionWrite) {
                // The order is write storage, read storage, camera, fine location, coarse
                // location, then audio, so each round trip asks for exactly one permission.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_WRITE_EXTERNAL_STORAGE);
            } else if (!hasStoragePermissionRead) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RC_READ_EXTERNAL_STORAGE);
            } else if (!hasCamPermission) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_CAMERA);
            } else if (!hasFineLocationPermission) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RC_ACCESS_FINE_LOCATION);
            } else if (!hasCoarseLocationPermission) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, RC_ACCESS_COARSE_LOCATION);
            } else if (!isAudioRecordPermissionGranted) {
                requestAudioPermissions();
            } else {
                launchApp();
            }

        }
    }

    /**
     * Checks audio again here, so it launches directly if audio was granted in the meantime
     * instead of asking again.
     */
    private void requestAudioPermissions() {
        boolean isAudioRecordPermissionGranted = (ContextCompat.checkSelfPermission(MicaMitigationTabActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
        if (isAudioRecordPermissionGranted) {
            launchApp();
        } else {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RC_RECORD_AUDIO);
        }
    }

    /**
     * checkSelfPermission returns either PERMISSION_GRANTED or PERMISSION_DENIED, so any state
     * other than denied counts as granted. The two location helpers below use the same test.
     */
    private boolean hasCameraPermission() {
        int state = checkSelfPermission(android.Manifest.permission.CAMERA);
        return (state != PackageManager.PERMISSION_DENIED);
    }

    private boolean hasFineLocationPermission() {
        int state = checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
        return (state != PackageManager.PERMISSION_DENIED);
    }


    private boolean hasCoarseLocationPermission() {
        int state = checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        return (state != PackageManager.PERMISSION_DENIED);
    }

    /**
     * Runs once the permission checks pass, and may run again later. It sets process-wide state:
     * the default exception handler, the restart intent, the cached WebView user agent, the
     * periodic IP lookup and the database.
     */
    private void launchApp() {
        // Replaces the default handler for every thread in the process. Any uncaught throwable is
        // logged to file and then turned into a scheduled restart, and the previous default
        // handler is not called.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            public void uncaughtException(Thread thread, Throwable ex) {
                writeExceptionLog(ex);
                handleException(thread, ex);
            }
        });

        // Built up front so the crash handler only has to hand it to the alarm. putExtra adds
        // "Error" to a copy of this activity's intent, which keeps its intent flags.
        _intent = PendingIntent.getActivity(
                getBaseContext(), 0,
                new Intent(getIntent()).putExtra("Error",
                        "Device restarted the application due to some error occurred while performing the requested operation"), PendingIntent.FLAG_IMMUTABLE);
        // A WebView is created only to read its default user agent string. Any failure leaves
        // CachedInfo.userAgent unchanged and the launch continues.
        try{
            CachedInfo.userAgent = new WebView(MicaMitigationTabActivity.this)
                    .getSettings().getUserAgentString();
        }catch(Throwable t){

        }

        // The lookups run on the Timer's own thread, so this call returns at once and the database
        // setup follows without waiting.
        startIpFetchService();

        DBInitializer ini = new DBInitializer(MicaMitigationTabActivity.this);
        ini.initializeDatabase();

    }

    private void startIpFetchService() {
        // The first lookup runs immediately, then once every IP_TRACK_DURATION. Each launchApp
        // call replaces the previous timer.
        if (ipTimer != null) {
            ipTimer.cancel();
        }
        Timer timer = new Timer();
        ipTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Runs on the Timer thread, so the blocking HTTP GET does not hold up the UI.
                    // The response is parsed only when it is not empty.
                    String ipInfoJson = HttpUtils.getHttpGetResponse("https://www.trackip.net/ip?json");
                    System.out.println(ipInfoJson);
                    if (!StringUtil.isEmpty(ipInfoJson)) {
                        Utils.parseTrackIpInfoJson(ipInfoJson);
                    }
                } catch (Throwable t) {
                    // Catching Throwable keeps the timer alive. An exception escaping a
                    // TimerTask's run would end the Timer thread and cancel all later lookups.
                    t.printStackTrace();
                }
            }
        }, 0, IP_TRACK_DURATION);
    }

    /**
     * Explains why write-settings access is needed. Ok opens the system write-settings screen and
     * finishes this activity, and Cancel only finishes it.
     */
    private void showAlertToTakeSystemPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Information");
        builder.setMessage("Write Settings System Permission is required for proper functionality of MICA Camera.\n" +
                "Press Ok to go to System Settings Screen and Assign Permission\n." +
                "Once permission is assigned, restart MICA again.Press Cancel to exit MICA");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }


    /**
     * Enables MyBroadCastReceiver at the package level. DONT_KILL_APP keeps the running process
     * alive while the component state changes.
     */
    public void enableBroadcastReceiver() {
        ComponentName receiver = new ComponentName(this, MyBroadCastReceiver.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Keeps one append-only log file in the external storage root. A file over 10000 bytes is
     * deleted first, so the log starts over instead of growing without limit. Both steps swallow
     * every error so the crash handler still goes on to handleException.
     */
    private void writeExceptionLog(Throwable ex) {
        try {
            File file = null;
            String _path = Environment.getExternalStorageDirectory() + "/exceptionlog.txt";
            file = new File(_path);
            if (file.exists()) {
                if ((int) file.length() > 10000) {
                    file.delete();
                }
            }
        } catch (Throwable t) {

        }
        try {
            String _path = Environment.getExternalStorageDirectory() + "/exceptionlog.txt";
            // Opened in append mode, so entries from earlier crashes stay until the size check
            // above removes the file.
            FileOutputStream fis = new FileOutputStream(_path, true);

            byte bytes[] = "--------------".getBytes();
            fis.write(bytes);
            long timeInMillis = Calendar.getInstance().getTimeInMillis();
            String timestamp = new Date(timeInMillis).toString();
            bytes = ("Time stamp::" + timestamp).getBytes();
            fis.write(bytes);
            // The header parts are written without newlines, so separator, timestamp and separator
            // share one line and the stack trace printed through this PrintStream follows
            // directly.
            PrintStream ps = new PrintStream(fis);
            bytes = "--------------".getBytes();
            fis.write(bytes);
            ex.printStackTrace(ps);
            fis.flush();
            fis.close();
        } catch (Exception e1) {
        }

    }

    /**
     * Sets an RTC alarm two seconds ahead; RTC does not wake a sleeping device. It then ends the
     * process with status 2. When the alarm fires, it reopens this activity with the Error extra,
     * so onCreate shows the message before starting again.
     */
    private void handleException(Thread thread, Throwable ex) {
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, _intent);
        System.exit(2);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty arrays, as when the request is cancelled, end here without calling startApp again,
        // so the loop stops.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        String perm = permissions[0];
        // Only the first entry is read, which matches the one-permission requests above. -1 is
        // PackageManager.PERMISSION_DENIED, so any other value counts as granted.
        boolean isSuccess = grantResults[0] == -1 ? false : true;
        if (isSuccess) {
            startApp();
        } else {
            // False when the system will no longer show its request dialog for this permission.
            // That sends the alert down the settings-screen path instead of asking again.
            boolean showRationale = shouldShowRequestPermissionRationale(perm);
            showAlertToRetakePermission(permissions, requestCode, showRationale);
        }
    }

    /**
     * Ok with rationale asks again with the same permission and request code, so the answer
     * returns to onRequestPermissionsResult. Ok without rationale opens this app's details
     * settings and finishes. Cancel only finishes.
     */
    private void showAlertToRetakePermission(final String[] permission, final int requestCode, final boolean showRationale) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("MICA Alert");
        StringBuilder sb = new StringBuilder();
        sb.append(permission[0]).append(" is required for proper execution of MICA in your device.\n");
        if (!showRationale) {
            sb.append("You disabled " + permission[0] + " in previous attempt, which is required for execution of MICA\n. " +
                    " You may enable the permission from Application Settings Screen, and Restart MICA Again.\n " +
                    "Press Ok to go to Application Settings Screen or Cancel to abort and exit MICA");
        } else {
            sb.append("Press Ok to assign required permissions again or Cancel to abort and exit MICA");
        }
        builder.setMessage(sb.toString());
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (showRationale) {
                    ActivityCompat.requestPermissions(MicaMitigationTabActivity.this, permission, requestCode);
                } else {
                    Intent in = new Intent();
                    in.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    in.addCategory(Intent.CATEGORY_DEFAULT);
                    // The package: URI points the details screen at this app. The flags open it as
                    // a new task that is kept out of history and the recents list.
                    in.setData(Uri.parse("package:" + getPackageName()));
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    in.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    in.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(in);
                    finish();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }


}
