/*
 * Holds a service type, its version and a node type. The setters return this, so calls can be
 * chained. buildPackageName joins the type and version with '-': "vpn" and "1.2.3" give
 * "vpn-1.2.3", and a null field shows up as "null" in the result.
 */
package com.huawei.dsoe.dsoemanagementservice.common.parser;

/**
 * 节点类型相关信息
 * <pre/>
 */
public class NodeTypeInfo {

    private String serviceType;

    private String serviceTypeVersion;

    private String nodeType;

    public NodeTypeInfo setServiceType(String serviceType) {
        this.serviceType = serviceType;
        return this;
    }

    public NodeTypeInfo setServiceTypeVersion(String serviceTypeVersion) {
        this.serviceTypeVersion = serviceTypeVersion;
        return this;
    }

    public NodeTypeInfo setNodeType(String nodeType) {
        this.nodeType = nodeType;
        return this;
    }

    public String buildPackageName() {
        return serviceType + '-' + serviceTypeVersion;
    }

    /**
     * The arguments go in the order service type, version, node type; ServiceTypeParser passes the
     * service type twice for a root node.
     */
    public NodeTypeInfo(String serviceType, String serviceTypeVersion, String nodeType) {
        this.serviceType = serviceType;
        this.serviceTypeVersion = serviceTypeVersion;
        this.nodeType = nodeType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceTypeVersion() {
        return serviceTypeVersion;
    }

    public String getNodeType() {
        return nodeType;
    }
}
