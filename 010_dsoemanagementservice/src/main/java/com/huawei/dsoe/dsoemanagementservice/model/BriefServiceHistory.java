/*
 * Jackson-bound summary of one service history entry, bound by field with unknown properties
 * ignored. Every field is a nullable reference, so a property missing from the JSON stays null.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 服务历史记录的摘要：历史实现ID、时间、能否回滚到该记录和对应的请求。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class BriefServiceHistory {
    // 历史实现ID
    @JsonProperty("implID")
    private String implID = null;

    // 创建时间
    @JsonProperty("createTime")
    private String createTime = null;

    // 更新时间
    @JsonProperty("updateTime")
    private String updateTime = null;

    // 服务包版本是否允许回滚到该记录
    @JsonProperty("canRollback")
    private Boolean canRollback = null;

    // 生成该记录的请求
    @JsonProperty("requestInfo")
    private RequestInfo requestInfo = null;

    public String getImplID() {
        return implID;
    }

    public void setImplID(String implID) {
        this.implID = implID;
    }

    /**
     * Both times are kept as strings exactly as received; no format is checked here.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Boxed Boolean: null means the value was never set, which differs from false, so test it with
     * Boolean.TRUE.equals rather than by unboxing.
     */
    public Boolean getCanRollback() {
        return canRollback;
    }

    public void setCanRollback(Boolean canRollback) {
        this.canRollback = canRollback;
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    public void setRequestInfo(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }
}
