/*
 * Holds one drying chamber record and presents it as an IDryItem whose Id is the guid and whose
 * Name is the chamber name. Most string fields have two accessor layers: capitalized or camel-case
 * wrappers such as ChamberDesc and setChamberDesc delegate to the underscore getters and setters,
 * so both layers read and write the same fields. ChamberColor turns the stored color name into a
 * color through the DryingChamberColorMap singleton, going from name to key to a comma-separated
 * RGB string. ColorAsDrawable wraps that color in a bordered rectangle for display.
 */
package com.fenrotix.mitigation.beans;

import android.graphics.drawable.GradientDrawable;

import com.fenrotix.mitigation.util.DryingChamberColorMap;
import com.fenrotix.mitigation.util.string.StringUtil;

public class DryChamber implements IDryItem {

    /**
     * These three fields are public, so code that writes them directly skips the setters,
     * including the null-to-"0" step that setDryoutConfirm applies to _doConfirm.
     */
    public String _guid_tx;
    public String _chamber_nm;
    private String _chamber_id_nb;
    private String _parent_id_nb;
    private String _chamber_desc;
    private String _creation_dt;
    private String _creation_user_id;
    private String _color;
    private String _active;
    private String _parent_id_tx;
    public String _doConfirm;
    private String _doConfirmDt;
    /**
     * The index and factor numbers are primitives, so an object that was never given them reads 0
     * or 0.0, the same as a stored zero.
     */
    private float classFactor;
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
    private String updateDt;
    private String updateUserId;

    /**
     * Delegates to get_guid_tx, so setGuId, set_guid_tx and a direct write to _guid_tx all change
     * the id reported here.
     */
    @Override
    public String Id() {
        return get_guid_tx();
    }
    
    public void setGuId(String guId) {
		this.set_guid_tx(guId);
	}

    @Override
    public String Name() {
        return get_chamber_nm();
    }
    
    public void setChamberName(String name) {
		this.set_chamber_nm(name);
	}

    public String ChamberIdNb() {
        return get_chamber_id_nb();
    }
    
    public void  setChamberIdNb(String nb) {
		this.set_chamber_id_nb(nb);
	}

    public String ParentIdNb() {
        return get_parent_id_nb();
    }
    
    public void setParentIdNb(String id) {
		this.set_parent_id_nb(id);
	}

    public String ChamberDesc() {
        return get_chamber_desc();
    }
    
    public void setChamberDesc(String desc) {
		this.set_chamber_desc(desc);
	}

    /**
     * Reads the same creation date field as get_creation_dt; setCreateionDt is its paired setter.
     */
    public String CreateionDt() {
        return get_creation_dt();
    }
    
    public void setCreateionDt(String dt) {
		this.set_creation_dt(dt);
	}

    public String CreationUid() {
        return get_creation_user_id();
    }
    
    public void setCreationUid(String uid) {
		this.set_creation_user_id(uid);
	}

    public String DcColor() {
        return get_color();
    }
    
    // Maps the stored color name to an opaque RGB color; white when it can't be resolved.
    public int ChamberColor() {
        try {
            String color = DcColor();
            if (StringUtil.isEmpty(color)) {
                return android.graphics.Color.WHITE;
            }
            // The lookup takes two steps on the shared map: the stored name is first turned into a
            // key, and an empty key falls back to white before any value lookup is made.
            String key = DryingChamberColorMap.getInstance().getMapKey(color);
           if(StringUtil.isEmpty(key)){
        	   return android.graphics.Color.WHITE;
           }
           
            String rgb = DryingChamberColorMap.getInstance().getMapValue(key);

            // The value is split on commas and its first three parts are parsed as red, green and
            // blue, with alpha fixed at 255, so "0,128,255" gives argb(255, 0, 128, 255). Parts
            // past the third are ignored. Fewer than three parts, a null value or a part with
            // spaces such as " 128" throws, and the catch below handles it.
            String splits[] = rgb.split(",");
            return android.graphics.Color.argb(255, Integer.parseInt(splits[0]),
                    Integer.parseInt(splits[1]), Integer.parseInt(splits[2]));

        } catch (Throwable er) {
            er.printStackTrace();
        }
        return android.graphics.Color.WHITE;
    }
    
