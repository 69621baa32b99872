/*
 * Jackson-bound reply to a create, update or delete request, holding the affected service's ID and
 * the accepted request's ID. Both are plain nullable strings with no validation, and unknown JSON
 * properties are ignored.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 创建、更新、删除类请求的受理结果：所操作的服务ID和受理该操作的请求ID。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class CUDRspID {
    // 服务ID
    @JsonProperty("serviceID")
    private String serviceID = null;

    // 请求ID，可用于查询请求进度
    @JsonProperty("requestID")
    private String requestID = null;

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    /**
     * Null until set; nothing here checks that the ID refers to an existing request.
     */
    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }
}
