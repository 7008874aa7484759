/*
 * Saves drying equipment placed in an area into the local database: a FLOOROBJECT row for its
 * place on the floor plan, plus property rows keyed by that object's GUID. The saveRecord paths
 * also write a dry log row and a dehus row. They first pick a letter prefix from the equipment
 * code and the next number after the last stored one, then write dry log, dehus and floor object
 * in that order inside one try, so an exception reaching saveRecord skips the later steps while
 * the number is still returned. Label, barcode, manufacturer id and model number are cached in
 * fields and read by later calls on the same instance, so the methods that set them must run
 * first, and their values carry over to later saves. Positions start from the area's stored left
 * and top and shift by 1.1 times the object's number plus a per-type offset.
 */
package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.EquipmentMaster;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.MtEquipments;
import com.fenrotix.mitigation.beans.MtOtherEquipments;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.floorplan.FloorPlanUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * An instance built with the no-argument constructor has no DryArea, so every FloorId it writes
 * through areaParentId() is an empty string.
 */
public class EquipmentSaveUtils
{

    private Activity _activity;
    /**
     * Area whose ParentId() is written as FloorId on floor objects and property rows, and is used
     * as the lookup key for the SubType fallback in saveOtherEquipment.
     */
    private DryArea _areInfo;
    /**
     * Cached label and barcode, set by saveRecord with an EquipmentMaster, makeEntryToFloorObject
     * with an EquipmentMaster, saveRecordFromDcAddArea or makeEntryToDehusWithBarCode, and read
     * later by makeEntryToDehus and the floor object writer.
     */
    private String _eqLabel;
    private String _eqBarcode;
    /**
     * Set only by the saveRecord overload that takes an EquipmentMaster; when both are non-empty,
     * makeEntryToDehus uses them for the name lookup and the QS model pair instead of the barcode
     * lookups.
     */
    private String manuId;
    private String modelNumber;


    public EquipmentSaveUtils ()
    {

    }

    public EquipmentSaveUtils (Activity activity, DryArea areInfo) 
    {
        _activity = activity;
        _areInfo = areInfo;
    }

    private Activity parent()
    {
        return _activity;
    }

    private DryArea areaInfo()
    {
        return _areInfo;
    }

    /**
     * Returns the area's ParentId(), or "" when no area was given, so callers never get null from
     * the missing area itself.
     */
    private String areaParentId ()
    {
        if (areaInfo() != null)
            return areaInfo().ParentId();

        return "";
    }

    /**
     * Normalises an unset or empty label to "", so property rows get an empty Label rather than
     * whatever the raw field holds.
     */
    private String equipLabel ()
    {
        if (StringUtil.isEmpty(_eqLabel))
            return "";
        else
            return _eqLabel;
    }

    /**
     * Same normalisation for the barcode; makeEntryToDehus reads _eqBarcode directly and skips its
     * barcode block when it is empty.
     */
    private String equipBarcode ()
    {
        if (StringUtil.isEmpty(_eqBarcode))
            return "";
        else
            return _eqBarcode;
    }

