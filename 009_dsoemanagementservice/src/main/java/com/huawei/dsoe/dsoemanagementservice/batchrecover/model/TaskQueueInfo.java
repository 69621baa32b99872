/*
 * Ties a task id to the HttpContext and ThreadContextTransfer captured with it, so that context
 * can travel with the id through a queue to whatever processes the task. Fields come from the
 * three-argument constructor, or from setters after the empty one, and references are stored as
 * given.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.model;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;

/**
 * 任务及调用链信息队列
 */
public class TaskQueueInfo {
    private String taskId;
    private HttpContext httpContext;
    private ThreadContextTransfer transfer;

    public TaskQueueInfo(String taskId, HttpContext context, ThreadContextTransfer transfer) {
        this.taskId = taskId;
        this.httpContext = context;
        this.transfer = transfer;
    }

    /**
     * Leaves the id, context and transfer null until their setters run.
     */
    public TaskQueueInfo(){}

    public String getTaskId() {
        return taskId;
    }

    public HttpContext getHttpContext() {
        return httpContext;
    }

    public ThreadContextTransfer getTransfer() {
        return transfer;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setHttpContext(HttpContext httpContext) {
        this.httpContext = httpContext;
    }

    public void setTransfer(ThreadContextTransfer transfer) {
        this.transfer = transfer;
    }
}
