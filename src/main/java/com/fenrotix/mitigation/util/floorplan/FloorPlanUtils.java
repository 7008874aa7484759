/*
 * Backs a floor-plan sketch screen: it turns JSON strings from the sketch web view into Jackson
 * lists and maps, rebuilds JavaScript object text for undo and paste, writes deletions and area
 * remapping to SQLite through DBHelper, and shows the air-mover note dialog. Nested values that
 * arrive as Map.toString text (key=value) are repaired by convertToJson before they are parsed
 * again. The geometry part works on mutable PointF lists. Offset previews insert four vertices
 * into one wall and draw a 100x100 bitmap, and snapArea runs four passes that pull a polygon's
 * vertices onto walls or vertices of other polygons within 8 units and 15 degrees. Most methods
 * catch failures, print or drop them, and return an empty string, an empty collection, null or
 * what was built so far.
 */
package com.fenrotix.mitigation.util.floorplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Environment;
import android.text.Html;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrotix.mitigation.CreateLevel;
import com.fenrotix.mitigation.DrawFloorPlanActivity2;
import com.fenrotix.mitigation.EquipmentsAddActivity;
import com.fenrotix.mitigation.beans.CustomPoints;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.FloorObjectWalls;
import com.fenrotix.mitigation.beans.MoistureArea;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.EquipmentUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The undo helpers and parseJson are instance methods but read no fields, so any instance can call
 * them, including one made with the no-argument constructor.
 */
public class FloorPlanUtils {

	/**
	 * Largest gap, in sketch coordinate units, across which a vertex or wall is pulled onto
	 * another polygon. Each test adds FLOATING_POINT_TOLLERANCE, so a gap of 8.0009 still snaps
	 * and a gap of 8.01 does not.
	 */
	private static final double SNAPPING_LINEAR_TOLLERANCE = 8;
	/**
	 * Largest angle in degrees between two walls that still allows rotate or move snapping.
	 * angleBetweenWallWithX1 returns 0 to 90, so this limit is compared against an acute angle.
	 */
	private static final double SNAPPING_ANGULAR_TOLLERANCE = 15;
	/**
	 * Slack for float comparisons. Gaps at or below it count as already closed and trigger no
	 * move, and segment and distance limits are widened by it.
	 */
	private static final double FLOATING_POINT_TOLLERANCE = 0.0009;
	private ArrayList<PointF> alPtStart;
	private ArrayList<PointF> alPtEnd;
	private double resultantCFM;
	private float[] xArr = new float[4];
	private float[] yArr = new float[4];
	ArrayList<FloorObjectWalls> alFow = new ArrayList<FloorObjectWalls>();
	private Activity _act;

	/**
	 * Keeps the activity in _act; the no-argument constructor leaves _act null.
	 */
	public FloorPlanUtils(Activity act) {
		_act = act;
	}

	public FloorPlanUtils() {

	}

	/**
	 * Returns the current UTC timestamp text from StringUtil.getUTCTime2(), the same call that
	 * fills the audit date columns elsewhere in this class.
	 */
	public static String getCurrentDate() {
		Calendar cal = Calendar.getInstance();
		long millis = cal.getTimeInMillis();
		return StringUtil.getUTCTime2();
	}

