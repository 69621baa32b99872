/*
 * Holds the data for one service instance in an upgrade task: its type, whether it is in the
 * recycle bin, the root service instance, its own service instance, its implementation, and an
 * upgrade info record. The constructor sets every field except the upgrade info record, which
 * stays null until setServiceUpgradeInfoMO is called. The class is a plain mutable holder with no
 * checks, so callers decide which fields may be null.
 */
package com.huawei.dsoe.versionupgrade.model;

import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.model.ExtendImplInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;

/**
 * 升级任务中的单条数据项
 *
 */
public class UpgradeTaskDataItem {
    private ServiceInfoType serviceInfoType;
    /**
     * True when the instance is in the deleted (recycle bin) state rather than active.
     */
    private boolean recycleBinService;
    /**
     * Top-level service instance of the hierarchy; it may differ from serviceInfo when this item
     * is a nested service.
     */
    private ServiceInfo rootServiceInfo;
    private ServiceInfo serviceInfo; // 可能为申请单

    private ExtendImplInfo implInfo;
    /**
     * Not set by the constructor, so it is null until the setter runs.
     */
    private ServiceUpgradeInfoMO serviceUpgradeInfoMO;

    /**
     * 构造函数
     *
     * @param serviceInfoType  设计态服务实例的类型
     * @param recycleBinService 是否是删除态(recycle_bin状态)的服务实例
     * @param rootServiceInfo  根SD设计态服务实例
     * @param serviceInfo  本级SD设计态服务实例
     * @param implInfo      设计态构件实例信息
     */
    public UpgradeTaskDataItem(ServiceInfoType serviceInfoType, boolean recycleBinService,
                               ServiceInfo rootServiceInfo, ServiceInfo serviceInfo, ExtendImplInfo implInfo) {
        // Stores the given references directly, with no null checks or copies made here.
        this.serviceInfoType = serviceInfoType;
        this.recycleBinService = recycleBinService;
        this.rootServiceInfo = rootServiceInfo;
        this.serviceInfo = serviceInfo;
        this.implInfo = implInfo;
    }

    public void setServiceInfoType(ServiceInfoType serviceInfoType) {
        this.serviceInfoType = serviceInfoType;
    }

    public void setRecycleBinService(boolean recycleBinService) {
        this.recycleBinService = recycleBinService;
    }

    public void setRootServiceInfo(ServiceInfo rootServiceInfo) {
        this.rootServiceInfo = rootServiceInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public void setImplInfo(ExtendImplInfo implInfo) {
        this.implInfo = implInfo;
    }

    /**
     * The only way to set the upgrade info record, since the constructor leaves it out.
     */
    public void setServiceUpgradeInfoMO(ServiceUpgradeInfoMO serviceUpgradeInfoMO) {
        this.serviceUpgradeInfoMO = serviceUpgradeInfoMO;
    }

    public ServiceInfoType getServiceInfoType() {
        return serviceInfoType;
    }

    public boolean isRecycleBinService() {
        return recycleBinService;
    }

    public ServiceInfo getRootServiceInfo() {
        return rootServiceInfo;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public ExtendImplInfo getImplInfo() {
        return implInfo;
    }

    /**
     * Returns null if setServiceUpgradeInfoMO has never been called.
     */
    public ServiceUpgradeInfoMO getServiceUpgradeInfoMO() {
        return serviceUpgradeInfoMO;
    }
}
