/*
 * Carries a sub-task's root id and its own id, plus HTTP context headers as a string map and a
 * numeric trace id. The no-argument form keeps an empty header map and a zero trace id. The
 * four-argument form replaces the map with the caller's, which may be null.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 子任务信息
 */
public class TaskMessage {
    private String rootTaskId;
    private String taskId;
    private Map<String, String> httpContextHeader = new HashMap<>();
    private long traceID;

    public String getRootTaskId() {
        return rootTaskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public Map<String, String> getHttpContextHeader() {
        return httpContextHeader;
    }

    public long getTraceID() {
        return traceID;
    }

    public void setRootTaskId(String rootTaskId) {
        this.rootTaskId = rootTaskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show through
     * getHttpContextHeader.
     */
    public void setHttpContextHeader(Map<String, String> httpContextHeader) {
        this.httpContextHeader = httpContextHeader;
    }

    public void setTraceID(long traceID) {
        this.traceID = traceID;
    }

    public TaskMessage(String rootTaskId, String taskId, Map<String, String> httpContextHeader, long traceID) {
        this.rootTaskId = rootTaskId;
        this.taskId = taskId;
        this.httpContextHeader = httpContextHeader;
        this.traceID = traceID;
    }

    public TaskMessage() {
    }
}
