package com.fenrotix.mitigation.beans;

/**
 * An equipment model known to quick scan, with its ratings.
 */
public class QSEquipmentModel {

    private String eqpType;
    private String modelName;
    private String modelNumber;
    private String manuFacId;
    private double aham;
    private double scfm;
    private double voltage;
    private double amperage;
    private String notes;

    public String getEqpType() {
        return eqpType;
    }

    public void setEqpType(String eqpType) {
        this.eqpType = eqpType;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setManuFacId(String manuFacId) {
        this.manuFacId = manuFacId;
    }

    public double getAham() {
        return aham;
    }

    public void setAham(double aham) {
        this.aham = aham;
    }

    public double getScfm() {
        return scfm;
    }

    public void setScfm(double scfm) {
        this.scfm = scfm;
    }

    public double getVoltage() {
        return voltage;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }

    public double getAmperage() {
        return amperage;
    }

    public void setAmperage(double amperage) {
        this.amperage = amperage;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
