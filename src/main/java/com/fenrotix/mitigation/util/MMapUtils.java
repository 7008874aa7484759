/*
 * Validates moisture-reading form input against the selected meter's range, copies a new goal and
 * drying standard onto stored readings, and computes a variance-adjusted goal EMC. Each static
 * method stands alone. The only shared state they read is CachedInfo._lossId and
 * SupervisorInfo.supervisor_id. returnCoord builds a SQL SET fragment for one edge of a
 * four-corner shape: edge i runs from corner i to corner i+1, and edge 3 wraps back to corner 0.
 */
package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.widget.EditText;

import com.fenrotix.mitigation.beans.MoistureContent;
import com.fenrotix.mitigation.beans.MoistureMeter;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class MMapUtils {
	private static String mptUniqueId;

	/* used to construct coord for each mapping point. */
	private static String returnCoord(int index, float[] xCoord, float[] yCoord) {
		// The index picks an edge, for example 1 gives corners 1 and 2. Any index outside 0 to 3
		// gives an empty string.
		switch (index) {
		case 0:
			return "X1 = '" + xCoord[0] + "' ,Y1 ='" + yCoord[0] + "' ,X2 ='"
					+ xCoord[1] + "' ,Y2 ='" + yCoord[1] + "'";
		case 1:
			return "X1 = '" + xCoord[1] + "' ,Y1 ='" + yCoord[1] + "' ,X2 ='"
					+ xCoord[2] + "' ,Y2 ='" + yCoord[2] + "'";
		case 2:
			return "X1 = '" + xCoord[2] + "' ,Y1 ='" + yCoord[2] + "' ,X2 ='"
					+ xCoord[3] + "' ,Y2 ='" + yCoord[3] + "'";
		case 3:
			return "X1 = '" + xCoord[3] + "' ,Y1 ='" + yCoord[3] + "' ,X2 ='"
					+ xCoord[0] + "' ,Y2 ='" + yCoord[0] + "'";
		}
		return "";
	}

	/**
	 * Checks run in a fixed order and the first failure returns false, so only one message shows
	 * at a time. The order is material, meter, drying standard, reading, scale reading,
	 * temperature, and then the meter range.
	 */
	public static boolean isGivenValidMInput(Activity activity,
			EditText readingValue, EditText scaleReadingEdt,
			EditText temperatureValue, String materialId,
			String selectedMeterId, EditText dryingLevelStdValue) {

		String mrval = readingValue.getText().toString();
		String scaleMrval = scaleReadingEdt.getText().toString();
		String tempval = temperatureValue.getText().toString();

		String dryLevelStdVal = dryingLevelStdValue.getText().toString();
		// The material selector's "--" entry counts as no material chosen.
		if (StringUtil.isEmpty(materialId) || "--".equals(materialId)) {
			Utils.showToast(activity, "Select a material to save");
			return false;
		}
		if (StringUtil.isEmpty(selectedMeterId)) {
			Utils.showToast(activity, "Select a meter to save");
			return false;
		}
		if (StringUtil.isEmpty(dryLevelStdVal)) {
			Utils.showToast(activity, "Dry standard value is required");
			return false;
		}
		if (StringUtil.isEmpty(mrval)) {
			Utils.showToast(activity, "Reading value is required");
			return false;
		}
		// An empty scale reading fails without showing any toast.
		if (StringUtil.isEmpty(scaleMrval)) {
			return false;
		}

		// The temperature is optional. Text that does not parse leaves temp at 0, so "abc" passes,
		// while "151" is rejected.
		if (!StringUtil.isEmpty(tempval)) 
		{
			float temp = 0;
			try 
			{
				temp = Float.parseFloat(tempval);
			} 
			catch (Exception e) 
			{}

			if (temp > 150) 
			{
				temperatureValue.setError("Temperature can not be above 150");
				return false;
			}
		}
		// The earlier check has already made selectedMeterId non-empty, so this block runs on
		// every call that reaches it.
		if (!StringUtil.isEmpty(selectedMeterId)) {
			// Any value that fails to parse stays 0 and is then range-checked as 0. For example,
			// with a low range of 5, a garbled reading is rejected as below range.
			double mrvalue = 0, scaleMrvalue = 0, dryLevelStandardVal = 0;
			try {
				mrvalue = Double.parseDouble(mrval);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			try {
				scaleMrvalue = Double.parseDouble(scaleMrval);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			try {
				dryLevelStandardVal = Double.parseDouble(dryLevelStdVal);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			MoistureMeter mtr = GenericDAO.getMeterRange(selectedMeterId);
			// With no meter record, no range check is done and the input is accepted.
			if (mtr != null) {
				double mHighRange = mtr.getHighRange();
				double mLowRange = mtr.getLowRange();
				if (mrvalue < mLowRange) {
					Utils.showToast(activity,
							"For selected meter {" + mtr.getName()
									+ "} reading should be " + mLowRange
									+ " or higher");
					readingValue.requestFocus();
					return false;
				} else if (mrvalue > mHighRange) {
					Utils.showToast(activity,
							"For selected meter {" + mtr.getName()
									+ "} reading should be  " + mHighRange
									+ " or lesser");
					readingValue.requestFocus();
					return false;
				} else if (dryLevelStandardVal < mLowRange) {
					Utils.showToast(activity,
							"For selected meter {" + mtr.getName()
									+ "} drying standard should be "
									+ mLowRange + " or higher");
					dryingLevelStdValue.requestFocus();
					return false;
				} else if (dryLevelStandardVal > mHighRange) {
					Utils.showToast(activity,
							"For selected meter {" + mtr.getName()
									+ "} drying standard should be  "
									+ mHighRange + " or lesser");
					dryingLevelStdValue.requestFocus();
					return false;
				}

			}
		}
		return true;
	}

	/**
	 * Finds the active mapping points in the current loss that use the given material. For each
	 * one it sets EMC to the goal and STANDARD_EMC to the drying standard on readings for that
	 * meter, then stamps the update user and time.
	 */
	public static void updateDryStdAndGoalForOtherPts(String materialId,
			String meterId, String drystandard, String goalVal) {
		Cursor cursor = null;
		String[] whereArgs = {CachedInfo._lossId,materialId};
		// The timestamp is taken once, so every row updated in this call gets the same UPDATE_DT.
		String dateTime = StringUtil.getUTCTime2();
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			// A null active flag counts as active ('1'), and so does 'TRUE' in any case. The floor
			// object, the dry level under the loss, and the point itself must all pass this test.
			String query = "SELECT mp.uniqueid FROM MoistureMappingPoints mp "
					+ "INNER JOIN floorobject fo ON fo.uniqueid = mp.parentid AND (ifnull(fo.active, '1') = '1' OR upper(fo.active) = 'TRUE' ) "
					+ "INNER JOIN dry_level dl ON dl.guid_Tx = fo.floorid AND (ifnull(dl.active, '1') = '1' OR upper(dl.active) = 'TRUE' ) AND dl.parent_id_Tx = ? "
					+ "WHERE mp.contentid = ? AND (ifnull(mp.active, '1') = '1' OR upper(mp.active) = 'TRUE')";
			cursor = dbHelper.getWritableDatabase().rawQuery(query, whereArgs);
			while (cursor.moveToNext()) {
				// whereArgs is reused here for the point id and meter id after it has served the
				// SELECT.
				whereArgs = new String[] { cursor.getString(0),meterId };

				query = "UPDATE MOISTUREREADING SET EMC=?,STANDARD_EMC=?  WHERE PARENTID=? AND METER_ID=?";

				dbHelper.tryExecuteWithArgs(query, new String[] { String.valueOf(goalVal),
						String.valueOf(drystandard), whereArgs[0], whereArgs[1] });

				ContentValues values = new ContentValues();
				values.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
				values.put("UPDATE_DT", dateTime);
				// A failure in the audit-stamp update is swallowed so the loop goes on to the next
				// point.
				try {
					dbHelper.updateRowsWithArgs("MOISTUREREADING", values,
							"PARENTID=? AND METER_ID=?", whereArgs);
				} catch (Throwable e) {
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed even when the query or an update throws.
			GenericDAO.closeCursor(cursor);
		}
	}

	
	/**
	 * If the zone parses and a MoistureContent is found, the goal is adjusted by its variance. A
	 * "PER" type scales by a percentage, for example goal 12 with variance 10 gives 13.2. Any
	 * other type adds the variance, so goal 12 with variance 2 gives 14. A non-numeric goalEmc
	 * throws NumberFormatException to the caller.
	 */
	public static double getGoalEmc(String goalEmc,String emcZoneSetting,String materialId){
		double goalStdEmc = 0.00;
		MoistureContent goalValue=null;
		try {
			// A non-numeric emcZoneSetting skips the lookup, so the raw goal is returned.
			goalValue =GenericDAO.getMoistureContent(materialId, Integer.parseInt(emcZoneSetting));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if(goalValue==null)
			goalStdEmc=Double.parseDouble(goalEmc);
		else{
			double gemc=Double.parseDouble(goalEmc);
			double goalVariance=goalValue.getVariance();
			if("PER".equalsIgnoreCase(goalValue.getVarianceType())){
				gemc=gemc*(1+(goalVariance/100));
				goalStdEmc=gemc;
			}else{
				goalStdEmc=gemc+goalVariance;
			}
		}
		return goalStdEmc; 
	}
	
}
