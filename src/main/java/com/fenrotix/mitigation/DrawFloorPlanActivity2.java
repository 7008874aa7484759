package com.fenrotix.mitigation;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.ListSelector;
import com.fenrotix.mitigation.ui.CopyAreaDialog;
import com.fenrotix.mitigation.ui.CustomShapesDialog;
import com.fenrotix.mitigation.ui.ListAdapterWithEdit;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.floorplan.FloorPlanUtils5;
import com.fenrotix.mitigation.util.floorplan.FpPerister;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The "Sketch" tab of QuickmenuTabActivity (also hosted by FpDefinitionActivity): the loss's levels,
 * the sketch of the selected level in _wView, and the area list of the floor definition. saveJson
 * (run by FpPerister) stores a sketch's JSON for the selected level through FloorPlanUtils5. Add Level opens
 * CreateLevelActivity, Copy Rooms CopyAreaDialog, Shapes CustomShapesDialog; the Areas view adds a room to the
 * selected level and opens a listed room on CreateAreaActivity.
 */
public class DrawFloorPlanActivity2 extends Fragment {
	public WebView _wView;
	public RadioGroup _rgrp;
	public LinearLayout _lnrFplan, _lnrFDef;
	public boolean _activityClosed, _floorDefSelected, _isChanged, _levelChangeSelected, _levelSaveSelected;
	public boolean _saveCompleted = true, _saveDialogShown;
	public int _selectedLevelIndex;
	public int _lastAmIndex, _lastAmCount;
	public HashMap<String, Integer> _hmAreadIdAmIndex = new HashMap<String, Integer>();
	public HashMap<String, Integer> _hmAreadIdAmCount = new HashMap<String, Integer>();
	private ArrayList<DryLevel> _levels = new ArrayList<DryLevel>();
	private ArrayList<DryArea> _areas = new ArrayList<DryArea>();
	private ListView _lvLevels, _lvAreas;
	private TextView _tvLevel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		_rgrp = new RadioGroup(getActivity());
		_rgrp.setOrientation(RadioGroup.HORIZONTAL);
		RadioButton rbPlan = new RadioButton(getActivity());
		rbPlan.setId(View.generateViewId());
		rbPlan.setText("Sketch");
		RadioButton rbAreas = new RadioButton(getActivity());
		rbAreas.setId(R.id.radioButton2);
		rbAreas.setText("Areas");
		_rgrp.addView(rbPlan);
		_rgrp.addView(rbAreas);
		root.addView(_rgrp);

