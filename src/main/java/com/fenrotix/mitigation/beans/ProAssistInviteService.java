/*
 * Runs the two invite API calls, listing earlier invites for a loss and sending a new one, each on
 * its own single-thread executor so the caller is not blocked. Results reach the callback handler
 * held by BaseService, tagged with the WorkflowContext value for the call; both methods return
 * nothing, so the caller must wait for that callback. Each executor is shut down right after its
 * task is queued, which still lets that task finish.
 */
package com.fenrotix.mitigation.beans;

import com.torvatia.stardust.android.client.api.InvitesV1Api;
import com.torvatia.stardust.android.client.model.CreateInviteRequest;
import com.torvatia.stardust.android.client.model.InviteResponse;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProAssistInviteService extends BaseService implements IProAssistInviteService {

    public ProAssistInviteService(final IAsyncWorkflowCallbackHandler callbackHandler) {
        super(callbackHandler);
    }

    @Override
    public void getPreviousInvites(final String applicationName, final String lossId, final ApiConfig clientIdentifier) {
        // A new executor per call means separate calls run on separate threads, with no ordering
        // between their callbacks.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List invites = null;
                // The API client is built per call and pointed at the configured base URI before
                // use; the client identifier and API key go with each request.
                InvitesV1Api api = new InvitesV1Api();
                api.setBasePath(clientIdentifier.getBaseUri());
                try {
                    // Invites are looked up by the parts application name, "loss" and lossId, the
                    // same parts ProAssistInviteBuilder puts into loss resource paths.
                    invites = api.getInvitesByResourcePath(applicationName, "loss", lossId,
                            clientIdentifier.getClientIdentifier(), clientIdentifier.getClientApiKey());
                } catch (Exception e) {
                    // Ordinary failures report a null list with the exception and return, so the
                    // success callback below is skipped.
                    _callbackHandler.onTaskCompletion(
                            new AsyncTaskResponse<List>(null, e),
                            WorkflowContext.PreviousProAssistInvites, null);
                    return;
                } catch (Throwable t) {
                    // Throwables that are not Exceptions still get a callback, with neither data
                    // nor exception, before being rethrown on the worker thread.
                    _callbackHandler.onTaskCompletion(
                            new AsyncTaskResponse<List>(null, null),
                            WorkflowContext.PreviousProAssistInvites, null);
                    throw t;
                }
                _callbackHandler.onTaskCompletion(new AsyncTaskResponse<List>(invites, null),
                        WorkflowContext.PreviousProAssistInvites, null);
            }
        });
        // shutdown does not cancel the queued task; it only lets the thread end once that task
        // returns.
        executor.shutdown();
    }

    /**
     * Same callback pattern as getPreviousInvites, but delivers the InviteResponse under
     * SendNewProAssistInvite.
     */
    @Override
    public void sendInvite(String applicationName, CreateInviteRequest invite, ApiConfig clientIdentifier) {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                InviteResponse inviteResponse = null;
                InvitesV1Api api = new InvitesV1Api();
                api.setBasePath(clientIdentifier.getBaseUri());
                try {
                    inviteResponse = api.sendInvite(applicationName, invite,
                            clientIdentifier.getClientIdentifier(), clientIdentifier.getClientApiKey());
                } catch (Exception e) {
                    _callbackHandler.onTaskCompletion(
                            new AsyncTaskResponse<InviteResponse>(null, e),
                            WorkflowContext.SendNewProAssistInvite, null);
                    return;
                } catch (Throwable t) {
                    _callbackHandler.onTaskCompletion(
                            new AsyncTaskResponse<InviteResponse>(null, null),
                            WorkflowContext.SendNewProAssistInvite, null);
                    throw t;
                }
                _callbackHandler.onTaskCompletion(new AsyncTaskResponse<InviteResponse>(inviteResponse, null),
                        WorkflowContext.SendNewProAssistInvite, null);
            }
        });
        executor.shutdown();
    }

}
