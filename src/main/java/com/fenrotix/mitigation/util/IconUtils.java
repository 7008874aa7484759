/*
 * Works out completion status and tab text colors for the current loss, which is identified by the
 * "LOSSID" key value, by querying the local SQLite database through GenericDAO and raw SQL. The
 * is... methods return one of the status constants NONE_MISSING (1), ALL_MISSING (2) or
 * FEW_MISSING (3); the ...Image methods return flags 0, 1 or 2. The ...ColorCode methods map these
 * to green, the orange from getOrangeColor, or yellow. The set...TabImage methods take a
 * QuickmenuTabActivity tab's custom view and color its second child TextView. Several methods
 * store query results in static fields, which each call overwrites.
 */
package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrotix.mitigation.QuickmenuTabActivity;
import com.fenrotix.mitigation.beans.DefaultPriceList;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.DryOutsideLog;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.LineItem;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.ModuleSubscriptionList;
import com.fenrotix.mitigation.beans.Note;
import com.fenrotix.mitigation.beans.NotesManager;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class IconUtils {

	/**
	 * Takes the first outside log returned by getOsLogs("1") and keeps its guid in _dryLogGuid,
	 * then checks whether that log has a reading for the latest trip. If the trip lookup throws,
	 * mVal stays 0 and trip 0 is checked instead. With no logs the result is false.
	 */
	public static boolean isOutsideReadingExists() {
		int mVal = 0;
		ArrayList<DryOutsideLog> alOutLog = null;
		alOutLog = GenericDAO.getOsLogs("1");
		if ((alOutLog != null) && (alOutLog.size() != 0)) {
			_dryLogGuid = alOutLog.get(0).get_guid_tx();
			try {
				mVal = IconUtils.getLatestTripValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isOsReadingGiven(_dryLogGuid, mVal);
		}
		return false;
	}

	/**
	 * The trip number comes from MitigationExceptionUtils.getLatestTrip, given the maximum date
	 * that getMaxDateForFinalTrip finds for the final trip.
	 */
	public static int getLatestTripValue() {
		StringUtil.formatDate(Calendar.getInstance()
				.getTimeInMillis());
		return MitigationExceptionUtils.getLatestTrip(MitigationExceptionUtils
				.getMaxDateForFinalTrip());
	}

	private static ArrayList<WoAuthType> _alWoTemp = null;
	private static ArrayList<DryArea> _alDryAreaInfo = null;
	private static ArrayList<DryArea> _alDrForAllLvl = null;
	/**
	 * Holds the packed ARGB int as a decimal string; getOrangeColor parses it back into RGB. It is
	 * public and not final, so other code can assign a different color.
	 */
	public static String organgeColor = String.valueOf(Color.argb(255, 237,
			186, 166));
	private static ArrayList<LineItem> _alLineItems = null;
	private static ArrayList<LossPictures> _alLossPic = null;
	private static DefaultPriceList _alPrNames = null;
	private static ArrayList<FloorObject> _alFoObjects = null;
	/**
	 * Status codes shared by the is... methods and the color mappers; setFormTabImage and
	 * setCustomPricingTabImage also compare raw values against 1.
	 */
	private static final int NONE_MISSING = 1;
	private static final int ALL_MISSING = 2;
	private static final int FEW_MISSING = 3;
	/**
	 * Written only by isOutsideReadingExists, with the guid of the first outside log.
	 */
	private static String _dryLogGuid;

	private static boolean isOsReadingGiven(String logGuidTx, int tripVal) {		
		return GenericDAO.isReadingGiven(logGuidTx, tripVal, false);
	}

	/**
	 * An area counts as incomplete when its category id or its class id is empty or "0". For
	 * example, 3 areas with one lacking a class give a count of 1, which is neither 0 nor 3, so
	 * the result is FEW_MISSING. An empty or null area list returns ALL_MISSING.
	 */
	public static int isAllAreasHasClassCat() {
		_alDryAreaInfo = GenericDAO.getDryAreaForEquip();
		if (_alDryAreaInfo != null && _alDryAreaInfo.size() != 0) {
			int emptyClassCatCount = 0;
			for (int i = 0; i < _alDryAreaInfo.size(); i++) {
				// count areas missing category or class.
				if (StringUtil.isEmpty(_alDryAreaInfo.get(i).get_cat_id_nb())
						|| "0".equalsIgnoreCase(_alDryAreaInfo.get(i).get_cat_id_nb()) || 
						StringUtil.isEmpty(_alDryAreaInfo.get(i).get_cls_id_nb()) || 
						"0".equalsIgnoreCase(_alDryAreaInfo.get(i).get_cls_id_nb())) {
					
					++emptyClassCatCount;
				}
			}

			if (emptyClassCatCount == 0) {
				return NONE_MISSING;
			} else if (emptyClassCatCount == _alDryAreaInfo.size()) {
				return ALL_MISSING;
			} else {
				return FEW_MISSING;
			}

		}
		return ALL_MISSING;
	}

	/**
	 * Delegates to getFormColorValue1, so besides the status constants it can return 0 when only
	 * one of the two form groups is complete.
	 */
	public static int isAllWoTempDataSaved(Activity context) {
		
		int color = getFormColorValue1(context);
		return color;
	}

	/**
	 * True when every required work authorization has a saved record; an empty requirement list
	 * gives 0 == 0 and therefore true.
	 */
	public static boolean isWoSaved(Activity context) {
		
		ArrayList<ModuleSubscriptionList> workAuthors = GenericDAO.getRequiredWorkAuths(context) ;
		int workAuthorSize = workAuthors.size();
		int actualWorkAuthrosSize = 0;		
		
		for (ModuleSubscriptionList workAuth : workAuthors) {
			if ( GenericDAO.isWorkAuthorizationSaved1(workAuth.get_parentId())) {
				++actualWorkAuthrosSize;
			}
		}
		
		return workAuthorSize == actualWorkAuthrosSize;
		
	}
	
	/**
	 * Counts saved work authorizations against the required ones, and saved dynamic records
	 * against the required smart forms. An empty list counts as complete. For example, 2 of 2 work
	 * authorizations saved and 0 of 1 smart forms saved gives woSaved 1 and DrSaved 0, so neither
	 * branch below runs.
	 */
	private static int getFormColorValue1(Activity context) {

		// stays 0 when only one of work authorizations and smart forms is complete
		int color = 0;
		int workAuthrosSize = 0;
		int actualWorkAuthrosSize = 0;
		
		int smartFormsSize = 0;
		int actualSmartFormsSize = 0;
		
		ArrayList<ModuleSubscriptionList> workAuthors = GenericDAO.getRequiredWorkAuths(context) ; 
		
		ArrayList<ModuleSubscriptionList> smartForms = GenericDAO.getRequiredSmartForms(context);
		
		workAuthrosSize = workAuthors.size();
		smartFormsSize = smartForms.size();
		
		for (ModuleSubscriptionList workAuth: workAuthors) {
			if ( GenericDAO.isWorkAuthorizationSaved1(workAuth.get_parentId())) {
				++actualWorkAuthrosSize;
			}
		}
		
		for (ModuleSubscriptionList smartForm : smartForms ) {
			if (GenericDAO.isDynamicRecordSaved(smartForm.get_parentId())) {
				++actualSmartFormsSize;
			}
		}
		
		
		int woSaved = workAuthrosSize == actualWorkAuthrosSize ?  1 : 0 ;
		int DrSaved =  smartFormsSize == actualSmartFormsSize ? 1 : 0 ;
		
		if ( woSaved != 0 && DrSaved != 0 ) {
			color = NONE_MISSING;
		} else if ( woSaved == 0 && DrSaved == 0) {
			color = ALL_MISSING;
		}
		
		return color;

	}
	
	/**
	 * Any dry area at all counts as a finished floor plan, so this returns only NONE_MISSING or
	 * ALL_MISSING and never FEW_MISSING.
	 */
	public static int isFloorPlanCompleted() {
		_alDrForAllLvl = GenericDAO.getDryAreaForEquip();
		if (!(_alDrForAllLvl != null && _alDrForAllLvl.size() > 0)) {
			return ALL_MISSING;
		} else {
			return NONE_MISSING;

		}
	}

	/**
	 * Reads the loss's DTL_DEHHU_CALC flag. "1" gives green; any other value or a missing loss row
	 * gives orange; any error gives red. The cursor is closed in finally on every path, including
	 * the early returns.
	 */
	public static int getDryingEnvColorCode() {

		SQLiteDatabase db = null;
		String query = "SELECT DTL_DEHHU_CALC FROM LOSS WHERE GUID_TX=?";
		String params[] = { Utils.getKeyValue("LOSSID") };
		Cursor cursor = null;
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cursor = db.rawQuery(query, params);
			if (cursor.moveToNext()) {
				return "1".equalsIgnoreCase(cursor.getString(0)) ? Color.GREEN : getOrangeColor();
			} else {
				return getOrangeColor();
			}
		} catch (Throwable t) {
			return Color.RED;
		} finally {
			GenericDAO.closeCursor(cursor);
		}
	}

	/**
	 * The inner query yields 0 when the project has no active pricing saved items and the loss has
	 * no active custom adjustments. Otherwise it yields 1 when no form mapping joins an active
	 * saved template of the project, and 2 when one does. All three placeholders take the same
	 * loss id.
	 */
	public static int getCustomPricingColorCode() {
		int color = 0;
		Cursor cursor = null;
		String query = " SELECT CASE WHEN Count( * ) < 1 THEN 0 "
				+ "ELSE ("
				+ "SELECT CASE WHEN COUNT( * ) < 1 THEN 1 ELSE 2 END "
				+ "FROM FORM_MAPPING FM "
				+ "INNER JOIN WORKAUTHORIZATION_SAVETEMPLATE_STORE WSS ON FM.FORMID = WSS.TEMPLATE_ID_TX "
				+ "AND WSS.PROJECT_ID_TX = ? "
				+ "AND IFNULL( WSS.ACTIVE, '1' ) = '1'  ) END AS VAL,  'CUSTOMPRICE' AS NAME,  1 AS ID,7 as ORD "
				+ "FROM  ( SELECT ID "
				+ "FROM PRICING_SAVED_ITEMS PSI WHERE PSI.PROJECT_ID = ? "
				+ "AND IFNULL( PSI.ACTIVE, '1' ) = '1' "
				+ "UNION SELECT GUID_TX AS ID "
				+ "FROM LOSS_CUSTOM_ADJUSTMENT LCA WHERE LCA.LOSS_GUID = ?  "
				+ "AND IFNULL( LCA.ACTIVE, '1' ) = '1' )";

		String params[] = { Utils.getKeyValue("LOSSID"),
				Utils.getKeyValue("LOSSID"), Utils.getKeyValue("LOSSID") };

		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			cursor = db.rawQuery(query, params);
			if (cursor.moveToNext()) {
				color = cursor.getInt(0);
			}
		} catch (Throwable t) { // NOPMD

		}
		// The catch swallows every Throwable, so this close is reached on every path even though
		// it sits outside a finally.
		GenericDAO.closeCursor(cursor);

		// Swaps 1 and 2 and leaves 0 alone. The final meaning is 0 for nothing priced, 1 for
		// priced with a mapped template saved, and 2 for priced without one. A query failure also
		// leaves 0.
		if (color == 1) {
			color = 2;
		} else if (color == 2) {
			color = 1;
		}

		return color;

	}

	/**
	 * Local pictures on the loss, dry levels, dry areas or moisture points are checked first, then
	 * the server image count. The result is only ever green or orange, never yellow.
	 */
	public static int getPictureColor() {
		if ((GenericDAO.isLossHasPicture())
				|| (GenericDAO.isDryLevelHasPicture())
				|| (GenericDAO.isDryAreaHasPicture())
				|| (GenericDAO.isMoisturePointHasPicture())) {
			return Color.GREEN;
		}
		if (isHasServerPic()) {
			return Color.GREEN;
		}
		return getOrangeColor();
	}

	public static boolean isHasServerPic() {
		if (GenericDAO.getImageCount() <= 0) {
			return false;
		}
		return true;

	}

	/**
	 * The initial yellow is always overwritten, so the note color is only orange or green.
	 */
	public static int getNoteBgColor() {
		int noteColor = Color.YELLOW;
		if (IconUtils.doesNotesExists() == IconUtils.ALL_MISSING) {
			noteColor = getOrangeColor();
		} else {
			noteColor = Color.GREEN;
		}
		return noteColor;
	}

	public static int doesNotesExists() {
		ArrayList<Note> alNotes = getAllNotes();
		if (alNotes.isEmpty()) {
			return ALL_MISSING;
		}

		return NONE_MISSING;
	}

	/**
	 * Loads the note categories, falling back to the default categories when loading fails or
	 * returns none. It passes each category key (the first element of each pair) to both note
	 * sources. A failure in either source is printed and skipped, so the list may hold notes from
	 * only one source, but it is never null.
	 */
	private static ArrayList<Note> getAllNotes() {
		ArrayList<Pair<String, String>> categoryAndDesc = null;
		try {
			categoryAndDesc = NotesManager.getNotesCategories();
		} catch (Throwable t) { // NOPMD
			t.printStackTrace();
			categoryAndDesc = new ArrayList<Pair<String, String>>();
		}

		if (categoryAndDesc.isEmpty()) {
			categoryAndDesc.addAll(NotesUtil.extractDefaultNotesCategories());
		}

		String[] notesCatArr = new String[categoryAndDesc.size()];

		int index = 0;
		for (Pair<String, String> temp : categoryAndDesc) {
			notesCatArr[index++] = temp.first;
		}

		ArrayList<Note> alTemp = new ArrayList<Note>();

		try {
			ArrayList<? extends Note> notesTempBigNotesAl = NotesManager
					.getMicaNotesByCategories(notesCatArr);
			alTemp.addAll(notesTempBigNotesAl);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		try {
			java.util.List<? extends Note> notesTempSmallNotesAl = NotesManager
					.getExternalNotesByCategories(notesCatArr);
			alTemp.addAll(notesTempSmallNotesAl);

		} catch (Throwable t) {
			t.printStackTrace();
		}

		return alTemp;
	}

	/**
	 * isFloorPlanCompleted returns only 1 or 2, so the yellow default is never returned here.
	 */
	public static int getFloorPlanColorCode() {
		int color = Color.YELLOW;
		int retValue = isFloorPlanCompleted();
		if (retValue == ALL_MISSING) {
			color = getOrangeColor();
		} else if (retValue == NONE_MISSING) {
			color = Color.GREEN;
		}
		return color;
	}

	/**
	 * A no-drying service call is judged only by the loss category and class. Every other loss
	 * compares the number of its dry areas with the number that have total affected saved. For
	 * example, 4 areas with 2 saved give yellow, 0 saved gives orange and 4 saved gives green. A
	 * loss with no areas keeps the yellow default.
	 */
	public static int getWaterDamageColorCode() {
		int color = Color.YELLOW;
		// Check no drying service call
		final boolean isNoDryingServiceCall = "SERVICE_CALL_NO_DRYING_CONDUCTED"
				.equalsIgnoreCase(GenericDAO.getLossAssignType(Utils
						.getKeyValue("LOSSID")));

		if (isNoDryingServiceCall) {
			color = getOrangeColor();

			String[] catAndClass = GenericDAO.getLossCatAndClass(Utils
					.getKeyValue("LOSSID"));

			// Green only when neither the category nor the class is "0"; a null array keeps
			// orange.
			if (catAndClass != null) {
				if (catAndClass.length > 0
						&& !("0".equalsIgnoreCase(catAndClass[0]) || "0"
								.equalsIgnoreCase(catAndClass[1]))) {
					color = Color.GREEN;
				}
			}

			return color;
		}

		int totalNumberOfDryAreas = GenericDAO.getAreaCountForLoss();

		if (totalNumberOfDryAreas != 0) {
			String params[] = { Utils.getKeyValue("LOSSID") };
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int withAffectedAreaCount = 0;
			// Rows count as active when ACTIVE is null, '1', or 'TRUE' in any case, for both the
			// area and its level.
			String query = "SELECT DA.GUID_TX FROM DRY_AREA DA INNER JOIN DRY_LEVEL DL "
					+ " ON DL.GUID_TX=DA.PARENT_ID_TX"
					+ " AND (IFNULL(DA.ACTIVE,'1')='1' OR UPPER(DA.ACTIVE)='TRUE')"
					+ " AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE')"
					+ " AND DL.PARENT_ID_TX=?";
			try {
				db = DBInitializer.getDbHelper().getWritableDatabase();
				cursor = db.rawQuery(query, params);
				while (cursor.moveToNext()) {
					if (GenericDAO.isTotalAffectedSaved(cursor.getString(0))) {
						++withAffectedAreaCount;
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				GenericDAO.closeCursor(cursor);
			}

			// If the query failed, the count is still 0 and the result is orange.
			if (withAffectedAreaCount == 0) {
				color = getOrangeColor();
			} else if (totalNumberOfDryAreas == withAffectedAreaCount) {
				color = Color.GREEN;
			}

		}
		return color;
	}

	/**
	 * Maps the chamber flag: 0 gives orange, 1 gives green, and 2 (some unconfirmed on a completed
	 * job) gives yellow.
	 */
	public static int getDcColorCode() {
		int color = Color.YELLOW;
		int retValue = getDryingChamberImage();
		if (retValue == 0) {
			color = getOrangeColor();
		} else if (retValue == 1) {
			color = Color.GREEN;
		}
		return color;
	}

	/**
	 * Uses the same flag mapping over getReadingImage, which combines outside, psychrometric and
	 * moisture readings for the trip.
	 */
	public static int getReadingColorCode(int tripVal) {
		int color = Color.YELLOW;
		int retValue = getReadingImage(tripVal);
		if (retValue == 0) {
			color = getOrangeColor();
		} else if (retValue == 1) {
			color = Color.GREEN;
		}
		return color;
	}

	/**
	 * Same mapping, but over outside and psychrometric readings only.
	 */
	public static int getReadingColorCode1(int tripVal) {
		int color = Color.YELLOW;
		int retValue = getWfReadingImage(tripVal);
		if (retValue == 0) {
			color = getOrangeColor();
		} else if (retValue == 1) {
			color = Color.GREEN;
		}
		return color;
	}

	/**
	 * getMrReadingImage returns only 0 or 1, so this is orange or green and never yellow.
	 */
	public static int getMrColorCode(int tripVal) {
		int color = Color.YELLOW;
		int retValue = getMrReadingImage(tripVal);
		if (retValue == 0) {
			color = getOrangeColor();
		} else if (retValue == 1) {
			color = Color.GREEN;
		}
		return color;
	}

	/**
	 * Returns 0 when none of the three readings is given, 1 when all are, and 2 when some are. For
	 * example, outside and psychrometric readings present with moisture missing give 2. An
	 * exception during any check leaves 0.
	 */
	public static int getReadingImage(int tripVal) {
		int imgFlag = 0;
		try {
			boolean isOs = isOutlogReadingGiven(tripVal);
			// Get Psychrometric
			boolean isPs = isPsychrometricReadingGiven(tripVal);
			// Get Moisture Reading
			boolean isMr = isMoistureReadingExists(tripVal);
			if (isOs || isPs || isMr) {
				if (isOs && isPs && isMr) {
					imgFlag = 1;
				} else {
					imgFlag = 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imgFlag;
	}

	/**
	 * Same as getReadingImage without the moisture check: 1 needs both readings, 2 means exactly
	 * one.
	 */
	public static int getWfReadingImage(int tripVal) {
		int imgFlag = 0;
		try {
			boolean isOs = isOutlogReadingGiven(tripVal);
			// Get Psychrometric
			boolean isPs = isPsychrometricReadingGiven(tripVal);			
			if (isOs || isPs) {
				if (isOs && isPs) {
					imgFlag = 1;
				} else {
					imgFlag = 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imgFlag;
	}

	/**
	 * 1 when the moisture readings are complete for the trip, otherwise 0.
	 */
	public static int getMrReadingImage(int tripVal) {
		int imgFlag = 0;
		boolean isMr = isMoistureReadingExists(tripVal);
		if (isMr) {
			imgFlag = 1;
		} else {
			imgFlag = 0;
		}
		return imgFlag;
	}

	/**
	 * A trip that does not exist yet has no reading, so Utils is consulted only for existing
	 * trips.
	 */
	public static boolean isPsychrometricReadingGiven(int tripVal) {
		if (!GenericDAO.isTripExists(tripVal)) {
			return false;
		}
		return Utils.isPsychrometricReadingGiven(tripVal);
	}

	/**
	 * Looks for any active detail row of an outside log (LOG_CD 'O') of the current loss at this
	 * trip. A missing trip, no matching row or a query error all give false.
	 */
	public static boolean isOutlogReadingGiven(int tripVal) {
		String strArr[] = { Utils.getKeyValue("LOSSID"), String.valueOf(tripVal) };
		boolean temp = GenericDAO.isTripExists(tripVal);
		if (!temp) {
			return false;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String query = "Select * from DRY_OUTSIDE_LOG_DETAIL "
				+ "Inner JOIN DRY_OUTSIDE_LOG DOL "
				+ "On DOL.guid_tx = Dry_Outside_Log_Detail.Parent_id_tx "
				+ "Inner Join Loss L On L.Guid_Tx = DOL.Parent_id_Tx "
				+ "Where L.Guid_Tx =? And trip=? and (Dry_Outside_Log_Detail.active='1' or Dry_Outside_Log_Detail.active is null) AND DOL.LOG_CD='O'";
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cursor = db.rawQuery(query, strArr);
			if (cursor.moveToNext()) {
				return true;
			} else {
				return false;
			}
		} catch (Throwable t) {
			return false;
		} finally {
			GenericDAO.closeCursor(cursor);
		}
	}

	/**
	 * Finds any moisture mapping point under a floor object in a dry area on a dry level of the
	 * loss, with all four rows active. Active here means '1' or null only, unlike the area query
	 * in getWaterDamageColorCode, which also accepts 'TRUE'.
	 */
	private static boolean isPointExists() {
		// Check Moisture Point exists...
		String strArrMp1[] = { Utils.getKeyValue("LOSSID") };
		SQLiteDatabase db = null;
		String query = "SELECT * FROM MoistureMappingPoints mp"
				+ " Inner Join FLOOROBJECT fo" + "\tOn fo.UNIQUEID = mp.PARENTID"
				+ " Inner JOIN DRY_AREA DA" + "\tOn DA.GUID_TX = fo.PARENTID"
				+ " Inner Join DRY_LEVEL DL" + "\tOn DA.PARENT_ID_TX = DL.GUID_TX"
				+ " Inner Join Loss L On L.Guid_Tx = DL.parent_id_TX"
				+ " Where L.Guid_Tx =? and (fo.active='1' or fo.active is null) "
				+ "and (mp.active='1' or mp.active is null)  and (da.active='1' or da.active is null) "
				+ "and (dl.active='1' or dl.active is null) ";
		Cursor cursor = null;
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cursor = db.rawQuery(query, strArrMp1);
			return cursor.moveToNext();
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		} finally {
			GenericDAO.closeCursor(cursor);
		}
	}

	/**
	 * Needs at least one active moisture point, an existing trip, and no areas reported missing
	 * for that trip. A null missing-area list counts as none missing.
	 */
	private static boolean isMoistureReadingExists(int tripVal) {
		// Check if moisturePoint exists.
		boolean isPoint = isPointExists();
		if (!isPoint) {
			return false;
		}
		if (!GenericDAO.isTripExists(tripVal)) {
			return false;
		}
		ArrayList<String> mmAreasAl = MitigationExceptionUtils
				.getMissingMMAreas(tripVal);
		return (mmAreasAl == null) || (mmAreasAl.size() <= 0);
	}

	/**
	 * The initial red is overwritten on every path. A 0 from getFormColorValue1 (one form group
	 * complete) falls to the else branch and gives yellow.
	 */
	public static int getWoColorCode(Activity context) {
		int iColorCode = Color.RED;
		int iWoColor = isAllWoTempDataSaved(context);
		if (iWoColor == ALL_MISSING) {
			iColorCode = getOrangeColor();
		} else if (iWoColor == NONE_MISSING) {
			iColorCode = Color.GREEN;
		} else {
			iColorCode = Color.YELLOW;
		}
		return iColorCode;
	}

	public static int isEquipmentSaved() {
		return GenericDAO.isEquipmentAddedToLoss() ? NONE_MISSING : ALL_MISSING;
	}

	/**
	 * isEquipmentSaved returns only 1 or 2, so the color is orange or green.
	 */
	public static int getEquipmentColorCode() {
		int iColorCode = Color.RED;
		int iEquipColor = isEquipmentSaved();
		if (iEquipColor == ALL_MISSING) {
			iColorCode = getOrangeColor();
		} else {
			iColorCode = Color.GREEN;
		}
		return iColorCode;
	}

	public static int isCustomPrListSaved() {
		return GenericDAO.getCusomDefaultPrList() ? NONE_MISSING : ALL_MISSING;
	}

	/**
	 * A null price list, or one with an empty guid, counts as missing. The fetched list stays in
	 * _alPrNames.
	 */
	public static int isPriceListSaved() {
		_alPrNames = GenericDAO.getDefaultPriceList();
		if (_alPrNames == null
				|| (_alPrNames != null && StringUtil.isEmpty(_alPrNames
						.get_guidTx()))) {
			return ALL_MISSING;
		} else {
			return NONE_MISSING;

		}
	}

	/**
	 * Counts chambers whose record, fetched again by guid, has doConfirm parsing to 1. A
	 * non-numeric doConfirm throws NumberFormatException to the caller. The result is 1 when all
	 * chambers are confirmed, and also when some are not but the job has no completion date; it is
	 * 2 only when some are unconfirmed and the job is completed. For example, 2 of 3 confirmed
	 * with a CC date gives 2.
	 */
	public static int getDryingChamberImage() {
		int count = 0;
		ArrayList<DryChamber> dryChmbrs = GenericDAO.getDryChambers("1",
				Utils.getKeyValue("LOSSID"));
		if (dryChmbrs == null || dryChmbrs.size() == 0) {
			return 0;
		}
		for (DryChamber dryChmbr : dryChmbrs) {
			if (!StringUtil.isEmpty(GenericDAO.getDryChamber(
					dryChmbr.get_guid_tx(), "1").get_doConfirm())
					&& Integer.parseInt(GenericDAO.getDryChamber(
							dryChmbr.get_guid_tx(), "1").get_doConfirm()) == 1) {
				count++;
			}
		}
		if (count == dryChmbrs.size()) {
			return 1;
		} else if (isJobCompleted()) {
			return 2;
		}
		return 1;
	}

	/**
	 * returns true if a completion date (pad date of type CC) is set
	 * 
	 * @return true if JC
	 */
	private static boolean isJobCompleted() {
		return !StringUtil.isEmpty(GenericDAO.getPadDatesOnType("CC"));
	}

	/**
	 * Searches in order: each dry area, then the loss itself, then each active dry level. The
	 * first non-empty line item list returns NONE_MISSING. With no dry areas the search never runs
	 * and the result is ALL_MISSING, even if the loss has items. _alLineItems is left holding the
	 * last list fetched.
	 */
	public static int isLineItemsSaved() {
		_alDryAreaInfo = GenericDAO.getDryAreaForEquip();
		if (_alDryAreaInfo != null && _alDryAreaInfo.size() != 0) {
			for (DryArea dryArea : _alDryAreaInfo) {
				_alLineItems = GenericDAO
						.getLineItems(dryArea.get_guid_tx(), true);
				if (_alLineItems != null && _alLineItems.size() > 0) {
					// if atleast one line item exists, then return.
					return NONE_MISSING;
				}
			}

			_alLineItems = GenericDAO
					.getLineItems(Utils.getKeyValue("LOSSID"), true);
			if (_alLineItems != null && _alLineItems.size() > 0) {
				// if atleast one line item exists, then return.
				return NONE_MISSING;
			}

			// now search in drylevels.
			ArrayList<DryLevel> dryLevel = GenericDAO.getDryLevels(
					Utils.getKeyValue("LOSSID"), "1");
			if (dryLevel != null && dryLevel.size() != 0) {
				for (DryLevel dryLv : dryLevel) {
					_alLineItems = GenericDAO.getLineItems(dryLv.get_guid_tx(),
							true);
					if (_alLineItems != null && _alLineItems.size() > 0) {
						// if atleast one line item exists, then return.
						return NONE_MISSING;
					}
				}

			}

		}
		return ALL_MISSING;

	}

	/**
	 * Starts from the built-in orange and, when organgeColor is non-empty, replaces it with the
	 * components parsed by getParsedColor, with alpha forced to 255. A parse exception falls back
	 * to the built-in value.
	 */
	public static int getOrangeColor() {

		int orangeColor = Color.argb(255, 237, 186, 166);
		if (!StringUtil.isEmpty(organgeColor + "")) {
			try {
				int[] rgb = QuickmenuTabActivity
						.getParsedColor(organgeColor + "");
				return orangeColor = Color
						.argb(255, rgb[0], rgb[1], rgb[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			return orangeColor;
		}

		return orangeColor;
	}

	/**
	 * Ignores colorCode; every tab label color code gets black text.
	 */
	public static int getTextColor(int colorCode) {
		return Color.BLACK;
	}

	/**
	 * The tab's custom view must be a ViewGroup whose child at index 1 is a TextView. Any failure,
	 * such as a different activity class or a missing tab, is printed and ignored.
	 */
	public static void setDryEnvTabImage(Activity activity) {
		try {
			View v = ((QuickmenuTabActivity) activity).getTabAtIndex(CachedInfo._dryingEnvActivity).getCustomView();
			TextView text = (TextView) ((ViewGroup) v).getChildAt(1);
			text.setTextColor(IconUtils.getDryingEnvColorCode());
		} catch (Throwable t) { // NOPMD
			t.printStackTrace();
		}
	}

	public static void setCustomPricingTabImage(Activity activity) {
		try {
			View v = ((QuickmenuTabActivity) activity)
					.getTabAtIndex(CachedInfo._customPricingTabActivity).getCustomView();
			TextView text = (TextView) ((ViewGroup) v).getChildAt(1);

			int val = IconUtils.getCustomPricingColorCode();

			// Only value 1 (priced with a mapped template saved) is green; both 0 and 2 fall
			// through to orange.
			if (val == 1) {
				text.setTextColor(Color.GREEN);
				return;
			}

			text.setTextColor(getOrangeColor());
		} catch (Throwable t) { // NOPMD
			t.printStackTrace();
		}

	}

	public static void setWaterDamageTabImage(Activity activity) {
		try {
			View v = ((QuickmenuTabActivity) activity)
					.getTabAtIndex(CachedInfo._waterDamageActivity).getCustomView();
			TextView text = (TextView) ((ViewGroup) v).getChildAt(1);
			text.setTextColor(getWaterDamageColorCode());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Green only when both form groups are complete. Partial completion (0) is orange here,
	 * whereas getWoColorCode shows it as yellow.
	 */
	public static void setFormTabImage(Activity activity) {
		try {
			View v = ((QuickmenuTabActivity) activity)
					.getTabAtIndex(CachedInfo._woAuthTabActivity).getCustomView();
			TextView text = (TextView) ((ViewGroup) v).getChildAt(1);
			int val = getFormColorValue1(activity);

			if (val == 1) {
				text.setTextColor(Color.GREEN);
				 
			} else {
				text.setTextColor(getOrangeColor());
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * The color comes entirely from Utils.getActionItemCode; errors are printed and the label is
	 * left unchanged.
	 */
	public static void setActionItemTabImage(Activity activity) {
		try {
			View v = ((QuickmenuTabActivity) activity)
					.getTabAtIndex(CachedInfo._actionItemTabActivity).getCustomView();
			TextView text = (TextView) ((ViewGroup) v).getChildAt(1);
			text.setTextColor(Utils.getActionItemCode(activity));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}
