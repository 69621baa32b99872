/*
 * Stand-in for the outside framework enum of the same name (written from its callers in this project):
 * the severity of an audit (system) log.
 */
package com.huawei.bsp.biz.audit.ann;

public enum LogSeverity {
    MINOR,
    RISK
}
