package com.torvatia.stardust.android.client.model;

/**
 * Current state of a resource's event flow.
 */
public class CurrentStateResponse {
  private String currentState;

  public String getCurrentState() {
    return currentState;
  }
}
