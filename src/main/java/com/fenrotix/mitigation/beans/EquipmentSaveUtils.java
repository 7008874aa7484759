/*
 * Writes equipment placed in a drying area into the local database. Each piece of equipment gets a
 * FLOOROBJECT row for its map marker and one properties row per key. Dehumidifiers, desiccants and
 * air scrubbers also get a DRY_LOG row and a DEHUS row. Names are a letter code plus the next free
 * number among the area's active equipment rows. The instance fields _eqLabel, _eqBarcode, manuId
 * and modelNumber are filled by the entry points that take an EquipmentMaster or a barcode, then
 * read by the inner insert methods, so they must be set before those run. Markers are offset from
 * the area's left/top by index × 1.1 plus a per-kind pixel shift.
 */
package com.fenrotix.mitigation.beans;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.floorplan.FloorPlanUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds per-save state across calls. With the no-argument constructor, _areInfo stays null, so
 * every FloorId column is written as "".
 */
public class EquipmentSaveUtils{
	
	/**
	 * Label source for the Label property via equipLabel(). It is set only by the saveRecord and
	 * makeEntryToFloorObject overloads that take an EquipmentMaster, and it keeps its value for
	 * later calls on the same instance.
	 */
	private  String _eqLabel;
	/**
	 * Barcode used by equipBarcode() and by makeEntryToDehus. Four entry points overwrite it
	 * before delegating.
	 */
	private  String _eqBarcode;
	private Activity _activity;
	/**
	 * Together with modelNumber, set only by saveRecord(..., EquipmentMaster, ...). When both are
	 * non-empty, makeEntryToDehus uses them for NAME and the QS columns instead of barcode
	 * lookups.
	 */
	private String manuId;
	private String modelNumber;
	/**
	 * Source of the floor id written as FloorId on every floor object and property row.
	 */
	private DryArea _areInfo ;
	

	public EquipmentSaveUtils(){
	}
	
	public EquipmentSaveUtils(Activity activity,DryArea areInfo){
		_activity = activity;
		_areInfo = areInfo;
		
	}

	private Activity parent(){
		return _activity;
	}
	
	private DryArea areaInfo(){
		return _areInfo;
	}
	
	/**
	 * Falls back to "" when no area was supplied, so rows get an empty FloorId rather than a null
	 * one.
	 */
	private String areaParentId(){
		if(areaInfo()!=null){
			return areaInfo().ParentId();
		}
		return "";
	}
	
	
	/**
	 * Normalises an unset label to "", so the Label property is never stored as null from this
	 * path.
	 */
	private String equipLabel(){
		if(StringUtil.isEmpty(_eqLabel))
			return "";
		return _eqLabel;
		
	}
	
	/**
	 * Same normalisation for the barcode, which is used as a property value and as a subtype
	 * lookup key.
	 */
	private String equipBarcode(){
		if(StringUtil.isEmpty(_eqBarcode))
			return "";
		return _eqBarcode;
		
	}
	
	/** Next index after the number in the name of the last 'R/M' floor object. */
	private int getFloorObjectIndexForRM(String areaId) {
		// Starts at 1, which is the result when the area has no R/M object or its name yields no
		// parseable number.
		int MAX_ID = 1;
		FloorObject foInfo2 = GenericDAO.getLastFloorObjectRM(areaId);
		
		if (foInfo2 != null) {
			String name = StringUtil.toString(foInfo2.get_name());
			if (name != null) {
				try {
					String digits = "";
					// Keeps everything from the first digit to the end of the name, e.g. "R/M12"
					// gives "12", so the method returns 13.
					for (int i = 0, length = name.length(); i < length; i++) {
						if (Character.isDigit(name.charAt(i))) {
							digits = name.substring(i, name.length());
							break;
						}
					}

					int val = 0;
					// A tail that is not purely digits, e.g. "R/M1a", or an empty string fails to
					// parse; val stays 0 and the result is 1.
					try {
						val = Integer.parseInt(digits);
					} catch (Exception e) {
						e.printStackTrace();
					}

					MAX_ID = ++val;
					String.valueOf(MAX_ID);
				} catch (Throwable t) {
				}
			}
		}
			
		return MAX_ID;
	}
	
