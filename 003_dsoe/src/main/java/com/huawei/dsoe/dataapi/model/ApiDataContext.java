/*
 * Bundles the data loaded for one service: its detail and implementation info, optionally the same
 * pair for a root service, and a DataUpgradeInfo that collects pending changes. The upgrade info
 * is created with the context and has no setter, so every caller holding the context reads and
 * mutates the same instance.
 */
package com.huawei.dsoe.dataapi.model;

import com.huawei.dsoe.extmodel.ServiceDetailInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;

public class ApiDataContext {
    private ServiceDetailInfo serviceInfo;
    private ImplInfo implInfo;
    /**
     * Root fields stay null unless the four-argument constructor or their setters fill them, so
     * readers must check for null.
     */
    private ServiceDetailInfo rootServiceInfo;
    private ImplInfo rootImplInfo;
    private final DataUpgradeInfo dataUpgradeInfo = new DataUpgradeInfo();

    public ApiDataContext(ServiceDetailInfo serviceInfo, ImplInfo implInfo) {
        this.serviceInfo = serviceInfo;
        this.implInfo = implInfo;
    }

    public ApiDataContext(ServiceDetailInfo serviceInfo, ImplInfo implInfo, ServiceDetailInfo rootServiceInfo, ImplInfo rootImplInfo) {
        this.serviceInfo = serviceInfo;
        this.implInfo = implInfo;
        this.rootServiceInfo = rootServiceInfo;
        this.rootImplInfo = rootImplInfo;
    }

    public ServiceDetailInfo getServiceInfo() {
        return this.serviceInfo;
    }

    public ImplInfo getImplInfo() {
        return this.implInfo;
    }

    public ServiceDetailInfo getRootServiceInfo() {
        return this.rootServiceInfo;
    }

    public ImplInfo getRootImplInfo() {
        return this.rootImplInfo;
    }

    public DataUpgradeInfo getDataUpgradeInfo() {
        return this.dataUpgradeInfo;
    }

    public void setServiceInfo(ServiceDetailInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public void setImplInfo(ImplInfo implInfo) {
        this.implInfo = implInfo;
    }

    public void setRootServiceInfo(ServiceDetailInfo rootServiceInfo) {
        this.rootServiceInfo = rootServiceInfo;
    }

    public void setRootImplInfo(ImplInfo rootImplInfo) {
        this.rootImplInfo = rootImplInfo;
    }

    /**
     * Leaves all four info fields null; only the upgrade info exists.
     */
    public ApiDataContext() {
    }
}