    /**
     * Builds a new drawable on each call: a rectangle with a 1-pixel black stroke, filled with
     * ChamberColor, so a chamber whose color can't be resolved shows as a white box with a black
     * border.
     */
    public GradientDrawable ColorAsDrawable(){
    	GradientDrawable drw = new GradientDrawable();
    	drw.setShape(GradientDrawable.RECTANGLE); 
    	drw.setStroke(1, android.graphics.Color.BLACK);
    	drw.setColor(ChamberColor());
    	return drw;
    }

    public void setDcColor(String color) {
        this.set_color(color);
    }

    public String ParentIdTx() {
        return get_parent_id_tx();
    }
    
    public void setParentIdTx(String tx) {
		this.set_parent_id_tx(tx);
	}

    public String Active() {
        return get_active();
    }
    
    public void setActive(String active) {
		this.set_active(active);
	}

    public String DryoutConfirm() {
        return get_doConfirm();
    }

    /**
     * True only for the exact string "1"; null, "0", "true" and " 1" all give false.
     */
    public boolean DryoutConfirmed() {
        return "1".equals(DryoutConfirm());
    }

    /**
     * The value is stored first and a null is then replaced by "0", so after this setter
     * DryoutConfirm returns "0" rather than null; any other string, including "", is kept
     * unchanged.
     */
    public void setDryoutConfirm(String confirm) {
        this.set_doConfirm(confirm);
        if (confirm == null) {
            this.set_doConfirm("0");
        }
    }

    public String DryoutConfirmDate() {
        return get_doConfirmDt();
    }

    public void setDryoutConfirmDate(String confirmDt) {
        this.set_doConfirmDt(confirmDt);
    }

    public float getClassFactor() {
        return classFactor;
    }

    public void setClassFactor(float classFactor) {
        this.classFactor = classFactor;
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

	public String get_guid_tx() {
		return _guid_tx;
	}

	public void set_guid_tx(String _guid_tx) {
		this._guid_tx = _guid_tx;
	}

	public String get_chamber_nm() {
		return _chamber_nm;
	}

	public void set_chamber_nm(String _chamber_nm) {
		this._chamber_nm = _chamber_nm;
	}

	public String get_chamber_id_nb() {
		return _chamber_id_nb;
	}

	public void set_chamber_id_nb(String _chamber_id_nb) {
		this._chamber_id_nb = _chamber_id_nb;
	}

	public String get_parent_id_nb() {
		return _parent_id_nb;
	}

	public void set_parent_id_nb(String _parent_id_nb) {
		this._parent_id_nb = _parent_id_nb;
	}

	public String get_chamber_desc() {
		return _chamber_desc;
	}

	public void set_chamber_desc(String _chamber_desc) {
		this._chamber_desc = _chamber_desc;
	}

	public String get_creation_dt() {
		return _creation_dt;
	}

	public void set_creation_dt(String _creation_dt) {
		this._creation_dt = _creation_dt;
	}

	public String get_creation_user_id() {
		return _creation_user_id;
	}

	public void set_creation_user_id(String _creation_user_id) {
		this._creation_user_id = _creation_user_id;
	}

	public String get_color() {
		return _color;
	}

	public void set_color(String _color) {
		this._color = _color;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String _active) {
		this._active = _active;
	}

	public String get_parent_id_tx() {
		return _parent_id_tx;
	}

	public void set_parent_id_tx(String _parent_id_tx) {
		this._parent_id_tx = _parent_id_tx;
	}

	public String get_doConfirm() {
		return _doConfirm;
	}

	public void set_doConfirm(String _doConfirm) {
		this._doConfirm = _doConfirm;
	}

	public String get_doConfirmDt() {
		return _doConfirmDt;
	}

	public void set_doConfirmDt(String _doConfirmDt) {
		this._doConfirmDt = _doConfirmDt;
	}
	
	
	/**
	 * The update date and user id have only these accessors and no underscore-layer pair.
	 */
	public void setUpdateDate(String updt){
		this.updateDt = updt;
	}
	
	public String getUpdateDate(){
		return this.updateDt;
	}
	public void setUpdateUserId(String uid){
		this.updateUserId = uid;
	}
	
	public String getUpdateUserId(){
		return this.updateUserId;
	}

	/**
	 * Returns the constant 0 for a chamber; nothing in this class counts child items.
	 */
	@Override
	public int Count() {
		return 0;
	}
}
