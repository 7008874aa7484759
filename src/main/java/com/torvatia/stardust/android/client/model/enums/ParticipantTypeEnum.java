package com.torvatia.stardust.android.client.model.enums;

/**
 * Group segment of a participant's resource path "{app}/{type}/{id}".
 */
public enum ParticipantTypeEnum {
  INITIATOR,
  TECHNICIAN,
  EMPLOYEE
}
