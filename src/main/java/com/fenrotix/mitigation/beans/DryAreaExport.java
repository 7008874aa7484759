/*
 * Holds one drying area's measurements, affected percentages and its chamber, level and category
 * links, mostly in public text and double fields, with getters that turn them into display values.
 * Square-foot getters cut the number at the decimal point, and percent setters parse text to
 * floats with a fallback of zero. getfloorSqft and getFloorAffectedPerc replace a zero value with
 * another field and keep the replacement. isDcAssociated queries the DRY_CHAMBER_AREA table by
 * _guid_tx, so the id must be set before it is called. setFoName depends on isFoWallsExists being
 * set first, and setCalculateFoSqft reads _area_height_dc at the moment it runs.
 */
package com.fenrotix.mitigation.beans;

import android.database.Cursor;

import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.Serializable;

public class DryAreaExport implements IDryItem, Serializable {
    private boolean dcAssociate = false;
    private float clsFactor;
    private float affCbFtDc;
    private int affCbFtPer;
    private int recClass;
    private int recAirMin;
    private int recAirMax;
    private int dtlDehuCalc;
    private int bodIndex, bcIndex, hVacIndex, wcIndex, tbeIndex;
    public int _sigAbsorb;
    private float bodFactor, bcFactor, hvacFactor, wtrFactor;
    public int _floorWetOnly;
    public String _area_obst_nb;
    private String _dcName;
    private String _dcGuId;
    public String _area_obst_note;
    public String _area_id_nb, _area_desc, _cls_id_nb, _area_type, _guid_tx;
    public int _lnrPerc;
    public String _area_nm, _area_length_dc, _area_width_dc, _area_height_dc, _area_cb_feet_dc;
    public String _area_act_air_mov_nb, _area_unit_price_dc;
    public String _affected_area, _area_sq_feet_dc, _area_sq_feet_tx;
    public String _area_ln_feet_dc, _area_cb_feet_tx;
    public String _affected_area_tx;
    public String _parent_id_nb, _parent_id_tx, _ischamberDconfirmed;
    public String _affected_lnr_ft, _affected_lnr_ft_tx, _area_ln_feet_tx;
    public String _levelNm;
    public String _drLevelNm;
    public String _chamberNm;
    public String _chamberGuId;
    public String _creation_dt;
    public String _update_dt;
    public String _creation_user_id;
    public String _update_user_id;
    public String _cat_id_nb;
    public double _totalSqFt, _floorSqft, _wallSqft, _ceilSqft;
    public double _totalAffSqft, _ceilAffSqFtDc, _wallAffSqFtDc;
    public double _floorAffSqFtDc, _floorAffSqFtPerc, _ceilAffSqFtPerc;
    public double _wallAffSqFtPerc;
    public String _lossNm, _lossContactNm;
    public String _totalAffSqftPerc, _active;

    /**
     * These two are only written by setLinearFeetPercent and setSquareFeetPercent, which parse
     * text and fall back to 0.
     */
    private float _linearPer;
    private float _squareFeetPer;
    public int _sqPerc;
    private int isFlrWetOnly;
    private String foName, foSpecSqft, affFoSpecSqft;
    private int _affFoSqftPer;
    private String _totAffSqft;
    private String foUniqueId;
    private boolean isFoWallsExists;

    /**
     * Starts as "0" so lowerWallSqft() has text to parse before setlowerWallSqft accepts a value;
     * the float lowerWallSqft below is a separate number set only through setLowerWallSqft.
     */
    public String _lowerWallSqft = "0";
    private float lowerWallSqft;
    private String _affLowerWallSqft;
    private int _affLowerWallSqftPer;

    /**
     * classType() returns "AREA" unless setClassType replaces it.
     */
    private String _classType = "AREA";

    public float getBodFactor() {
        return bodFactor;
    }

    public void setBodFactor(float bodFactor) {
        this.bodFactor = bodFactor;
    }

    public float getBcFactor() {
        return bcFactor;
    }

    public void setBcFactor(float bcFactor) {
        this.bcFactor = bcFactor;
    }

    public float getHvacFactor() {
        return hvacFactor;
    }

    public void setHvacFactor(float hvacFactor) {
        this.hvacFactor = hvacFactor;
    }

