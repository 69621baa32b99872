/*
 * Describes one tag-index entry: the root, root service, json-path template and node it belongs
 * to, the node's unique-id string, the indexed value and a one-byte draft state. The four
 * byte-array ids are cloned on each get and set, so the stored arrays can't be changed from
 * outside. The value, by contrast, is kept as the same Object reference that was passed in.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

/**
 * <p>
 * 标签索引PO
 * </p>
 *
 */
public class IndexPO implements Serializable {

    private static final long serialVersionUID = 7865356430222160385L;

    // 根id
    private byte[] rootId;

    /**
     * 根服务ID
     */
    private byte[] rootServiceID;

    // 模板id
    private byte[] jsonPathId;

    /**
     * NodeUniqueID
     */
    private String nodeUniqueId;

    /**
     * 节点ID
     */
    private byte[] nodeId;

    // 值
    private Object value;

    // 草案状态
    private byte implState;

    /**
     * 返回根id
     *
     * @return rootId
     */
    public byte[] getRootId() {
        // Returns a copy, or null when no root id has been set.
        return ArrayUtils.clone(this.rootId);
    }

    /**
     * 设置根id
     *
     * @param rootId 根id
     */
    public void setRootId(byte[] rootId) {
        this.rootId = ArrayUtils.clone(rootId);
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

    /**
     * 返回jsonPathID
     *
     * @return jsonPathID
     */
    public byte[] getJsonPathId() {
        return ArrayUtils.clone(this.jsonPathId);
    }

    /**
     * 设置JsonPathID
     *
     * @param jsonPathId JsonPathID
     */
    public void setJsonPathId(byte[] jsonPathId) {
        this.jsonPathId = ArrayUtils.clone(jsonPathId);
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
     * 返回值
     *
     * @return 值
     */
    public Object getValue() {
        return this.value;
    }

    /**
     * 设置值
     *
     * @param value 值
     */
    public void setValue(Object value) {
        // The value is not copied, so a mutable object passed here can still be changed by the
        // caller afterwards.
        this.value = value;
    }

    /**
     * implState is a primitive byte, so an entry whose state was never set reports 0.
     */
    public byte getImplState() {
        return implState;
    }

    public void setImplState(byte implState) {
        this.implState = implState;
    }
}
