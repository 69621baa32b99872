/*
 * Mutable bean of seven string fields linking a model and node ID to a service, its root service,
 * an implementation, and a resource node key and ID. It has only the implicit no-argument
 * constructor and holds no logic.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

public class NodeRelationMO {
    /**
     * Bean property names derived from the getters keep this casing, so they come out as modelid
     * and nodeid, unlike serviceId and rootServiceID.
     */
    private String modelid;
    private String nodeid;
    private String serviceId;
    private String rootServiceID;
    private String implId;
    private String resNodeKey;
    private String resNodeId;

    public String getModelid() {
        return modelid;
    }

    public String getNodeid() {
        return nodeid;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getRootServiceID() {
        return rootServiceID;
    }

    public String getImplId() {
        return implId;
    }

    public String getResNodeKey() {
        return resNodeKey;
    }

    public String getResNodeId() {
        return resNodeId;
    }

    public void setModelid(String modelid) {
        this.modelid = modelid;
    }

    public void setNodeid(String nodeid) {
        this.nodeid = nodeid;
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

    public void setResNodeKey(String resNodeKey) {
        this.resNodeKey = resNodeKey;
    }

    public void setResNodeId(String resNodeId) {
        this.resNodeId = resNodeId;
    }
}
