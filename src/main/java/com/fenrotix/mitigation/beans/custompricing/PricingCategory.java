package com.fenrotix.mitigation.beans.custompricing;

/**
 * A pricing item group, listed by its name.
 */
public class PricingCategory {

    private String _groupName;

    public String get_groupName() {
        return _groupName;
    }

    public void set_groupName(String _groupName) {
        this._groupName = _groupName;
    }
}
