/*
 * Contract to read a loss's current event-flow status and to invoke an event flow with a state
 * request; both methods take an ApiConfig and return void.
 */
package com.fenrotix.mitigation.beans;

import com.torvatia.stardust.android.client.model.EventStateRequest;

public interface IEventFlowService {
    void getCurrentEventFlowStatus(String lossGuid, String workFlowTypeId, ApiConfig config);

    void invokeEventFlow(String lossGuid, EventStateRequest request, ApiConfig config);
}
