/*
 * Receives the completions of asynchronous ProAssist event flow tasks, moves each onto the main
 * thread and routes it by WorkflowContext to one of three handlers. A status fetch stores the
 * current state on the activity and rebuilds its actions. A successful status change does the
 * same, starts or stops location tracking, then opens a non-cancelable progress dialog and sends
 * an audit record to the service with this handler passed to it. The SaveEventFlowStatusForAudit
 * path closes that dialog and, on a valid server reply, writes the same record into the local
 * ProAssistEventFlowState table. All dates are formatted as UTC strings with no zone suffix.
 */
package com.fenrotix.mitigation.ui.event;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;

import com.fenrotix.mitigation.ProAssistActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.AdditionalContext;
import com.fenrotix.mitigation.beans.AsyncTaskResponse;
import com.fenrotix.mitigation.beans.EventFlowStatusUpdateBuilder;
import com.fenrotix.mitigation.beans.EventFlowStatusUpdateService;
import com.fenrotix.mitigation.beans.GeoLocationListener;
import com.fenrotix.mitigation.beans.IAsyncWorkflowCallbackHandler;
import com.fenrotix.mitigation.beans.IGeoLocationListener;
import com.fenrotix.mitigation.beans.SaveProAssistAuditStatusAdditionalContext;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkflowContext;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.torvatia.stardust.android.client.model.CurrentStateResponse;
import com.torvatia.stardust.android.client.model.EventFlowResponse;

import io.swagger.client.ApiException;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * T and U are only carried through to the callback; every handler takes a raw AsyncTaskResponse
 * and casts its result to the type that the context implies, so a context paired with the wrong
 * result type fails with ClassCastException on the main thread.
 */
public class ProAssistEventFlowHandler<T, U extends AdditionalContext> implements IAsyncWorkflowCallbackHandler<T, U> {

    private final ProAssistActivity _activity;

    /**
     * Set by displayProgressDialog when an audit save starts and cleared by closeProgressDialog;
     * null while no save is in flight.
     */
    private ProgressScreenDialog _progressDialog;
    /**
     * SimpleDateFormat is not thread safe, but it is only used from the runnables posted to the
     * main looper, so access is serialized; hour 14, minute 5, second 9 formats as ...T14:05:09
     * with no Z or offset.
     */
    private final SimpleDateFormat _dateOutputFormat;

