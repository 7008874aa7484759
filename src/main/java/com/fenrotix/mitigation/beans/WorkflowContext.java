/*
 * Workflow situations a processor can be requested for. Only ExternalParticipantsInvite maps to
 * one in WorkflowProcessorFactory.
 */
package com.fenrotix.mitigation.beans;

public enum WorkflowContext {
	None, ExternalParticipantsInvite, CurrentEventFlowStatus, UpdateNewEventFlowStatus, PreviousProAssistInvites, SendNewProAssistInvite, SelectedProAssistInviteContact, SaveEventFlowStatusForAudit
}
