/*
 * Subscription request body read and written by Jackson. It combines a delivery target (url and
 * method), the changed fields of interest, a sequencing flag and an AlarmQueryParam condition,
 * which in turn nests a QueryContext. Defaults come from the field initializers, so a payload that
 * omits a property keeps them.
 */
package com.huawei.dsoe.sensor.proxy.fm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息订阅参数
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscribeNewParam {

    /**
     * 订阅类型，默认为0
     */
    @JsonProperty("subscribeType")
    private Integer subscribeType = 0;

    /**
     * Url and method are plain strings; nothing here checks their form or that both are present.
     */
    @JsonProperty("url")
    private String url;
    @JsonProperty("method")
    private String method;

    /**
     * 变更字段
     */
    @JsonProperty("changedFields")
    private List<String> changedFields = new ArrayList<>();

    /**
     * Primitive, so a missing value reads as false; the JSON key must be spelled exactly
     * subscribeSequece to bind.
     */
    @JsonProperty("subscribeSequece")
    private boolean subscribeSequece;

    /**
     * 订阅条件
     */
    @JsonProperty("condition")
    private AlarmQueryParam condition;

    public SubscribeNewParam() {
        // default construct
    }

    public Integer getSubscribeType() {
        return subscribeType;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public List<String> getChangedFields() {
        return changedFields;
    }

    public boolean isSubscribeSequece() {
        return subscribeSequece;
    }

    public AlarmQueryParam getCondition() {
        return condition;
    }

    /**
     * Accepts null, which overrides the default of 0 when the payload sends an explicit null.
     */
    @JsonProperty("subscribeType")
    public void setSubscribeType(Integer subscribeType) {
        this.subscribeType = subscribeType;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        this.url = url;
    }

    @JsonProperty("method")
    public void setMethod(String method) {
        this.method = method;
    }

    @JsonProperty("changedFields")
    public void setChangedFields(List<String> changedFields) {
        this.changedFields = changedFields;
    }

    @JsonProperty("subscribeSequece")
    public void setSubscribeSequece(boolean subscribeSequece) {
        this.subscribeSequece = subscribeSequece;
    }

    @JsonProperty("condition")
    public void setCondition(AlarmQueryParam condition) {
        this.condition = condition;
    }
}