    public ProAssistEventFlowHandler(ProAssistActivity activity) {
        // Rejects a null activity here, instead of failing later inside a posted runnable where
        // the stack no longer points at the caller.
        if (activity == null) {
            throw new IllegalArgumentException();
        }

        _activity = activity;
        _dateOutputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Forcing UTC makes the strings match the *Utc fields on the server and in the local table
        // whatever the device time zone is.
        _dateOutputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Completions may arrive on a worker thread; posting to the main looper lets every handler
     * touch views and dialogs. Contexts other than the three in the switch are dropped without any
     * effect.
     */
    @Override
    public void onTaskCompletion(AsyncTaskResponse<T> result, WorkflowContext context, U additionalContext) {
        (new Handler(Looper.getMainLooper())).post(() -> {

            switch (context) {
                case CurrentEventFlowStatus:
                    currentStatusHandler(result);
                    break;
                case UpdateNewEventFlowStatus:
                    updatedStatusHandler(result);
                    break;
                case SaveEventFlowStatusForAudit:
                    saveEventFlowAuditStatusHandler(result, additionalContext);
                    break;
            }
        });
    }

    /**
     * Casts the result to CurrentStateResponse; on failure nothing is shown and the activity keeps
     * its previous state.
     */
    private void currentStatusHandler(AsyncTaskResponse result) {
        if (result.getException() != null) {
            // a failed status retrieval is silently ignored
            return;
        }

        CurrentStateResponse response = (CurrentStateResponse) result.getResult();
        _activity.setCurrentState(response.getCurrentState());
        // When the new state is None, the existing actions are left as they are; otherwise they
        // are cleared first, so actions from the old state do not remain next to the new ones.
        if (_activity.getCurrentEventFlowState() != ProAssistActivity.EventFlowState.None) {
            _activity.resetAllActions();
            _activity.makePossibleActionsAvailable();
        }
    }

    private void updatedStatusHandler(AsyncTaskResponse result) {
        Exception exception = result.getException();
        if (exception == null) {
            handleStatusUpdateSuccess(result);
        } else {
            handleStatusUpdateException(exception);
        }
    }

    /**
     * Unlike the status fetch, a successful change always rebuilds the actions, including when the
     * new state is None.
     */
    private void handleStatusUpdateSuccess(AsyncTaskResponse result) {
        EventFlowResponse response = (EventFlowResponse) result.getResult();
        _activity.setCurrentState(response.getCurrentState());
        _activity.resetAllActions();
        _activity.makePossibleActionsAvailable();

        // Only OnTheWay tracks location, keyed by the event flow identifier; every other state
        // calls stopTracking, so leaving OnTheWay ends tracking.
        IGeoLocationListener currentLocation = GeoLocationListener.getInstance(_activity);
        ProAssistActivity.EventFlowState currentEventFlowState = _activity.getCurrentEventFlowState();
        switch (currentEventFlowState) {
            case OnTheWay:
                currentLocation.startTracking(response.getEventFlowIdentifier());
                break;
            default:
                currentLocation.stopTracking();
                break;
        }

        // also send the new state to the backend for auditing
        saveProAssistState(response);
    }

    /**
     * The dialog shown here stays up until the audit completion reaches closeProgressDialog.
     */
    private void saveProAssistState(EventFlowResponse response) {
        displayProgressDialog(_activity.getString(R.string.saving));
        SaveProAssistAuditStatusAdditionalContext additionalContext = prepareAdditionalContext(response);

        // When the server sends no initiation or completion date, the local execution time from
        // prepareAdditionalContext is used instead, so both fields are always filled.
        String dateInitiatedUtc = (response.getDateInitiatedUtc() != null) ? _dateOutputFormat.format(response.getDateInitiatedUtc()) : additionalContext.get_workflowExecutionDate();
        String dateCompletedUtc = (response.getDateCompletedUtc() != null) ? _dateOutputFormat.format(response.getDateCompletedUtc()) : additionalContext.get_workflowExecutionDate();

        // Creation, appointment and assign stamps all reuse the single execution time string, so
        // they are equal; the GUID here comes from a separate StringUtil.getGuid call, not the one
        // stored in the additional context that is later written locally.
        String body = new EventFlowStatusUpdateBuilder()
                .setGuid(StringUtil.getGuid())
                .setLossGuid(_activity.getLoss().get_guid_tx())
                .setAssignedUserId(SupervisorInfo.supervisor_id)
                .setCreationDate(additionalContext.get_workflowExecutionDate())
                .setAppointmentStatus(response.getCurrentState())
                .setAppointmentTimeStamp(additionalContext.get_workflowExecutionDate())
                .setAssignTimeStamp(additionalContext.get_workflowExecutionDate())
                .setPortalIdentifier(response.getPortalIdentifier())
                .setProjectIdentifier(response.getProjectIdentifier())
                .setEventFlowIdentifier(response.getEventFlowIdentifier())
                .setInitiationDate(dateInitiatedUtc)
                .setCompletionDate(dateCompletedUtc)
                .setNote(additionalContext.get_note())
                .setActiveStatus("true")
                .setSource("Android")
                .build();

        try {
            // The header carries the supervisor credentials and the operation name, and it is
            // appended to the query string as it is.
            String updateHeader = getHeader("PROASSISTEVENTFLOWSTATE");
            String url = Constants.SERIVCE_URL + "?header=" + updateHeader;

            // The service receives this handler and the additional context, so the audit
            // completion can rebuild the local row from the same response, note and timestamps.
            EventFlowStatusUpdateService updateService = new EventFlowStatusUpdateService(this);
            updateService.updateEventFlowStatus(url, body, additionalContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Touch-outside and back-button cancel are both disabled, so the dialog closes only through
     * closeProgressDialog.
     */
    private void displayProgressDialog(String message) {
        _progressDialog = new ProgressScreenDialog(_activity, message);
        _progressDialog.show();
        _progressDialog.setCanceledOnTouchOutside(false);
        _progressDialog.setCancelable(false);
    }

    /**
     * Captures the execution time once, so every timestamp of one audit record matches; the note
     * is the localized event_flow_note text, then " - ", then the state, for example "<note> -
     * OnTheWay".
     */
    private SaveProAssistAuditStatusAdditionalContext prepareAdditionalContext(EventFlowResponse response) {
        String currentDate = _dateOutputFormat.format(new Date());
        String note = _activity.getString(R.string.event_flow_note) + " - " + response.getCurrentState();

        SaveProAssistAuditStatusAdditionalContext additionalContext = new SaveProAssistAuditStatusAdditionalContext();
        additionalContext.set_guid(StringUtil.getGuid());
        additionalContext.set_lossGuid(_activity.getLoss().get_guid_tx());
        additionalContext.set_eventFlowResponse(response);
        additionalContext.set_note(note);
        additionalContext.set_workflowExecutionDate(currentDate);

        return additionalContext;
    }

    /**
     * The password is passed through StringUtil.encodePassword and the franchise is escaped with
     * StringUtil.forXML before the header is composed.
     */
    private String getHeader(String header) {
        return StringUtil.getUrlHeader(_activity,
                SupervisorInfo.supervisor_id,
                StringUtil.encodePassword(SupervisorInfo.supervisor_password),
                header,
                StringUtil.forXML(SupervisorInfo.supervisor_franchise),
                SupervisorInfo.supervisor_pri_acct_cd,
                SupervisorInfo.supervisor_lickey);
    }

    /**
     * HTTP 400 from the API shows the same_event_flow_selected message and rebuilds the actions so
     * another choice can be made; any other code, for example 500, and any non-ApiException show
     * the generic message without touching the actions.
     */
    private void handleStatusUpdateException(Exception exception) {
        String errorMessage;
        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            int code = apiException.getCode();
            if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
                errorMessage = _activity.getResources().getString(R.string.same_event_flow_selected);
                _activity.resetAllActions();
                _activity.makePossibleActionsAvailable();
            } else {
                errorMessage = _activity.getResources().getString(R.string.generic_error_message);
            }
        } else {
            errorMessage = _activity.getResources().getString(R.string.generic_error_message);
        }
        _activity.displayError(R.string.msg_error, errorMessage);
    }

    /**
     * The dialog is closed before the outcome is checked, so it disappears on both success and
     * failure.
     */
    private void saveEventFlowAuditStatusHandler(AsyncTaskResponse result, AdditionalContext additionalContext) {
        closeProgressDialog();
        if (result.getException() == null) {
            handleAuditStatusSaveSuccess(result, additionalContext);
        } else {
            handleAuditStatusSaveFailure();
        }
    }

    /**
     * The null check makes a second call harmless, and clearing the field lets the next save
     * create a new dialog.
     */
    private void closeProgressDialog() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog.cancel();
        }
        _progressDialog = null;
    }

