package com.fenrotix.mitigation.beans;

/**
 * A moisture meter with the range its readings must fall in.
 */
public class MoistureMeter {

    private String id;
    private String name;
    private String type;
    private String unit;
    private double lowRange;
    private double highRange;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getLowRange() {
        return lowRange;
    }

    public void setLowRange(double lowRange) {
        this.lowRange = lowRange;
    }

    public double getHighRange() {
        return highRange;
    }

    public void setHighRange(double highRange) {
        this.highRange = highRange;
    }
}
