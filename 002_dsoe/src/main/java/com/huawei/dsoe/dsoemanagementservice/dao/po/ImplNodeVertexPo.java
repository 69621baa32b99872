/*
 * Holds one row of a graph-database vertex table: a root id, a json-path id, an encoded properties
 * blob and a one-byte value type. Every byte array is copied through ArrayUtils.clone on the way
 * in and on the way out, so callers never share the stored arrays, and a null stays null.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 图数据库表实体对象
 *
 */
public class ImplNodeVertexPo {

    // 根id
    private byte[] rootId;

    // json_path_id
    private byte[] jsonPathId;

    // 当前节点的属性值类型
    private byte valueType;

    // 编码的属性签名和属性名称
    private byte[] properties;

    public byte[] getRootId() {
        return ArrayUtils.clone(this.rootId);

    }

    public void setRootId(byte[] rootId) {
        this.rootId = ArrayUtils.clone(rootId);
    }

    public byte[] getJsonPathId() {
        return ArrayUtils.clone(this.jsonPathId);
    }

    public void setJsonPathId(byte[] jsonPathId) {
        this.jsonPathId = ArrayUtils.clone(jsonPathId);
    }

    public byte[] getProperties() {
        return ArrayUtils.clone(this.properties);
    }

    public void setProperties(byte[] properties) {
        this.properties = ArrayUtils.clone(properties);
    }

    /**
     * valueType is a primitive byte, so it reads 0 until a setter has written it.
     */
    public byte getValueType() {
        return valueType;
    }

    public void setValueType(byte valueType) {
        this.valueType = valueType;
    }
}