	/**
	 * Inserts a floor object and its properties for rescue-mat, other, unknown or untyped
	 * equipment in area unqueId, under a fresh GUID that becomes the properties' ParentId. Nothing
	 * is returned, and failures after the name lookup are printed, not thrown.
	 */
	public void saveOtherEquipment(EquipmentMaster tobeSaved,String unqueId,String equipType,Object entityType){
		ContentValues cvDemo = new ContentValues();
		String uniqueId = StringUtil.getGuid();
		cvDemo.put("UniqueId", uniqueId);

		String floorObjectName = "Other";
		
		MtOtherEquipments mtOThEqpsInfo=null;
		// Looked up before the insert. It is needed only later, to decide whether StartedAt is
		// filled.
		String chamberId= GenericDAO.getDryingChamberGuidByAreaId(unqueId);
		// For RSCM/RM/RESCUEMAT the name comes from getLastFoId with code "R/M", e.g. existing
		// "R/M2" gives "R/M3".
		if("RSCM".equalsIgnoreCase(equipType) || "RM".equalsIgnoreCase(equipType) || "RESCUEMAT".equalsIgnoreCase(equipType)){
			floorObjectName = getFloorObjectNameForRM(unqueId);
			cvDemo.put("Name",  floorObjectName);	
		} else if("OTH".equalsIgnoreCase(equipType) || "EQP".equalsIgnoreCase(equipType) || "OTHER".equalsIgnoreCase(equipType)){
			floorObjectName = getFloorObjectNameForOthers(unqueId);
			cvDemo.put("Name",  floorObjectName);	
			// For the other-equipment codes, entityType must be null or an MtOtherEquipments. Any
			// other class fails this cast before the try below.
			mtOThEqpsInfo = (MtOtherEquipments) entityType;
		}else if("unknown".equalsIgnoreCase(equipType)){
			floorObjectName = getFloorObjectNameForUnknown(unqueId);
			cvDemo.put("Name",  floorObjectName);	
		}else if(StringUtil.isEmpty(equipType)){
			floorObjectName = getFloorObjectNameForUnknown(unqueId);
			cvDemo.put("Name",  floorObjectName);	
		}else{
			// Any unlisted type code keeps the name supplied by tobeSaved.entityParentName().
			floorObjectName = tobeSaved.entityParentName();
			cvDemo.put("Name",  floorObjectName);	
		}
		
		
		
		
		cvDemo.put("Description", "");
		
		// The area's own left/top anchor the new marker. If this is null, the parse below throws,
		// and the position stays at 0,0.
		FloorObject foInfo=GenericDAO.getLeftAndTop(unqueId);
		int lastIndexValue = 0;
		int pixelDiff = 0;
			// Only "RSCM" gets an index and a +4 shift here; "RM" and "RESCUEMAT" keep index 0 and
			// shift 0 despite sharing the R/M name. Unlisted types also get 0/0.
			if("RSCM".equalsIgnoreCase(equipType)){
				pixelDiff = 4;
				lastIndexValue = getFloorObjectIndexForRM (unqueId);
			}else if("OTH".equalsIgnoreCase(equipType) || "EQP".equalsIgnoreCase(equipType) || "OTHER".equalsIgnoreCase(equipType)){
				pixelDiff = -3;
				lastIndexValue = GenericDAO.getLastIndexForOthers(unqueId);
			}else if("unknown".equalsIgnoreCase(equipType)){
				lastIndexValue = GenericDAO.getLastIndexForUnknown(unqueId);
				pixelDiff = -3;
			}else if(StringUtil.isEmpty(equipType)){
				lastIndexValue = GenericDAO.getLastIndexForUnknown(unqueId);
				pixelDiff = -3;
			}
			
		int LEFT_VALUE = 0;
		int TOP_VALUE = 0;
		// Example: left "100.0", top "50.0", type OTHER with last index 3 gives left (int)(100 +
		// 3.3) = 103 and top (int)(50 + 3.3 - 3) = 50. If only the top fails to parse, LEFT_VALUE
		// keeps the unshifted left.
		try{
			LEFT_VALUE = (int) Double.parseDouble(foInfo.get_leftValue());
			TOP_VALUE = (int) Double.parseDouble(foInfo.get_topValue());
			LEFT_VALUE = (int) (LEFT_VALUE + (lastIndexValue * 1.1));
			TOP_VALUE = (int) (TOP_VALUE + (lastIndexValue * 1.1) + pixelDiff);
		}catch(Exception e){
			
		}
			
		
		
		cvDemo.put("LeftValue", String.valueOf(LEFT_VALUE));
		cvDemo.put("TopValue", String.valueOf(TOP_VALUE));
		cvDemo.put("Width", "0");
		cvDemo.put("Height", "0");
		cvDemo.put("Type", "Equipment");// Always Equipment
		cvDemo.put("ParentId", unqueId );// drying chamber/area id
		cvDemo.put("FloorId", areaParentId());
		cvDemo.put("Length", "0");// default 0
		cvDemo.put("Active", "1");// always 1 for insertion(1 means active)
		cvDemo.put("DIRTY", 1);// changes have been made to it and not forward to server
		cvDemo.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);// supervisor_id of user
		cvDemo.put("CREATION_DT", StringUtil.getUTCTime2());// info about time at which record is inserted.
		
