/*
 * Models an incoming event on top of RootEvent: its identifiers, type and severity, the affected
 * service and its type, and when it occurred and cleared, plus an integer matchRuleMaxNum. It
 * relies on the implicit no-argument constructor and plain setters. occurTime and clearTime carry
 * DATE_TIME conversion policies toward ClosedLoopEventPo.
 */
package com.huawei.dsoe.eca.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.huawei.dsoe.eca.dao.model.ClosedLoopEventPo;
import com.huawei.dsoe.eca.dao.utils.converter.ConvertPolicy;
import com.huawei.dsoe.eca.dao.utils.converter.ConverterType;

/**
 * Extra keys in incoming JSON are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event extends RootEvent {
    /**
     * event ID.
     */
    private String id;
    /**
     * event外部ID.
     */
    private String nativeId;
    /**
     * 资源实例ID.
     */
    private String ownerId;
    /**
     * 事件类型.
     */
    private String eventType;
    /**
     * 事件严重级别.
     */
    private String eventLevel;
    /**
     * 影响的服务ID.
     */
    private String affectServiceID;
    /**
     * 关联对象的服务类别.
     */
    private String serviceType;
    /**
     * 事件上报时间.
     */
    @ConvertPolicy(type = ConverterType.DATE_TIME, dstModel = ClosedLoopEventPo.class, reverse = true)
    private String occurTime;
    /**
     * 事件清除时间.
     */
    @ConvertPolicy(type = ConverterType.DATE_TIME, dstModel = ClosedLoopEventPo.class, reverse = true)
    private String clearTime;

    /**
     * Starts at 1, so an event built without setMatchRuleMaxNum, or read from JSON that lacks the
     * key, keeps 1 rather than 0.
     */
    private int matchRuleMaxNum = 1;

    public String getId() {
        return id;
    }

    public String getNativeId() {
        return nativeId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventLevel() {
        return eventLevel;
    }

    public String getAffectServiceID() {
        return affectServiceID;
    }

    public String getServiceType() {
        return serviceType;
    }

    /**
     * Returns the time as the string it was given; the DATE_TIME policy on the field governs its
     * conversion for ClosedLoopEventPo.
     */
    public String getOccurTime() {
        return occurTime;
    }

    public String getClearTime() {
        return clearTime;
    }

    public int getMatchRuleMaxNum() {
        return matchRuleMaxNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNativeId(String nativeId) {
        this.nativeId = nativeId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventLevel(String eventLevel) {
        this.eventLevel = eventLevel;
    }

    public void setAffectServiceID(String affectServiceID) {
        this.affectServiceID = affectServiceID;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setOccurTime(String occurTime) {
        this.occurTime = occurTime;
    }

    public void setClearTime(String clearTime) {
        this.clearTime = clearTime;
    }

    /**
     * Accepts any int; nothing here limits it to positive values.
     */
    public void setMatchRuleMaxNum(int matchRuleMaxNum) {
        this.matchRuleMaxNum = matchRuleMaxNum;
    }

}
