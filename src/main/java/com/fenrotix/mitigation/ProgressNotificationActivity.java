/*
 * Shows the export status entries held in CachedInfo.exportStatusList as a list, one row per
 * entry. Each entry is split on "|" into a label and a status, and the status picks the row icon.
 * If LossExportService._isExporting is set at creation, a Timer runs ListRefresh every 3 seconds.
 * Each run posts to the UI thread so the adapter redraws from the shared list. onDestroy cancels
 * that timer, and a null or empty list shows a dialog whose Ok closes the activity.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.LossExportService;

import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class ProgressNotificationActivity extends Activity{
	
	private ListView _lvStatus;
	private TextView _tvDetails;
	private Timer _tmr;
	MyAdapter ma;
	private Button _btnDone;
	private TableRow _trNameRow;
	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.progressnotify);
			_lvStatus = (ListView)findViewById(R.id.listView1);
			_tvDetails = (TextView)findViewById(R.id.TxtUid);
			_trNameRow = (TableRow)findViewById(R.id.TableRow02);
			// Hidden here and shown only by showMessage() with no arguments, so it stays hidden
			// when the list is empty.
			_trNameRow.setVisibility(View.GONE);
			try{
			if(CachedInfo.exportStatusList == null || CachedInfo.exportStatusList.isEmpty()){
				showMessage("No notifications");
			} else {
			ListRefresh  lrFresh = null;
			// The refresh timer starts only if an export is running at creation; otherwise the
			// list is built once and never refreshed.
			if(LossExportService._isExporting){
				_tmr = new Timer();
				lrFresh = new ListRefresh();
				// The adapter must exist before the timer's first run, because ListRefresh calls
				// ma.notifyDataSetChanged().
				buildList();
				// The first refresh comes 3000 ms after scheduling, then every 3000 ms; at a fixed
				// rate, delayed runs are caught up.
				_tmr.scheduleAtFixedRate(lrFresh, 3000, 3000);
			}else{
				buildList();
			}
			showMessage();
			}
			}catch(Throwable th){}
			// The button is wired after the try block, so it is set up on the empty-list path too.
			_btnDone = (Button)findViewById(R.id.buttonApply);
			_btnDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity)ProgressNotificationActivity.this).finish();
				}
			});
		}

		private void showMessage(){
			_tvDetails.setText(CachedInfo.exportContactName);
			_trNameRow.setVisibility(View.VISIBLE);
		}
		private void showMessage(String message){
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Info");
			alertDialog.setMessage(message);
			alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog,int which) {
					 ((Activity)ProgressNotificationActivity.this).finish();
			            }
			        });
			 alertDialog.show();
		}
		private void buildList(){
			  			ma = new MyAdapter(this,R.layout.progressnotifylist);
							_lvStatus.setAdapter(ma);
		}
		 class MyAdapter extends ArrayAdapter{
			 public MyAdapter(Context context,int id){
				 super(context,id,CachedInfo.exportStatusList);
			 }
			
			public View getView(int position, View convertView, ViewGroup parent){
				LayoutInflater inflater = getLayoutInflater();
				View row = inflater.inflate(R.layout.progressnotifylist,parent,false);
				TextView tv = (TextView)row.findViewById(R.id.tvLossNum);
				TextView tv1 = (TextView)row.findViewById(R.id.tvOwnerNm);
				ImageView img = (ImageView)row.findViewById(R.id.imageView0);
				// For example, "1234|EXPORTED" gives str[0] = "1234" and str[1] = "EXPORTED",
				// which selects the completed icon.
				String[] str = getKeyValue(CachedInfo.exportStatusList.get(position));
				tv.setText(str[0]);
				tv1.setText(str[1]);
				// Status matching ignores case; any other value, including a null second part,
				// gets the incomplete icon.
				if ("EXPORTED".equalsIgnoreCase(str[1])) {
					img.setImageDrawable(getResources().getDrawable(
							R.drawable.completedsmall));
				} else if ("EXPORTING".equalsIgnoreCase(str[1])) {
					img.setImageDrawable(getResources().getDrawable(
							R.drawable.inprogress));
				} else {
					img.setImageDrawable(getResources().getDrawable(
							R.drawable.incompletesmall));
				}
				return row;
			}
			
			private String[] getKeyValue(String key){
				int counter = 0;
				String from[] = new String[2];
				// StringTokenizer skips empty tokens, so "a||b" yields "a" and "b", and a leading
				// "|" is dropped.
				StringTokenizer st = new StringTokenizer(key, "|");
				while (st.hasMoreTokens()) {
					from[counter] = st.nextToken();
					counter++;
				}
				return from;
			}
		} //MyAdapter Inner Class
		@Override
			public void onDestroy() {
				super.onDestroy();
				// Cancelling stops further ListRefresh runs, so no update is posted after the
				// activity is destroyed.
				if(_tmr != null){
					_tmr.cancel();
					_tmr = null;
				}
			}
		class ListRefresh extends TimerTask {
			@Override
			public void run() {
				try {
					// TimerTask runs on the timer's background thread, but adapter and view
					// changes must happen on the UI thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ma.notifyDataSetChanged();
							_lvStatus.invalidate();
						}
					});
					
				} catch (Throwable th) {
					th.printStackTrace();
				}

			}
		}
}
