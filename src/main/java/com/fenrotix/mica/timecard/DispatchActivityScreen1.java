/*
 * Searches for losses by loss, first name, last name and phone, and lets the user pick one to go
 * on to job dispatch. The search needs at least one non-empty field and no special characters;
 * then a LossSearchHandler is built with the four values and asked to download. populateLoList
 * appends results to the list behind the two-line adapter, hides the search tables and wires item
 * taps. A tap stores the loss name and the search values in CachedInfo and opens
 * DispatchJobActivity with the loss id.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mica.timecard.beans.LossInfo;
import com.fenrotix.mica.timecard.handlers.LossSearchHandler;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DispatchActivityScreen1 extends Activity implements View.OnClickListener
{
	private TableLayout	_tbl1,_tbl2;
	private EditText	_etLoss;
	private EditText	_etFname;
	private EditText	_etLname;
	private EditText	_etPhone;
	private Button	_btnBack,_btnSearch;
	private TextView _txtMsg;
	String loss,fname,lname,ph;

	public ListView		_lvLossDispatch;
	private ImageButton _imgBtnHome;
	
	ArrayList<LossInfo> lossInfoData; 
	ArrayList<HashMap<String,String>> list = new  ArrayList<HashMap<String,String>>();
	private SimpleAdapter lossAdapter;
	private String[][] _loDetails = null;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dispatchscreen);
		initialization();
		// The adapter is bound to list, which populateLoList changes in place. Each row map
		// supplies "line1" and "line2" for text1 and text2.
		lossAdapter = new SimpleAdapter(this, list,R.layout.main_item_two_line_row,new String[]{"line1","line2"},new int[] {R.id.text1,R.id.text2});
		_lvLossDispatch.setAdapter(lossAdapter);
		CachedInfo._lastActivity = this;
	
		
	}

	private void initialization()
	{
		_tbl1 =(TableLayout) findViewById(R.id.TableLayout01);
		_tbl2 =(TableLayout) findViewById(R.id.TableLayout02);
		_etLoss = (EditText)findViewById(R.id.etloss);
		
		_etFname = (EditText)findViewById(R.id.etfname);
		_etLname = (EditText)findViewById(R.id.etlname);
		_etPhone = (EditText)findViewById(R.id.etphone);
		_lvLossDispatch = (ListView)findViewById(R.id.ListLossdispatch);
		lossInfoData = new ArrayList<LossInfo>();
		_btnBack = (Button)findViewById(R.id.btnback);
		_btnBack.setOnClickListener(this);
		_btnSearch = (Button)findViewById(R.id.btnsearch);
		_btnSearch.setOnClickListener(this);
		_txtMsg = (TextView)findViewById(R.id.txtlname);
		 _imgBtnHome=(ImageButton)findViewById(R.id.BtnWoHome);
	        
	        _imgBtnHome.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	Utils.changeActivity(DispatchActivityScreen1.this, com.fenrotix.mitigation.HomeActivity.class);
	            }
	        });
	        // The results label stays hidden until populateLoList receives a non-empty result.
	        _txtMsg.setVisibility(View.GONE);
	}


	public void onClick(View v)
	{
		if(v instanceof Button)
		{
			Button clickedButton = (Button) v;
			// Back goes to the HomeActivity of this package, which needs no import. The home image
			// button instead opens com.fenrotix.mitigation.HomeActivity.
			if(clickedButton == _btnBack)
				Utils.changeActivity(this,HomeActivity.class);
			else
			{
				// When all fields are empty, areEntriesGiven already shows its own toast, and the
				// else branch below then shows a second one.
				if (areEntriesGiven())
				{
					if (!entriesContainsSpecialCharacters())
					{
						LossSearchHandler handler =  new LossSearchHandler(this,_etLoss.getText().toString(),_etFname.getText().toString(),_etLname.getText().toString(),_etPhone.getText().toString());
						handler.downloadLoss();
					}
					else
						Utils.showToast(this, "Special characters are not supported in search criteria", Toast.LENGTH_LONG);
				}
				else
					Utils.showToast(this, "Please give all the inputs", Toast.LENGTH_LONG);
			}
		}
	}
	private boolean entriesContainsSpecialCharacters()
	{
		return StringUtil.containSpecialCharacters(_etLoss.getText().toString())
				|| StringUtil.containSpecialCharacters(_etFname.getText().toString())
				|| StringUtil.containSpecialCharacters(_etLname.getText().toString())
				|| StringUtil.containSpecialCharacters(_etPhone.getText().toString());
	}
	private boolean areEntriesGiven()
	{
		boolean ok = true;

		// These copies are kept in fields because the item click handler later caches fname, lname
		// and ph from them.
		loss = _etLoss.getText().toString();
		fname = _etFname.getText().toString();
		lname = _etLname.getText().toString();
		ph = _etPhone.getText().toString();
		if(StringUtil.isEmpty(loss) && StringUtil.isEmpty(fname) && StringUtil.isEmpty(lname)
				&& StringUtil.isEmpty(ph)  ){
			ok = false; 
			Utils.showToast(this,"Please give atleast one value",Toast.LENGTH_LONG);
		}
		return ok;
	}


	public void populateLoList(ArrayList<LossInfo>	getLossInfoData)
	{
		// The argument must be non-null, since size() is read before the null check.
		int len = getLossInfoData.size();
		lossInfoData = getLossInfoData;
		if(getLossInfoData != null && getLossInfoData.size() > 0)
		{
			_txtMsg.setVisibility(View.VISIBLE);
			HashMap<String,String> map=new  HashMap<String,String>();
			_loDetails = new String[len][2];
			for (int x=0; x<len;x++)
			{
				map=new  HashMap<String,String>();
				LossInfo _lossDta = getLossInfoData.get(x);
				String lossName = _lossDta._lossNm;
				String details = _lossDta._lossCnt;
				map.put("line1",lossName);
				map.put("line2",details );
				// Rows are appended without clearing list, so a second call adds to the rows
				// already shown. Taps, however, index lossInfoData, which is replaced by the
				// latest argument.
				list.add(map);
			}

			lossAdapter.notifyDataSetChanged();
			// Hides both search tables once results exist, leaving the list in view.
			_tbl1.setVisibility(View.GONE);
			_tbl2.setVisibility(View.GONE);
			_lvLossDispatch.setOnItemClickListener( 
					new  AdapterView.OnItemClickListener()
			{
				public  void  onItemClick(AdapterView <?>  a , View v, int i, long id)  
				{
					// Position i indexes lossInfoData directly. This matches the tapped row only
					// while list holds exactly these rows in the same order.
					String lossId = lossInfoData.get(i)._loosIdNb;
					CachedInfo._lossName = lossInfoData.get(i)._lossNm;
					CachedInfo._fName = fname;
					CachedInfo._lName = lname;
					CachedInfo._ph = ph;
					Intent intent = new Intent(DispatchActivityScreen1.this,
							DispatchJobActivity.class);
					intent.putExtra("LossId",lossId);
					startActivity(intent);
					// finish removes the search screen; DispatchJobActivity's Back handler opens
					// it again.
					finish();
				}
			});
		} else {
			_txtMsg.setVisibility(View.GONE);
		}
	}



	class IconicAdapter extends ArrayAdapter<Object> {
		String[][] data = new String[2][2];
		IconicAdapter() {
			super(DispatchActivityScreen1.this, R.layout.row,
					android.R.layout.simple_list_item_multiple_choice,_loDetails);
			_lvLossDispatch.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.lolistrow, parent,false);
			TextView loName = (TextView) row.findViewById(R.id.loname);
			TextView loAddress = (TextView) row.findViewById(R.id.loownername);
			loName.setText(_loDetails[position][0]);
			loAddress.setText(_loDetails[position][1]);
			return(row);
		}
	}
	
	/**
	 * Back goes to this package's HomeActivity and consumes the key. Other keys return false
	 * without calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Utils.changeActivity(DispatchActivityScreen1.this, HomeActivity.class); 
			handled = true;
		}
		return handled;
	}
}
