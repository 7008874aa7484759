/*
 * Carries one equipment type mapping as plain strings: a source equipment type, a mitigation type
 * and subtype, and an asset type and subtype. Nothing is validated or defaulted, so each field is
 * null until it is set.
 */
package com.fenrotix.mitigation.beans;

public class QSEquipmentTypeMapping {
    private String qsEqpType;
    private String mitEqpType;
    private String mitEqpSubType;
    private String assetEqpTpe;
    private String assetEqpSubType;

    public String getQsEqpType() {
        return qsEqpType;
    }

    public void setQsEqpType(String qsEqpType) {
        this.qsEqpType = qsEqpType;
    }

    public String getMitEqpType() {
        return mitEqpType;
    }

    public void setMitEqpType(String mitEqpType) {
        this.mitEqpType = mitEqpType;
    }

    public String getMitEqpSubType() {
        return mitEqpSubType;
    }

    public void setMitEqpSubType(String mitEqpSubType) {
        this.mitEqpSubType = mitEqpSubType;
    }

    /**
     * The asset type accessors use the spelling AssetEqpTpe, and callers must match it.
     */
    public String getAssetEqpTpe() {
        return assetEqpTpe;
    }

    public void setAssetEqpTpe(String assetEqpTpe) {
        this.assetEqpTpe = assetEqpTpe;
    }

    public String getAssetEqpSubType() {
        return assetEqpSubType;
    }

    public void setAssetEqpSubType(String assetEqpSubType) {
        this.assetEqpSubType = assetEqpSubType;
    }
}
