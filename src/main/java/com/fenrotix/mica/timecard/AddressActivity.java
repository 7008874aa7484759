/*
 * Shows the work order owner's name and phone, received as extras from ActiveWoMenuActivity, as a
 * single two-line list row. When the phone is empty, only a toast appears and the list stays empty
 * with no click handler. Otherwise, tapping the row opens PhoneActivity with the same name, phone
 * and work order id. Back returns to ActiveWoMenuActivity for that work order.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressActivity extends Activity {

	/**
	 * Rows for the SimpleAdapter; each map's "line1" and "line2" values go to text1 and text2 of
	 * the row layout.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private ListView _lvAddr;
	private ImageButton _imgBtnHome;
	private SimpleAdapter notes;
	private String _woId;
	public String ownerName;
	public String ownerPh;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.timecardaddress);
		// Reads extras without a null check, so starting this screen without extras throws here.
		ownerName = this.getIntent().getExtras().getString("Owname");
		ownerPh = this.getIntent().getExtras().getString("Phone");
		_woId = this.getIntent().getExtras().getString("woid");
		_imgBtnHome = (ImageButton)findViewById(R.id.BtnWoHome);
		notes = new SimpleAdapter(this, list,
				R.layout.main_item_two_line_row, new String[] { "line1",
						"line2" }, new int[] { R.id.text1, R.id.text2 });
		_lvAddr = (ListView) findViewById(R.id.listView1);
		_lvAddr.setAdapter(notes);
		if (StringUtil.isEmpty(ownerPh)) {

			Utils.showToast(this, "Phone information not found", Toast.LENGTH_LONG);
		} else {
			addRows();
			// CachedInfo._lastActivity is updated only when a phone number is present.
			CachedInfo._lastActivity = this;
			
			_lvAddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent(AddressActivity.this,
							PhoneActivity.class);
					intent.putExtra("OwnerName", ownerName);
					intent.putExtra("Phone", ownerPh);
					intent.putExtra("woid", _woId);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	/**
	 * Adding name and ph number to add in UI.
	 */
	private void addRows() {

		HashMap<String, String> item = new HashMap<String, String>();
		String name = "";
		if (!StringUtil.isEmpty(ownerName)) {
			// Turns each "%26" back into "&", e.g. "A%26B" shows as "A&B"; a null or empty owner
			// name leaves the line as "Name:".
			name = ownerName.replaceAll("%26", "&");
		}
		item.put("line1", "Name:" + name);
		// The phone is shown in parentheses, e.g. "5551234" becomes "(5551234)".
		item.put("line2", "(" + ownerPh + ")");
		list.add(item);
		// The adapter already holds this list, so notifying it is enough to show the new row.
		notes.notifyDataSetChanged();

	}
	public boolean onKeyDown(int keyCode, KeyEvent ke) {

		boolean isConsumed = false;
        // Back reopens ActiveWoMenuActivity with the work order id under "woid", the key that
        // screen reads; other keys return false.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
 Intent intent = new Intent(this,ActiveWoMenuActivity.class);
	       	intent.putExtra("woid", _woId);
	      	startActivity(intent);
	      	finish();
        	 isConsumed = true;
        }
    
        return isConsumed;

	}

}
