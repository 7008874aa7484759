/*
 * Plain holder for one dehumidifier factor item. Its numeric value is kept as a magnitude on both
 * write and read, so setting -2.5f reads back as 2.5f.
 */
package com.fenrotix.mitigation;

public class DehuFactorDetails {
    private String dehuFactor;
    private int factorItemId;
    private String factorItemName;
    private String factorItemDesc;
    private float factorItemValue;


    public String getDehuFactor() {
        return dehuFactor;
    }

    public void setDehuFactor(String dehuFactor) {
        this.dehuFactor = dehuFactor;
    }

    public int getFactorItemId() {
        return factorItemId;
    }

    public void setFactorItemId(int factorItemId) {
        this.factorItemId = factorItemId;
    }

    public String getFactorItemName() {
        return factorItemName;
    }

    public void setFactorItemName(String factorItemName) {
        this.factorItemName = factorItemName;
    }

    public String getFactorItemDesc() {
        return factorItemDesc;
    }

    public void setFactorItemDesc(String factorItemDesc) {
        this.factorItemDesc = factorItemDesc;
    }

    public float getFactorItemValue() {
        return Math.abs(factorItemValue);
    }

    /**
     * Math.abs drops the sign, so -0.8f is stored as 0.8f, while NaN stays NaN.
     */
    public void setFactorItemValue(float factorItemValue) {
        this.factorItemValue = Math.abs(factorItemValue);
    }

}
