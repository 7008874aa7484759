package com.torvatia.stardust.android.client.model;

/**
 * Body of POST .../invites/send: the loss resource path, who sends, who receives, and the project (may be null).
 */
public class CreateInviteRequest {
  private String resourcePath;
  private ParticipantRequest sender;
  private ParticipantRequest recipient;
  private CreateProjectRequest projectRequest;

  public void setResourcePath(String resourcePath) {
    this.resourcePath = resourcePath;
  }

  public void setSender(ParticipantRequest sender) {
    this.sender = sender;
  }

  public void setRecipient(ParticipantRequest recipient) {
    this.recipient = recipient;
  }

  public void setProjectRequest(CreateProjectRequest projectRequest) {
    this.projectRequest = projectRequest;
  }
}
