package com.torvatia.stardust.android.client.model;

import java.util.List;

/**
 * A person taking part in an invite or event flow. Each resource path reads "{app}/{type}/{id}".
 */
public class ParticipantRequest {
  private String firstName;
  private String lastName;
  private String mobilePhoneNumber;
  private String emailAddress;
  private String companyName;
  private List<String> resourcePaths;
  private String imageUri;

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setMobilePhoneNumber(String mobilePhoneNumber) {
    this.mobilePhoneNumber = mobilePhoneNumber;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public void setCompanyName(String companyName) {
    this.companyName = companyName;
  }

  public void setResourcePaths(List<String> resourcePaths) {
    this.resourcePaths = resourcePaths;
  }

  public void setImageUri(String imageUri) {
    this.imageUri = imageUri;
  }
}
