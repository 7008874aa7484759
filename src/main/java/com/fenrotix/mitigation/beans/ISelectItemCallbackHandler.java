/*
 * Callback told which workflow item was selected and whether it is now checked.
 */
package com.fenrotix.mitigation.beans;

public interface ISelectItemCallbackHandler {
    public void onItemSelected(ContextualWorkflowWrapper<BasicWorkflow> selectedItem, boolean isItemChecked);
}
