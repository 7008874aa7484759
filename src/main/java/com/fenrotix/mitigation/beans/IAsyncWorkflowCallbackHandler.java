/*
 * Callback receiving an async task's typed result, its workflow context and an extra parameter.
 */
package com.fenrotix.mitigation.beans;

public interface IAsyncWorkflowCallbackHandler<T, U extends AdditionalContext> {
    void onTaskCompletion(AsyncTaskResponse<T> result, WorkflowContext additionalContext, U addtionalParam);
}
