/*
 * Carries the special-field index data of one draft node: byte-array ids for the root, service,
 * root service and node, the node's unique-id string, an index time, and two lists holding special
 * field names and their values. Every byte array is copied on each get and set. The two lists are
 * handed out and stored by reference, so callers can fill them in place.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 草案特殊字段索引数据
 *
 */
public class ImplSpecialIndexPo implements Serializable {
    private static final long serialVersionUID = -2373852911901069030L;

    // 根id
    private byte[] rootId;

    // 服务ID
    private byte[] serviceId;

    /**
     * 根服务ID
     */
    private byte[] rootServiceID;

    // 节点唯一值
    private String nodeUniqueId;

    /**
     * 工作计划中的节点ID
     */
    private byte[] nodeId;

    // 索引时间
    private long updateTime;

    // 特殊字段名称
    private List<String> fieldNameList = Lists.newArrayList();

    // 特殊字段对应的值
    private List<Object> valueList = Lists.newArrayList();

    /**
     * Returns a fresh copy, or null when no root id has been set; edits to the result never reach
     * this object.
     */
    public byte[] getRootId() {
        return ArrayUtils.clone(this.rootId);
    }

    public void setRootId(byte[] rootId) {
        this.rootId = ArrayUtils.clone(rootId);
    }

    public byte[] getServiceId() {
        return ArrayUtils.clone(this.serviceId);
    }

    public void setServiceId(byte[] serviceId) {
        this.serviceId = ArrayUtils.clone(serviceId);
    }

    /**
     * 返回根服务ID
     *
     * @return 返回根服务ID
     */
    public byte[] getRootServiceID() {

        return ArrayUtils.clone(this.rootServiceID);
    }

    /**
     * 设置rootServiceID
     *
     * @param rootServiceID ServiceID
     */
    public void setRootServiceID(byte[] rootServiceID) {
        this.rootServiceID = ArrayUtils.clone(rootServiceID);
    }

    public byte[] getNodeId() {
        return ArrayUtils.clone(this.nodeId);

    }

    public void setNodeId(byte[] nodeId) {
        this.nodeId = ArrayUtils.clone(nodeId);
    }

    public String getNodeUniqueId() {
        return nodeUniqueId;
    }

    public void setNodeUniqueId(String nodeUniqueId) {
        this.nodeUniqueId = nodeUniqueId;
    }

    /**
     * updateTime is a primitive long, so an object whose time was never set reports 0, not null.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Returns the live list, not a copy, so adding names to it changes this object. It starts as
     * an empty ArrayList and stays non-null unless a setter passes null.
     */
    public List<String> getFieldNameList() {
        return fieldNameList;
    }

    /**
     * Stores the caller's list itself, so later changes made by the caller show up here too.
     */
    public void setFieldNameList(List<String> fieldNameList) {
        this.fieldNameList = fieldNameList;
    }

    public List<Object> getValueList() {
        return valueList;
    }

    /**
     * Like the name list, the value list is kept by reference and is not copied.
     */
    public void setValueList(List<Object> valueList) {
        this.valueList = valueList;
    }
}
