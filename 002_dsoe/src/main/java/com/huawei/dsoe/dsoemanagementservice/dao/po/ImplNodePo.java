package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 草案节点数据库实体对象
 *
 */
public class ImplNodePo implements Serializable {
    /**
     * Keep this value fixed, and keep the literal in getSerialVersionUID below equal to it.
     */
    private static final long serialVersionUID = 6237121099126340337L;

    /**
     * 工作计划ID
     */
    private byte[] implId;

    /**
     * 服务ID
     */
    private byte[] serviceId;

    /**
     * 根服务ID
     */
    private byte[] rootServiceID;

    /**
     * 工作计划中的节点ID
     */
    private byte[] nodeId;

    /**
     * 节点信息
     */
    private byte[] nodeInfo;

    /**
     * 节点类型
     */
    private String nodeType;

    /**
     * 节点类型+节点特征值的md5
     */
    private String nodeUniqueId;

    /**
     * 最小的IncImplid
     */
    private Long minIncImplID;

    /**
     * 最大的IncImplid
     */
    private Long maxIncImplID;

    /**
     * 更新时间
     */
    private Long updateTime;

    /**
     * 获取工作计划ID
     *
     * @return id
     */
    public byte[] getImplId() {
        // Returns a copy of the stored array, or null when none is set. Every byte array accessor
        // in this class copies the same way, so callers never share state with the instance.
        return ArrayUtils.clone(this.implId);
    }

    /**
     * 设置草案ID
     *
     * @param implId 草案ID
     */
    public void setImplId(byte[] implId) {
        this.implId = ArrayUtils.clone(implId);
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
     * @param serviceId 服务ID
     */
    public void setServiceId(byte[] serviceId) {
        this.serviceId = ArrayUtils.clone(serviceId);
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * 获取工作计划中的节点ID
     *
     * @return 工作计划中的节点ID
     */
    public byte[] getNodeId() {
        return ArrayUtils.clone(this.nodeId);
    }

    /**
     * 设置工作计划节点ID
     *
     * @param id 工作计划节点ID
     */
    public void setNodeId(byte[] id) {
        this.nodeId = ArrayUtils.clone(id);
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
     * 获取节点信息
     *
     * @return 节点信息
     */
    public byte[] getNodeInfo() {
        return ArrayUtils.clone(this.nodeInfo);
    }

    /**
     * 设置节点信息
     *
     * @param nodeInfo 节点信息
     */
    public void setNodeInfo(byte[] nodeInfo) {
        this.nodeInfo = ArrayUtils.clone(nodeInfo);
    }

    /**
     * 获取节点类型
     *
     * @return 节点类型
     */
    public String getNodeType() {
        return this.nodeType;
    }

    /**
     * 设置节点类型
     *
     * @param nodeType 节点类型
     */
    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    /**
     * 获取节点类型+节点特征值的md5
     *
     * @return 节点类型+节点特征值的md5
     */
    public String getNodeUniqueId() {
        return this.nodeUniqueId;
    }

    /**
     * 设置节点类型+节点特征值的md5
     *
     * @param nodeUniqueId 节点类型+节点特征值的md5
     */
    public void setNodeUniqueId(String nodeUniqueId) {
        this.nodeUniqueId = nodeUniqueId;
    }

    /**
     * 获取最小的IncImplID
     *
     * @return minIncImplID
     */
    public Long getMinIncImplID() {
        // Null until set. Nothing here keeps it at or below maxIncImplID, so callers comparing the
        // two must handle null and must not assume the two are in order.
        return this.minIncImplID;
    }

    /**
     * 设置最小的IncImplID
     *
     * @param minIncImplID 最小的IncImplID
     */
    public void setMinIncImplID(Long minIncImplID) {
        this.minIncImplID = minIncImplID;
    }

    /**
     * 获取最大的IncImplID
     *
     * @return maxIncImplID
     */
    public Long getMaxIncImplID() {
        return this.maxIncImplID;
    }

    /**
     * 设置最大的IncImplID
     *
     * @param maxIncImplID 最大的IncImplID
     */
    public void setMaxIncImplID(Long maxIncImplID) {
        // Stored as given, with no check against minIncImplID.
        this.maxIncImplID = maxIncImplID;
    }

    /**
     * 获取更新时间
     *
     * @return updateTime
     */
    public Long getUpdateTime() {
        // Null until set. Unboxing it without a check throws NullPointerException.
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
