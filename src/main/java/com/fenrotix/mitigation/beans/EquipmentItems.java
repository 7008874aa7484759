/*
 * Holds one equipment item as a plain bean of eleven private Strings, from franId and priAcctcd
 * through equipId, the codes, the note, guId and attVal. Every field has a matching getter and
 * setter with no logic, no defaults and no validation. Fields that were never set read as null,
 * and any string passed to a setter, including an empty one, is stored as given. Getter order does
 * not follow field order, so franId and priAcctcd appear after venCode.
 */
package com.fenrotix.mitigation.beans;

public class EquipmentItems {
    private String franId;
    private String priAcctcd;
    private String equipId;
    private String catCd;
    private String itemCd;
    private String typeCd;
    private String actCd;
    private String itemNote;
    private String venCode;
    private String guId;
    private String attVal;

    public String getEquipId() {
        return equipId;
    }

    public void setEquipId(String equipId) {
        this.equipId = equipId;
    }

    public String getCatCd() {
        return catCd;
    }

    public void setCatCd(String catCd) {
        this.catCd = catCd;
    }

    public String getItemCd() {
        return itemCd;
    }

    public void setItemCd(String itemCd) {
        this.itemCd = itemCd;
    }

    public String getActCd() {
        return actCd;
    }

    public void setActCd(String actCd) {
        this.actCd = actCd;
    }

    public String getItemNote() {
        return itemNote;
    }

    public void setItemNote(String itemNote) {
        this.itemNote = itemNote;
    }

    public String getVenCode() {
        return venCode;
    }

    public void setVenCode(String venCode) {
        this.venCode = venCode;
    }

    public String getFranId() {
        return franId;
    }

    public void setFranId(String franId) {
        this.franId = franId;
    }

    public String getPriAcctcd() {
        return priAcctcd;
    }

    public void setPriAcctcd(String priAcctcd) {
        this.priAcctcd = priAcctcd;
    }

    public String getGuId() {
        return guId;
    }

    public void setGuId(String guId) {
        this.guId = guId;
    }

    public String getTypeCd() {
        return typeCd;
    }

    public void setTypeCd(String typeCd) {
        this.typeCd = typeCd;
    }

    public String getAttVal() {
        return attVal;
    }

    public void setAttVal(String attVal) {
        this.attVal = attVal;
    }
}
