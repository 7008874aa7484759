package com.torvatia.stardust.android.client.model;

import java.util.List;

/**
 * Body of POST .../eventflows/invoke: moves the loss's event flow to newState.
 */
public class EventStateRequest {
  private String newState;
  private ParticipantRequest initiator;
  private ParticipantRequest owner;
  private ParticipantRequest recipient;
  private AddressRequest lossAddress;
  private String companyName;
  private List<String> resourcePaths;

  public void setNewState(String newState) {
    this.newState = newState;
  }

  public void setInitiator(ParticipantRequest initiator) {
    this.initiator = initiator;
  }

  public void setOwner(ParticipantRequest owner) {
    this.owner = owner;
  }

  public void setRecipient(ParticipantRequest recipient) {
    this.recipient = recipient;
  }

  public void setLossAddress(AddressRequest lossAddress) {
    this.lossAddress = lossAddress;
  }

  public void setCompanyName(String companyName) {
    this.companyName = companyName;
  }

  public void setResourcePaths(List<String> resourcePaths) {
    this.resourcePaths = resourcePaths;
  }
}
