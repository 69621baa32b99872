/*
 * Describes a batch operation request: an ID, a comment, a timeout, an auto-rollback switch,
 * free-form extra JSON and a list of target services. Jackson binds each field by its JSON name
 * and drops unknown properties. The size, range and pattern rules are checked only when a Bean
 * Validation validator runs. Under those rules a null value passes every check except none, since
 * no field here is @NotNull.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

/**
 * BatchOperationReqPara
 * <p>
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class BatchOperationReqPara {

    /**
     * <p>
     * 请求批量操作的唯一标
     * <p>
     * 
     */
    @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")

    @Valid
    @JsonProperty("requestID")
    private String requestID = null;

    /**
     * <p>
     * 描述
     * <p>
     * 
     */
    @Size(max = 255, min = 0)

    @Valid
    @JsonProperty("reqComment")
    private String reqComment = null;

    /**
     * <p>
     * 超时时间，单位：秒
     * <p>
     * 
     */
    @Min(30)
    @Max(1800)
    @Valid
    @JsonProperty("reqTimeout")
    private Integer reqTimeout = 600;

    /**
     * <p>
     * 是否自动回滚
     * <p>
     * 
     */
    @Size(max = 10, min = 0)
    @Pattern(regexp = "true|false")
    @Valid
    @JsonProperty("isAutoRollback")
    private String isAutoRollback = "false";

    /**
     * <p>
     * 扩展字段
     * <p>
     * 
     */

    @Valid
    @JsonProperty("customizedParam")
    private JsonNode customizedParam = null;

    /**
     * <p>
     * 目标服务列表
     * <p>
     * 
     */

    @Valid
    @JsonProperty("targetServiceList")
    private List<String> targetServiceList = new ArrayList<String>();

    /**
     * <p>
     * 请求批量操作的唯一标
     * <p>
     * 
     */
    @JsonProperty("requestID")
    public String getRequestID() {
        // Valid values have the 8-4-4-4-12 hex layout of a UUID in either letter case, matched
        // against the whole string. For example, 36 characters with dashes after the 8th, 12th,
        // 16th and 20th hex digits pass, while the same text without dashes fails.
        return requestID;
    }

    /**
     * <p>
     * 请求批量操作的唯一标
     * <p>
     * 
     */
    public void setRequestID(String requestID) {
        // Stores the value without checking it. The pattern applies only when a validator is
        // invoked.
        this.requestID = requestID;
    }

    /**
     * <p>
     * 描述
     * <p>
     * 
     */
    @JsonProperty("reqComment")
    public String getReqComment() {
        // May be null. Any text up to 255 characters passes validation.
        return reqComment;
    }

    /**
     * <p>
     * 描述
     * <p>
     * 
     */
    public void setReqComment(String reqComment) {
        this.reqComment = reqComment;
    }

    /**
     * <p>
     * 超时时间，单位：秒
     * <p>
     * 
     */
    @JsonProperty("reqTimeout")
    public Integer getReqTimeout() {
        // Defaults to 600 seconds. Validation allows 30 to 1800 inclusive, so 29 fails and 1800
        // passes.
        return reqTimeout;
    }

    /**
     * <p>
     * 超时时间，单位：秒
     * <p>
     * 
     */
    public void setReqTimeout(Integer reqTimeout) {
        // Setting null or an out-of-range number is accepted here and is caught only by a
        // validator run.
        this.reqTimeout = reqTimeout;
    }

    /**
     * <p>
     * 是否自动回滚
     * <p>
     * 
     */
    @JsonProperty("isAutoRollback")
    public String getIsAutoRollback() {
        // A string rather than a boolean, defaulting to "false". The pattern admits exactly "true"
        // or "false", so "TRUE" or "yes" fail validation. The 10-character size limit never bites
        // once the pattern holds.
        return isAutoRollback;
    }

    /**
     * <p>
     * 是否自动回滚
     * <p>
     * 
     */
    public void setIsAutoRollback(String isAutoRollback) {
        this.isAutoRollback = isAutoRollback;
    }

    /**
     * <p>
     * 扩展字段
     * <p>
     * 
     */
    @JsonProperty("customizedParam")
    public JsonNode getCustomizedParam() {
        // An arbitrary JSON tree kept as read, of any shape. Null when absent.
        return customizedParam;
    }

    /**
     * <p>
     * 扩展字段
     * <p>
     * 
     */
    public void setCustomizedParam(JsonNode customizedParam) {
        // Stores the node reference itself; changes to that tree elsewhere are visible here.
        this.customizedParam = customizedParam;
    }

    /**
     * <p>
     * 目标服务列表
     * <p>
     * 
     */
    @JsonProperty("targetServiceList")
    public List<String> getTargetServiceList() {
        // Returns the live list, empty by default, so an absent targetServiceList reads as []
        // rather than null.
        return targetServiceList;
    }

    /**
     * <p>
     * 目标服务列表
     * <p>
     * 
     */
    public void setTargetServiceList(List<String> targetServiceList) {
        // Keeps the list reference given, including null.
        this.targetServiceList = targetServiceList;
    }

}
