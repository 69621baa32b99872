/*
 * Plain mutable holder for one model record, with no checks on any value. It carries a service
 * type and its version, a node type, a schema string, a category, the name of the table for
 * special fields, an integer model type and a related-intent value, each read and written through
 * a getter and setter pair.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

public class ModelPo implements Serializable {
    /**
     * The fixed serialVersionUID lets serialized instances be read back after compatible edits;
     * changing it, or a field's type, makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 7313124573380958178L;

    /**
     * 服务类型
     */
    private String serviceType;

    /**
     * 版本
     */
    private String serviceTypeVersion;

    /**
     * 节点类型
     */
    private String nodeType;

    /**
     * 特征串
     */
    private String jsonPathSchema;

    /**
     * 模型分类
     */
    private String category;

    /**
     * 特殊字段的表名
     */
    private String specialIndexTable;

    /**
     * 模型类型
     */
    private int modelType;

    /**
     * 相关意图
     */
    private String relatedIntentIndex;

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceTypeVersion() {
        return serviceTypeVersion;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getJsonPathSchema() {
        return jsonPathSchema;
    }

    public String getCategory() {
        return category;
    }

    public String getSpecialIndexTable() {
        return specialIndexTable;
    }

    /**
     * modelType is a primitive int, so a record never set reads as 0 rather than null, unlike the
     * String fields here.
     */
    public int getModelType() {
        return modelType;
    }

    public String getRelatedIntentIndex() {
        return relatedIntentIndex;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setServiceTypeVersion(String serviceTypeVersion) {
        this.serviceTypeVersion = serviceTypeVersion;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setJsonPathSchema(String jsonPathSchema) {
        this.jsonPathSchema = jsonPathSchema;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSpecialIndexTable(String specialIndexTable) {
        this.specialIndexTable = specialIndexTable;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public void setRelatedIntentIndex(String relatedIntentIndex) {
        this.relatedIntentIndex = relatedIntentIndex;
    }
}
