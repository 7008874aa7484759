/*
 * Turns a response holding a JSON array into SQLite rows. The text between the first '[' and the
 * last ']' is read with Jackson as a list of objects that map table names to arrays of row
 * objects. Each row becomes an INSERT OR REPLACE statement with quoted identifiers and
 * single-quoted values, and any column GenericDAO reports missing is added first. doBulkInsert
 * then runs the collected statements in one transaction on the helper taken from DBInitializer.
 */
package com.fenrotix.mitigation.util.string;

import android.app.Activity;
import android.util.Log;

import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JSonParsingUtil {

	/**
	 * Database helper obtained in the constructor; doBulkInsert fetches it again if it is null.
	 */
	private DBHelper _dh;

	public JSonParsingUtil() {
		_dh = DBInitializer.getDbHelper();
		Log.i("AA", "" + _dh.db.isOpen());
	}

	public void parseJsonData(Activity activity, String response) {
		formatJSonObjects(response);
	}

	private void formatJSonObjects(String response) {
		// If either bracket is absent the substring call throws, and the exception is printed
		// rather than propagated.
		int start = response.indexOf("[");
		int end = response.lastIndexOf("]");
		try {
			parseJsonDataInfoUsingGeneric(response.substring(start, end + 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the digits between the first '(' and the first ')' as epoch milliseconds and formats
	 * them in the default time zone as yyyy-MM-dd HH:mm:ss; missing parentheses or non-digit text
	 * throw, and the caller then keeps the raw value.
	 */
	private String convertToDate(String val) {
		int start = val.indexOf("(");
		int end = val.indexOf(")");
		String newdate = val.substring(start + 1, end);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long dt = Long.parseLong(newdate);
		return formatter.format(new Date(dt));
	}

	private void parseJsonDataInfoUsingGeneric(String jsonData) {
		try {
			List<Map<String, Object>> ls = new ObjectMapper().readValue(
					jsonData.getBytes(),
					new TypeReference<List<Map<String, Object>>>() {
					});

			for (Map<String, Object> m : ls) {
				Iterator<String> it = null;
				StringBuilder columns = null;
				StringBuilder values = null;
				String insertStmtValue;
				ArrayList<String> list = new ArrayList<>();

				for (Map.Entry entry : m.entrySet()) {
					String key = (String) entry.getKey();
					ArrayList<HashMap<String, Object>> v = (ArrayList<HashMap<String, Object>>) entry
							.getValue();

					for (HashMap<String, Object> map : v) {
						columns = new StringBuilder();
						values = new StringBuilder();

						columns.append("INSERT OR REPLACE INTO " + quoteIdentifier(key) + " (");
						it = map.keySet().iterator();
						while (it.hasNext()) {
							String colmnName = it.next();
							// The existence check uses the upper-cased name, while alterTable
							// receives the name as it came in the JSON.
							if (!GenericDAO.isColumnExists(key,
									colmnName.toUpperCase())) {
								GenericDAO.alterTable(key, colmnName);
							}

							columns.append(quoteIdentifier(colmnName));
							columns.append(",");
							String data = StringUtil.toString(map
									.get(colmnName));
							if (StringUtil.isEmpty(data)) {
								data = StringUtil.toString(data);
							}
							// Single quotes become double quotes so a value such as O'Neil cannot
							// end the single-quoted literal early.
							data = data.replace("'", "\"");

							if (data.indexOf("Date") >= 0) {
								try {
									data = convertToDate(data);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							values.append("'" + data + "'");
							values.append(",");

						}
						// Close the column list before the trailing comma and drop it, then do the same for the values
						StringBuilder s= new StringBuilder(columns.replace(columns.length()-1, columns.length()-1, ") values(").substring(0, columns.length()-1));
						s.append(values.replace(values.length()-1, values.length()-1, ")").toString());
						// Example: columns INSERT OR REPLACE INTO "T" ("A","B", and values
						// '1','2', combine into INSERT OR REPLACE INTO "T" ("A","B")
						// values('1','2').
						insertStmtValue= s.substring(0, s.length()-1);
						list.add(insertStmtValue);
					}
					doBulkInsert(list);
				}

			}

		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Wraps a name in double quotes and doubles any inner double quote, so a"b becomes "a""b".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private void doBulkInsert(ArrayList<String> insertValues) {
		try {
			if (_dh == null) {
				_dh = DBInitializer.getDbHelper();
			}
			// If any statement throws, setTransactionSuccessful is skipped and the error is
			// printed, so the final endTransaction rolls back the whole list; otherwise it commits
			// them together.
			_dh.getWritableDatabase().beginTransaction();
			Iterator<String> it = insertValues.iterator();
			while (it.hasNext()) {
				String value = it.next();
				_dh.executeWithArgs(value);
			}
			_dh.getWritableDatabase().setTransactionSuccessful();
		} catch (Throwable e) {
			try {
				e.printStackTrace();
			} catch (Throwable ex) {
				_dh.getWritableDatabase().endTransaction();
				throw ex;
			}
		}
		_dh.getWritableDatabase().endTransaction();
	}

}
