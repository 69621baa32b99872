/*
 * Jackson request body for a recovery, carrying a policy string, a request ID and comment, a
 * timeout and an auto-rollback flag, with unknown keys skipped. The last two have defaults, so a
 * minimal request still carries them.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class RecoverReq {
    @JsonProperty("recoverPolicy")
    private String recoverPolicy = null;

    @JsonProperty("requestID")
    private String requestID = null;

    @JsonProperty("reqComment")
    private String reqComment = null;

    /**
     * 600 unless set or overwritten by a JSON value, including an explicit null.
     */
    @JsonProperty("reqTimeout")
    private Integer reqTimeout = 600;

    /**
     * Held as the string "false", not a boolean, matching the other request beans here.
     */
    @JsonProperty("isAutoRollback")
    private String isAutoRollback = "false";

    public String getRecoverPolicy() {
        return this.recoverPolicy;
    }

    public void setRecoverPolicy(String recoverPolicy) {
        this.recoverPolicy = recoverPolicy;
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
}
