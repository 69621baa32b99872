package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 部分子单历史信息，保存草案的深度数据
 *
 */
public class FulfillmentNodeInfoPo implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -7569566536997556371L;

    /**
     * 节点信息-DS信息
     */
    private byte[] nodeInfo;

    /**
     * 服务ID
     */
    private byte[] serviceId;

    /**
     * 根服务ID
     */
    private byte[] rootServiceID;

    /**
     * 工作计划树中的节点ID
     */
    private byte[] nodeId;

    /**
     * 实现ID
     */
    private byte[] implID;

    /**
     * 节点唯一标识，计算值
     */
    private String nodeUniqueId;

    /**
     * 更新时间
     */
    private Long updateTime;

    /**
     * 获取节点信息
     *
     * @return 节点信息
     */
    public byte[] getNodeInfo() {
        // Returns a copy, so callers cannot change the stored bytes. A null field comes back as
        // null, not as an empty array. Every byte array getter and setter in this class works the
        // same way.
        return ArrayUtils.clone(this.nodeInfo);
    }

    /**
     * 设置节点信息
     *
     * @param nodeInfo 节点信息
     */
    public void setNodeInfo(byte[] nodeInfo) {
        // Stores a copy, so later changes to the caller's array do not reach this object. A null
        // argument is stored as null.
        this.nodeInfo = ArrayUtils.clone(nodeInfo);
    }

    /**
     * 获取服务ID
     *
     * @return 服务ID
     */
    public byte[] getServiceId() {
        return ArrayUtils.clone(this.serviceId);
    }

    /**
     * 设置服务ID
     *
     * @param serviceID 服务ID
     */
    public void setServiceId(byte[] serviceID) {
        this.serviceId = ArrayUtils.clone(serviceID);
    }

    /**
     * 获取根服务ID
     *
     * @return 根服务ID
     */
    public byte[] getRootServiceID() {
        return ArrayUtils.clone(this.rootServiceID);
    }

    /**
     * 设置根服务ID
     *
     * @param rootServiceID 根服务ID
     */
    public void setRootServiceID(byte[] rootServiceID) {
        this.rootServiceID = ArrayUtils.clone(rootServiceID);
    }

    /**
     * 获取工作计划树节点ID
     *
     * @return 工作计划树节点ID
     */
    public byte[] getNodeId() {
        return ArrayUtils.clone(this.nodeId);
    }

    /**
     * 设置工作计划树节点ID
     *
     * @param nodeId 工作计划树节点ID
     */
    public void setNodeId(byte[] nodeId) {
        this.nodeId = ArrayUtils.clone(nodeId);
    }

    /**
     * 获取ImplID
     *
     * @return ImplID
     */
    public byte[] getImplID() {
        return ArrayUtils.clone(this.implID);
    }

    /**
     * 设置ImplID
     *
     * @param implID 草案ID
     */
    public void setImplID(byte[] implID) {
        this.implID = ArrayUtils.clone(implID);
    }

    /**
     * 获取节点唯一标识，计算值
     *
     * @return 节点唯一标识，计算值
     */
    public String getNodeUniqueId() {
        return this.nodeUniqueId;
    }

    /**
     * 设置节点唯一标识，计算值
     *
     * @param nodeUniqueId 节点唯一标识，计算值
     */
    public void setNodeUniqueId(String nodeUniqueId) {
        this.nodeUniqueId = nodeUniqueId;
    }

    /**
     * 更新时间
     *
     * @return 更新时间
     */
    public Long getUpdateTime() {
        // Null until set. Unboxing it to long without a check throws NullPointerException.
        return this.updateTime;
    }

    /**
     * 设置更新时间
     *
     * @param updateTime 更新时间
     */
    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