    /**
     * Any other context type returns without writing a row or showing an error.
     */
    private void handleAuditStatusSaveSuccess(AsyncTaskResponse result, AdditionalContext additionalContext) {
        if (!(additionalContext instanceof SaveProAssistAuditStatusAdditionalContext)) {
            return;
        }

        SaveProAssistAuditStatusAdditionalContext savedAdditionalContext = (SaveProAssistAuditStatusAdditionalContext) additionalContext;
        EventFlowResponse response = savedAdditionalContext.get_eventFlowResponse();

        // Same fallback as at send time, so the local initiation date matches what was sent when
        // the server gave none.
        String DateInitiatedUTC = (response.getDateInitiatedUtc() != null) ? _dateOutputFormat.format(response.getDateInitiatedUtc()) : savedAdditionalContext.get_workflowExecutionDate();
        String statusCreationDateUtc = savedAdditionalContext.get_workflowExecutionDate();

        String resultString = (String) result.getResult();
        try {
            // An empty reply, or one that HttpUtils rejects, is reported as a failed save and no
            // local row is written.
            if (StringUtil.isNotEmpty(resultString) && HttpUtils.isValidResponseFromServer(resultString)) {

                ContentValues statusContent = new ContentValues();
                statusContent.put("Guid_Tx", savedAdditionalContext.get_guid());
                statusContent.put("LossGuid", savedAdditionalContext.get_lossGuid());
                statusContent.put("AssignedUserId", SupervisorInfo.supervisor_id);
                statusContent.put("AssignedUserFullName", SupervisorInfo.supervisor_name);
                statusContent.put("Note", savedAdditionalContext.get_note());
                statusContent.put("PLST_DS_TX", "ProAssist EventFlow Note");
                statusContent.put("PLST_CD_TX", "PAEFN");
                statusContent.put("CreationDateUtc", statusCreationDateUtc);
                statusContent.put("CreatedByUserID", SupervisorInfo.supervisor_id);

                statusContent.put("AppointmentStatus", response.getCurrentState());
                statusContent.put("AppointmentTimeStampUTC", statusCreationDateUtc);
                statusContent.put("AssignTimeStampUTC", statusCreationDateUtc);
                statusContent.put("PortalIdentifier", response.getPortalIdentifier());
                statusContent.put("ProjectIdentifier", response.getProjectIdentifier());
                statusContent.put("EventFlowIdentifier", response.getEventFlowIdentifier());
                statusContent.put("DateInitiatedUtc", DateInitiatedUTC);

                statusContent.put("UserFullName", SupervisorInfo.supervisor_name);
                statusContent.put("Active", true);
                statusContent.put("DEVICE_TYPE", "Android");

                // The 19 placeholders match the 19 bind calls below in column order; a column
                // added or moved here needs the same change in the binds.
                SQLiteStatement statement = DBInitializer.getDbHelper().db.compileStatement("INSERT INTO ProAssistEventFlowState(Guid_Tx,LossGuid,AssignedUserId,AssignedUserFullName,Note,PLST_DS_TX,PLST_CD_TX,CreationDateUtc,CreatedByUserID,AppointmentStatus,AppointmentTimeStampUTC,AssignTimeStampUTC,PortalIdentifier,ProjectIdentifier,EventFlowIdentifier,DateInitiatedUtc,UserFullName,Active,DEVICE_TYPE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                statement.clearBindings();
                // SQLiteStatement.bindString throws IllegalArgumentException on a null value, for
                // example a missing portal identifier; the Throwable catch below then reports it
                // as a failed save.
                statement.bindString(1, savedAdditionalContext.get_guid());
                statement.bindString(2, savedAdditionalContext.get_lossGuid());
                statement.bindString(3, SupervisorInfo.supervisor_id);
                statement.bindString(4, SupervisorInfo.supervisor_name);
                statement.bindString(5, savedAdditionalContext.get_note());
                statement.bindString(6, "ProAssist EventFlow Note");
                statement.bindString(7, "PAEFN");
                statement.bindString(8, statusCreationDateUtc);
                statement.bindString(9, SupervisorInfo.supervisor_id);

                statement.bindString(10, response.getCurrentState());
                statement.bindString(11, statusCreationDateUtc);
                statement.bindString(12, statusCreationDateUtc);
                statement.bindString(13, response.getPortalIdentifier());
                statement.bindString(14, response.getProjectIdentifier());
                statement.bindString(15, response.getEventFlowIdentifier());
                statement.bindString(16, DateInitiatedUTC);

                statement.bindString(17, SupervisorInfo.supervisor_name);
                // Active is bound as the text "true", not as a number.
                statement.bindString(18, "true");
                statement.bindString(19, "Android");
                statement.executeInsert();
                statement.close();
            } else {
                handleAuditStatusSaveFailure();
            }
        } catch (Throwable e) {
            // Any throwable from the binds or the insert is printed and shown with the same
            // audit-failure message as an invalid reply.
            e.printStackTrace();
            handleAuditStatusSaveFailure();
        }
    }

    private void handleAuditStatusSaveFailure() {
        String errorMessage = _activity.getResources().getString(R.string.event_flow_audit_save_failed);
        _activity.displayError(R.string.msg_error, errorMessage);
    }
}
