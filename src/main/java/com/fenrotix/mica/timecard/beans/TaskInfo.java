/*
 * Plain holder for one task's values, each a public String, including its completion status.
 */
package com.fenrotix.mica.timecard.beans;

public class TaskInfo {
    public String workId,workCategory,taskName,taskDesc,taskQty,taskOvm,task_completion_status;
    public String taskArea,taskId;

}
