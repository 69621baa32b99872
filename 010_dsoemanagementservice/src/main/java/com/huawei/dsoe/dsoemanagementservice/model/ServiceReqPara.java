/*
 * Holds the request parameters for running a service configuration action. Jackson binds the JSON
 * keys straight to the fields, because getter and setter auto-detection is turned off, and it
 * ignores unknown keys. Bean Validation annotations on the fields set the limits:
 * intentProvisonState must be Designed, Provisioned or ProvisionedInactive; requestID and
 * preDraftingImplID must be hyphenated 8-4-4-4-12 hex strings; reqTimeout must be between 60 and
 * 1800 seconds; isAutoRollback must be "true" or "false". A key left out of the JSON keeps its
 * field default: 600 for reqTimeout, "false" for isAutoRollback, and null for the rest. Null
 * passes the @Pattern, @Size, @Min and @Max checks.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.huawei.netmatrix.unicbb.util.json.CustomFieldValueDeserialize;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

/**
 * 执行服务配置（action）请求参数。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ServiceReqPara {

    //  用户保存在intent_provison中的属性对象序列化JSON串
    @JsonProperty("properties")@JsonDeserialize(using = CustomFieldValueDeserialize.class)
    @Valid
    private JsonNode properties = null;

    //更新时间
    @JsonProperty("updateTime")
    @Valid
    @Size(max = 30,min = 0) private String updateTime = null;

    //草稿的状态：Designed、Provisioned或ProvisionedInactive
    @JsonProperty("intentProvisonState")
    @Valid
    @Pattern(regexp = "Designed|Provisioned|ProvisionedInactive")
    @Size(max = 30,min = 0) private String intentProvisonState = null;

    //请求ID，UUID格式
    @JsonProperty("requestID")
    @Valid
    @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
    private String requestID = null;

    //服务执行的超时时间，单位秒，区间[60,1800]
    @JsonProperty("reqTimeout")
    @Valid
    @Min(60)@Max(1800) private Integer reqTimeout = 600;

    //是否自动回滚，取值true或false
    @JsonProperty("isAutoRollback")
    @Valid
    @Pattern(regexp = "true|false") @Size(max = 10,min = 0)
    private String isAutoRollback = "false";

    //备注
    @JsonProperty("reqComment")
    @Valid
    @Size(max = 255,min = 0)
    private String reqComment = null;

    //用于特殊的场景的定制化属性
    @JsonProperty("customizedParam")@JsonDeserialize(using = CustomFieldValueDeserialize.class)
    @Valid
    private JsonNode customizedParam = null;

    //重新下发服务时要采用的执行进度ID，UUID格式
    @JsonProperty("preDraftingImplID")
    @Valid
    @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
    private String preDraftingImplID = null;

    /**
     * 用户保存在intent_provison中的属性对象序列化JSON串
     **/
    @JsonProperty("properties")
    public JsonNode getProperties() {
        // Returns the stored node itself, not a copy, so changes a caller makes to the returned
        // node also change this request.
        return properties;
    }

    public void setProperties(JsonNode properties) {
        // The setters do no checking, so a value set here is only held to the field annotations
        // when the object is validated again.
        this.properties = properties;
    }

    /**
     * 更新时间
     **/
    @JsonProperty("updateTime")
    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * 草稿的状态：Designed、Provisioned或ProvisionedInactive
     **/
    @JsonProperty("intentProvisonState")
    public String getIntentProvisonState() {
        // The pattern must match the whole value and is case-sensitive, so "designed" or
        // "Provisioned " (with a trailing space) fails validation.
        return intentProvisonState;
    }

    public void setIntentProvisonState(String intentProvisonState) {
        this.intentProvisonState = intentProvisonState;
    }

    /**
     * 请求ID，UUID格式
     **/
    @JsonProperty("requestID")
    public String getRequestID() {
        // A value such as "123e4567-e89b-12d3-a456-426614174000" matches the pattern: 36
        // characters, with hyphens after the 8th, 12th, 16th and 20th hex digits.
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    /**
     * 服务执行的超时时间，单位秒，区间[60,1800]
     **/
    @JsonProperty("reqTimeout")
    public Integer getReqTimeout() {
        // Gives 600 when the JSON leaves out reqTimeout, but null when the JSON sends an explicit
        // null, because Jackson then overwrites the default.
        return reqTimeout;
    }

    public void setReqTimeout(Integer reqTimeout) {
        // Passing null clears the 600 default, and the bounds do not reject null, so callers must
        // handle a missing timeout.
        this.reqTimeout = reqTimeout;
    }

    /**
     * 是否自动回滚，取值true或false
     **/
    @JsonProperty("isAutoRollback")
    public String getIsAutoRollback() {
        // This is a String, not a boolean, and the pattern is case-sensitive: "true" passes, while
        // "TRUE" or "1" fails validation.
        return isAutoRollback;
    }

    public void setIsAutoRollback(String isAutoRollback) {
        this.isAutoRollback = isAutoRollback;
    }

    /**
     * 备注
     **/
    @JsonProperty("reqComment")
    public String getReqComment() {
        // The comment may be up to 255 characters long; an empty string is allowed because the
        // minimum size is 0.
        return reqComment;
    }

    public void setReqComment(String reqComment) {
        this.reqComment = reqComment;
    }

    /**
     * 用于特殊的场景的定制化属性
     **/
    @JsonProperty("customizedParam")
    public JsonNode getCustomizedParam() {
        return customizedParam;
    }

    public void setCustomizedParam(JsonNode customizedParam) {
        this.customizedParam = customizedParam;
    }

    /**
     * 重新下发服务时要采用的执行进度ID，UUID格式
     **/
    @JsonProperty("preDraftingImplID")
    public String getPreDraftingImplID() {
        // Uses the same UUID format rule as requestID; null is allowed, so the field is optional.
        return preDraftingImplID;
    }

    public void setPreDraftingImplID(String preDraftingImplID) {
        this.preDraftingImplID = preDraftingImplID;
    }
}
