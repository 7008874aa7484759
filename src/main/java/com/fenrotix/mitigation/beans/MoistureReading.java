/*
 * Models one moisture reading taken at a point in a drying area, with its value, EMC, trip,
 * temperature, height and the area it belongs to. Several setters normalise input: empty trip text
 * becomes -1, blank or 0 point text becomes --, blank or 0 height becomes 0'0'', and temperature
 * and VP text are passed through Utils rounding. Tag, SurfaceName and the Is...Area checks all
 * search the uppercased area name, so that name must be set before they are called. ToGo is
 * derived from another reading and drives goalAttend.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class MoistureReading {
	public String _uniqueId, _foUniqueId, _parentId, _parentType,
			_pointNm, _creation_dt, _creation_user_id,
			_active, _foName, _tripId;
	private String _areaId;
	public double _reading, _emc;
	public int _trip, _foType, _tripDay;
	private double _toGo;
	/**
	 * Null until setPointReadingsData runs; getReadingById iterates it, so it must be set first.
	 */
	private ArrayList<ReadingsData> _readingsData ;
	public String _timeStamp, _mUnit, _contentName, _vp, _updateDt;
	private String _readingId, _tripText;
    private double stdEmc,dryStd;
	private boolean isNew;
	private String meterId;

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String AreaName() {
		return StringUtil.toString(_areaName);
	}

	public void setAreaName(String _areaName) {
		this._areaName = _areaName;
	}

	public String AreaId() {
		return _areaId;
	}

	public void setAreaId(String areaId) {
		this._areaId = areaId;
	}

	private String _areaName;
	public String _heightTx, _height;

	public String Id() {
		return _uniqueId;
	}

	public void setId(String id) {
		this._uniqueId = id;
	}

	public String MoisturePointId() {
		return _parentId;
	}

	public void setMoisturePointId(String parentId) {
		this._parentId = parentId;
		// Validity is recomputed from the new parent id, so an empty or all-blank id marks the
		// reading invalid; a null id makes the trim throw NullPointerException.
		setIsValid(IsMoisturePointExists());
	}

	private boolean _isValid;

	public double Reading() {
		return _reading;
	}

	public void setReading(double reading) {
		this._reading = reading;
	}

	public double EMC() {
		return _emc;
	}

	public void setEMC(double emc) {
		this._emc = emc;
	}

	public void setCreationDate(String cDt) {
		this._creation_dt = cDt;
	}

	public String CreationDate() {
		return _creation_dt;
	}

	public void setTripText(String tripText) {
		// Empty text yields -1; any other text must parse as an int or Integer.valueOf throws
		// NumberFormatException, e.g. "3" gives trip 3.
		if (StringUtil.isEmpty(tripText))
			_trip = -1;
		else
			_trip = Integer.valueOf(tripText);
	}

	public int Trip() {
		return _trip;
	}

	public void setTrip(int trip) {
		this._trip = trip;
	}

	public String _temp;

	public String Temparature() {
		return StringUtil.toString(_temp);
	}

	public void setTemp(String temp) {
		if (!StringUtil.isEmpty(temp)) {
			// Non-empty text is stored in the form Utils returns; empty input is stored as an
			// empty string rather than null.
			_temp = Utils.round2First2Digits(temp);
		} else {
			_temp = "";
		}
	}

	public String Active() {
		return _active;
	}

	public void setActive(String active) {
		this._active = active;
	}

	public String Timestamp() {
		return _timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this._timeStamp = timeStamp;
	}

	public String ReadingId() {
		return _readingId;
	}

	public void setReadingId(String readingId) {
		this._readingId = readingId;
	}

	public String VP() {
		return StringUtil.toString(_vp);
	}

	public void setVp(String vp) {
		if (!StringUtil.isEmpty(vp)) {
			// The stored text is whatever Utils.roundStringToDouble returns for precision argument
			// 1; empty input becomes an empty string.
			_vp = Utils.roundStringToDouble(vp, 1);
		} else {
			_vp = "";
		}
	}

	
	public String UpdateDate() {
		return _updateDt;
	}

	public void seUpdateDate(String _updateDt) {
		this._updateDt = _updateDt;
	}

	public String _updateUserId;

	
	public String UpdateUserId() {
		return _updateUserId;
	}

	public void setUpdateUserId(String _updateUserId) {
		this._updateUserId = _updateUserId;
	}

	public String Unit() {
		return _mUnit;
	}

	public void setUnit(String unit) {
		this._mUnit = unit;
	}

	public String ContentName() {
		return _contentName;
	}

	public void setContentName(String contentName) {
		this._contentName = contentName;
	}

	public String MoistureAreaName() {
		return _foName;
	}

	public void setMoistureAreaName(String moistureAreaName) {
		this._foName = moistureAreaName;
	}
 
	public int MoistureAreaType() {
		return _foType;
	}

	public void setMoistureAreaType(int moistureAreaType) {
		this._foType = moistureAreaType;
	}

	public String PointText() {
		return _pointNm;
	}

	public void setPointTx(String pointTx) {
		// Both empty text and the literal 0 become --, which SurfaceName treats as having no point
		// text.
		if (StringUtil.isEmpty(pointTx) || "0".equalsIgnoreCase(pointTx)) {
			_pointNm = "--";
		} else {
			_pointNm = pointTx;
		}
	}

	public String ParentType() {
		return _parentType;
	}

	public void setParentType(String _parentType) {
		this._parentType = _parentType;
	}

	public String MoistureAreaId() {
		return _foUniqueId;
	}

	public void setMoistureAreaId(String moistureAreaId) {
		this._foUniqueId = moistureAreaId;
	}

	public String Height() {
		return _height;
	}

	public void setHeight(String height) {
		this._height = height;
	}

	public String HeightText() {
		return _heightTx;
	}

	public void setHeightTx(String heightTx) {
		// A 0 or empty height becomes the fixed text 0'0''; any other text goes through
		// Utils.replaceDoubleQuoteWithSingle before storing.
		if ("0".equalsIgnoreCase(heightTx) || StringUtil.isEmpty(heightTx)) {
			_heightTx = "0'0''";
		} else {
			_heightTx = Utils.replaceDoubleQuoteWithSingle(heightTx);
		}
	}

	public boolean IsMoisturePointExists() {
		// True only when the parent id has non-whitespace characters; a blank id such as "  "
		// counts as no point.
		return !(MoisturePointId().trim().equals(""));
	}
    
	/**
	 * Checks run in the order floor, ceiling, inside, then wall, so an area named Floor by Wall is
	 * tagged FLOOR; a name matching none of these also falls back to WALL. Requires a non-null
	 * area name.
	 */
	public String Tag() {
		String tag = "WALL";
		if (IsFloorArea()) {
			tag = "FLOOR";
		} else if (IsCeilingArea()) {
			tag = "CEILING";
		} else if (MoistureAreaName().toUpperCase().contains("INSIDE")) {
			tag = "INSIDE";
		} else {
			tag = "WALL";
		}
		return tag;
	}

	public boolean IsValid() {
		return _isValid;
	}

	public void setIsValid(boolean isValid) {
		_isValid = isValid;
	}

	public boolean IsWallArea() {
		return (MoistureAreaName().toUpperCase().indexOf("WALL") >= 0) ? true
				: false;
	}

	public boolean IsFloorArea() {
		return (MoistureAreaName().toUpperCase().indexOf("FLOOR") >= 0) ? true
				: false;
	}

	public boolean IsCeilingArea() {
		return (MoistureAreaName().toUpperCase().indexOf("CEILING") >= 0) ? true
				: false;
	}

	public boolean IsTypeMatches(String type) {
		// Case-insensitive substring test with the argument trimmed, so " floor " matches an area
		// named Basement Floor.
		return (MoistureAreaName().toUpperCase().indexOf(
				type.trim().toUpperCase()) >= 0) ? true : false;
	}
 
	/**
	 * Copies area, unit and measurement fields but clears point id, point text and content name;
	 * the cleared point id leaves the copy invalid, and the empty point text becomes --.
	 * Temperature, height text and VP go back through their normalising setters instead of being
	 * assigned raw.
	 */
	public MoistureReading copy() {
		final MoistureReading newInstance = new MoistureReading();
		newInstance.setAreaId(AreaId());
		newInstance.setMoistureAreaId(MoistureAreaId());
		newInstance.setMoistureAreaName(MoistureAreaName());
		newInstance.setMoisturePointId("");
		newInstance.setPointTx("");
		newInstance.setContentName("");
		newInstance.setUnit(Unit());
		newInstance.setReading(Reading());
		newInstance.setEMC(EMC());
		newInstance.setTemp(Temparature());
		newInstance.setHeight(Height());
		newInstance.setHeightTx(HeightText());
		newInstance.setVp(VP());
		return newInstance;
	}

	public void setToGo(MoistureReading fromReading) {
		// Distance to goal taken from the given reading only, e.g. reading 18.5 with EMC 12.0
		// stores 6.5; this object's own values are not used.
		_toGo = fromReading.Reading() - fromReading.EMC();
	}

	public double ToGo() {
		return _toGo;
	}

	public String SurfaceName() {
		String retValue = "";
		// Point Text(Area Name)
		if (!"--".equals(PointText())) {
			retValue += PointText();
		}

		// INSIDE is checked before WALL, so area Inside Wall with point A1 gives A1(Inside); with
		// no point text the label alone is returned, e.g. Inside.
		if (StringUtil.toString(MoistureAreaName()).toUpperCase().contains(
				"INSIDE")) {
			if (!StringUtil.isEmpty(retValue))
				retValue += "(Inside)";
			else
				retValue = "Inside";
		} else if (IsWallArea()) {
			if (!StringUtil.isEmpty(retValue)) {
				retValue += "(Wall)";
			} else
				retValue = "Wall";

		} else {
			// Other areas use their own name: point B2 in Kitchen gives B2(Kitchen), while point
			// -- gives just Kitchen.
			if (!StringUtil.isEmpty(retValue))
				retValue += "(" + MoistureAreaName() + ")";
			else
				retValue = MoistureAreaName();
		}
		return retValue;
	}

	public boolean goalAttend() {
		// The goal is met at zero or below: ToGo 0.0 or -1.5 gives true, 0.1 gives false. ToGo
		// stays 0 until setToGo runs, so an unset reading counts as met.
		return (ToGo() <= 0) ? true : false;
	}

	public void setPointReadingsData(ArrayList<ReadingsData> pointReadingsData) {
		this._readingsData = pointReadingsData;
	}

	public ReadingsData getReadingById(String id) {
		final ArrayList<ReadingsData> allReadingsData = readingsData();
		for (ReadingsData readingsData : allReadingsData) {
			// Case-insensitive match on readingId; the first match wins and null is returned when
			// none matches. The id argument must be non-null.
			if (id.equalsIgnoreCase(readingsData.readingId())) {
				return readingsData;
			}
		}
		return null;
	}

	public ArrayList<ReadingsData> readingsData() {
		return _readingsData;
	}

	public void setMeterId(String id){
		this.meterId = id;
	}
	public String getMeterId(){
		return this.meterId;
	}
	public double getStdEmc() {
		return stdEmc;
	}

	public void setStdEmc(double stdEmc) {
		this.stdEmc = stdEmc;
	}

	public double getDryStd() {
		return dryStd;
	}

	public void setDryStd(double dryStd) {
		this.dryStd = dryStd;
	}

	/** Field-named accessors used by the moisture-map screens; get_ds is the stored STANDARD_EMC. */
	public String get_uniqueId() { return _uniqueId; }
	public String get_parentId() { return _parentId; }
	/**
	 * Unlike setMoisturePointId, this leaves the validity flag unchanged.
	 */
	public void set_parentId(String parentId) { this._parentId = parentId; }
	public double get_reading() { return _reading; }
	public double get_emc() { return _emc; }
	public double get_ds() { return stdEmc; }
	public String get_timeStamp() { return _timeStamp; }
	public String get_creation_dt() { return _creation_dt; }
	public String get_meterId() { return meterId; }
	public String get_temp() { return _temp; }
	public String get_height() { return _height; }
	public int get_trip() { return _trip; }
}
