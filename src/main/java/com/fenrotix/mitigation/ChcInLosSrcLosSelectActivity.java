/*
 * Lists every loss other than the destination loss passed in the "lossguid" extra, so the user can
 * choose a source loss whose assets will be checked in. Choosing a loss that has assets opens
 * ShowAssetsOnLoss with both the source and destination ids. The Back button and the back key
 * return to ChkInLosMenuActivity, carrying the destination id; Home goes to HomeActivity. Each
 * loss becomes one list row whose four keyed lines fill the SimpleAdapter's four text views.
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

public class ChcInLosSrcLosSelectActivity extends Activity {

	private ListView _lvLosses;
	private SimpleAdapter lossAdapter;
	public Button _btnHome, _btnBack;
	private TextView _tvMsg;
	/**
	 * Reassigned for each row in buildList, so after building it holds only the last row's map.
	 */
	HashMap<String, String> map = new HashMap<String, String>();
	private String _destLossGuid = "";
	/**
	 * Backing list for lossAdapter. Rows are added in the same order as the losses returned, so a
	 * clicked position indexes that loss list directly.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.losslist);
		_btnBack = (Button) findViewById(R.id.clmselectback);
		_btnHome = (Button) findViewById(R.id.clmselecthome);
		_tvMsg = (TextView) findViewById(R.id.TextView02);
		_lvLosses = (ListView) findViewById(R.id.lvLossList);
		_tvMsg.setText("Tap on the loss from which you wish to check out assets");
		// The launching intent must carry extras containing "lossguid"; getExtras() returns null
		// when it has none.
		_destLossGuid = getIntent().getExtras().getString("lossguid");

		lossAdapter = new SimpleAdapter(this, list, R.layout.lossdisplaylistrow, new String[] { "line1", "line2",
				"line3", "line4" }, new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text4 });
		_lvLosses.setAdapter(lossAdapter);
		// Any exception thrown while building is swallowed, leaving the list empty or partly
		// filled.
		try {
			buildList();
		} catch (Throwable e) {
		}
		_btnBack.setFocusable(true);
		_btnBack.setFocusableInTouchMode(true);
		_btnBack.requestFocus();

		setTitle(R.string.asset_tracker_chekin_to_loss);

		_btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				moveBack();
			}
		});

		_btnHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Utils.changeActivity(ChcInLosSrcLosSelectActivity.this, HomeActivity.class);

			}
		});

	}

	private void buildList() {
		// Queried with the destination id, so the loss being checked into is kept out of the
		// source choices.
		final ArrayList<Loss> al = GenericDAO.getNonMatchingLosses(_destLossGuid);
		if (al == null || al.size() == 0) {
			Utils.showToast(this, "No losses found", Toast.LENGTH_LONG);
			return;
		}
		for (Loss loss : al) {
			map = new HashMap<String, String>();
			String lossName = StringUtil.toString(loss._loss_nm);
			String lossCause = StringUtil.toString(loss._loss_cause);
			// Contact names turn "%26" back into "&" for display.
			String vend = StringUtil.toString(loss.getContactName()).replaceAll("%26", "&");

			map.put("line1", vend);
			map.put("line2", loss._franid);
			map.put("line3", lossName);
			map.put("line4", lossCause);
			list.add(map);
		}

		// Needed because the adapter was created on the list before any rows were added.
		lossAdapter.notifyDataSetChanged();
		_lvLosses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Sets the shared static loss id before checking for assets, so it stays set even
				// when the toast below is shown.
				CachedInfo._lossId = al.get(pos)._guid_tx;
				ArrayList<AtContentHolderDetails> ad = GenericDAO.getAssetsByParentGuid(CachedInfo._lossId);
				if (ad == null || ad.size() == 0) {
					Utils.showToast(ChcInLosSrcLosSelectActivity.this, "No dehus found for selected loss",
							Toast.LENGTH_LONG);
					return;
				}
				Intent intent = new Intent(ChcInLosSrcLosSelectActivity.this, ShowAssetsOnLoss.class);
				intent.putExtra("srclossid", CachedInfo._lossId);
				intent.putExtra("destlossid", _destLossGuid);
				startActivity(intent);
				// Finishes so this picker is not left on the back stack under the asset screen.
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
			ret = true;
		}
		return ret;
	}

	private void moveBack() {
		Intent intent = new Intent(this, ChkInLosMenuActivity.class);
		intent.putExtra("lossguid", _destLossGuid);
		startActivity(intent);
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
