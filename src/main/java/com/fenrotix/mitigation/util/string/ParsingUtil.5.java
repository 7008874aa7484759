package com.fenrotix.mitigation.util.string;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import java.math.BigDecimal;
import java.util.ArrayList;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ParsingUtil extends DefaultHandler {
	private int downloadOption;
	private ArrayList<String> _alSqlStrings;

	/**
	 * Looks up DIRTY by the three-part key and takes the first matching row. Returns -1 when
	 * downloadOption is 3, when no row matches, or when the query throws.
	 */
	private int getDirtyFlagForManualData(String wa_template_det_id,
			String wa_tempate_id, String jobNo) {
		int flag = -1;
		if (this.downloadOption == 3) {
			return flag;
		}
		String args[] = {wa_template_det_id, wa_tempate_id, jobNo};
		String sql = "SELECT DIRTY FROM WORKAUTHORIZATION_TEMPLATE_DETAILS WHERE WA_TEMPLATE_DET_ID=? AND WA_TEMPLATE_ID=? AND JOBNO=?";
		Cursor cursor = null;
		try {
			SQLiteDatabase database = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = database.rawQuery(sql, args);
			if (cursor.moveToNext()) {
				flag = cursor.getInt(0);
			}
		} catch (Throwable throwable) {
		}
		// Runs on every path. The cursor is still null if rawQuery threw.
		GenericDAO.closeCursor(cursor);
		return flag;
	}

	/**
	 * Returns -1 for option 3, no match or any failure. Table and column are quoted identifiers,
	 * and only the id is bound.
	 */
	private int getDirtyFlag(String tableName, String colName, String id) {

		int flag = -1;
		if (downloadOption == 3)
			return flag;

		String args[] = { id };
		String sql = "SELECT DIRTY FROM " + quoteIdentifier(tableName)
				+ " WHERE " + quoteIdentifier(colName) + "=?";
		Cursor cursor = null;

		try {
			SQLiteDatabase database = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = database.rawQuery(sql, args);
			if (cursor.moveToNext()) {
				// Return the Dirty Flag.
				flag = cursor.getInt(0);
			}
		} catch (Throwable e) {
		}
		GenericDAO.closeCursor(cursor);
		return flag;

	}

	private int getDirtyFlag(String tableName, String colName, String id,
			String propName, String propid) {

		int flag = -1;
		// Option 3 returns -1 before the deletes as well, so nothing is removed in that mode.
		if (downloadOption == 3)
			return flag;

		// Before the lookup, WIDTH and HEIGHT property rows whose PARENTID equals colName are
		// deleted, so the SELECT below cannot return a flag for them. A failed delete is only
		// logged and the lookup still runs.
		if ("FloorObjectProperties".equalsIgnoreCase(tableName)
				&& "WIDTH".equalsIgnoreCase(propName)) {
			DBHelper db = DBInitializer.getDbHelper();
			String sql = "DELETE FROM FloorObjectProperties WHERE PARENTID=? AND UPPER(PROPERTYNAME)='WIDTH'";
			try {
				db.performFun2(sql, colName);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		if ("FloorObjectProperties".equalsIgnoreCase(tableName)
				&& "HEIGHT".equalsIgnoreCase(propName)) {
			DBHelper db = DBInitializer.getDbHelper();
			String sql = "DELETE FROM FloorObjectProperties WHERE PARENTID=? AND UPPER(PROPERTYNAME)='HEIGHT'";

			try {
				db.performFun2(sql, colName);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		String args[] = { id, propid };
		String sql = "SELECT DIRTY FROM " + quoteIdentifier(tableName)
				+ " WHERE " + quoteIdentifier(colName) + "=? and "
				+ quoteIdentifier(propName) + "=?";
		Cursor cursor = null;
		try {
			SQLiteDatabase database = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = database.rawQuery(sql, args);
			if (cursor.moveToNext()) {
				// Return the Dirty Flag.
				flag = cursor.getInt(0);
			}
		} catch (Throwable e) {
		}
		GenericDAO.closeCursor(cursor);
		return flag;
	}

	/**
	 * Doubles embedded quotes, so a"b becomes "a""b". A null name becomes an empty quoted
	 * identifier.
	 */
	private static String quoteIdentifier(String name) {
		if (name == null) {
			return "\"\"";
		}
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * replaceAll takes a regex, but these patterns have no metacharacters. The %26 forms are the
	 * same entities with '&' URL-encoded. A null input throws.
	 */
	private String decodeString(String dataString) {
		dataString = dataString.replaceAll("&lt;", "<")
				.replaceAll("&gt;", ">").replaceAll("&quot;", "\"");
		dataString = dataString.replaceAll("%26lt;", "<")
				.replaceAll("%26gt;", ">").replaceAll("%26quot;", "\"");
		return dataString;
	}

	/**
	 * Rounds with .5 going down: 2.5 gives 2 and 2.6 gives 3. Empty input is returned as is, and
	 * unparsable input gives "0".
	 */
	public static String reformatExponentialToDoubleValueForPercDc(String aVal) {
		double d;
		String val = "";
		if (StringUtil.isEmpty(aVal)) {
			return aVal;
		}
		try {
			d = new BigDecimal(aVal).doubleValue();
			String dblVal = String.valueOf(d);
			// A value too large for a double prints "Infinity", which has no '.'. The substring
			// then throws and the result becomes "0".
			dblVal = dblVal.substring(dblVal.indexOf("."), dblVal.length());
			// Only the fraction is tested, so -2.7 gives ".7" and is rounded up with ceil to -2.
			if (Float.parseFloat(dblVal) > 0.5) {
				val = val + (int) Math.ceil(d);
			} else {
				val = val + (int) Math.floor(d);
			}
		} catch (Exception e) {
			val = "0";
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Normalises exponent notation: "1E3" gives "1000.0".
	 */
	public static String reformatExponentialToDoubleValue(String aVal) {
		String val = "";
		if (StringUtil.isEmpty(aVal)) {
			return aVal;
		}
		try {
			val = val + new BigDecimal(aVal).doubleValue();
		} catch (Exception e) {
			val = "0";
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * intValue truncates toward zero, so "1.9E2" gives 190 and "2.7" gives 2. Values beyond int
	 * range wrap.
	 */
	public static String reformatExponentialValue(String aVal) {
		String val = "";
		if (StringUtil.isEmpty(aVal)) {
			return aVal;
		}
		try {
			val = val + new BigDecimal(aVal).intValue();
		} catch (Exception e) {
			val = "0";
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Each process method appends one statement in the order the elements arrive, and
	 * _alSqlStrings must already exist.
	 */
	private void processComment(Attributes atts) {
		_alSqlStrings.add(processAttributes("COMMENT", atts));
	}

	private void processContact(Attributes atts) {
		_alSqlStrings.add(processAttributes("CONTACT", atts));
	}

	private void processDehus(Attributes atts) {
		_alSqlStrings.add(processAttributes("DEHUS", atts));
	}

	private void processNoteMacros(Attributes atts) {
		_alSqlStrings.add(processAttributes("NOTEMACRO", atts));
	}

	private void processDryArea(Attributes atts) {
		_alSqlStrings.add(processAttributes("DRY_AREA", atts));
	}

	private void processDryChamber(Attributes atts) {
		_alSqlStrings.add(processAttributes("DRY_CHAMBER", atts));
	}

	private void processClaimStatusRule(Attributes atts) {
		_alSqlStrings.add(processAttributes("CLAIM_STATUS_RULE_SETTING", atts));
	}

	private void processWorkFlowTab(Attributes atts) {
		_alSqlStrings.add(processAttributes("WORKFLOW_TAB", atts));
	}

	private void processSlaRules(Attributes atts) {
		_alSqlStrings.add(processAttributes("SLA_Rules", atts));
	}

	private void processRequiredForms(Attributes atts) {
		_alSqlStrings.add(processAttributes("REQUIRED_FORMS", atts));
	}

	private void processProjectProperty(Attributes atts) {
		_alSqlStrings.add(processAttributes("PROJECT_PROPERTY", atts));
	}

	private void processDryChamberArea(Attributes atts) {
		_alSqlStrings.add(processAttributes("DRY_CHAMBER_AREA", atts));
	}

	private void processDryLevel(Attributes atts) {
		_alSqlStrings.add(processAttributes("DRY_LEVEL", atts));
	}

	private void processProjectPictureTags(Attributes atts) {
		_alSqlStrings.add(processAttributes("ProjectPictureTags", atts));
	}

	private void processProjectWfItems(Attributes atts) {
		_alSqlStrings.add(processAttributes("ProjectWorkflowItems", atts));
	}

	private void processProjecQueries(Attributes atts) {
		_alSqlStrings.add(processAttributes("ProjectQueries", atts));
	}

	private void processLossLinkedJobs(Attributes atts) {
		_alSqlStrings.add(processAttributes("LossLinkedJobs", atts));
	}

	private void processProjectCompliance(Attributes atts) {
		_alSqlStrings.add(processAttributes("ProgramCompliance", atts));
	}

	private void processComplianceNotes(Attributes atts) {
		_alSqlStrings.add(processAttributes("ComplianceNotes", atts));
	}

	private void processDryLog(Attributes atts) {
		_alSqlStrings.add(processAttributes("DRY_LOG", atts));
	}

	private void processDryLogDetail(Attributes atts) {
		_alSqlStrings.add(processAttributes("DRY_LOG_DETAIL", atts));
	}

	private void processDryOutsideLog(Attributes atts) {
		_alSqlStrings.add(processAttributes("DRY_OUTSIDE_LOG", atts));
	}

	private void processDryOutsideLogDetail(Attributes atts) {
		_alSqlStrings.add(processAttributes("DRY_OUTSIDE_LOG_DETAIL", atts));
	}

	private void processFloorObject(Attributes atts) {
		_alSqlStrings.add(processAttributes("FLOOROBJECT", atts));
	}

	private void processFloorObjectProperties(Attributes atts) {
		_alSqlStrings.add(processAttributes("FloorObjectProperties", atts));
	}

	private void processFloorObjectWalls(Attributes atts) {
		_alSqlStrings.add(processAttributes("FLOOROBJECTWALLS", atts));
	}

	private void processWorkAuthSignRequestLog(Attributes atts) {
		_alSqlStrings.add(processAttributes("WorkAuthSignRequestLog", atts));
	}

	private void processLineItem(Attributes atts) {
		_alSqlStrings.add(processAttributes("LINE_ITEM", atts));
	}

}
