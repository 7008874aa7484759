package com.fenrotix.mitigation.beans;

import java.util.List;

/**
 * Holds a list of workflow information.
 * @param <T> Must extend BasicWorkflow
 */
public class ContextualWorkflowWrapper<T extends BasicWorkflow> {
    private List<T> _contextualWorkflowInfo;

    public ContextualWorkflowWrapper(List<T> contextualWorkflowInfo)
    {
        // Keeps the caller's list itself rather than a copy, so later changes show through the
        // getter. A null list is stored as is.
        _contextualWorkflowInfo = contextualWorkflowInfo;
    }

    public List<T> getContextualWorkflowInfo() {
        return _contextualWorkflowInfo;
    }
}
