package com.torvatia.stardust.android.client.model;

import java.util.List;

/**
 * Project created with an invite: the loss address, the technician and the loss resource path.
 */
public class CreateProjectRequest {
  private Address lossAddress;
  private ParticipantRequest technician;
  private List<String> resourcePaths;

  public void setLossAddress(Address lossAddress) {
    this.lossAddress = lossAddress;
  }

  public void setTechnician(ParticipantRequest technician) {
    this.technician = technician;
  }

  public void setResourcePaths(List<String> resourcePaths) {
    this.resourcePaths = resourcePaths;
  }
}