		_lnrFplan = new LinearLayout(getActivity());
		_lnrFplan.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout left = new LinearLayout(getActivity());
		left.setOrientation(LinearLayout.VERTICAL);
		Button btnLevel = new Button(getActivity());
		btnLevel.setText("Add Level");
		left.addView(btnLevel);
		Button btnCopy = new Button(getActivity());
		btnCopy.setText("Copy Rooms");
		left.addView(btnCopy);
		_lvLevels = new ListView(getActivity());
		left.addView(_lvLevels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		_lnrFplan.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		LinearLayout right = new LinearLayout(getActivity());
		right.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(getActivity());
		_tvLevel = new TextView(getActivity());
		bar.addView(_tvLevel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button btnShapes = new Button(getActivity());
		btnShapes.setText("Shapes");
		bar.addView(btnShapes);
		right.addView(bar);
		_wView = new WebView(getActivity());
		_wView.getSettings().setJavaScriptEnabled(true);
		_wView.addJavascriptInterface(new SketchBridge(), "sketch");
		right.addView(_wView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_lnrFplan.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3));
		root.addView(_lnrFplan, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		_lnrFDef = new LinearLayout(getActivity());
		_lnrFDef.setOrientation(LinearLayout.VERTICAL);
		Button btnRoom = new Button(getActivity());
		btnRoom.setText("Add Room");
		_lnrFDef.addView(btnRoom);
		_lvAreas = new ListView(getActivity());
		_lnrFDef.addView(_lvAreas);
		_lnrFDef.setVisibility(View.GONE);
		root.addView(_lnrFDef, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		_rgrp.check(rbPlan.getId());
		_rgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				_floorDefSelected = checkedId == R.id.radioButton2;
				if (_floorDefSelected) {
					showAreaList();
					_lnrFplan.setVisibility(View.GONE);
					_lnrFDef.setVisibility(View.VISIBLE);
				} else {
					_lnrFDef.setVisibility(View.GONE);
					_lnrFplan.setVisibility(View.VISIBLE);
				}
			}
		});
		_lvLevels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				_selectedLevelIndex = position;
				showLevelDetails(position);
				showFplan(position);
			}
		});
		btnLevel.setOnClickListener(new View.OnClickListener() {
			/** A save still running opens the level screen when it ends (FpPerister); otherwise it opens now. */
			public void onClick(View v) {
				_levelSaveSelected = true;
				if (_saveCompleted) {
					_levelSaveSelected = false;
					addNewLevel();
				}
			}
		});
		btnCopy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new CopyAreaDialog(DrawFloorPlanActivity2.this).show();
			}
		});
		btnShapes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new CustomShapesDialog(DrawFloorPlanActivity2.this).show();
			}
		});
		btnRoom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (levelGuid() != null) openArea(null);
			}
		});
		_lvAreas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openArea(_areas.get(position).get_guid_tx());
			}
		});
		loadLevels();
		return root;
	}

	@Override
	public void onDestroyView() {
		_activityClosed = true;
		super.onDestroyView();
	}

	private void loadLevels() {
		_levels = GenericDAO.getDryLevels(Utils.getKeyValue("LOSSID"), "1");
		ListSelector[] sel = new ListSelector[_levels.size()];
		for (int i = 0; i < sel.length; i++) {
			sel[i] = new ListSelector(_levels.get(i), i == _selectedLevelIndex);
		}
		_lvLevels.setAdapter(new ListAdapterWithEdit(this, sel));
	}

	private String levelGuid() {
		return _selectedLevelIndex < _levels.size() ? _levels.get(_selectedLevelIndex).get_guid_tx() : null;
	}

	/** Shows the name of the level at index. */
	public void showLevelDetails(int index) {
		if (index < _levels.size()) _tvLevel.setText(_levels.get(index).get_level_nm());
	}

	/** Selects the level at index for the sketch; its equipment counts start again. */
	public void showFplan(int index) {
		_selectedLevelIndex = index;
		_hmAreadIdAmIndex.clear();
		_hmAreadIdAmCount.clear();
		_wView.loadUrl("file:///android_asset/floorplan/sketch.html");
	}

	/** Lists the areas of the selected level (floor definition). */
	public void showAreaList() {
		ArrayList<String> names = new ArrayList<String>();
		String lg = levelGuid();
		_areas = lg != null ? GenericDAO.getDryAreas(lg, "1") : new ArrayList<DryArea>();
		for (DryArea a : _areas) names.add(a.get_area_nm());
		_lvAreas.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
	}

	/** Opens the level screen to add a level; the list is read again when the tab comes back. */
	public void addNewLevel() {
		startActivity(new Intent(getActivity(), CreateLevelActivity.class));
	}

	/** Opens the room screen on the selected level: a new room (areaGuid null) or the listed room in Update mode. */
	private void openArea(String areaGuid) {
		Intent intent = new Intent(getActivity(), CreateAreaActivity.class);
		intent.putExtra("ParentId", levelGuid());
		intent.putExtra("AreaGuId", areaGuid);
		intent.putExtra("Mode", areaGuid == null ? "Add" : "Update");
		intent.putExtra("LossId", Utils.getKeyValue("LOSSID"));
		intent.putExtra("LvIndex", _selectedLevelIndex);
		startActivity(intent);
	}

	/** Opens the level screen on an existing level. */
	public void editDryLevel(DryLevel level) {
		Intent intent = new Intent(getActivity(), CreateLevelActivity.class);
		intent.putExtra("levelGuid", level.get_guid_tx());
		startActivity(intent);
	}

	/** Reads the levels, the selected level's sketch and (on the Areas view) its rooms again, as a room or level screen may have changed them. */
	@Override
	public void onResume() {
		super.onResume();
		if (_lvLevels != null) {
			loadLevels();
			if (_selectedLevelIndex < _levels.size()) {
				showLevelDetails(_selectedLevelIndex);
				showFplan(_selectedLevelIndex);
			}
			if (_floorDefSelected) showAreaList();
		}
	}

	/** Stores the sketch JSON of the selected level. */
	public void saveJson(String json) {
		String lg = levelGuid();
		if (lg != null) new FloorPlanUtils5(getActivity()).parseAndSaveJson(json, lg);
	}

	/**
	 * The bridge of sketch.html: the selected level's saved floor objects (positions in inches, as the page draws
	 * them; a room also carries its DRY_AREA width, length and height in inches and its AREA_ACT_AIR_MOV_NB as amc, which
	 * the page posts back: NULL, as a room made on CreateAreaActivity has it, goes as "0", since FloorPlanUtils5 binds the
	 * stored value for an empty amc and refuses a NULL; likewise its AREA_OBST_NB, CAT_ID_NB and CLS_ID_NB as obstacles,
	 * category and class, which FloorPlanUtils5 stores as posted, NULL going as the page's own "0", "" and ""; and its
	 * AFF_LN_FT_PERCENT_DC and AFF_SQ_FT_PERCENT_DC as affected and billed, whole numbers since FloorPlanUtils5 reads them
	 * with Integer.parseInt and stores the room's affected feet from them, NULL, as a room made on CreateAreaActivity has
	 * its AFF_SQ_FT_PERCENT_DC with nothing affected, going as "0"), and the
	 * page's changed objects, stored by FpPerister.
	 */
	class SketchBridge {
		@JavascriptInterface
		public String objects() {
			JSONArray arr = new JSONArray();
			Cursor c = null;
			try {
				c = DBInitializer.getDbHelper().getReadableDatabase().rawQuery("SELECT f.TYPE,f.UniqueId,f.ParentId,f.Name,f.LeftValue,f.TopValue,"
						+ "f.Width,f.Length,f.Height,a.AREA_WIDTH_DC,a.AREA_LENGTH_DC,a.AREA_HEIGHT_DC,IFNULL(a.AREA_ACT_AIR_MOV_NB,'0'),"
						+ "IFNULL(a.AREA_OBST_NB,'0'),IFNULL(a.CAT_ID_NB,''),IFNULL(a.CLS_ID_NB,''),"
						+ "IFNULL(CAST(ROUND(a.AFF_LN_FT_PERCENT_DC) AS INTEGER),'0'),IFNULL(CAST(ROUND(a.AFF_SQ_FT_PERCENT_DC) AS INTEGER),'0') "
						+ "FROM FLOOROBJECT f LEFT JOIN DRY_AREA a ON a.GUID_TX=f.UniqueId "
						+ "WHERE f.FloorId=? AND f.ACTIVE='1' ORDER BY f.ROWID", new String[] { levelGuid() });
				while (c.moveToNext()) {
					arr.put(new JSONObject().put("type", c.getString(0)).put("id", c.getString(1)).put("parentId", c.getString(2))
							.put("name", c.getString(3)).put("left", Math.round(c.getDouble(4) * 12)).put("top", Math.round(c.getDouble(5) * 12))
							.put("width", c.getDouble(6)).put("length", c.getDouble(7)).put("height", c.getDouble(8))
							.put("areaWidth", Math.round(c.getDouble(9) * 12)).put("areaLength", Math.round(c.getDouble(10) * 12))
							.put("areaHeight", Math.round(c.getDouble(11) * 12)).put("amc", c.getString(12))
							.put("obstacles", c.getString(13)).put("category", c.getString(14)).put("class", c.getString(15))
							.put("affected", c.getString(16)).put("billed", c.getString(17)));
				}
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				GenericDAO.closeCursor(c);
			}
			return arr.toString();
		}

		@JavascriptInterface
		public void save(final String json) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					_isChanged = true;
					_saveCompleted = false;
					new FpPerister(DrawFloorPlanActivity2.this, json).execute();
				}
			});
		}
	}

	/** Hands a stored shape (custom shapes dialog) to the sketch page. */
	public void drawFloorObject(final int type, final String json) {
		_isChanged = true;
		Utils.loadUrlInWebView(_wView, "javascript:floorplan.drawFloorObject(" + type + "," + json + ")");
	}

	/** Colours the tab label by the floor plan's completion. */
	public void setTabImage() {
		try {
			View v = ((QuickmenuTabActivity) getActivity()).getTabAtIndex(CachedInfo._fPlandefTabActivity).getCustomView();
			((TextView) ((ViewGroup) v).getChildAt(1)).setTextColor(IconUtils.getFloorPlanColorCode());
		} catch (Throwable t) {
		}
	}
}
