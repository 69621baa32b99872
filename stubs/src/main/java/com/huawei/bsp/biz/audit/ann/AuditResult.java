/*
 * Stand-in for the outside framework enum of the same name (written from its callers in this project):
 * the outcome recorded in an audit (system) log.
 */
package com.huawei.bsp.biz.audit.ann;

public enum AuditResult {
    SUCCESSFUL,
    FAILURE
}
