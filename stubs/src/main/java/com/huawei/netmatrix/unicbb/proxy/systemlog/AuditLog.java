/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.proxy.systemlog.AuditLog, written from its
 * callers in this project: one system (audit) log record, written by SystemLogUtil.
 */
package com.huawei.netmatrix.unicbb.proxy.systemlog;

import com.huawei.bsp.biz.audit.ann.AuditResult;
import com.huawei.bsp.biz.audit.ann.LogSeverity;

public class AuditLog {
    private final String operation;

    private final LogSeverity severity;

    private final AuditResult result;

    private final String source;

    private final String detail;

    private final long time = System.currentTimeMillis();

    public AuditLog(String operation, LogSeverity severity, AuditResult result, String source, String detail) {
        this.operation = operation;
        this.severity = severity;
        this.result = result;
        this.source = source;
        this.detail = detail;
    }

    public String getOperation() {
        return operation;
    }

    public LogSeverity getSeverity() {
        return severity;
    }

    public AuditResult getResult() {
        return result;
    }

    public String getSource() {
        return source;
    }

    public String getDetail() {
        return detail;
    }

    public long getTime() {
        return time;
    }
}
