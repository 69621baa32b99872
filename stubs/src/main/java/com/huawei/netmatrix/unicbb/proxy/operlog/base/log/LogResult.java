/*
 * Stand-in for the outside framework enum com.huawei.netmatrix.unicbb.proxy.operlog.base.log.LogResult, written from
 * its callers in this project: the result of a logged operation. The value is also the last part of the project's
 * operation-log resource keys.
 */
package com.huawei.netmatrix.unicbb.proxy.operlog.base.log;

public enum LogResult {
    SUCCESSFUL("successful"),
    FAILURE("failure"),
    PARTIAL_SUCCESS("partial_success");

    private final String value;

    LogResult(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
