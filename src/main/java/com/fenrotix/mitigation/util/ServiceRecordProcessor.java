/*
 * Works through pending service requests stored in the SERVICEDATA table, oldest first by
 * CURRENTTIME. Each row's header, body, GUID and loss GUID are handed to an AssetsServiceHandler
 * for processing.
 */
package com.fenrotix.mitigation.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrotix.mitigation.ui.event.AssetsServiceHandler;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.string.StringUtil;

public class ServiceRecordProcessor {

	/**
	 * Synchronized on the class, so concurrent callers run one pass at a time and never read the
	 * pending rows at the same moment.
	 */
	public static synchronized void processServiceRecord(){

		Cursor cursor = null;
		try {
			String ISPROCESS="0";
			String str_search_ = "SELECT GUID_TX,HEADERINFO,BODY,LOSS_GUID FROM SERVICEDATA WHERE ISPROCESS = ? order by CURRENTTIME";
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			cursor = db.rawQuery(str_search_, new String[] { ISPROCESS });
			while (cursor.moveToNext()) {
				String guid_tx = cursor.getString(0);
				String headerInfo = cursor.getString(1);
				String body = cursor.getString(2);
				String lossGuid = StringUtil.toString(cursor.getString(3));
				AssetsServiceHandler assetsServiceHandler = new AssetsServiceHandler(headerInfo, body,guid_tx, lossGuid);
				assetsServiceHandler.processRequest();
			}
		} catch (Throwable ex) {
			// Any error ends the whole pass, so rows after the failing one are not handled in this
			// call.
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
	}
}
