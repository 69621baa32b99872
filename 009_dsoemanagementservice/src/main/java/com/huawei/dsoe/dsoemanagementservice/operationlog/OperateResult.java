/*
 * Outcome values for an operation log, each a phase prefix joined by a dot to a LogResult value.
 * The phase picks the detail message key, and the LogResult part becomes the record's result.
 */
package com.huawei.dsoe.dsoemanagementservice.operationlog;

import com.huawei.netmatrix.unicbb.proxy.operlog.base.log.LogResult;

/**
 * 定义操作日志结果枚举项
 *
 */
public enum OperateResult {
    STARTSUCCESSFUL("start." + LogResult.SUCCESSFUL.getValue()),
    ENDSUCCESSFUL("end." + LogResult.SUCCESSFUL.getValue()),
    FAILURE("exception." + LogResult.FAILURE.getValue()),
    PARTIAL_SUCCESS("exception." + LogResult.PARTIAL_SUCCESS.getValue()),
    TIMEOUT("timeout." + LogResult.FAILURE.getValue());

    private String value;

    OperateResult(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
