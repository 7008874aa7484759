package com.fenrotix.mitigation.util.sso;

import java.io.Serializable;

/**
 * A linked account as listed by SSOMenuActivity (parsed by Gson, passed in a Bundle).
 */
public class MICASSODataModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String organization;
    private String designation;
    private String department;

    public String getName() {
        return name;
    }

    public String getOrganization() {
        return organization;
    }

    public String getDesignation() {
        return designation;
    }

    public String getDepartment() {
        return department;
    }
}
