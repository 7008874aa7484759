/*
 * Shows the stored GPS tracking policy: the frequency, whether tracking is on, the daily time
 * window and the days without tracking. onCreate looks up the views and wires the buttons, then
 * buildScreen reads the policy through GenericDAO and fills each field, using fixed defaults where
 * a value is empty. Refresh asks GpsExportHandler to download GPS and sync info, and buildScreen
 * is public so the screen can be rebuilt after new data. Back just finishes.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mica.timecard.beans.GpsPolicy;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mica.timecard.handlers.GpsExportHandler;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

public class GpsFreqActivity extends Activity {

    private ImageButton _imgBtnHome;
    private Button _btnRefresh;
    private Button _btnBack;
    private TextView _tvGpsFreq;
    private TextView _tvGpsDisabled;
    private TextView _tvGpsStTm;
    private TextView _tvGpsEndTm;
    private ListView _lvNonTrackingDays;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gpsfreq);
        initialize();
        buildScreen();
        CachedInfo._lastActivity=this;
    }

    private void initialize(){
        _tvGpsFreq=(TextView)findViewById(R.id.TextViewGpsFreq);
        _tvGpsDisabled=(TextView)findViewById(R.id.TextViewDisabled);
        _tvGpsStTm=(TextView)findViewById(R.id.TextViewStTime);
        _tvGpsEndTm=(TextView)findViewById(R.id.TextViewEndTm);
        _lvNonTrackingDays=(ListView)findViewById(R.id.ListView01);
        _btnBack=(Button)findViewById(R.id.Button01);
        _btnRefresh=(Button)findViewById(R.id.Button02);
        _imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
        _imgBtnHome.setOnClickListener(new  View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Utils.changeActivity(GpsFreqActivity.this, com.fenrotix.mitigation.HomeActivity.class);
            }
        });
        _btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        _btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFromServer();
            }
        });
    }

    public void downloadFromServer(){
        GpsExportHandler handler=new GpsExportHandler(this);
        handler.downloadGpsAndSyncInfo();
    }

    public void buildScreen(){
        GpsPolicy gpsPolicy=null;
        // The returned object only decides whether anything is shown; every value below is read
        // from GpsPolicy's static fields. When it is null, all views keep their layout text.
        gpsPolicy=GenericDAO.getGpsPolicy();
        if(gpsPolicy!=null){
            if(!StringUtil.isEmpty(GpsPolicy.freq)){
                // For example, freq "10" shows "10 minutes"; an empty or null value falls back to
                // "5 minutes".
                _tvGpsFreq.setText(GpsPolicy.freq+" minutes");
            }else{
                _tvGpsFreq.setText("5 minutes");
            }

            // Both times are required. If either one is empty, the full-day window from 0:0 to
            // 24:0 is shown.
            if(!StringUtil.isEmpty(GpsPolicy.s_time) && !StringUtil.isEmpty(GpsPolicy.end_time)){
                _tvGpsStTm.setText(GpsPolicy.s_time);
                _tvGpsEndTm.setText(GpsPolicy.end_time);
            }else{
                _tvGpsStTm.setText("0:0 hrs");
                _tvGpsEndTm.setText("24:0 hrs");
            }

            // Only the string "0" means tracking is on; null or any other value shows "Don't track
            // gps".
            if("0".equalsIgnoreCase(GpsPolicy.disabled)){
                _tvGpsDisabled.setText("Track Gps");
            }else{
                _tvGpsDisabled.setText("Don't track gps");
            }

            String nonTrackingDays = GpsPolicy.days;
            String[] listData;
            if(nonTrackingDays != null){
                // Comma-separated days become one row each, so "Sat,Sun" gives two rows and an
                // empty string gives one blank row. Nothing is trimmed, so spaces after commas
                // stay in the text.
                listData=nonTrackingDays.split(",");
            }else{
                // A null day list gives a single "None" row.
                listData = new String[]{"None"};
            }
            buildList(listData);
        }
    }

    private void buildList(String[] listData){
        // Replaces any previous adapter, so a rebuild shows only the new days.
        _lvNonTrackingDays.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1,listData));
    }
}
