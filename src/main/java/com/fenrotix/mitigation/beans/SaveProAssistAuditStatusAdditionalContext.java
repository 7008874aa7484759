package com.fenrotix.mitigation.beans;

import com.torvatia.stardust.android.client.model.EventFlowResponse;

/**
 * Extends AdditionalContext with the values for saving an audit status: a record guid, a loss
 * guid, the event flow response, a note, and a workflow execution date. It only stores them.
 */
public class SaveProAssistAuditStatusAdditionalContext extends AdditionalContext {
    private String _guid;
    private String _lossGuid;
    /**
     * The setter stores the response object itself, so later changes to that object show here.
     */
    private EventFlowResponse _eventFlowResponse;
    private String _note;
    /**
     * Kept as text; this class does no date parsing or formatting.
     */
    private String _workflowExecutionDate;

    public String get_guid() {
        return _guid;
    }

    public void set_guid(String _guid) {
        this._guid = _guid;
    }

    public String get_lossGuid() {
        return _lossGuid;
    }

    public void set_lossGuid(String _lossGuid) {
        this._lossGuid = _lossGuid;
    }

    public EventFlowResponse get_eventFlowResponse() {
        return _eventFlowResponse;
    }

    public void set_eventFlowResponse(EventFlowResponse _eventFlowResponse) {
        this._eventFlowResponse = _eventFlowResponse;
    }

    public String get_note() {
        return _note;
    }

    public void set_note(String _note) {
        this._note = _note;
    }

    public String get_workflowExecutionDate() {
        return _workflowExecutionDate;
    }

    public void set_workflowExecutionDate(String _workflowExecutionDate) {
        this._workflowExecutionDate = _workflowExecutionDate;
    }
}
