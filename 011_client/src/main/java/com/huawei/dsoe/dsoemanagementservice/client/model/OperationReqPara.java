/*
 * Jackson request body for an operation: a request ID and comment, a timeout, an auto-rollback
 * flag, free-form customized parameters, and a choice of members given as an all-members flag plus
 * an explicit member list. Unknown JSON keys are skipped on read. The defaults are a timeout of
 * 600, auto-rollback "false" and all members "true", so a bare request targets every member.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class OperationReqPara {
    @JsonProperty("requestID")
    private String requestID = null;

    @JsonProperty("reqComment")
    private String reqComment = null;

    /**
     * Stays 600 when the key is missing; an explicit JSON null makes it null.
     */
    @JsonProperty("reqTimeout")
    private Integer reqTimeout = 600;

    @JsonProperty("isAutoRollback")
    private String isAutoRollback = "false";

    /**
     * A raw JSON tree (the full name avoids this package's JsonNode class), so any object or value
     * passes through unchecked; it stays null if the key is absent.
     */
    @JsonProperty("customizedParam")
    private com.fasterxml.jackson.databind.JsonNode customizedParam = null;

    /**
     * A text flag whose default is "true"; the bean does not tie it to includeMemberList, so the
     * two can be set to disagree.
     */
    @JsonProperty("includeAllMembers")
    private String includeAllMembers = "true";

    /**
     * Empty by default; the getter exposes this same list, so callers can add member names to it
     * directly.
     */
    @JsonProperty("includeMemberList")
    private List<String> includeMemberList = new ArrayList();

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

    public String getIncludeAllMembers() {
        return this.includeAllMembers;
    }

    public void setIncludeAllMembers(String includeAllMembers) {
        this.includeAllMembers = includeAllMembers;
    }

    public List<String> getIncludeMemberList() {
        return this.includeMemberList;
    }

    public void setIncludeMemberList(List<String> includeMemberList) {
        this.includeMemberList = includeMemberList;
    }
}