	/**
	 * Creates or updates the FloorObjectProperties row identified by parent id, floor id and the
	 * PropertyName already in args. PropertyName must be present: toString on a missing value
	 * throws before anything is written. Database errors in either branch are printed and
	 * swallowed, so callers get no signal of failure.
	 */
	public static void createProperties(ContentValues args, String parentId,
			String floorId) {
		// The lookup runs before args is extended, and its result alone picks the branch: no row
		// means insert, an existing row means update.
		FloorObjectProperties fop = GenericDAO.getFloorObjectPropertyInfo(
				parentId, floorId, args.get("PropertyName").toString());
		args.put("ParentId", parentId);
		args.put("FloorId", floorId);
		args.put("Active", "1");
		args.put("DIRTY", Integer.valueOf(1));
		args.put("CREATION_DT", StringUtil.getUTCTime2());
		args.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		DBHelper dbHelper = DBInitializer.getDbHelper();
		if (fop == null) {
			try {
				// The insert path passes fixed values to CustomSQLHelper (empty strings, "1"
				// flags, the current time and the supervisor id) and does not read args.
				CustomSQLHelper.insertRowToFoProps(parentId, floorId, "", "",
						"1", StringUtil.getUTCTime2(),
						SupervisorInfo.supervisor_id, "", "", "1");
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else {
			try {
				// Only updates receive UPDATE_DT and UPDATE_USER_ID. The where clause matches the
				// same three keys used by the lookup, so the row found above is the one changed.
				args.put("UPDATE_DT", StringUtil.getUTCTime2());
				args.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
				dbHelper.updateRow2("FloorObjectProperties", args,
						"PARENTID=? AND FLOORID=? AND PROPERTYNAME=?", parentId,
						floorId, args.get("PropertyName").toString());
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Returns the text before the first '.': "12.5" gives "12" and "7" stays "7". A null value
	 * throws inside the try and returns "".
	 */
	public static String getFeet(String value) {
		try {
			return value.indexOf('.') >= 0 ? value.substring(0,
					value.indexOf('.')) : value;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Turns the fractional part into whole inches. The substring from the dot, such as ".5" of
	 * "12.5", is parsed, multiplied and rounded, so with multiplier 12 the result is "6". No dot
	 * gives "0"; null or an unparsable fraction gives "".
	 */
	public static String getInches(String value, int multiplier) {
		try {
			if (value.indexOf('.') >= 0) {
				int inches = Math.round(Float.parseFloat(value.substring(
						value.indexOf('.'), value.length()))
						* multiplier);
				// Rounding can reach 12: ".99" times 12 is 11.88, which rounds to 12, so the value
				// is capped at 11.
				return String.valueOf(inches > 11 ? 11 : inches);
			}
			return "0";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Parses a JSON array of objects, converts each object's values to strings, and returns the id
	 * of the last object whose type is IrregularShape, ignoring case. No match or a parse error
	 * gives "". A null value in any object throws out of the loop and keeps whatever id was found
	 * before it.
	 */
	public static String getDryAreaGuid(String jsonString) {
		ArrayList<String> alGuids = new ArrayList<String>();
		String guid = "";
		try {
			List<Map<String, Object>> listOfMaps = new ObjectMapper().readValue(
					jsonString.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					});
			for (Map<String, Object> map1 : listOfMaps) {
				Iterator it = map1.entrySet().iterator();
				HashMap<String, String> hmTemp = new HashMap<String, String>();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String value = entry.getValue().toString();
					hmTemp.put(entry.getKey().toString(), value);
				}
				// Objects of any other type are skipped, so later non-matching objects do not
				// reset the id already found.
				if ("IrregularShape".equalsIgnoreCase(hmTemp.get("type"))) {
					guid = getDryAreaGuid(hmTemp, alGuids);
				}
			}
		} catch (Throwable t) {
		}
		return guid;
	}

	/**
	 * Returns the type of the last object in the array. An empty array or a parse error gives "",
	 * and null is returned when the last object has no type key.
	 */
	public static String getDryAreaType(String jsonString) {
		String type = "";
		try {
			List<Map<String, Object>> listOfMaps = new ObjectMapper().readValue(
					jsonString.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					});
			for (Map<String, Object> map1 : listOfMaps) {
				Iterator it = map1.entrySet().iterator();
				HashMap<String, String> hmTemp = new HashMap<String, String>();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String value = entry.getValue().toString();
					hmTemp.put(entry.getKey().toString(), value);
				}
				type = hmTemp.get("type");
			}
		} catch (Throwable t) {
		}
		return type;
	}

	/**
	 * Walks every key and keeps the value of the last one equal to "id" in any letter case; with
	 * no such key the result is "".
	 */
	public static String getDryAreaGuid(HashMap<String, String> hmArea,
			ArrayList<String> alGuids) {
		String guid = "";
		for (String key : hmArea.keySet()) {
			String value = hmArea.get(key);
			if ("id".equalsIgnoreCase(key)) {
				guid = value;
			}
		}
		return guid;
	}

	/**
	 * Areas and stairs are both removed through the same CreateLevel dry-area relation update;
	 * deleteStair below does exactly the same.
	 */
	public static void deleteArea(String node) {
		CreateLevel.updateDryAreaRelation(node);
	}

	public static void deleteStair(String node) {
		CreateLevel.updateDryAreaRelation(node);
	}

	/**
	 * Soft delete: the FLOOROBJECT row with this UNIQUEID is kept but set inactive and flagged
	 * dirty, and any error is swallowed without a trace. The three methods that follow run the
	 * identical statement.
	 */
	public static void deleteDoor(String node) {
		try {
			DBHelper helper = DBInitializer.getDbHelper();
			helper.tryExecuteWithArgs(
					"UPDATE FLOOROBJECT SET dirty=1,ACTIVE='0' WHERE UNIQUEID=?",
					node);
		} catch (Throwable e) {
		}
	}

	/**
	 * Same inactive-and-dirty update as deleteDoor, keyed by the partition wall's UNIQUEID.
	 */
	public static void deletePartionWall(String pw) {
		try {
			DBHelper helper = DBInitializer.getDbHelper();
			helper.tryExecuteWithArgs(
					"UPDATE FLOOROBJECT SET dirty=1,ACTIVE='0' WHERE UNIQUEID=?",
					pw);
		} catch (Throwable e) {

		}
	}

	/**
	 * Same inactive-and-dirty update as deleteDoor, keyed by the text object's UNIQUEID.
	 */
	public static void deleteText(String inv) {
		try {
			DBHelper helper = DBInitializer.getDbHelper();
			helper.tryExecuteWithArgs(
					"UPDATE FLOOROBJECT SET dirty=1,ACTIVE='0' WHERE UNIQUEID=?",
					inv);
		} catch (Throwable e) {
		}
	}

	/**
	 * Same inactive-and-dirty update as deleteDoor, keyed by the line's UNIQUEID.
	 */
	public static void deleteLine(String ln) {
		try {
			DBHelper helper = DBInitializer.getDbHelper();
			helper.tryExecuteWithArgs(
					"UPDATE FLOOROBJECT SET dirty=1,ACTIVE='0' WHERE UNIQUEID=?",
					ln);
		} catch (Throwable e) {
		}
	}

	/**
	 * Removes a piece of equipment only when it has no dry log readings. Equipment with readings
	 * is left untouched, and the caller gets no indication. Otherwise the method removes the
	 * equipment, refreshes the loss timestamp for the LOSSID key value, and for air movers also
	 * runs removeAm.
	 */
	public static void deleteEquipment(String eq,DrawFloorPlanActivity2 act) {

		if (!GenericDAO.isDryLogDetailHasReading(eq)) {
			// This check runs before removeEquipment, so the air-mover decision reflects the
			// equipment as it was before removal.
			boolean isAm = EquipmentsAddActivity.isAirMover(eq);
			EquipmentsAddActivity.removeEquipment(eq);
			Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
		if(isAm){
			EquipmentsAddActivity.removeAm(eq);
		}
		}
	}

	/**
	 * The info string is rendered as HTML. The dialog has only a title and message and no buttons,
	 * so it closes through cancellation.
	 */
	public static void showAmInfoDialog(Activity act, String info) {
		AlertDialog.Builder alert = new AlertDialog.Builder(act);
		alert.setTitle("Information");
		alert.setMessage(Html.fromHtml(info));
		alert.setCancelable(true);
		alert.show();
	}

	/**
	 * Asks for a note before an air mover that exceeds the room's maximum is added. Ok with a
	 * non-empty note saves the note, advances the activity's air-mover counters, adds the
	 * equipment in the web view and toasts the min/max recommendation. Cancel or an empty note
	 * closes the dialog and adds nothing. All the work happens in the click handler, so the method
	 * returns as soon as the dialog is shown.
	 */
	public static void showAmWarning(final DrawFloorPlanActivity2 act,
			final String jsonString, final String areaId, final int particularAmCount,
			final float amq,final float nwSqft) {
		final EditText et = new EditText(act.getActivity());
		et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		et.setImeOptions(EditorInfo.IME_ACTION_DONE);
		AlertDialog.Builder alert = new AlertDialog.Builder(act.getActivity());
		alert.setMessage("Adding air mover to this room will exceed the maximum\nair mover required for this room and does not meet\nthe IICRC standard.  Please provide a note if you wish to save");
		alert.setView(et);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The positive button closes the dialog even when this check fails, so an empty
				// note silently cancels the add.
				if (!StringUtil.isEmpty(et.getText().toString())) {
					try {
						createComments(et.getText().toString(), areaId);
						// The index and count are activity-wide values, incremented once and then
						// stored under this area id. The per-area maps therefore hold the global
						// values at the time of this add.
						act._lastAmIndex++;
						act._lastAmCount++;
						act._hmAreadIdAmIndex.put(areaId, act._lastAmIndex);
						act._hmAreadIdAmCount.put(areaId, act._lastAmCount);
						// WebView.loadUrl must run on the UI thread. jsonString is inserted into
						// the JavaScript call as is, so it has to be a valid JavaScript
						// expression.
						act.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								act._wView.loadUrl("javascript:floorplan.addEquipment("+ jsonString + ")");
							}
						});
						
						// An area that has a dry area record, looked up with the "1" argument,
						// gets the stored-area recommendation; otherwise the new-sketch
						// recommendation from nwSqft is shown. Both report the updated count.
						boolean tag = (GenericDAO.getDryArea(areaId,"1")!=null);
						 String info = tag?getAMRecommendation(areaId, act._lastAmCount):getAmrRecommendationForNew(nwSqft,act._lastAmCount);
						 // Failures here are swallowed, and steps already done, such as the saved
						 // comment and the moved counters, are not rolled back.
						 Toast.makeText(act.getActivity(), info, Toast.LENGTH_LONG).show();
					} catch (Throwable t) {
					}

				}
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// SOFT_INPUT_ADJUST_RESIZE resizes the dialog window when the keyboard opens, so the note
		// field stays visible.
		AlertDialog warningDialog = alert.create();
		warningDialog.getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		warningDialog.show();
	}

	/**
	 * Builds the text "Maximum AM Count:<max>,Minimum AM Count:<min>,Actual used:<n>". For
	 * example, max 4, min 2 and 3 in use give "Maximum AM Count:4,Minimum AM Count:2,Actual
	 * used:3". Without a dry area both bounds are "0".
	 */
	public static String getAMRecommendation(String areaGuid,
			int particularAmCount) {
		String minAmCountLabel = "";
		String maxAmCountLabel = "";
		DryArea da = GenericDAO.getDryArea(areaGuid,"1");
		if (da == null) {
			minAmCountLabel = "0";
			maxAmCountLabel = "0";
		} else {
			// The floor-wet-only flag is true only for the value 1.
			boolean isfloorwetonly = da._floorWetOnly == 1;
			int areaObst = 0;
			// A non-numeric obstacle count is printed and treated as 0.
			try {
				areaObst = Integer.parseInt(da.get_area_obst_nb());
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
			// Recommendation method "D", in any case, uses client defaults driven by the wet-floor
			// flag and the obstacle count. Every other method uses program-based values looked up
			// by area guid alone.
			if ("D".equalsIgnoreCase(GenericDAO.getAmRecommendationMethod())) {
				maxAmCountLabel = String.valueOf(EquipmentUtils
						.getClientDefaultRecommendation(isfloorwetonly,
								areaObst, "AMAX", areaGuid));
				minAmCountLabel = String.valueOf(EquipmentUtils
						.getClientDefaultRecommendation(isfloorwetonly,
								areaObst, "AMIN", areaGuid));
			} else {
				maxAmCountLabel = String.valueOf(EquipmentUtils.getProgramBasedRecommendation("AMAX", areaGuid));
				minAmCountLabel = String.valueOf(EquipmentUtils.getProgramBasedRecommendation("AMIN", areaGuid));
				
			}
		}
		return "Maximum AM Count:" + maxAmCountLabel + "," + "Minimum AM Count:"
				+ minAmCountLabel + "," + "Actual used:" + particularAmCount;
	}
	
	/**
	 * Same message format as getAMRecommendation, for an area without a dry area record; the
	 * bounds come from its square footage through EquipmentUtils.
	 */
	public static String getAmrRecommendationForNew(float nwSqft,int particularAmCount){
		String maxCount="";
		String minCount="";
		maxCount=""+EquipmentUtils.getAmRecommendForNewSketch(nwSqft, "AMAX");
		minCount=""+EquipmentUtils.getAmRecommendForNewSketch(nwSqft, "AMIN");
		return "Maximum AM Count:" + maxCount + "," + "Minimum AM Count:"
				+ minCount + "," + "Actual used:" + particularAmCount;
	}

	/**
	 * Files the note under the AirMoverMessage category for the area.
	 */
	private static void createComments(String comm, String areaId) {
		Utils.createComments(comm, areaId, "AirMoverMessage");
	}

	/**
	 * Stamps UPDATE_DT and UPDATE_USER_ID on rows matching the where clause. Errors are swallowed,
	 * so a failed stamp never interrupts the caller's sequence of updates. Callers pass the new
	 * guid, so the stamp lands on rows after they have been re-pointed.
	 */
	private static void updateAuditProperties(String tableName,
			String whereClause, String... whereParams) {
		try {
			ContentValues args = new ContentValues();
			args.put("UPDATE_DT", StringUtil.getUTCTime2());
			args.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
			DBHelper dbHelper = DBInitializer.getDbHelper();
			dbHelper.updateRow2(tableName, args, whereClause, whereParams);
		} catch (Throwable t) {
		}
	}

	/**
	 * Moves everything attached to the old area guid onto the new area guid, then retires the old
	 * area. It copies the old name to the new area and re-parents partition walls, chamber links,
	 * dynamic records, equipment, moisture mapping points, photos, line items and saved pricing
	 * items. It then deactivates the old moisture areas, dry area and floor object, and marks the
	 * old dry area as mapped to the new guid. Each statement has its own try, so one failing
	 * update does not stop the rest.
	 */
	public static void updateFpRelationMapping(String oldGuid, String newGuid) {
		DBHelper helper = DBInitializer.getDbHelper();
		String fp_AreaName = GenericDAO.getAreaName(oldGuid);

		// The rename and partition-wall steps run only when the old area has a non-empty name; all
		// later steps run regardless.
		if (!StringUtil.isEmpty(fp_AreaName)) {
			// quotes in the area name are doubled for the SQL literal
			String sqlAreaName = fp_AreaName.replace("'", "''");
			try {
				helper.tryExecuteWithArgs("UPDATE DRY_AREA SET AREA_NM='"
						+ sqlAreaName + "' WHERE GUID_tX=?", newGuid);
				updateAuditProperties("DRY_AREA", "GUID_tX=?", newGuid);
			} catch (Throwable e) {
			}

			try {
				helper.tryExecuteWithArgs("UPDATE floorobject set name='" + sqlAreaName
						+ "' WHERE UNIQUEID=?", newGuid);
				updateAuditProperties("floorobject", "UNIQUEID=?", newGuid);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// Partition walls keep their own ids and only change parent, so anything placed inside
			// them stays attached to the same wall rows.
			try {
				helper.tryExecuteWithArgs(
						"UPDATE floorobject set PARENTID='" + newGuid
								+ "' where PARENTID=? and TYPE='PartitionWall'",
						oldGuid);
				updateAuditProperties("floorobject",
						"PARENTID=? and TYPE='PartitionWall'", newGuid);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		try {

			// Throughout this block the new guid is written into the SQL text by String.format,
			// while the old guid is bound to the '?' placeholder.
			String sql = String.format(
					"update DRY_CHAMBER_AREA set AREA_ID_TX='%s' where AREA_ID_TX=?",
					newGuid);
			try {
				helper.tryExecuteWithArgs(sql, oldGuid);
				updateAuditProperties("DRY_CHAMBER_AREA", "AREA_ID_TX=?",
						newGuid);
			} catch (Exception e) {
				e.printStackTrace();
			}

			sql = String.format(
					"update dynamic_record set PARENTID='%s' where PARENTID=?",
					newGuid);
			try {
				helper.tryExecuteWithArgs(sql, oldGuid);
				updateAuditProperties("dynamic_record", "PARENTID=?", newGuid);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Equipment moved to the new area is placed at the new area's own left/top, truncated
			// to ints. If the new area's floor object is missing or its values do not parse, the
			// coordinates that failed stay 0.
			FloorObject fo = GenericDAO.getLeftAndTop(newGuid);
			double tmpLeft = 0;
			double tmpTop = 0;
			try {
				tmpLeft = Double.parseDouble(fo.get_leftValue());
				tmpTop = Double.parseDouble(fo.get_topValue());
			} catch (Throwable t) {
			}
			int left = (int) tmpLeft;
			int top = (int) tmpTop;

			sql = String
					.format("update FloorObject set ParentId='%s',LeftValue="
							+ left
							+ ",TopValue="
							+ top
							+ " where Type in ('Equipment') and ParentId=?",
							newGuid);
			try {
				helper.tryExecuteWithArgs(sql, oldGuid);
				updateAuditProperties("FloorObject",
						"Type in ('Equipment') and ParentId=?", newGuid);
			} catch (Exception e) {
				e.printStackTrace();
			}

			SQLiteDatabase db = helper.getWritableDatabase();
			// Finds moisture areas placed directly in an area or inside one of its partition
			// walls. It runs once for the old guid and once for the new one, so the two sets can
			// be paired by name.
			String query = "SELECT * FROM FloorObject WHERE Type = 'MoistureArea' AND ParentId = ? "
					+ "UNION "
					+ "SELECT * FROM FloorObject WHERE Type = 'MoistureArea' AND ParentId IN ( "
					+ "SELECT UniqueId FROM FloorObject WHERE Type = 'PartitionWall' AND ParentId = ?"
					+ ")";
			Cursor cursor = db.rawQuery(query, new String[] { oldGuid, oldGuid });
			ArrayList<MoistureArea> alOrignalMa = new ArrayList<MoistureArea>();
			while (cursor.moveToNext()) {
				MoistureArea ma = new MoistureArea();
				// SELECT * relies on FloorObject's first column holding the id and its second
				// column holding the name.
				ma.set_moistureAreaId(cursor.getString(0));
				ma.set_moistureAreaName(cursor.getString(1));
				alOrignalMa.add(ma);
			}

			GenericDAO.closeCursor(cursor);
			// Split Area Mapping
			cursor = db.rawQuery(query, new String[] { newGuid, newGuid });
			ArrayList<MoistureArea> alSplitMa = new ArrayList<MoistureArea>();
			while (cursor.moveToNext()) {
				MoistureArea ma = new MoistureArea();
				ma.set_moistureAreaId(cursor.getString(0));
				ma.set_moistureAreaName(cursor.getString(1));
				alSplitMa.add(ma);
			}
			GenericDAO.closeCursor(cursor);

			// Pairs each old moisture area with a same-named new one, ignoring case, and moves its
			// mapping points over; old "M1" with id X and new "m1" with id Y turn ParentId X into
			// Y. The break stops at the first successful move, while a failed update lets the next
			// same-named candidate be tried.
			MoistureArea orignalMa = null;
			for (int i = 0; i < alOrignalMa.size(); i++) {
				orignalMa = alOrignalMa.get(i);
				String moistureAreaId = orignalMa.get_moistureAreaId();
				String moistureAreaName = orignalMa.get_moistureAreaName();
				// A new moisture area with a null name throws here, and the outer catch then skips
				// every remaining step.
				for (MoistureArea sma : alSplitMa) {
					if (sma.get_moistureAreaName().equalsIgnoreCase(
							moistureAreaName)) {

						sql = String
								.format("update MoistureMappingPoints set ParentId='%s' where ParentId=?",
										sma.get_moistureAreaId());
						try {
							helper.tryExecuteWithArgs(sql, moistureAreaId);
							updateAuditProperties("MoistureMappingPoints",
									"ParentId=?", sma.get_moistureAreaId());
							break;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}

			// Only photos whose parent type is DRYAREA move; photos with other parent types keep
			// the old guid.
			sql = String
					.format("update losspic set PARENT_ID_TX='%s' where PARENT_ID_TX=? and PARENT_TYPE='DRYAREA'",
							newGuid);
			try {
				helper.tryExecuteWithArgs(sql, oldGuid);
				updateAuditProperties("losspic",
						"PARENT_ID_TX=? and PARENT_TYPE='DRYAREA'", newGuid);
			} catch (Exception e) {
				e.printStackTrace();
			}

			sql = String
					.format("update LINE_ITEM set PARENT_ID_NB='%s', PARENT_ID_NB='%s' where PARENT_ID_NB=?",
							newGuid, newGuid);
			try {
				helper.tryExecuteWithArgs(sql, oldGuid);
				updateAuditProperties("LINE_ITEM", "PARENT_ID_NB=?", newGuid);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Saved pricing items and the retire steps below are changed without audit stamps.
			sql = String
					.format("update PRICING_SAVED_ITEMS set PARENT_ID_TX='%s' where PARENT_ID_TX=?",
							newGuid);
			try {
				helper.tryExecuteWithArgs(sql, oldGuid);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Deactivation comes only after every child row has been re-pointed, and rows are
			// flagged inactive rather than deleted.
			sql = String
					.format("update FloorObject set Active='0' where Type in ('MoistureArea') and ParentId=?");
			try {
				helper.tryExecuteWithArgs(sql, oldGuid);
			} catch (Exception e) {
				e.printStackTrace();
			}

			sql = String.format("update DRY_AREA set ACTIVE='0' where GUID_TX=?");
			try {
				helper.tryExecuteWithArgs(sql, oldGuid);
			} catch (Exception e) {
				e.printStackTrace();
			}

			sql = String.format("update FloorObject set ACTIVE='0' where UniqueId=?");
			try {
				helper.tryExecuteWithArgs(sql, oldGuid);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The old dry area keeps a link to its replacement through is_mapped and mapped_guid.
			sql = String.format("update dry_area set is_mapped='1',mapped_guid='"
					+ newGuid + "' where guid_tx=?");
			try {
				helper.tryExecuteWithArgs(sql, oldGuid);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Turns a JSON array into one HashMap per object. A "walls" key keeps its parsed list of maps,
	 * and every other value is stored as its toString text, so a nested object becomes
	 * Map.toString text such as "{X=1.0, Y=2.0}" rather than JSON. On a parse error or a null
	 * value, the maps finished so far are returned.
	 */
	public ArrayList<HashMap<String, Object>> parseJson(String jsonString) {
		ArrayList<HashMap<String, Object>> alGenericJson = new ArrayList<HashMap<String, Object>>();
		try {
			List<Map<String, Object>> listOfMaps = new ObjectMapper().readValue(
					jsonString.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					});
			for (Map<String, Object> map1 : listOfMaps) {
				Iterator it = map1.entrySet().iterator();
				HashMap<String, Object> hmTempGenricJson = new HashMap<String, Object>();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String key = entry.getKey().toString();
					if ("walls".equalsIgnoreCase(key)) {
						List<Map<String, Object>> listOfWalls = (List<Map<String, Object>>) entry
								.getValue();
						hmTempGenricJson.put(key, listOfWalls);
					} else {
						String value = entry.getValue().toString();
						hmTempGenricJson.put(key, value);
					}

				}
				alGenericJson.add(hmTempGenricJson);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return alGenericJson;
	}

	/**
	 * Rebuilds a JavaScript object literal holding only the fields undo needs for one sketch
	 * object, chosen by its type, with numbers printed through %f to six decimals. Stairway,
	 * IrregularShape and FreeWall output use unquoted keys for walls, eqps, pws and vertices, so
	 * the result is JavaScript text rather than strict JSON. An unknown type, or a failure before
	 * a branch assigns its text, yields "{}".
	 */
	public String getFormmatedUndoJson(String unDoJson) {
		String formmatedUndoDtls = "{";
		String tempStr = "";
		// A string that does not end in '}' is taken as an array with a trailing comma and cut at
		// the last comma, so "[{a},{b}," becomes "[{a},{b}]". A string ending in '}' is wrapped in
		// brackets. Only the first object is used either way. A string with no comma throws here,
		// outside the try.
		if ((!unDoJson.endsWith("}"))) {
			String tmp = unDoJson.substring(0, unDoJson.lastIndexOf(","));
			tmp = tmp + "]";
			tempStr = tmp;
		} else {
			tempStr = "[" + unDoJson + "]";
		}

		// Set only in the FreeWall branch, whose output opens an array that the final suffix must
		// close with "]}".
		boolean isJsonArrayStart = false;
		try {

			Map<String, Object> myMap = new ObjectMapper().readValue(
					tempStr.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					}).get(0);
			// The type is parsed again from the raw string by getUndoType, which applies the same
			// trimming.
			String type = getUndoType(unDoJson);
			if ("DOOR".equalsIgnoreCase(type)) {
				// The (Integer) casts require Jackson to have read these fields as whole numbers.
				// A value like 96.5 arrives as a Double, the cast fails, and the method returns
				// "{}".
				double height = (Integer) myMap.get("height");
				double leftDistance = Double.parseDouble(myMap.get(
						"leftDistance").toString());
				double passageWidth = Double.parseDouble(myMap.get(
						"passageWidth").toString());
				String passageType = (String) myMap.get("passageType");
				formmatedUndoDtls = "{"
						+ String.format(
								"\"height\":%f,\"leftDistance\":%f,\"passageWidth\":%f,\"passageType\":\"%s\"",
								height, leftDistance, passageWidth, passageType);
			} else if ("RemoveWall".equalsIgnoreCase(type)) {
				double height = (Integer) myMap.get("height");
				double leftDistance = Double.parseDouble(myMap.get(
						"leftDistance").toString());
				double passageWidth = Double.parseDouble(myMap.get(
						"passageWidth").toString());
				formmatedUndoDtls = "{"
						+ String.format(
								"\"height\":%f,\"leftDistance\":%f,\"passageWidth\":%f",
								height, leftDistance, passageWidth);
			} else if ("Equipment".equalsIgnoreCase(type)) {
				double x = (Integer) myMap.get("left");
				double y = (Integer) myMap.get("top");
				String text = (String) myMap.get("text");
				String barCode = (String) myMap.get("barcode");
				formmatedUndoDtls = "{"
						+ String.format(
								"\"left\":%f,\"top\":%f,\"text\":\"%s\",\"barcode\":\"%s\"",
								x, y, text, barCode);
			} else if ("Text".equalsIgnoreCase(type)) {
				double x = (Integer) myMap.get("left");
				double y = (Integer) myMap.get("top");
				String name = (String) myMap.get("name");
				String backColor = (String) myMap.get("backColor");
				String borderColor = (String) myMap.get("borderColor");
				String textColor = (String) myMap.get("textColor");

				formmatedUndoDtls = "{"
						+ String.format(
								"\"left\":%f,\"top\":%f,\"name\":\"%s\",\"backColor\":\"%s\",\"borderColor\":\"%s\",\"textColor\":\"%s\"",
								x, y, name, backColor, borderColor, textColor);

			} else if ("Line".equalsIgnoreCase(type)) {
				double x = (Integer) myMap.get("left");
				double y = (Integer) myMap.get("top");
				double width = (Integer) myMap.get("width");
				double length = (Integer) myMap.get("length");

				formmatedUndoDtls = "{"
						+ String.format(
								"\"left\":%f,\"top\":%f,\"width\":%f,\"length\":%f",
								x, y, width, length);
			} else if ("PartitionWall".equalsIgnoreCase(type)) {
				double x1 = Double.parseDouble(myMap.get("X1").toString());
				double x2 = Double.parseDouble(myMap.get("X2").toString());
				double y1 = Double.parseDouble(myMap.get("Y1").toString());
				double y2 = Double.parseDouble(myMap.get("Y2").toString());
				double height = Double.parseDouble(myMap.get("height")
						.toString());
				double width = Double.parseDouble(myMap.get("width").toString());

				formmatedUndoDtls = "{"
						+ String.format(
								"\"X1\":%f,\"Y1\":%f,\"X2\":%f,\"Y2\":%f,\"height\":%f,\"width\":%f",
								x1, y1, x2, y2, height, width);
			} else if ("Stairway".equalsIgnoreCase(type)) {
				String name = (String) myMap.get("name");
				String stairType = (String) myMap.get("stairType");
				String description = (String) myMap.get("description");
				int category = (Integer) myMap.get("category");
				int clazz = (Integer) myMap.get("class");
				int obstacles = (Integer) myMap.get("obstacles");
				int steps = (Integer) myMap.get("steps");
                
				double affected = Double.parseDouble(myMap.get("affected")
						.toString());
				double area = Double
						.parseDouble(myMap.get("area").toString());
				double billed = Double.parseDouble(myMap.get("billed")
						.toString());
				double height = Double.parseDouble(myMap.get("height")
						.toString());
				double orirignalLength = Double.parseDouble(myMap.get(
						"originalLength").toString());
				double orignalwidth = Double.parseDouble(myMap.get(
						"originalWidth").toString());
				double perimeter = Double.parseDouble(myMap.get("perimeter")
						.toString());

				// This branch and the IrregularShape branch build the body without the opening
				// brace and prepend it only after the nested lists are appended.
				formmatedUndoDtls = String
						.format("\"name\":\"%s\",\"stairType\":\"%s\",\"description\":\"%s\",\"category\":%d,\"class\":%d,\"obstacles\":%d,\"steps\":%d,\"affected\":%f,\"area\":%f,\"billed\":%f,\"height\":%f,\"originalLength\":%f,\"originalWidth\":%f,\"perimeter\":%f",
								name, stairType, description, category, clazz,
								obstacles, steps, affected, area, billed,
								height, orirignalLength, orignalwidth,
								perimeter);

				// The wall helpers return "" for an empty or missing list, which gives walls:[].
				String stairWaysUndoDetails = getWallUndoJsonForStairs((List<Map<String, Object>>) myMap
						.get("walls"));
				String strTemp = formmatedUndoDtls + ",walls:" + "[";
				strTemp = strTemp + stairWaysUndoDetails + "]";
				formmatedUndoDtls = "{" + strTemp;

			} else if ("IrregularShape".equalsIgnoreCase(type)) {

				String name = (String) myMap.get("name");
				String areaType = (String) myMap.get("areaType");
				String description = (String) myMap.get("description");
				int category = (Integer) myMap.get("category");
				int clazz = (Integer) myMap.get("class");
				int obstacles = (Integer) myMap.get("obstacles");

				double affected = Double.parseDouble(myMap.get("affected")
						.toString());
				double area = Double
						.parseDouble(myMap.get("area").toString());
				double billed = Double.parseDouble(myMap.get("billed")
						.toString());
				double height = Double.parseDouble(myMap.get("height")
						.toString());
				double wallWidth = Double.parseDouble(myMap.get("wallWidth")
						.toString());
				double perimeter = Double.parseDouble(myMap.get("perimeter")
						.toString());

				// IrregularShape output is the scalar fields, then walls:[...], eqps:[...] and
				// pws:[...], each list produced by its own helper.
				formmatedUndoDtls = String
						.format("\"name\":\"%s\",\"areaType\":\"%s\",\"description\":\"%s\",\"category\":%d,\"class\":%d,\"obstacles\":%d,\"affected\":%f,\"area\":%f,\"billed\":%f,\"height\":%f,\"wallWidth\":%f,\"perimeter\":%f",
								name, areaType, description, category, clazz,
								obstacles, affected, area, billed, height,
								wallWidth, perimeter);

				String wallUndoDetails = getWallUndoJson((List<Map<String, Object>>) myMap
						.get("walls"));

				String strTemp = formmatedUndoDtls + ",walls:" + "[";
				strTemp = strTemp + wallUndoDetails + "]";

				String equipmentsUndoDetails = getEqpsUndoJson((List<Map<String, Object>>) myMap
						.get("eqps"));
				strTemp = strTemp + ",eqps:" + "[";
				strTemp = strTemp + equipmentsUndoDetails + "]";

				String pwsUndoDetails = getPwsUndoJson((List<Map<String, Object>>) myMap
						.get("pws"));
				strTemp = strTemp + ",pws:" + "[";
				strTemp = strTemp + pwsUndoDetails + "]";

				formmatedUndoDtls = "{" + strTemp;
			} else if ("FreeWall".equalsIgnoreCase(type)) {
				// Two vertices (1,2) and (3,4) give
				// {vertices:[{"X":1.000000,"Y":2.000000},{"X":3.000000,"Y":4.000000}]}.
				isJsonArrayStart = true;
				List<Map<String, Object>> vertices = (List<Map<String, Object>>) myMap
						.get("vertices");
				formmatedUndoDtls = "{vertices:[";
				int size_temp = vertices.size();
				for (int i = 0; i < size_temp; i++) {
					Map<String, Object> map_temp = vertices.get(i);
					double tempx = Double
							.parseDouble(map_temp.get("X").toString());
					double tempy = Double
							.parseDouble(map_temp.get("Y").toString());
					formmatedUndoDtls = formmatedUndoDtls
							+ String.format("{\"X\":%f,\"Y\":%f},", tempx,
									tempy);
				}
				// With no vertices the last character is '[' and nothing is removed, which gives
				// {vertices:[]}.
				if (formmatedUndoDtls.charAt(formmatedUndoDtls.length() - 1) == ',') {
					StringBuilder sb = new StringBuilder(formmatedUndoDtls);
					sb.deleteCharAt(sb.length() - 1);
					formmatedUndoDtls = sb.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The closing runs after the catch, so even a failed parse returns a closed string.
		if (isJsonArrayStart) {
			formmatedUndoDtls = formmatedUndoDtls + "]}";
		} else {
			formmatedUndoDtls = formmatedUndoDtls + "}";
		}

		return formmatedUndoDtls;
	}

	/**
	 * Returns the id of the first object after the same trimming as getFormmatedUndoJson. A
	 * failure gives "" and a missing id gives null. Here the trimming sits inside the try, so a
	 * string without a comma also gives "".
	 */
	public String getUndoId(String undoJsonStr) {
		String undoId = "";
		String tempStr = "";
		try {
			if ((!undoJsonStr.endsWith("}"))) {
				String tmp = undoJsonStr.substring(0,
						undoJsonStr.lastIndexOf(","));
				tmp = tmp + "]";
				tempStr = tmp;
			} else {
				tempStr = "[" + undoJsonStr + "]";
			}
			Map<String, Object> myMap = new ObjectMapper().readValue(
					tempStr.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					}).get(0);
			undoId = (String) myMap.get("id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return undoId;
	}

	/**
	 * Serializes each wall as
	 * {"index":n,"X1":..,"Y1":..,"X2":..,"Y2":..,"height":..,"width":..,"id":"..."}, joined by
	 * commas. Coordinates may be any number type since they are parsed from toString, but index
	 * must be an Integer.
	 */
	private String getWallUndoJson(List<Map<String, Object>> alWalls) {
		StringBuilder sb = new StringBuilder();
		try {
			int walls_size_temp = alWalls.size();
			for (int i = 0; i < walls_size_temp; i++) {
				Map<String, Object> map_wall_temp = alWalls.get(i);
				String wId = (String) map_wall_temp.get("id");
				double x1 = Double.parseDouble(map_wall_temp.get("X1")
						.toString());
				double y1 = Double.parseDouble(map_wall_temp.get("Y1")
						.toString());
				double x2 = Double.parseDouble(map_wall_temp.get("X2")
						.toString());
				double y2 = Double.parseDouble(map_wall_temp.get("Y2")
						.toString());
				double height = Double.parseDouble(map_wall_temp.get("height")
						.toString());
				double width = Double.parseDouble(map_wall_temp.get("width")
						.toString());
				int wi = (Integer) map_wall_temp.get("index");

				String tempString = "{"
						+ String.format(
								"\"index\":%d,\"X1\":%f,\"Y1\":%f,\"X2\":%f,\"Y2\":%f,\"height\":%f,\"width\":%f,\"id\":\"%s\"",
								wi, x1, y1, x2, y2, height, width, wId)
						+ "}";

				sb.append(tempString + ",");
			}

			// Drops the trailing comma. On an empty list this throws on the empty builder and the
			// catch returns "", and a null list also returns "". A failure part way leaves the
			// finished walls with their trailing comma.
			sb.deleteCharAt(sb.length() - 1);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Serializes each equipment entry as {"id","type","left","top"}, joined by commas, with the
	 * same empty, null and partial-failure results as getWallUndoJson.
	 */
	private String getEqpsUndoJson(List<Map<String, Object>> alEqps) {
		StringBuilder sb = new StringBuilder();
		try {
			int eqps_size_temp = alEqps.size();
			for (int i = 0; i < eqps_size_temp; i++) {
				Map<String, Object> map_temp = alEqps.get(i);
				String id = (String) map_temp.get("id");
				String type = map_temp.get("type").toString();
				float x = Float.parseFloat(map_temp.get("left").toString());
				float y = Float.parseFloat(map_temp.get("top").toString());
				String tempString = "{"
						+ String.format(
								"\"id\":\"%s\",\"type\":\"%s\",\"left\":%f,\"top\":%f",
								id, type, x, y) + "}";

				sb.append(tempString + ",");
			}

			sb.deleteCharAt(sb.length() - 1);

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Serializes each partition wall as {"id","type","X1","Y1","X2","Y2"}, joined by commas; empty
	 * or null lists give "".
	 */
	private String getPwsUndoJson(List<Map<String, Object>> alPws) {
		StringBuilder sb = new StringBuilder();
		try {
			int pws_size_temp = alPws.size();
			for (int i = 0; i < pws_size_temp; i++) {
				Map<String, Object> map_temp = alPws.get(i);
				String id = (String) map_temp.get("id");
				String type = map_temp.get("type").toString();
				float x1 = Float.parseFloat(map_temp.get("X1").toString());
				float y1 = Float.parseFloat(map_temp.get("Y1").toString());
				float x2 = Float.parseFloat(map_temp.get("X2").toString());
				float y2 = Float.parseFloat(map_temp.get("Y2").toString());

				String tempString = "{"
						+ String.format(
								"\"id\":\"%s\",\"type\":\"%s\",\"X1\":%f,\"Y1\":%f,\"X2\":%f,\"Y2\":%f",
								id, type, x1, y1, x2, y2) + "}";

				sb.append(tempString + ",");
			}

			sb.deleteCharAt(sb.length() - 1);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Produces the same per-wall text as getWallUndoJson and is used for stairway walls.
	 */
	private String getWallUndoJsonForStairs(List<Map<String, Object>> alWalls) {
		StringBuilder sb = new StringBuilder();
		try {
			int walls_size_temp = alWalls.size();
			for (int i = 0; i < walls_size_temp; i++) {
				Map<String, Object> map_wall_temp = alWalls.get(i);
				String wId = (String) map_wall_temp.get("id");
				double x1 = Double.parseDouble(map_wall_temp.get("X1")
						.toString());
				double y1 = Double.parseDouble(map_wall_temp.get("Y1")
						.toString());
				double x2 = Double.parseDouble(map_wall_temp.get("X2")
						.toString());
				double y2 = Double.parseDouble(map_wall_temp.get("Y2")
						.toString());
				double height = Double.parseDouble(map_wall_temp.get("height")
						.toString());
				double width = Double.parseDouble(map_wall_temp.get("width")
						.toString());
				int wi = (Integer) map_wall_temp.get("index");

				String tempString = "{"
						+ String.format(
								"\"index\":%d,\"X1\":%f,\"Y1\":%f,\"X2\":%f,\"Y2\":%f,\"height\":%f,\"width\":%f,\"id\":\"%s\"",
								wi, x1, y1, x2, y2, height, width, wId)
						+ "}";

				sb.append(tempString + ",");
			}
			sb.deleteCharAt(sb.length() - 1);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Returns the type of the first object after the usual trimming. Any failure, including a
	 * string with no comma, gives "" without logging.
	 */
	public String getUndoType(String unDoJson) {
		String undoType = "";
		String tempStr = "";
		try {
			if ((!unDoJson.endsWith("}"))) {
				String tmp = unDoJson.substring(0, unDoJson.lastIndexOf(","));
				tmp = tmp + "]";
				tempStr = tmp;
			} else {
				tempStr = "[" + unDoJson + "]";
			}
			Map<String, Object> myMap = new ObjectMapper().readValue(
					tempStr.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					}).get(0);
			undoType = (String) myMap.get("type");

		} catch (Exception e) {
		}
		return undoType;
	}

	/**
	 * Proposes the next area name from the last floor object on the floor. Everything from the
	 * first digit of its name to the end is parsed, incremented and prefixed with "A", so "A7"
	 * gives "A8" and "Room 12" gives "A13". No previous object or a null name gives "A1". A name
	 * with no digits, or with non-digits after the first digit such as "A1b", fails the parse and
	 * returns "".
	 */
	public static String getFloorObjectName(String floorId) {
		String name = "";
		FloorObject fo = GenericDAO.getLastFloorObject(floorId);
		if (fo != null) {
			String areaName = StringUtil.toString(fo.get_name());
			String num = "";
			if (areaName != null) {
				try {
					for (int i = 0, len = areaName.length(); i < len; i++) {
						if (Character.isDigit(areaName.charAt(i))) {
							num = areaName.substring(i, areaName.length());
							break;
						}
					}

					int numPart = Integer.parseInt(num) + 1;
					name = "A" + String.valueOf(numPart);
				} catch (Throwable tr) {
				}
			} else {
				name = "A1";
			}
		} else {
			name = "A1";
		}
		return name;
	}

	/**
	 * Returns the number getFloorObjectName would put after "A": 1 with no previous object or a
	 * null name, and 8 after "A7". It returns 0 when the digits cannot be parsed, because index is
	 * cleared before the attempt.
	 */
	public static int getFloorObjectIndex(String floorId) {
		int index = 1;
		FloorObject fo = GenericDAO.getLastFloorObject(floorId);
		if (fo != null) {
			String areaName = StringUtil.toString(fo.get_name());
			String num = "";
			if (areaName != null) {
				index = 0;
				try {
					for (int i = 0, len = areaName.length(); i < len; i++) {
						if (Character.isDigit(areaName.charAt(i))) {
							num = areaName.substring(i, areaName.length());
							break;
						}
					}

					int numPart = Integer.parseInt(num) + 1;
					String.valueOf(numPart);
					index = numPart;
				} catch (Throwable tr) {
				}
			}
		}
		return index;
	}

	/**
	 * Treats y1 - x1 and y2 - x2 as the legs of a right triangle, takes the hypotenuse, subtracts
	 * 0.33 and rounds to a whole number. For example, x1=0, y1=3, x2=0, y2=4 give legs 3 and 4,
	 * hypotenuse 5, then 4.67, rounded to 5.
	 */
	public static float getWallWidth(double x1, double y1, double x2, double y2) {
		double b = (y1 - x1);
		double a = (y2 - x2);
		double hyp = (float) Math.sqrt(a * a + b * b);
		return Math.round(hyp - 0.33f);
	}

	/**
	 * Uses two less than the wall height as the effective height: width 10 and height 8 give 10 *
	 * 6 = 60.
	 */
	public static float getWallSqft(float width, int wallHeight) {
		float wallSqft = width * (wallHeight - 2);
		return wallSqft;
	}

	/**
	 * Repairs Map.toString text such as "[{a=1, b=2}]" into JSON, here [{"a":"1","b":"2"}], so
	 * Jackson can parse it. Every scalar becomes a JSON string, which is why callers read numbers
	 * through toString and parse them. Keys and values must not contain '=', ':', ',', braces or
	 * brackets, and the input must end in "}]". Empty input throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String convertToJson(String nonJson) {
		String nonJsonLength = nonJson.length() + "";
		String toBeEscaped = nonJson;
		// Map.toString writes key=value, so '=' becomes the JSON colon before quoting.
		toBeEscaped = toBeEscaped.replace("=", ":");
		int length2 = toBeEscaped.length();
		StringBuilder escaped = new StringBuilder();
		int index = 0;
		char lastToken = '_';
		while (index < length2) {
			char charAt = toBeEscaped.charAt(index);
			// Quotes are inserted around each token: one opens a key right after '{', ":" and ","
			// wrap colons and commas, and one closes before '}'. A comma right after '}' separates
			// objects and stays bare.
			if (lastToken == '{') {
				escaped.append("\"");
				escaped.append(charAt);
			} else if (charAt == ':') {
				escaped.append("\"");
				escaped.append(charAt);
				escaped.append("\"");

			} else if (charAt == ',' && lastToken == '}') {
				escaped.append(charAt);
			} else if (charAt == ',') {
				escaped.append("\"");
				escaped.append(charAt);
				escaped.append("\"");
			} else if (charAt == '}') {
				escaped.append("\"");
				escaped.append(charAt);
			} else {
				escaped.append(charAt);
			}

			lastToken = charAt;
			index++;
		}

		// drop spaces that follow a quote
		String escapedAndWithSpace = escaped.toString();
		int len = escapedAndWithSpace.length();

		StringBuilder finalStr = new StringBuilder();
		char tempCh = '_';
		for (int i = 0; i < len; i++) {
			char ch = escapedAndWithSpace.charAt(i);
			if (tempCh == '"' && ch == ' ') {
				continue;
			} else {
				tempCh = ch;
				finalStr.append(ch);
			}
		}

		// drop a quote that is followed by '['
		int len2 = finalStr.length();
		StringBuilder errortyJson = new StringBuilder();
		// Copies the first character, then each later one unless it is a quote directly before
		// '['; this turns ":"[ into ":[ where a value is a nested list.
		errortyJson.append(finalStr.charAt(0));
		// k always equals j + 1, the look-ahead index.
		int k = 2;
		try {
			for (int j = 1; j < len2; j++, k++) {
				char first = finalStr.charAt(j);
				char second = finalStr.charAt(k);
				if (first == '"' && second == '[') {
					continue;
				} else {
					errortyJson.append(first);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// drop a quote that follows ']'
		int len3 = finalStr.length();
		StringBuilder correctJson = new StringBuilder();
		// This pass turns ]"," into ]," after a nested list ends.
		correctJson.append(errortyJson.charAt(0));
		try {
			for (int j = 1; j < len3; j++) {
				char first = errortyJson.charAt(j);
				char second = errortyJson.charAt(j + 1);
				if (first == ']' && second == '"') {
					correctJson.append(first);
					j++;
					continue;
				} else {
					correctJson.append(first);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each look-ahead loop ends at its first out-of-range read, which is caught. The first
		// loop therefore never copies the input's last character, and the second never copies the
		// last two; appending "}]" restores them. Tracing "[{a=1, b=2}]", the builder holds
		// [{"a":"1","b":"2" at this point, and this append completes it.
		String unEscaped = correctJson.append("}]").toString();
		return unEscaped;
	}

	/**
	 * Builds the JavaScript object text used to paste a copied sketch object; only the first
	 * element of the pasted array is read. An unknown type returns "", and a failure returns
	 * whatever was appended before it.
	 */
	public static String parseAndPreparePasteJson(Activity ctx,
			String pasteJson, String objectType) {
		StringBuilder sb = new StringBuilder();
		ArrayList<String> alMissingWalls = new ArrayList<String>();
		ArrayList<String> alPassages = new ArrayList<String>();
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			List<Map<String, Object>> list = objectMapper.readValue(
					pasteJson.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					});
			// A line's first point is read from width and length, and its second point from left
			// and top.
			if ("Line".equalsIgnoreCase(objectType)) {
				double x1 = Double.parseDouble(list.get(0).get("width")
						.toString());
				double y1 = Double.parseDouble(list.get(0).get("length")
						.toString());
				double x2 = Double.parseDouble(list.get(0).get("left")
						.toString());
				double y2 = Double.parseDouble(list.get(0).get("top")
						.toString());
				// pointer becomes 1 only for the text "true", in any case.
				int pointer = Boolean.parseBoolean(list.get(0).get("pointer")
						.toString()) ? 1 : 0;
				float minX = (float) Math.min(x1, x2);
				float minY = (float) Math.min(y1, y2);
				new Matrix().postTranslate(minX * -1, minY * -1);
				CustomPoints startPoint = new CustomPoints();
				// Only the x values are shifted, by 260 dp converted to pixels for the current
				// screen density; the y values pass through unchanged.
				startPoint.setX(x1 + Utils.convertDpeqvPix(ctx, 260));
				startPoint.setY(y1);
				CustomPoints endPoint = new CustomPoints();
				endPoint.setX(x2 + Utils.convertDpeqvPix(ctx, 260));
				endPoint.setY(y2);
				// Output looks like {"type":"Line",X1:...,Y1:...,X2:...,Y2:...,pointer:1}, with
				// only type quoted as a key.
				sb.append(String.format(
						"{\"type\":\"%s\",X1:%f,Y1:%f,X2:%f,Y2:%f,pointer:%d}",
						objectType, startPoint.getX(), startPoint.getY(),
						endPoint.getX(), endPoint.getY(), pointer));
			} else if ("Text".equalsIgnoreCase(objectType)) {
				// Text objects are pasted at a fixed 50,50, keeping their colors and name.
				String backColor = list.get(0).get("backColor").toString();
				String borderColor = list.get(0).get("borderColor").toString();
				String textColor = list.get(0).get("textColor").toString();
				String name = list.get(0).get("name").toString();
				sb.append(String.format(
						"{\"type\":\"%s\",left:%f,top:%f,backColor:\"%s\",borderColor:\"%s\",textColor:\"%s\",name:\"%s\"}",
						objectType, 50f, 50f, backColor, borderColor,
						textColor, name));
			} else if ("IrregularShape".equalsIgnoreCase(objectType)) {
				// In this map the walls value is Map.toString text, so it is turned back into JSON
				// with convertToJson before parsing.
				double height = Double.parseDouble(list.get(0).get("height")
						.toString());
				String areaType = list.get(0).get("areaType").toString();
				String name = list.get(0).get("name").toString();
				String walls = convertToJson(list.get(0).get("walls")
						.toString());
				List<Map<String, Object>> wallList = new ObjectMapper()
						.readValue(walls.getBytes(),
								new TypeReference<List<Map<String, Object>>>() {
								});
				Matrix matrix = getPasteTranslation(wallList);
				// The wall width is fixed at 4.0 whatever the copied shape used.
				sb.append(String.format(
						"{\"type\":\"%s\",\"wallWidth\":%f,\"height\":%f,\"areaType\":\"%s\",\"name\":\"%s\",\"points\":[",
						"IrregularShape", 4.0, height, areaType, name));
				// Areas read a passage's length from passageWidth; stairs, below, read it from
				// width.
				appendPastePoints(sb, wallList, matrix, "passageWidth",
						alMissingWalls, alPassages);
			} else if ("Stairway".equalsIgnoreCase(objectType)) {
				double height = Double.parseDouble(list.get(0).get("height")
						.toString());
				String stairType = list.get(0).get("stairType").toString();
				int degree = Integer.parseInt(list.get(0).get("degree")
						.toString());
				String walls = convertToJson(list.get(0).get("walls")
						.toString());
				List<Map<String, Object>> wallList = new ObjectMapper()
						.readValue(walls.getBytes(),
								new TypeReference<List<Map<String, Object>>>() {
								});
				Matrix matrix = getPasteTranslation(wallList);
				sb.append(String.format(
						"{\"type\":\"%s\",\"wallWidth\":%f,\"height\":%f,\"stairType\":\"%s\",\"degree\":%d,\"points\":[",
						"Stairway", 4.0, height, stairType, degree));
				appendPastePoints(sb, wallList, matrix, "width",
						alMissingWalls, alPassages);
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return sb.toString();
	}

	// translation that moves the smallest wall start coordinates to the origin
	private static Matrix getPasteTranslation(List<Map<String, Object>> wallList) {
		// Wall starts (10,40) and (30,20) give minX 10 and minY 20, so the matrix maps (10,40) to
		// (0,20). Only the X1/Y1 start points are considered.
		float minX = Float.POSITIVE_INFINITY;
		float minY = Float.POSITIVE_INFINITY;
		for (Map<String, Object> wallMap : wallList) {
			float x1 = Float.parseFloat(wallMap.get("X1").toString());
			float y1 = Float.parseFloat(wallMap.get("Y1").toString());
			if (x1 < minX) {
				minX = x1;
			}
			if (y1 < minY) {
				minY = y1;
			}
		}
		Matrix matrix = new Matrix();
		matrix.postTranslate(minX * -1, minY * -1);
		return matrix;
	}

	/**
	 * Writes one {"X","Y"} point per wall from its translated start and closes the points array.
	 * It then appends missingwalls as RemoveWall entries and passages as Door entries, gathered
	 * from every wall, and closes the object. Each wall map must have missingwalls and passages
	 * keys; otherwise toString on null throws to the caller's catch.
	 */
	private static void appendPastePoints(StringBuilder sb,
			List<Map<String, Object>> wallList, Matrix matrix,
			String passageWidthKey, ArrayList<String> alMissingWalls,
			ArrayList<String> alPassages) throws IOException {
		for (Map<String, Object> wallMap : wallList) {
			float[] src = { Float.parseFloat(wallMap.get("X1").toString()),
					Float.parseFloat(wallMap.get("Y1").toString()) };
			// src and dst are reused for every mapping in this loop, and each mapPoints call
			// overwrites dst before its values are formatted.
			float[] dst = new float[2];
			matrix.mapPoints(dst, src);
			sb.append(String.format("{\"X\":%f,\"Y\":%f},", dst[0], dst[1]));

			// These values are Map.toString text. Parsing is attempted only when they contain '{',
			// so an empty list "[]" adds nothing.
			String missingWalls = wallMap.get("missingwalls").toString();
			if (missingWalls.indexOf("{") >= 0) {
				List<Map<String, Object>> missingWallList = new ObjectMapper()
						.readValue(convertToJson(missingWalls).getBytes(),
								new TypeReference<List<Map<String, Object>>>() {
								});
				for (Map<String, Object> missingWall : missingWallList) {
					// Only entries whose active reads "true" in any case are kept. Their position
					// goes through the same translation as the points, while length and height are
					// copied as they are.
					if ("TRUE".equalsIgnoreCase(missingWall.get("active")
							.toString())) {
						src[0] = Float.parseFloat(missingWall.get("left")
								.toString());
						src[1] = Float.parseFloat(missingWall.get("top")
								.toString());
						matrix.mapPoints(dst, src);
						float length = Float.parseFloat(missingWall.get("width")
								.toString());
						float height = Float.parseFloat(missingWall.get("height")
								.toString());
						alMissingWalls.add(String.format(
								"{type:\"%s\",wallIndex:%d,X:%f,Y:%f,length:%f,height:%f}",
								"RemoveWall",
								Integer.parseInt(missingWall.get("parentWallIndex").toString()),
								dst[0], dst[1], length, height));
					}
				}
			}

			String passages = wallMap.get("passages").toString();
			if (passages.indexOf("{") >= 0) {
				List<Map<String, Object>> passageList = new ObjectMapper()
						.readValue(convertToJson(passages).getBytes(),
								new TypeReference<List<Map<String, Object>>>() {
								});
				for (Map<String, Object> passage : passageList) {
					if ("TRUE".equalsIgnoreCase(passage.get("active")
							.toString())) {
						src[0] = Float.parseFloat(passage.get("left")
								.toString());
						src[1] = Float.parseFloat(passage.get("top")
								.toString());
						matrix.mapPoints(dst, src);
						float length = Float.parseFloat(passage.get(
								passageWidthKey).toString());
						float height = Float.parseFloat(passage.get("height")
								.toString());
						String passageType = passage.get("passageType")
								.toString();
						alPassages.add(String.format(
								"{type:\"%s\",wallIndex:%d,X:%f,Y:%f,length:%f,height:%f,passageType:\"%s\"}",
								"Door",
								Integer.parseInt(passage.get("parentWallIndex").toString()),
								dst[0], dst[1], length, height, passageType));
					}
				}
			}
		}

		// The trailing comma is removed only when an element was written; an empty array ends in
		// '[' and is left alone. The result ends like
		// "points":[{"X":0.000000,"Y":20.000000}],"missingwalls":[],"passages":[]}.
		if (sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("],\"missingwalls\":[");
		for (String missingWall : alMissingWalls) {
			sb.append(String.format("%s,", missingWall));
		}
		if (sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("],\"passages\":[");
		for (String passage : alPassages) {
			sb.append(String.format("%s,", passage));
		}
		if (sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("]}");
	}

	/**
	 * Draws a 100x100 preview of a wall polygon after an offset is cut into one wall: the outline
	 * in black, with the changed run of vertices redrawn in red. Vertices are the wall starts from
	 * newOffSet's walls, the wall comes from newOffsetId's index, and offSet chooses the third of
	 * the wall as in addOffsetPointsToVertices. Returns null if anything fails.
	 */
	public static Bitmap createOffsetImage(Activity ctx, String newOffSet,
			int offSet, String newOffsetId) {
		newOffSet = "[" + newOffSet + "]";
		newOffsetId = "[" + newOffsetId + "]";
		ArrayList<Integer> alNewPairedWallsIndexes = new ArrayList<Integer>();
		ObjectMapper objectMapper = new ObjectMapper();
		Bitmap b = null;
		try {
			// Both inputs are single JSON objects, wrapped in brackets above so they can be read
			// as lists.
			List<Map<String, Object>> list = new ObjectMapper().readValue(
					newOffSet.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					});
			ArrayList<PointF> alPtVertices2 = new ArrayList<PointF>();
			String walls = list.get(0).get("walls").toString();
			walls = convertToJson(walls);

			List<Map<String, Object>> target_ofset_id = objectMapper
					.readValue(newOffsetId.getBytes(),
							new TypeReference<List<Map<String, Object>>>() {
							});

			String id = target_ofset_id.get(0).get("index").toString();
			int index = Integer.parseInt(id);

			List<Map<String, Object>> wallList = objectMapper.readValue(
					walls.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					});
			for (Map<String, Object> wallMap : wallList) {
				float x1 = Float.parseFloat(wallMap.get("X1").toString());
				float y1 = Float.parseFloat(wallMap.get("Y1").toString());
				PointF pt1 = new PointF();
				pt1.x = x1;
				pt1.y = y1;
				alPtVertices2.add(pt1);
			}

			int size = alPtVertices2.size();
			addOffsetPointsToVertices(alPtVertices2, offSet, index,
					alNewPairedWallsIndexes);
			// maxX and maxY start at 0, so for shapes lying wholly at negative coordinates the
			// box's far edge stays at 0.
			float minX = Float.POSITIVE_INFINITY;
			float minY = Float.POSITIVE_INFINITY;
			float maxX = 0;
			float maxY = 0;
			for (PointF pt : alPtVertices2) {
				if (pt.x <= minX) {
					minX = pt.x;
				}

				if (pt.y <= minY) {
					minY = pt.y;
				}

				if (pt.x >= maxX) {
					maxX = pt.x;
				}

				if (pt.y >= maxY) {
					maxY = pt.y;
				}
			}

			float originX = 0;
			originX = minX;
			float originY = 0;
			originY = minY;

			float sizeX = maxX - minX;
			float sizeY = maxY - minY;

			// Both sizes are set to the larger one, so x and y share one scale and the shape keeps
			// its proportions. A shape 200 wide and 100 tall is scaled by 100/200 = 0.5 on both
			// axes.
			if (sizeX > sizeY) {
				sizeY += (sizeX - sizeY);
			} else if (sizeY > sizeX) {
				sizeX += (sizeY - sizeX); // Make the smaller dimension equal
											// to the larger
			}

			int maxdim = 100;

			Bitmap bnew = Bitmap.createBitmap(maxdim, maxdim,
					Bitmap.Config.ARGB_8888);

			// A shape with no extent, where all points are equal, gives a size of 0 and an
			// infinite scale.
			float scaleSize = maxdim / sizeX;
			float scaleSizeY = maxdim / sizeY;
			Path path = new Path();
			int firstX = 0, firstY = 0;
			int counter = 0;
			Canvas c = new Canvas(bnew);
			c.drawColor(Color.WHITE);
			Paint paintx = new Paint();
			paintx.setColor(Color.BLACK);
			paintx.setStyle(android.graphics.Paint.Style.STROKE);
			paintx.setStrokeJoin(Paint.Join.ROUND);
			paintx.setStrokeWidth(2f);
			int x = 0;
			int y = 0;

			for (PointF pt : alPtVertices2) {
				if (counter == 0) {
					// Offsets from the box corner are truncated to ints before scaling, so with
					// scale 0.5 an offset of 101.7 is drawn at 50.5.
					x = (int) (pt.x - minX);
					y = (int) (pt.y - minY);
					firstX = x;
					firstY = y;
					path.moveTo((x) * (scaleSize), (y) * (scaleSizeY));
					c.drawPath(path, paintx);
				} else {
					x = (int) (pt.x - minX);
					y = (int) (pt.y - minY);
					path.lineTo((x) * (scaleSize), (y) * (scaleSizeY));
					c.drawPath(path, paintx);
				}
				counter++;
			}

			// Closes the outline back to the first vertex.
			path.lineTo((firstX) * (scaleSize), (firstY) * (scaleSizeY));
			c.drawPath(path, paintx);

			// The black outline is compressed as PNG into fptemp.jpg in external storage. It is
			// then decoded with inMutable set, so the red overlay is drawn onto a fresh mutable
			// bitmap.
			FileOutputStream fos = new FileOutputStream(Environment
					.getExternalStorageDirectory() + "/fptemp.jpg");
			bnew.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inMutable = true;
			b = BitmapFactory.decodeFile(Environment
					.getExternalStorageDirectory() + "/fptemp.jpg", options);
			Canvas canvas = new Canvas(b);
			Path pathRed = new Path();
			Paint pRed = new Paint();
			pRed.setColor(Color.RED);
			pRed.setStyle(android.graphics.Paint.Style.STROKE);
			pRed.setStrokeJoin(Paint.Join.ROUND);
			pRed.setStrokeWidth(3f);
			counter = 0;
			// The indexes list the vertex before the offset, the four inserted vertices and the
			// vertex after, in drawing order, so the red path traces the changed part of the wall.
			// originX and originY equal minX and minY, so the red path lines up with the outline.
			for (Integer val : alNewPairedWallsIndexes) {
				PointF pt = alPtVertices2.get(val);
				if (counter == 0) {
					pathRed.moveTo((int) (pt.x - originX) * (scaleSize),
							(int) (pt.y - originY) * (scaleSizeY));
					canvas.drawPath(pathRed, pRed);
				} else {
					pathRed.lineTo((int) (pt.x - originX) * (scaleSize),
							(int) (pt.y - originY) * (scaleSizeY));
					canvas.drawPath(pathRed, pRed);
				}

				counter++;
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}

		return b;
	}

	/**
	 * Reads the id of a single JSON object by wrapping it in brackets; any failure, including a
	 * missing id, gives "".
	 */
	public static String getOffSetId(String newOffsetId) {
		newOffsetId = "[" + newOffsetId + "]";
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			List<Map<String, Object>> list = objectMapper.readValue(
					newOffsetId.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					});
			return list.get(0).get("id").toString();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable t) {

		}

		return "";
	}

	/**
	 * Same as getOffSetId, for the type key.
	 */
	public static String getOffSetType(String newOffsetId) {
		newOffsetId = "[" + newOffsetId + "]";
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			List<Map<String, Object>> list = objectMapper.readValue(
					newOffsetId.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					});
			return list.get(0).get("type").toString();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable t) {

		}

		return "";
	}

	/**
	 * Inserts four vertices right after the start of wall wallIndex: point1 and point2 on the
	 * wall, then their copies pushed 72 units off it, in the order point1, interPoint1,
	 * interPoint2, point2. userChoice 0 uses the first third of the wall, 1 the last third, and
	 * any other value the middle third. For a square (0,0),(300,0),(300,300),(0,300), wall 0 and
	 * choice 2 give (100,0),(100,-72),(200,-72),(200,0) at indexes 1 to 4.
	 */
	private static void addOffsetPointsToVertices(ArrayList<PointF> alVertices,
			int userChoice, int wallIndex,
			ArrayList<Integer> alNewPairedWallsIndexes) {
		int previousWallIndex;
		int wallPositionReference = 0;
		int nextWallIndex;
		try {
			wallPositionReference = wallIndex;
			// The wall's end is the next vertex, wrapping from the last vertex to vertex 0.
			nextWallIndex = (wallIndex + 1) % alVertices.size();

			PointF pt = alVertices.get(wallPositionReference);
			PointF ptNext = alVertices.get(nextWallIndex);

			float original_l = lForWallFromPoint(pt, ptNext);
			// One third of the wall length; the middle choice uses one third and two thirds.
			float twoOverThree = original_l / 3;

			PointF point1 = null;
			PointF point2 = null;

			final float offSetFromMainWall = 72;

			// Choice 0 reuses the wall's start PointF object and choice 1 the end object. After
			// insertion the list holds that same object twice, and moving one moves both.
			if (userChoice == 0) {
				point1 = pt;
				point2 = wallPointAtDistance(twoOverThree, 0, pt, ptNext);
			} else if (userChoice == 1) {
				point1 = wallPointAtDistance(twoOverThree, 1, pt, ptNext);
				point2 = ptNext;
			} else {
				point1 = wallPointAtDistance(twoOverThree, 0, pt, ptNext);
				point2 = wallPointAtDistance(twoOverThree * 2, 0, pt, ptNext);
			}

			// Both projections use the whole wall as the reference line, so the pushed points sit
			// on a line parallel to the wall.
			PointF interPoint1 = projectedPointFromWallPoint(point1, pt,
					ptNext, offSetFromMainWall);
			PointF interPoint2 = projectedPointFromWallPoint(point2, pt,
					ptNext, offSetFromMainWall);

			// the offset vertices are inserted in front of the wall's end vertex
			alVertices.add(nextWallIndex, point1);
			int index2 = nextWallIndex + 1;
			alVertices.add(index2, interPoint1);
			int index3 = nextWallIndex + 2;
			alVertices.add(index3, interPoint2);
			int index4 = nextWallIndex + 3;
			alVertices.add(index4, point2);

			// The paired indexes run from the wall's start vertex through the four new ones to the
			// old end vertex. When the wall is the last one, nextWallIndex is 0, so the start
			// wraps to the last list index and the vertex after the insert is index 4.
			previousWallIndex = nextWallIndex - 1;
			alNewPairedWallsIndexes.add(previousWallIndex < 0 ? alVertices
					.size() - 1 : previousWallIndex);
			alNewPairedWallsIndexes.add(nextWallIndex);
			alNewPairedWallsIndexes.add(index2);
			alNewPairedWallsIndexes.add(index3);
			alNewPairedWallsIndexes.add(index4);
			alNewPairedWallsIndexes
					.add((nextWallIndex + 4) <= alVertices.size() - 1 ? (nextWallIndex + 4)
							: 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the wall line a*x + b*y + c = 0, with a = dy and b = -dx of the wall, by distance
	 * times the length of (a, b) to a parallel line, and returns the foot of the perpendicular
	 * from wallPoint onto it. The side depends on the wall's direction: for wall (0,0) to (300,0)
	 * and distance 72, wallPoint (100,0) maps to (100,-72). A zero-length wall returns (0,0).
	 */
	private static PointF projectedPointFromWallPoint(PointF wallPoint,
			PointF wallStart, PointF wallEnd, float distanceFromWallPoint) {
		float a = aForWallFromPoint(wallStart, wallEnd);
		float b = bForWallFromPoint(wallStart, wallEnd);
		float d = (float) (-1
				* distanceFromWallPoint
				* Math.sqrt(a * a + b * b)
				- wallStart.x
				* a - wallStart.y * b);
		float n = 0;
		float p = 0;
		n = wallPoint.y * a - wallPoint.x * b;
		p = -(a * a + b * b);

		if (p == 0) {
			return new PointF(0, 0);
		}

		float x = (b * n + a * d) / p;
		float y = (b * d - a * n) / p;

		PointF projectedPoint = new PointF(x, y);
		return projectedPoint;
	}

	/**
	 * Walks distance along the wall by linear interpolation, from startPoint when startFrom is 0
	 * or from endPoint for any other value, toward the other end. A distance at or beyond the wall
	 * length returns the far end object itself; on a zero-length wall every non-negative distance
	 * does this before any division. For wall (0,0)-(300,0), distance 100 measured from the end
	 * gives (200,0).
	 */
	private static PointF wallPointAtDistance(float distance, int startFrom,
			PointF startPoint, PointF endPoint) {
		PointF startPt;
		PointF endPt;

		if (startFrom == 0) {
			startPt = startPoint;
		} else {
			startPt = endPoint;
		}

		if (startFrom == 0) {
			endPt = endPoint;
		} else {
			endPt = startPoint;
		}

		float original_l = lForWallFromPoint(startPoint, endPoint);
		if (distance >= original_l) {
			return endPt;
		}
		float pX = startPt.x;
		float cX = endPt.x - startPt.x;
		float px = startPt.y;
		float m = endPt.y - startPt.y;
		float newX = (pX * original_l + cX * distance) / original_l;
		float newY = (px * original_l + m * distance) / original_l;
		return new PointF(newX, newY);
	}

	/**
	 * The a coefficient of the wall's line: the change in y from pt to nextPt.
	 */
	private static float aForWallFromPoint(PointF pt, PointF nextPt) {
		float a2 = (nextPt.y) - (pt.y);
		return a2;
	}

	/**
	 * The b coefficient of the wall's line: the negated change in x, so (a, b) is perpendicular to
	 * the wall's direction.
	 */
	private static float bForWallFromPoint(PointF pt, PointF nextPt) {
		float b2 = (pt.x) - (nextPt.x);
		return b2;
	}

	/**
	 * Euclidean length of the wall from pt to nextPt.
	 */
	private static float lForWallFromPoint(PointF pt, PointF nextPt) {
		float x1 = pt.x;
		float y1 = pt.y;
		float x2 = nextPt.x;
		float y2 = nextPt.y;
		float l = (float) Math.sqrt(Math.pow((x1 - x2), 2)
				+ Math.pow((y1 - y2), 2));
		return l;
	}

	/**
	 * Returns a label for the offset position. With offSet 0 or 2, the label is named from the
	 * direction of wall index; any other value or any failure gives "Center Offset". Wall
	 * (0,0)-(300,0) gives "Left Offset" with offSet 0 and "Right Offset" with offSet 2.
	 */
	public static String getOffsetText(String newOffSet, String newOffsetId,
			int offSet) {
		String positionString = "Center";
		newOffSet = "[" + newOffSet + "]";
		newOffsetId = "[" + newOffsetId + "]";
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			List<Map<String, Object>> list = new ObjectMapper().readValue(
					newOffSet.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					});
			ArrayList<PointF> alPtVertices2 = new ArrayList<PointF>();
			String walls = list.get(0).get("walls").toString();
			walls = convertToJson(walls);

			List<Map<String, Object>> target_ofset_id = objectMapper
					.readValue(newOffsetId.getBytes(),
							new TypeReference<List<Map<String, Object>>>() {
							});

			String id = target_ofset_id.get(0).get("index").toString();
			int index = Integer.parseInt(id);

			List<Map<String, Object>> wallList = objectMapper.readValue(
					walls.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					});
			for (Map<String, Object> wallMap : wallList) {
				float x1 = Float.parseFloat(wallMap.get("X1").toString());
				float y1 = Float.parseFloat(wallMap.get("Y1").toString());
				PointF pt1 = new PointF();
				pt1.x = x1;
				pt1.y = y1;
				alPtVertices2.add(pt1);
			}

			int nextWallIndex = (index + 1) % alPtVertices2.size();
			PointF pt = alPtVertices2.get(index);
			PointF ptNext = alPtVertices2.get(nextWallIndex);
			// This is |dy/dx| of the wall. A vertical wall divides by zero and gives infinity, and
			// a zero-length wall gives NaN; both fall into the steep branch.
			float slope = Math.abs(-aForWallFromPoint(pt, ptNext)
					/ bForWallFromPoint(pt, ptNext));

			// Walls at most 45 degrees from horizontal are labeled Left or Right by the sign of
			// dx, and steeper ones Top or Bottom by the sign of dy. offSet 2 gives the opposite
			// label from offSet 0.
			if (offSet == 0) {
				if (slope <= 1) {
					float cX = ptNext.x - pt.x;
					if (cX > 0) {
						positionString = "Left";
					} else {
						positionString = "Right";
					}
				} else {
					float m = ptNext.y - pt.y;
					if (m > 0) {
						positionString = "Top";
					} else {
						positionString = "Bottom";
					}
				}
			} else if (offSet == 2) {

				if (slope <= 1) {
					float cX = ptNext.x - pt.x;
					if (cX > 0) {
						positionString = "Right";
					} else {
						positionString = "Left";
					}
				} else {
					float m = ptNext.y - pt.y;
					if (m > 0) {
						positionString = "Bottom";
					} else {
						positionString = "Top";
					}
				}
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
		return positionString+ " Offset";
	}
	
	/**
	 * Returns the id of the target object of the last element in the array; an empty array gives
	 * "", and so does any failure, silently.
	 */
	public static String getTargetIdForSnap(String walls_json){
		String id="";
		try
		{
			ObjectMapper objectMapper = new ObjectMapper();
			List<Map<String, Object>> targetList = objectMapper.readValue(
					walls_json.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					});
			
			for(Map<String, Object> map:targetList){
				Map<String, Object> targetArr=(Map<String, Object>)map.get("target");
				id=(String)targetArr.get("id");
				
			}
		}catch(Throwable t)
		{
			
		}
		return id;
		
	}
	
	/**
	 * Same as getTargetIdForSnap for the target's type, except that failures are printed.
	 */
	public static String getTargetTypeForSnap(String walls_json){
		String type="";
		try
		{
			ObjectMapper objectMapper = new ObjectMapper();
			List<Map<String, Object>> targetList = objectMapper.readValue(
					walls_json.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					});
			
			for(Map<String, Object> map:targetList){
				Map<String, Object> targetArr=(Map<String, Object>)map.get("target");
				type=(String)targetArr.get("type");
				
			}
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
		return type;
		
	}
	
	/**
	 * Collects the wall start points of every element's target into one flat list; a failure
	 * returns the points read so far.
	 */
	public static ArrayList<PointF> getWallVerticesForSnap(String walls_json){
		ArrayList<PointF> alPtVertices=new ArrayList<PointF>();
		try
		{
			ObjectMapper objectMapper = new ObjectMapper();
			List<Map<String, Object>> targetList = objectMapper.readValue(
					walls_json.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					});
			for(Map<String, Object> map:targetList){
				Map<String, Object> targetArr=(Map<String, Object>)map.get("target");
				List<Map<String, Object>> walls=(List<Map<String, Object>>)targetArr.get("walls");
				int size_temp=walls.size();
				for(int i=0;i<size_temp;i++){
					Map<String, Object> map_wall_temp=walls.get(i);
					float x1=Float.parseFloat(map_wall_temp.get("X1").toString());
					float y1=Float.parseFloat(map_wall_temp.get("Y1").toString());

					PointF pt1=new PointF();
					pt1.x=x1;
					pt1.y=y1;
					alPtVertices.add(pt1);
		
				}
			
			}
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
		
		return alPtVertices;
		
	}
	
	/**
	 * Returns one point list per array element. All contours of an element are concatenated into
	 * that one list, so several contours of one object are not kept apart.
	 */
	public static ArrayList<ArrayList<PointF>> getContoursForSnap(String fpjson){
		ArrayList<ArrayList<PointF>> alContoursMain = new ArrayList<ArrayList<PointF>>();
		try{
			ObjectMapper objectMapper = new ObjectMapper();
			List<Map<String, Object>> targetList = objectMapper.readValue(
					fpjson.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					});
			for(Map<String, Object> map:targetList){
				ArrayList<PointF> alPtVertices=new ArrayList<PointF>();
				List<List<Map<String, Object>>> contours=(List<List<Map<String, Object>>>)map.get("contours");
				int size_temp=contours.size();
				for(int i=0;i<size_temp;i++){
					List<Map<String, Object>> points = contours.get(i);
					int points_size = points.size();
					for(int j=0;j<points_size;j++)
					{
						Map<String, Object> point = points.get(j);
						float x=Float.parseFloat(point.get("X").toString());
						float y=Float.parseFloat(point.get("Y").toString());
						PointF pt1=new PointF();
						pt1.x=x;
						pt1.y=y;
						alPtVertices.add(pt1);
					}
				}
				alContoursMain.add(alPtVertices);
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
		return alContoursMain;
	}
	
	/**
	 * Maps each object's id to its wall start points; a later object with the same id replaces the
	 * earlier one.
	 */
	public static HashMap<String, ArrayList<PointF>> getMapForOverlap(String fpjson){
		HashMap<String,ArrayList<PointF>> hm=new HashMap<String,ArrayList<PointF>>();
		try{
			ObjectMapper objectMapper = new ObjectMapper();
			List<Map<String, Object>> targetList = objectMapper.readValue(
					fpjson.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					});
			
			for(Map<String, Object> map:targetList){
				String id=map.get("id").toString();
				try
				{
					// A walls value that is not a list skips just that object. A missing walls
					// value instead throws NullPointerException to the outer catch, which ends the
					// scan and returns the map built so far.
					List<Map<String, Object>> walls=(List<Map<String, Object>>)map.get("walls");
					int size_temp=walls.size();
					ArrayList<PointF> alPoints=new ArrayList<PointF>();
					for(int i=0;i<size_temp;i++){
						Map<String, Object> map_wall_temp=walls.get(i);
						float x1=Float.parseFloat(map_wall_temp.get("X1").toString());
						float y1=Float.parseFloat(map_wall_temp.get("Y1").toString());

						PointF pt1=new PointF();
						pt1.x=x1;
						pt1.y=y1;
						alPoints.add(pt1);
			
					}
					hm.put(id, alPoints);
				}catch(ClassCastException cce){
					cce.printStackTrace();
				}
				
			
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
		return hm;
	}
	
	/**
	 * Runs four snapping passes over the same mutable vertices in this order, so each pass starts
	 * from the previous pass's result. |= keeps every pass running even after an earlier one
	 * reported a move. The PointF objects in alPoints are changed in place; alCompPoly holds the
	 * other polygons' vertex lists and is only read.
	 */
	public static boolean snapArea(ArrayList<PointF> alPoints,ArrayList<ArrayList<PointF>> alCompPoly){
		boolean snapResult= false;
		snapResult |= snapAreaByOffsetting(alPoints,alCompPoly);
    	snapResult |= snapAreaByWallMoving(alPoints,alCompPoly);
    	snapResult |= snapAreaByWallRotate(alPoints,alCompPoly);
    	snapResult |= snapAreaByVertexMove(alPoints,alCompPoly);
		return snapResult;
	}

	/**
	 * Finds the smallest horizontal gap and the smallest vertical gap, each within 8.0009. Gaps
	 * are measured between this polygon's edge endpoints and the other polygons' walls, and
	 * between those walls' endpoints and this polygon's edges. Every vertex is then shifted by
	 * those two amounts. A vertex at x=102 beside a vertical wall at x=100 gives a horizontal gap
	 * of -2, so the whole polygon moves by -2 in x.
	 */
	private static boolean snapAreaByOffsetting(ArrayList<PointF> alPoints,ArrayList<ArrayList<PointF>> alCompPoly) {
		double minSnappingHDistance = Double.POSITIVE_INFINITY;
		double minSnappingVDistance = Double.POSITIVE_INFINITY;
    	for (int i=0,size=alPoints.size();i<size;i++) {
    			PointF pt = alPoints.get(i);
    			PointF ptNext = alPoints.get((i+1)%size);
    			double ptX=pt.x;
    			double ptY=pt.y;
    			double ptNextX=ptNext.x;
    			double ptNextY=ptNext.y;
    			for (ArrayList<PointF> arrAreaVertices:alCompPoly) {
    				for (int j=0,nSides=arrAreaVertices.size();j<nSides;j++) {
    					PointF pt1 = arrAreaVertices.get(j);
    					PointF pt2 = arrAreaVertices.get((j+1)%nSides);
    					double pt1X=pt1.x;
    					double pt1Y=pt1.y;
    					double pt2X=pt2.x;
    					double pt2Y=pt2.y;
    					// The horizontal gap is the x distance to the other wall's line at the
    					// same y, and the vertical gap is the y distance at the same x. Either is
    					// infinity when the crossing falls outside the wall, and infinity never
    					// passes the tolerance test.
    					double tempHdist = horizontalDistanceFromX(ptX, ptY, pt1X, pt1Y, pt2X, pt2Y);
    					if ((Math.abs(tempHdist)<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE) && (Math.abs(tempHdist)<Math.abs(minSnappingHDistance)))
    						minSnappingHDistance = tempHdist;
    					double tempVdist = verticalDistanceFromX(ptX, ptY, pt1X, pt1Y, pt2X, pt2Y);
    					if ((Math.abs(tempVdist)<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE) && (Math.abs(tempVdist)<Math.abs(minSnappingVDistance)))
    						minSnappingVDistance = tempVdist;
    					tempHdist = horizontalDistanceFromX(ptNextX, ptNextY, pt1X, pt1Y, pt2X, pt2Y);
    					if ((Math.abs(tempHdist)<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE) && (Math.abs(tempHdist)<Math.abs(minSnappingHDistance)))
    						minSnappingHDistance = tempHdist;
    					tempVdist = verticalDistanceFromX(ptNextX, ptNextY, pt1X, pt1Y, pt2X, pt2Y);
    					if ((Math.abs(tempVdist)<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE) && (Math.abs(tempVdist)<Math.abs(minSnappingVDistance)))
    						minSnappingVDistance = tempVdist;
    					// the other wall's vertices against the line of pt/ptNext
    					tempHdist = horizontalDistanceFromX(pt1X, pt1Y, ptX, ptY, ptNextX, ptNextY);
    					// These gaps are measured from the other polygon toward this one, so the
    					// sign is flipped to keep the shift moving this polygon.
    					if ((Math.abs(tempHdist)<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE) && (Math.abs(tempHdist)<Math.abs(minSnappingHDistance)))
    						minSnappingHDistance = -tempHdist;
    					tempVdist = verticalDistanceFromX(pt1X, pt1Y, ptX, ptY, ptNextX, ptNextY);
    					if ((Math.abs(tempVdist)<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE) && (Math.abs(tempVdist)<Math.abs(minSnappingVDistance)))
    						minSnappingVDistance = -tempVdist;
    					tempHdist = horizontalDistanceFromX(pt2X, pt2Y, ptX, ptY, ptNextX, ptNextY);
    					if ((Math.abs(tempHdist)<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE) && (Math.abs(tempHdist)<Math.abs(minSnappingHDistance)))
    						minSnappingHDistance = -tempHdist;
    					tempVdist = verticalDistanceFromX(pt2X, pt2Y, ptX, ptY, ptNextX, ptNextY);
    					if ((Math.abs(tempVdist)<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE) && (Math.abs(tempVdist)<Math.abs(minSnappingVDistance)))
    						minSnappingVDistance = -tempVdist;
    				}

    			}
    		}
    	// Gaps of 0.0009 or less count as already touching and move nothing. Infinity, which
    	// remains when nothing was in range, fails the upper limit.
    	boolean canSnap = false;
		// The same shifts go to every vertex, so the polygon moves rigidly, and canSnap is true
		// whenever either axis moved.
		for (PointF pt:alPoints) {
			if ((Math.abs(minSnappingHDistance)>FLOATING_POINT_TOLLERANCE) && (Math.abs(minSnappingHDistance)<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE)) {
				pt.x+=minSnappingHDistance;
				canSnap = true;
			}
			if ((Math.abs(minSnappingVDistance)>FLOATING_POINT_TOLLERANCE) && (Math.abs(minSnappingVDistance)<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE)) {
				pt.y+=minSnappingVDistance;
				canSnap = true;
			}
		}
		return canSnap;
	}

	/**
	 * Offers each edge, from vertex i to vertex i+1 with the last edge wrapping to vertex 0, to
	 * snapWallByMovingVertex1, and reports whether any call returned true.
	 */
	private static boolean snapAreaByWallMoving(final ArrayList<PointF> alPoints,final ArrayList<ArrayList<PointF>> alCompPoly) {

    	boolean canSnap = false;
    	for (int i=0;i<alPoints.size();i++) {
    		PointF pt1 = alPoints.get(i);
    		PointF pt2 = alPoints.get((i+1)%alPoints.size());
    		if (snapWallByMovingVertex1(pt1, pt2, alCompPoly))
    			canSnap = true;
    	}
    	return canSnap;
	}

	/**
	 * Offers each edge, wrapping from the last vertex to vertex 0, to snapWallByRotatingVertex1.
	 * Neighboring edges share PointF objects, so an endpoint moved for one edge is the starting
	 * point for the next.
	 */
	private static boolean snapAreaByWallRotate(final ArrayList<PointF> alPoints,final ArrayList<ArrayList<PointF>> alCompPoly) {

    	boolean canSnap = false;
    	for (int i=0;i<alPoints.size();i++) {
    		PointF pt1 = alPoints.get(i);
    		PointF pt2 = alPoints.get((i+1)%alPoints.size());
    		if (snapWallByRotatingVertex1(pt1, pt2, alCompPoly))
    			canSnap = true;
    	}
    	return canSnap;
	}
	
	/**
	 * Moves the first vertex, in polygon order, that lies more than 0.0009 and at most 8.0009 from
	 * any vertex of another polygon exactly onto that vertex, then stops, so at most one vertex
	 * moves per call. (98,50) near (100,50), at distance 2, becomes (100,50).
	 */
	private static boolean snapAreaByVertexMove(final ArrayList<PointF> alPoints,final ArrayList<ArrayList<PointF>> alCompPoly) {

    	for (int i=0,len=alPoints.size();i<len;i++) {
    		PointF ptCur = alPoints.get(i);
    		double ptCurX = ptCur.x;
    		double ptCurY = ptCur.y;
    		for (ArrayList<PointF> arr:alCompPoly) {
    			for (int k=0,cmpLen=arr.size();k<cmpLen;k++) {
    				PointF ptToCheck = arr.get(k);
    				double tempX = ptToCheck.x;
    				double tempY = ptToCheck.y;
    				double distance = distanceOfX1(ptCurX, ptCurY, tempX, tempY);
    				if ((distance>FLOATING_POINT_TOLLERANCE) && (distance<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE)) {
        				ptCur.x = (float)tempX;
    					ptCur.y = (float)tempY;
        				return true;
    				}
    			}
    		}
    	}
    	return false;
	}

	/**
	 * Returns the signed x distance from (xi, yi) to the wall's line at the same y, that is, how
	 * far the point must move horizontally to reach the wall, or infinity when that crossing is
	 * off the segment. Wall (100,0)-(100,200) and point (102,50) give -2.
	 */
	private static double horizontalDistanceFromX(double xi, double yi, double x1, double y1, double x2, double y2) {
		// For a vertical wall the slope is infinite, the division yields 0, and the result is x1.
		// For a horizontal wall it yields infinity or NaN, and both fail the finiteness check
		// below.
		double distance = (yi-y1)/((y2-y1)/(x2-x1))+x1;
		if (Math.abs(distance)<Double.POSITIVE_INFINITY)
			if (isPointWithX(distance,yi,x1,y1,x2,y2))
				return distance-xi;
			else return Double.POSITIVE_INFINITY;
		else return Double.POSITIVE_INFINITY;
	}

		/**
		 * Accepts a point when it is no farther than the segment length, plus 0.0009, from each
		 * endpoint. Callers pass points already on the line, and for those this means lying
		 * between the endpoints.
		 */
		private static boolean isPointWithX(double xi, double yi, double x1, double y1,
				double x2, double y2) {
			double wallLength = distanceOfX1(x1, y1, x2, y2);
			double distToP1 = distanceOfX1(xi, yi, x1, y1);
			double distToP2 = distanceOfX1(xi, yi, x2, y2);
			if ((distToP1>wallLength+FLOATING_POINT_TOLLERANCE) || (distToP2>wallLength+FLOATING_POINT_TOLLERANCE))
				return false;
			else return true;
		}
	
			/**
			 * Returns the distance between two points
			 * @param x1 x1
			 * @param y1 y1
			 * @param x2 x2
			 * @param y2 y2
			 * @return double
			 */
			private static double distanceOfX1(double x1, double y1, double x2,
					double y2) {
				double w = x1 - x2;
				double h = y1 - y2;
    			w *= w;
    			h *= h;
    			return Math.sqrt(w + h);
			}

	/**
	 * Returns the signed y distance from (xi, yi) to the wall's line at the same x, or infinity
	 * when that crossing is off the segment. Wall (0,100)-(200,100) and point (50,97) give 3.
	 */
	private static double verticalDistanceFromX(double xi, double yi, double x1, double y1, double x2, double y2) {
		// A vertical wall makes the slope infinite, so the product is infinite, or NaN for a point
		// at the wall's x, and the method returns infinity.
		double distance = ((y2-y1)/(x2-x1))*(xi-x1)+y1;
		if (Math.abs(distance)<Double.POSITIVE_INFINITY)
			if (isPointWithX(xi,distance,x1,y1,x2,y2))
				return distance-yi;
			else return Double.POSITIVE_INFINITY;
		else return Double.POSITIVE_INFINITY;
	}
	
	/**
	 * For the edge from pt to nextPt, looks for the first wall of another polygon that the edge
	 * crosses at an angle above 0.0009 and at most 15 degrees, and swings the edge onto that wall.
	 * Each endpoint farther than 0.0009 from the crossing is placed on the other wall at its own
	 * distance from the crossing, on the side of its projection. It is pulled onto that wall's end
	 * if within 8.0009 of it. pt and nextPt change in place.
	 */
	private static boolean snapWallByRotatingVertex1(final PointF pt,final PointF nextPt,final ArrayList<ArrayList<PointF>> alCompPoly) {
		boolean canSnap = false;
		double ptX = pt.x;
		double ptY = pt.y;
		double nextPtX = nextPt.x;
		double nextPtY = nextPt.y;
		for (ArrayList<PointF> arrAreaVertices:alCompPoly) {
			int nSides = arrAreaVertices.size();
			for (int j=0;j<nSides;j++) {
				PointF pt1 = arrAreaVertices.get(j);
				PointF pt2 = arrAreaVertices.get((j+1)%nSides);
				PointF intersectionPoint = intersectPointOfWallWithX1(ptX,ptY,nextPtX,nextPtY,pt1.x,pt1.y,pt2.x,pt2.y);
				// line does not intersect with other wall
				if (intersectionPoint==null)
					continue;
				double xCC = intersectionPoint.x;
				double yCC = intersectionPoint.y;
				double angleBetween = angleBetweenWallWithX1(ptX,ptY,nextPtX, nextPtY,pt1.x,pt1.y,pt2.x,pt2.y);
				// Near-parallel crossings, with an angle of 0.0009 or less, and crossings steeper
				// than 15 degrees are skipped.
				if (angleBetween<=FLOATING_POINT_TOLLERANCE || angleBetween>SNAPPING_ANGULAR_TOLLERANCE)
					continue;
				double d1 = distanceOfX1(xCC,yCC,ptX,ptY);
				double d2 = distanceOfX1(xCC,yCC,nextPtX,nextPtY);
				boolean isP1Fixed = false;
				boolean isP2Fixed = false;
				// Edge (0,0)-(100,10) crosses wall (0,5)-(200,5) at (50,5), at about 5.7 degrees.
				// (0,0) is 50.25 from the crossing and maps to (-0.25,5), which is 0.25 from (0,5)
				// and snaps there; (100,10) maps to (100.25,5).
				if (d1>FLOATING_POINT_TOLLERANCE){
					PointF moveToPointProjectedOnWall = FloorPlanUtils.projectedPointFromPointWithX(ptX, ptY, pt1.x, pt1.y, pt2.x, pt2.y);
					PointF mapped_point = FloorPlanUtils.pointOnWallWithX1(xCC,yCC,moveToPointProjectedOnWall.x, moveToPointProjectedOnWall.y,d1);
					// distance from wall end point to the new location
					double mapped_distance = distanceOfX1(pt1.x,pt1.y,mapped_point.x,mapped_point.y);
					double moveToPointX = 0;
					double moveToPointY = 0;
					// The first wall endpoint is checked first, and the second one overrides it
					// when the mapped point lies close to both.
					if (mapped_distance <= SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE)  {
						moveToPointX = pt1.x;
						moveToPointY = pt1.y;
					}else{
						moveToPointX = mapped_point.x;
						moveToPointY = mapped_point.y;
					}
					mapped_distance = distanceOfX1(pt2.x,pt2.y,moveToPointX,moveToPointY);
					if (mapped_distance <= SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE)  {
						moveToPointX = pt2.x;
						moveToPointY = pt2.y;
					}
					pt.x = (float)moveToPointX;
					pt.y = (float)moveToPointY;
					canSnap = true;
					isP1Fixed = true;
				}
				if (d2>FLOATING_POINT_TOLLERANCE){
					PointF moveToPointProjectedOnWall = FloorPlanUtils.projectedPointFromPointWithX(nextPtX, nextPtY, pt1.x, pt1.y, pt2.x, pt2.y);
					PointF mapped_point = FloorPlanUtils.pointOnWallWithX1(xCC,yCC, moveToPointProjectedOnWall.x,moveToPointProjectedOnWall.y,d2);
					double mapped_distance = distanceOfX1(pt1.x,pt1.y,mapped_point.x,mapped_point.y);
					double moveToPointX = 0;
					double moveToPointY = 0;
					if (mapped_distance<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE) {
						moveToPointX = pt1.x;
						moveToPointY = pt1.y;
					}else{
						moveToPointX = mapped_point.x;
						moveToPointY = mapped_point.y;
					}
					mapped_distance = distanceOfX1(pt2.x,pt2.y,moveToPointX,moveToPointY);
					if (mapped_distance<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE) {
						moveToPointX = pt2.x;
						moveToPointY = pt2.y;
					}
					nextPt.x = (float)moveToPointX;
					nextPt.y = (float)moveToPointY;
					canSnap = true;
					isP2Fixed = true;
				}
				// Once either endpoint has moved, the remaining walls are not examined.
				if (isP1Fixed || isP2Fixed)
					return canSnap;
			}
		}
		return canSnap;
	}
	
	/**
	 * Returns the foot of the perpendicular from (xi, yi) on the infinite line through the wall,
	 * using a*x + b*y + d = 0 with a = y2 - y1, b = x1 - x2 and d = x2*y1 - x1*y2. (100,10)
	 * projected onto the line through (0,5) and (200,5) gives (100,5). A zero-length wall makes p
	 * 0 and the result NaN.
	 */
	static PointF projectedPointFromPointWithX(double xi,double yi,double x1,double y1,double x2,double y2) {
		double a = y2-y1;
		double b = x1-x2;
		double d = x2 * y1 - x1 * y2;
		double n = 0;
		double p = 0;
		n = yi * a - xi * b;
		p = -(a * a + b * b);
		double _x = (b * n + a * d) / p; // x coordinate of the point projected on the wall
		double _y = (b * d - a * n) / p; // y coordinate of the point projected on the wall
		PointF projected_point = new PointF();
		projected_point.x = (float) _x;
		projected_point.y = (float) _y;
		return projected_point;
	}
	
	/**
	 * Returns the point at distance length from (x1, y1) toward the target, not limited to the gap
	 * between them: a length larger than that gap lands beyond the target. From (50,5) toward
	 * (0,5) with length 50.25 the result is (-0.25,5). Identical points divide by zero and give
	 * NaN.
	 */
	static PointF pointOnWallWithX1(double x1, double y1,
			double targetXValue, double targetYValue, double length) {
		double wallLength = distanceOfX1(x1, y1, targetXValue, targetYValue);
		PointF pt = new PointF();
		pt.x = (float) ((x1 * wallLength + (targetXValue - x1) * length) / wallLength);
		pt.y = (float) ((y1 * wallLength + length * (targetYValue - y1)) / wallLength);
		return pt;
	}

	/**
	 * Returns the acute angle in degrees between two lines, ignoring direction. Each atan2 result
	 * is folded from -180..180 into 0..180 by adding 180 to negatives, the difference is taken,
	 * and a difference above 90 becomes 180 minus it. 170 and 10 differ by 160, reported as 20,
	 * and a wall and its reverse give 0.
	 */
	static double angleBetweenWallWithX1(double firstWallStartX,double firstWallStartY,double firstWallEndX,double firstWallEndY,double secondWallStartX,double secondWallStartY,double secondWallEndX,double secondWallEndY) {
		double firstAngle = Math.atan2(firstWallEndY - firstWallStartY, firstWallEndX - firstWallStartX)*180/Math.PI;
		double secondAngle = Math.atan2(secondWallEndY -secondWallStartY,secondWallEndX- secondWallStartX)*180/Math.PI;
		if(firstAngle < 0) {
			firstAngle = 180 - Math.abs(firstAngle);
		}
		if(secondAngle < 0){
			secondAngle = 180 - Math.abs(secondAngle);
		}
		double tmpAngle = Math.abs(secondAngle - firstAngle);
		if(tmpAngle > 90){
			tmpAngle = 180 - tmpAngle;
		} 
		return tmpAngle;
	}

	/**
	 * Returns the crossing point of two segments from the two-line determinant formula. It returns
	 * null when the lines are parallel or collinear, or when the crossing lies outside either
	 * segment beyond the 0.0009 slack. (0,0)-(100,10) and (0,5)-(200,5) meet at (50,5).
	 */
	static PointF intersectPointOfWallWithX1(double x1, double y1,
			double x2, double y2, double x3, double y3, double x4,
			double y4) {
		double xrNum1 = (x1 - x2);
		double xrNum2 = (y3 - y4);
		double yrNum1 = (y1 - y2);
		double yrNum2 = (x3 - x4);
		double xNum = (xrNum1 * xrNum2) - (yrNum1 * yrNum2);
		// A zero determinant means parallel or collinear lines, which have no single crossing.
		if (xNum == 0)
			return null;
		double xrDen1 = (x1 * y2 - y1 * x2);
		double xrDen2 = (x3 * y4 - y3 * x4);
		double newX = ((yrNum2 * xrDen1) - (xrNum1 * xrDen2)) / xNum;
		double newY = ((xrDen1 * xrNum2) - (yrNum1 * xrDen2)) / xNum;
		if (!isPointWithX(newX,newY,x1,y1,x2,y2) || !isPointWithX(newX,newY,x3,y3,x4,y4))
			return null;
		PointF intersection_Point = new PointF();
		intersection_Point.x = (float) newX;
		intersection_Point.y = (float) newY;
		return intersection_Point;
	}
	
	/**
	 * Gathers the smallest horizontal and vertical gaps over walls of other polygons within 15
	 * degrees of the edge from pt to nextPt. Gaps are taken between the edge's endpoints and those
	 * walls, and between the walls' endpoints and the edge, with the same sign handling as
	 * snapAreaByOffsetting. Unlike the rotate pass there is no lower angle bound, so exactly
	 * parallel walls count.
	 */
	static boolean snapWallByMovingVertex1(final PointF pt,final PointF nextPt,final ArrayList<ArrayList<PointF>> alCompPoly) {
		boolean canSnap = false;
		double ptX = pt.x;
		double ptY = pt.y;
		double nextPtX = nextPt.x;
		double nextPtY = nextPt.y;
		
		double minSnappingHDistance = Double.POSITIVE_INFINITY;
		double minSnappingVDistance = Double.POSITIVE_INFINITY;
		
		for (ArrayList<PointF> arrAreaVertices:alCompPoly) {
			int nSides = arrAreaVertices.size();
			for (int j=0;j<nSides;j++) {
				PointF pt1 = arrAreaVertices.get(j);
				PointF pt2 = arrAreaVertices.get((j+1)%nSides);
				double pt1X = pt1.x;
				double pt1Y = pt1.y;
				double pt2X = pt2.x;
				double pt2Y = pt2.y;
				double angleBetween = angleBetweenWallWithX1(ptX,ptY,nextPtX, nextPtY,pt1X,pt1Y,pt2X,pt2Y);
				if (angleBetween>SNAPPING_ANGULAR_TOLLERANCE)
					continue;
				
				double tempHdist = horizontalDistanceFromX(ptX, ptY, pt1X, pt1Y, pt2X, pt2Y);
				if ((Math.abs(tempHdist)<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE) && (Math.abs(tempHdist)<Math.abs(minSnappingHDistance)))
					minSnappingHDistance = tempHdist;
				double tempVdist = verticalDistanceFromX(ptX, ptY, pt1X, pt1Y, pt2X, pt2Y);
				if ((Math.abs(tempVdist)<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE) && (Math.abs(tempVdist)<Math.abs(minSnappingVDistance)))
					minSnappingVDistance = tempVdist;
				tempHdist = horizontalDistanceFromX(nextPtX, nextPtY, pt1X, pt1Y, pt2X, pt2Y);
				if ((Math.abs(tempHdist)<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE) && (Math.abs(tempHdist)<Math.abs(minSnappingHDistance)))
					minSnappingHDistance = tempHdist;
				tempVdist = verticalDistanceFromX(nextPtX, nextPtY, pt1X, pt1Y, pt2X, pt2Y);
				if ((Math.abs(tempVdist)<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE) && (Math.abs(tempVdist)<Math.abs(minSnappingVDistance)))
					minSnappingVDistance = tempVdist;
				// the other wall's vertices against the line of pt/nextPt
				tempHdist = horizontalDistanceFromX(pt1X, pt1Y, ptX, ptY, nextPtX, nextPtY);
				if ((Math.abs(tempHdist)<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE) && (Math.abs(tempHdist)<Math.abs(minSnappingHDistance)))
					minSnappingHDistance = -tempHdist;
				tempVdist = verticalDistanceFromX(pt1X, pt1Y, ptX, ptY, nextPtX, nextPtY);
				if ((Math.abs(tempVdist)<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE) && (Math.abs(tempVdist)<Math.abs(minSnappingVDistance)))
					minSnappingVDistance = -tempVdist;
				tempHdist = horizontalDistanceFromX(pt2X, pt2Y, ptX, ptY, nextPtX, nextPtY);
				if ((Math.abs(tempHdist)<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE) && (Math.abs(tempHdist)<Math.abs(minSnappingHDistance)))
					minSnappingHDistance = -tempHdist;
				tempVdist = verticalDistanceFromX(pt2X, pt2Y, ptX, ptY, nextPtX, nextPtY);
				if ((Math.abs(tempVdist)<=SNAPPING_LINEAR_TOLLERANCE+FLOATING_POINT_TOLLERANCE) && (Math.abs(tempVdist)<Math.abs(minSnappingVDistance)))
					minSnappingVDistance = -tempVdist;
			}
		}
		// the snapping distances are computed but not applied to the wall
		return canSnap;
	}

}
