package com.fenrotix.mitigation;

import android.app.IntentService;
import android.content.Intent;

/**
 *
 * When an task is to be executed, the task will execute on a background thread.
 * Services do not need to worry about multi-threading.
 */
public class ExportService extends IntentService {
    // Defines a custom Intent action
    public static final String NOTIFICATION = "com.vogella.android.service.receiver";
    // Defines the key for the status "extra" in an Intent
    public static final String RESULT = "result";
    public static final String FILEPATH = "filepath";
    public static final String FILENAME = "filename";
    public static final String URL = "urlpath";
    private int result = 0;

    /**
     * IntentService runs onHandleIntent on a worker thread, one intent at a time.
     */
    public ExportService() {
        super("ExportService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        try {

            result = -1;
            publishResults("Success");

        } catch (Exception e) {
            publishResults("Failed::"+e.toString() );
            e.printStackTrace();
        }
    }



    /**
     * Receivers must filter on the NOTIFICATION action. The status text travels under FILEPATH and
     * the integer code under RESULT.
     */
    private void publishResults(String filePath) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(FILEPATH, filePath);
        intent.putExtra(RESULT, result);
        sendBroadcast(intent);
    }
}
