package com.fenrotix.mitigation.beans;

import android.database.Cursor;

import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.Serializable;

/**
 * This bean holds one dry area row, mostly as text columns, together with square-foot and percent
 * figures computed in memory. It implements IDryItem and is Serializable.
 */
public class DryArea implements IDryItem, Serializable {
    public double _totalAffSqft;

    private String _area_id_nb;
    private String _parent_id_nb;
    private String _area_desc;
    private String _area_type;
    private String _area_length_dc;
    private String _area_width_dc;
    public String _area_nm;
    private String _area_height_dc;
    private String _area_sq_feet_dc;
    public String _area_ln_feet_dc;
    private String _area_unit_price_dc;
    private String _creation_dt;
    private String _update_dt;
    private String _creation_user_id;
    private String _update_user_id;
    public String _area_cb_feet_dc;
    public String _area_obst_note;
    private String _area_sq_feet_tx;
    private String _area_cb_feet_tx;
    public String _area_ln_feet_tx;
    private String _affected_area;
    private String _affected_area_tx;
    private String _active;
    private String _affected_lnr_ft_tx;
    private String _chamberNm;
    private String _chamberGuId;
    private String _ischamberDconfirmed;
    private String _lossContactNm;
    private String _lossNm;
    private String _cat_id_nb;
    public String _cls_id_nb;
    public String _parent_id_tx;
    private String _drLevelNm;
    private String _levelNm;
    /** The row's depth in the area pickers: 0 external, 1 level, 2 area. */
    private int _levelNum;
    public String _area_act_air_mov_nb;
    public String _area_obst_nb;
    public String _affected_lnr_ft;
    public String _guid_tx;

    private int _sqPerc;
    private float _squareFeetPer;
    /**
     * This field is public. Assigning it directly skips the float check done in setlowerWallSqft.
     */
    public String _lowerWallSqft = "0";


    private boolean dcAssociate = false;
    private String _classType = "AREA";
    private String _dcName;
    private String _dcGuId;
    private int _isFlrWetOnly;
    private float _linearPer;
    private int _lnrPerc;
    public int _floorWetOnly;
    public int _sigAbsorb;
    /**
     * This is shared by setFloorAffectedPerc, setFlrAffSqftPer, getFlrAffSqftPer and
     * getFloorAffectedPerc. Only the last of these substitutes _sqPerc.
     */
    public double _floorAffSqFtPerc;
    public double _ceilAffSqFtPerc;
    public double _wallAffSqFtPerc;
    public double _wallSqft;
    public double _floorSqft;
    public double _ceilSqft;
    public double _totalAffSqftPerc;
    public double _totalSqFt;
    public double _wallAffSqFtDc;
    public double _floorAffSqFtDc;
    public double _ceilAffSqFtDc;
    public String _affLowerWallSqft;
    public int _affLowerWallSqftPer;
    public int isMapped;
    public String mappedGuid;

    private float affCbFtDc;
    private int affCbFtPer;
    private int recClass;
    private int recAirMin;
    private int recAirMax;
    private int dtlDehuCalc;
    private int bodIndex;
    private int bcIndex;
    private int hVacIndex;
    private int wcIndex;
    private int tbeIndex;
    private float bodFactor;
    private float bcFactor;
    private float hvacFactor;
    private float wtrFactor;
    private float clsFactor;
    private String _foName;
    private String _foSpecSqft;
    private boolean _isFoWallsExists;
    private String _affFoSpecSqft;
    private int _affFoSqftPer;
    private String _foUniqueId;
    private double _totAffSqft;
    /**
     * This flag is separate from _isFoWallsExists. Only _isFoWallsExists changes how setFoName
     * stores the name.
     */
    boolean foWallExists = false;


    public String ParentId() {
        return _parent_id_tx;
    }

    public String ParentName() {
        // "%26" sequences in the level name are turned back into "&" for display.
        return StringUtil.toString(_levelNm).replaceAll("%26", "&");
    }

    public String Id() {
        return _guid_tx;
    }

    public String Name() {
        return get_area_nm();
    }

    public int Count() {
        // An area always reports a count of 0.
        return 0;
    }

    public String FullAreaName() {
        // The same "%26" to "&" replacement is applied to the full level name.
        return StringUtil.toString(_drLevelNm).replaceAll("%26", "&");
    }

