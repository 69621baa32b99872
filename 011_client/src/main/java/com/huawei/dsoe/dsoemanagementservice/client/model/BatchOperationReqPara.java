/*
 * Holds the parameters of a batch operation request for JSON binding, with defaults so a partial
 * request still yields usable values. For example, input {"reqComment":"x"} gives reqTimeout 600,
 * isAutoRollback "false", an empty targetServiceList, and null requestID and customizedParam. No
 * field is validated here.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BatchOperationReqPara   {

    @JsonProperty("requestID")
    private String requestID = null;

    @JsonProperty("reqComment")
    private String reqComment = null;

    /**
     * Boxed Integer defaulting to 600. An explicit JSON null or a setter call may set it to null,
     * and no range check is applied.
     */
    @JsonProperty("reqTimeout")
    private Integer reqTimeout = 600;

    /**
     * A string, not a boolean, so "true", "false" or any other text passes through unchanged; it
     * defaults to "false".
     */
    @JsonProperty("isAutoRollback")
    private String isAutoRollback = "false";

    /**
     * Arbitrary JSON subtree kept unparsed; its structure is left to whoever reads it.
     */
    @JsonProperty("customizedParam")
    private JsonNode customizedParam = null;

    /**
     * Starts empty; the getter returns this live list, so callers can append entries in place.
     */
    @JsonProperty("targetServiceList")
    private List<String> targetServiceList = new ArrayList<String>();

    /**
     * 获取requestID
     *
     * @return requestID
     */
    public String getRequestID() {
        return requestID;
    }

    /**
     * 设置requestID
     *
     * @param requestID requestID
     */
    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    /**
     * 获取reqComment
     *
     * @return reqComment
     */
    public String getReqComment() {
        return reqComment;
    }

    /**
     * 设置reqComment
     *
     * @param reqComment reqComment
     */
    public void setReqComment(String reqComment) {
        this.reqComment = reqComment;
    }

    /**
     * 获取reqTimeout
     *
     * @return reqTimeout
     */
    public Integer getReqTimeout() {
        return reqTimeout;
    }

    /**
     * 设置reqTimeout
     *
     * @param reqTimeout reqTimeout
     */
    public void setReqTimeout(Integer reqTimeout) {
        this.reqTimeout = reqTimeout;
    }

    /**
     * 获取isAutoRollback
     *
     * @return isAutoRollback
     */
    public String getIsAutoRollback() {
        return isAutoRollback;
    }

    /**
     * 设置isAutoRollback
     *
     * @param isAutoRollback isAutoRollback
     */
    public void setIsAutoRollback(String isAutoRollback) {
        this.isAutoRollback = isAutoRollback;
    }

    /**
     * 获取customizedParam
     *
     * @return customizedParam
     */
    public JsonNode getCustomizedParam() {
        return customizedParam;
    }

    /**
     * 设置customizedParam
     *
     * @param customizedParam customizedParam
     */
    public void setCustomizedParam(JsonNode customizedParam) {
        this.customizedParam = customizedParam;
    }

    /**
     * 获取targetServiceList
     *
     * @return targetServiceList
     */
    public List<String> getTargetServiceList() {
        return targetServiceList;
    }

    /**
     * 设置targetServiceList
     *
     * @param targetServiceList targetServiceList
     */
    public void setTargetServiceList(List<String> targetServiceList) {
        // Stores the given list reference; passing null makes getTargetServiceList return null.
        this.targetServiceList = targetServiceList;
    }

}
