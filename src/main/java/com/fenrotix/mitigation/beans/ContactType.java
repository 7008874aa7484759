/*
 * Fixed set of contact categories, each paired with the readable label that getDescription
 * returns.
 */
package com.fenrotix.mitigation.beans;

public enum ContactType
{
    InsuranceCompany("Insurance Company"),
    Tenant("Tenant"),
    PropertyOwner("Property Owner"),
    ALL("All");

    private String _contactDescription;

    ContactType(String description) {
        _contactDescription = description;
    }

    public String getDescription() {
        return _contactDescription;
    }
}
