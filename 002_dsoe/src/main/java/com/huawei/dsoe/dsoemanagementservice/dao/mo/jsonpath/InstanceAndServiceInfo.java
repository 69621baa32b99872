/*
 * Pairs an instance's information with its service's information so that both can be passed around
 * as one object; the constructor takes both, and either setter can replace one of them.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

/**
 * 实例和服务信息
 */
public class InstanceAndServiceInfo {
    /**
     * 实例信息
     */
    private InstanceInfo instanceInfo;
    /**
     * 服务信息
     */
    private ServiceInfo serviceInfo;

    public InstanceInfo getInstanceInfo() {
        return instanceInfo;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setInstanceInfo(InstanceInfo instanceInfo) {
        this.instanceInfo = instanceInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    /**
     * Stores both references as given; either may be null.
     */
    public InstanceAndServiceInfo(InstanceInfo instanceInfo,ServiceInfo serviceInfo) {
        this.instanceInfo = instanceInfo;
        this.serviceInfo = serviceInfo;
    }
}