    /**
     * Returns the number after the last rescue mat's name, used as a position index; e.g. a last
     * name of "R/M3" yields "3" and returns 4, and when no such object exists the result is 1.
     */
    private int getFloorObjectIndexForRM(String areaInfo) {
        int foValue = 1;
        String newFOValue = null;
        FloorObject fo = GenericDAO.getLastFloorObjectRM(areaInfo);
        try {
            if (fo != null) {
                String foType = StringUtil.toString(fo.get_name());
                if (foType != null) {
                    foValue = 0;
                    // numeric part of the name starts at its first digit
                    String nF = "";
                    int len = foType.length();
                    for (int i = 0; i < len; i++) {
                        char ch = foType.charAt(i);
                        if (Character.isDigit(ch)) {
                            nF = foType.substring(i, foType.length());
                            break;
                        }
                    }

                    // A name with no digit leaves nF empty, and a tail such as "3a" is not a whole
                    // number; both fail to parse, so foValue stays 0 and the method returns 1.
                    try {
                        foValue = Integer.parseInt(nF);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    foValue = foValue + 1;
                    newFOValue = foValue + "";
                }
            }
        } catch (Throwable e) {}
        // Any error is swallowed here and whatever foValue held at that point is returned.
        return foValue;
    }

    /**
     * Next name in a per-prefix sequence; e.g. if the area already holds O1 and O4, getLastFoId
     * returns 5 and the name is "O5".
     */
    public String getFloorObjectNameForOthers(String areaInfo) {
        int foValue = this.getLastFoId(areaInfo, "O");
        return "O" + foValue;
    }

    public String getFloorObjectNameForUnknown(String areaInfo) {
        int foValue = this.getLastFoId(areaInfo, "U");
        return "U" + foValue;
    }

    public String getFloorObjectNameForRM(String areaInfo) {
        int foValue = this.getLastFoId(areaInfo, "R/M");
        return "R/M" + foValue;
    }

    /**
     * Adds a rescue mat, other or unknown equipment item to the area's floor plan: one FLOOROBJECT
     * row plus its property rows. No dry log or dehus row is written here. Errors from the insert
     * or the property block are printed and swallowed, so a floor object can exist without its
     * properties.
     */
    public void saveOtherEquipment(EquipmentMaster mtEquip, String areaInfo,
            String deviceType, Object oeObject) {
    	String newFOName = null;
        ContentValues value = new ContentValues();
        String guid = StringUtil.getGuid();
        value.put("UniqueId", guid);
        MtOtherEquipments mtOtherEquipments = null;
        // Looked up here and used at the end to decide whether StartedAt is filled in.
        String dryChamberId = GenericDAO.getDryingChamberGuidByAreaId(areaInfo);

        // Chooses the name by code, ignoring case: the rescue mat codes get R/M n, the other codes
        // get O n, "unknown" or an empty code gets U n, and any other code takes the
        // EquipmentMaster's entityParentName().
        if ("RSCM".equalsIgnoreCase(deviceType) || "RM".equalsIgnoreCase(deviceType) || "RESCUEMAT".equalsIgnoreCase(deviceType)) {
            newFOName = getFloorObjectNameForRM(areaInfo);
            value.put("Name", newFOName);
        } else if ("OTH".equalsIgnoreCase(deviceType) || "EQP".equalsIgnoreCase(deviceType) || "OTHER".equalsIgnoreCase(deviceType)) {
            newFOName = getFloorObjectNameForOthers(areaInfo);
            // For the other codes, oeObject must be an MtOtherEquipments or null; any other type
            // throws ClassCastException out of this method, since this line is outside the try.
            mtOtherEquipments = (MtOtherEquipments) oeObject;
            value.put("Name", newFOName);
        } else if ("unknown".equalsIgnoreCase(deviceType)) {
            newFOName = getFloorObjectNameForUnknown(areaInfo);
            value.put("Name", newFOName);
        } else if (StringUtil.isEmpty(deviceType)) {
            newFOName = getFloorObjectNameForUnknown(areaInfo);
            value.put("Name", newFOName);
        } else {
        	value.put("Name", mtEquip.entityParentName());
        }

        if (mtOtherEquipments != null) {
            value.put("Description", "");
        } else {
            value.put("Description", "");
        }

        // Base position is the area's stored left and top values; the shift below depends on the
        // code.
        FloorObject fos = GenericDAO.getLeftAndTop(areaInfo);
        int foActualValue = 0;
        int leftValue = 0, topValue = 0;
        double offset = 0;

        // Only "RSCM" gets the rescue mat index and a downward offset of 4; "RM" and "RESCUEMAT"
        // fall through to the last branch and sit at the base position with no shift.
        if ("RSCM".equalsIgnoreCase(deviceType)) {
            foActualValue = getFloorObjectIndexForRM(areaInfo);
            offset = 4;
        } else {
            if ("OTH".equalsIgnoreCase(deviceType) || "EQP".equalsIgnoreCase(deviceType) || "OTHER".equalsIgnoreCase(deviceType)) {
                foActualValue = GenericDAO.getLastIndexForOthers(areaInfo);
                offset = -3;
            } else if ("unknown".equalsIgnoreCase(deviceType)) {
                foActualValue = GenericDAO.getLastIndexForUnknown(areaInfo);
                offset = -3;
            } else if (StringUtil.isEmpty(deviceType)) {
                foActualValue = GenericDAO.getLastIndexForUnknown(areaInfo);
                offset = -3;
            } else {
                offset = 0;
                foActualValue = 0;
            }
        }
        // Worked example: left "100", top "50", index 3, offset -3 gives factor 3.3, left
        // (int)(100 + 3.3) = 103 and top (int)(50 + 3.3 - 3) = 50. If the left value is missing or
        // fails to parse, both stay 0; if only the top fails, left keeps the base value with no
        // shift and top is 0.
        try {
            leftValue = (int) Double.parseDouble(fos.get_leftValue());
            try {
                double top = Double.parseDouble(fos.get_topValue());
                double factor = 1.1D * foActualValue;
                // The compound assignment converts the double sum back to int, so the fraction is
                // dropped after adding.
                leftValue += factor;
                topValue = (int) ((int) top + factor + offset);
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }

        value.put("LeftValue", leftValue + "");
        value.put("TopValue", topValue + "");

        value.put("Width", "0");
        value.put("Height", "0");
        value.put("Type", "Equipment");
        value.put("ParentId", areaInfo);
        value.put("FloorId", this.areaParentId());
        value.put("Length", "0");
        value.put("Active", "1");
        value.put("DIRTY", 1);
        value.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        value.put("CREATION_DT", StringUtil.getUTCTime2());

        // The name comes from value; the other columns are passed directly, with the area as
        // parent and the area's ParentId as floor id.
        try {
            CustomSQLHelper.insertRowToFloorObject(guid,
                    (String) value.get("Name"), "",
                    leftValue + "", topValue + "", "0", "0", "Equipment",
                    areaInfo, this.areaParentId(), "0", "1", "1", StringUtil.getUTCTime2(), "", SupervisorInfo.supervisor_id, "");
            long timeStamp_endDT = 0L;
            HashMap<String, String> foProps = new HashMap<String, String>();

            // RSCM, RM and RESCUEMAT map to RESCUEMAT. OTH, EQP and OTHER map to OTHER with
            // OtherType and SubType. Unknown or empty maps to UNKNOWN. Any other code gets no
            // EquipmentType property.
            if (!"RSCM".equalsIgnoreCase(deviceType) && !"RM".equalsIgnoreCase(deviceType) && !"RESCUEMAT".equalsIgnoreCase(deviceType)) {
                // Only "Unknown" or empty codes get the UNKNOWN type here; other unrecognised
                // codes fall through with no EquipmentType or SubType property.
                if (!"OTH".equalsIgnoreCase(deviceType) && !"EQP".equalsIgnoreCase(deviceType) && !"OTHER".equalsIgnoreCase(deviceType)) {
                    if ("Unknown".equalsIgnoreCase(deviceType) || StringUtil.isEmpty(deviceType)) {
                        foProps.put("EquipmentType", "UNKNOWN");
                        foProps.put("SubType", "");
                    }
                } else {
                    try {
                        foProps.put("EquipmentType", "OTHER");
                        if (mtOtherEquipments != null) {
                            foProps.put("OtherType", mtOtherEquipments.get_equipType());
                            foProps.put("SubType", mtOtherEquipments.get_equipNm());
                        } else {
                            // With no MtOtherEquipments, OtherType comes from the master's
                            // category name and SubType from the master, or else from the stored
                            // SubType property found under the area's ParentId, or else "".
                            foProps.put("OtherType", StringUtil.toString(mtEquip._entityCatName));
                            if (!StringUtil.isEmpty(mtEquip.getSubType())) {
                                foProps.put("SubType", mtEquip.getSubType());
                            } else {
                                FloorObjectProperties fp = GenericDAO.getFloorObjectProperty(this.areaParentId(), "SubType");
                                if (fp == null) {
                                    foProps.put("SubType", "");
                                } else {
                                    String s = StringUtil.toString(fp.get_propertyValue());
                                    if (!StringUtil.isEmpty(s)) {
                                        foProps.put("SubType", s);
                                    } else {
                                        foProps.put("SubType", "");
                                    }
                                    fp = null;
                                    s = null;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                foProps.put("EquipmentType", "RESCUEMAT");
            }

            // For unknown or empty codes with a barcode, the label is the equipment name stored
            // for that barcode, falling back to the master's name when the lookup gives nothing;
            // other codes use the master's name directly.
            if ("unknown".equalsIgnoreCase(deviceType) || StringUtil.isEmpty(deviceType)) {
                if (!StringUtil.isEmpty(mtEquip.barCode())) {
                    String eqLabel = GenericDAO.getEqpName(mtEquip.barCode());
                    if (!StringUtil.isEmpty(eqLabel)) {
                        foProps.put("Label", eqLabel);
                    } else {
                        foProps.put("Label", mtEquip.equipName());
                    }
                } else {
                    foProps.put("Label", mtEquip.equipName());
                }
            } else {
                foProps.put("Label", mtEquip.equipName());
            }

            foProps.put("Barcode", mtEquip.barCode());
            Calendar cal = Calendar.getInstance();
            timeStamp_endDT = cal.getTimeInMillis();
            cal = null;
            String startDTs = StringUtil.formatDateSlashFormatted(new Date(timeStamp_endDT));
            // StartedAt is today's date in slash form unless the loss or this area's drying
            // chamber is already dried out, in which case it is left empty; StoppedAt always
            // starts empty.
            if (GenericDAO.isLossDriedOut() || GenericDAO.isChamberDriedOut(dryChamberId)) {
                foProps.put("StartedAt", "");
            } else {
                foProps.put("StartedAt", startDTs);
            }

            foProps.put("StoppedAt", "");
            // Property rows are keyed by the new floor object's GUID and the area's ParentId.
            makeEntryToFloorObjectProps(guid, this.areaParentId(), foProps);

            foProps = null;
            value = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Caches label, barcode, manufacturer id and model number from the master so makeEntryToDehus
     * can use them, then creates a new floor object through the seven-argument overload. The
     * cached values stay on the instance for later calls.
     */
    public int saveRecord(String parentId, EquipmentMaster mtEquip, String mtEquipId, Object meObject,
            String equipType, float posLeft, float posTop, String prefix) {
        _eqLabel = mtEquip.equipName();
        _eqBarcode = mtEquip.barCode();
        manuId = mtEquip.getManuId();
        modelNumber = mtEquip.getModelNum();
        return saveRecord(parentId,mtEquipId, meObject,  equipType, posLeft, posTop,  prefix) ;   
     }

    /**
     * Sets only the barcode, so label, manufacturer id and model number keep whatever an earlier
     * call left; the floor object with uniqueId must already exist, because the called overload
     * renames it and does not create it. The number it computes is discarded.
     */
    public void saveRecordFromDcAddArea (String parentId, String dryChamberId, String mtEquipId, Object meObject,
            String equipType, float posLeft, float posTop, String prefix, String uniqueId, String barcode)
    {
        _eqBarcode = barcode;
        this.saveRecord(parentId, dryChamberId, mtEquipId, meObject, equipType, posTop, posLeft, prefix, uniqueId);
    }

    /**
     * Numbers and records equipment whose floor object already exists under uniqueId: writes the
     * dry log and dehus rows and renames that object to prefix plus number. Returns the new number
     * even when a step fails.
     */
    public int saveRecord (String parentId, String dryChamberId, String mtEquipId, Object meObject,
            String equipType, float posLeft, float posTop, String prefix, String uniqueId)
    {
        int lastInsertedId = 0;

       // An empty prefix is derived from the code: DEHU or DEHUMIDIFIER give D, DESC or DESICCANT
       // give C, ASCR gives S, AIRMOVER or AMVR give A, RSCM or RM give R/M, anything else gives
       // O.
       if (StringUtil.isEmpty(prefix)) {
            if ("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)
                    || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType)) {
                if ("DEHU".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)) {
                    prefix = "D";
                } else {
                    prefix = "C";
                }
            } else if ("ASCR".equalsIgnoreCase(equipType)) {
                prefix = "S";
            } else if ("AIRMOVER".equalsIgnoreCase(equipType)
                    || "AMVR".equalsIgnoreCase(equipType)) {
                prefix = "A";
            } else if ("RSCM".equalsIgnoreCase(equipType) || "RM".equalsIgnoreCase(equipType)) {
                prefix = "R/M";
            } else {
                prefix = "O";
            }
        }

        // Dehumidifier and desiccant numbers continue from the last id stored under mtEquipId and
        // this prefix; every other code continues from the last scrubber number under mtEquipId,
        // e.g. a stored "4" yields 5.
        if ("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)
                || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType)) {
            lastInsertedId = this.getLastDehuId(mtEquipId, prefix);
            lastInsertedId = lastInsertedId + 1;
        } else {
            String id = GenericDAO.getLastAirScubber(mtEquipId);
            // This parse is outside the try, so a non-numeric or null value from the lookup throws
            // NumberFormatException to the caller and nothing is written.
            lastInsertedId = Integer.parseInt(id);
            lastInsertedId = lastInsertedId + 1;
            id = null;
        }

        // The dry log goes first and throws on failure, so a failed dry log insert also skips the
        // dehus row and the rename. The dry log row gets GUID uniqueId and parent mtEquipId.
        try {
            this.makeEntryToDryLog(prefix + lastInsertedId, uniqueId, equipType, mtEquipId, prefix);
            this.makeEntryToDehus(lastInsertedId, uniqueId, meObject, equipType, prefix);
            // The new name is prefix plus number, e.g. "A5" for an air mover, even though the dry
            // log's LOG_CD for non-dehumidifier codes is "S".
            this.updateFlorrObjectName(uniqueId, prefix + lastInsertedId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (lastInsertedId);
    }

    /**
     * Sets the name, update time and updating user on the floor object with this UNIQUEID; when no
     * row matches, nothing changes.
     */
    private void updateFlorrObjectName (String uniqueId, String name)
    {
        String sql = "UPDATE FLOOROBJECT SET NAME='" + name + "',UPDATE_DT='" + StringUtil.getUTCTime2() + "'," +
                "UPDATE_USER_ID='" + SupervisorInfo.supervisor_id + "' WHERE UNIQUEID=?";
        DBInitializer.getDbHelper().tryExecuteWithArgs(sql, uniqueId);
        sql = null;
    }

    /**
     * Creates a new floor object under parentId for the equipment with a fresh GUID, after writing
     * its dry log and dehus rows, and returns the number used in its name.
     */
    public int saveRecord(String parentId, String mtEquipId, Object meObject,
                          String equipType, float posLeft, float posTop, String prefix) {
        int lastInsertedId = 0;

        if (StringUtil.isEmpty(prefix)) {
            if ("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)
                    || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType)) {
                if ("DEHU".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)) {
                    prefix = "D";
                } else {
                    prefix = "C";
                }
            } else if ("ASCR".equalsIgnoreCase(equipType)) {
                prefix = "S";
            } else if ("AIRMOVER".equalsIgnoreCase(equipType)
                    || "AMVR".equalsIgnoreCase(equipType)) {
                prefix = "A";
            } else if ("RSCM".equalsIgnoreCase(equipType) || "RM".equalsIgnoreCase(equipType)) {
                prefix = "R/M";
            } else {
                prefix = "O";
            }
        }

        // The fresh GUID ties the dry log, dehus and floor object rows together: it is their GUID,
        // parent and UniqueId respectively.
        String uniqueId = StringUtil.getGuid();

        if ("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)
                || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType)) {
            lastInsertedId = this.getLastDehuId(mtEquipId, prefix);
            lastInsertedId = lastInsertedId + 1;
        } else {
            String id = GenericDAO.getLastAirScubber(mtEquipId);
            lastInsertedId = Integer.parseInt(id);
            lastInsertedId = lastInsertedId + 1;
            id = null;
        }

        try {

            // The int overload builds LOG_NM itself: prefix plus number for dehumidifier and
            // desiccant codes, "S" plus number otherwise.
            this.makeEntryToDryLog(lastInsertedId, uniqueId, equipType, mtEquipId, prefix);
            this.makeEntryToDehus(lastInsertedId, uniqueId, meObject, equipType, prefix);
            // Position arguments are passed on, but the writer places the object from the area's
            // stored base position and the number.
            makeEntryToFloorObject(parentId, uniqueId, lastInsertedId,
                    equipType, meObject, posLeft, posTop, prefix);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return (lastInsertedId);
    }

    // This function is used to make entry into FlorrObject table
    public void makeEntryToFloorObject(String parentId, String mtEquipId,
                                       int lastInsertedId, String equipType, Object meObject,
                                       float posLeft, float posTop, String prefix ,EquipmentMaster mtEquip) {
        // Caches label and barcode from the master before writing; the manufacturer id and model
        // number are left as they were.
        _eqLabel = mtEquip.equipName();
        _eqBarcode = mtEquip.barCode();    	
        makeEntryToFloorObject( parentId,  mtEquipId,
                lastInsertedId,  equipType,  meObject,
                posLeft,  posTop,  prefix );
    }


    // This function is used to make entry into FlorrObject table
    void makeEntryToFloorObject(String parentId, String mtEquipId, int lastInsertedId, String equipType, Object meObject,
            float posLeft, float posTop, String prefix) {
        // Writes a dehumidifier or scrubber-type floor object and its properties. The insert is
        // outside the try, so its exceptions reach the caller, while errors in the property block
        // are printed and swallowed.
        String newFOName = "";

        // Base position comes from the parent area's stored left and top values.
        FloorObject fos = GenericDAO.getLeftAndTop(parentId);
        if (StringUtil.isEmpty(prefix)) {
            if ("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)
                    || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType)) {
                if ("DEHU".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)) {
                    prefix = "D";
                } else {
                    prefix = "C";
                }
            } else if ("ASCR".equalsIgnoreCase(equipType)) {
                prefix = "S";
            } else if ("AIRMOVER".equalsIgnoreCase(equipType)
                    || "AMVR".equalsIgnoreCase(equipType)) {
                prefix = "A";
            } else if ("RSCM".equalsIgnoreCase(equipType) || "RM".equalsIgnoreCase(equipType)) {
                prefix = "R/M";
            } else {
                prefix = "O";
            }
        }
        // Top offset by prefix: D gets 0, S gets 6, and everything else, including C, A, O and
        // R/M, gets -2.
        int offsetTop = StringUtil.toString(prefix).startsWith("D") ? 0 : StringUtil.toString(prefix).startsWith("S") ? 6 : -2;

        int leftValue = 0, topValue = 0;
        // Example: left 100, top 50, number 2 gives factor 2.2 and left 102; top is 52 for D, 58
        // for S and 50 for C.
        try {
            leftValue = (int) Double.parseDouble(fos.get_leftValue());
            try {
                double top = Double.parseDouble(fos.get_topValue());
                double factor = 1.1D * lastInsertedId;
                leftValue += factor;
                topValue = (int) ((int) top + factor + offsetTop);
            } catch (Exception e1) {
            }
        } catch (Exception e1) {
        }

        MtEquipments mtEquips;
        String FOName = "";
        LgrHumidity lObject;
        // SubType text: the logger name for dehumidifier and desiccant codes, the equipment name
        // for others, or the stored subtype for the cached barcode when no object is given. A
        // non-null meObject must be LgrHumidity or MtEquipments accordingly, or the cast throws.
        if ("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)
                || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType)) {

            if (meObject != null) {
                lObject = (LgrHumidity) meObject;
                FOName = lObject.get_lgr_nm();
            } else {
                String barCode = equipBarcode();
                FOName = GenericDAO.getMitigationSubType(barCode);
            }

        } else {
            if (meObject != null) {
                mtEquips = (MtEquipments) meObject;
                FOName = mtEquips.get_equipNm();
            } else {
                String barCode = equipBarcode();
                FOName = GenericDAO.getMitigationSubType(barCode);
            }

        }

        ContentValues value = new ContentValues();
        value.put("UniqueId", mtEquipId);
        // Dehumidifier and desiccant objects are named prefix plus number, e.g. "D3"; every other
        // code is named "S" plus number, whatever prefix was passed.
        if ("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)
                || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType))
            newFOName = prefix + lastInsertedId;
        else
            newFOName = "S" + lastInsertedId;
        value.put("Name", newFOName);
        value.put("Description", "");
        value.put("LeftValue", leftValue);
        value.put("TopValue", topValue);
        value.put("Width", "0");
        value.put("Height", "0");
        value.put("Type", "Equipment");
        value.put("ParentId", parentId);
        value.put("FloorId", this.areaParentId());
        value.put("Length", "0");
        value.put("Active", "1");
        value.put("DIRTY", 1);
        value.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        value.put("CREATION_DT", StringUtil.getUTCTime2());

        // The row is keyed by mtEquipId, which the saveRecord path passes as its fresh GUID, and
        // placed under parentId with the area's ParentId as floor.
        CustomSQLHelper.insertRowToFloorObject(mtEquipId,
                newFOName, "",
                leftValue + "", topValue + "", "0", "0", "Equipment", parentId,
                this.areaParentId(), "0", "1", "1", StringUtil.getUTCTime2(), "", SupervisorInfo.supervisor_id, "");
        // Properties mark dehumidifier and desiccant codes as DEHUMIDIFIER and all others as
        // AIRSCRUBBER, with the cached label and barcode normalised to "" when unset.
        try {
            HashMap<String, String> foProps = new HashMap<String, String>();
            foProps.put("Barcode", equipBarcode());
            if ("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)
                    || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType)) {
                foProps.put("EquipmentType", "DEHUMIDIFIER");
                foProps.put("SubType", StringUtil.toString(FOName));
            } else {
                foProps.put("EquipmentType", "AIRSCRUBBER");
                foProps.put("SubType", StringUtil.toString(FOName));
            }
            foProps.put("Label", equipLabel());

            long timeStamp_endDT = 0L;
            Calendar cal = Calendar.getInstance();
            timeStamp_endDT = cal.getTimeInMillis();
            cal = null;
            String startDTs = StringUtil.formatDateSlashFormatted(new Date(timeStamp_endDT));
            // The drying chamber is looked up from the parent area to decide whether StartedAt is
            // filled in, as in saveOtherEquipment.
            String chamberID = GenericDAO.getDryingChamberGuidByAreaId(parentId);
            if (GenericDAO.isLossDriedOut() || GenericDAO.isChamberDriedOut(chamberID)) {
                foProps.put("StartedAt", "");
            } else {
                foProps.put("StartedAt", startDTs);
            }
            foProps.put("StoppedAt", "");


            makeEntryToFloorObjectProps(mtEquipId, this.areaParentId(), foProps);

            foProps = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes one property row per map entry, with parentId as the floor object's GUID and areaId
     * as floor id. HashMap order is unspecified, so rows are written in no set order, and an
     * exception stops the remaining rows and reaches the caller.
     */
    private void makeEntryToFloorObjectProps(String parentId, String areaId,
            HashMap<String, String> foProps) {
        for (String name : foProps.keySet()) {
            String value = foProps.get(name);
            ContentValues cv = new ContentValues();
            cv.put("ParentId", parentId);
            cv.put("FloorId", areaId);
            cv.put("PropertyName", name);
            cv.put("PropertyValue", value);
            cv.put("Active", "1");
            cv.put("DIRTY", 1);
            cv.put("CREATION_USER_ID",
                    SupervisorInfo.supervisor_id);
            cv.put("CREATION_DT", StringUtil.getUTCTime2());

            CustomSQLHelper.insertRowToFoProps(parentId, areaId, name, value,
                    "1", StringUtil.getUTCTime2(), SupervisorInfo.supervisor_id,
                    "", "", "1");

            name = null;
            value = null;
            cv = null;
        }
    }

    // This function is used to make entry into DryLog table.
    public void makeEntryToDryLog(String lastInsertedId, String mtEquipId, String equipType,
            String parentId, String prefix) {
        // Inserts one dry log row whose name is the given string as is, coded with the prefix for
        // dehumidifier and desiccant codes and "S" otherwise.
        ContentValues userValuesDL = new ContentValues();
        // LOG_ID_NB is the current time in milliseconds, not a sequence value.
        userValuesDL.put("LOG_ID_NB", Calendar.getInstance().getTimeInMillis());
        userValuesDL.put("LOG_NM", lastInsertedId);
        if ("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)
                || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType))
            userValuesDL.put("LOG_CD", prefix);
        else
            userValuesDL.put("LOG_CD", "S");
        userValuesDL.put("GUID_TX", mtEquipId);
        userValuesDL.put("PARENT_ID_TX", parentId);
        userValuesDL.put("ACTIVE", "1");
        userValuesDL.put("CREATION_DT", FloorPlanUtils.getCurrentDate());
        userValuesDL.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);

        DBHelper dbh = DBInitializer.getDbHelper();
        try {
            // A false result becomes an IllegalStateException, and every throwable is rethrown as
            // RuntimeException, so callers see the failure and saveRecord skips its later steps.
            if (!CustomSQLHelper.insertRowsToDryLogTable(userValuesDL))
                throw new IllegalStateException("No dry log row for " + mtEquipId);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            dbh = null;
        }

    }

    /**
     * Same as the string overload, but derives the name from the number; e.g. number 3 gives "C3"
     * for a desiccant with prefix C and "S3" for an air mover.
     */
    public void makeEntryToDryLog(int lastInsertedId, String mtEquipId, String equipType,
            String parentId, String prefix) {
        String newFOName = "";
        if ("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)
                || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType))
            newFOName = prefix + lastInsertedId;
        else
            newFOName = "S" + lastInsertedId;
        ContentValues userValuesDL = new ContentValues();
        userValuesDL.put("LOG_ID_NB", Calendar.getInstance().getTimeInMillis());
        userValuesDL.put("LOG_NM", newFOName);
        if ("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)
                || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType))
            userValuesDL.put("LOG_CD", prefix);
        else
            userValuesDL.put("LOG_CD", "S");
        userValuesDL.put("GUID_TX", mtEquipId);
        userValuesDL.put("PARENT_ID_TX", parentId);
        userValuesDL.put("ACTIVE", "1");
        userValuesDL.put("CREATION_DT", FloorPlanUtils.getCurrentDate());
        userValuesDL.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);

        DBHelper dbh = DBInitializer.getDbHelper();
        try {
            if (!CustomSQLHelper.insertRowsToDryLogTable(userValuesDL))
                throw new IllegalStateException("No dry log row for " + mtEquipId);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            dbh = null;
        }

    }

    /**
     * Sets the barcode before writing the dehus row, so the barcode, QS model lookup and LGR
     * factor below use it.
     */
    public void makeEntryToDehusWithBarCode (int lastInsertedId, String mtEquipId, Object meObject,
            String equipType, String prefix, String barcode)
    {
       _eqBarcode = barcode;
       makeEntryToDehus(lastInsertedId, mtEquipId, meObject,equipType, prefix);
    }

    // This function is used to make entry into dehus table.
    public void makeEntryToDehus(int lastInsertedId, String mtEquipId, Object meObject,
            String equipType, String prefix) {
        // Inserts one dehus row whose parent is mtEquipId and whose own GUID is new. Name,
        // readings and LGR value come from meObject when given, otherwise from the cached
        // manufacturer and model or the barcode lookups. Insert errors are printed and swallowed,
        // so callers cannot tell if the row was written.
        LgrHumidity lObject;
        MtEquipments mtEquips;
        GenericDAO.getAirScubbersType();
        String localLgrHumId = StringUtil.getGuid();
        // For dehumidifier and desiccant codes meObject must be LgrHumidity, otherwise
        // MtEquipments; a null meObject leaves both null and the fallbacks below apply.
        if (meObject != null) {
            if ("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)
                    || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType)) {
                lObject = (LgrHumidity) meObject;
                mtEquips = null;
            } else {
                mtEquips = (MtEquipments) meObject;
                lObject = null;
            }
        } else {
            mtEquips = null;
            lObject = null;
        }
        ContentValues dehuValues = new ContentValues();
        dehuValues.put("GUID_TX", localLgrHumId);
        dehuValues.put("PARENT_ID_TX", mtEquipId);

        if ("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)
                || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType)) {
            // Dehumidifier and desiccant rows take the prefix as TYPE; the name falls back from
            // the logger name to the QS model name for the cached manufacturer and model, then to
            // the stored subtype for the barcode.
            dehuValues.put("TYPE", prefix);

            if (lObject != null) {
                dehuValues.put("NAME", lObject.get_lgr_nm());
            } else {
                if (!StringUtil.isEmpty(manuId) && !StringUtil.isEmpty(modelNumber)) {
                    dehuValues.put("NAME", GenericDAO.getNameFromQsEqpModel(manuId, modelNumber));
                } else {
                    String equipBarcode = equipBarcode();
                    dehuValues.put("NAME", GenericDAO.getMitigationSubType(equipBarcode));
                }
            }

        } else {
            // All other codes are typed "S", with the same name fallback order using the equipment
            // name first.
            dehuValues.put("TYPE", "S");
            if (mtEquips != null) {
                dehuValues.put("NAME", mtEquips.get_equipNm());
            } else if (!StringUtil.isEmpty(manuId) && !StringUtil.isEmpty(modelNumber)) {
                dehuValues.put("NAME", GenericDAO.getNameFromQsEqpModel(manuId, modelNumber));
            } else {
                dehuValues.put("NAME", GenericDAO.getMitigationSubType(equipBarcode()));
            }
        }
        dehuValues.put("NOTE", "");

        // Readings and ids are copied from the object when present; without one they default to
        // "0".
        if ("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)
                || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType)) {
            if (lObject != null) {
                dehuValues.put("LGR_VALUE", lObject.get_ahm_nb());
                dehuValues.put("DEHU_ID", lObject.get_lgr_hum_id_nb());
                dehuValues.put("START_DEHU_READING", lObject.get_temp1());
                dehuValues.put("END_DEHU_READING", lObject.get_temp2());
            } else {
                dehuValues.put("LGR_VALUE", "0");
                dehuValues.put("DEHU_ID", "0");
                dehuValues.put("START_DEHU_READING", "0");
                dehuValues.put("END_DEHU_READING", "0");
            }
            dehuValues.put("ACTIVE", "1");
        } else {
            if (mtEquips != null) {
                dehuValues.put("LGR_VALUE", mtEquips.get_equipNb());
                dehuValues.put("DEHU_ID", mtEquips.get_equipId());
                dehuValues.put("START_DEHU_READING", mtEquips.get_temp1());
                dehuValues.put("END_DEHU_READING", mtEquips.get_temp2());
            } else {
                dehuValues.put("LGR_VALUE", "0");
                dehuValues.put("DEHU_ID", "0");
                dehuValues.put("START_DEHU_READING", "0");
                dehuValues.put("END_DEHU_READING", "0");
            }
            dehuValues.put("ACTIVE", "1");
        }
        dehuValues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        dehuValues.put("CREATION_DT", StringUtil.getUTCTime2());
        // With a barcode, the QS model and manufacturer come from the cached fields when both are
        // set, otherwise from the barcode lookup.
        if (!StringUtil.isEmpty(_eqBarcode)) {
            dehuValues.put("BARCODE", _eqBarcode);

            String[] arr = null;
            // The array order is model first, manufacturer second, matching what the check and
            // columns below expect.
            if (!StringUtil.isEmpty(manuId) && !StringUtil.isEmpty(modelNumber)) {
                arr = new String[] { modelNumber, manuId };
            } else {
                arr = GenericDAO.getQsModelAndNumber(_eqBarcode);
            }

            // The pair is used only when both parts are non-empty, the model is at most 10
            // characters and the manufacturer at most 2; otherwise the row keeps its earlier LGR
            // value and has no QS columns.
            if (arr != null && arr.length == 2 && !StringUtil.isEmpty(arr[0])
                    && !StringUtil.isEmpty(arr[1])
                    && arr[0].length() <= 10 && arr[1].length() <= 2) {

                dehuValues.put("QSModelNumber", arr[0]);
                dehuValues.put("QSManufacturerId", arr[1]);
                int lgrValue = 0;
                // With a valid pair, LGR_VALUE is replaced by the model's factor, looked up as
                // "LGR" for dehumidifiers and "DESC" for desiccants; any other code gets 0,
                // overwriting the value copied from the object.
                if ("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)) {
                    lgrValue = GenericDAO.getLgrFactorsFromQsModel(arr[0], arr[1], "LGR", _eqBarcode);
                } else if ("DESICCANT".equalsIgnoreCase(equipType) || "DESC".equalsIgnoreCase(equipType)) {
                    lgrValue = GenericDAO.getLgrFactorsFromQsModel(arr[0], arr[1], "DESC", _eqBarcode);

                }

                dehuValues.put("LGR_VALUE", lgrValue);
                dehuValues.put("DEHU_ID", "0");
            }
        }

        dehuValues.put("LABEL", "");

        DBHelper dbh = DBInitializer.getDbHelper();
        try {
            // Keys never put, such as BARCODE without a barcode or the QS columns without a valid
            // pair, read back as null through getAsString.
            CustomSQLHelper.insertRowsToDehusTab(localLgrHumId, mtEquipId,
                    dehuValues.getAsString("TYPE"),
                    dehuValues.getAsString("NAME"), "",
                    dehuValues.getAsString("LGR_VALUE"),
                    dehuValues.getAsString("START_DEHU_READING"),
                    dehuValues.getAsString("END_DEHU_READING"),
                    dehuValues.getAsString("DEHU_ID"),
                    dehuValues.getAsString("BARCODE"),
                    dehuValues.getAsString("LABEL"),
                    StringUtil.getUTCTime2(), SupervisorInfo.supervisor_id,
                    dehuValues.getAsString("QSModelNumber"),
                    dehuValues.getAsString("QSManufacturerId"));

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            dbh = null;
        }

    }

    /**
     * Writes an air mover floor object named "A" plus the next number in the area, placed from the
     * area's base position and floor object index, then its properties. If the insert fails or
     * throws, the method returns without writing properties.
     */
    public void makeEntryToFloorObject(String areaInfo, String mtEquipId,
            EquipmentMaster _equip, float posLeft, float posTop) {

        FloorObject fos = GenericDAO.getLeftAndTop(areaInfo);
        // Example: base left 100, top 50 and index 4 give factor 4.4, left 104 and top (int)(50 +
        // 4.4 + 2) = 56.
        int foActualValue = FloorPlanUtils.getFloorObjectIndex(areaInfo);
        int leftValue = 0, topValue = 0;

        try {
            leftValue = (int) Double.parseDouble(fos.get_leftValue());
            try {
                double top = Double.parseDouble(fos.get_topValue());
                double factor = 1.1D * foActualValue;
                leftValue += factor;
                topValue = (int) ((int) top + factor + 2);
            } catch (Exception e1) {
            }
        } catch (Exception e1) {
        }

        ContentValues value = new ContentValues();

        // The floor object's key is a fresh GUID, which the property rows below also use as their
        // parent.
        String uniqueId = StringUtil.getGuid();
        {
            try {

                DBHelper dbh = DBInitializer.getDbHelper();

                String[] values = {
                        uniqueId,
                        getFloorObjectName(areaInfo),
                        leftValue + "",
                        topValue + "",
                        "0",
                        "0",
                        "Equipment",
                        areaInfo,
                        this.areaParentId(),
                        "0",
                        "1",
                        SupervisorInfo.supervisor_id,
                        StringUtil.getUTCTime2(),
                        "1" };
                // INSERT OR REPLACE overwrites a row with the same UNIQUEID instead of failing;
                // the values follow the column order, with DIRTY last as "1".
                if (!dbh.insertWithArgs(
                        "INSERT OR REPLACE INTO FLOOROBJECT(UNIQUEID,NAME,LEFTVALUE,TOPVALUE,WIDTH,HEIGHT,TYPE,PARENTID,FLOORID,LENGTH,ACTIVE,CREATION_USER_ID,CREATION_DT,DIRTY) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        values))
                    return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // Air mover properties include its category as AirMoverType besides barcode, type, label
        // and start and stop dates.
        HashMap<String, String> foProps = new HashMap<String, String>();
        foProps.put("Barcode", _equip.barCode());
        foProps.put("AirMoverType", _equip.entityCatName());
        foProps.put("EquipmentType", "AIRMOVER");
        foProps.put("Label", _equip.equipName());

        long timeStamp_endDT = 0L;
        Calendar cal = Calendar.getInstance();
        timeStamp_endDT = cal.getTimeInMillis();
        cal = null;
        String startDTs = StringUtil.formatDateSlashFormatted(new Date(timeStamp_endDT));
        String chamberID = GenericDAO.getDryingChamberGuidByAreaId(areaInfo);
        if (GenericDAO.isLossDriedOut() || GenericDAO.isChamberDriedOut(chamberID)) {
            foProps.put("StartedAt", "");
        } else {
            foProps.put("StartedAt", startDTs);
        }
        foProps.put("StoppedAt", "");

        makeEntryToFloorObjectPropsForAm(uniqueId, this.areaParentId(),
                foProps, areaInfo);

        foProps = null;
        value = null;

    }

    /**
     * Like makeEntryToFloorObjectProps, but each row's insert errors are swallowed, so one failing
     * property does not stop the rest.
     */
    private void makeEntryToFloorObjectPropsForAm(String parentId,
            String areaParentId, HashMap<String, String> foProps, String areaInfo) {
        for (String name : foProps.keySet()) {
            String value = foProps.get(name);
            ContentValues cv = new ContentValues();
            cv.put("PARENTID", parentId);
            cv.put("FLOORID", areaParentId);
            cv.put("PROPERTYNAME", name);
            cv.put("PROPERTYVALUE", value);
            cv.put("ACTIVE", "1");
            cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            cv.put("CREATION_DT", StringUtil.getUTCTime2());
            cv.put("DIRTY", 1);

            try {
                CustomSQLHelper.insertRowToFoProps(parentId, areaParentId,
                        name, value, "1", StringUtil.getUTCTime2(), SupervisorInfo.supervisor_id, "", "", "1");
            } catch (Throwable e) {
            } finally {
                cv = null;
            }

        }
    }

    /**
     * Parses the last stored dehumidifier number for this parent and prefix; a null or non-numeric
     * value throws NumberFormatException, which is caught and gives 0, so the next number starts
     * at 1.
     */
    public int getLastDehuId (String parentId, String equipType)
    {
        int retId = 0;
        String temp = "";

        try
        {
            temp = GenericDAO.getLastDehuId(parentId, equipType);
            retId = Integer.parseInt(temp);
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
            retId = 0;
        } finally
        {
            temp = null;
        }

        return retId;
    }

    /**
     * Returns one more than the highest number found in active equipment names under this area
     * that contain the prefix text; e.g. names R/M2 and R/M7 give 8. Query errors are swallowed,
     * which leaves the result at 1.
     */
    public int getLastFoId(String areaGuid, String equipType) {
        int lastFOValue = 0;
        // SQLite's two-argument trim strips any of the listed characters from both ends, so for
        // "R/M" it removes R, / and M; the cast then reads the remaining digits.
        String sql = "SELECT MAX(Abs(CAST(trim(NAME,?) as integer))) FROM FLOOROBJECT "
                + "WHERE PARENTID = ? AND UPPER(TYPE) = 'EQUIPMENT' AND NAME LIKE ? AND (IFNULL(ACTIVE,'1')='1' " +
                "OR UPPER(ACTIVE)='TRUE')";
        // The LIKE pattern matches the prefix anywhere in the name, not only at its start.
        String[] params = { equipType, areaGuid, "%" + equipType + "%" };

        DBHelper dbHelper = null;
        Cursor cursor = null;
        try {
            dbHelper = DBInitializer.getDbHelper();
            cursor = dbHelper.getWritableDatabase().rawQuery(sql, params);
            if (cursor.moveToNext()) {
                lastFOValue = cursor.getInt(0);
            }
        } catch (Throwable e) {
        } finally {
            dbHelper = null;
        }
        GenericDAO.closeCursor(cursor);
        return lastFOValue + 1;
    }

    /**
     * Next air mover name in the area given as PARENTID: "A" plus one more than the highest number
     * after stripping A; e.g. A1 and A3 give "A4", and a failed query gives "A1".
     */
    public static String getFloorObjectName(String areaParentId) {

        int lastFOValue = 0;
        String sql = "SELECT MAX(Abs(CAST(trim(NAME,'A') as integer))) FROM FLOOROBJECT "
                + "WHERE PARENTID = ? AND UPPER(TYPE) = 'EQUIPMENT' AND NAME LIKE ? AND NAME NOT LIKE ? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        // Names starting with "AWA" are excluded, so their digits do not advance the air mover
        // sequence.
        String[] params = { areaParentId, "A%", "AWA%" };
        DBHelper dbHelper = null;
        Cursor cursor = null;
        try {
            dbHelper = DBInitializer.getDbHelper();
            cursor = dbHelper.getWritableDatabase().rawQuery(sql, params);
            if (cursor.moveToNext()) {
                lastFOValue = cursor.getInt(0);
            }
        } catch (Throwable e) {
        } finally {
            dbHelper = null;
        }
        GenericDAO.closeCursor(cursor);
        return "A" + (lastFOValue + 1);
    }


}
