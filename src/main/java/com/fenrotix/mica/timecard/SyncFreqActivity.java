/*
 * Displays the sync interval in minutes taken from the GPS policy and offers a refresh that asks
 * GpsExportHandler to download GPS and sync information. Refresh does not redraw the value here;
 * the text is set only by showValue, which onCreate calls once.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenrotix.mica.timecard.beans.GpsPolicy;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mica.timecard.handlers.GpsExportHandler;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

public class SyncFreqActivity extends Activity {
    private Button _btnBack;

    private Button _btnRefresh;

    private ImageButton _imgBtnHome;

    private TextView _tvFreq;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syncfreq);
        initialize();
        showValue();
        CachedInfo._lastActivity = this;
    }

    private void initialize() {
        _tvFreq = (TextView) findViewById(R.id.TextView02);
        _btnBack = (Button) findViewById(R.id.Button01);
        _btnRefresh = (Button) findViewById(R.id.Button02);
        _imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);

        _imgBtnHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The home button opens the HomeActivity in com.fenrotix.mitigation.
                Utils.changeActivity(SyncFreqActivity.this, com.fenrotix.mitigation.HomeActivity.class);
            }
        });

        _btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes this screen, returning to whatever launched it.
                finish();
            }
        });

        _btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    private void refresh() {
        GpsExportHandler geh = new GpsExportHandler(this);
        geh.downloadGpsAndSyncInfo();
    }

    public void showValue() {
        GpsPolicy sync = GenericDAO.getGpsPolicy();
        // Falls back to "2 miutes" when no policy row is found, or when the static GpsPolicy.sync
        // is empty or the text "null"; otherwise a value of 5 shows as "5 miutes".
        if (sync == null || StringUtil.isEmpty(GpsPolicy.sync) || "null".equalsIgnoreCase(GpsPolicy.sync)) {
            _tvFreq.setText("2 miutes");
        } else {
            _tvFreq.setText(GpsPolicy.sync + " miutes");
        }
    }
}
