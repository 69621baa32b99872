/*
 * Base holder for a task request or response: the TaskInfo fixed at construction, plus the
 * workflow instance, task state and exception message filled in later through setters. The fields
 * are package-private, so subclasses in this package such as Message read taskInfo directly.
 */
package com.huawei.dsoe.fulfillment.common.bean;

import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.StatusEnum;
import com.huawei.dsoe.workflow.WorkflowInstance;

/**
 * 请求或响应的实体
 *
 */
public class RequestData {
    /**
     * 任务实例信息
     */
    TaskInfo taskInfo;
    /**
     * workflow实例信息
     */
    WorkflowInstance workflowInstance;
    /**
     * 任务状态信息
     */
    StatusEnum taskState;
    /**
     * 异常信息
     */
    String excepMsg;

    public RequestData(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    /**
     * Delegates to taskInfo, so it requires a non-null TaskInfo.
     */
    public String getRequestID() {
        return taskInfo.getRequestID();
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public WorkflowInstance getWorkflowInstance() {
        return workflowInstance;
    }

    public StatusEnum getTaskState() {
        return taskState;
    }

    public String getExcepMsg() {
        return excepMsg;
    }

    public void setWorkflowInstance(WorkflowInstance workflowInstance) {
        this.workflowInstance = workflowInstance;
    }

    public void setTaskState(StatusEnum taskState) {
        this.taskState = taskState;
    }

    public void setExcepMsg(String excepMsg) {
        this.excepMsg = excepMsg;
    }

}
