/*
 * Pairs a service type with the version it should be upgraded to, as one JSON entry in an upgrade
 * request. Both are strings that start as null, and unknown properties are ignored on read.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 升级版本信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpgradeVersionInfo {

    /**
     * 服务类型
     */
    @JsonProperty("serviceType")
    private String serviceType = null;

    /**
     * 目标版本
     */
    @JsonProperty("targetServiceTypeVersion")
    private String targetServiceTypeVersion = null;

    /**
     * 服务类型(serviceType)
     *
     * @return 服务类型(serviceType)
     **/
    public String getServiceType() {
        return serviceType;
    }

    /**
     * 服务类型(serviceType)
     *
     * @param serviceType 服务类型(serviceType)
     */
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * 目标版本(targetServiceTypeVersion)
     *
     * @return 目标版本(targetServiceTypeVersion)
     **/
    public String getTargetServiceTypeVersion() {
        return targetServiceTypeVersion;
    }

    /**
     * 目标版本(targetServiceTypeVersion)
     *
     * @param targetServiceTypeVersion 目标版本(targetServiceTypeVersion)
     */
    public void setTargetServiceTypeVersion(String targetServiceTypeVersion) {
        // The version is stored as an opaque string; no format, and no ordering against a current
        // version, is checked here.
        this.targetServiceTypeVersion = targetServiceTypeVersion;
    }

}
