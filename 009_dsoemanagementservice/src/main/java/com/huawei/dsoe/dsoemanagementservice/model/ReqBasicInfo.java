/*
 * Plain holder for a request's basic data: action type, id, comment, auto-rollback flag and
 * timeout. Every field can be set through a setter or through the all-arguments constructor.
 * Nothing is validated, so any field may be null.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;

public class ReqBasicInfo {
    private ActionType actionType;
    private String reqId;

    private String reqComment;

    /**
     * Kept as a String, not a boolean, so callers must compare it by value.
     */
    private String isAutoRollback;

    /**
     * A boxed Integer, so null can mean that no timeout was given.
     */
    private Integer reqTimeOut;

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void setReqComment(String reqComment) {
        this.reqComment = reqComment;
    }

    public void setIsAutoRollback(String isAutoRollback) {
        this.isAutoRollback = isAutoRollback;
    }

    public void setReqTimeOut(Integer reqTimeOut) {
        this.reqTimeOut = reqTimeOut;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getReqId() {
        return reqId;
    }

    public String getReqComment() {
        return reqComment;
    }

    public String getIsAutoRollback() {
        return isAutoRollback;
    }

    public Integer getReqTimeOut() {
        return reqTimeOut;
    }

    /**
     * Leaves every field null.
     */
    public ReqBasicInfo() {
    }

    /**
     * The arguments follow the field order: action type, id, comment, auto-rollback flag, timeout.
     */
    public ReqBasicInfo(ActionType actionType, String reqId, String reqComment, String isAutoRollback, Integer reqTimeOut) {
        this.actionType = actionType;
        this.reqId = reqId;
        this.reqComment = reqComment;
        this.isAutoRollback = isAutoRollback;
        this.reqTimeOut = reqTimeOut;
    }
}