    /**
     * The area counts as associated when at least one DRY_CHAMBER_AREA row references its guid
     * with active '1', null or any case of TRUE. Any failure during the query is swallowed and
     * reported as not associated.
     */
    public boolean isDcAssociated() {
        Cursor cur = null;
        boolean issociated = false;
        String sql = "select * from DRY_CHAMBER_AREA where "
                + "AREA_ID_Tx=?"
                + " and (active='1' or active is null or upper(active)='TRUE')";
        try {
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, new String[]{get_guid_tx()});
            while (cur.moveToNext()) {
                issociated = true;
            }
        } catch (Throwable e) {
        }
        // This runs after the try block, so the cursor is closed on every path. It can be null
        // here if rawQuery threw.
        GenericDAO.closeCursor(cur);
        return issociated;
    }

    public void setDcAssociate(boolean dcAssociate) {
        this.dcAssociate = dcAssociate;
    }

    public void setDcName(String val) {
        this._dcName = val;
    }

    public void setAreaObst(String val) {
        set_area_obst_nb(val);
    }

    public String AreaObstNb() {
        // An empty obstruction count reads as "0" so callers always get numeric text.
        if (!StringUtil.isEmpty(get_area_obst_nb()))
            return get_area_obst_nb();
        return "0";
    }

    public String dcName() {
        return StringUtil.toString(this._dcName);
    }

    public void setDcGuId(String val) {
        this._dcGuId = val;
    }

    public String dcGuId() {
        return this._dcGuId;
    }

    public boolean hasClassCategory() {
        // Empty category and class ids are treated as "0". The area has a class or category when
        // either one differs from "0".
        return (!"0".equals(CatId()) || !"0".equals(ClsId()));
    }

    public void setCatId(String val) {
        set_cat_id_nb(val);
    }

    public String CatId() {
        // An empty category id reads as "0", which is what hasClassCategory compares against.
        if (StringUtil.isEmpty(get_cat_id_nb()))
            return "0";
        return get_cat_id_nb();
    }

    public void setClsId(String val) {
        set_cls_id_nb(val);
    }

    public String ClsIdText() {
        if (StringUtil.isEmpty(get_cls_id_nb()))
            return "";
        // A non-numeric class id makes parseInt throw. Numeric ids outside 1 to 4 give an empty
        // string.
        int clsid = Integer.parseInt(get_cls_id_nb());

        switch (clsid) {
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
        // An empty class id reads as "0", whereas ClsIdText returns an empty string for the same
        // case.
        if (StringUtil.isEmpty(get_cls_id_nb()))
            return "0";
        return get_cls_id_nb();
    }

    public int actualAirMovNb() {
        if (StringUtil.isEmpty(get_area_act_air_mov_nb()))
            return 0;
        // Only integer text is accepted. A value such as "2.0" makes parseInt throw, while empty
        // gives 0.
        return Integer.parseInt(get_area_act_air_mov_nb());
    }

    public void setClassType(String classType) {
        _classType = classType;
    }

    public String classType() {
        return _classType;
    }

    public void setFloorWet(int isWet) {
        _isFlrWetOnly = isWet;
    }

    public int isFlrWetOnly() {
        return _isFlrWetOnly;
    }

    public void setLinearFeetPercent(String val) {
        // Empty or unparsable input stores 0, so the percent is never left at an earlier value
        // after a bad set.
        if (StringUtil.isEmpty(val))
            _linearPer = 0f;
        else {
            try {
                _linearPer = Float.parseFloat(val);
            } catch (Exception e) {
                _linearPer = 0f;
                e.printStackTrace();
            }
        }
    }

    public float getLinearFeetPercent() {
        return _linearPer;
    }

    public void setSquareFeetPercent(String val) {
        // Empty or unparsable input stores 0, in the same way as setLinearFeetPercent.
        if (StringUtil.isEmpty(val))
            _squareFeetPer = 0f;
        else {
            try {
                _squareFeetPer = Float.parseFloat(val);
            } catch (Exception e) {
                _squareFeetPer = 0f;
                e.printStackTrace();
            }
        }
    }

    public float getSquareFeetPercent() {
        return _squareFeetPer;
    }

    public void setId(String val) {
        set_guid_tx(val);
    }


    public void setAreaLinearFeet(String val) {
        set_area_ln_feet_dc(val);
    }

    public String areaLinearFeet() {
        return get_area_ln_feet_dc();
    }


    public void setAffLnrFeet(String val) {
        set_affected_lnr_ft(val);
    }

    /**
     * A present value is rounded to 2 places. An empty or null value is returned unchanged instead
     * of being replaced.
     */
    public String AffLnrFeet() {
        if (!StringUtil.isEmpty(get_affected_lnr_ft()))
            return Utils.round(Double.parseDouble(get_affected_lnr_ft()), 2);
        return get_affected_lnr_ft();
    }

    public void setAffLnrPer(int val) {
        set_lnrPerc(val);
    }

    public int AffLnrPer() {
        return get_lnrPerc();
    }

    ////////////////////////////FLOOR SQUARE FEET & AFFECTED SQFT//////////////////////////
    public void setfloorSqft(double sqft) {
        _floorSqft = sqft;
    }

    /**
     * This lazily fills the floor area. A stored value whose integer part is 0 counts as unset, so
     * 0.6 is reloaded as well. If the text field is empty, the row is read from the database
     * first. A text value that does not parse makes this throw.
     */
    public double getfloorSqft() {
        if ((int) _floorSqft == 0) {
            if (StringUtil.isEmpty(get_area_sq_feet_dc())) {
                DryArea d = GenericDAO.getDryArea(get_guid_tx(), "1");
                // The loaded text is cached on this object, so later calls skip the database read.
                set_area_sq_feet_dc(d.get_area_sq_feet_dc());
            }
            _floorSqft = Float.parseFloat(get_area_sq_feet_dc());
        }
        return _floorSqft;
    }

    public void setFloorAffectedPerc(float val) {
        _floorAffSqFtPerc = val;
    }

    /**
     * This falls back to _sqPerc whenever the stored percent truncates to 0, for example 0.4. It
     * also writes the fallback back into the field. getFlrAffSqftPer reads the same field without
     * any fallback.
     */
    public double getFloorAffectedPerc() {
        if ((int) _floorAffSqFtPerc == 0)
            _floorAffSqFtPerc = get_sqPerc();
        return _floorAffSqFtPerc;
    }

    //////////////////////////////// ENDS HERE ///////////////////////////////////////////////////

    public void setFoName(String foName) {
        _foName = foName;
        // Any name containing "WALL" collapses to "WALL" unless _isFoWallsExists is already true.
        // setFoWallsExists must therefore be called before this for it to take effect.
        // foWallExists has no effect here.
        if (!_isFoWallsExists && !StringUtil.isEmpty(foName) && foName.contains("WALL")) {
            _foName = "WALL";
        }
    }

    public String foName() {
        return _foName;
    }

    public void setFoSpecSqft(String foSqft) {
        _foSpecSqft = foSqft;
    }

    public String foSqft() {
        // The stored text is parsed on every call, so a null or non-numeric value makes this
        // throw.
        return Utils.round(Double.parseDouble(_foSpecSqft), 2);
    }

    public void setAffFoSpecSqft(String foSqft) {
        _affFoSpecSqft = foSqft;
    }

    public String affFoSqft() {
        return _affFoSpecSqft;
    }

    public void setAffLowerWallSqft(String affLowerWallSqft) {
        //if Float value comes as exponential it has letter E so do not store it into db
        if (StringUtil.isValidFloatVal(affLowerWallSqft)) {
            _affLowerWallSqft = affLowerWallSqft;
        } else {
            _affLowerWallSqft = "0";
        }
    }

    public String affLowerWallSqft() {
        // The stored text may be in exponential form. It is expanded here on every read, and the
        // field itself is left as it was.
        return ParsingUtil.reformatExponentialToDoubleValue(_affLowerWallSqft);
    }

    public void setAffLowerWallSqftPer(int affLowerWallSqftPer) {
        _affLowerWallSqftPer = affLowerWallSqftPer;
    }

    public int affLowerWallSqftPer() {
        return _affLowerWallSqftPer;
    }

    public void setFoUniqueId(String uniqueId) {
        _foUniqueId = uniqueId;
    }

    public String uniqueId() {
        return _foUniqueId;
    }

    public void setFoWallsExists(boolean isFoWallsExists) {
        _isFoWallsExists = isFoWallsExists;
    }

    public boolean isFoWallsExists() {
        return _isFoWallsExists;
    }

    public void setAffFoSqftPer(int affFoSqftPer) {
        _affFoSqftPer = affFoSqftPer;
    }

    public int getAffFoSqftPer() {
        return _affFoSqftPer;
    }

    public void setTotAffSqft(double totAffSqft) {
        _totAffSqft = totAffSqft;
    }

    public double totAffSqft() {
        return _totAffSqft;
    }

 /////////////////////////////////////////AFFECTED/SQFT PER//////////////////////////////////////////////////////

    //GET, SET AFFECTED FLOOR / CEILING / WALL SQFT PER
    public double getFlrAffSqftPer() {
        return _floorAffSqFtPerc;
    }

    public void setFlrAffSqftPer(double flrSqftPer) {
        _floorAffSqFtPerc = flrSqftPer;
    }

    public double getCeilAffSqftPer() {
        return _ceilAffSqFtPerc;
    }

    public void setCeilAffSqftPer(double ceilSqftPer) {
        _ceilAffSqFtPerc = ceilSqftPer;
    }

    public double getWallAffSqftPer() {
        return _wallAffSqFtPerc;
    }

    public void setWallAffSqftPer(double wallSqftPer) {
        _wallAffSqFtPerc = wallSqftPer;
    }


    //Set Calculated Affected Sqft For Floor / Ceiling / Wall
    public void setAffWallSqft(double wallSqft) {
        _wallAffSqFtDc = wallSqft;
    }

    public double getAffWallSqft() {
        return _wallAffSqFtDc;
    }

    public void setAffFloorSqft(double floorSqft) {
        _floorAffSqFtDc = floorSqft;
    }

    public double getAffFloorSqft() {
        return _floorAffSqFtDc;
    }

    public void setAffCeilSqft(double ceilSqft) {
        _ceilAffSqFtDc = ceilSqft;
    }

    public double getAffCeilSqft() {
        return _ceilAffSqFtDc;
    }

    /////////////////////////////////////////END AFFECTED SQFT PER///////////////////////////////////////////////////////

    public void setCeilSqft(double sqft) {
        _ceilSqft = sqft;
    }

    public String getCeilSqft() {
        // The value comes back as text such as "120.0". getTotSqft parses it back to a double.
        return String.valueOf(_ceilSqft);
    }

    public void setWallSqft(double ceilSqft) {
        _wallSqft = ceilSqft;
    }

    public String getWallSqft() {
        return String.valueOf(_wallSqft);
    }

    public void setTotSqft(double ceilSqft) {
        _totalSqFt = ceilSqft;
    }

    /**
     * The total is recomputed on every call as floor + ceiling + wall, then rounded to 2 places.
     * For example, 120 + 120 + 384.5 gives 624.5. If any part fails to parse, the previous total
     * is kept and still returned.
     */
    public String getTotSqft() {
        try {
            setTotSqft(getfloorSqft() + Double.parseDouble(getCeilSqft()) + Double.parseDouble(getWallSqft()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Utils.round(_totalSqFt, 2);
    }
    //TOTAL AFFECTED SQFT PERC //

    public void setTotAffSqftPer(double totSqftPer) {
        _totalAffSqftPerc = totSqftPer;
    }


    public int getTotAffSqftPer() {
        // Math.round rounds half up, so 49.5 becomes 50 and 49.4 becomes 49.
        return (int) Math.round(_totalAffSqftPerc);
    }
    //////////////////////////////// ENDS HERE ///////////////////////////////////////////////////


    /**
     * Returns the value of area_id_nb field
     */
    public String get_area_id_nb() {
        return _area_id_nb;
    }

    /**
     * set the value of area_id_nb field
     */
    public void set_area_id_nb(String area_id_nb) {
        this._area_id_nb = area_id_nb;
    }

    /**
     * Returns the value of parent_id_nb field
     */
    public String get_parent_id_nb() {
        return _parent_id_nb;
    }

    /**
     * set the value of parent_id_nb field
     */
    public void set_parent_id_nb(String parent_id_nb) {
        this._parent_id_nb = parent_id_nb;
    }

    /**
     * Returns the value of area_desc field
     */
    public String get_area_desc() {
        return _area_desc;
    }

    /**
     * set the value of area_desc field
     */
    public void set_area_desc(String area_desc) {
        this._area_desc = area_desc;
    }

    /**
     * Returns the value of area_type field
     */
    public String get_area_type() {
        try {
            // If the quote replacement throws, the raw type text is returned as stored.
            return Utils.replaceDoubleQuoteWithSingle(_area_type);
        } catch (Exception e) {
        }
        return _area_type;
    }

    /**
     * set the value of area_type field
     */
    public void set_area_type(String area_type) {
        this._area_type = area_type;
    }

    /**
     * Returns the value of area_length_dc field
     */
    public String get_area_length_dc() {
        return _area_length_dc;
    }

    /**
     * set the value of area_length_dc field
     */
    public void set_area_length_dc(String area_length_dc) {
        this._area_length_dc = area_length_dc;
    }

    /**
     * Returns the value of area_width_dc field
     */
    public String get_area_width_dc() {
        return _area_width_dc;
    }

    /**
     * set the value of area_width_dc field
     */
    public void set_area_width_dc(String area_width_dc) {
        this._area_width_dc = area_width_dc;
    }

    /**
     * Returns the value of area_unit_price_dc field
     */
    public String get_area_unit_price_dc() {
        return _area_unit_price_dc;
    }

    /**
     * set the value of area_unit_price_dc field
     */
    public void set_area_unit_price_dc(String area_unit_price_dc) {
        this._area_unit_price_dc = area_unit_price_dc;
    }

    /**
     * Returns the value of creation_dt field
     */
    public String get_creation_dt() {
        return _creation_dt;
    }

    /**
     * set the value of creation_dt field
     */
    public void set_creation_dt(String creation_dt) {
        this._creation_dt = creation_dt;
    }

    /**
     * Returns the value of update_dt field
     */
    public String get_update_dt() {
        return _update_dt;
    }

    /**
     * set the value of update_dt field
     */
    public void set_update_dt(String update_dt) {
        this._update_dt = update_dt;
    }

    /**
     * Returns the value of creation_user_id field
     */
    public String get_creation_user_id() {
        return _creation_user_id;
    }

    /**
     * set the value of creation_user_id field
     */
    public void set_creation_user_id(String creation_user_id) {
        this._creation_user_id = creation_user_id;
    }

    /**
     * Returns the value of update_user_id field
     */
    public String get_update_user_id() {
        return _update_user_id;
    }

    /**
     * set the value of update_user_id field
     */
    public void set_update_user_id(String update_user_id) {
        this._update_user_id = update_user_id;
    }

    /**
     * Returns the value of _area_cb_feet_dc field
     */
    public String get_area_cb_feet_dc() {
        return _area_cb_feet_dc;
    }

    /**
     * sets the value of _area_cb_feet_dc field
     */
    public void set_area_cb_feet_dc(String area_cb_feet_dc) {
        this._area_cb_feet_dc = area_cb_feet_dc;
    }

    /**
     * Returns the value of area_obst_note field
     */
    public String get_area_obst_note() {
        return _area_obst_note;
    }

    /**
     * set the value of area_obst_note field
     */
    public void set_area_obst_note(String area_obst_note) {
        this._area_obst_note = area_obst_note;
    }

    /**
     * Returns the value of area_sq_feet_tx field
     */
    public String get_area_sq_feet_tx() {
        return _area_sq_feet_tx;
    }

    /**
     * set the value of area_sq_feet_tx field
     */
    public void set_area_sq_feet_tx(String area_sq_feet_tx) {
        this._area_sq_feet_tx = area_sq_feet_tx;
    }

    /**
     * Returns the value of _area_cb_feet_tx field
     */
    public String get_area_cb_feet_tx() {
        return _area_cb_feet_tx;
    }

    /**
     * set the value of _area_cb_feet_tx field
     */
    public void set_area_cb_feet_tx(String area_cb_feet_tx) {
        this._area_cb_feet_tx = area_cb_feet_tx;
    }

    /**
     * Returns the value of _area_ln_feet_tx field
     */
    public String get_area_ln_feet_tx() {
        return _area_ln_feet_tx;
    }

    /**
     * set the value of _area_ln_feet_tx field
     */
    public void set_area_ln_feet_tx(String area_ln_feet_tx) {
        this._area_ln_feet_tx = area_ln_feet_tx;
    }

    /**
     * Returns the value of affected_area field
     */
    public String get_affected_area() {
        return _affected_area;
    }

    /**
     * set the value of affected_area field
     */
    public void set_affected_area(String affected_area) {
        this._affected_area = affected_area;
    }

    /**
     * Returns the value of affected_area_tx field
     */
    public String get_affected_area_tx() {
        return _affected_area_tx;
    }

    /**
     * set the value of affected_area_tx field
     */
    public void set_affected_area_tx(String affected_area_tx) {
        this._affected_area_tx = affected_area_tx;
    }

    /**
     * Returns the value of active field
     */
    public String get_active() {
        return _active;
    }

    /**
     * set the value of active field
     */
    public void set_active(String active) {
        this._active = active;
    }

    /**
     * Returns the value of _affected_lnr_ft_tx field
     */
    public String get_affected_lnr_ft_tx() {
        return _affected_lnr_ft_tx;
    }

    /**
     * sets the value of _affected_lnr_ft_tx field
     */
    public void set_affected_lnr_ft_tx(String affected_lnr_ft) {
        this._affected_lnr_ft_tx = affected_lnr_ft;
    }

    /**
     * Returns the value of chamberNm field
     */
    public String get_chamberNm() {
        return _chamberNm;
    }

    /**
     * set the value of chamberNm field
     */
    public void set_chamberNm(String chamberNm) {
        this._chamberNm = chamberNm;
    }

    /**
     * Returns the value of chamberGuId field
     */
    public String get_chamberGuId() {
        return _chamberGuId;
    }

    /**
     * set the value of chamberGuId field
     */
    public void set_chamberGuId(String chamberGuId) {
        this._chamberGuId = chamberGuId;
    }

    /**
     * Returns the value of ischamberDconfirmed field
     */
    public String get_ischamberDconfirmed() {
        return _ischamberDconfirmed;
    }

    /**
     * set the value of ischamberDconfirmed field
     */
    public void set_ischamberDconfirmed(String ischamberconfirmed) {
        this._ischamberDconfirmed = ischamberconfirmed;
    }

    /**
     * Returns the value of _lossContactNm field
     */
    public String get_lossContactNm() {
        return _lossContactNm;
    }

    /**
     * sets the value of _lossContactNm field
     */
    public void set_lossContactNm(String lossContactNm) {
        this._lossContactNm = lossContactNm;
    }

    /**
     * Returns the value of _lossNm field
     */
    public String get_lossNm() {
        return _lossNm;
    }

    /**
     * sets the value of _lossNm field
     */
    public void set_lossNm(String lossNm) {
        this._lossNm = lossNm;
    }

    /**
     * Returns the value of _parent_id_tx field
     */
    public String get_parent_id_tx() {
        return _parent_id_tx;
    }

    /**
     * set the value of _parent_id_tx field
     */
    public void set_parent_id_tx(String parent_id_tx) {
        this._parent_id_tx = parent_id_tx;
    }

    /**
     * Returns the value of _cat_id_nb field
     */
    public String get_cat_id_nb() {
        return _cat_id_nb;
    }

    /**
     * set the value of _cat_id_nb field
     */
    public void set_cat_id_nb(String cat_id_nb) {
        this._cat_id_nb = cat_id_nb;
    }

    /**
     * Returns the value of _cls_id_nb field
     */
    public String get_cls_id_nb() {
        return _cls_id_nb;
    }

    /**
     * set the value of _cls_id_nb field
     */
    public void set_cls_id_nb(String cls_id_nb) {
        this._cls_id_nb = cls_id_nb;
    }

    /**
     * Returns the value of area_nm field
     */
    public String get_area_nm() {
        try {
            // The name has "%26" turned back into "&" and then passes through
            // replaceDoubleQuoteWithSingle. If that throws, the name is returned with only the
            // "%26" replacement.
            return Utils.replaceDoubleQuoteWithSingle(StringUtil.toString(_area_nm).replaceAll("%26", "&"));
        } catch (Exception e) {
        }
        return StringUtil.toString(_area_nm).replaceAll("%26", "&");
    }

    /**
     * set the value of area_nm field
     */
    public void set_area_nm(String area_nm) {
        this._area_nm = area_nm;
    }

    /**
     * Returns the value of _area_height_dc field
     */
    public String get_area_height_dc() {
        return _area_height_dc;
    }

    /**
     * set the value of _area_height_dc field
     */
    public void set_area_height_dc(String area_height_dc) {
        this._area_height_dc = area_height_dc;
    }

    /**
     * Returns the value of _area_sq_feet_dc field
     */
    public String get_area_sq_feet_dc() {
        return _area_sq_feet_dc;
    }

    /**
     * set the value of _area_sq_feet_dc field
     */
    public void set_area_sq_feet_dc(String area_sq_feet_dc) {
        this._area_sq_feet_dc = area_sq_feet_dc;
    }

    /**
     * Returns the value of guid_tx field
     */
    public String get_guid_tx() {
        return _guid_tx;
    }

    /**
     * set the value of guid_tx field
     */
    public void set_guid_tx(String guid_tx) {
        this._guid_tx = guid_tx;
    }

    /**
     * Returns the value of _area_ln_feet_dc field
     */
    public String get_area_ln_feet_dc() {
        return _area_ln_feet_dc;
    }

    /**
     * set the value of _area_ln_feet_dc field
     */
    public void set_area_ln_feet_dc(String area_ln_feet) {
        this._area_ln_feet_dc = area_ln_feet;
    }

    /**
     * Returns the value of _area_obst_nb field
     */
    public String get_area_obst_nb() {
        return _area_obst_nb;
    }

    /**
     * set the value of _area_obst_nb field
     */
    public void set_area_obst_nb(String area_obst_nb) {
        this._area_obst_nb = area_obst_nb;
    }

    /**
     * Returns the value of _area_act_air_mov_nb field
     */
    public String get_area_act_air_mov_nb() {
        return _area_act_air_mov_nb;
    }

    /**
     * set the value of _area_act_air_mov_nb field
     */
    public void set_area_act_air_mov_nb(String area_act_air_mov_nb) {
        this._area_act_air_mov_nb = area_act_air_mov_nb;
    }

    /**
     * Returns the value of _affected_lnr_ft field
     */
    public String get_affected_lnr_ft() {
        return _affected_lnr_ft;
    }

    /**
     * sets the value of _affected_lnr_ft field
     */
    public void set_affected_lnr_ft(String affected_lnr_ft) {
        this._affected_lnr_ft = affected_lnr_ft;
    }

    /**
     * Returns the value of _lnrPerc field
     */
    public int get_lnrPerc() {
        return _lnrPerc;
    }

    /**
     * set the value of _lnrPerc field
     */
    public void set_lnrPerc(int _lnrPerc) {
        this._lnrPerc = _lnrPerc;
    }

    /**
     * Returns the value of _sqPerc field
     */
    public int get_sqPerc() {
        return _sqPerc;
    }

    /**
     * set the value of _sqPerc field
     */
    public void set_sqPerc(int _sqPerc) {
        this._sqPerc = _sqPerc;
    }

    /**
     * Returns the value of drLevelNm field
     */
    public String get_drLevelNm() {
        return _drLevelNm;
    }

    /**
     * set the value of drLevelNm field
     */
    public void set_drLevelNm(String drLevelNm) {
        this._drLevelNm = drLevelNm;
    }

    /**
     * Returns the value of levelNm field
     */
    public String get_levelNm() {
        return _levelNm;
    }

    /**
     * set the value of levelNm field
     */
    public void set_levelNm(String levelNm) {
        this._levelNm = levelNm;
    }

    //GET, SET RECORDED CLASS, RECORDED AIR MIN AND RECORDED AIR MAX
    public int getRecClass() {
        return recClass;
    }

    public void setRecClass(int recClass) {
        this.recClass = recClass;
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
        return dtlDehuCalc;
    }

    public void setDtlDehuCalc(int dtlDehuCalc) {
        this.dtlDehuCalc = dtlDehuCalc;
    }

    public int getBodIndex() {
        return bodIndex;
    }

    public void setBodIndex(int bodIndex) {
        this.bodIndex = bodIndex;
    }

    public int getBcIndex() {
        return bcIndex;
    }

    public void setBcIndex(int bcIndex) {
        this.bcIndex = bcIndex;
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

    public float getClsFactor() {
        return clsFactor;
    }

    public void setClsFactor(float clsFactor) {
        this.clsFactor = clsFactor;
    }

    /**
     * A height that is not a valid float falls back to 8. setCalculateFoSqft depends on this
     * default.
     */
    public float getAreaHeightDc() {
        if (StringUtil.isValidFloatVal(get_area_height_dc()))
            return Float.parseFloat(get_area_height_dc());
        return 8f;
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

    /**
     * Everything from the first '.' onward is dropped without rounding. "12.75" becomes "12", and
     * ".5" becomes an empty string. Empty input gives "0".
     */
    public static String getFeet(String ftInInches) {
        if (StringUtil.isEmpty(ftInInches))
            return "0";
        if (ftInInches.contains(".")) {
            int d = ftInInches.indexOf(".");
            ftInInches = ftInInches.substring(0, d);
            return ftInInches;
        }
        return ftInInches;
    }

    public void setFoWallExists(boolean foWallExists) {
        this.foWallExists = foWallExists;
    }

    public boolean isFoWallExists() {
        return foWallExists;
    }

    public String lowerWallSqft() {
        // Exponential notation is expanded and the result is written back into the field before it
        // is checked. A value that is still not a valid double yields "0"; otherwise the value is
        // rounded to 2 places.
        _lowerWallSqft = ParsingUtil.reformatExponentialToDoubleValue(_lowerWallSqft);
        if (StringUtil.isValidDoubleVal(_lowerWallSqft))
            return Utils.round(Double.parseDouble(_lowerWallSqft), 2);
        return "0";
    }

    public void setlowerWallSqft(String lowerWallSqft) {
        // Invalid input is ignored rather than zeroed, so the previous value, starting from "0",
        // stays in place.
        if (StringUtil.isValidFloatVal(lowerWallSqft))
            _lowerWallSqft = lowerWallSqft;
    }

    public void setCalculateFoSqft(String foSqft) {
        if (StringUtil.isValidFloatVal(foSqft))
            _foSpecSqft = (double) Math.round(Math.sqrt(Float.parseFloat(foSqft)) - .33) * (getAreaHeightDc() - 2) + "";
    }


    public int getLevelNum() {
        return _levelNum;
    }

    public void setLevelNum(int levelNum) {
        this._levelNum = levelNum;
    }

    public double get_ceilSqft() {
        return _ceilSqft;
    }

    public double get_wallSqft() {
        return _wallSqft;
    }

    /** The lower-wall sqft (lowerWallSqft) as a number. */
    public double getLowerWall() {
        return Double.parseDouble(lowerWallSqft());
    }

    /** The affected lower-wall sqft as a number; an unset value makes this throw. */
    public double get_LowerWallAffSqFtDc() {
        return Double.parseDouble(affLowerWallSqft());
    }

    public void setHeightDc(String val) {
        set_area_height_dc(val);
    }

    /** Text form of setTotAffSqft, as read from a cursor; empty or unparsable text stores 0. */
    public void setTotAffSqft(String totAffSqft) {
        setTotAffSqft(StringUtil.isValidDoubleVal(totAffSqft) ? Double.parseDouble(totAffSqft) : 0);
    }

    /** Text form of setTotAffSqftPer; empty or unparsable text stores 0. */
    public void setTotAffSqftPer(String totSqftPer) {
        setTotAffSqftPer(StringUtil.isValidDoubleVal(totSqftPer) ? Double.parseDouble(totSqftPer) : 0);
    }

    /** True when pricing items are saved under this row (step-wise pricing's area list). */
    private boolean _isPriceListSaved;
    /** "LOSS" for the loss itself, "AREA" for an area, in the pricing area list. */
    private String _parentType;

    public boolean isPriceListSaved() {
        return _isPriceListSaved;
    }

    public void setPriceListSaved(boolean isPriceListSaved) {
        this._isPriceListSaved = isPriceListSaved;
    }

    public String get_parentType() {
        return _parentType;
    }

    public void set_parentType(String parentType) {
        this._parentType = parentType;
    }
}
