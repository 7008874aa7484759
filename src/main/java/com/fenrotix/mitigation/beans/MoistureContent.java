package com.fenrotix.mitigation.beans;

/**
 * Goal (default) value of a material for a meter, with the allowed variance; varianceType "PER" means percent.
 */
public class MoistureContent {

    private String conentType;
    private double defaultValue;
    private double variance;
    private String varianceType;

    public void setConentType(String conentType) {
        this.conentType = conentType;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getVariance() {
        return variance;
    }

    public void setVariance(double variance) {
        this.variance = variance;
    }

    public String getVarianceType() {
        return varianceType;
    }

    public void setVarianceType(String varianceType) {
        this.varianceType = varianceType;
    }
}
