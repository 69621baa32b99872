/*
 * Jackson-bound record of one operation on a closed-loop record, with seven string properties
 * bound by field. The getters and setters serve Java callers only, because getter and setter
 * detection is turned off for JSON mapping. No field is validated, so any of them may be null
 * after deserialization.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 闭环记录上的一次操作记录。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ClosedLoopOperRecord {
    // 操作员
    @JsonProperty("operator")
    private String operator = null;

    // 操作时间
    @JsonProperty("operateTime")
    private String operateTime = null;

    // 操作终端IP
    @JsonProperty("terminalIP")
    private String terminalIP = null;

    // 动作名称
    @JsonProperty("actionName")
    private String actionName = null;

    // 动作类型
    @JsonProperty("actionType")
    private String actionType = null;

    // 动作结果
    @JsonProperty("actionResult")
    private String actionResult = null;

    // 响应结果
    @JsonProperty("responseResult")
    private String responseResult = null;

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * The operation time is the raw string from the JSON; no date format is parsed or checked.
     */
    public String getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(String operateTime) {
        this.operateTime = operateTime;
    }

    /**
     * The terminal IP is a plain string with no address check.
     */
    public String getTerminalIP() {
        return terminalIP;
    }

    public void setTerminalIP(String terminalIP) {
        this.terminalIP = terminalIP;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    /**
     * Action type and action result are free strings; no enumeration limits their values here.
     */
    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionResult() {
        return actionResult;
    }

    public void setActionResult(String actionResult) {
        this.actionResult = actionResult;
    }

    /**
     * responseResult is stored apart from actionResult and is also unchecked text.
     */
    public String getResponseResult() {
        return responseResult;
    }

    public void setResponseResult(String responseResult) {
        this.responseResult = responseResult;
    }
}
