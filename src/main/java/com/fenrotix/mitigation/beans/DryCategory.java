/*
 * Holds one drying category's id, name, sub-name and description as plain strings. Each field has
 * its own getter and setter, with no validation or defaults, so a field stays null until it is
 * set.
 */
package com.fenrotix.mitigation.beans;

public class DryCategory {
    /**
     * The id is kept as text, as DryAreaExport keeps its _cat_id_nb.
     */
    private String catIdNb;
    private String catName;
    private String catSubName;
    private String catdescription;

    public String getCatIdNb() {
        return catIdNb;
    }

    public void setCatIdNb(String catIdNb) {
        this.catIdNb = catIdNb;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getCatSubName() {
        return catSubName;
    }

    public void setCatSubName(String catSubName) {
        this.catSubName = catSubName;
    }

    /** The category's long text (CATEGORY.CAT_DESC). */
    public String getCatdescription() {
        return catdescription;
    }

    public void setCatdescription(String catdescription) {
        this.catdescription = catdescription;
    }
}
