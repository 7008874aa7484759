package org.openapitools.client.model;

/**
 * MICA user as the identity API returns it; LoginActivity stores it as the SUPERVISORINFO row
 * (locations are the franchise and primary account codes, token the service access token).
 */
public class UserInfo {
    private String id;
    private String userName;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String primaryLocationId;
    private String secondaryLocationId;
    private String locationList;
    private String token;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPrimaryLocationId() {
        return primaryLocationId;
    }

    public String getSecondaryLocationId() {
        return secondaryLocationId;
    }

    public String getLocationList() {
        return locationList;
    }

    public String getToken() {
        return token;
    }
}
