/*
 * Posts an already built request body to a URL on a one-shot background thread and reports the
 * result under SaveEventFlowStatusForAudit. The additionalContext is passed through unchanged in
 * every callback, so the handler can match the result to its request. An Exception is reported as
 * the error; any other Throwable is reported as an empty response and then rethrown.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.http.HttpUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventFlowStatusUpdateService extends BaseService {

    public EventFlowStatusUpdateService(IAsyncWorkflowCallbackHandler _asyncWorkflowCallbackHandler) {
        super(_asyncWorkflowCallbackHandler);
    }

    public void updateEventFlowStatus(String url, String requestPayload, SaveProAssistAuditStatusAdditionalContext additionalContext) {
        // shutdown below still lets this single task run to completion before the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            String result;

            try {
                result = HttpUtils.getHttpPostResponse(url, requestPayload);
            } catch (Exception e) {

                _callbackHandler.onTaskCompletion(
                        new AsyncTaskResponse<String>(null, e),
                        WorkflowContext.SaveEventFlowStatusForAudit, additionalContext);
                return;

            } catch (Throwable e) {
                _callbackHandler.onTaskCompletion(
                        new AsyncTaskResponse<String>(null, null),
                        WorkflowContext.SaveEventFlowStatusForAudit, additionalContext);
                throw e;
            }

            _callbackHandler.onTaskCompletion(
                    new AsyncTaskResponse<String>(result, null),
                    WorkflowContext.SaveEventFlowStatusForAudit, additionalContext);
        });
        executor.shutdown();
    }
}
