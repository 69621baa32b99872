/*
 * Holds a service id, a service name and a resource node key as three plain strings, read and
 * written through getters and setters with no checks.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

public class ResNodeCheckPo implements Serializable {
    /**
     * A negative serialVersionUID is valid; only its stability matters for reading earlier
     * serialized forms.
     */
    private static final long serialVersionUID = -2682752638702885594L;

    private String serviceId;

    private String serviceName;

    private String resNodeKey;

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getResNodeKey() {
        return resNodeKey;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setResNodeKey(String resNodeKey) {
        this.resNodeKey = resNodeKey;
    }
}
