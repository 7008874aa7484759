/*
 * Lists the losses from GenericDAO as four-line rows (contact name, franchise id, loss name,
 * cause) and lets the user pick the loss whose assets go back to an inventory. onCreate reads the
 * target inventory id from the launching intent, binds the adapter to the shared list field, and
 * fills it once through resetList. Tapping a row stores that loss's guid in CachedInfo._lossId. If
 * the loss holds assets, both ids go to ShowAssetsOnLoss and this screen closes.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.AtContentHolderDetails;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ReturnFromLossToInventoryActivity extends Activity implements
		View.OnClickListener {
	private Button _btnBack;

	private SimpleAdapter lossAdapter;
	private TextView _tvMsg;
	private ListView _lvLosses;
	private String _inventoryId;

	/**
	 * Backing rows for lossAdapter. The adapter keeps this same list object, so rows are appended
	 * here and then announced with notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	HashMap<String, String> map = new HashMap<String, String>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.losslist);
		this.setTitle(R.string.asset_tracker_return_to_inventory);
		initialize();
		// Throws if the activity is launched without extras. The id is only passed on to the next
		// screen.
		_inventoryId=this.getIntent().getExtras().getString("inventoryid");
		_tvMsg.setText("Tap on the loss from which you wish to check out assets");
		_lvLosses = (ListView) findViewById(R.id.lvLossList);

		// Keys line1 to line4 map in order onto text1 to text4 of each row layout.
		lossAdapter = new SimpleAdapter(this, list, R.layout.lossdisplaylistrow,
				new String[] { "line1", "line2", "line3", "line4" },
				new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text4 });
		_lvLosses.setAdapter(lossAdapter);

		resetList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back navigates explicitly to the return menu and consumes the key. Other keys return
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.changeActivity(ReturnFromLossToInventoryActivity.this,
					ReturnToInventoryMenuActivity.class);
			return true;
		}
		return false;
	}

	private void initialize() {
		_btnBack = (Button) findViewById(R.id.clmselectback);
		_btnBack.setOnClickListener(this);

		_tvMsg = (TextView) findViewById(R.id.TextView02);
	}

	public void onClick(View v) {
		if (v == _btnBack) {
			Utils.changeActivity(ReturnFromLossToInventoryActivity.this,
					ReturnToInventoryMenuActivity.class);
		}
	}

	private void resetList() {
		ArrayList<Loss> al = GenericDAO.getLoss();
		// With no losses only a toast is shown and no item listener is attached.
		if (al == null || al.size() == 0) {
			Utils.showToast(ReturnFromLossToInventoryActivity.this,
					"No losses found", Toast.LENGTH_LONG);
		} else {

			for (final Loss loss : al) {
				map = new HashMap<String, String>();
				String lossName = StringUtil.toString(loss._loss_nm);
				String lossCause = StringUtil.toString(loss._loss_cause);
				// Decodes the escaped ampersand in the contact name, e.g. "A%26B" is shown as
				// "A&B".
				String vend = StringUtil.toString(loss.getContactName()).replaceAll("%26","&");
				
				map.put("line1", vend);
				map.put("line2", loss._franid);
				map.put("line3", lossName);
				map.put("line4", lossCause);

				list.add(map);
			}

			lossAdapter.notifyDataSetChanged();
			_lvLosses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Row positions match indexes in al because one map was appended per loss, in
					// the same order.
					CachedInfo._lossId = (al.get(position))._guid_tx;
					ArrayList<AtContentHolderDetails> ad = GenericDAO
							.getAssetsByParentGuid(CachedInfo._lossId);
					if (ad == null || ad.size() == 0) {
						Utils.showToast(
								ReturnFromLossToInventoryActivity.this,
								"No dehus found in selected loss",
								Toast.LENGTH_LONG);
					} else {
						Intent intent = new Intent(ReturnFromLossToInventoryActivity.this,
								ShowAssetsOnLoss.class);
						intent.putExtra("inventoryid", _inventoryId);
						intent.putExtra("srclossid", CachedInfo._lossId);
						startActivity(intent);
						// finish() drops this list from the back stack once the asset screen has
						// been started.
						finish();
					}
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
