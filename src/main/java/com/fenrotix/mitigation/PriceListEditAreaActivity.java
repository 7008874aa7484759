/*
 * Shows the dry levels of the current loss (from the "LOSSID" key) as expandable groups, with each
 * level's dry areas as children listing name, area and affected area. onCreate inflates the layout
 * through the parent activity, and onResume rebuilds the header widths, the adapter and the
 * listeners each time the screen returns. A child click opens PrEtAreaUpdateDialog for that area
 * and remembers its group in CachedInfo._expandGpPosForEditArea, so the next rebuild re-expands
 * it. Groups and children are built from two separate level queries whose indexes must line up
 * with _areaGuid.
 */
package com.fenrotix.mitigation;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.ui.PrEtAreaUpdateDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PriceListEditAreaActivity extends ExpandableListActivity {
	public ImageButton _imgbtnBack;
	/**
	 * Indexed [level][area] in the same order as the adapter's groups and children, so click
	 * positions map straight onto area GUIDs.
	 */
	private String[][] _areaGuid;
	private String[][] _areaInfo;
	private String[] _levelInfo;
	private String _dryAreaGuid;
	private Button _btnHome;
	private TextView _tvName;
	private TextView _tvArea;
	private TextView _tvAffectedArea;
	public View _viewToLoad;
	private ArrayList<DryLevel> _alLevels;
	SimpleExpandableListAdapter expListAdapter;
	public DryArea da;
	public DisplayMetrics dm;

	@Override
	public void onResume() {
		super.onResume();
		UIUtils.setActivityBackground(this);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		_tvName = (TextView) findViewById(R.id.TxtName);
		_tvArea = (TextView) findViewById(R.id.TxtArea);
		_tvAffectedArea = (TextView) findViewById(R.id.TxtAffected);

		// Each header column gets one third of the screen width. For example, 1080 pixels gives
		// 360 per column.
		_tvName.setLayoutParams(new TableRow.LayoutParams(dm.widthPixels / 3,
				TableRow.LayoutParams.MATCH_PARENT));
		_tvArea.setLayoutParams(new TableRow.LayoutParams(dm.widthPixels / 3,
				TableRow.LayoutParams.MATCH_PARENT));
		_tvAffectedArea.setLayoutParams(new TableRow.LayoutParams(dm.widthPixels / 3,
				TableRow.LayoutParams.MATCH_PARENT));

		// The button is looked up in the view inflated by onCreate, so onCreate must have run
		// first. It is hidden at the end of onResume.
		_btnHome = (Button) _viewToLoad.findViewById(R.id.BtnPrEditHome);
		_btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		_imgbtnBack = (ImageButton) findViewById(R.id.imgbtnback);
		_imgbtnBack.setVisibility(android.view.View.GONE);
		_imgbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		setExpListData();
		// A value of -1 means no group has been clicked yet.
		if (CachedInfo._expandGpPosForEditArea != -1) {
			getExpandableListView().expandGroup(
					CachedInfo._expandGpPosForEditArea);
		}

		getExpandableListView().setOnChildClickListener(
				new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {

						handleChildClick(v, groupPosition, childPosition);
						// Returning false leaves the default child-click handling in place after
						// the dialog opens.
						return false;
					}

				});

		_btnHome.setVisibility(android.view.View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates with the parent activity's inflater, so this activity is expected to run inside
		// a parent such as a tab host.
		_viewToLoad = LayoutInflater.from(getParent()).inflate(
				R.layout.pricelisteditareamainrow, null);
		setContentView(_viewToLoad);
	}

	private void setExpListData() {
		// The group and child keys must match the keys used in createGroupList and
		// createChildList.
		expListAdapter = new SimpleExpandableListAdapter(this, createGroupList(),
				R.layout.airmover_group_row, new String[] { "levelName" },
				new int[] { R.id.groupname }, createChildList(),
				R.layout.pleditareachildrow, new String[] { "areaName", "Area",
						"Affected Area" }, new int[] { R.id.areaName, R.id.Peri,
						R.id.Obst });

		this.setListAdapter(expListAdapter);

	}

	private List<HashMap<String, String>> createGroupList() {
		// Fills _levelInfo, so each group's index equals its level's index in the DAO result.
		populateLevelInfo();
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < _levelInfo.length; ++i) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("levelName", _levelInfo[i]);
			result.add(m);
		}
		return result;
	}

	private List<ArrayList<HashMap<String, String>>> createChildList() {

		// populateAreaInfo must run before the loop reads _areaGuid.
		populateAreaInfo();
		ArrayList<ArrayList<HashMap<String, String>>> result = new ArrayList<ArrayList<HashMap<String, String>>>();
		try {

			for (int i = 0; i < _areaGuid.length; ++i) {
				ArrayList<HashMap<String, String>> secList = new ArrayList<HashMap<String, String>>();
				for (int n = 0; n < _areaGuid[i].length; n++) {
					HashMap<String, String> child = new HashMap<String, String>();
					// Each area is fetched again by GUID for its display fields. Double quotes in
					// the sizes become apostrophes.
					da = GenericDAO.getDryArea(_areaGuid[i][n],
							"1");

					child.put("areaName", da.get_area_nm());
					child.put("Area", StringUtil.toString(da
							.get_area_sq_feet_tx()).replaceAll("\"", "'"));
					child.put("Affected Area", StringUtil.toString(
							da.get_affected_area_tx()).replaceAll("\"", "'"));
					secList.add(child);
				}
				result.add(secList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void handleChildClick(View v, int groupPosition, int childPosition) {
		try {

			// The positions index _areaGuid directly, relying on the adapter being built in the
			// same order.
			_dryAreaGuid = _areaGuid[groupPosition][childPosition];
			// Stored before the dialog opens, so the refresh that follows re-expands this group.
			CachedInfo._expandGpPosForEditArea = groupPosition;
			da = GenericDAO.getDryArea(_dryAreaGuid,
					"1");
			if (da != null) {
				PrEtAreaUpdateDialog dialog = new PrEtAreaUpdateDialog(this.
						_viewToLoad.getContext(), PriceListEditAreaActivity.this,
						_dryAreaGuid, groupPosition);
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void populateLevelInfo() {
		int count = 0;
		String lossID = Utils
				.getKeyValue("LOSSID");
		// Loads all levels of the loss with the same arguments populateAreaInfo uses, so both
		// produce the same group order.
		_alLevels = GenericDAO.getDryLevels(lossID, "1", false);
		_levelInfo = new String[_alLevels.size()];
		for (DryLevel uDL : _alLevels) {
			_levelInfo[count] = uDL.get_level_nm();
			count++;
		}
	}

	private void populateAreaInfo() {
		String lossID = Utils
				.getKeyValue("LOSSID");
		_alLevels = GenericDAO.getDryLevels(lossID, "1", false);
		_areaInfo = new String[_alLevels.size()][];
		_areaGuid = new String[_alLevels.size()][];

		int i = 0;
		for (DryLevel uDL : _alLevels) {
			// Loads the areas of one level, and stores each area's GUID at its child position.
			ArrayList<DryArea> alDA = GenericDAO.getDryAreasForMM(uDL
					.get_guid_tx());
			_areaInfo[i] = new String[alDA.size()];
			_areaGuid[i] = new String[alDA.size()];
			int j = 0;
			for (DryArea e : alDA) {
				_areaGuid[i][j++] = e.get_guid_tx();
			}
			i++;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			try {
				// Back hands navigation to the parent's parent. If that throws, the error is
				// printed and the key is reported as unhandled.
				Utils.goToHomeScreen(this.getParent().getParent(), getParent());
				return true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void refreshAdapter() {
		// Rebuilds the adapter from fresh DAO queries, which collapses every group.
		setExpListData();
	}

}
