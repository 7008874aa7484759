/*
 * Declares one generic step that turns a location string into wrapped workflows.
 */
package com.fenrotix.mitigation.beans;

import java.util.List;

public interface IWorkflowProcessor {

    public <T extends BasicWorkflow> List<ContextualWorkflowWrapper<T>> process(String location);
}
