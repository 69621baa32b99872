/*
 * Carries the outcome of one task execution to doCallback in TaskExecutionService: the handler's
 * result status, response code, response data, any error and the shared per-task status map. Each
 * setter returns this, so one expression can fill the whole object.
 */
package com.huawei.dsoe.fulfillment.business.execution;

import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;

import java.util.Map;

class CallBackParameter {
    private TaskStatus handleResult;

    private Map<String, Object> responseData;

    private Throwable error;

    /**
     * Shared map from task id to status; doCallback reads this task's entry to decide whether the
     * callback is still acted on.
     */
    private Map<String, TaskStatus> normalStatusMap;

    /**
     * Only the callback built in execTaskNodeImpl sets this; the filtered-node path in doTaskNode
     * leaves it at 0.
     */
    private int responseCode;

    public TaskStatus getHandleResult() {
        return handleResult;
    }

    public Map<String, Object> getResponseData() {
        return responseData;
    }

    public Throwable getError() {
        return error;
    }

    public Map<String, TaskStatus> getNormalStatusMap() {
        return normalStatusMap;
    }

    public int getResponseCode() {
        return responseCode;
    }




    public CallBackParameter setHandleResult(TaskStatus handleResult) {
        this.handleResult = handleResult;
        return this;
    }

    public CallBackParameter setResponseData(Map<String, Object> responseData) {
        this.responseData = responseData;
        return this;
    }

    public CallBackParameter setError(Throwable error) {
        this.error = error;
        return this;
    }

    public CallBackParameter setNormalStatusMap(Map<String, TaskStatus> normalStatusMap) {
        this.normalStatusMap = normalStatusMap;
        return this;
    }


    public CallBackParameter setResponseCode(int responseCode) {
        this.responseCode = responseCode;
        return this;
    }
}
