/*
 * Runs the two event-flow API calls off the caller's thread and reports each outcome through the
 * handler kept by BaseService. Each method builds a fresh EventFlowsV1Api pointed at the
 * configured base URI and makes one call with the client identifier and API key. It then passes an
 * AsyncTaskResponse tagged with a WorkflowContext to onTaskCompletion, so the callback runs on the
 * worker thread.
 */
package com.fenrotix.mitigation.beans;

import com.torvatia.stardust.android.client.api.EventFlowsV1Api;
import com.torvatia.stardust.android.client.model.CurrentStateResponse;
import com.torvatia.stardust.android.client.model.EventFlowResponse;
import com.torvatia.stardust.android.client.model.EventStateRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventFlowService extends BaseService implements IEventFlowService {

    public EventFlowService(IAsyncWorkflowCallbackHandler handler) {
        super(handler);
    }

    @Override
    public void getCurrentEventFlowStatus(String eventFlowType, String jobID, ApiConfig apiConfig) {
        // A new single-thread executor serves each call; shutdown right after execute still lets
        // the submitted task run, and the thread ends once it finishes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            EventFlowsV1Api client = new EventFlowsV1Api();
            client.setBasePath(apiConfig.getBaseUri());
            CurrentStateResponse response;

            try {

                // The resource type is fixed to "loss", with jobID as its id.
                response = client.getCurrentState(
                        eventFlowType,
                        "loss",
                        jobID,
                        apiConfig.getClientIdentifier(),
                        apiConfig.getClientApiKey());
            } catch (Exception e) {

                // An Exception is reported as a response holding the error, and the return skips
                // the success callback, so the handler hears once per call.
                _callbackHandler.onTaskCompletion(
                        new AsyncTaskResponse<CurrentStateResponse>(null, e),
                        WorkflowContext.CurrentEventFlowStatus, null);
                return;

            } catch (Throwable e) {
                // Any other Throwable is reported with both result and error null, then rethrown
                // on the worker thread.
                _callbackHandler.onTaskCompletion(
                        new AsyncTaskResponse<CurrentStateResponse>(null, null),
                        WorkflowContext.CurrentEventFlowStatus, null);
                throw e;
            }

            _callbackHandler.onTaskCompletion(
                    new AsyncTaskResponse<CurrentStateResponse>(response, null),
                    WorkflowContext.CurrentEventFlowStatus, null);

        });
        executor.shutdown();
    }

    @Override
    public void invokeEventFlow(String eventFlowType, EventStateRequest requestBody, ApiConfig config) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            EventFlowsV1Api client = new EventFlowsV1Api();
            client.setBasePath(config.getBaseUri());
            EventFlowResponse response;

            try {
                response = client.invoke(eventFlowType, requestBody, config.getClientIdentifier(), config.getClientApiKey());
            } catch (Exception e) {

                // Same reporting pattern as getCurrentEventFlowStatus, tagged
                // UpdateNewEventFlowStatus.
                _callbackHandler.onTaskCompletion(
                        new AsyncTaskResponse<EventFlowResponse>(null, e),
                        WorkflowContext.UpdateNewEventFlowStatus, null);
                return;

            } catch (Throwable e) {
                _callbackHandler.onTaskCompletion(
                        new AsyncTaskResponse<EventFlowResponse>(null, null),
                        WorkflowContext.UpdateNewEventFlowStatus, null);
                throw e;
            }

            _callbackHandler.onTaskCompletion(
                    new AsyncTaskResponse<EventFlowResponse>(response, null),
                    WorkflowContext.UpdateNewEventFlowStatus, null);
        });
        executor.shutdown();

    }
}
