/*
 * Jackson request body for a rollback tied to an earlier request, carrying that earlier request's
 * ID, a policy string, this request's own ID and comment, a timeout, an auto-rollback flag, an
 * update time and a last request ID. Unknown JSON keys are skipped on read. Three fields start
 * with values instead of null, so a caller or payload that leaves them out still sends a timeout
 * and a flag.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class HisRollbackReq {
    @JsonProperty("hisRequestID")
    private String hisRequestID = null;

    @JsonProperty("rollbackPolicy")
    private String rollbackPolicy = null;

    @JsonProperty("requestID")
    private String requestID = null;

    @JsonProperty("reqComment")
    private String reqComment = null;

    /**
     * Defaults to 600; a payload that omits the key keeps 600, while an explicit JSON null sets it
     * to null.
     */
    @JsonProperty("reqTimeout")
    private Integer reqTimeout = 600;

    /**
     * Kept as the text "false" rather than a boolean, so callers must pass string values.
     */
    @JsonProperty("isAutoRollback")
    private String isAutoRollback = "false";

    @JsonProperty("updateTime")
    private String updateTime = null;

    /**
     * A separate string from hisRequestID and requestID; the bean sets each one only on its own.
     */
    @JsonProperty("lastRequestID")
    private String lastRequestID = null;

    public String getHisRequestID() {
        return this.hisRequestID;
    }

    public void setHisRequestID(String hisRequestID) {
        this.hisRequestID = hisRequestID;
    }

    public String getRollbackPolicy() {
        return this.rollbackPolicy;
    }

    public void setRollbackPolicy(String rollbackPolicy) {
        this.rollbackPolicy = rollbackPolicy;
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

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getLastRequestID() {
        return this.lastRequestID;
    }

    public void setLastRequestID(String lastRequestID) {
        this.lastRequestID = lastRequestID;
    }
}
