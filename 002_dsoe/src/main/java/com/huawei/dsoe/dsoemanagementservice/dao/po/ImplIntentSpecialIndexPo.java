package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

/**
 * 草案业务意图特殊字段索引数据
 *
 */
public class ImplIntentSpecialIndexPo implements Serializable {
    /**
     * Keep this value fixed, or stored instances will no longer deserialize.
     */
    private static final long serialVersionUID = -2373852911901069031L;

    // 业务意图索引表名称
    private String specialIndexTable;

    /**
     * 业务意图关键索引字段名称
     */
    private String intentIndexFieldName;

    /**
     * 业务意图的json path
     */
    private String jsonPath;

    /**
     * 返回业务意图索引表名称
     *
     * @return specialIndexTable
     */
    public String getSpecialIndexTable() {
        // All fields are immutable Strings, so they are returned and stored without copying,
        // unlike the byte array fields in the sibling classes. Each one is null until set.
        return this.specialIndexTable;
    }

    /**
     * 返回业务意图关键索引字段名称
     *
     * @return intentIndexFieldName
     */
    public String getIntentIndexFieldName() {
        return this.intentIndexFieldName;
    }

    /**
     * 返回节点的json path
     *
     * @return jsonPath
     */
    public String getJsonPath() {
        return this.jsonPath;
    }

    /**
     * 设置节点的SpecialIndexTable
     *
     * @param specialIndexTable SpecialIndexTable
     */
    public void setSpecialIndexTable(String specialIndexTable) {
        this.specialIndexTable = specialIndexTable;
    }

    /**
     * 设置字段名称
     *
     * @param intentIndexFieldName 字段名称
     */
    public void setIntentIndexFieldName(String intentIndexFieldName) {
        this.intentIndexFieldName = intentIndexFieldName;
    }

    /**
     * 设置节点的json path
     *
     * @param jsonPath 节点的json path
     */
    public void setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
    }
}
