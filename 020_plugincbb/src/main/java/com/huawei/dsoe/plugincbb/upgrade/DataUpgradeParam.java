/*
 * Holds mutable upgrade settings for one service or node type: what must be queried, whether the
 * service info or implementation info changed, and nested parameters for each kind of change. It
 * also carries a list of the same type for member services, so the settings form a tree. Every
 * setter returns this, so a value can be built in one chained expression.
 */
package com.huawei.dsoe.plugincbb.upgrade;

import com.google.common.collect.Lists;

import java.util.List;

public class DataUpgradeParam {
    private String serviceOrNodeType;

    /**
     * Defaults to true, unlike the root-service flag, so service info counts as needing a query
     * unless a caller sets this to false.
     */
    private boolean needToQueryServiceInfo = true;
    private boolean needToQueryRootServiceInfo;
    /**
     * Also defaults to true; the other booleans start false.
     */
    private boolean needToQueryImplInfo = true;
    private boolean serviceInfoChange;
    private boolean implInfoChange;
    /**
     * Null until set, and the getter returns it as is, so code that reads it must handle null.
     */
    private ServiceInfoUpgradeParam serviceInfoUpgradeParam;
    private ImplInfoUpgradeParam implInfoUpgradeParam;
    /**
     * Final and created empty, with no setter. Member entries are added through the list that the
     * getter returns, which is this same instance, so changing that list changes this object.
     */
    private final List<DataUpgradeParam> memberServiceDataUpgradeParamList = Lists.newArrayList();

    public List<DataUpgradeParam> getMemberServiceDataUpgradeParamList() {
        return memberServiceDataUpgradeParamList;
    }

    public String getServiceOrNodeType() {
        return serviceOrNodeType;
    }

    public boolean isNeedToQueryServiceInfo() {
        return needToQueryServiceInfo;
    }

    public boolean isNeedToQueryRootServiceInfo() {
        return needToQueryRootServiceInfo;
    }

    public boolean isNeedToQueryImplInfo() {
        return needToQueryImplInfo;
    }

    public boolean isServiceInfoChange() {
        return serviceInfoChange;
    }

    public boolean isImplInfoChange() {
        return implInfoChange;
    }

    public ServiceInfoUpgradeParam getServiceInfoUpgradeParam() {
        return serviceInfoUpgradeParam;
    }

    public ImplInfoUpgradeParam getImplInfoUpgradeParam() {
        return implInfoUpgradeParam;
    }

    public DataUpgradeParam setServiceOrNodeType(String serviceOrNodeType) {
        this.serviceOrNodeType = serviceOrNodeType;
        return this;
    }

    public DataUpgradeParam setNeedToQueryServiceInfo(boolean needToQueryServiceInfo) {
        this.needToQueryServiceInfo = needToQueryServiceInfo;
        return this;
    }

    public DataUpgradeParam setNeedToQueryRootServiceInfo(boolean needToQueryRootServiceInfo) {
        this.needToQueryRootServiceInfo = needToQueryRootServiceInfo;
        return this;
    }

    public DataUpgradeParam setNeedToQueryImplInfo(boolean needToQueryImplInfo) {
        this.needToQueryImplInfo = needToQueryImplInfo;
        return this;
    }

    public DataUpgradeParam setServiceInfoChange(boolean serviceInfoChange) {
        this.serviceInfoChange = serviceInfoChange;
        return this;
    }

    public DataUpgradeParam setImplInfoChange(boolean implInfoChange) {
        this.implInfoChange = implInfoChange;
        return this;
    }

    public DataUpgradeParam setServiceInfoUpgradeParam(ServiceInfoUpgradeParam serviceInfoUpgradeParam) {
        this.serviceInfoUpgradeParam = serviceInfoUpgradeParam;
        return this;
    }

    public DataUpgradeParam setImplInfoUpgradeParam(ImplInfoUpgradeParam implInfoUpgradeParam) {
        this.implInfoUpgradeParam = implInfoUpgradeParam;
        return this;
    }
}
