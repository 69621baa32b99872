/*
 * Extends the special index value with where it sits in an instance: root object id, service and
 * root service ids, node unique id, node id and an update time. An object either starts empty or
 * copies the base fields from an existing SpecialIndexMO.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

/**
 * 实例特殊索引对象
 */
public class ImplSpecialIndexMO extends SpecialIndexMO
{
    /**
     * 根对象ID
     */
    private String rootId;

    /**
     * 服务ID
     */
    private String serviceId;

    /**
     * 服务层次树上最高节点服务的ID
     */
    private String rootServiceID;

    /**
     * 节点唯一ID
     */
    private String nodeUniqueId;

    /**
     * 节点ID
     */
    private String nodeId;

    /**
     * 更新时间
     */
    private long updateTime;

    public ImplSpecialIndexMO() {}

    /**
     * Only the SpecialIndexMO part comes from base; the fields declared here stay null, and
     * updateTime stays 0, until they are set.
     */
    public ImplSpecialIndexMO(SpecialIndexMO base) {
        super(base);
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setRootServiceID(String rootServiceID) {
        this.rootServiceID = rootServiceID;
    }

    public void setNodeUniqueId(String nodeUniqueId) {
        this.nodeUniqueId = nodeUniqueId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getRootId() {
        return rootId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getRootServiceID() {
        return rootServiceID;
    }

    public String getNodeUniqueId() {
        return nodeUniqueId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
