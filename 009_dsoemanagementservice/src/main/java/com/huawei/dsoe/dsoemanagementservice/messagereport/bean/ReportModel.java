/*
 * Mutable carrier for one change report: the action type, an event time, and the previous and
 * current service info and fulfillment implementation. Each setter returns this so that calls can
 * be chained, as MessageNotify does. Nested reports gather in a per-instance member list.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereport.bean;

import com.google.common.collect.Lists;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;

import java.util.List;

public class ReportModel {
    private String actionType;
    private String notificationEventTime;
    private ServiceInfo preServiceInfo;
    private ServiceInfo serviceInfo;
    private ServiceImplExt preFulfillmentImpl;
    private ServiceImplExt fulfillmentImpl;
    /**
     * The list is final but mutable. getMemberReports returns this live list, not a copy, so
     * changes made through it change the report.
     */
    private final List<ReportModel> memberReports = Lists.newArrayList();

    public ReportModel() {
    }

    /**
     * The pre-side fields and the event time stay null with this constructor.
     */
    public ReportModel(String actionType, ServiceInfo serviceInfo, ServiceImplExt fulfillmentImpl) {
        this.actionType = actionType;
        this.serviceInfo = serviceInfo;
        this.fulfillmentImpl = fulfillmentImpl;
    }

    public ReportModel setActionType(String actionType) {
        this.actionType = actionType;
        return this;
    }

    public ReportModel setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
        return this;
    }

    public ReportModel setFulfillmentImpl(ServiceImplExt fulfillmentImpl) {
        this.fulfillmentImpl = fulfillmentImpl;
        return this;
    }

    public ReportModel setPreServiceInfo(ServiceInfo preServiceInfo) {
        this.preServiceInfo = preServiceInfo;
        return this;
    }

    public ReportModel setPreFulfillmentImpl(ServiceImplExt preFulfillmentImpl) {
        this.preFulfillmentImpl = preFulfillmentImpl;
        return this;
    }

    public ReportModel setNotificationEventTime(String notificationEventTime) {
        this.notificationEventTime = notificationEventTime;
        return this;
    }

    /**
     * Appends with no null or duplicate check.
     */
    public void addMemberReport(ReportModel memberReport) {
        memberReports.add(memberReport);
    }

    public String getActionType() {
        return actionType;
    }

    public String getNotificationEventTime() {
        return notificationEventTime;
    }

    public ServiceInfo getPreServiceInfo() {
        return preServiceInfo;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public ServiceImplExt getPreFulfillmentImpl() {
        return preFulfillmentImpl;
    }

    public ServiceImplExt getFulfillmentImpl() {
        return fulfillmentImpl;
    }

    public List<ReportModel> getMemberReports() {
        return memberReports;
    }

}
