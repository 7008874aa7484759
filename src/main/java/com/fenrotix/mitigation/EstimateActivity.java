/*
 * Shows a cost estimate for the loss whose id is stored under LOSSID. It has an expandable list
 * with one group per dry level and one child row per dry area, a list of saved loss adjustments,
 * and loss, adjustment and grand totals. All of it is built in onResume rather than onCreate, so
 * each return to the screen re-queries GenericDAO and recomputes the totals. createGroupList and
 * createChildList each fetch the levels with the same arguments, so group i and child list i line
 * up by position. When the EqpPopupDialog listener fires, only the expandable list is rebuilt.
 */
package com.fenrotix.mitigation;

import android.app.ExpandableListActivity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.LossAdjustement;
import com.fenrotix.mitigation.beans.SavedLossAdjustments;
import com.fenrotix.mitigation.ui.EqpPopupDialog;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EstimateActivity extends ExpandableListActivity implements
		EqpPopupDialog.OnTextChangedListener {
	/**
	 * _areaGuid[i] holds the area guids of level i; populateAreaInfo fills it and createChildList
	 * reads it.
	 */
	private String[][] _areaGuid;
	private Button _btnHome;
	private ImageButton _imgbtnBack;
	private SimpleExpandableListAdapter expListAdapter;
	private ArrayList<DryLevel> _alLevels;
	private String[][] _areaInfo;
	private String[] _levelInfo;
	private String _dryAreaGuid;
	private SimpleAdapter simAdap;
	private ListView _lvSelectedAdjustments;
	/**
	 * The loss total read from the DAO; _adjustTotal sums the percentage adjustments taken on it,
	 * and _grandTotal is the sum of the two.
	 */
	private float _lossTotal = 0.00f;
	private float _adjustTotal = 0.00f;
	private float _grandTotal = 0.00f;
	private TextView _tvLossTot;
	private TextView _tvGrandTot;
	/**
	 * Two fixed decimals, so 1234.5f prints as 1234.50; used for the totals and each child's
	 * total.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private DisplayMetrics dm;
	private String conTotal;

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only the superclass setup happens here; a failure is printed and swallowed, and the
		// layout is set in onResume.
		try {
			super.onCreate(savedInstanceState);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The content view is set again on every resume, which replaces the previous views, so
			// every lookup and listener below has to be repeated each time.
			setContentView(R.layout.estimatemain);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		_btnHome = (Button) findViewById(R.id.BtnEsHome);
		_imgbtnBack = (ImageButton) findViewById(R.id.imgbtnback);
		// The back button is hidden; the home button closes the screen by finishing the activity.
		_imgbtnBack.setVisibility(View.GONE);

		_btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		_imgbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		_tvLossTot = (TextView) findViewById(R.id.txtLossTot);
		_tvGrandTot = (TextView) findViewById(R.id.txtGrandTot);

		_lvSelectedAdjustments = (ListView) findViewById(R.id.ListViewSelectedAdjustmenu);

		// Groups bind the levelName key to the group text view, and children bind seven keys to
		// seven views by position in the two arrays, so both arrays must change together.
		expListAdapter = new SimpleExpandableListAdapter(this, // context
				createGroupList(), // Creating group List.
				R.layout.estimategroup, // Group item XML .
				new String[] { "levelName" }, // the key of group item.
				new int[] { R.id.groupname }, // ID of each group item.- Data
												// under
				// the key goes into this TextView.

				createChildList(), // childData describes second-level entries.
				R.layout.estimatechild, // Layout for sub-level entries(second
										// level).
				new String[] { "areaName", "cat", "cls", "area",
						"affectedarea", "price", "total" }, // Keys in
															// child(second
															// level)
															// List.
				new int[] { R.id.areaName, R.id.Cat, R.id.Cls, R.id.Area,
						R.id.AffectedArea, R.id.Price, R.id.Total } // Ids of each child(second level) item.
		);
		setListAdapter(expListAdapter);

		// The loss total is read first because populateLossAdjustmentList derives each adjustment
		// from it; the grand total is computed last from both.
		_lossTotal = GenericDAO.getLossTotal((Utils.getKeyValue("LOSSID")));
		_tvLossTot.setText("$" + df.format(_lossTotal));
		// Hidden by default; populateLossAdjustmentList shows it only when saved adjustments
		// exist.
		_lvSelectedAdjustments.setVisibility(View.GONE);
		populateLossAdjustmentList();
		// Example: a loss of 1000 with adjustments of 10 and 5 percent gives 100 + 50, so the
		// grand total shows $1150.00.
		_grandTotal = _lossTotal + _adjustTotal;
		_tvGrandTot.setText("$" + df.format(_grandTotal));
	}

	private void populateLossAdjustmentList() {
		// recomputed on every resume
		_adjustTotal = 0.00f;
		ArrayList<SavedLossAdjustments> alLossAdjustments = GenericDAO
				.getSavedLossAdjustments();

		// A null or empty result leaves the list hidden and _adjustTotal at zero.
		if (alLossAdjustments != null && alLossAdjustments.size() > 0) {

			_lvSelectedAdjustments.setVisibility(View.VISIBLE);

			List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> hm = null;

			for (SavedLossAdjustments selectedAdjustment : alLossAdjustments) {
				LossAdjustement adjustments = null;

				hm = new HashMap<String, String>();
				// Each saved entry carries only an id; the name and percentage come from the
				// matching LossAdjustement record.
				adjustments = GenericDAO.getLossAdjustment(selectedAdjustment
						.get_adjIdNb());
				hm.put("Adjustment", adjustments.get_adjName());
				// Columns A to E of the row layout are bound to empty strings.
				hm.put("A", "");
				hm.put("B", "");
				hm.put("C", "");
				hm.put("D", "");
				hm.put("E", "");

				// get_adjValue is read as a percentage of the loss total: 1000 with "12.5" gives
				// 125.0.
				float adjustTotal = (_lossTotal)
						* (Float.parseFloat(adjustments.get_adjValue())) / 100;

				// Unlike the totals, this is plain float text without DecimalFormat, so 125.0
				// shows as $125.0.
				hm.put("value", String.valueOf("$" + adjustTotal));

				_adjustTotal = _adjustTotal + adjustTotal;

				aList.add(hm);
			}

			simAdap = new SimpleAdapter(this, aList,
					R.layout.selectedadjustmentrow, new String[] {
							"Adjustment", "A", "B", "C", "D", "E", "value" },
					new int[] { R.id.ButtonAdjName, R.id.Buttont1,
							R.id.Buttont2, R.id.Buttont3, R.id.Buttont4,
							R.id.Buttont5, R.id.ButtonAdjVal });

			_lvSelectedAdjustments.setAdapter(simAdap);
		}
	}

	/**
	 * One group map per level name, in the order GenericDAO.getDryLevels returns them.
	 */
	private List<HashMap<String, String>> createGroupList() {
		populateLevelInfo();
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < _levelInfo.length; i++) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("levelName", _levelInfo[i]); // the key and it's value.
			result.add(m);
		}

		return (List<HashMap<String, String>>) result;

	}

	/**
	 * For each level, builds the child maps of its areas, loading each area again with
	 * getDryAreaForEstimate. The inner catch guards only the total; an exception elsewhere in the
	 * loop stops it and returns the levels finished so far.
	 */
	private List<ArrayList<HashMap<String, String>>> createChildList() {
		populateAreaInfo();

		ArrayList<ArrayList<HashMap<String, String>>> result = new ArrayList<ArrayList<HashMap<String, String>>>();
		try {
			for (int i = 0; i < _areaGuid.length; i++) {
				ArrayList<HashMap<String, String>> secList = new ArrayList<HashMap<String, String>>();
				for (int n = 0; n < _areaGuid[i].length; n++) {
					DryArea dryArea = null;

					HashMap<String, String> child = new HashMap<String, String>();

					dryArea = GenericDAO.getDryAreaForEstimate(_areaGuid[i][n],
							"1");

					child.put("areaName", dryArea.get_area_nm());
					child.put("cat", dryArea.get_cat_id_nb());
					child.put("cls", dryArea.get_cls_id_nb());
					child.put("area", dryArea.get_area_sq_feet_tx());
					child.put("affectedarea", dryArea.get_affected_area_tx());
					child.put("price",
							String.valueOf("$"
									+ dryArea.get_area_unit_price_dc()));

					try {

						// The affected area decides which size is priced: it is truncated to int,
						// so "0.6" counts as zero and the square footage is used instead.
						int affect = (int) Float.parseFloat(dryArea
								.get_affected_area());

						if (affect != 0) {
							// Example: an affected area of 120 at unit price 2.5 gives 300.0,
							// formatted as 300.00.
							float tot = calculateTotal(Float.parseFloat(dryArea
									.get_affected_area()),
									Float.parseFloat(dryArea
											.get_area_unit_price_dc()));
							conTotal = df.format(tot);
						} else {
							// With no affected area, square feet are priced: 200 at 2.5 gives
							// 500.00.
							float tot = calculateTotal(Float.parseFloat(dryArea
									.get_area_sq_feet_dc()), Float
									.parseFloat(dryArea.get_area_unit_price_dc()));

							conTotal = df.format(tot);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					child.put("total", String.valueOf("$" + (conTotal)));

					secList.add(child);
				}
				result.add(secList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private float calculateTotal(float area, float price) {

		float total = area * price;

		return total;
	}

	/**
	 * Replaces _alLevels and fills _levelInfo with the level names in DAO order.
	 */
	private void populateLevelInfo() {

		String lossID = Utils.getKeyValue("LOSSID");

		_alLevels = GenericDAO.getDryLevels(lossID, "1", false);
		_levelInfo = new String[_alLevels.size()];

		int i = 0;
		for (DryLevel _dryLevel : _alLevels) {
			_levelInfo[i] = _dryLevel.get_level_nm();
			i++;
		}
	}

	/**
	 * Queries the levels again and, for each one, its areas through getDryAreasForMM, keeping only
	 * their guids in a row per level.
	 */
	private void populateAreaInfo() {

		String lossID = Utils.getKeyValue("LOSSID");
		_alLevels = GenericDAO.getDryLevels(lossID, "1", false);
		_areaInfo = new String[_alLevels.size()][];
		_areaGuid = new String[_alLevels.size()][];

		int i = 0;
		for (DryLevel _dryLevel : _alLevels) {
			int k = 0;
			ArrayList<DryArea> alDryAreas = GenericDAO
					.getDryAreasForMM(_dryLevel.get_guid_tx());

			_areaInfo[i] = new String[alDryAreas.size()];
			_areaGuid[i] = new String[alDryAreas.size()];
			for (DryArea _dryArea : alDryAreas) {
				_areaGuid[i][k] = _dryArea.get_guid_tx();
				k++;
			}

			i++;
		}
	}

	private void updateDryArea(String s1, String s2, String s3) {
	}

	@Override
	public void valuesChanged(String s1, String s2, String s3) {

		String s11 = StringUtil.toString(s1);
		String s22 = StringUtil.toString(s2);
		String s33 = StringUtil.toString(s3);

		updateDryArea(s11, s22, s33);
		resetAdapter();
	}

	/**
	 * Recreates the adapter from fresh DAO queries with the same bindings as onResume; the totals
	 * and the adjustment list are not recomputed here.
	 */
	private void resetAdapter() {
		expListAdapter = new SimpleExpandableListAdapter(this, // context
				createGroupList(), // Creating group List.
				R.layout.estimategroup, // Group item XML .
				new String[] { "levelName" }, // the key of group item.
				new int[] { R.id.groupname }, // ID of each group item.- Data
												// under
				// the key goes into this
				// TextView.
				createChildList(), // childData describes second-level entries.
				R.layout.estimatechild, // Layout for sub-level entries
												// (second level).
				new String[] { "areaName", "cat", "cls", "area",
						"affectedarea", "price", "total" }, // Keys in child(second level) List.
				new int[] { R.id.areaName, R.id.Cat, R.id.Cls, R.id.Area,
						R.id.AffectedArea, R.id.Price, R.id.Total } // Ids of each child(second
												// level) item.
		);
		setListAdapter(expListAdapter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
