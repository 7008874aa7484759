/*
 * Maps a WorkflowContext to a processor. ExternalParticipantsInvite yields an
 * ExternalParticipantsWorkflowProcessor built with the Android context, and every other constant
 * yields null.
 */
package com.fenrotix.mitigation.beans;

import android.content.Context;

public class WorkflowProcessorFactory {
	public static IWorkflowProcessor identifyProcessor(WorkflowContext context,
			Context androidContext) {
		IWorkflowProcessor _workflowProcessor = null;
		switch (context) {
		case ExternalParticipantsInvite:
			_workflowProcessor = new ExternalParticipantsWorkflowProcessor(
					androidContext);
			break;
		}
		return _workflowProcessor;
	}
}
