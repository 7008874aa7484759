package com.torvatia.stardust.android.client.model;

/**
 * Loss address sent with an event flow state change.
 */
public class AddressRequest {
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