		// The row insert and all property writes share this try. A failing insert skips the
		// properties, and nothing reaches the caller.
		try  {
			DBHelper dp = DBInitializer.getDbHelper();
			dp.insertRow("FLOOROBJECT", cvDemo);
			//insert into foProps
			HashMap<String,String> foProps = new HashMap<String, String>();
			
			// EquipmentType is normalised to RESCUEMAT, OTHER or UNKNOWN. Unlisted type codes get
			// no EquipmentType or SubType, only Label, Barcode, StartedAt and StoppedAt.
			if("RSCM".equalsIgnoreCase(equipType) || "RM".equalsIgnoreCase(equipType) || "RESCUEMAT".equalsIgnoreCase(equipType)){
				foProps.put("EquipmentType","RESCUEMAT");
			}else if("OTH".equalsIgnoreCase(equipType) || "EQP".equalsIgnoreCase(equipType) || "OTHER".equalsIgnoreCase(equipType)){
				try {
					foProps.put("EquipmentType","OTHER");
					// SubType is resolved in order: the passed entity's name, then tobeSaved's
					// subtype, then a SubType property stored under the floor id, else "".
					if(mtOThEqpsInfo!=null){
						foProps.put("OtherType",mtOThEqpsInfo.get_equipType());
						foProps.put("SubType",mtOThEqpsInfo.get_equipNm());
					}else{
						String otherType = StringUtil.toString(tobeSaved._entityCatName);
						foProps.put("OtherType",otherType);
						if(!StringUtil.isEmpty(tobeSaved.getSubType())){
							foProps.put("SubType",tobeSaved.getSubType());
						}else{
							FloorObjectProperties fp = GenericDAO.getFloorObjectProperty(areaParentId(), "SubType");
							if(fp!=null){
								String subtype = StringUtil.toString(fp.get_propertyValue());
								if(!StringUtil.isEmpty(subtype)){
									foProps.put("SubType",subtype);
								}else{
									foProps.put("SubType","");
								}
							}else{
								foProps.put("SubType","");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if("Unknown".equalsIgnoreCase(equipType) || StringUtil.isEmpty(equipType)){
				foProps.put("EquipmentType","UNKNOWN");
				foProps.put("SubType","");
			}
			
			// For unknown or untyped equipment, the label prefers the name looked up by barcode
			// and falls back to equipName() when there is no barcode or the lookup is empty.
			if("unknown".equalsIgnoreCase(equipType) || StringUtil.isEmpty(equipType) ){
				if(!StringUtil.isEmpty(tobeSaved.barCode())){
					String val  = GenericDAO.getEqpName(tobeSaved.barCode());
					if(!StringUtil.isEmpty(val)){
						foProps.put("Label",val);
					}else{
						foProps.put("Label", tobeSaved.equipName());
					}
				}else{
					foProps.put("Label", tobeSaved.equipName());
				}
			}else{
				foProps.put("Label", tobeSaved.equipName());
			}
			foProps.put("Barcode", tobeSaved.barCode());
			
			// StartedAt is today's date in StringUtil's slash format, unless the whole loss or
			// this chamber is dried out, in which case it is "".
			Calendar calendar = Calendar.getInstance();
			calendar.getTimeInMillis();
			long millis = calendar.getTimeInMillis();
			String startedAt = StringUtil.formatDateSlashFormatted(new Date(millis));
			boolean isChamberDriedOut = GenericDAO.isLossDriedOut() || GenericDAO.isChamberDriedOut(chamberId);
			if (!isChamberDriedOut){
			 foProps.put("StartedAt", startedAt);
			}
			else{
			 foProps.put("StartedAt", "");
			}
			foProps.put("StoppedAt", "");
			// Property rows are parented to the new floor object's GUID, not to the area.
			makeEntryToFloorObjectProps(uniqueId,areaParentId(),foProps);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns "O" plus one past the highest number among the area's active "O" equipment, e.g. O1
	 * and O4 give "O5".
	 */
	public String getFloorObjectNameForOthers(String areaId) {
		int id = getLastFoId(areaId,"O");
		return "O"+id;
	}
	
	/**
	 * Same scheme with code "U"; an area with none yields "U1".
	 */
	public String getFloorObjectNameForUnknown(String areaId) {
		int id = getLastFoId(areaId,"U");
		return "U"+id;
	}
	
	
	/**
	 * Same scheme with code "R/M"; getLastFoId trims those characters from both ends before
	 * casting, so "R/M7" counts as 7.
	 */
	public String getFloorObjectNameForRM(String areaId) {
		int id = getLastFoId(areaId,"R/M");
		return "R/M"+id;
	}
	
	/**
	 * @param tobeSaved - sp_equipmaster record to be saved.
	 * @return - id to be incremented.
	 */
	public int saveRecord(String unqueId,EquipmentMaster tobeSaved,String AreaGuid,Object entityType,String equipType,float x,float y,String floorObjectName){
		_eqLabel = tobeSaved.equipName();
		_eqBarcode = tobeSaved.barCode();
		manuId = tobeSaved.getManuId();
		modelNumber = tobeSaved.getModelNum();
		return saveRecord( unqueId, AreaGuid, entityType, equipType, x, y,floorObjectName);
	}
	

	 /**
	  * Sets the barcode, then numbers an existing floor object foUniqueId through the renaming
	  * overload; the resulting number is dropped.
	  */
	 public void saveRecordFromDcAddArea(String unqueId,String dcGuid,String areaGuid,Object entityType,String equipType,float x,float y,String floorObjectName,String foUniqueId,String barcode){
		 	 
		  	_eqBarcode = barcode;
		    saveRecord(unqueId,dcGuid,areaGuid,entityType, equipType,y,x,floorObjectName,foUniqueId);
		  
	  }
	
	 
	
	
	 /**
	 * @param foUniqueId - unique id of the floor object the entries belong to.
	 * @return - id to be incremented.
	 */
	public int saveRecord(String unqueId,String tagId,String AreaGuid,Object entityType,String equipType,float x,float y,String floorObjectName,String foUniqueId){
		// A missing name falls back to a one-letter code by type; any unlisted type becomes "O".
		if(StringUtil.isEmpty(floorObjectName)){
			if("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)){
				floorObjectName = "D";
			}else if("DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType)){
				floorObjectName = "C";
			}else if("ASCR".equalsIgnoreCase(equipType)){
				floorObjectName = "S";
			}else if("AIRMOVER".equalsIgnoreCase(equipType) || "AMVR".equalsIgnoreCase(equipType)){
				floorObjectName = "A";
			} else if("RSCM".equalsIgnoreCase(equipType) || "RM".equalsIgnoreCase(equipType)){
				floorObjectName = "R/M";
			} else{
				floorObjectName = "O";
			}
		}
		// Dehumidifiers and desiccants are numbered per code via getLastDehuId. Every other type
		// shares the air-scrubber counter. That parse sits outside the try, so a non-numeric count
		// throws out of this method.
		int id = 0;
		if(("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType) || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType) ))
		id = getLastDehuId(AreaGuid, floorObjectName) +1;
		else
		id = Integer.parseInt(GenericDAO.getLastAirScubber(AreaGuid))+1;
		
		// Runs in this order; an exception in one step skips the later ones, while rows already
		// inserted stay.
		try  {
			makeEntryToDryLog(floorObjectName+id,foUniqueId,equipType, AreaGuid,floorObjectName);
			makeEntryToDehus(id,foUniqueId,entityType,equipType,floorObjectName);
			updateFlorrObjectName(foUniqueId,floorObjectName+id) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return id;
	}

	/**
	 * Renames by UNIQUEID. The id is bound as an argument, while the name is placed in the
	 * statement text.
	 */
	private void updateFlorrObjectName(String unqueId,String name) {
		// quotes are doubled so the name stays a plain SQL literal
		String query = "UPDATE FLOOROBJECT "
			      + "SET NAME='"+name.replace("'", "''")+"'"
			      + " WHERE UNIQUEID=?";
		
		DBInitializer.getDbHelper().tryExecuteWithArgs(query, unqueId);
		
		
	}
	
	/**
	 * @return - id to be incremented.
	 */
	public int saveRecord(String unqueId,String AreaGuid,Object entityType,String equipType,float x,float y,String floorObjectName){
		if(StringUtil.isEmpty(floorObjectName)){
			if("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)){
				floorObjectName = "D";
			}else if("DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType)){
				floorObjectName = "C";
			}else if("ASCR".equalsIgnoreCase(equipType)){
				floorObjectName = "S";
			}else if("AIRMOVER".equalsIgnoreCase(equipType) || "AMVR".equalsIgnoreCase(equipType)){
				floorObjectName = "A";
			} else if("RSCM".equalsIgnoreCase(equipType) || "RM".equalsIgnoreCase(equipType) ){
				floorObjectName = "R/M";
			}else{
				floorObjectName = "O";
			}
		}
		String tagId = StringUtil.getGuid();
		int id = 0;
		// Same numbering rule as the renaming overload. A non-numeric scrubber count throws here,
		// before any row is written.
		if(("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType) || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType) ))
		id = getLastDehuId(AreaGuid, floorObjectName) +1;
		else
		id = Integer.parseInt(GenericDAO.getLastAirScubber(AreaGuid))+1;
		
		// Unlike the renaming overload, the DRY_LOG name here is built by the int overload, so
		// non-dehumidifier types are logged as "S"+id whatever floorObjectName is.
		try  {
			makeEntryToDryLog(id,tagId,equipType, AreaGuid,floorObjectName);
			makeEntryToDehus(id,tagId,entityType,equipType,floorObjectName);
			makeEntryToFloorObject(unqueId,tagId,id,equipType,entityType,x,y,floorObjectName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return id;
	}
	/**
	 * @param areaId - id of dryrat to which we wantto save.
	 * @tagId - unqiueId
	 * @tobeSaved - sp_equipmaster record to be saved.
	 */
	public void makeEntryToFloorObject(String areaId,String tagId, int id,String equipType,Object entityType,float x,float y,String floorObjectName,EquipmentMaster tobeSaved){
		_eqLabel = tobeSaved.equipName();
		_eqBarcode = tobeSaved.barCode();
		makeEntryToFloorObject(areaId,tagId, id,equipType,entityType,x,y,floorObjectName);
	}
	
	/**
	 * Inserts the floor object for a dehumidifier or air scrubber. Dehumidifier and desiccant
	 * types are named code+id; all others are named "S"+id regardless of floorObjectName.
	 */
	void makeEntryToFloorObject(String areaId,String tagId, int id,String equipType,Object entityType,float x,float y,String floorObjectName){
		FloorObject foInfo=GenericDAO.getLeftAndTop(areaId);
		if(StringUtil.isEmpty(floorObjectName)){
			if("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType)){
				floorObjectName = "D";
			}else if("DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType)){
				floorObjectName = "C";
			}else if("ASCR".equalsIgnoreCase(equipType)){
				floorObjectName = "S";
			}else if("AIRMOVER".equalsIgnoreCase(equipType) || "AMVR".equalsIgnoreCase(equipType)){
				floorObjectName = "A";
			} else if("RSCM".equalsIgnoreCase(equipType) || "RM".equalsIgnoreCase(equipType) ){
				floorObjectName = "R/M";
			}else{
				floorObjectName = "O";
			}	
		}
		
		// Pixel shift by the name's first letter: D gives 0, S gives 6, anything else (C, A, R/M,
		// O) gives -2.
		int pixelDiff = (StringUtil.toString(floorObjectName).startsWith("D")) ? 0 : (StringUtil.toString(floorObjectName).startsWith("S")) ? 6 : -2 ; 
		
		int LEFT_VALUE1 = 0;
		int TOP_VALUE1 = 0;
		// Example: left "10", top "20", id 2 with code "S" gives left (int)(10 + 2.2) = 12 and top
		// (int)(20 + 2.2 + 6) = 28. A null anchor leaves 0,0.
		try{
			LEFT_VALUE1 = (int) Double.parseDouble(foInfo.get_leftValue());
			TOP_VALUE1 = (int) Double.parseDouble(foInfo.get_topValue());
			LEFT_VALUE1 = (int) (LEFT_VALUE1 + (id * 1.1));
			TOP_VALUE1 = (int) (TOP_VALUE1 + (id * 1.1) + pixelDiff);
		}catch(Exception e){
			
		}
		
		
		String TYPE = "";
		// The subtype comes from the entity's name (LgrHumidity for dehumidifiers and desiccants,
		// MtEquipments otherwise). With no entity, it is looked up by barcode, so entityType must
		// match the type code or the cast fails.
		if(("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType) || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType))){
			if(entityType!=null){
				TYPE = ((LgrHumidity)entityType).get_lgr_nm();
			}else{
				TYPE = GenericDAO.getMitigationSubType(equipBarcode());
			}
		}else{
			if(entityType!=null){
				TYPE = ((MtEquipments)entityType).get_equipNm();
			}else{
				TYPE = GenericDAO.getMitigationSubType(equipBarcode());
			}
		}
		ContentValues cvDemo = new ContentValues();
		cvDemo.put("UniqueId", tagId);
		cvDemo.put("Name", 
				("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType) || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType))?
						floorObjectName+String.valueOf(id):"S"+String.valueOf(id));
		cvDemo.put("Description", "");
		// Stored as integers here, whereas saveOtherEquipment stores the same columns as strings.
		cvDemo.put("LeftValue", LEFT_VALUE1);
		cvDemo.put("TopValue", TOP_VALUE1);
		cvDemo.put("Width", "0");
		cvDemo.put("Height", "0");
		cvDemo.put("Type", "Equipment");// Always Equipment
		cvDemo.put("ParentId", areaId);// drying chamber/area id
		cvDemo.put("FloorId", areaParentId());
		cvDemo.put("Length", "0");// default 0
		cvDemo.put("Active", "1");// always 1 for insertion(1 means active)
		cvDemo.put("DIRTY", 1);// changes have been made to it and not forward to server
		cvDemo.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);// supervisor_id of user
		cvDemo.put("CREATION_DT", StringUtil.getUTCTime2());// info about time at which record is inserted.
		
		try  {
			DBHelper dp = DBInitializer.getDbHelper();
			dp.insertRow("FLOOROBJECT", cvDemo);
			//insert into foProps
			HashMap<String,String> foProps = new HashMap<String, String>();
			foProps.put("Barcode", equipBarcode());
			// Properties classify equipment only as DEHUMIDIFIER (including desiccants) or
			// AIRSCRUBBER, with the resolved subtype as SubType.
			if("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType) || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType)){
				foProps.put("EquipmentType","DEHUMIDIFIER");
				foProps.put("SubType",StringUtil.toString(TYPE));
			}else{
				foProps.put("EquipmentType","AIRSCRUBBER");
				foProps.put("SubType",StringUtil.toString(TYPE));
			} 
			foProps.put("Label", equipLabel());
			Calendar calendar = Calendar.getInstance();
			calendar.getTimeInMillis();
			long millis = calendar.getTimeInMillis();
			String startedAt = StringUtil.formatDateSlashFormatted(new Date(millis));
			String chamberId= GenericDAO.getDryingChamberGuidByAreaId(areaId);
			boolean isChamberDriedOut = GenericDAO.isLossDriedOut() || GenericDAO.isChamberDriedOut(chamberId);
			if (!isChamberDriedOut){
			 foProps.put("StartedAt", startedAt);
			}
			else{
			 foProps.put("StartedAt", "");
			} 
			foProps.put("StoppedAt", "");
			makeEntryToFloorObjectProps(tagId,areaParentId(),foProps);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Writes one row per map entry, so a map of N keys yields up to N rows. Each insert has its
	 * own try, so one failing property is dropped silently without stopping the rest. HashMap
	 * iteration gives no fixed row order.
	 */
	private void makeEntryToFloorObjectProps(String areaId,String floorId, HashMap<String,String> foProps2){
		for(String key : foProps2.keySet()){
			String value = foProps2.get(key);
			ContentValues cv = new ContentValues();
			cv.put("ParentId", areaId);// parentid is the id of the equipment
			cv.put("FloorId", floorId);
			cv.put("PropertyName", key);
			cv.put("PropertyValue", value);
			cv.put("Active", "1");// always 1 for insertion(1 means active)
			cv.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);// supervisor_id of user
			cv.put("CREATION_DT", StringUtil.getUTCTime2());// info about time at which record is inserted.
			cv.put("DIRTY", 1);// changes have been made to it and not forward to server
			try  {
				DBHelper dp = DBInitializer.getDbHelper();
				dp.insertRow("FloorObjectProperties", cv);
			} catch (Throwable e) {
			}
		}
		
	}
	
	
	/**
	 * LOG_ID_NB is the current time in milliseconds. LOG_CD is the floor-object code for
	 * dehumidifiers and desiccants and "S" for every other type.
	 */
	public void makeEntryToDryLog(String foObjectname,String tagId,String equipType,String AreaGuId,String floorObjectName){
		ContentValues cvDemo = new ContentValues();
		cvDemo.put("LOG_ID_NB", Calendar.getInstance().getTimeInMillis());
		cvDemo.put("LOG_NM", foObjectname);
		if(("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType) || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType) )){
		cvDemo.put("LOG_CD", floorObjectName);			
		}else{
		cvDemo.put("LOG_CD", "S");	
		}
		cvDemo.put("GUID_TX", tagId);
		cvDemo.put("ACTIVE", "1");// always 1 for insertion(1 means active)
		cvDemo.put("PARENT_ID_TX", AreaGuId);
		cvDemo.put("CREATION_DT", FloorPlanUtils.getCurrentDate());// info about time at which record is inserted.
		cvDemo.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);// supervisor_id of user

		DBHelper dp = DBInitializer.getDbHelper();
		try {
			dp.insertRow("DRY_LOG", cvDemo);
		} catch (Throwable e) {
		}
		
		
	}
	
	public void makeEntryToDryLog(int id,String tagId,String equipType,String AreaGuId,String floorObjectName){
		// Example: DESC with code "C" and id 4 gives "C4"; an AMVR with id 4 gives "S4".
		String dryLogname = 	(	"Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType) || "DESC".equalsIgnoreCase(equipType) ||
				"DESICCANT".equalsIgnoreCase(equipType))?
						floorObjectName+String.valueOf(id):"S"+String.valueOf(id);
		ContentValues cvDemo = new ContentValues();
		cvDemo.put("LOG_ID_NB", Calendar.getInstance().getTimeInMillis());
		cvDemo.put("LOG_NM", dryLogname);
		if(("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType) || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType) )){
		cvDemo.put("LOG_CD", floorObjectName);			
		}else{
		cvDemo.put("LOG_CD", "S");	
		}
		cvDemo.put("GUID_TX", tagId);
		cvDemo.put("ACTIVE", "1");// always 1 for insertion(1 means active)
		cvDemo.put("PARENT_ID_TX", AreaGuId);
		cvDemo.put("CREATION_DT", FloorPlanUtils.getCurrentDate());// info about time at which record is inserted.
		cvDemo.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);// supervisor_id of user

		DBHelper dp = DBInitializer.getDbHelper();
		try {
			dp.insertRow("DRY_LOG", cvDemo);
		} catch (Throwable e) {
		}
		
		
	}
	
	/**
	 * The barcode stays on the instance after this call, so later saves through this object reuse
	 * it unless it is overwritten.
	 */
	public void makeEntryToDehusWithBarCode(int id,String tagId,Object entityType,String equipType,String floorObjectName,String barCode){
		_eqBarcode = barCode;
		makeEntryToDehus(id,tagId,entityType,equipType,floorObjectName);
	}
	
	/**
	 * Inserts one DEHUS row under a fresh GUID, parented to uniqueId (the floor object's id). TYPE
	 * is the code for dehumidifiers and desiccants and "S" for everything else.
	 */
	public void makeEntryToDehus(int id,String uniqueId,Object entityType,String equipType,String floorObjectName){
		GenericDAO.getAirScubbersType();
		String tagId = StringUtil.getGuid();
		MtEquipments entity = null;
		LgrHumidity entityHY=null;
		// The cast depends on the type code; a null entity leaves both references null and
		// triggers the lookup fallbacks below.
		if(entityType!=null)
		if(("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType) || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType)) ){
			entityHY =  (LgrHumidity)entityType;
		}else{
			entity = (MtEquipments)entityType;
		}
		
		ContentValues cv = new ContentValues();
		cv.put("GUID_TX", tagId);
		cv.put("PARENT_ID_TX",uniqueId);
		if(("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType) || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType) )){
			cv.put("TYPE", floorObjectName);
			
			// NAME fallback order: entity name, then a name from the QS model when manufacturer
			// and model are both set, else the subtype looked up by barcode.
			if(entityHY!=null)
			cv.put("NAME", entityHY.get_lgr_nm());
			else{
				if(!StringUtil.isEmpty(manuId) && !StringUtil.isEmpty(modelNumber) ){
					cv.put("NAME", GenericDAO.getNameFromQsEqpModel(manuId,modelNumber));
				} else{
					cv.put("NAME", GenericDAO.getMitigationSubType(equipBarcode()));
				}
				
			}
		}else{
			cv.put("TYPE", "S");
			if(entity!=null)
			cv.put("NAME", entity.get_equipNm());
			else {
				
				if(!StringUtil.isEmpty(manuId) && !StringUtil.isEmpty(modelNumber) ){
					cv.put("NAME", GenericDAO.getNameFromQsEqpModel(manuId,modelNumber));
				} else{
					cv.put("NAME", GenericDAO.getMitigationSubType(equipBarcode()));
				}
				
			}
		}	
			
		
		cv.put("NOTE", "");
		
		
		// Without an entity, the reading and id columns default to the string "0".
		if(("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType) || "DESC".equalsIgnoreCase(equipType) || "DESICCANT".equalsIgnoreCase(equipType) )){
			if(entityHY!=null){
			cv.put("LGR_VALUE", entityHY.get_ahm_nb());			
			cv.put("DEHU_ID", entityHY.get_lgr_hum_id_nb());			
			cv.put("START_DEHU_READING", entityHY.get_temp1());			
			cv.put("END_DEHU_READING", entityHY.get_temp2());			
			
			}else{
				cv.put("LGR_VALUE", "0");			
				cv.put("DEHU_ID", "0");			
				cv.put("START_DEHU_READING", "0");			
				cv.put("END_DEHU_READING", "0");			
				
			}
			cv.put("ACTIVE", "1");
		}else{
			if(entity!=null){
				cv.put("LGR_VALUE", entity.get_equipNb());			
				cv.put("DEHU_ID", entity.get_equipId());			
				cv.put("START_DEHU_READING", entity.get_temp1());			
				cv.put("END_DEHU_READING", entity.get_temp2());			
				
				}else{
					cv.put("LGR_VALUE", "0");			
					cv.put("DEHU_ID", "0");			
					cv.put("START_DEHU_READING", "0");			
					cv.put("END_DEHU_READING", "0");			
					
				}
				cv.put("ACTIVE", "1");
		}
		cv.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);
		cv.put("CREATION_DT", StringUtil.getUTCTime2());
		// With a barcode, the QS model and manufacturer come from the fields when both are set,
		// otherwise from a barcode lookup (index 0 is model, index 1 is manufacturer). They are
		// written only if both are non-empty, the model is at most 10 characters and the
		// manufacturer at most 2; e.g. ["ABC123","7"] passes, while a manufacturer of "123" is
		// rejected.
		if(!StringUtil.isEmpty(_eqBarcode)){
			cv.put("BARCODE", _eqBarcode);
			String[] qsValues = null;
			if(!StringUtil.isEmpty(manuId) && !StringUtil.isEmpty(modelNumber))
			qsValues=new String[]{modelNumber, manuId};
			else
			qsValues=GenericDAO.getQsModelAndNumber(_eqBarcode);
			
			if(qsValues!=null && qsValues.length == 2 && !StringUtil.isEmpty(qsValues[0]) && !StringUtil.isEmpty(qsValues[1])  
					&& qsValues[0].length()<=10 && qsValues[1].length()<=2){
				cv.put("QSModelNumber",qsValues[0]);
				cv.put("QSManufacturerId",qsValues[1]);
				// When the QS values pass, LGR_VALUE is replaced by the model's factor ("LGR" for
				// dehumidifiers, "DESC" for desiccants, 0 for other types) and DEHU_ID is reset to
				// "0", overriding the entity's values.
				int dehufactor = 0;
				if (("Dehu".equalsIgnoreCase(equipType) || "DEHUMIDIFIER".equalsIgnoreCase(equipType))) {
					dehufactor= GenericDAO.getLgrFactorsFromQsModel(qsValues[0],qsValues[1],"LGR",_eqBarcode);
				}else if("DESICCANT".equalsIgnoreCase(equipType)|| "DESC".equalsIgnoreCase(equipType)){
					dehufactor= GenericDAO.getLgrFactorsFromQsModel(qsValues[0],qsValues[1],"DESC",_eqBarcode);
				}
				cv.put("LGR_VALUE", dehufactor);				
				cv.put("DEHU_ID", "0");
			}
			
		}
		
		
		cv.put("LABEL", "");
			DBHelper dp = DBInitializer.getDbHelper();
		try {
			dp.insertRow("DEHUS", cv);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts an air-mover marker with INSERT OR REPLACE under a fresh GUID, named "A" plus the
	 * next number from getFloorObjectName. Its position is offset by FloorPlanUtils' index with a
	 * +2 top shift.
	 */
	public void makeEntryToFloorObject(String areaId,String tagId, EquipmentMaster tobeSaved,float x,float y){
		int TOP_VALUE = 0;
		FloorObject foInfo=GenericDAO.getLeftAndTop(areaId);
		int idx = FloorPlanUtils.getFloorObjectIndex(areaId);
		int LEFT_VALUE1 = 0;
		int TOP_VALUE1 = 0;
		// Example: left "40", top "60", index 5 gives left (int)(40 + 5.5) = 45 and top (int)(60 +
		// 5.5 + 2) = 67. On failure the top is reset to 0, while the left keeps whatever it had
		// reached.
		try{
			LEFT_VALUE1 = (int) Double.parseDouble(foInfo.get_leftValue());
			TOP_VALUE = (int) Double.parseDouble(foInfo.get_topValue());
			TOP_VALUE1 = (int) (TOP_VALUE + (idx * 1.1) + 2);
			LEFT_VALUE1 = (int) (LEFT_VALUE1 + (idx * 1.1));
			
		}catch(Exception e){
			TOP_VALUE1 = 0;
		}
		
		ContentValues cvDemo = new ContentValues();
		String floorObjectGuid = StringUtil.getGuid();
				
		final String FLOOROBJECT_INSERT = "INSERT OR REPLACE INTO FLOOROBJECT"
				+ "(UNIQUEID,NAME,LEFTVALUE,TOPVALUE,WIDTH,HEIGHT,TYPE,PARENTID,FLOORID,LENGTH,ACTIVE,CREATION_USER_ID,CREATION_DT,DIRTY)"
				+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// An insert failure is only printed; the property rows below are still written.
		try  {
			DBHelper dp = DBInitializer.getDbHelper();
			dp.insertWithArgs(FLOOROBJECT_INSERT, floorObjectGuid,getFloorObjectName(areaId),String.valueOf(LEFT_VALUE1),String.valueOf(TOP_VALUE1),"0","0","Equipment",areaId,areaParentId(),"0",
						"1", SupervisorInfo.supervisor_id,StringUtil.getUTCTime2(),"1");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		//insert into foProps
		HashMap<String,String> foProps = new HashMap<String, String>();
		// AirMoverType comes from the master record's category name; StartedAt follows the same
		// dried-out rule as the other paths.
		foProps.put("Barcode", tobeSaved.barCode());
		foProps.put("AirMoverType", tobeSaved.entityCatName());
		foProps.put("EquipmentType","AIRMOVER");
		foProps.put("Label", tobeSaved.equipName());
		
		Calendar calendar = Calendar.getInstance();
		calendar.getTimeInMillis();
		long millis = calendar.getTimeInMillis();
		String startedAt = StringUtil.formatDateSlashFormatted(new Date(millis));
		String chamberId= GenericDAO.getDryingChamberGuidByAreaId(areaId);
		boolean isChamberDriedOut = GenericDAO.isLossDriedOut() || GenericDAO.isChamberDriedOut(chamberId);
		if (!isChamberDriedOut){
		 foProps.put("StartedAt", startedAt);
		}
		else{
		 foProps.put("StartedAt", "");
		} 
		foProps.put("StoppedAt", "");
		makeEntryToFloorObjectPropsForAm(floorObjectGuid,areaParentId(),foProps,areaId);
	}
	
	/**
	 * Returns "A" plus one past the highest number among the area's active equipment named A% but
	 * not AWA%. Rows with null ACTIVE or any-case 'TRUE' count as active. Example: A1 and A7 give
	 * "A8".
	 */
	public static String getFloorObjectName(String areaGuid) {

		final String SELECT_FOO_FLOOROBJECT = "SELECT MAX(Abs(CAST(trim(NAME,'A') as integer))) FROM FLOOROBJECT WHERE PARENTID = ? AND UPPER(TYPE) = 'EQUIPMENT' AND NAME LIKE ? AND NAME NOT LIKE ? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		Cursor cur = null;
		int count = 0;
		try {
			cur = DBInitializer.getDbHelper().getWritableDatabase()
					.rawQuery(SELECT_FOO_FLOOROBJECT, new String[] { areaGuid, "A%", "AWA%" });
			// If the query throws, count stays 0 and the name is "A1".
			if (cur.moveToNext()) {
				count = cur.getInt(0);
			}
		} catch (Throwable e) {
		}
		// Closed outside the try, so the cursor is released after a failed query too.
		GenericDAO.closeCursor(cur);
		return "A" + (count + 1);
	}
	
	/**
	 * Parses the stored last number for this area and code. Null or non-numeric text is caught and
	 * gives 0, so the caller's next id is 1.
	 */
	public int getLastDehuId(String areaGuid, String dehuCode) {
		int val = 0;
		try {
			val = Integer.parseInt(GenericDAO.getLastDehuId(areaGuid, dehuCode));

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return val;
	}
	
	public static int getLastFoId(String areaId, String foCode) {
		// foCode is trimmed from both ends of each name before the integer cast. LIKE matches the
		// code anywhere in the name, so "O" also matches names such as "R/M2" only if they contain
		// an O.
		String SELECT_FOO_FLOOROBJECT =  "SELECT MAX(Abs(CAST(trim(NAME,'"+foCode+"') as integer))) FROM FLOOROBJECT WHERE PARENTID = ? AND UPPER(TYPE) = 'EQUIPMENT' AND NAME LIKE ? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		Cursor cur = null;
		int count=0;
		try {
			cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(
					SELECT_FOO_FLOOROBJECT,new String[]{areaId,"%"+foCode+"%"} );
			// Example: names O2 and O5 give a max of 5 and a return of 6. A failed query leaves
			// count 0 and returns 1.
			if (cur.moveToNext()) {
				count = cur.getInt(0);
			}
		} catch (Throwable e) {
		}
		GenericDAO.closeCursor(cur);
		return count + 1;
	}
	
	/**
	 * Same per-key insert as makeEntryToFloorObjectProps, used by the air-mover path, with
	 * upper-case table and column names, which SQLite treats as the same identifiers.
	 */
	private void makeEntryToFloorObjectPropsForAm(String areaId,String floorId, HashMap<String,String> foProps2,String areaGuid){
		for(String key : foProps2.keySet()){
			String value = foProps2.get(key);
			ContentValues cv = new ContentValues();
			cv.put("PARENTID", areaId);// parentid is the id of the equipment
			cv.put("FLOORID", floorId);
			cv.put("PROPERTYNAME", key);
			cv.put("PROPERTYVALUE", value);			
			cv.put("ACTIVE", "1");// always 1 for insertion(1 means active)
			cv.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);// supervisor_id of user
			cv.put("CREATION_DT", StringUtil.getUTCTime2());// info about time at which record is inserted.
			cv.put("DIRTY", 1);// changes have been made to it and not forward to server
			
			try  {
				DBHelper dp = DBInitializer.getDbHelper();
				dp.insertRow("FLOOROBJECTPROPERTIES", cv);
			} catch (Throwable e) {
			}
		}
		
	}
	
	
}
