/*
 * Contract to fetch earlier invites for a loss and session and to send a new invite; both methods
 * take an ApiConfig.
 */
package com.fenrotix.mitigation.beans;

import com.torvatia.stardust.android.client.model.CreateInviteRequest;

public interface IProAssistInviteService {
    void getPreviousInvites(String lossGuid, String sessionId, ApiConfig config);
    void sendInvite(String lossGuid, CreateInviteRequest request, ApiConfig config);
}
