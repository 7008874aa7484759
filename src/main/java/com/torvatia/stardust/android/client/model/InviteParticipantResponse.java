package com.torvatia.stardust.android.client.model;

/**
 * One recipient of an invite and how far the message got (DELIVERED, SENDING, SENT, ...).
 */
public class InviteParticipantResponse {
  private ParticipantResponse participant;
  private String deliveryStatus;

  public ParticipantResponse getParticipant() {
    return participant;
  }

  public String getDeliveryStatus() {
    return deliveryStatus;
  }
}
