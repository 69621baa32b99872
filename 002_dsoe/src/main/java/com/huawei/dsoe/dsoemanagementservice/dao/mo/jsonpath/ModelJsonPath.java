/*
 * Flat record of one model JSON path: node type, path, id, index type, domain, special index table
 * and field, index mode and statistics flag. Every setter returns this so calls can be chained,
 * for example new ModelJsonPath().setJsonPath("/a").setIndexType(2). Unlike JsonPathInfo, the
 * index type and mode are ints rather than bytes.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

/**
 * 模型jsonPath.
 *
 */
public class ModelJsonPath {
    private String nodeType;

    private String jsonPath;

    private String jsonPathId;

    private int indexType;

    private String domain;

    private String specialIndexTable;

    private String specialIndexFieldName;

    private int indexMode;

    private boolean statisticsField;

    /**
     * Setters return the same instance rather than a copy, so a chain changes one object.
     */
    public ModelJsonPath setNodeType(String nodeType) {
        this.nodeType = nodeType;
        return this;
    }

    public ModelJsonPath setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
        return this;
    }

    public ModelJsonPath setJsonPathId(String jsonPathId) {
        this.jsonPathId = jsonPathId;
        return this;
    }

    public ModelJsonPath setIndexType(int indexType) {
        this.indexType = indexType;
        return this;
    }

    public ModelJsonPath setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public ModelJsonPath setSpecialIndexTable(String specialIndexTable) {
        this.specialIndexTable = specialIndexTable;
        return this;
    }

    public ModelJsonPath setSpecialIndexFieldName(String specialIndexFieldName) {
        this.specialIndexFieldName = specialIndexFieldName;
        return this;
    }

    public ModelJsonPath setIndexMode(int indexMode) {
        this.indexMode = indexMode;
        return this;
    }

    public ModelJsonPath setStatisticsField(boolean statisticsField) {
        this.statisticsField = statisticsField;
        return this;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getJsonPath() {
        return jsonPath;
    }

    public String getJsonPathId() {
        return jsonPathId;
    }

    public int getIndexType() {
        return indexType;
    }

    public String getDomain() {
        return domain;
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

    public boolean isStatisticsField() {
        return statisticsField;
    }
}