    public float getWtrFactor() {
        return wtrFactor;
    }

    public void setWtrFactor(float wtrFactor) {
        this.wtrFactor = wtrFactor;
    }

    public int gethVacIndex() {
        return hVacIndex;
    }

    public void sethVacIndex(int hVacIndex) {
        this.hVacIndex = hVacIndex;
    }

    public int getWcIndex() {
        return wcIndex;
    }

    public void setWcIndex(int wcIndex) {
        this.wcIndex = wcIndex;
    }

    public int getTbeIndex() {
        return tbeIndex;
    }

    public void setTbeIndex(int tbeIndex) {
        this.tbeIndex = tbeIndex;
    }

    public int getBcIndex() {
        return bcIndex;
    }

    public void setBcIndex(int bcIndex) {
        this.bcIndex = bcIndex;
    }

    public int getBodIndex() {
        return bodIndex;
    }

    public void setBodIndex(int bodIndex) {
        this.bodIndex = bodIndex;
    }

    public int getRecAirMin() {
        return recAirMin;
    }

    public void setRecAirMin(int recAirMin) {
        this.recAirMin = recAirMin;
    }

    public int getRecAirMax() {
        return recAirMax;
    }

    public void setRecAirMax(int recAirMax) {
        this.recAirMax = recAirMax;
    }

    public int getDtlDehuCalc() {
        return this.dtlDehuCalc;
    }

    public void setDtlDehuCalc(int dtlDehuCalc) {
        this.dtlDehuCalc = dtlDehuCalc;
    }

    public int getAffFoSqftPer() {
        return _affFoSqftPer;
    }

    public void setAffFoSqftPer(int _affFoSqftPer) {
        this._affFoSqftPer = _affFoSqftPer;
    }

    public double getAffWallSqft() {
        return _wallAffSqFtDc;
    }

    public void setAffWallSqft(double sqft) {
        this._wallAffSqFtDc = sqft;
    }

    public double getAffFloorSqft() {
        return _floorAffSqFtDc;
    }

    public void setAffFloorSqft(double _affFloorSqft) {
        this._floorAffSqFtDc = _affFloorSqft;
    }

    public double getAffCeilSqft() {
        return _ceilAffSqFtDc;
    }

    public void setAffCeilSqft(double _affCeilSqft) {
        this._ceilAffSqFtDc = _affCeilSqft;
    }

    /**
     * Converts the double to text and keeps everything before the first '.', so 120.75 becomes
     * "120.75" and then "120"; the value is truncated, not rounded.
     */
    public String getCeilSqft() {
        String ceilSqft = String.valueOf(_ceilSqft);
        if (StringUtil.isEmpty(ceilSqft)) {
            return "0";
        }
        if (ceilSqft.contains(".")) {
            return ceilSqft.substring(0, ceilSqft.indexOf("."));
        }
        return ceilSqft;
    }

    public void setCeilSqft(double _ceilSqft) {
        this._ceilSqft = _ceilSqft;
    }

    /**
     * Same truncation as getCeilSqft, applied to _wallSqft: 96.9 gives "96".
     */
    public String getWallSqft() {
        String wallSqft = String.valueOf(_wallSqft);
        if (StringUtil.isEmpty(wallSqft)) {
            return "0";
        }
        if (wallSqft.contains(".")) {
            return wallSqft.substring(0, wallSqft.indexOf("."));
        }
        return wallSqft;
    }

    public void setWallSqft(double _wallSqft) {
        this._wallSqft = _wallSqft;
    }

    /**
     * Unlike the ceiling and wall getters, the decimal part is kept, so 120 returns "120.0".
     */
    public String getTotSqft() {
        return String.valueOf(_totalSqFt);
    }

    public void setTotSqft(double _totSqft) {
        this._totalSqFt = _totSqft;
    }

    public String getTotAffSqftPer() {
        return String.valueOf(ParsingUtil.reformatExponentialToDoubleValue(_totalAffSqftPerc));
    }

    public void setTotAffSqftPer(String percent) {
        _totalAffSqftPerc = percent;
    }

    public double getWallAffSqftPer() {
        return _wallAffSqFtPerc;
    }

    public void setWallAffSqftPer(double percent) {
        _wallAffSqFtPerc = percent;
    }

