/*
 * Shows a settings menu of five options as an icon-and-label list and routes each tap by its row
 * position. The actions are deleting credentials after a confirmation, opening the rolodex, sync
 * or GPS screens, or starting a work-order-type download. Row positions, the _options labels, the
 * switch in handleEvent and the icon switch in IconicAdapter all rely on the same 0 to 4
 * constants, so reordering one without the others sends taps to the wrong action. Confirming the
 * delete drops every table named in _tableNames and then ends the whole process.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mica.timecard.data.DBInitializer;
import com.fenrotix.mica.timecard.handlers.WoTypeDownloadHandler;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;

public class SettingsMenuActivity extends Activity {
    /**
     * Row positions in the options list; each must equal the index of its label in _options, e.g.
     * GPS_SETTINGS 3 is "GPS Settings".
     */
    private static final int DELETE_CREDENTIALS = 0;

    private static final int ROLODEX_MNGT = 1;

    private static final int SYNC_SETTINGS = 2;

    private static final int GPS_SETTINGS = 3;

    private static final int IMPORT_NON_JOBS = 4;

    private ImageButton _imgBtnHome;

    private ListView _lvOptions;

    /**
     * Tables dropped one by one by wipoffDb when the user confirms credential deletion.
     */
    private String[] _tableNames = {"META_INFO", "OUTGOINGQUEUE", "CREWINFO", "DISPATCHINFO", "PHONEINFOBEAN",
            "SUPERVISORINFO", "TASKINFO", "WORKORDERCREW", "WORKORDERMASTER", "GPSPOLICY", "WORKORDERTYPES",
            "ROLODEX_DOWNLOADDATE",};

    private String[] _options = {"Delete Credentials", "Rolodex", "Sync Settings", "GPS Settings", "Import Non-Jobs"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingsmenu);
        _lvOptions = (ListView) findViewById(R.id.ListView01);
        _lvOptions.setAdapter(new IconicAdapter());
        // The click position is passed straight to handleEvent, so the list order decides which
        // action runs.
        _lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                handleEvent(position);
            }
        });
        // Records this screen as the most recent activity in the shared CachedInfo state.
        CachedInfo._lastActivity = this;
        _imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
        _imgBtnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.changeActivity(SettingsMenuActivity.this, com.fenrotix.mitigation.HomeActivity.class);
            }
        });
    }

    /**
     * Starts cls with a plain intent; passing true also finishes this screen so Back does not
     * return to it, while false leaves settings underneath the new screen.
     */
    private void switchActivity(Class cls, boolean finishCurrentActivity) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        if (finishCurrentActivity) {
            finish();
        }
    }

    /**
     * Maps a list position to its action; positions outside 0 to 4 match no case and do nothing.
     */
    private void handleEvent(int selection) {
        switch (selection) {
            case DELETE_CREDENTIALS:
                showAlert();
                break;
            case ROLODEX_MNGT:
                // Passes false so the settings menu stays on the back stack beneath the rolodex.
                switchActivity(RolodexListActivity.class, false);
                break;
            case SYNC_SETTINGS:
                // The sync and GPS screens are started directly without finishing, which likewise
                // keeps this menu underneath them.
                Intent intent = new Intent(this, SyncFreqActivity.class);
                startActivity(intent);
                break;
            case GPS_SETTINGS:
                intent = new Intent(this, GpsFreqActivity.class);
                startActivity(intent);
                break;
            case IMPORT_NON_JOBS:
                importNonJobs();
                break;
        }
    }

    private void importNonJobs() {
        WoTypeDownloadHandler wdh = new WoTypeDownloadHandler(this);
        wdh.downloadWoTypes();
    }

    /**
     * Back is consumed and goes to the HomeActivity of this package, while the home button goes to
     * the one in com.fenrotix.mitigation; every other key returns false so the system handles it.
     */
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        boolean handled = false;
        if (key == KeyEvent.KEYCODE_BACK) {
            Utils.changeActivity(this, HomeActivity.class);
            handled = true;
        }
        return handled;
    }

    private void wipoffDb() {
        /**
         ** we are removing table
         */
        for (String tableName : _tableNames) {
            // Each drop runs in its own try block, so a table that is already gone or fails to
            // drop is logged and the remaining tables are still dropped.
            try {
                DBHelper dh = DBInitializer.getDbHelper();
                dh.executeDDL("DROP TABLE " + tableName);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Builds each row from R.layout.row, putting the label from _options at that position and
     * choosing the icon by the same position constants.
     */
    class IconicAdapter extends ArrayAdapter {
        IconicAdapter() {
            super(SettingsMenuActivity.this, R.layout.row, _options);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = getLayoutInflater().inflate(R.layout.row, parent, false);
            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(_options[position]);
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            setIcon(icon, position);
            return (row);
        }

        private void setIcon(ImageView icon, int position) {
            switch (position) {
                case DELETE_CREDENTIALS:
                    icon.setImageResource(R.drawable.delete);
                    break;
                case ROLODEX_MNGT:
                    icon.setImageResource(R.drawable.rolodex);
                    break;
                case SYNC_SETTINGS:
                    icon.setImageResource(R.drawable.sync);
                    break;
                case GPS_SETTINGS:
                    icon.setImageResource(R.drawable.gps);
                    break;
                case IMPORT_NON_JOBS:
                    icon.setImageResource(R.drawable.non_job_import);
                    break;
            }
        }
    }

    /**
     * Asks for confirmation before the destructive step; only the Ok button drops the tables, and
     * Cancel just closes the dialog.
     */
    private void showAlert() {
        AlertDialog.Builder bld = new AlertDialog.Builder(SettingsMenuActivity.this);
        bld.setTitle("Warning!!");
        bld.setMessage("The operation will your delete your credentials and all related info!!Continue?");
        bld.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                wipoffDb();
                finish();
                // Ends the whole process, not just this screen, right after the tables are dropped
                // and the activity is finished.
                System.exit(0);
            }
        });
        bld.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        bld.show();
    }
}
