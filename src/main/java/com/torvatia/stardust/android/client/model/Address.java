package com.torvatia.stardust.android.client.model;

/**
 * Postal address of a project (the loss address sent with an invite's project request).
 */
public class Address {
  private String address1;
  private String city;
  private String stateProvince;
  private String postalCode;
  private String country;

  public void setAddress1(String address1) {
    this.address1 = address1;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public void setStateProvince(String stateProvince) {
    this.stateProvince = stateProvince;
  }

  public void setPostalCode(String postalCode) {
    this.postalCode = postalCode;
  }

  public void setCountry(String country) {
    this.country = country;
  }
}
