/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.proxy.operlog.base.log.OperLogInfo, written
 * from its callers in this project: one operation log record, written by OperationLogUtils.
 */
package com.huawei.netmatrix.unicbb.proxy.operlog.base.log;

public class OperLogInfo {
    private long dateTime;

    private String level;

    private String result;

    private String targetObj;

    private String source;

    private String operation;

    private String detail;

    private String terminal;

    private String userId;

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getTargetObj() {
        return targetObj;
    }

    public void setTargetObj(String targetObj) {
        this.targetObj = targetObj;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
