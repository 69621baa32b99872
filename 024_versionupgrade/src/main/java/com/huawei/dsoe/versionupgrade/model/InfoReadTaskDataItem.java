/*
 * One unit of work for reading service data: an id, the service info and node type, and the
 * upgrade param that applies. It is set by the constructor and can be changed through setters, and
 * it travels through UpgradeExecutionContext's info-read queue.
 */
package com.huawei.dsoe.versionupgrade.model;

import com.huawei.dsoe.dsoemanagementservice.dao.model.ServiceInfoAndNodeType;
import com.huawei.dsoe.plugincbb.upgrade.DataUpgradeParam;

public class InfoReadTaskDataItem {
    /**
     * Holds a service id or a request id. batchQueryServiceInfo sends these, in item order, to the
     * DAO together with one ServiceInfoType for the whole batch.
     */
    private String serviceOrRequestId;

    private ServiceInfoAndNodeType serviceInfoAndNodeType;

    private DataUpgradeParam dataUpgradeParam;

    public void setServiceOrRequestId(String serviceOrRequestId) {
        this.serviceOrRequestId = serviceOrRequestId;
    }

    public void setServiceInfoAndNodeType(ServiceInfoAndNodeType serviceInfoAndNodeType) {
        this.serviceInfoAndNodeType = serviceInfoAndNodeType;
    }

    public void setDataUpgradeParam(DataUpgradeParam dataUpgradeParam) {
        this.dataUpgradeParam = dataUpgradeParam;
    }

    public String getServiceOrRequestId() {
        return serviceOrRequestId;
    }

    public ServiceInfoAndNodeType getServiceInfoAndNodeType() {
        return serviceInfoAndNodeType;
    }

    public DataUpgradeParam getDataUpgradeParam() {
        return dataUpgradeParam;
    }

    public InfoReadTaskDataItem(String serviceOrRequestId, ServiceInfoAndNodeType serviceInfoAndNodeType,
        DataUpgradeParam dataUpgradeParam) {
        this.serviceOrRequestId = serviceOrRequestId;
        this.serviceInfoAndNodeType = serviceInfoAndNodeType;
        this.dataUpgradeParam = dataUpgradeParam;
    }
}
