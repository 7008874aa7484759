package com.torvatia.stardust.android.client.model;

import java.util.List;

/**
 * Participant as the API returns it.
 */
public class ParticipantResponse {
  private List<String> resourcePaths;
  private String mobilePhoneNumber;

  public List<String> getResourcePaths() {
    return resourcePaths;
  }

  public String getMobilePhoneNumber() {
    return mobilePhoneNumber;
  }
}
