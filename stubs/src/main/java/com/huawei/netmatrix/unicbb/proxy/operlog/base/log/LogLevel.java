/*
 * Stand-in for the outside framework enum com.huawei.netmatrix.unicbb.proxy.operlog.base.log.LogLevel, written from
 * its callers in this project: the level of an operation log record.
 */
package com.huawei.netmatrix.unicbb.proxy.operlog.base.log;

public enum LogLevel {
    MINOR("MINOR"),
    RISK("RISK");

    private final String value;

    LogLevel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