    public double getCeilAffSqftPer() {
        return _ceilAffSqFtPerc;
    }

    public void setCeilAffSqftPer(double percent) {
        _ceilAffSqFtPerc = percent;
    }

    public double getFlrAffSqftPer() {
        return _floorAffSqFtPerc;
    }

    public void setFlrAffSqftPer(double percent) {
        _floorAffSqFtPerc = percent;
    }

    public String totAffSqft() {
        return String.valueOf(ParsingUtil.reformatExponentialToDoubleValue(_totAffSqft));
    }

    public void setTotAffSqft(String _totAffSqft) {
        this._totAffSqft = _totAffSqft;
    }

    public void setfloorSqft(double floorSqft) {
        _floorSqft = floorSqft;
    }

    /**
     * The zero check casts to int, so any stored value below 1, such as 0.5, also counts as unset.
     * Float.parseFloat throws if _area_sq_feet_dc is null or not numeric. The parsed value is
     * stored, so later calls skip the parse.
     */
    public double getfloorSqft() {
        // Fall back to the area's square feet when no floor value has been set
        if ((int) _floorSqft == 0) {
            _floorSqft = Float.parseFloat(_area_sq_feet_dc);
        }
        return _floorSqft;
    }

    public void setAffLnrPer(int inPercent) {
        _lnrPerc = inPercent;
    }

    public int AffLnrPer() {
        return _lnrPerc;
    }

    public void setAffLnrFeet(String value) {
        _affected_lnr_ft = value;
    }

    public String AffLnrFeet() {
        return _affected_lnr_ft;
    }

    public void setAreaLinearFeet(String value) {
        _area_ln_feet_dc = value;
    }

    public String areaLinearFeet() {
        return _area_ln_feet_dc;
    }

    public String ParentId() {
        return _parent_id_tx;
    }

    public String ParentName() {
        return _levelNm;
    }

    @Override
    public String Id() {
        return _guid_tx;
    }

    @Override
    public String Name() {
        return _area_nm;
    }

    /**
     * With _area_nm "Kitchen" and _dcName "Chamber A" this gives "Kitchen (Chamber A)"; an empty
     * chamber name gives "Kitchen" alone.
     */
    public String NameWithDc() {
        if (StringUtil.isEmpty(_dcName)) {
            return Name();
        }
        return String.format("%s (%s)", _area_nm, _dcName);
    }

    public String FullAreaName() {
        // Uses _drLevelNm, not the _levelNm returned by ParentName: "Level 1 [Kitchen]".
        return String.format("%s [%s]", _drLevelNm, Name());
    }

