/*
 * Records one operation performed on a closed loop: who did it, from which terminal address, when,
 * the action's type and name, and the action and response results. It is a plain bean with a
 * default constructor and only getters and setters. ClosedLoopRecordInfo holds a list of these as
 * its operation history.
 */
package com.huawei.dsoe.eca.model;

public class OperationRecord {

    private String operator;
    private String terminalIP;
    /**
     * Stays 0 until setTimestamp is called; its unit is whatever the caller supplies.
     */
    private long timestamp;
    private String actionType;
    private String actionName;
    private String actionResult;
    private String responseResult;

    public String getOperator() {
        return operator;
    }

    public String getTerminalIP() {
        return terminalIP;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getActionType() {
        return actionType;
    }

    public String getActionName() {
        return actionName;
    }

    public String getActionResult() {
        return actionResult;
    }

    public String getResponseResult() {
        return responseResult;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setTerminalIP(String terminalIP) {
        this.terminalIP = terminalIP;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setActionResult(String actionResult) {
        this.actionResult = actionResult;
    }

    public void setResponseResult(String responseResult) {
        this.responseResult = responseResult;
    }

}
