/*
 * Describes one tag-template row: the node type and json path it covers, its template id, index
 * type and mode, domain, unique-key setting, the special index table and field name, and a
 * one-byte fast-statistics mark. Only the template id is a byte array, and it is cloned on each
 * get and set. All other values are plain strings and numbers stored as given.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

/**
 * <p>
 * 标签表 PO
 * </p>
 *
 */
public class ModelJsonPathPo implements Serializable {

    private static final long serialVersionUID = 992024070941528742L;

    // 如adaptationPartRequest
    private String nodeType;

    // 如uuu,aaa，
    private String jsonPath;

    // 模板主键
    private byte[] jsonPathId;

    // 索引类型
    private int indexType;

    // 需要标签索引的model
    private String domain;

    // 计算方式
    private String uniqueKey;

    // 表名    如特殊索引的table_x_y，table_double_1
    private String specialIndexTable;

    // 字段名称，如特殊索引的spec_index_x_y，table_double_1
    private String specialIndexFieldName;

    //索引方式
    private int indexMode;

    //标记normal_index_* fast_index_* 关键标签索引字段值
    @JsonProperty("isFastStatistics")
    private byte fastStatistics;

    /**
     * Returns a copy, or null when no id is set, so edits to the result never reach this object.
     */
    public byte[] getJsonPathId() {
        return ArrayUtils.clone(this.jsonPathId);
    }

    public void setJsonPathId(byte[] jsonPathId) {
        this.jsonPathId = ArrayUtils.clone(jsonPathId);
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getJsonPath() {
        return jsonPath;
    }

    /**
     * indexType and indexMode are separate primitive ints, and each reads 0 until it is set.
     */
    public int getIndexType() {
        return indexType;
    }

    public String getDomain() {
        return domain;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public String getSpecialIndexTable() {
        return specialIndexTable;
    }

    public String getSpecialIndexFieldName() {
        return specialIndexFieldName;
    }

    public int getIndexMode() {
        return indexMode;
    }

    /**
     * Kept as a byte rather than a boolean; it reads 0 until set.
     */
    public byte getFastStatistics() {
        return fastStatistics;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    public void setIndexType(int indexType) {
        this.indexType = indexType;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public void setSpecialIndexTable(String specialIndexTable) {
        this.specialIndexTable = specialIndexTable;
    }

    public void setSpecialIndexFieldName(String specialIndexFieldName) {
        this.specialIndexFieldName = specialIndexFieldName;
    }

    public void setIndexMode(int indexMode) {
        this.indexMode = indexMode;
    }

    /**
     * JSON input carries this value under the name isFastStatistics, which this annotation and the
     * one on the field map onto this setter.
     */
    @JsonProperty("isFastStatistics")
    public void setFastStatistics(byte fastStatistics) {
        this.fastStatistics = fastStatistics;
    }
}
