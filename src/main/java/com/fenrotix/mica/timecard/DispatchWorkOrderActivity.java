/*
 * Shows the work orders of one job as a two-line list and passes the chosen one on to the notes
 * screen. onCreate reads the JobId and LossId extras, starts a DispatchWorkOrderHandler download
 * for the job, and binds a SimpleAdapter to the shared row list. populateWoList fills that list
 * and then arms the row clicks. A click stores the chosen work order, loss id and job id in
 * CachedInfo's static fields before opening WorkOrderNotes, and the back key returns to
 * DispatchJobActivity with the same loss id.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenrotix.mica.timecard.beans.WorkOrderInfo;
import com.fenrotix.mica.timecard.beans.WorkOrderMaster;
import com.fenrotix.mica.timecard.handlers.DispatchWorkOrderHandler;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class DispatchWorkOrderActivity extends Activity {

    private ImageButton _imgBtnHome;

    private String _lossId;
    public String getJoId;
    /**
     * Replaced by populateWoList. Row positions index straight into it, so it must hold the same
     * items in the same order as list.
     */
    public ArrayList<WorkOrderInfo> woInfo;
    private SimpleAdapter lossAdapter;
    public  ListView  _lvWorkorder;
    private String[][] _woDetails = null;

    public ArrayList<WorkOrderMaster> woMaster;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispatchworkorder);
        woInfo = new ArrayList<WorkOrderInfo>();
        // getExtras() must not be null, so the caller has to start this screen with extras; a
        // missing key only yields null.
        getJoId = getIntent().getExtras().getString("JobId");
        _lossId = getIntent().getExtras().getString("LossId");
        _lvWorkorder = (ListView) findViewById(R.id.listworkorder);
        _imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
        _imgBtnHome.setOnClickListener(new  View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Utils.changeActivity(DispatchWorkOrderActivity.this, com.fenrotix.mitigation.HomeActivity.class);
            }
        });
        callWoDispatchHandler();
        // The adapter maps each row map's "line1" and "line2" keys to text1 and text2 of
        // main_item_two_line_row. It holds the list field itself, so later additions show once
        // notifyDataSetChanged is called.
        lossAdapter = new SimpleAdapter(this, list,
                R.layout.main_item_two_line_row, new String[] {"line1", "line2" },
                new int[] {R.id.text1, R.id.text2 });
        _lvWorkorder.setAdapter(lossAdapter);
        // Records this screen as the last activity in the shared CachedInfo state.
        CachedInfo._lastActivity=this;
    }

    /**
     * Backing rows for lossAdapter, one map per work order. It is initialised with the instance,
     * so it already exists when onCreate binds it.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    private void callWoDispatchHandler() {
        DispatchWorkOrderHandler dwh = new DispatchWorkOrderHandler(this, getJoId);
        dwh.downLoadWorkOrder();
    }

    /**
     * Builds one row per work order, with the work order name as line1 and the time category name
     * as line2. For example, three items give three rows whose positions 0 to 2 match woInfo
     * indices. With an empty list nothing is added and no click listener is set.
     */
    public void populateWoList(ArrayList<WorkOrderInfo> getWoInfoData) {
        int len = getWoInfoData.size();
        woInfo = getWoInfoData;
        if (getWoInfoData != null && getWoInfoData.size() > 0) {
            _woDetails = new String[len][2];
            for( int  x=0; x<len;x++) {
                WorkOrderInfo _woDta = getWoInfoData.get(x);
                String woName    =_woDta._woNm;
                String tCat          =_woDta._tCatNm;
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("line1",woName);
                map.put("line2",tCat);
                list.add(map);
            }
            // Needed because the adapter already holds list; without it the new rows are not
            // picked up by the ListView.
            lossAdapter.notifyDataSetChanged();
            _lvWorkorder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // position indexes woInfo, which holds because rows were appended in the same
                    // order as the items.
                    CachedInfo._cWorkOrder = woInfo.get(position);
                    CachedInfo._tCardLossId=_lossId;
                    CachedInfo._jobId=getJoId;
                    // No intent extras are passed, so the selection travels to WorkOrderNotes only
                    // through CachedInfo.
                    Utils.changeActivity(DispatchWorkOrderActivity.this, WorkOrderNotes.class);
                }
            });
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes explicitly to DispatchJobActivity and passes LossId along. This activity is
        // finished so it does not stay on the stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, DispatchJobActivity.class);
            intent.putExtra("LossId", _lossId);
            startActivity(intent);
            finish();
            return true;
        }
        // Other keys return false without calling super, so they are reported as unhandled.
        return false;
    }


    /**
     * Alternate adapter that draws _woDetails rows with the lolistrow layout, putting column 0
     * into loname and column 1 into loownername. Its constructor switches the list to multiple
     * choice (2 is ListView.CHOICE_MODE_MULTIPLE).
     */
    class IconicAdapter extends ArrayAdapter {
        String[][] data;
        IconicAdapter() {
            super(DispatchWorkOrderActivity.this, R.layout.row, android.R.layout.simple_list_item_multiple_choice,_woDetails);
            data=new String[2][2];
            _lvWorkorder.setChoiceMode(2);
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is not reused.
            View row=getLayoutInflater().inflate(R.layout.lolistrow, parent, false);
            TextView loName=(TextView)row.findViewById(R.id.loname);
            TextView loAddress=(TextView)row.findViewById(R.id.loownername);
            loName.setText(_woDetails[position][0]);
            loAddress.setText(_woDetails[position][1]);
            return(row);
        }
    }
}
