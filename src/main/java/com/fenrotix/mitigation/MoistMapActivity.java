/*
 * Drives the moisture-map screen, where the user picks a level, then an area, then an object. The
 * level spinner is filled from the dry levels of the current loss. Picking a level reloads the
 * area spinner, whose rows get status icons. Picking an area lists its objects, each with an icon
 * worked out from database queries. Tapping an object opens MoistureMapUpdateActivity and finishes
 * this screen. The static indices keep the last level and area across those restarts. The parent's
 * header text shows the trip date held in CachedInfo.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class MoistMapActivity extends Activity {
	private Spinner _spnLevel, _spnArea;
	public TableRow _trBt;
	private ListView _lvFloors;
	private ArrayList<DryLevel> _alDlevel;
	private ArrayList<DryArea> _alDarea;
	private ArrayList<FloorObject> _alFobj;
	private ArrayList<com.fenrotix.mitigation.beans.MoistureMappingPoints> _alMpts;
	private Button _btnLegend;
	/**
	 * Static so they outlive finish() and re-creation. onCreate restores the level index, and the
	 * level listener restores the area index once the areas are reloaded.
	 */
	public static int _lastSelectedLevelIndex, _lastSelectedAreaIndex;
	/**
	 * Guid of the area whose objects are listed. It is set in populateFloorObjects, read by the
	 * IconicAdapter icon queries, and sent as the "areaGuid" extra.
	 */
	private String _areaGuid;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.moistmap);
		initialize();
		populateLevelSpinner();

		if (_alDlevel != null && _alDlevel.size() > 0) {
			// Only a real touch resets the remembered area, so a level the user picks starts at
			// its first area. The setSelection below does not fire this listener, so the restored
			// area index survives.
			_spnLevel.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					_lastSelectedAreaIndex = 0;
					return false;
				}
			});
			// The list of levels may have shrunk since the index was stored. For example, a stored
			// 3 with only 2 levels falls back to 0.
			if (_lastSelectedLevelIndex >= _alDlevel.size())
				_lastSelectedLevelIndex = 0;
			_spnLevel.setSelection(_lastSelectedLevelIndex);
		}

		TextView tv1 = null;
		try {
			// The header view belongs to the parent activity. Without a parent, tv1 stays null and
			// no header text is set.
			if (getParent() != null) {
				tv1 = (TextView) this.getParent().findViewById(R.id.tv1);
				tv1.setText("Moist Reading");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String tripDate = "";
		if (!StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
			tripDate = DateUtil.formatToDateTime(DateUtil.convertToDate(CachedInfo.globalReadingDate));
		}

		// With no trip date the header reads "No Trip Selected". The spinners are already filled
		// at this point, so the return only skips the trip header.
		if (StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
			if (tv1 != null)
				tv1.setText("Moisture Reading {No Trip Selected}");
			return;
		}
		setTripHeaderText(tv1,tripDate);
	}

	/**
	 * Looks the header view up again from the parent and shows the trip date in yellow bold HTML.
	 */
	private void setTripHeaderText(TextView tv1,String tripDate){
		if(getParent() != null)
			((TextView) getParent().findViewById(R.id.tv1)).setText(Html.fromHtml("Moisture Reading <font color='yellow'><b> {Trip:" + tripDate + "}</font></b>"));
	}

	private void initialize() {
		_spnLevel = (Spinner) findViewById(R.id.Spinner01);
		_spnArea = (Spinner) findViewById(R.id.Spinner02);
		_lvFloors = (ListView) findViewById(R.id.ListView01);
		_btnLegend = (Button) findViewById(R.id.ButtonLegend);
		_btnLegend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new LegendPopupDialog(MoistMapActivity.this,
						R.layout.mmlegendpopup).show();
			}
		});
	}

	private void populateLevelSpinner() {
		// Levels come from the loss id in CachedInfo. A null or empty result leaves the spinner
		// without an adapter, so no areas or objects are ever loaded.
		_alDlevel = GenericDAO.getDryLevelsForEquipment(
				CachedInfo._lossId, "1");
		if (_alDlevel != null && _alDlevel.size() > 0) {
			String lvls[] = new String[_alDlevel.size()];
			for (int i = 0; i < lvls.length; i++) {
				lvls[i] = _alDlevel.get(i).get_level_nm();
			}

			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					R.layout.spinner_text, lvls);
			aa.setDropDownViewResource(R.layout.simple_spinner_dropdown);
			_spnLevel.setAdapter(aa);
			// This fires when the adapter is set and again on setSelection. Each time it rebuilds
			// the area spinner and then reapplies the remembered area index.
			_spnLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> r, View arg1,
						int location, long arg3) {
					_lastSelectedLevelIndex = location;
					populateAreaSpinner(location);
					if (_spnArea.getCount() > 0) {
						// Clamps the remembered area to the new list. For example, a stored 4 with
						// 3 areas gives 4 > 2, so the index is reset to 0.
						if (_lastSelectedAreaIndex <= _alDarea.size() - 1) {
							_spnArea.setSelection(_lastSelectedAreaIndex);
						} else {
							_lastSelectedAreaIndex = 0;
							_spnArea.setSelection(_lastSelectedAreaIndex);
						}
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
	}

	/**
	 * Queries the areas by the selected level's guid. When there are none, both the area spinner
	 * and the object list are cleared so no rows from the previous level remain.
	 */
	private void populateAreaSpinner(int level_index) {
		_alDarea = GenericDAO.getDryAreasForMM(_alDlevel
				.get(level_index).get_guid_tx());
		if (_alDarea != null && _alDarea.size() > 0) {
			int count = _alDarea.size();
			String areas[] = new String[count];
			for (int i = 0; i < areas.length; i++) {
				areas[i] = _alDarea.get(i).get_area_nm();
			}
			AreaIconicAdapter adapter = new AreaIconicAdapter(this,
					R.layout.spinnerrow1, areas, _alDarea);
			_spnArea.setAdapter(adapter);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
			_spnArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View view, int location,
						long id) {
					populateFloorObjects(location);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		} else {
			_spnArea.setAdapter(null);
			_lvFloors.setAdapter(null);
		}
	}

	/**
	 * Spinner adapter that draws the closed view and the dropdown rows the same way. The icon is
	 * green when GenericDAO reports that the area has a point and yellow otherwise.
	 */
	class AreaIconicAdapter extends ArrayAdapter<String> {
		private int trip;
		private String[] _objects;
		private ArrayList<DryArea> alDarea;

		public AreaIconicAdapter(Context context, int textViewResourceId,
				String[] objects, ArrayList<DryArea> alDarea) {
			super(context, textViewResourceId, objects);
			_objects = objects;
			this.alDarea = alDarea;
			trip = getLatestTripValue();
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			System.out.println("drop down view called.." + position);
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			System.out.println("drop view called.." + position);
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated on every call and convertView is ignored, so each bind also
			// runs the isAreaHasPoint lookup in setIcon.
			View row = inflater.inflate(R.layout.spinnerrow, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText(_objects[position]);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			setIcon(icon, position);
			return row;
		}

		private void setIcon(ImageView img, int pos) {
			boolean areaHasPoint = GenericDAO.isAreaHasPoint(alDarea
					.get(pos).get_guid_tx());
			if (!areaHasPoint)
				img.setImageResource(R.drawable.tripyellow);
			else
				img.setImageResource(R.drawable.tripgreen);
		}
	}

	/**
	 * List adapter for the area's objects. The icon rule depends on the row position, so the order
	 * returned by getCeilingAndFloorObjectsForMR2 matters.
	 */
	class IconicAdapter extends ArrayAdapter {
		private String[] _items;
		private ArrayList<FloorObject> alFobj;
		int trip;

		IconicAdapter(String[] s, ArrayList<FloorObject> al) {
			super(MoistMapActivity.this, R.layout.row1, s);
			_items = s;
			alFobj = al;
			trip = getLatestTripValue();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.row1, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText(_items[position]);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			setIcon(icon, position);
			return row;
		}

		private void setIcon(ImageView img, int pos) {
			Cursor cur = null;
			String param = null;
			// Rows 0 and 1 pass the object id and the latest trip value to
			// MitigationExceptionUtils, which sets the icon.
			if (pos == 0 || pos == 1) {
				MitigationExceptionUtils.setMMAlertIconForWall(img,alFobj.get(pos).get_uniqueId(), trip);
			} else if (pos == 2) {
				String[] args = new String[1];
				boolean areaFound = false;
				args[0] = _areaGuid;
				// Starts as datamissing and switches to nommexception at the first wall area that
				// has a point. Any query error is swallowed, so the icon stays datamissing.
				img.setImageResource(R.drawable.datamissing);
				try {
					SQLiteDatabase db = DBInitializer.getDbHelper()
							.getWritableDatabase();
					// Matches active MoistureArea rows under the current area whose name starts
					// with WALL in any case. A NULL ACTIVE counts as active.
					cur = db
							.rawQuery(
									"SELECT UNIQUEID FROM FLOOROBJECT WHERE TYPE='MoistureArea' and upper(name) like 'WALL%' and parentid=? AND (IFNULL(ACTIVE,1) ='1' OR UPPER(ACTIVE)='TRUE')",
									args);
					while (cur.moveToNext()) {
						param = cur.getString(0);
						areaFound = MitigationExceptionUtils.isAreaHasPoint(param);
						if (areaFound) {
							img.setImageResource(R.drawable.nommexception);
							break;
						}
					}
				} catch (Throwable t) {
				}
				// The cursor is closed after the loop, whether the loop ended by break or ran out
				// of rows.
				GenericDAO.closeCursor(cur);
			} else {
				img.setImageResource(R.drawable.datamissing);
				String[] args = new String[1];
				DBHelper helper = null;
				boolean areaHasPoint = false;
				args[0] = _areaGuid;
				try {
					helper = DBInitializer.getDbHelper();
					// Walks two levels. First it finds the active partition walls under the area,
					// then each wall's active children ordered by name. The first child with a
					// point sets the icon and ends both loops.
					cur = helper
							.getWritableDatabase()
							.rawQuery(
									"SELECT UNIQUEID FROM FLOOROBJECT WHERE PARENTID=? AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL) and TYPE='PartitionWall'",
									args);
					while (cur.moveToNext()) {
						// Reset for each wall so the outer break fires only when this wall's
						// children turned up a point.
						areaHasPoint = false;
						String[] qary = new String[1];
						qary[0] = cur.getString(0);

						Cursor cur2 = null;
						try {
							cur2 = helper
									.getWritableDatabase()
									.rawQuery(
											"SELECT * FROM FLOOROBJECT WHERE PARENTID=? and (active='1' or upper(active)='TRUE' OR ACTIVE IS NULL) ORDER BY Name",
											qary);
							while (cur2.moveToNext()) {
								// Uses the first column of each SELECT * child row as the id to
								// check.
								areaHasPoint = MitigationExceptionUtils.isAreaHasPoint(cur2.getString(0));
								if (areaHasPoint) {
									img.setImageResource(R.drawable.nommexception);
									break;
								}
							}
							// Passes the inner break on to the outer loop, so no further walls are
							// queried.
							if (areaHasPoint)
								break;
						} catch (Throwable t) {
						} finally {
							// The inner cursor is closed for every wall, even when its query
							// fails.
							GenericDAO.closeCursor(cur2);
						}
					}

				} catch (Throwable t) {
				} finally {
					GenericDAO.closeCursor(cur);
				}
			}
		}
	}

	/**
	 * Stores the area guid before listing anything. When the lookup is empty, the list keeps
	 * whatever adapter it had before.
	 */
	private void populateFloorObjects(int a_position) {
		_areaGuid = _alDarea.get(a_position).get_guid_tx();
		_alFobj = GenericDAO.getCeilingAndFloorObjectsForMR2(_areaGuid);
		if (_alFobj != null && _alFobj.size() > 0) {
			String floors[] = new String[_alFobj.size()];
			for (int i = 0; i < floors.length; i++) {
				floors[i] = _alFobj.get(i).get_name();
			}
			_lvFloors.setAdapter(new IconicAdapter(floors, _alFobj));
			_lvFloors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Area and level are read from the spinners' current positions when the tap
					// happens.
					String foUniqueId = _alFobj.get(position).get_uniqueId();
					String foName = _alFobj.get(position).get_name();
					String areaName = _alDarea.get(
							_spnArea.getSelectedItemPosition()).get_area_nm();
					String areaId = _alDarea.get(
							_spnArea.getSelectedItemPosition()).get_guid_tx();
					String levelName = _alDlevel.get(
							_spnLevel.getSelectedItemPosition()).get_level_nm();
					// Remembers the area so that coming back to this screen selects it again.
					_lastSelectedAreaIndex = _spnArea.getSelectedItemPosition();
					handleEvent(foUniqueId, foName, areaName, areaId, levelName);
				}
			});
		}

	}

	/**
	 * Loads the object's points and opens MoistureMapUpdateActivity in one of three ways. More
	 * than one point sends areaGuid but no isEdit or fromScreen. Exactly one point sends isEdit
	 * true and fromScreen 1. Zero or null sends isEdit false and fromScreen 1.
	 */
	private void handleEvent(String foUniqueId, String foName, String areaName,
			String areaId, String levelName) {
		_alMpts = GenericDAO.getMoistureMapPoints(foUniqueId, "1");
		if (_alMpts != null && _alMpts.size() > 1) {
			Intent in = new Intent(this, MoistureMapUpdateActivity.class);
			in.putExtra("areaId", areaId);
			in.putExtra("foUniqueId", foUniqueId);
			in.putExtra("mstPointUniqueId", "");
			in.putExtra("foName", foName);
			in.putExtra("areaName", areaName);
			in.putExtra("levelName", levelName);
			in.putExtra("areaGuid", _areaGuid);
			startActivity(in);
			// Each branch finishes this screen, and the static indices restore the selection when
			// it is created again.
			finish();
		} else if (_alMpts != null && _alMpts.size() == 1) {
			Intent in = new Intent(this, MoistureMapUpdateActivity.class);
			in.putExtra("areaId", areaId);
			in.putExtra("foUniqueId", foUniqueId);
			in.putExtra("foName", foName);
			in.putExtra("areaName", areaName);
			in.putExtra("isEdit", true);
			in.putExtra("levelName", levelName);
			in.putExtra("mstPointUniqueId", "");
			in.putExtra("fromScreen", 1);
			startActivity(in);
			finish();
		} else {
			Intent in = new Intent(this, MoistureMapUpdateActivity.class);
			in.putExtra("areaId", areaId);
			in.putExtra("foUniqueId", foUniqueId);
			in.putExtra("mstPointUniqueId", "");
			in.putExtra("foName", foName);
			in.putExtra("areaName", areaName);
			in.putExtra("isEdit", false);
			in.putExtra("levelName", levelName);
			in.putExtra("fromScreen", 1);
			startActivity(in);
			finish();
		}

	}
	/**
	 * Back is consumed and routed through moveBack. Any other key returns false without calling
	 * super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			moveBack();
			return true;
		}
		}
		return false;
	}

	/**
	 * Pops the shared workflow stack and passes the popped activity's class to changeActivity2. A
	 * missing stack, an empty stack or a null entry all fall back to TripSelectActivity.
	 */
	private void moveBack() {
		if (CachedInfo._prevWkFlowActivityStack != null) {
			if (!CachedInfo._prevWkFlowActivityStack.isEmpty()) {
				Activity actv = CachedInfo._prevWkFlowActivityStack.pop();
				if (actv != null) {
					Utils.changeActivity2(this, actv.getClass());
				} else {
					Utils.changeActivity2(this, TripSelectActivity.class);
				}
			} else {
				Utils.changeActivity2(this, TripSelectActivity.class);
			}
		} else {
			Utils.changeActivity2(this, TripSelectActivity.class);
		}
	}
	
	/**
	 * Gets the latest trip number from the max date of the final trip. Both adapters store this as
	 * their trip field.
	 */
	private int getLatestTripValue(){
		String cur_dt = StringUtil.formatDate(Calendar.getInstance().getTimeInMillis());
		String mx_dt = MitigationExceptionUtils.getMaxDateForFinalTrip();
		int trip = MitigationExceptionUtils.getLatestTrip(mx_dt);
		return trip;
	}
}
