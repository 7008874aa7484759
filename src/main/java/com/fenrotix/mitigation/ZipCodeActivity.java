/*
 * Shows the zip codes of one price list as a plain text list, with buttons for home, the workflow
 * dialog and back. The price list is named by the parentid intent extra, which onCreate reads
 * before initializeListView asks GenericDAO for its zip rows.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.fenrotix.mitigation.beans.PriceListZipCodes;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class ZipCodeActivity extends Activity {
	
	private Button _btnHome;
	private Button _btnBack;
	private Button _btnWkFlow;
	private Class _prevClass;
	private ListView _lvZipCodes;
	private String _parentId;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zipcodes);
		Utils.scrollTitle(this);
		
		_lvZipCodes = (ListView) findViewById(R.id.ListView01);
		// Needs extras holding parentid; with no extras Bundle, getExtras() returns null and this
		// line throws.
		_parentId = getIntent().getExtras().getString("parentid");
		_btnHome = (Button)findViewById(R.id.Button01);
		_btnBack = (Button)findViewById(R.id.Button02);
		_btnWkFlow = (Button) findViewById(R.id.Button03);
		
		initializeListView();
		
		_btnHome.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Utils.changeActivity2(ZipCodeActivity.this,HomeDrawerActivity.class);
			}

		});
		_btnWkFlow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new WorkflowDialog(ZipCodeActivity.this).show();
            }
        });
         
		_btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Back returns to _prevClass when one is set, otherwise to PricingTabActivity.
				if (_prevClass==null)
					Utils.changeActivity(ZipCodeActivity.this,PricingTabActivity.class);
				else
					Utils.changeActivity(ZipCodeActivity.this,_prevClass);
			}
			
		});
	}
	
	private void initializeListView() {
		ArrayList<PriceListZipCodes> al = GenericDAO.getPriceListZips(_parentId);
		// One array slot per zip row, filled in list order; an empty list gives an empty ListView.
		String zipCodes[] = new String[al.size()];
		int i = 0;
		for (PriceListZipCodes p : al)
			zipCodes[i++] = p.get_zip();
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ZipCodeActivity.this,R.layout.listrow,zipCodes);
		_lvZipCodes.setAdapter(arrayAdapter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key always goes to PricingTabActivity, without checking _prevClass,
		// and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.changeActivity(ZipCodeActivity.this, PricingTabActivity.class);
			return true;
		}

		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
