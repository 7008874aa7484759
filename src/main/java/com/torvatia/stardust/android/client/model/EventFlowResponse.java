package com.torvatia.stardust.android.client.model;

import java.util.Date;

/**
 * Event flow after a state change; the dates are null while unset.
 */
public class EventFlowResponse {
  private String currentState;
  private Date dateInitiatedUtc;
  private Date dateCompletedUtc;
  private String eventFlowIdentifier;
  private String portalIdentifier;
  private String projectIdentifier;

  public String getCurrentState() {
    return currentState;
  }

  public Date getDateInitiatedUtc() {
    return dateInitiatedUtc;
  }

  public Date getDateCompletedUtc() {
    return dateCompletedUtc;
  }

  public String getEventFlowIdentifier() {
    return eventFlowIdentifier;
  }

  public String getPortalIdentifier() {
    return portalIdentifier;
  }

  public String getProjectIdentifier() {
    return projectIdentifier;
  }
}
