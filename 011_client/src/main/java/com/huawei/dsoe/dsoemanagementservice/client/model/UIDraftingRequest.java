/*
 * Jackson-mapped body for a deployment-publishing request that names a request by ID and gives a
 * rollback policy. Both are plain strings that start as null, and unknown JSON properties are
 * ignored on read.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 发布部署请求(文件制品)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UIDraftingRequest {

    /**
     * 部署标识
     */
    @JsonProperty("requestID")
    private String requestID = null;

    /**
     * 回滚策略
     */
    @JsonProperty("rollbackPolicy")
    private String rollbackPolicy = null;

    /**
     * 部署标识(requestID)
     *
     * @return 部署标识(requestID)
     **/

    public String getRequestID() {
        return requestID;
    }

    /**
     * 部署标识(requestID)
     *
     * @param requestID 部署标识(requestID)
     */
    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    /**
     * 回滚策略(rollbackPolicy)
     *
     * @return 回滚策略(rollbackPolicy)
     **/
    public String getRollbackPolicy() {
        return rollbackPolicy;
    }

    /**
     * 回滚策略(rollbackPolicy)
     *
     * @param rollbackPolicy 回滚策略(rollbackPolicy)
     */
    public void setRollbackPolicy(String rollbackPolicy) {
        // The policy is stored as given; this class checks no allowed values, so any string or
        // null passes through.
        this.rollbackPolicy = rollbackPolicy;
    }

}
