/*
 * Plain holder tying a service ID, its root service ID and an implementation ID to a string map of
 * node relations. The constructor fills all four fields and setters can replace each one later.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import java.util.Map;

public class NodeRelationExtMO {
    private String serviceId;
    private String rootServiceID;
    private String implId;
    private Map<String, String> nodeRelationMap;

    public String getServiceId() {
        return serviceId;
    }

    public String getRootServiceID() {
        return rootServiceID;
    }

    public String getImplId() {
        return implId;
    }

    public Map<String, String> getNodeRelationMap() {
        return nodeRelationMap;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setRootServiceID(String rootServiceID) {
        this.rootServiceID = rootServiceID;
    }

    public void setImplId(String implId) {
        this.implId = implId;
    }

    public void setNodeRelationMap(Map<String, String> nodeRelationMap) {
        this.nodeRelationMap = nodeRelationMap;
    }

    /**
     * The map reference is stored as given, so later changes made through that reference show up
     * here.
     */
    public NodeRelationExtMO(String serviceId, String rootServiceID, String implId,
        Map<String, String> nodeRelationMap) {
        this.serviceId = serviceId;
        this.rootServiceID = rootServiceID;
        this.implId = implId;
        this.nodeRelationMap = nodeRelationMap;

    }


}
