/*
 * Records a scanned third-party equipment item against a dry area in the local database.
 * addEquipment skips an item already used in the area, then branches on its actual type. Air
 * movers and rescue mats get a floor-plan object plus property rows. Air scrubbers and
 * dehumidifiers require the area to sit in a drying chamber and also get a dry-log row and a dehus
 * row. Any other type gets an "O"-named floor object. Unless a branch returns early, the loss
 * timestamp is then touched, the item's current-location record is inserted or moved to the new
 * site, and an upload of that move is started.
 */
package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.content.ContentValues;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.TPEUploadInfo;
import com.fenrotix.mitigation.beans.ThirdPartyCurrentLocation;
import com.fenrotix.mitigation.beans.ThirdPartyEquipment;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.floorplan.FloorPlanUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Static helpers with no fields of their own; shared state comes from GenericDAO lookups, Utils
 * key values and the static SupervisorInfo fields.
 */
public class DashInventoryUtils {

	/**
	 * Adds the item's unique id, name, type and source under ThirdPartyEquipment* keys; each
	 * floor-object path calls it just before writing property rows, so each of these keys becomes
	 * one property row.
	 */
	private static void populatetTPEProperties(final HashMap propMap,
			final ThirdPartyEquipment tpe) {
		propMap.put("ThirdPartyEquipmentId", tpe.getEqpUniqueId());
		propMap.put("ThirdPartyEquipmentName", tpe.getEqpName());
		propMap.put("ThirdPartyEquipmentType", tpe.getEqpType());
		propMap.put("ThirdPartyEquipmentSource", tpe.getEqpSource());
	}

