/*
 * Describes one vertex of a service graph: binary root and impl ids, a binary path id, a value
 * type byte, and serialized vertex properties. Every byte-array field is copied with
 * ArrayUtils.clone on both set and get, so instances never share arrays with callers, and an array
 * that was never set reads back as null.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

public class ServiceVertexPo implements Serializable {
    private static final long serialVersionUID = 6440272436445352040L;

    /**
     * 第一构件id
     */
    private byte[] rootId;

    /**
     * 第二构件id
     */
    private byte[] implId;

    /**
     * 表示路径的字符串ID，根顶点该字段为""
     */
    private byte[] jsonPathId;

    /**
     * Stored and returned as given; nothing in this class interprets the value.
     */
    private byte valueType;
    /**
     * 顶点属性序列化字段
     */
    private byte[] properties;

    public ServiceVertexPo() {
    }

    public byte[] getRootId() {
        return ArrayUtils.clone(this.rootId);
    }

    public void setRootId(final byte[] rootId) {
        this.rootId = ArrayUtils.clone(rootId);
    }

    public byte[] getImplId() {
        return ArrayUtils.clone(this.implId);
    }

    public void setImplId(final byte[] implId) {
        this.implId = ArrayUtils.clone(implId);
    }

    public byte[] getJsonPathId() {
        return ArrayUtils.clone(this.jsonPathId);
    }

    public void setJsonPathId(final byte[] jsonPathId) {
        this.jsonPathId = ArrayUtils.clone(jsonPathId);
    }

    public byte[] getProperties() {
        return ArrayUtils.clone(this.properties);
    }

    public void setProperties(final byte[] properties) {
        this.properties = ArrayUtils.clone(properties);
    }

    public byte getValueType() {
        return valueType;
    }

    public void setValueType(byte valueType) {
        this.valueType = valueType;
    }
}
