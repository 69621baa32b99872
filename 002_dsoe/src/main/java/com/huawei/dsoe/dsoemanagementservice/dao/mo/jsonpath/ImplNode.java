/*
 * Represents one stored node of an instance: ids linking it to the instance, its service and the
 * root service, a node type, raw byte content, a range of increment ids and an update time.
 * Identity rests on the instance id and node id alone, so equals, hashCode and any hash-based
 * collection treat two nodes with those ids as one, whatever their content. Node content is copied
 * on the way in and on the way out.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 实例节点实体类
 */
public class ImplNode
{
    /**
     * Seed and multiplier for HashCodeBuilder, which requires both to be odd and throws
     * IllegalArgumentException otherwise.
     */
    private static final int NUMBER_17 = 17;
    private static final int NUMBER_37 = 37;
    /**
     * 关联的实例id
     */
    private String implId;

    /**
     * 关联的服务id
     */
    private String serviceId;

    /**
     * 服务层次树上最高节点服务的ID
     */
    private String rootServiceID;

    /**
     * 关联的实例节点id
     */
    private String nodeId;

    /**
     * 节点唯一id
     */
    private String nodeUniqueId;

    /**
     * 节点类型
     */
    private String nodeType;

    /**
     * 节点内容
     */
    private byte[] nodeInfo;

    /**
     * 最小实例自增版本号
     */
    private Long minIncImplID = 0L;

    /**
     * 最大实例自增版本号
     */
    private Long maxIncImplID = 0L;

    /**
     * 节点更新时间
     */
    private Long updateTime;

    /**
     * 设置节点内容，null时置为空数组
     */
    public void setNodeInfo(byte[] nodeInfo)
    {
        // Null becomes an empty array, so after this setter has run the field is never null; a
        // non-null array is copied, so later writes by the caller do not reach this node.
        this.nodeInfo = Objects.isNull(nodeInfo) ? new byte[0] : Arrays.copyOf(nodeInfo, nodeInfo.length);
    }

    /**
     * 获取节点内容的副本
     */
    public byte[] getNodeInfo()
    {
        // Returns null only if setNodeInfo was never called; otherwise each call returns a fresh
        // copy.
        return Objects.isNull(this.nodeInfo) ? null : Arrays.copyOf(this.nodeInfo, this.nodeInfo.length);
    }

    /**
     * 按实例id和节点id判断是否相等
     */
    @Override
    public boolean equals(Object object)
    {
        if (this == object)
        {
            return true;
        }

        // instanceof also rejects null, so equals(null) is false.
        if (!(object instanceof ImplNode))
        {
            return false;
        }

        ImplNode implNode = (ImplNode) object;

        // Compares only implId and nodeId, null-safely; service ids, type, content, version range
        // and update time are ignored.
        return new EqualsBuilder().append(this.getImplId(), implNode.getImplId())
                .append(this.getNodeId(), implNode.getNodeId())
                .isEquals();
    }

    @Override
    public int hashCode()
    {
        int initialOddNumber = NUMBER_17;
        int multiplierOddNumber = NUMBER_37;
        // Hashes the same two fields as equals, so equal nodes hash alike; with both ids null the
        // result is 17 * 37 * 37 = 23273.
        return new HashCodeBuilder(initialOddNumber, multiplierOddNumber).append(this.getImplId())
                .append(this.getNodeId())
                .toHashCode();
    }

    @Override
    public String toString()
    {
        // Leaves out rootServiceID and the increment id range; nodeInfo goes through the copying
        // getter and prints as "null" or as the byte values.
        return "ImplNode(implId=" + this.getImplId() + ", "
                + "serviceId=" + this.getServiceId() + ", "
                + "nodeId=" + this.getNodeId() + ", "
                + "nodeUniqueId=" + this.getNodeUniqueId() + ", "
                + "nodeType=" + this.getNodeType() + ", "
                + "nodeInfo=" + Arrays.toString(this.getNodeInfo()) + ", "
                + "updateTime=" + this.getUpdateTime() + ")";
    }

    public String getImplId()
    {
        return implId;
    }

    public void setImplId(String implId)
    {
        this.implId = implId;
    }

    public String getServiceId()
    {
        return serviceId;
    }

    public void setServiceId(String serviceId)
    {
        this.serviceId = serviceId;
    }

    public String getRootServiceID() {
        return rootServiceID;
    }

    public void setRootServiceID(String rootServiceID) {
        this.rootServiceID = rootServiceID;
    }

    public String getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(String nodeId)
    {
        this.nodeId = nodeId;
    }

    public String getNodeUniqueId()
    {
        return nodeUniqueId;
    }

    public void setNodeUniqueId(String nodeUniqueId)
    {
        this.nodeUniqueId = nodeUniqueId;
    }

    public String getNodeType()
    {
        return nodeType;
    }

    public void setNodeType(String nodeType)
    {
        this.nodeType = nodeType;
    }

    public Long getMinIncImplID() {
        return minIncImplID;
    }

    public void setMinIncImplID(Long minIncImplID) {
        this.minIncImplID = minIncImplID;
    }

    public Long getMaxIncImplID() {
        return maxIncImplID;
    }

    public void setMaxIncImplID(Long maxIncImplID) {
        this.maxIncImplID = maxIncImplID;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
