/*
 * Mutable holder pairing a full ServiceInfo with a SimpleServiceInfo for an uncommitted record,
 * set and read through plain accessors. It applies no validation or defaults, so unset fields stay
 * null.
 */
package com.huawei.dsoe.dsoemanagementservice.validator;

import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.SimpleServiceInfo;

public class ValidateIntermediateData {
    private ServiceInfo serviceInfo;

    private SimpleServiceInfo simpleUncommittedServiceInfo;

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public SimpleServiceInfo getSimpleUncommittedServiceInfo() {
        return simpleUncommittedServiceInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public void setSimpleUncommittedServiceInfo(SimpleServiceInfo simpleUncommittedServiceInfo) {
        this.simpleUncommittedServiceInfo = simpleUncommittedServiceInfo;
    }
}
