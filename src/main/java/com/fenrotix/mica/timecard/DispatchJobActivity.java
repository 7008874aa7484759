/*
 * Lists the jobs of the loss whose id arrives in the "LossId" extra and lets the user pick one.
 * onCreate starts a JobDispatchHandler download for that id. populateJobList appends each job's
 * name and note as a two-line row. A tap stores the job name in CachedInfo and opens
 * DispatchWorkOrderActivity with both the job id and the loss id.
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

import com.fenrotix.mica.timecard.beans.JobInfo;
import com.fenrotix.mica.timecard.handlers.JobDispatchHandler;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class DispatchJobActivity extends Activity
{
	public ListView _lvJobdispatch;
	ArrayList<JobInfo> jobInfoData; 
	private SimpleAdapter lossAdapter;
	private String[][] _joDetails = null;
	public String getLossId;
	private ImageButton _imgBtnHome;
	ArrayList<HashMap<String,String>> list = new  ArrayList<HashMap<String,String>>(); 
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dispatchjob);
		// getExtras() must be non-null. The loss id is kept for the download and passed on with
		// the chosen job.
		getLossId = getIntent().getExtras().getString("LossId");
		_lvJobdispatch = (ListView)findViewById(R.id.listjobdispatch);
		_imgBtnHome=(ImageButton)findViewById(R.id.BtnWoHome);

		_imgBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.changeActivity(DispatchJobActivity.this, com.fenrotix.mitigation.HomeActivity.class);
			}
		});
		jobInfoData = new ArrayList<JobInfo>();
		// The download is requested before lossAdapter exists. populateJobList needs lossAdapter
		// non-null, which holds only once onCreate has run the next line.
		callJodispatchHandler();
		lossAdapter = new SimpleAdapter(this, list,R.layout.main_item_two_line_row,new String[]{"line1","line2"},new int[] {R.id.text1,R.id.text2});
		_lvJobdispatch.setAdapter(lossAdapter);
		CachedInfo._lastActivity = this;
	}

	private void callJodispatchHandler() 
	{
		JobDispatchHandler jdh = new JobDispatchHandler(this,getLossId);
		jdh.downloadJob();
	}
	
	public void populateJobList(ArrayList<JobInfo>	getJobInfoData)
	{
		// The argument must be non-null, since size() is read before the null check. An empty list
		// adds no rows and sets no click listener.
		int len = getJobInfoData.size();
		jobInfoData = getJobInfoData;
		if(getJobInfoData != null && getJobInfoData.size() > 0)
		{	
			HashMap<String,String> map=new 
				HashMap<String,String>();
			_joDetails = new String[len][2];
			for (int x=0; x<len;x++)
			{
				map=new  HashMap<String,String>();
				JobInfo _jobDta = getJobInfoData.get(x);
				String jobName = _jobDta._jobNm;
				String jobDetails = _jobDta._jobNote;
				map.put("line1", jobName);
				map.put("line2",jobDetails);
				// Rows build up in list across calls, while tap positions index jobInfoData, which
				// holds only the latest argument.
				list.add(map);
			}

			lossAdapter.notifyDataSetChanged();
			_lvJobdispatch.setOnItemClickListener( 
					new  AdapterView.OnItemClickListener()
			{
				public  void  onItemClick(AdapterView <?>  a , View v, int i, long id)  
				{
					String jobId = jobInfoData.get(i)._jobIdNb;
					CachedInfo._jobName = jobInfoData.get(i)._jobNm;
					Intent intent = new Intent(DispatchJobActivity.this,
							DispatchWorkOrderActivity.class);
					intent.putExtra("JobId",jobId);
					intent.putExtra("LossId", getLossId);
					startActivity(intent);
					finish();
				}
			});
		}
	}



	class IconicAdapter extends ArrayAdapter<Object> 
	{
		String[][] data = new String[2][2];
		IconicAdapter() {
			super(DispatchJobActivity.this, R.layout.row,
					android.R.layout.simple_list_item_multiple_choice,_joDetails);
			_lvJobdispatch.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.lolistrow, parent,false);
			TextView loName = (TextView) row.findViewById(R.id.loname);
			TextView loAddress = (TextView) row.findViewById(R.id.loownername);
			loName.setText(_joDetails[position][0]);
			loAddress.setText(_joDetails[position][1]);
			return(row);
		}
	}

	/**
	 * Back goes to DispatchActivityScreen1 and consumes the key. Other keys return false without
	 * calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Utils.changeActivity(DispatchJobActivity.this, DispatchActivityScreen1.class);
			handled = true;
		}
		return handled;
	}
}
