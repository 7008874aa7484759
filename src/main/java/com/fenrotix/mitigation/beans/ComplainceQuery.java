package com.fenrotix.mitigation.beans;

/**
 * Plain holder for compliance query values. String fields start null and int fields start 0.
 */
public class ComplainceQuery {
    private String complname;
    private String compliid;
    private String complityp;
    /**
     * An unset level reads as 0, the same as an explicit zero.
     */
    private int _alertlvl;
    /**
     * @uml.property name="_id"
     */
    private int _id;
    /**
     * @uml.property name="_itemid"
     */
    private String _itemid;
    /**
     * @uml.property name="_itemtype"
     */
    private String _itemtype;
    /**
     * @uml.property name="_levelnum"
     */
    private int _levelnum;
    /**
     * @uml.property name="_meg"
     */
    private String _meg;

    /**
     * @uml.property name="complname"
     */
    public String getComplname() {
        return complname;
    }

    /**
     * @param complname the complname to set
     * @uml.property name="complname"
     */
    public void setComplname(String complname) {
        this.complname = complname;
    }

    /**
     * @return the _levelnum
     * @uml.property name="_levelnum"
     */
    public int get_levelnum() {
        return _levelnum;
    }

    /**
     * @param value the _levelnum to set
     * @uml.property name="_levelnum"
     */
    public void set_levelnum(int value) {
        // Stored as given. No range is enforced on the level number.
        _levelnum = value;
    }

    /**
     * @return the complityp
     * @uml.property name="complityp"
     */
    public String getComplityp() {
        return complityp;
    }

    /**
     * @param complityp the complityp to set
     * @uml.property name="complityp"
     */
    public void setComplityp(String complityp) {
        this.complityp = complityp;
    }

    /**
     * @return the compliid
     * @uml.property name="compliid"
     */
    public String getCompliid() {
        return compliid;
    }

    /**
     * @param compliid the compliid to set
     * @uml.property name="compliid"
     */
    public void setCompliid(String compliid) {
        this.compliid = compliid;
    }

    /**
     * @uml.property name="_alertlvl"
     */
    public int get_alertlvl() {
        return _alertlvl;
    }

    /**
     * @uml.property name="_alertlvl"
     */
    public void set_alertlvl(int value) {
        // Any int is accepted. No range is enforced here.
        _alertlvl = value;
    }

    /**
     * @return the _itemid
     * @uml.property name="_itemid"
     */
    public String get_itemid() {
        return _itemid;
    }

    /**
     * @param value the _itemid to set
     * @uml.property name="_itemid"
     */
    public void set_itemid(String value) {
        _itemid = value;
    }

    /**
     * @return the _itemtype
     * @uml.property name="_itemtype"
     */
    public String get_itemtype() {
        return _itemtype;
    }

    /**
     * @param value the _itemtype to set
     * @uml.property name="_itemtype"
     */
    public void set_itemtype(String value) {
        _itemtype = value;
    }

    /**
     * @return the _id
     * @uml.property name="_id"
     */
    public int get_id() {
        return _id;
    }

    /**
     * @param value the _id to set
     * @uml.property name="_id"
     */
    public void set_id(int value) {
        // The id is an int, unlike _itemid, which is kept as text.
        _id = value;
    }

    /**
     * @return the _meg
     * @uml.property name="_meg"
     */
    public String get_meg() {
        return _meg;
    }

    /**
     * @param value the _meg to set
     * @uml.property name="_meg"
     */
    public void set_meg(String value) {
        _meg = value;
    }

}
