/*
 * Holds one request record bound from JSON by Jackson and checked by Bean Validation. String
 * fields are limited by length and by whole-value regex alternatives, and numeric fields by
 * inclusive ranges. Unknown JSON keys are ignored rather than rejected. Keys absent from the JSON
 * leave the field initializers in place, so the timeout and three of the flag strings get defaults
 * while every other field stays null. Every constraint here accepts null, and none is enforced by
 * the setters; they take effect only when a validator is run on the object.
 */
package com.huawei.dsoe.plugincbb.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

/**
 * HookRequestInfo
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HookRequestInfo {
    /**
     * Default for reqTimeout; 600 lies inside that field's allowed range of 60 to 1800.
     */
    private static final int TIMEOUT = 600;

    /**
     * The pattern must match the whole value: hex groups of 8, 4, 4, 4 and 12 characters separated
     * by hyphens, the textual UUID layout, in either letter case; a value with braces or without
     * hyphens fails.
     */
    @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
    @Valid
    private String id;

    @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
    @Valid
    private String serviceID;

    /**
     * The value must be exactly one of the four words, case-sensitive, so "create" fails; the
     * 30-character limit is checked as well.
     */
    @Size(max = 30, min = 0)
    @Pattern(regexp = "Create|Modify|Delete|Synchronize")
    @Valid
    private String actionType;

    /**
     * The explicit JSON name keeps the key spelled exactly as the field and matches the annotation
     * on the setter, so reading and writing use the same key.
     */
    @Size(max = 30, min = 0)
    @Pattern(regexp = "Designed|Provisioned|Terminated|Rollbacked")
    @Valid
    @JsonProperty("intentProvisonState")
    private String intentProvisonState;

    /**
     * Accepts the four actionType words plus Retry and Rollback, matched case-sensitively against
     * the whole value.
     */
    @Pattern(regexp = "Create|Modify|Delete|Retry|Rollback|Synchronize")
    @Valid
    private String operationType;

    /**
     * Kept as a string, not a boolean: only the exact text "true" or "false" validates, and an
     * absent key leaves "false".
     */
    @Size(max = 10, min = 0)
    @Pattern(regexp = "true|false")
    @Valid
    @JsonProperty("isVersionUpgrade")
    private String isVersionUpgrade = "false";

    @Size(max = 255, min = 0)
    @Valid
    private String workflowName;

    @Size(max = 30, min = 0)
    @Valid
    private String reqStartTime;

    @Size(max = 30, min = 0)
    @Valid
    private String reqFiniTime;

    /**
     * The range is inclusive: 60 and 1800 pass, while 59 or 1801 fail; an absent key keeps 600,
     * but an explicit JSON null sets null, which the range checks accept.
     */
    @Min(60)
    @Max(1800)
    @Valid
    private Integer reqTimeout = TIMEOUT;

    /**
     * Defaults to "true", so omitting this key yields "true" while omitting isForceRollback yields
     * "false".
     */
    @Size(max = 10, min = 0)
    @Pattern(regexp = "true|false")
    @Valid
    private String isAutoRollback = "true";

    @Size(max = 10, min = 0)
    @Pattern(regexp = "true|false")
    @Valid
    @JsonProperty("isForceRollback")
    private String isForceRollback = "false";

    @Size(max = 255, min = 0)
    @Valid
    private String reqComment;

    @Size(max = 1024, min = 0)
    @Valid
    private String reqUri;

    /**
     * No constraint in this class limits the content of this JSON tree, so any shape binds.
     */
    @Valid
    private JsonNode reqBody;

    @Valid
    private JsonNode customizedParam;

    /**
     * Unlike the flags above, this one has no initializer, so an absent key leaves null rather
     * than "false".
     */
    @Size(max = 10, min = 0)
    @Pattern(regexp = "true|false")
    @Valid
    private String isFinished;

    /**
     * The range is inclusive, so 0 and 100 pass while -1 and 101 fail.
     */
    @Min(0)
    @Max(100)
    @Valid
    private Integer progress;

    @Size(max = 256, min = 0)
    @Valid
    private String progressInfo;

    /**
     * The range is inclusive from 100 to 600, so 200 or 500 passes while 0 or 999 fails.
     */
    @Min(100)
    @Max(600)
    @Valid
    private Integer resultHTTPCode;

    /**
     * Unlike progressInfo with its 256 limit, this text has no length or pattern bound.
     */
    @Valid
    private String errorInfo;

    /**
     * @return String
     */
    public String getId() {
        return id;
    }

    /**
     * @return String
     */
    public String getServiceID() {
        return serviceID;
    }

    /**
     * @return String
     */
    public String getActionType() {
        return actionType;
    }

    /**
     * @return String
     */
    public String getIntentProvisonState() {
        return intentProvisonState;
    }

    /**
     * @return String
     */
    public String getOperationType() {
        return operationType;
    }

    /**
     * @return String
     */
    public String getIsVersionUpgrade() {
        return isVersionUpgrade;
    }

    /**
     * @return String
     */
    public String getWorkflowName() {
        return workflowName;
    }

    /**
     * @return String
     */
    public String getReqStartTime() {
        return reqStartTime;
    }

    /**
     * @return String
     */
    public String getReqFiniTime() {
        return reqFiniTime;
    }

    /**
     * @return Integer
     */
    public Integer getReqTimeout() {
        return reqTimeout;
    }

    /**
     * @return String
     */
    public String getIsAutoRollback() {
        return isAutoRollback;
    }

    /**
     * @return String
     */
    public String getIsForceRollback() {
        return isForceRollback;
    }

    /**
     * @return String
     */
    public String getReqComment() {
        return reqComment;
    }

    /**
     * @return String
     */
    public String getReqUri() {
        return reqUri;
    }

    /**
     * @return JsonNode
     */
    public JsonNode getReqBody() {
        return reqBody;
    }

    /**
     * @return JsonNode
     */
    public JsonNode getCustomizedParam() {
        return customizedParam;
    }

    /**
     * @return String
     */
    public String getIsFinished() {
        return isFinished;
    }

    /**
     * @return Integer
     */
    public Integer getProgress() {
        return progress;
    }

    /**
     * @return String
     */
    public String getProgressInfo() {
        return progressInfo;
    }

    /**
     * @return Integer
     */
    public Integer getResultHTTPCode() {
        return resultHTTPCode;
    }

    /**
     * @return String
     */
    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * @param id id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param serviceID serviceID
     */
    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    /**
     * @param actionType actionType
     */
    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    /**
     * @param intentProvisonState intentProvisonState
     */
    @JsonProperty("intentProvisonState")
    public void setIntentProvisonState(String intentProvisonState) {
        // Annotated like the field, so Jackson binds the "intentProvisonState" key through this
        // setter.
        this.intentProvisonState = intentProvisonState;
    }

    /**
     * @param operationType operationType
     */
    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    /**
     * @param isVersionUpgrade isVersionUpgrade
     */
    @JsonProperty("isVersionUpgrade")
    public void setIsVersionUpgrade(String isVersionUpgrade) {
        this.isVersionUpgrade = isVersionUpgrade;
    }

    /**
     * @param workflowName workflowName
     */
    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    /**
     * @param reqStartTime reqStartTime
     */
    public void setReqStartTime(String reqStartTime) {
        this.reqStartTime = reqStartTime;
    }

    /**
     * @param reqFiniTime reqFiniTime
     */
    public void setReqFiniTime(String reqFiniTime) {
        this.reqFiniTime = reqFiniTime;
    }

    /**
     * @param reqTimeout reqTimeout
     */
    public void setReqTimeout(Integer reqTimeout) {
        // Assigns without range checking; a value outside 60 to 1800 stays stored until a
        // validator reports it.
        this.reqTimeout = reqTimeout;
    }

    /**
     * @param isAutoRollback isAutoRollback
     */
    public void setIsAutoRollback(String isAutoRollback) {
        this.isAutoRollback = isAutoRollback;
    }

    /**
     * @param isForceRollback isForceRollback
     */
    @JsonProperty("isForceRollback")
    public void setIsForceRollback(String isForceRollback) {
        this.isForceRollback = isForceRollback;
    }

    /**
     * @param reqComment reqComment
     */
    public void setReqComment(String reqComment) {
        this.reqComment = reqComment;
    }

    /**
     * @param reqUri reqUri
     */
    public void setReqUri(String reqUri) {
        this.reqUri = reqUri;
    }

    /**
     * @param reqBody reqBody
     */
    public void setReqBody(JsonNode reqBody) {
        this.reqBody = reqBody;
    }

    /**
     * @param customizedParam customizedParam
     */
    public void setCustomizedParam(JsonNode customizedParam) {
        this.customizedParam = customizedParam;
    }

    /**
     * @param isFinished isFinished
     */
    public void setIsFinished(String isFinished) {
        // Accepts any string here; only validation limits it to "true" or "false".
        this.isFinished = isFinished;
    }

    /**
     * @param progress progress
     */
    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    /**
     * @param progressInfo progressInfo
     */
    public void setProgressInfo(String progressInfo) {
        this.progressInfo = progressInfo;
    }

    /**
     * @param resultHTTPCode resultHTTPCode
     */
    public void setResultHTTPCode(Integer resultHTTPCode) {
        this.resultHTTPCode = resultHTTPCode;
    }

    /**
     * @param errorInfo errorInfo
     */
    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