    /**
     * A link row counts as active when its active column is null, '1', or any casing of 'TRUE'.
     * The first matching row is enough to return true. Any thrown error is caught and gives false,
     * so false can mean either no link or a failed query. The cursor is closed in finally on both
     * paths.
     */
    public boolean isDcAssociated() {
        String query = "select * from DRY_CHAMBER_AREA where AREA_ID_Tx=? and (ifnull(active,'1')='1' or upper(active)='TRUE')";
        String[] params = {_guid_tx};
        boolean isAssociated = false;
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
            isAssociated = cursor.moveToNext();
        } catch (Throwable e) {
            isAssociated = false;
        } finally {
            GenericDAO.closeCursor(cursor);
        }
        return isAssociated;
    }

    public void setDcAssociate(boolean dcAssociate) {
        this.dcAssociate = dcAssociate;
    }

    public void setDcName(String name) {
        _dcName = name;
    }

    public void setAreaObst(String value) {
        _area_obst_nb = value;
    }

    public String AreaObstNb() {
        // An empty obstruction count reads as "0".
        return StringUtil.isEmpty(_area_obst_nb) ? "0" : _area_obst_nb;
    }

    /**
     * Always 0 for an area.
     */
    @Override
    public int Count() {
        return 0;
    }

    public String dcName() {
        return StringUtil.toString(_dcName);
    }

    public void setDcGuId(String guid) {
        _dcGuId = guid;
    }

    public String dcGuId() {
        return _dcGuId;
    }

    /**
     * Returns false only when both ids read as "0". Because CatId and ClsId map empty fields to
     * "0", an area with neither set also counts as having no class or category.
     */
    public boolean hasClassCategory() {
        return !("0".equals(CatId()) && "0".equals(ClsId()));
    }

    public void setCatId(String id) {
        _cat_id_nb = id;
    }

    public String CatId() {
        return StringUtil.isEmpty(_cat_id_nb) ? "0" : _cat_id_nb;
    }

    public void setClsId(String id) {
        _cls_id_nb = id;
    }

    /**
     * Integer.parseInt throws NumberFormatException for non-numeric text. Numbers outside 1 to 4
     * fall through to "".
     */
    public String ClsIdText() {
        if (StringUtil.isEmpty(_cls_id_nb)) {
            return "";
        }
        switch (Integer.parseInt(_cls_id_nb)) {
            case 1:
                return "Class 1 Floor Only";
            case 2:
                return "Class 2 Floor & Walls";
            case 3:
                return "Class 3 Floor Walls & Ceilings";
            case 4:
                return "Class 4 Non-Permeable";
        }
        return "";
    }

    public String ClsId() {
        return StringUtil.isEmpty(_cls_id_nb) ? "0" : _cls_id_nb;
    }

    /**
     * Empty text gives 0. Non-numeric text throws NumberFormatException from Integer.parseInt.
     */
    public int actualAirMovNb() {
        return StringUtil.isEmpty(_area_act_air_mov_nb) ? 0 : Integer.parseInt(_area_act_air_mov_nb);
    }

    public void setClassType(String type) {
        this._classType = type;
    }

    public String classType() {
        return _classType;
    }

    public void setFloorWet(int i) {
        isFlrWetOnly = i;
    }

    public int isFlrWetOnly() {
        return isFlrWetOnly;
    }

    /**
     * "12.5" stores 12.5f. Empty text stores 0. Unparseable text such as "abc" also stores 0,
     * after printing the stack trace.
     */
    public void setLinearFeetPercent(String percent) {
        if (StringUtil.isEmpty(percent)) {
            this._linearPer = 0;
        } else {
            try {
                this._linearPer = Float.parseFloat(percent);
            } catch (Exception e) {
                this._linearPer = 0;
                e.printStackTrace();
            }
        }
    }

    public float getLinearFeetPercent() {
        return this._linearPer;
    }

    /**
     * Follows the same parsing and zero fallback as setLinearFeetPercent.
     */
    public void setSquareFeetPercent(String percent) {
        if (StringUtil.isEmpty(percent)) {
            this._squareFeetPer = 0;
        } else {
            try {
                this._squareFeetPer = Float.parseFloat(percent);
            } catch (Exception e) {
                this._squareFeetPer = 0;
                e.printStackTrace();
            }
        }
    }

    public float getSquareFeetPercent() {
        return this._squareFeetPer;
    }

    public void setId(String Id) {
        _guid_tx = Id;
    }

    /**
     * A name containing "WALL", such as "LEFT WALL", is collapsed to "WALL" only while
     * isFoWallsExists is false, so setFoWallsExists must run first for the full name to be kept.
     * The match is case-sensitive.
     */
    public void setFoName(String name) {
        foName = name;
        if (!isFoWallsExists && !StringUtil.isEmpty(foName) && foName.contains("WALL")) {
            foName = "WALL";
        }
    }

    public String foName() {
        return foName;
    }

    public void setFoSpecSqft(String specSqft) {
        foSpecSqft = specSqft;
    }

    /**
     * Double.parseDouble throws if foSpecSqft is null or not numeric; the parsed value is passed
     * to Utils.round with 2 places.
     */
    public String foSqft() {
        return Utils.round(Double.parseDouble(foSpecSqft), 2);
    }

    public void setAffFoSpecSqft(String specSqft) {
        affFoSpecSqft = specSqft;
    }

    public String affFoSqft() {
        return affFoSpecSqft;
    }

    /**
     * Text that fails StringUtil.isValidFloatVal is stored as "0", so affLowerWallSqft() always
     * has text to reformat.
     */
    public void setAffLowerWallSqft(String affLowerWallSqft) {
        if (StringUtil.isValidFloatVal(affLowerWallSqft)) {
            _affLowerWallSqft = affLowerWallSqft;
        } else {
            _affLowerWallSqft = "0";
        }
    }

    public String affLowerWallSqft() {
        return ParsingUtil.reformatExponentialToDoubleValue(_affLowerWallSqft);
    }

    public void setAffLowerWallSqftPer(int affLowerWallSqftPer) {
        this._affLowerWallSqftPer = affLowerWallSqftPer;
    }

    public int affLowerWallSqftPer() {
        return this._affLowerWallSqftPer;
    }

    public void setFoUniqueId(String id) {
        foUniqueId = id;
    }

    public String uniqueId() {
        return foUniqueId;
    }

    public void setFoWallsExists(boolean exists) {
        isFoWallsExists = exists;
    }

    public boolean isFoWallsExists() {
        return isFoWallsExists;
    }

    /**
     * Truncates numeric text at the first '.': "245.8" gives "245". Empty input gives "0".
     */
    public static String getFeet(String sqft) {
        if (StringUtil.isEmpty(sqft)) {
            return "0";
        }
        if (sqft.contains(".")) {
            return sqft.substring(0, sqft.indexOf("."));
        }
        return sqft;
    }

    /**
     * Stores sqrt(calSqft) × (area height − 2). With "144" and the default height of 8, this is 12
     * × 6 = 72, stored as "72.0". Invalid input leaves foSpecSqft unchanged.
     */
    public void setCalculateFoSqft(String calSqft) {
        if (StringUtil.isValidFloatVal(calSqft)) {
            foSpecSqft = String.valueOf(Math.sqrt(Float.parseFloat(calSqft)) * (getAreaHeightDc() - 2));
        }
    }

    /**
     * Falls back to 8 when _area_height_dc is missing or not a valid float.
     */
    public float getAreaHeightDc() {
        if (StringUtil.isValidFloatVal(_area_height_dc)) {
            return Float.parseFloat(_area_height_dc);
        }
        return 8F;
    }

    public float getAffCbFtDc() {
        return affCbFtDc;
    }

    public void setAffCbFtDc(float affCbFtDc) {
        this.affCbFtDc = affCbFtDc;
    }

    public int getAffCbFtPer() {
        return affCbFtPer;
    }

    public void setAffCbFtPer(int affCbFtPer) {
        this.affCbFtPer = affCbFtPer;
    }

    public int getRecClass() {
        return recClass;
    }

    public void setRecClass(int recClass) {
        this.recClass = recClass;
    }

    public float getClsFactor() {
        return clsFactor;
    }

    public void setClsFactor(float clsFactor) {
        this.clsFactor = clsFactor;
    }

    public float getLowerWallSqft() {
        return lowerWallSqft;
    }

    public void setLowerWallSqft(float lowerWallSqft) {
        this.lowerWallSqft = lowerWallSqft;
    }

    /**
     * Writes the reformatted text back into _lowerWallSqft before validating it. A valid double is
     * rounded to 2 places; anything else returns "0" but stays stored.
     */
    public String lowerWallSqft() {
        _lowerWallSqft = ParsingUtil.reformatExponentialToDoubleValue(_lowerWallSqft);
        if (StringUtil.isValidDoubleVal(_lowerWallSqft)) {
            return Utils.round(Double.parseDouble(_lowerWallSqft), 2);
        }
        return "0";
    }

    /**
     * Invalid text is ignored, and the previous value (initially "0") is kept. This differs from
     * setAffLowerWallSqft, which overwrites with "0".
     */
    public void setlowerWallSqft(String lowerWallSqft) {
        if (StringUtil.isValidFloatVal(lowerWallSqft)) {
            _lowerWallSqft = lowerWallSqft;
        }
    }

    public void setFloorAffectedPerc(float floorAffPer) {
        _floorAffSqFtPerc = floorAffPer;
    }

    /**
     * The int cast makes any value below 1 count as zero. In that case _sqPerc is copied in and
     * kept, so 0.4 with _sqPerc 35 returns 35.0 now and on later calls.
     */
    public double getFloorAffectedPerc() {
        int floorAffPer = (int) _floorAffSqFtPerc;
        if (floorAffPer == 0) {
            _floorAffSqFtPerc = _sqPerc;
        }
        return _floorAffSqFtPerc;
    }
}