	/**
	 * areaId is the dry area GUID that becomes the floor object's parent; siteId and siteType only
	 * feed the location record, and activity is used for toasts and the readings tab image.
	 */
	public static void addEquipment(ThirdPartyEquipment tpe, String areaId,
			final Activity activity, final String siteId, final String siteType) {
		// A barcode already used in this area ends the call silently, so neither the equipment
		// status nor the location record changes.
		final boolean isEquipmentUsedInRoom = GenericDAO
				.isTPEquipmentUsedInRoom(tpe.getBarCodeText(), areaId);

		if (isEquipmentUsedInRoom) {
			return;
		}

		// Matching is case-insensitive, and a null or unmatched type falls through to the generic
		// branch because equalsIgnoreCase(null) is false.
		final String ePC = tpe.getActualType();

		if ("AIRMOVER".equalsIgnoreCase(ePC)) {

			// A failed count lookup leaves 0 here, so the area is written with a count of 1; an
			// area that already had 3 air movers is written with 4.
			int amCount = 0;
			try {
				amCount = GenericDAO.getAmCount(areaId);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			amCount = amCount + 1;
			updateDryAreaAmCount(amCount, areaId);
			// The log code is set only on the in-memory item object; nothing below writes it to
			// the database.
			tpe.setLogCode("A");

			// The status update runs before the floor object insert, so it persists even when that
			// insert fails.
			EquipmentUtils.updateEquipmentStatus(tpe.getBarCodeText());

			FloorObject floorobj = GenericDAO.getLeftAndTop(areaId);

			String floor_obj_id = StringUtil.getGuid();
			// The floor id is the dry area's parent id, and it is written on both the floor object
			// and every property row.
			DryArea dryarea = GenericDAO.getDryArea(areaId, "1");
			String floor_id = dryarea.get_parent_id_tx();

			// obj_index drives the diagonal offset, so each added object lands further from the
			// area's anchor point.
			int obj_index = FloorPlanUtils.getFloorObjectIndex(areaId);
			int leftValue = 0;
			int topVal;

			// Place the new object offset from the area's position by its index
			try {
				leftValue = (int) Double.parseDouble(floorobj.get_leftValue());
				double top = Double.parseDouble(floorobj.get_topValue());
				double offset = obj_index * 1.1;
				// With left "10.0", top "20.0" and index 3 the offset is 3.3, giving top (int)(20
				// + 3.3 + 2.0) = 25 and left (int)(10 + 3.3) = 13; if the area position is missing
				// or unparseable, top falls back to 0 and left keeps whatever had already been
				// parsed.
				topVal = (int) ((int) top + offset + 2.0);
				leftValue = (int) (leftValue + offset);
			} catch (Exception e) {
				topVal = 0;
			}

			// Names follow the last air mover in the area, so "A4" yields "A5" and an area with
			// none yields "A1".
			String fo_name = getAmObjectName(areaId);

			String fo_desc = "";
			String fo_height = "0";
			String fo_width = "0";
			String fo_type = "Equipment";
			String fo_parent_id = areaId;

			String fo_length = "0";
			String fo_active = "1";
			String fo_dirty = "1";

			try {
				// Width, height and length are "0" and DIRTY is "1"; a failed insert is swallowed
				// and the property rows below are still written under the same floor_obj_id.
				DBInitializer
						.getDbHelper()
						.insertWithArgs(
								"INSERT INTO FLOOROBJECT(UniqueId,Name,Description,LeftValue,TopValue,Width,Height,Type,ParentId,FloorId,Length,DIRTY,CREATION_USER_ID,CREATION_DT,Active) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								floor_obj_id, fo_name, fo_desc, "" + leftValue,
								"" + topVal, fo_width, fo_height, fo_type,
								fo_parent_id, floor_id, fo_length, fo_dirty,
								SupervisorInfo.supervisor_id,
								StringUtil.getUTCTime2(), fo_active);
			} catch (Throwable e) {

			}

			HashMap<String, String> amPropMap = new HashMap<String, String>();

			amPropMap.put("Barcode", tpe.getBarCodeText());
			amPropMap.put("Label", "");

			String amMicaAirMoverType = "";
			// A blank MICA sub type is stored as "Other" so the AirMoverType property is never
			// left empty.
			if (!StringUtil.isEmpty(tpe.getMicaEquipSubType())) {
				amMicaAirMoverType = tpe.getMicaEquipSubType();
				amPropMap.put("AirMoverType", amMicaAirMoverType);
			} else {
				amMicaAirMoverType = "Other";
				amPropMap.put("AirMoverType", amMicaAirMoverType);
			}

			String amMicaEquipment = "";
			// A blank MICA type falls back to "AIRMOVER" for the EquipmentType property.
			if (!StringUtil.isEmpty(tpe.getMicaEquipType())) {
				amMicaEquipment = tpe.getMicaEquipType();
				amPropMap.put("EquipmentType", amMicaEquipment);
			} else {
				amMicaEquipment = "AIRMOVER";
				amPropMap.put("EquipmentType", amMicaEquipment);
			}

			Calendar c1 = Calendar.getInstance();
			c1.getTimeInMillis();

			long amNowMillis = c1.getTimeInMillis();

			Date amNowDate = new Date(amNowMillis);

			// StartedAt defaults to today's date in the slash format from StringUtil.
			String strDate = StringUtil.formatDateSlashFormatted(amNowDate);

			String areaGuid = GenericDAO.getDryingChamberGuidByAreaId(areaId);

			// When the whole loss or the area's drying chamber is already dried out, StartedAt is
			// stored blank instead of today's date.
			if (GenericDAO.isLossDriedOut()
					|| GenericDAO.isChamberDriedOut(areaGuid)) {
				strDate = "";
			}

			amPropMap.put("StartedAt", strDate);
			// StoppedAt is always blank when the equipment is first placed.
			amPropMap.put("StoppedAt", "");

			// The map now holds Barcode, Label, AirMoverType, EquipmentType, StartedAt, StoppedAt
			// and the four identity keys, so ten property rows are written.
			populatetTPEProperties(amPropMap, tpe);
			makeEntryToFloorObjectPropsForAm(floor_obj_id, floor_id, amPropMap);

		} else if ("RESCUEMAT".equalsIgnoreCase(ePC)) {

			// Same flow as the air-mover branch, minus the area air-mover count, the log code and
			// the AirMoverType property.
			EquipmentUtils.updateEquipmentStatus(tpe.getBarCodeText());

			FloorObject floorobj = GenericDAO.getLeftAndTop(areaId);

			String floor_obj_id = StringUtil.getGuid();
			DryArea dryarea = GenericDAO.getDryArea(areaId, "1");
			String floor_id = dryarea.get_parent_id_tx();

			int obj_index = FloorPlanUtils.getFloorObjectIndex(areaId);
			int leftValue = 0;
			int topVal;

			try {
				leftValue = (int) Double.parseDouble(floorobj.get_leftValue());
				double topV = Double.parseDouble(floorobj.get_topValue());
				double offset = obj_index * 1.1;
				leftValue = (int) (leftValue + offset);
				topVal = (int) ((int) topV + offset + 2.0);
			} catch (Exception e) {
				topVal = 0;
			}

			// Rescue mats are named from the last "R/M" object in the area, so "R/M2" yields
			// "R/M3".
			String fo_name = getFloorObjectNameForRM(areaId);

			String fo_desc = "";

			String fo_height = "0";
			String fo_width = "0";
			String fo_type = "Equipment";
			String fo_parent_id = areaId;

			String fo_length = "0";
			String fo_active = "1";
			String fo_dirty = "1";

			try {
				DBInitializer
						.getDbHelper()
						.insertWithArgs(
								"INSERT INTO FLOOROBJECT(UniqueId,Name,Description,LeftValue,TopValue,Width,Height,Type,ParentId,FloorId,Length,DIRTY,CREATION_USER_ID,CREATION_DT,Active) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								floor_obj_id, fo_name, fo_desc, "" + leftValue,
								"" + topVal, fo_width, fo_height, fo_type,
								fo_parent_id, floor_id, fo_length, fo_dirty,
								SupervisorInfo.supervisor_id,
								StringUtil.getUTCTime2(), fo_active);
			} catch (Throwable e) {

			}

			HashMap<String, String> amPropMap = new HashMap<String, String>();

			amPropMap.put("Barcode", tpe.getBarCodeText());
			amPropMap.put("Label", "");

			String rmMicaEquipment = "";
			// A blank MICA type falls back to "RESCUEMAT"; with the identity keys this branch
			// writes nine property rows.
			if (!StringUtil.isEmpty(tpe.getMicaEquipType())) {
				rmMicaEquipment = tpe.getMicaEquipType();
				amPropMap.put("EquipmentType", rmMicaEquipment);
			} else {
				rmMicaEquipment = "RESCUEMAT";
				amPropMap.put("EquipmentType", rmMicaEquipment);
			}

			Calendar c1 = Calendar.getInstance();
			c1.getTimeInMillis();

			long amNowMillis = c1.getTimeInMillis();

			Date amNowDate = new Date(amNowMillis);

			String strDate = StringUtil.formatDateSlashFormatted(amNowDate);

			String areaGuid = GenericDAO.getDryingChamberGuidByAreaId(areaId);

			if (GenericDAO.isLossDriedOut()
					|| GenericDAO.isChamberDriedOut(areaGuid)) {
				strDate = "";
			}

			amPropMap.put("StartedAt", strDate);
			amPropMap.put("StoppedAt", "");

			populatetTPEProperties(amPropMap, tpe);
			makeEntryToFloorObjectPropsForAm(floor_obj_id, floor_id, amPropMap);

		} else if ("AIRSCRUBBER".equalsIgnoreCase(ePC)) {

			// The status is updated only after the chamber check below.
			
			final String floor_obj_id = StringUtil.getGuid();
			// The chamber is resolved from the area; scrubbers are stored per chamber, not per
			// area.
			final String drying_chamber_id = GenericDAO.getDryingChamberGuidByAreaId(areaId);  
			
			// Returning here also skips the loss timestamp, the location update and the tab image
			// below.
			if (StringUtil.isEmpty(drying_chamber_id)) {
				Utils.showToast(activity,
						"To add a air scrubber, area must be added to a drying chamber");
				return;
			}

			EquipmentUtils.updateEquipmentStatus(tpe.getBarCodeText());
			
			// The next scrubber number is one past the chamber's last, so a chamber with no
			// parseable last number gets scrubber 1.
			final int scrubber_id=getLastScrubberId(drying_chamber_id)+1;

            try {
            	// The same number is both the log-name suffix and the floor-object index, keeping
            	// "S3" in the dry log aligned with floor object "S3".
            	int as_log_id=scrubber_id;
            	// The dry-log row's GUID is the new floor object id and its parent is the drying
            	// chamber.
            	makeEntryToDryLogForAs(as_log_id,floor_obj_id,drying_chamber_id);
            	makeEntryToDehusForAs(as_log_id,floor_obj_id,tpe.getMicaEquipSubType(),tpe.getBarCodeText(),areaId,tpe.getMicaDehuId(),"S");
            	// The "S" prefix doesn't start with "D", so scrubbers get the -2 vertical
            	// adjustment in their position.
            	makeEntryToFloorObjectForAs(floor_obj_id, scrubber_id, 1, drying_chamber_id, areaId,tpe.getMicaEquipSubType(),tpe.getBarCodeText(),tpe.getMicaEquipType(),tpe.getEqpName(),"S",tpe);

            } catch (Exception e) {
                    // An exception from one of the three inserts skips those after it, but
                    // addEquipment still goes on to the location update.
                    e.printStackTrace();
            }

		} else if ("DEHUMIDIFIER".equalsIgnoreCase(ePC)) {
			// As in the scrubber branch, the chamber is checked before the status update, so a
			// rejected dehu leaves its status unchanged.
			final String drying_chamber_id = GenericDAO
					.getDryingChamberGuidByAreaId(areaId);

			// Returning here leaves status, loss timestamp and location untouched.
			if (StringUtil.isEmpty(drying_chamber_id)) {
				Utils.showToast(activity,
						"To add a dehu, area must be added to a drying chamber");
				return;
			}

			EquipmentUtils.updateEquipmentStatus(tpe.getBarCodeText());

			// The dry-log, dehus and floor-object rows for the dehu are all created here.
			saveDehuRecord(areaId, drying_chamber_id, tpe);

		} else {
			// Other Type of Devices
			EquipmentUtils.updateEquipmentStatus(tpe.getBarCodeText());
			// Unmatched types get an "O"-named floor object with its own placement and properties.
			createOterEquipmentRecord(tpe, areaId);
		}

		// Marks the current loss, read from the LOSSID key, as changed.
		Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

		// Runs for every branch that did not return early, so any accepted item gets its location
		// record.
		updateTPECurrentLocationStatus(tpe.getEqpUniqueId(), siteId, tpe,
				siteType);

		try {
			// A failure refreshing the readings tab image is ignored because the data has already
			// been saved.
			Utils.setReadingsTabImage(activity);
		} catch (Throwable e) {

		}

	}

	/**
	 * Builds the upload payload from the location record, the item, the supervisor fields and the
	 * LOSSID key, then passes its JSON to TPEJsonUploadTask along with the item id and site id.
	 */
	private static void createTPEUploadJson(ThirdPartyCurrentLocation tpLoc,
			final ThirdPartyEquipment tpe) {
		TPEUploadInfo tup = new TPEUploadInfo();

		tup.setPrimaryAccount(SupervisorInfo.supervisor_pri_acct_cd);
		tup.setFranId(SupervisorInfo.supervisor_franchise);
		tup.setEquipmentUniqueId(tpLoc.getEquipmentUniqueId());
		tup.setEquipmentSource(tpe.getEqpSource());
		tup.setEquipmentId(tpe.getEquipmentId());
		tup.setEquipmentType(tpe.getEquipmentTypeId());
		tup.setEquipmentName(tpe.getEqpName());
		// This second setEquipmentType call replaces the type id set earlier, so the payload's
		// equipment type is getEqpType().
		tup.setEquipmentType(tpe.getEqpType());
		tup.setBarCodeID(tpe.getEqpSerial());
		tup.setBarCodeText(tpe.getBarCodeText());
		tup.setMICAEquipmentType(tpe.getMicaEquipType());
		tup.setMICAEquipmentSubType(tpe.getMicaEquipSubType());
		tup.setProjectId(Utils.getKeyValue("LOSSID"));
		tup.setSiteId(tpLoc.getSiteUniueId());
		tup.setSiteType(tpLoc.getSiteType());
		tup.setWhenMoved(tpLoc.getTimeStamp());
		tup.setMoverFirstName(SupervisorInfo.supervisor_first_name);
		tup.setMoverLastName(SupervisorInfo.supervisor_last_name);
		tup.setEquipmentTypeId(tpe.getEquipmentTypeId());
		String strJSON = tup.toJsonStrig();

		TPEJsonUploadTask uploadTask = new TPEJsonUploadTask(strJSON,
				tpe.getEqpUniqueId(), tpLoc.getSiteUniueId());
		// execute starts the upload task; this method doesn't wait for the task or observe its
		// result.
		uploadTask.execute("");

	}

	/**
	 * Looks up a location row for this item at this site; with none it inserts one and uploads,
	 * and otherwise it compares the record fetched with an empty site argument against siteId. The
	 * returned record isn't used by addEquipment.
	 */
	private static ThirdPartyCurrentLocation updateTPECurrentLocationStatus(
			String tpEquipUniqueId, String siteId, ThirdPartyEquipment tpe,String siteType) {

		ThirdPartyCurrentLocation t = GenericDAO.getThirdPartyLocationInfo(
				tpEquipUniqueId, siteId);
		ThirdPartyCurrentLocation tpLoc = null;
		final String SPACE = " ";

		if (t == null) {
			// insert a new record

			tpLoc = new ThirdPartyCurrentLocation();

			tpLoc.setEquipmentUniqueId(tpEquipUniqueId);
			tpLoc.setSiteUniueId(siteId);
			tpLoc.setSiteType(siteType);
			tpLoc.setTimeStamp(StringUtil.getUTCTime2());
			tpLoc.setTimeStampUtc(StringUtil.getUTCTime2());
			tpLoc.setSynched("0");
			tpLoc.setStatusUpdateUserName(SupervisorInfo.supervisor_name);
			tpLoc.setStatusUpdateUserFullName(SupervisorInfo.supervisor_first_name
					+ SPACE + SupervisorInfo.supervisor_last_name);
			tpLoc.toContentValues();

			String whereSql[] = { tpEquipUniqueId };

			try {
				// The insert receives fresh getUTCTime2 values, not the timestamps set on tpLoc,
				// and a failure is swallowed.
				CustomSQLHelper.insertRowsToTpEqpLocation(tpEquipUniqueId,
						siteId, siteType, StringUtil.getUTCTime2(), StringUtil
								.getUTCTime2(), "0", tpLoc
								.getStatusUpdateUserName(), tpLoc
								.getStatusUpdateUserFullName());
			} catch (Throwable e) {

			}

			// The upload starts even when the insert above threw.
			createTPEUploadJson(tpLoc, tpe);

		} else {
			// update the existing record with the latest site id

			tpLoc = GenericDAO.getThirdPartyLocationInfo(tpEquipUniqueId, "");

			// A site that matches ignoring case means the item hasn't moved: nothing is inserted
			// or uploaded and the record is returned as fetched.
			if (tpLoc.getSiteUniueId().equalsIgnoreCase(siteId)) {

			} else {
				// old site differs from the new one, record the new location
				tpLoc.setEquipmentUniqueId(tpEquipUniqueId);
				tpLoc.setSiteUniueId(siteId);
				tpLoc.setSiteType(siteType);
				tpLoc.setTimeStamp(StringUtil.getUTCTime2());
				tpLoc.setTimeStampUtc(StringUtil.getUTCTime2());
				tpLoc.setSynched("0");
				tpLoc.setStatusUpdateUserName(SupervisorInfo.supervisor_name);
				tpLoc
						.setStatusUpdateUserFullName(SupervisorInfo.supervisor_first_name
								+ SPACE + SupervisorInfo.supervisor_last_name);
				tpLoc.toContentValues();

				try {
					// A move adds a new location row with Synched "0", leaving earlier rows to the
					// DAO's own lookup logic.
					CustomSQLHelper.insertRowsToTpEqpLocation(tpEquipUniqueId,
							siteId, siteType, StringUtil.getUTCTime2(),
							StringUtil.getUTCTime2(), "0", tpLoc
									.getStatusUpdateUserName(), tpLoc
									.getStatusUpdateUserFullName());
				} catch (Throwable e) {

				}

				createTPEUploadJson(tpLoc, tpe);
			}

		}

		return tpLoc;
	}


	/**
	 * Writes the dry-log row for an air scrubber: GUID_TX takes the floor object id passed as
	 * vGuid and PARENT_ID_TX takes the chamber id passed as fo_id; id 3 gives LOG_NM "S3".
	 */
	private static void makeEntryToDryLogForAs(int id,String vGuid,String fo_id) {
        String as_log_cd = "S";
        String as_log_nm = as_log_cd + id;

        ContentValues cv = new ContentValues();
        // LOG_ID_NB is the current epoch milliseconds, so two rows created in the same millisecond
        // share a value.
        cv.put("LOG_ID_NB", Long.valueOf(Calendar.getInstance().getTimeInMillis()));
        cv.put("LOG_NM", as_log_nm);
        cv.put("LOG_CD", as_log_cd);
        cv.put("GUID_TX", vGuid);
        cv.put("PARENT_ID_TX", fo_id);
        cv.put("ACTIVE", "1");
        cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        cv.put("CREATION_DT", StringUtil.getUTCTime2());

        DBInitializer.getDbHelper();
        try {
                // Insert failures are swallowed, so the dehus and floor-object rows are still
                // attempted.
                CustomSQLHelper.insertRowsToDryLogTable(cv);
        } catch (Throwable e) {

        }
	}
	
	/**
	 * Adds the scrubber's dehus row. micaDehuId is the MICA dehu id used for the humidity lookup, and
	 * typeCode is the TYPE code.
	 */
	private static void makeEntryToDehusForAs(int dehu_id, String unique_id,
	        String ad_name, String ad_code, String area_id,
	        String micaDehuId, String typeCode) {
	
	String guid = StringUtil.getGuid();

		ContentValues cv = new ContentValues();
		cv.put("GUID_TX", guid);
		cv.put("PARENT_ID_TX", unique_id);
		cv.put("TYPE", typeCode);
		cv.put("NAME", ad_name);
		cv.put("NOTE", "");
		
		// Scrubbers use their own humidity lookup keyed by the MICA dehu id, and LGR_VALUE here
		// comes from the humidity row id, not the AHM value used for dehus.
		LgrHumidity lgr=GenericDAO.getLgrHumidityForTpAirScrubber(micaDehuId);
				
		String lgrValue="";
		String startReading="";
		String endReading="";
		if(lgr!=null){
			cv.put("LGR_VALUE", lgr.get_lgr_hum_id_nb());
			lgrValue=lgr.get_lgr_hum_id_nb();
			startReading=lgr.get_temp1();
			endReading=lgr.get_temp2();
			cv.put("START_DEHU_READING",lgr.get_temp1());
			cv.put("END_DEHU_READING",lgr.get_temp2());
		}else{
			cv.put("LGR_VALUE", 0);
			lgrValue="0";
			startReading="0";
			endReading="0";
			cv.put("START_DEHU_READING",0);
			cv.put("END_DEHU_READING", 0);
		}
		
	    cv.put("BARCODE", ad_code);
		cv.put("LABEL", "");
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		cv.put("CREATION_DT", StringUtil.getUTCTime2());
		
		
		// The row is written from these positional arguments: new GUID, floor object id as parent,
		// type code, name, then the LGR value and readings, with the humidity-row-id slot left
		// empty. This call isn't in a try, so an exception reaches addEquipment's catch and skips
		// the floor object.
		CustomSQLHelper.insertRowsToDehusTab(guid, unique_id, typeCode, ad_name, "",lgrValue,startReading,endReading, "","", "", StringUtil.getUTCTime2(),SupervisorInfo.supervisor_id, "", "");
	}
	
	/**
	 * Places and names the scrubber's floor object from prev_id and writes its property rows
	 * through the dehu property writer.
	 */
	private static void makeEntryToFloorObjectForAs(String unique_id,
	        int prev_id, int prev_srno, String drying_chamber_id,
	        String fo_parent_id, String ad_name, String ad_code, String micatype,
	        String prevtype, String strcount, ThirdPartyEquipment tpe) {

		FloorObject floorobj = GenericDAO.getLeftAndTop(fo_parent_id);

        int topFval = 0;
        int leftFval = 0;

        String temptext = StringUtil.toString(strcount);
        String tempbol = "D";
        double dheight = 0;

        // Only names starting with "D" keep the area's top value; other prefixes, such as "S" for
        // scrubbers, are raised by 2.
        if (temptext.startsWith(tempbol))
                dheight = 0;
        else
                dheight = -2;

        int obj_index = prev_id;

        try {

                leftFval = (int) Double.parseDouble(floorobj.get_leftValue());

                double topVal = Double.parseDouble(floorobj.get_topValue());

                // With top 20, left 10 and prev_id 2 the offset is 2.2, giving top (int)(20 + 2.2
                // - 2) = 20 and left (int)(10 + 2.2) = 12; an unreadable area position leaves top
                // at 0.
                double offset = obj_index * 1.1;

                topFval = (int) ((int) topVal + offset + dheight);
                leftFval = (int) (leftFval + offset);

        } catch (Exception e) {

        }

        ContentValues cv1 = new ContentValues();

        cv1.put("UniqueId", unique_id);
        // The name is the prefix plus the number, for example "S2".
        cv1.put("Name",strcount + String.valueOf(prev_id));
        cv1.put("Description", "");
        cv1.put("LeftValue", leftFval);
        cv1.put("TopValue", topFval);
        cv1.put("Width", "0");
        cv1.put("Height", "0");
        cv1.put("Type", "Equipment");
        cv1.put("ParentId", fo_parent_id);
        cv1.put("DIRTY", 1);
        DryArea dryarea = GenericDAO.getDryArea(fo_parent_id, "1");
        String floor_id = dryarea.get_parent_id_tx();
        cv1.put("FloorId", floor_id);
        cv1.put("Length", "0");
        cv1.put("Active", "1");
        cv1.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        cv1.put("CREATION_DT", StringUtil.getUTCTime2());

        // The row is written from the positional arguments, which repeat the name, position and
        // floor id computed above.
        CustomSQLHelper.insertRowToFloorObject(unique_id, (strcount + String.valueOf(prev_id)), "", String.valueOf(leftFval), String.valueOf(topFval), "0", "0", "Equipment", fo_parent_id, floor_id,"0", "1", "1", StringUtil.getUTCTime2(), "", SupervisorInfo.supervisor_id, "");

        try {
                HashMap<String, String> au = new HashMap<String, String>();

                if (!StringUtil.isEmpty(micatype)) {
                        // A DESICCANT MICA type, or no MICA type, is stored as AIRSCRUBBER; any
                        // other MICA type is kept as given.
                        if ("DESICCANT".equalsIgnoreCase(micatype)) {
                                au.put("EquipmentType", "AIRSCRUBBER");
                        } else {
                                au.put("EquipmentType", micatype);
                        }
                } else {
                        au.put("EquipmentType", "AIRSCRUBBER");
                }

                // SubType is written only when a name is present.
                if (!StringUtil.isEmpty(ad_name)) {
                        au.put("SubType", ad_name);
                }

                Calendar c1 = Calendar.getInstance();
                c1.getTimeInMillis();

                long nowMillis = c1.getTimeInMillis();

                Date nowDate = new Date(nowMillis);

                String strDate = StringUtil.formatDateSlashFormatted(nowDate);

                // The chamber id is already known here, so it is passed straight to the dried-out
                // check.
                if (GenericDAO.isLossDriedOut()
                        || GenericDAO.isChamberDriedOut(drying_chamber_id)) {
                strDate = "";
                }
                au.put("StartedAt", strDate);
                au.put("StoppedAt", "");

                au.put("Barcode", ad_code);
                au.put("Label", "");

                populatetTPEProperties(au, tpe);

                makeEntryToFloorObjectPropsForDehu(unique_id, floor_id, au);

        } catch (Throwable e) {
                e.printStackTrace();
        }

	}
	
	/**
	 * A null or non-numeric result from the DAO raises NumberFormatException, which yields 0;
	 * other exceptions from the lookup propagate to the caller.
	 */
	private static int getLastScrubberId(String drying_chamber_guid) {
		int dehuId = 0;
		try {
			String s = GenericDAO.getLastAirScubber(drying_chamber_guid);
			dehuId = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return dehuId;
	}

	/**
	 * Finds the first digit in the area's last rescue-mat name and increments the number from
	 * there to the end, so "R/M4" gives "R/M5"; an area with no rescue mat gives "R/M1", and a
	 * tail that doesn't parse leaves the empty string as the result.
	 */
	private static String getFloorObjectNameForRM(String parentId) {

		String strNameSpl = "";
		int ftsize, Arrayposition;
		String strname = "";
		String stroldname;

		FloorObject f = GenericDAO.getLastFloorObjectRM(parentId);
		String returnName = "R/M1";

		if (f != null) {
			stroldname = StringUtil.toString(f.get_name());
			if (stroldname != null) {
				try {
					ftsize = stroldname.length();
					for (Arrayposition = 0; Arrayposition < ftsize; Arrayposition++) {
						if (Character.isDigit(stroldname.charAt(Arrayposition))) {
							strNameSpl = stroldname.substring(Arrayposition,
									stroldname.length());
							break;
						}
					}
					
					int test=Integer.parseInt(strNameSpl);

					test=test+1;
					
					strname = "R/M" + String.valueOf(test);
				} catch (Throwable e) {
				}

			} else {
				strname = "R/M" + "1";
			}

			returnName = strname;
		}

		return returnName;
	}

	/**
	 * Creates the dry-log, dehus and floor-object rows for a dehu, sharing one new floor object id
	 * and one dehu number across all three.
	 */
	private static void saveDehuRecord(String areaId,
			String drying_chamber_guid, ThirdPartyEquipment tpe) {

		final String floor_obj_id = StringUtil.getGuid();

		// Numbering continues from the chamber's last "D" dehu; the first dehu in a chamber is 1.
		final int dehuId = getLastDehuId(drying_chamber_guid) + 1;

		try {

			// The item's own dehu log code is the prefix for the log name, the dehus TYPE and the
			// floor-object name.
			String logCode = tpe.getDehuLogCode();

			makeEntryToDryLog(dehuId, floor_obj_id, drying_chamber_guid,
					logCode);

			makeEntryToDehus(dehuId, floor_obj_id, tpe.getMicaEquipSubType(),
					tpe.getBarCodeText(), areaId, tpe.getMicaDehuId(), logCode);

			makeEntryToFloorObject(floor_obj_id, dehuId, 1,
					drying_chamber_guid, areaId, tpe.getMicaEquipSubType(),
					tpe.getBarCodeText(), tpe.getMicaEquipType(),
					tpe.getEqpName(), logCode, tpe);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same dry-log row as the scrubber version, but prefixed with the given log code, so "D" and 3
	 * give "D3"; GUID_TX is the floor object id and PARENT_ID_TX the chamber id.
	 */
	private static void makeEntryToDryLog(int id, String vGuid, String fo_id,
			String logCode) {
		String as_log_cd = logCode;
		String as_log_nm = logCode + String.valueOf(id);

		ContentValues cv = new ContentValues();
		cv.put("LOG_ID_NB", Long.valueOf(Calendar.getInstance().getTimeInMillis()));
		cv.put("LOG_NM", as_log_nm);
		cv.put("LOG_CD", as_log_cd);
		cv.put("GUID_TX", vGuid);
		cv.put("PARENT_ID_TX", fo_id);
		cv.put("ACTIVE", "1");
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		cv.put("CREATION_DT", StringUtil.getUTCTime2());

		DBInitializer.getDbHelper();
		try {
			CustomSQLHelper.insertRowsToDryLogTable(cv);
		} catch (Throwable e) {
		}

	}

	/**
	 * Always queries with type "D"; a null or non-numeric result yields 0.
	 */
	private static int getLastDehuId(String drying_chamber_guid) {
		int dehuId = 0;
		try {
			String s = GenericDAO.getLastDehuId(drying_chamber_guid, "D");
			dehuId = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return dehuId;
	}

	private static void makeEntryToDehus(int dehu_id, String unique_id,
			String ad_name, String ad_code, String area_id, String micaDehuId,
			String typeCode) {

		String guid = StringUtil.getGuid();

		ContentValues cv = new ContentValues();
		cv.put("GUID_TX", guid);
		cv.put("PARENT_ID_TX", unique_id);
		cv.put("TYPE", typeCode);
		cv.put("NAME", ad_name);
		cv.put("NOTE", "");
		
		// Dehus use the equipment humidity lookup: LGR_VALUE comes from the AHM value and DEHU_ID
		// from the humidity row id.
		LgrHumidity lgr=GenericDAO.getLgrHumidityForTpEquipment(micaDehuId);
				
		String lgrValue="";
		String startReading="";
		String endReading="";
		String humidityRowId="";
		
		if(lgr!=null){
			cv.put("LGR_VALUE", lgr.get_ahm_nb());
			lgrValue=lgr.get_ahm_nb();
			startReading=lgr.get_temp1();
			endReading=lgr.get_temp2();
			humidityRowId=lgr.get_lgr_hum_id_nb();
			cv.put("START_DEHU_READING",lgr.get_temp1());
			cv.put("END_DEHU_READING",lgr.get_temp2());
			cv.put("DEHU_ID",lgr.get_lgr_hum_id_nb());
		}else{
			cv.put("LGR_VALUE", 0);
			lgrValue="0";
			startReading="0";
			endReading="0";
			humidityRowId="0";
			cv.put("START_DEHU_READING",0);
			cv.put("END_DEHU_READING", 0);
			cv.put("DEHU_ID","0");
		}

		cv.put("BARCODE", ad_code);
		cv.put("LABEL", "");
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		cv.put("CREATION_DT", StringUtil.getUTCTime2());
		
		// Unlike the scrubber row, the humidity row id is passed in its slot here; this call isn't
		// in a try, so a failure skips the floor object in saveDehuRecord.
		CustomSQLHelper.insertRowsToDehusTab(guid, unique_id, typeCode, ad_name, "",lgrValue,startReading,endReading, humidityRowId,"", "", StringUtil.getUTCTime2(),SupervisorInfo.supervisor_id, "", "");
		

	}

	/**
	 * Dehu counterpart of the scrubber floor-object writer; it differs only in the DEHUMIDIFIER
	 * fallback type.
	 */
	private static void makeEntryToFloorObject(String unique_id, int prev_id,
			int prev_srno, String drying_chamber_id, String fo_parent_id,
			String ad_name, String ad_code, String micatype, String prevtype,
			String strcount, ThirdPartyEquipment tpe) {
		FloorObject floorobj = GenericDAO.getLeftAndTop(fo_parent_id);
		int topFval = 0;
		int leftFval = 0;

		String temptext = StringUtil.toString(strcount);
		String tempbol = "D";
		double dheight = 0;

		// Log codes starting with "D" keep the area's top value; any other code is raised by 2.
		if (temptext.startsWith(tempbol))
			dheight = 0;
		else
			dheight = -2;

		int obj_index = prev_id;

		try {

			leftFval = (int) Double.parseDouble(floorobj.get_leftValue());

			double topVal = Double.parseDouble(floorobj.get_topValue());

			double offset = obj_index * 1.1;

			// With top 20 and prev_id 3 the offset is 3.3, so a "D" dehu lands at top (int)(20 +
			// 3.3 + 0) = 23.
			topFval = (int) ((int) topVal + offset + dheight);
			leftFval = (int) (leftFval + offset);

		} catch (Exception e) {

		}

		ContentValues cv1 = new ContentValues();
		cv1.put("UniqueId", unique_id);
		cv1.put("Name", strcount + String.valueOf(prev_id));
		cv1.put("Description", "");
		cv1.put("LeftValue", leftFval);
		cv1.put("TopValue", topFval);
		cv1.put("Width", "0");
		cv1.put("Height", "0");
		cv1.put("Type", "Equipment");
		cv1.put("ParentId", fo_parent_id);
		cv1.put("DIRTY", 1);
		DryArea dryarea = GenericDAO.getDryArea(fo_parent_id, "1");
		String floor_id = dryarea.get_parent_id_tx();
		cv1.put("FloorId", floor_id);
		cv1.put("Length", "0");
		cv1.put("Active", "1");
		cv1.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		cv1.put("CREATION_DT", StringUtil.getUTCTime2());

		CustomSQLHelper.insertRowToFloorObject(unique_id, (strcount + String.valueOf(prev_id)), "", String.valueOf(leftFval), String.valueOf(topFval), "0", "0", "Equipment", fo_parent_id, floor_id,"0", "1", "1", StringUtil.getUTCTime2(), "", SupervisorInfo.supervisor_id, "");

		try {

			HashMap<String, String> au = new HashMap<String, String>();

			if (!StringUtil.isEmpty(micatype)) {
				// A DESICCANT MICA type, or no MICA type, is stored as DEHUMIDIFIER.
				if ("DESICCANT".equalsIgnoreCase(micatype)) {
					au.put("EquipmentType", "DEHUMIDIFIER");
				} else {
					au.put("EquipmentType", micatype);
				}
			} else {
				au.put("EquipmentType", "DEHUMIDIFIER");
			}

			if (!StringUtil.isEmpty(ad_name)) {
				au.put("SubType", ad_name);
			}

			Calendar c1 = Calendar.getInstance();
			c1.getTimeInMillis();

			long nowMillis = c1.getTimeInMillis();

			Date nowDate = new Date(nowMillis);

			String strDate = StringUtil.formatDateSlashFormatted(nowDate);

			// StartedAt is blank when the loss or this chamber is already dried out.
			if (GenericDAO.isLossDriedOut()
					|| GenericDAO.isChamberDriedOut(drying_chamber_id)) {
				strDate = "";
			}
			au.put("StartedAt", strDate);
			au.put("StoppedAt", "");

			au.put("Barcode", ad_code);
			au.put("Label", "");

			populatetTPEProperties(au, tpe);

			makeEntryToFloorObjectPropsForDehu(unique_id, floor_id, au);

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes one FloorObjectProperties row per map entry through insertRowToFoProps, each with its
	 * own timestamp call. HashMap iteration order is unspecified, and an exception stops the
	 * remaining keys and reaches the caller's catch.
	 */
	private static void makeEntryToFloorObjectPropsForDehu(String unique_id,
			String floor_id, HashMap<String, String> au) {
		String type = "";
		String name = "";

		// FloorObjectProperties

		for (String attrib : au.keySet()) {
			type = attrib;
			name = au.get(type);
			ContentValues cv = new ContentValues();
			cv.put("ParentId", unique_id);
			cv.put("FloorId", floor_id);
			cv.put("PropertyName", type);
			cv.put("PropertyValue", name);
			cv.put("Active", "1");
			cv.put("CREATION_DT", StringUtil.getUTCTime2());
			cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			cv.put("DIRTY", 1);

			CustomSQLHelper.insertRowToFoProps(unique_id, floor_id, type, name, "1",
					StringUtil.getUTCTime2(), SupervisorInfo.supervisor_id,
					"", "", "1");
		}

	}

	/**
	 * Marks the dry area dirty with the update time, user and active air-mover count; only the
	 * area GUID is passed as a bound argument, and a failure is ignored.
	 */
	private static void updateDryAreaAmCount(int count, String guid) {

		String vuser_id = SupervisorInfo.supervisor_id;

		String amCount = String.valueOf(count);
		String sql = "UPDATE DRY_AREA SET DIRTY=1,UPDATE_DT='"
				+ StringUtil.getUTCTime2() + "',UPDATE_USER_ID='" + vuser_id
				+ "',AREA_ACT_AIR_MOV_NB='" + amCount + "' WHERE GUID_TX=?";
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(sql, guid);
		} catch (Throwable e) {

		}
	}

	/**
	 * Takes the digits from the first digit to the end of the area's last floor-object name and
	 * adds one, so "A7" gives "A8" and no previous object gives "A1"; a tail that doesn't parse
	 * leaves the empty string as the result.
	 */
	private static String getAmObjectName(String parentId) {

		FloorObject f = GenericDAO.getLastFloorObject(parentId);
		String returnName = "A1";
		int ftsize, Arrayposition;
		String strname = "";
		String strNameSpl = "";
		String stroldname;
		String strDefName = "A1";
		String strAltName = "A";

		if (f != null) {
			stroldname = StringUtil.toString(f.get_name());

			if (stroldname != null) {
				try {
					ftsize = stroldname.length();
					for (Arrayposition = 0; Arrayposition < ftsize; Arrayposition++) {
						if (Character.isDigit(stroldname.charAt(Arrayposition))) {
							strNameSpl = stroldname.substring(Arrayposition,
									stroldname.length());
							break;
						}
					}
					int test = Integer.parseInt(strNameSpl);

					test = test + 1;
					strname = strAltName + String.valueOf(test);
				} catch (Throwable e) {
				}

			} else {
				strname = strDefName;
			}
			returnName = strname;
		}

		return returnName;
	}

	/**
	 * Writes the property rows through insertWithArgs with one shared creation time; each insert's
	 * failure is swallowed on its own, so the remaining keys are still written.
	 */
	private static void makeEntryToFloorObjectPropsForAm(String unique_id,
			String floor_id, HashMap<String, String> au) {

		String type = "";
		String name = "";
		String strCreateUserId = SupervisorInfo.supervisor_id;
		String strCreateDate = StringUtil.getUTCTime2();

		// FloorObjectProperties
		StringBuilder sb;

		for (String attrib : au.keySet()) {
			type = attrib;
			name = au.get(type);

			// Table Col Names
			sb = new StringBuilder(
					"INSERT INTO FloorObjectProperties(ParentId,FloorId,PropertyName,PropertyValue,creation_dt,creation_user_id,DIRTY,Active)");

			sb.append("VALUES(?,?,?,?,?,?,?,?)");
			try {
				DBInitializer.getDbHelper().insertWithArgs(sb.toString(),
						unique_id, floor_id, type, name, strCreateDate,
						strCreateUserId, "1", "1");
			} catch (Throwable e) {

			}
		}

	}

	
	
	// For other equipment
	
	private static void createOterEquipmentRecord(
			final ThirdPartyEquipment tpe, String parentId) {

		// Generic equipment uses the area's "others" index for both its name and its position,
		// shown here as an "O" object raised 3 above the offset point.
		final String fo_Name;
		final String fo_UniqueId;
		final String fo_Type;

		ContentValues cv = new ContentValues();

		String floorObjId = StringUtil.getGuid();
		fo_UniqueId = floorObjId;

		fo_Name = getFloorObjectNameForOthers(parentId);

		cv.put("UniqueId", fo_UniqueId);

		cv.put("Name", fo_Name);
		cv.put("Description", "");

		FloorObject floorobj = GenericDAO.getLeftAndTop(parentId);

		// With top 20, left 10 and index 2 the offset is 2.2, so the object lands at top (int)(20
		// + 2.2 - 3) = 19 and left 12.
		int obj_index = getLastIndexForOthers(parentId);
		int leftVal = 0;
		int topVal = 0;

		try {
			leftVal = (int) Double.parseDouble(floorobj.get_leftValue());
			double top = Double.parseDouble(floorobj.get_topValue());
			double offset = obj_index * 1.1;
			topVal = (int) ((int) top + offset + -3.0);
			leftVal = (int) (leftVal + offset);
		} catch (Exception e) {
		}

		try {
			leftVal = (int) Double.parseDouble(floorobj.get_leftValue());
			double top = Double.parseDouble(floorobj.get_topValue());
			double offset = obj_index * 1.1;

			topVal = (int) ((int) top + offset + -3.0);

			leftVal = (int) (leftVal + offset);

		} catch (Exception e) {
		}

		cv.put("LeftValue", String.valueOf(leftVal));
		cv.put("TopValue", String.valueOf(topVal));
		cv.put("Width", String.valueOf(0));
		cv.put("Height", String.valueOf(0));

		fo_Type = "Equipment";

		cv.put("Type", fo_Type);
		cv.put("ParentId", parentId);

		// The floor id comes from the dry area's parent id, as for the other equipment types.
		DryArea dryarea = GenericDAO.getDryArea(parentId, "1");

		String floor_id = dryarea.get_parent_id_tx();

		cv.put("FloorId", floor_id);

		cv.put("Length", "0");
		cv.put("Active", "1");

		cv.put("DIRTY", 1);
		cv.put("CREATION_DT", StringUtil.getUTCTime2());
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);

		// The floor object row is written from positional arguments, with its name read back from
		// the ContentValues.
		CustomSQLHelper.insertRowToFloorObject(fo_UniqueId,	(String) cv.get("Name"), "", String.valueOf(leftVal), String.valueOf(topVal), "0", "0", "Equipment", parentId, floor_id, "0", "1", "1",StringUtil.getUTCTime2(),"",SupervisorInfo.supervisor_id,"");

		try {

			// FloorObjectProperties

			HashMap<String, String> atb_name = new HashMap<String, String>();

			String micaSubType = "";
			
			try {
				// A blank MICA type is stored as "OTHER".
				if (!StringUtil.isEmpty(tpe.getMicaEquipType())) {
					atb_name.put("EquipmentType", tpe.getMicaEquipType());

				} else {
					atb_name.put("EquipmentType", "OTHER");
				}

				
				micaSubType = tpe.getMicaEquipSubType();
				
				// A blank MICA sub type falls back to the item's own equipment type, and the same
				// value is written as both SubType and OtherType.
				if(StringUtil.isEmpty(micaSubType)){
					micaSubType = tpe.getEqpType();
				}

				
				atb_name.put("SubType", micaSubType);
				atb_name.put("OtherType", micaSubType);

				atb_name.put("Label", "");

			} catch (Exception e) {
				e.printStackTrace();
			}

			atb_name.put("Barcode", StringUtil.toString(tpe.getBarCodeText()));

			// Fetch current date
			Calendar c1 = Calendar.getInstance();
			c1.getTimeInMillis();
			long nowMillis = c1.getTimeInMillis();
			Date nowDate = new Date(nowMillis);
			String strDate = StringUtil.formatDateSlashFormatted(nowDate);
			// The chamber is looked up only for the dried-out check; this branch doesn't require
			// one.
			String areaGuid = GenericDAO.getDryingChamberGuidByAreaId(parentId);

			if (GenericDAO.isLossDriedOut()
					|| GenericDAO.isChamberDriedOut(areaGuid)) {
				strDate = "";
			}
			atb_name.put("StartedAt", strDate);
			atb_name.put("StoppedAt", "");
			populatetTPEProperties(atb_name, tpe);

			// Exceptions while writing properties reach the outer catch, which prints them and
			// returns normally.
			makeEntryToFloorObjectProps(fo_UniqueId, floor_id, atb_name);

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The same DAO value names the object and sets its offset, so "O2" sits at offset 2.2.
	 */
	private static int getLastIndexForOthers(String parentId) {
		return GenericDAO.getLastIndexForOthers(parentId);
	}

	/**
	 * No increment is applied here, unlike the air-mover and rescue-mat names; the DAO's index is
	 * used as it stands.
	 */
	private static String getFloorObjectNameForOthers(String parentId) {

		int other_Id = getLastIndexForOthers(parentId);
		return "O" + other_Id;

	}

	/**
	 * Same per-key row writing as the dehu property writer; any exception propagates to
	 * createOterEquipmentRecord's catch.
	 */
	private static void makeEntryToFloorObjectProps(String unique_id,
			String floor_id, HashMap<String, String> au) {

		String type = "";
		String name = "";
		String strCreateUserId = SupervisorInfo.supervisor_id;
		String strCreateDate = StringUtil.getUTCTime2();

		// FloorObjectProperties

		for (String attrib : au.keySet()) {
			type = attrib;
			name = au.get(type);

			ContentValues cv = new ContentValues();
			cv.put("ParentId", unique_id);
			cv.put("FloorId", floor_id);

			cv.put("PropertyName", type);
			cv.put("PropertyValue", name);
			cv.put("Active", "1");
			cv.put("CREATION_DT", strCreateDate);
			cv.put("CREATION_USER_ID", strCreateUserId);
			cv.put("DIRTY", 1);

			CustomSQLHelper.insertRowToFoProps(unique_id, floor_id,	type, name, "1", StringUtil.getUTCTime2(),SupervisorInfo.supervisor_id, "", "", "1");
			

		}

	}

}
