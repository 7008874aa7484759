/*
 * Builds an XML string for an event-flow state record by plain string appending. The constructor
 * opens the ServiceDataModels and ProAssistEventFlowState root elements, and each setter appends
 * one child element in the order it is called. build closes the roots and returns the text. For
 * example, a new builder with setLossGuid("L1") and then build gives
 * <ServiceDataModels><ProAssistEventFlowState><LossGuid>L1</LossGuid></ProAssistEventFlowState></ServiceDataModels>.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.string.StringUtil;

public class EventFlowStatusUpdateBuilder {
    /**
     * Grows across all calls and holds an open root until build appends the closing tags.
     */
    private StringBuilder _requestPayload;

    public EventFlowStatusUpdateBuilder() {
        _requestPayload = new StringBuilder();
        // Opening tags go in first so that every child element lands inside the root.
        addRootElements();
    }

    private void addRootElements() {
        _requestPayload.append("<ServiceDataModels>")
                .append("<ProAssistEventFlowState>");
    }

    private void closeRootElements() {
        _requestPayload.append("</ProAssistEventFlowState>")
                .append("</ServiceDataModels>");
    }

    /**
     * Values are inserted as given, except that the note is XML-escaped (a null note gives an
     * empty element); any other null argument is appended as the text "null".
     */
    public EventFlowStatusUpdateBuilder setGuid(String guidTx) {
        // Nothing checks for repeats: calling a setter twice writes two elements with the same
        // tag. Values other than the note go in raw, so they must not contain XML-special
        // characters such as < or &.
        _requestPayload.append("<Guid_Tx>")
                .append(guidTx)
                .append("</Guid_Tx>");
        return this;
    }

    public EventFlowStatusUpdateBuilder setLossGuid(String lossGuid) {
        _requestPayload.append("<LossGuid>")
                .append(lossGuid)
                .append("</LossGuid>");
        return this;
    }

    public EventFlowStatusUpdateBuilder setAssignedUserId(String assignedUserId) {
        _requestPayload.append("<AssignedUserId>")
                .append(assignedUserId)
                .append("</AssignedUserId>");
        return this;
    }

    /**
     * The element name differs from the method name: this writes CreationDateUtc.
     */
    public EventFlowStatusUpdateBuilder setCreationDate(String creationDateUtc) {
        _requestPayload.append("<CreationDateUtc>")
                .append(creationDateUtc)
                .append("</CreationDateUtc>");
        return this;
    }

    public EventFlowStatusUpdateBuilder setAppointmentStatus(String appointmentStatus) {
        _requestPayload.append("<AppointmentStatus>")
                .append(appointmentStatus)
                .append("</AppointmentStatus>");
        return this;
    }

    /**
     * Writes AppointmentTimeStampUTC, with UTC in upper case, unlike the Utc suffix of the date
     * elements.
     */
    public EventFlowStatusUpdateBuilder setAppointmentTimeStamp(String appointmentTimeStamp) {
        _requestPayload.append("<AppointmentTimeStampUTC>")
                .append(appointmentTimeStamp)
                .append("</AppointmentTimeStampUTC>");
        return this;
    }

    public EventFlowStatusUpdateBuilder setAssignTimeStamp(String assignTimeStamp) {
        _requestPayload.append("<AssignTimeStampUTC>")
                .append(assignTimeStamp)
                .append("</AssignTimeStampUTC>");
        return this;
    }

    public EventFlowStatusUpdateBuilder setPortalIdentifier(String portalIdentifier) {
        _requestPayload.append("<PortalIdentifier>")
                .append(portalIdentifier)
                .append("</PortalIdentifier>");
        return this;
    }

    public EventFlowStatusUpdateBuilder setProjectIdentifier(String projectIdentifier) {
        _requestPayload.append("<ProjectIdentifier>")
                .append(projectIdentifier)
                .append("</ProjectIdentifier>");
        return this;
    }

    public EventFlowStatusUpdateBuilder setEventFlowIdentifier(String eventFlowIdentifier) {
        _requestPayload.append("<EventFlowIdentifier>")
                .append(eventFlowIdentifier)
                .append("</EventFlowIdentifier>");
        return this;
    }

    /**
     * Writes DateInitiatedUtc.
     */
    public EventFlowStatusUpdateBuilder setInitiationDate(String initiationDate) {
        _requestPayload.append("<DateInitiatedUtc>")
                .append(initiationDate)
                .append("</DateInitiatedUtc>");

        return this;
    }

    /**
     * Writes DateCompletedUtc.
     */
    public EventFlowStatusUpdateBuilder setCompletionDate(String completionDate) {
        _requestPayload.append("<DateCompletedUtc>")
                .append(completionDate)
                .append("</DateCompletedUtc>");

        return this;
    }

    public EventFlowStatusUpdateBuilder setNote(String note) {
        _requestPayload.append("<Note>")
                .append(StringUtil.forXML(note))
                .append("</Note>");
        return this;
    }

    /**
     * Writes an element named Active; the status is passed as text, not as a boolean.
     */
    public EventFlowStatusUpdateBuilder setActiveStatus(String activeStatus) {
        _requestPayload.append("<Active>")
                .append(activeStatus)
                .append("</Active>");
        return this;
    }

    public EventFlowStatusUpdateBuilder setSource(String source) {
        _requestPayload.append("<Source>")
                .append(source)
                .append("</Source>");
        return this;
    }

    /**
     * Each call appends the closing tags again, so call it once, after all setters; setters called
     * afterwards would add elements outside the root.
     */
    public String build() {
        closeRootElements();
        return _requestPayload.toString();
    }
}
