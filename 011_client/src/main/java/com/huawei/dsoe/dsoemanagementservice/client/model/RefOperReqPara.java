/*
 * Jackson request body for an operation aimed at one target, named by a type and an id, with a
 * request ID and comment, a timeout, an auto-rollback flag and free-form parameters. Unknown keys
 * are ignored on read. It matches OperationReqPara except that it adds the target fields and has
 * no member selection.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class RefOperReqPara {
    @JsonProperty("targetType")
    private String targetType = null;

    @JsonProperty("targetId")
    private String targetId = null;

    @JsonProperty("requestID")
    private String requestID = null;

    @JsonProperty("reqComment")
    private String reqComment = null;

    /**
     * Keeps 600 if the payload omits it; a JSON null overrides the default with null.
     */
    @JsonProperty("reqTimeout")
    private Integer reqTimeout = 600;

    /**
     * The string "false" by default, since the flag is carried as text.
     */
    @JsonProperty("isAutoRollback")
    private String isAutoRollback = "false";

    /**
     * The full name picks the library JsonNode over this package's empty class of the same name;
     * any JSON value is accepted, and it stays null when absent.
     */
    @JsonProperty("customizedParam")
    private com.fasterxml.jackson.databind.JsonNode customizedParam = null;

    public String getTargetType() {
        return this.targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getTargetId() {
        return this.targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getRequestID() {
        return this.requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getReqComment() {
        return this.reqComment;
    }

    public void setReqComment(String reqComment) {
        this.reqComment = reqComment;
    }

    public Integer getReqTimeout() {
        return this.reqTimeout;
    }

    public void setReqTimeout(Integer reqTimeout) {
        this.reqTimeout = reqTimeout;
    }

    public String getIsAutoRollback() {
        return this.isAutoRollback;
    }

    public void setIsAutoRollback(String isAutoRollback) {
        this.isAutoRollback = isAutoRollback;
    }

    public com.fasterxml.jackson.databind.JsonNode getCustomizedParam() {
        return this.customizedParam;
    }

    public void setCustomizedParam(com.fasterxml.jackson.databind.JsonNode customizedParam) {
        this.customizedParam = customizedParam;
    }
}
