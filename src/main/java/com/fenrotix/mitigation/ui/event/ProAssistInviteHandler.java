/*
 * Holds the ProAssist invites known to the activity and keeps the activity's views in line with
 * them as async results arrive on the main thread. A previous-invites fetch replaces the list when
 * it is not empty; a successful new invite is appended. In both cases the activity redraws its
 * external participants and invite status from the whole list.
 */
package com.fenrotix.mitigation.ui.event;

import android.os.Handler;
import android.os.Looper;

import com.fenrotix.mitigation.ProAssistActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.AdditionalContext;
import com.fenrotix.mitigation.beans.AsyncTaskResponse;
import com.fenrotix.mitigation.beans.IAsyncWorkflowCallbackHandler;
import com.fenrotix.mitigation.beans.WorkflowContext;
import com.torvatia.stardust.android.client.model.InviteResponse;

import java.util.ArrayList;
import java.util.List;

public class ProAssistInviteHandler<T, U extends AdditionalContext> implements IAsyncWorkflowCallbackHandler<T, U> {

    private final ProAssistActivity _activity;

    /**
     * Starts empty and is replaced wholesale by a non-empty fetch, so an invite appended before a
     * later fetch stays only if the fetched list contains it.
     */
    private List<InviteResponse> _previousInvites;

    public ProAssistInviteHandler(ProAssistActivity activity) {
        if (activity == null) {
            throw new IllegalArgumentException();
        }

        _activity = activity;
        _previousInvites = new ArrayList<>();
    }

    @Override
    public void onTaskCompletion(AsyncTaskResponse<T> result, WorkflowContext context, U additionalContext) {
        (new Handler(Looper.getMainLooper())).post(() -> {

            switch (context) {
                case PreviousProAssistInvites:
                    previousInvitesStatusHandler(result);
                    break;
                case SendNewProAssistInvite:
                    newInviteStatusHandler(result);
                    break;
            }
        });
    }

    private void previousInvitesStatusHandler(AsyncTaskResponse result) {
        if (result.getException() != null) {
            // a failed retrieval is silently ignored
            return;
        }

        List<InviteResponse> invites = (List<InviteResponse>) result.getResult();
        // An empty result keeps the current list and leaves the views untouched.
        if (invites.isEmpty()) {
            return;
        }

        _previousInvites = invites;
        _activity.displayExternalParticipants(_previousInvites);
        _activity.updatePreviousInviteStatus(_previousInvites);
    }

    /**
     * On success the response is appended to the list, so the views show it without a new fetch.
     */
    private void newInviteStatusHandler(AsyncTaskResponse result) {
        if (result.getException() == null) {
            InviteResponse response = (InviteResponse) result.getResult();
            _previousInvites.add(response);
            _activity.displayExternalParticipants(_previousInvites);
            _activity.updatePreviousInviteStatus(_previousInvites);
        } else {
            _activity.displayError(R.string.msg_error, _activity.getResources().getString(R.string.generic_error_message));
        }
    }

    /**
     * Returns the live list, not a copy; changes made by the handlers are visible through it.
     */
    public List<InviteResponse> getPreviousInvites() {
        return _previousInvites;
    }
}
