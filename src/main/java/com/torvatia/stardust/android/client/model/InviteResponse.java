package com.torvatia.stardust.android.client.model;

import java.util.List;

/**
 * One invite sent for a resource, with the people it went to.
 */
public class InviteResponse {
  private List<InviteParticipantResponse> recipients;

  public List<InviteParticipantResponse> getRecipients() {
    return recipients;
  }
}
