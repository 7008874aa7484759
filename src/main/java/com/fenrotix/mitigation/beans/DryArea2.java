/*
 * Holds one drying area's ids, names, measurements, affected-area figures and recommendation
 * factors, and serves them through the IDryItem accessors. Most text fields are read back with
 * defaults ("0", 0, or a height of 8) when they are empty or invalid, and are parsed to numbers
 * only when a derived value is asked for. When floor square footage is zero it is loaded lazily
 * from the area square-feet text, which is itself fetched through GenericDAO when empty.
 * getTotSqft adds floor, ceiling, wall and lower-wall footage into _totalSqFt. Several readers
 * write back to fields as they run (getfloorSqft, getTotSqft, lowerWallSqft,
 * getFloorAffectedPerc), so reading has side effects.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.Serializable;

public class DryArea2 implements IDryItem,Serializable {

    private String _dcGuId;
    public String _chamberGuId;
    public String _chamberNm;
    public String _ischamberDconfirmed;

    public String _levelNm;
    public String _area_id_nb;
    public String _cat_id_nb;
    public String _cls_id_nb;
    public String _guid_tx;
    public String _parent_id_nb;
    public String _parent_id_tx;
    public String _area_nm;
    public String _area_type;
    public String _area_desc;
    public String _creation_user_id;
    public String _creation_dt;
    public String _update_user_id;
    public String _update_dt;
    public String _affected_area;
    public String _affected_area_tx;
    public String _area_obst_note;
    public String _area_obst_nb;
    public String _area_act_air_mov_nb;
    public String _affected_lnr_ft;
    public String _affected_lnr_ft_tx;
    public String _area_length_dc;
    public String _area_width_dc;
    public String _area_height_dc;
    public String _area_sq_feet_dc;
    public String _area_cb_feet_dc;
    public String _area_ln_feet_dc;
    public String _area_sq_feet_tx;
    public String _area_ln_feet_tx;
    public String _area_cb_feet_tx;
    public String _area_unit_price_dc;
    public String _active;
    public double _totalSqFt;
    public double _ceilSqft;
    public double _wallSqft;
    public double _floorSqft;
    public double _totalAffSqft;
    public double _totalAffSqftPerc;
    public int _sqPerc;
    public int _lnrPerc;
    public String _affLowerWallSqft;
    public int _affLowerWallSqftPer;
    /**
     * Starts at "0" so lowerWallSqft has a number before any setter runs; setlowerWallSqft
     * replaces it only with text that passes isValidFloatVal.
     */
    public String _lowerWallSqft="0";
    public int isMapped;
    public String mappedGuid;
    public double _wallAffSqFtDc;
    public double _ceilAffSqFtDc;
    public double _floorAffSqFtDc;
    public int _sigAbsorb;
    public String _lossNm;
    public String _lossContactNm;
    public int _floorWetOnly;
    public String _drLevelNm;
    private String _foSpecSqft;
    private String _affFoSpecSqft;
    private int _affFoSqftPer;
    public double _wallAffSqFtPerc;
    public double _floorAffSqFtPerc;
    public double _ceilAffSqFtPerc;
    private double _totAffSqft;
    private String _foName;         //To maintain Floor or opening
    private boolean _isFoWallsExists; //to separate wall for floor openings.
    private float _squareFeetPer;
    private float _linearPer;
    private int _isFlrWetOnly;
    private boolean dcAssociate = false;
    /**
     * Defaults to "AREA" until setClassType overrides it.
     */
    private String _classType="AREA";
    private String _dcName;

    private String _foUniqueId;
    /**
     * A flag separate from _isFoWallsExists; only _isFoWallsExists changes how setFoName handles
     * wall names.
     */
    boolean foWallExists=false;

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

    public void setfloorSqft(double floorSqft){
        _floorSqft = floorSqft;
    }

    public double getfloorSqft() {
        // The int cast truncates, so any stored value between -1 and 1 (e.g. 0.5) counts as unset
        // and is derived again.
        if((int)_floorSqft == 0){
            if(StringUtil.isEmpty(_area_sq_feet_dc)){
                // Needs _guid_tx to be set; the fetched text is kept in _area_sq_feet_dc, so the
                // DAO is called again only while that field stays empty.
                DryArea drLevel = GenericDAO.getDryArea(_guid_tx, "1");
                _area_sq_feet_dc = drLevel.get_area_sq_feet_dc();
            }
            // Parsed through Float, so the cached value has float precision ("120.1" becomes about
            // 120.09999847); text that is not a number throws here.
            _floorSqft = Float.parseFloat(_area_sq_feet_dc);
        }
        return _floorSqft;
    }

    public void setAffLnrPer(int affLnrPer){
        _lnrPerc = affLnrPer;
    }

    public int AffLnrPer(){
        return _lnrPerc;
    }


    public void setAffLnrFeet(String affLnrFeet){
        _affected_lnr_ft = affLnrFeet;
    }

    public String AffLnrFeet() {
        // Only non-empty text is parsed and rounded to 2 places; null or empty is returned
        // unchanged, and non-numeric text throws.
        if(!StringUtil.isEmpty(_affected_lnr_ft)) {
            return Utils.round(Double.parseDouble(_affected_lnr_ft), 2);
        }
        return _affected_lnr_ft;
    }

    public void setAreaLinearFeet(String areaLinearFeet) {
        this._area_ln_feet_dc = areaLinearFeet;
    }

    public String areaLinearFeet() {
        return _area_ln_feet_dc;
    }

    /**
     * Returns the text parent id, not _parent_id_nb.
     */
    public String ParentId() {
        return _parent_id_tx;
    }

    public String ParentName() {
        return _levelNm;
    }

    public String Id() {
        return _guid_tx;
    }

    public String Name() {
        return _area_nm;
    }

    /**
     * An area reports a fixed count of 0.
     */
    public int Count() {
        return 0;
    }

    public String NameWithDc() {
    	// With area "Kitchen" and DC name "North" this gives "Kitchen (North)"; without a DC name
    	// it is just the area name.
    	if(!StringUtil.isEmpty(_dcName)){
    	  return String.format("%s (%s)", _area_nm, _dcName);
    	} else {
    		return Name();
    	}
    }

    public String FullAreaName(){
        // Uses _drLevelNm, not the _levelNm that ParentName returns; level "Main" and area
        // "Kitchen" give "Main [Kitchen]".
        return String.format("%s [%s]", _drLevelNm, Name());
    }

    public void setDcAssociate(boolean isAssociate) {
        dcAssociate = isAssociate;
    }

    public void setDcName(String dcName) {
        _dcName = dcName;

    }

    public void setAreaObst(String areaObst) {
        _area_obst_nb = areaObst;
    }

    /**
     * Empty or null obstruction count reads as "0".
     */
    public String AreaObstNb() {
        if (!StringUtil.isEmpty(_area_obst_nb)) {
            return _area_obst_nb;
        }
        return "0";
    }

    public String dcName() {
        return StringUtil.toString(_dcName);
    }


    public void setDcGuId(String dcGuId) {
        this._dcGuId = dcGuId;
    }

    public String  dcGuId() {
        return _dcGuId;
    }

    public boolean hasClassCategory(){
        // True when either id is set to something other than "0"; CatId and ClsId both map empty
        // values to "0", so an area with neither set gives false.
        return     !"0".equals(CatId()) || !"0".equals(ClsId());
    }

    public void setCatId(String catId){this._cat_id_nb = catId;}

    public String CatId() {
        if(StringUtil.isEmpty(_cat_id_nb))
            return "0";
        return _cat_id_nb;
    }

    public void setClsId(String clsId) {
        this._cls_id_nb = clsId;
    }

    /**
     * Classes 1 to 4 map to fixed labels and any other number to ""; a non-empty value that is not
     * an integer makes parseInt throw.
     */
    public String ClsIdText() {
         if(StringUtil.isEmpty(_cls_id_nb)) {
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
            default:
                return "";
        }
    }
	
	public String ClsId() {
        if(StringUtil.isEmpty(_cls_id_nb))
            return "0";
        else
		return _cls_id_nb;
	}
	
    /**
     * Empty text gives 0; non-integer text throws.
     */
    public int actualAirMovNb() { 
        if(StringUtil.isEmpty(_area_act_air_mov_nb))
         return 0;
        return  Integer.parseInt(_area_act_air_mov_nb);
     }

    public void setClassType(String ctype) {
        this._classType = ctype;
    }

    public String classType() {
        return _classType;
    }

    /**
     * Stores _isFlrWetOnly, which is separate from the public _floorWetOnly field.
     */
    public void setFloorWet(int isFlrWetOnly) {
        this._isFlrWetOnly = isFlrWetOnly;
    }

    public int isFlrWetOnly() {
        return _isFlrWetOnly;
    }

    /**
     * Empty input gives 0; unparsable text also gives 0 after printing the stack trace, e.g.
     * "12.5" becomes 12.5f and "abc" becomes 0.
     */
    public void setLinearFeetPercent(String linearPer) {
        if(StringUtil.isEmpty(linearPer)){
            this._linearPer = 0;
        } else {
            try {
                this._linearPer = Float.parseFloat(linearPer);
            } catch (Exception e) {
                this._linearPer = 0;
                e.printStackTrace();
            }
        }
    }

    public float getLinearFeetPercent() {
        return _linearPer;
    }

    /**
     * Same rule as setLinearFeetPercent: empty or unparsable text becomes 0.
     */
    public void setSquareFeetPercent(String squareFeetPer) {
        if(StringUtil.isEmpty(squareFeetPer)){
            _squareFeetPer = 0;
        } else {
            try {
               _squareFeetPer = Float.parseFloat(squareFeetPer);
            } catch (Exception e) {
                _squareFeetPer = 0;
                e.printStackTrace();
            }
        }
    }

    public float getSquareFeetPercent() {
        return _squareFeetPer;
    }

    public void setId(String id) {
        this._guid_tx = id;
    }

    /**
     * Unless setFoWallsExists(true) was called first, any name containing the upper-case text
     * "WALL" (e.g. "WALL 2") is stored as just "WALL"; call order matters.
     */
    public void setFoName(String foName) {
        this._foName = foName;
        if((!_isFoWallsExists) && !StringUtil.isEmpty(foName) && foName.contains("WALL")){
            this._foName = "WALL";
        }
    }

    public String foName() {
        return _foName;
    }

    public void setFoSpecSqft(String foSqft) {
        _foSpecSqft = foSqft;
    }
    /**
     * _foSpecSqft must already hold numeric text from setFoSpecSqft or setCalculateFoSqft,
     * otherwise parsing throws.
     */
    public String foSqft() {
        return Utils.round(Double.parseDouble(_foSpecSqft), 2);
    }

    public void setAffFoSpecSqft(String affsqft){
        _affFoSpecSqft = affsqft;
    }

    public String affFoSqft(){
        return _affFoSpecSqft;
    }

    /**
     * Invalid input resets the value to "0", unlike setlowerWallSqft, which keeps the previous
     * value.
     */
    public void setAffLowerWallSqft(String lowerWallSqft) {
        if (StringUtil.isValidFloatVal(lowerWallSqft)) {
            _affLowerWallSqft = lowerWallSqft;
        } else {
            _affLowerWallSqft = "0";
        }
    }

    public String affLowerWallSqft() {
        return ParsingUtil.reformatExponentialToDoubleValue(_affLowerWallSqft);
    }

    public void setAffLowerWallSqftPer(int lowerWallSqftPer) {
        _affLowerWallSqftPer = lowerWallSqftPer;
    }

    public int affLowerWallSqftPer() {
        return _affLowerWallSqftPer;
    }

    public void setFoUniqueId(String foId) {
        this._foUniqueId = foId;
    }

    public String uniqueId() {
        return _foUniqueId;
    }

    public void setFoWallsExists(boolean isFoWallExist) {
        this._isFoWallsExists = isFoWallExist;
    }

    public boolean isFoWallsExists() {
        return _isFoWallsExists;
    }
    public void setAffFoSqftPer(int affSqftPer) {
        _affFoSqftPer = affSqftPer;
    }
    public int getAffFoSqftPer() {
        return _affFoSqftPer;
    }

    /**
     * Writes the private _totAffSqft, not the public _totalAffSqft field.
     */
    public void setTotAffSqft(double totAfSqft) {
        this._totAffSqft = totAfSqft;
    }
    public double totAffSqft() {
        return _totAffSqft;
    }
    /**
     * Reads the same field that setFloorAffectedPerc writes.
     */
    public double getFlrAffSqftPer() {
        return _floorAffSqFtPerc;
    }

    public void setFlrAffSqftPer(double affPerc){
        _floorAffSqFtPerc = affPerc;
    }

    public double getCeilAffSqftPer(){
        return _ceilAffSqFtPerc;
    }

    public void setCeilAffSqftPer(double affPerc){
        _ceilAffSqFtPerc = affPerc;
    }

    public double getWallAffSqftPer(){
        return _wallAffSqFtPerc;
    }

    public void setWallAffSqftPer(double affPerc){
        _wallAffSqFtPerc = affPerc;
    }

    public void setAffWallSqft(double affWallsqft) {
        this._wallAffSqFtDc = affWallsqft;
    }
    public double getAffWallSqft() {
        return _wallAffSqFtDc;
    }

    public void setAffFloorSqft(double affFloorSqft) {
            this._floorAffSqFtDc = affFloorSqft;
    }
    public double getAffFloorSqft() {
        return _floorAffSqFtDc;
    }
    public void setAffCeilSqft(double affCeilSqft) {
        this._ceilAffSqFtDc = affCeilSqft;
    }
    public double getAffCeilSqft() {
        return _ceilAffSqFtDc;
    }

    public void setCeilSqft(double ceilSqft) {
        _ceilSqft = ceilSqft;
    }
    /**
     * Returned as String.valueOf text (120.0 becomes "120.0"), which getTotSqft parses back.
     */
    public String getCeilSqft() {
        return String.valueOf(_ceilSqft);
    }

    public void setWallSqft(double wallSqft) {
        _wallSqft = wallSqft;
    }
    public String getWallSqft() {
          return String.valueOf(_wallSqft);
    }
    public void setTotSqft(double totSqft){
        _totalSqFt = totSqft;
    }
    public String getTotSqft() {
        try{
            // Floor footage may trigger the DAO load; if any part throws, the trace is printed and
            // _totalSqFt keeps its previous value.
            setTotSqft(getfloorSqft() + Double.parseDouble(getCeilSqft()) + Double.parseDouble(getWallSqft()) + Double.parseDouble(lowerWallSqft()));
        }catch (Exception e){
           e.printStackTrace();
        }
        // For example, floor 120 + ceiling 120 + wall 352 + lower wall 0 stores 592 before
        // rounding to 2 places.
        return Utils.round( _totalSqFt, 2);
    }

    public void setTotAffSqftPer(double totAffSqftPer) {
        _totalAffSqftPerc = totAffSqftPer;
    }
    public int getTotAffSqftPer() {
        // Rounds half up: 42.5 gives 43 and 42.4 gives 42.
        return (int)Math.round(_totalAffSqftPerc);
    }

    public void setHeightDc(String height) {
        _area_height_dc = height;
    }

    public String lowerWallSqft() {
        // The assignment inside the condition rewrites _lowerWallSqft with the reformatted text on
        // every call; invalid text returns "0" but stays stored.
        if(StringUtil.isValidDoubleVal(_lowerWallSqft = ParsingUtil.reformatExponentialToDoubleValue(_lowerWallSqft))){
            return  Utils.round(Double.parseDouble(_lowerWallSqft), 2);
        } else {
            return "0";
        }
    }

    public void setlowerWallSqft(String lowerWallSqft) {
        // Invalid input is ignored and the previous value is kept.
        if(StringUtil.isValidFloatVal(lowerWallSqft)) {
            _lowerWallSqft = lowerWallSqft;
        }
    }

    public void setCalculateFoSqft(String affFoSqft){
          if(StringUtil.isValidFloatVal(affFoSqft)) {
              // Takes the square root of the affected square feet, then subtracts 0.33 and rounds
              // to a whole number, then multiplies by height minus 2.
              double sFt = Math.sqrt(Float.parseFloat(affFoSqft));
              sFt = Math.round(sFt - 0.33);
              // Example: 100 gives sqrt 10, then 9.67 rounds to 10, times (8 - 2) at the default
              // height, stored as "60.0"; 50 gives 7.07, then 6.74 rounds to 7, stored as "42.0".
              // This overwrites whatever setFoSpecSqft stored.
              _foSpecSqft = String.valueOf((sFt * (getAreaHeightDc() - 2)));
          }
    }

    /**
     * Keeps the text before the first "." without rounding: "12.75" gives "12", "9" stays "9", and
     * null or empty gives "0".
     */
    public static String getFeet(String dim) {
        if(StringUtil.isEmpty(dim)){
            return "0";
        }
        int dec_p = dim.contains(".") ? dim.indexOf(".") : dim.length();
        String ln_feet = dim.substring(0, dec_p);
        return ln_feet;
    }

     /**
      * Falls back to 8 when the height text is missing or is not a valid float.
      */
     public float getAreaHeightDc() {
        if(StringUtil.isValidFloatVal(_area_height_dc)){
            return Float.parseFloat(_area_height_dc);
        } else {
            return 8; //By default
        }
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

    public int getRecClass(){
        return recClass;
    }
    public void setRecClass(int recClass){
        this.recClass = recClass;
    }
    public int getRecAirMin(){
        return recAirMin;
    }
    public void setRecAirMin(int recAirMin){
        this.recAirMin = recAirMin;
    }
    public int getRecAirMax(){
        return recAirMax;
    }
    public void setRecAirMax(int recAirMax){
        this.recAirMax = recAirMax;
    }
    public int getDtlDehuCalc(){
        return dtlDehuCalc;
    }
    public void setDtlDehuCalc(int dtlDehuCalc){
        this.dtlDehuCalc = dtlDehuCalc;
    }

    public int getBodIndex(){
        return bodIndex;
    }
    public void setBodIndex(int val){
        this.bodIndex = val;
    }
    public int getBcIndex(){
        return bcIndex;
    }
    public void setBcIndex(int val){
        this.bcIndex = val;
    }
    public int gethVacIndex(){
        return hVacIndex;
    }
    public void sethVacIndex(int val){
        this.hVacIndex = val;
    }
    public int getWcIndex(){
        return wcIndex;
    }
    public void setWcIndex(int val){
        this.wcIndex = val;
    }
    public int getTbeIndex(){
        return tbeIndex;
    }
    public void setTbeIndex(int val){
        this.tbeIndex = val;
    }
    public float getBodFactor(){
        return bodFactor;
    }
    public void setBodFactor(float val){
        this.bodFactor = val;
    }
    public float getBcFactor(){
        return bcFactor;
    }
    public void setBcFactor(float val){
        this.bcFactor = val;
    }
    public float getHvacFactor(){
        return hvacFactor;
    }
    public void setHvacFactor(float val){
        this.hvacFactor = val;
    }
    public float getWtrFactor(){
        return wtrFactor;
    }
    public void setWtrFactor(float val){
        this.wtrFactor = val;
    }
    public float getClsFactor(){
        return clsFactor;
    }
    public void setClsFactor(float val){
        this.clsFactor = val;
    }

    /**
     * Writes the same field as setFlrAffSqftPer, widening the float to double.
     */
    public void setFloorAffectedPerc(float floorAffectedPerc){
        _floorAffSqFtPerc = floorAffectedPerc;
    }

    /**
     * Values under 1 truncate to 0 and count as unset; the fallback copies _sqPerc into
     * _floorAffSqFtPerc, so later reads, including getFlrAffSqftPer, keep it.
     */
    public double getFloorAffectedPerc(){
        // falls back to the square feet percentage when unset
        if((int)_floorAffSqFtPerc == 0){
            _floorAffSqFtPerc = _sqPerc;
        }
        return _floorAffSqFtPerc;
    }

    public boolean isFoWallExists(){
        return foWallExists;
    }

    public void setFoWallExists(boolean foWallExists){
        this.foWallExists = foWallExists;
    }

}
