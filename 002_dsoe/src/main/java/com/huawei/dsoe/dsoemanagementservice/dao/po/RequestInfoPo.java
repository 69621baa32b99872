/*
 * Record of one request and its state. It holds byte-array ids for the request, its parent, its
 * service and its root service, along with an action type, an intent provisioning state, start and
 * finish times, a timeout, rollback and recycle-bin flags, an upgrade mode, a comment, a URI, a
 * finished flag, progress with text, the resulting HTTP code and error text. The byte-array ids
 * are copied on every get and set. Four byte flags are bound to JSON keys with an "is" prefix by
 * Jackson annotations placed on both the field and the setter.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

public class RequestInfoPo implements Serializable {
    private static final long serialVersionUID = 1014519094297565645L;

    private byte[] id;

    private byte[] parentID;

    private byte[] serviceID;

    private byte[] rootServiceID;

    /**
     * actionType, intentProvisonState and finished start at 1 on each new instance, so code that
     * reads them before any setter gets 1, not the 0 of an unset byte.
     */
    private byte actionType = (byte) 0x01;

    private byte intentProvisonState = (byte) 0x01;

    /**
     * The times and the timeout use wrapper types, so an unset value is null rather than 0, and
     * callers that unbox them must handle null.
     */
    private Long reqStartTime;

    private Long reqFiniTime;

    private Integer reqTimeout;

    /**
     * Jackson reads and writes this field under the key isAutoRollback instead of autoRollback;
     * the same holds for the other annotated fields below.
     */
    @JsonProperty("isAutoRollback")
    private byte autoRollback;

    @JsonProperty("isForceRollback")
    private byte forceRollback;

    @JsonProperty("isDeleteToRecycleBin")
    private byte deleteToRecycleBin;

    private byte versionUpgradeMode;

    private String reqComment;

    private String reqUri;

    @JsonProperty("isFinished")
    private byte finished = (byte) 0x01;

    /**
     * progress is a signed byte, so it holds -128 to 127, and larger numbers wrap when cast into
     * it.
     */
    private byte progress;

    private String progressInfo;

    /**
     * resultHTTPCode is a primitive int and reads 0 until a code is set.
     */
    private int resultHTTPCode;

    private String errorInfo;

    public byte[] getId() {
        return ArrayUtils.clone(id);
    }

    public void setId(byte[] id) {
        this.id = ArrayUtils.clone(id);
    }

    public byte[] getParentID() {
        return ArrayUtils.clone(parentID);
    }

    public void setParentID(byte[] parentID) {
        this.parentID = ArrayUtils.clone(parentID);
    }

    public byte[] getServiceID() {
        return ArrayUtils.clone(serviceID);
    }

    public void setServiceID(byte[] serviceID) {
        this.serviceID = ArrayUtils.clone(serviceID);
    }

    public byte[] getRootServiceID() {
        return ArrayUtils.clone(rootServiceID);
    }

    public void setRootServiceID(byte[] rootServiceID) {
        this.rootServiceID = ArrayUtils.clone(rootServiceID);
    }

    public byte getActionType() {
        return actionType;
    }

    public byte getIntentProvisonState() {
        return intentProvisonState;
    }

    public Long getReqStartTime() {
        return reqStartTime;
    }

    public Long getReqFiniTime() {
        return reqFiniTime;
    }

    public Integer getReqTimeout() {
        return reqTimeout;
    }

    public byte getAutoRollback() {
        return autoRollback;
    }

    public byte getForceRollback() {
        return forceRollback;
    }

    public byte getDeleteToRecycleBin() {
        return deleteToRecycleBin;
    }

    public byte getVersionUpgradeMode() {
        return versionUpgradeMode;
    }

    public String getReqComment() {
        return reqComment;
    }

    public String getReqUri() {
        return reqUri;
    }

    public byte getFinished() {
        return finished;
    }

    public byte getProgress() {
        return progress;
    }

    public String getProgressInfo() {
        return progressInfo;
    }

    public int getResultHTTPCode() {
        return resultHTTPCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setActionType(byte actionType) {
        this.actionType = actionType;
    }

    public void setIntentProvisonState(byte intentProvisonState) {
        this.intentProvisonState = intentProvisonState;
    }

    public void setReqStartTime(Long reqStartTime) {
        this.reqStartTime = reqStartTime;
    }

    public void setReqFiniTime(Long reqFiniTime) {
        this.reqFiniTime = reqFiniTime;
    }

    public void setReqTimeout(Integer reqTimeout) {
        this.reqTimeout = reqTimeout;
    }

    /**
     * The annotation repeated on the setter makes deserialization call this method for the
     * isAutoRollback key, matching the name used on the field.
     */
    @JsonProperty("isAutoRollback")
    public void setAutoRollback(byte autoRollback) {
        this.autoRollback = autoRollback;
    }

    @JsonProperty("isForceRollback")
    public void setForceRollback(byte forceRollback) {
        this.forceRollback = forceRollback;
    }

    @JsonProperty("isDeleteToRecycleBin")
    public void setDeleteToRecycleBin(byte deleteToRecycleBin) {
        this.deleteToRecycleBin = deleteToRecycleBin;
    }

    public void setVersionUpgradeMode(byte versionUpgradeMode) {
        this.versionUpgradeMode = versionUpgradeMode;
    }

    public void setReqComment(String reqComment) {
        this.reqComment = reqComment;
    }

    public void setReqUri(String reqUri) {
        this.reqUri = reqUri;
    }

    /**
     * Same renaming for finished: the JSON key isFinished sets the field, and its default of 1
     * stays when the key is absent.
     */
    @JsonProperty("isFinished")
    public void setFinished(byte finished) {
        this.finished = finished;
    }

    public void setProgress(byte progress) {
        this.progress = progress;
    }

    public void setProgressInfo(String progressInfo) {
        this.progressInfo = progressInfo;
    }

    public void setResultHTTPCode(int resultHTTPCode) {
        this.resultHTTPCode = resultHTTPCode;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
