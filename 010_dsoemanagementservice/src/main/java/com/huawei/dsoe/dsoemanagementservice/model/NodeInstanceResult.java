/*
 * Jackson-bound result of a node instance query, bound by field with unknown properties ignored.
 * The identifying values are plain strings. properties and attributes are held as JsonNode trees,
 * so their structure passes through without a fixed Java type. Nothing is validated, so any field
 * may be null.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * 子服务实现节点的查询结果：节点实例的内容，以及它所属的服务、根服务、节点ID和更新时间。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class NodeInstanceResult {
    // 所属服务ID
    @JsonProperty("serviceId")
    private String serviceId = null;

    // 根服务ID
    @JsonProperty("rootServiceId")
    private String rootServiceId = null;

    // 节点ID
    @JsonProperty("nodeId")
    private String nodeId = null;

    // 节点的服务包名（带版本）
    @JsonProperty("packageName")
    private String packageName = null;

    // 节点类型
    @JsonProperty("type")
    private String type = null;

    // 节点属性
    @JsonProperty("properties")
    private JsonNode properties = null;

    // 节点运行属性
    @JsonProperty("attributes")
    private JsonNode attributes = null;

    // 更新时间（毫秒）
    @JsonProperty("updateTime")
    private Long updateTime = null;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getRootServiceId() {
        return rootServiceId;
    }

    public void setRootServiceId(String rootServiceId) {
        this.rootServiceId = rootServiceId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * The package name includes the version, so two versions of one package give different values
     * here.
     */
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the stored JsonNode itself, not a copy, so changes the caller makes to the tree show
     * in this object.
     */
    public JsonNode getProperties() {
        return properties;
    }

    public void setProperties(JsonNode properties) {
        this.properties = properties;
    }

    /**
     * Attributes are also set and returned by reference, so editing the returned tree edits this
     * object's state.
     */
    public JsonNode getAttributes() {
        return attributes;
    }

    public void setAttributes(JsonNode attributes) {
        this.attributes = attributes;
    }

    /**
     * Milliseconds as a boxed Long; null when absent.
     */
    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
