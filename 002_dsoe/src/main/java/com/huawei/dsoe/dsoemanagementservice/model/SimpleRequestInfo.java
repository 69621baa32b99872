package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 生命周期管控对象的属性中requestInfo，是个简化版本
 * 
 * 
 */
public class SimpleRequestInfo {
    
    /** Ten minutes in seconds */
    public static final int TEN_MINUTES = 600;
    
    private String id;
    
    private String serviceID;
    
    private String actionType;
    
    private String intentProvisonState;
    
    private String reqStartTime;
    
    private String reqFiniTime;
    
    /** Timeout, ten minutes by default */
    private Integer reqTimeout = TEN_MINUTES;
    
    /**
     * The rollback flags are strings, not booleans. They default to "false", which is what
     * String.valueOf(false) yields.
     */
    private String autoRollback = String.valueOf(false);
    
    private String forceRollback = String.valueOf(false);
    
    private String reqComment;
    
    private String versionUpgradeMode;
    
    private String reqUri;
    
    private String finished;
    
    private Integer progress;
    
    private String progressInfo;
    
    /**
     * resultHTTPCode starts at 0 rather than null, so it has a value before any result is set.
     * progress has no default and stays null until set.
     */
    private Integer resultHTTPCode = 0;
    
    private String errorInfo;
    
    private String parentID;
    
    /**
     * @return id
     */
    @JsonProperty("id")
    public String getId() {
        return id;
    }
    
    
    /**
     * @return serviceID
     */
    @JsonProperty("serviceID")
    public String getServiceID() {
        return serviceID;
    }
    

    /**
     * @return actionType
     */
    @JsonProperty("actionType")
    public String getActionType() {
        return actionType;
    }
    
    /**
     * @return intentProvisonState
     */
    @JsonProperty("intentProvisonState")
    public String getIntentProvisonState() {
        // The spelling of the key "intentProvisonState" must match the readers of this JSON.
        // Correcting it would stop the field from binding.
        return intentProvisonState;
    }
    
    /**
     * @return requestStartTime
     */
    @JsonProperty("reqStartTime")
    public String getReqStartTime() {
        return reqStartTime;
    }
    
    /**
     * @return requestFinishTime
     */
    @JsonProperty("reqFiniTime")
    public String getReqFiniTime() {
        return reqFiniTime;
    }
    
    /**
     * @return reqTimeout
     */
    @JsonProperty("reqTimeout")
    public Integer getReqTimeout() {
        return reqTimeout;
    }
    
    /**
     * @return autoRollback
     */
    @JsonProperty("isAutoRollback")
    public String getIsAutoRollback() {
        return autoRollback;
    }
    
    /**
     * set isAutoRollback
     * 
     * @param isAutoRollback
     *            autoRollback
     */
    public void setIsAutoRollback(String isAutoRollback) {
        this.autoRollback = isAutoRollback;
    }
    
    /**
     * @return forceRollback
     */
    @JsonProperty("isForceRollback")
    public String getIsForceRollback() {
        return forceRollback;
    }
    
    /**
     * set forceRollback
     * 
     * @param isForceRollback
     *            forceRollback
     */
    public void setIsForceRollback(String isForceRollback) {
        this.forceRollback = isForceRollback;
    }
    
    
    /**
     * @return reqComment
     */
    @JsonProperty("reqComment")
    public String getReqComment() {
        return reqComment;
    }
    
    /**
     * @return reqUri
     */
    @JsonProperty("reqUri")
    public String getReqUri() {
        return reqUri;
    }
    
    /**
     * @return finished
     */
    @JsonProperty("isFinished")
    public String getIsFinished() {
        return finished;
    }
    
    /**
     * set finished
     * 
     * @param isFinished finished
     */
    public void setIsFinished(String isFinished) {
        this.finished = isFinished;
    }

    /**
     * @return progress
     */
    @JsonProperty("progress")
    public Integer getProgress() {
        return progress;
    }
    
    /**
     * @return progressInfo
     */
    @JsonProperty("progressInfo")
    public String getProgressInfo() {
        return progressInfo;
    }
    
    /**
     * @return resultHTTPCode
     */
    @JsonProperty("resultHTTPCode")
    public Integer getResultHTTPCode() {
        return resultHTTPCode;
    }
    
    /**
     * @return errorInfo
     */
    @JsonProperty("errorInfo")
    public String getErrorInfo() {
        return errorInfo;
    }
    
    /**
     * @return parentID
     */
    @JsonProperty("parentID")
    public String getParentID() {
        return parentID;
    }
    
    /**
     * set id
     * 
     * @param id id
     */
    public void setId(String id) {
        this.id = id;
    }
    
    /**
     * set serviceID
     * 
     * @param serviceID serviceID
     */
    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }
    
    /**
     * set actionType
     * 
     * @param actionType actionType
     */
    public void setActionType(String actionType) {
        this.actionType = actionType;
    }
  
    /**
     * set intentProvisonState
     * 
     * @param intentProvisonState intentProvisonState
     */
    public void setIntentProvisonState(String intentProvisonState) {
        this.intentProvisonState = intentProvisonState;
    }

    /**
     * set requestStartTime
     * 
     * @param reqStartTime requestStartTime
     */
    public void setReqStartTime(String reqStartTime) {
        this.reqStartTime = reqStartTime;
    }
    
    /**
     * set requestFinishTime
     * 
     * @param reqFiniTime requestFinishTime
     */
    public void setReqFiniTime(String reqFiniTime) {
        this.reqFiniTime = reqFiniTime;
    }
    
    /**
     * set requestTimeout
     * 
     * @param reqTimeout requestTimeout
     */
    public void setReqTimeout(Integer reqTimeout) {
        // Passing null here replaces the 600-second default with null. The default only applies to
        // a freshly constructed object.
        this.reqTimeout = reqTimeout;
    }
    
    /**
     * set requestComment
     * 
     * @param reqComment requestComment
     */
    public void setReqComment(String reqComment) {
        this.reqComment = reqComment;
    }
    
    public String getVersionUpgradeMode() {
        return versionUpgradeMode;
    }
    
    public void setVersionUpgradeMode(String versionUpgradeMode) {
        this.versionUpgradeMode = versionUpgradeMode;
    }
    
    /**
     * set reqUri
     * 
     * @param reqUri reqUri
     */
    public void setReqUri(String reqUri) {
        this.reqUri = reqUri;
    }
    
    /**
     * set progress
     * 
     * @param progress progress
     */
    public void setProgress(Integer progress) {
        this.progress = progress;
    }
    
    /**
     * set progressInfo
     * 
     * @param progressInfo progressInfo
     */
    public void setProgressInfo(String progressInfo) {
        this.progressInfo = progressInfo;
    }
    
    /**
     * set resultHTTPCode
     * 
     * @param resultHTTPCode resultHTTPCode
     */
    public void setResultHTTPCode(Integer resultHTTPCode) {
        this.resultHTTPCode = resultHTTPCode;
    }
    
    /**
     * set errorInfo
     * 
     * @param errorInfo errorInfo
     */
    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
    
    /**
     * set parentID
     * @param parentID parentID
     */
    public void setParentID(String parentID) {
        this.parentID = parentID;
    }
    
}
