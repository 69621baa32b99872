/*
 * Plain mutable holder for how a task ended: its status, implementation info, HTTP result code and
 * error text, each read and written through its own accessor pair with no checks or derived
 * values.
 */
package com.huawei.dsoe.fulfillment.model;

import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.enums.StatusEnum;

/**
 * 任务执行结果：任务结束时的状态、实现信息、HTTP结果码和错误信息
 *
 */
public class TaskResult {
    /**
     * 任务状态
     */
    private StatusEnum status;

    /**
     * 实现信息
     */
    private ImplInfo implInfo;

    /**
     * http结果码
     */
    private int resultHTTPCode;

    /**
     * 错误信息
     */
    private String errorInfo;

    public StatusEnum getStatus() {
        return status;
    }

    public void setStatus(StatusEnum status) {
        this.status = status;
    }

    public ImplInfo getImplInfo() {
        return implInfo;
    }

    public void setImplInfo(ImplInfo implInfo) {
        this.implInfo = implInfo;
    }

    /**
     * The code is an int, so a result whose code was never set reads 0, not null; a caller cannot
     * tell an unset code from an explicit 0.
     */
    public int getResultHTTPCode() {
        return resultHTTPCode;
    }

    public void setResultHTTPCode(int resultHTTPCode) {
        this.resultHTTPCode = resultHTTPCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
