/*
 * Carries a request to sync an execution progress: the property configuration JSON, an
 * Implementation object, a node type, customized parameters and the implID. Unlike ServiceReqPara,
 * these fields have no size or pattern limits; the only check is @Valid, which makes validation
 * also check the nested Implementation. Every field starts as null, and Jackson binds the fields
 * directly while ignoring unknown keys.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.huawei.netmatrix.unicbb.util.json.CustomFieldValueDeserialize;

import javax.validation.Valid;

/**
 * 执行进度同步请求
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class SyncDraftingRequest {

    //属性对象的配置项的序列化JSON串
    @JsonProperty("properties")@JsonDeserialize(using = CustomFieldValueDeserialize.class)
    @Valid
    private JsonNode properties = null;

    //执行进度含网元关联流程的处理对象
    @JsonProperty("implementation")
    @Valid
    private Implementation implementation = null;

    //网元类型
    @JsonProperty("nodeType")
    @Valid
    private String nodeType = null;

    //用于特殊的场景的定制化属性
    @JsonProperty("customizedParam")@JsonDeserialize(using = CustomFieldValueDeserialize.class)
    @Valid
    private JsonNode customizedParam = null;

    //执行进度ID
    @JsonProperty("implID")
    @Valid
    private String implID = null;


    /**
    * 属性对象的配置项的序列化JSON串
    **/
    @JsonProperty("properties")
    public JsonNode getProperties() {
        // Returns the node that was parsed with CustomFieldValueDeserialize, without copying it.
        return properties;
    }

    public void setProperties(JsonNode properties) {
        this.properties = properties;
    }

    /**
     * 执行进度含网元关联流程的处理对象
     **/
    @JsonProperty("implementation")
    public Implementation getImplementation() {
        // Because the field has @Valid, validating this request also checks the constraints
        // declared inside Implementation; a null implementation passes.
        return implementation;
    }

    public void setImplementation(Implementation implementation) {
        this.implementation = implementation;
    }

    /**
     * 网元类型
     **/
    @JsonProperty("nodeType")
    public String getNodeType() {
        // nodeType is free text with no length or format check here.
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    /**
     * 用于特殊的场景的定制化属性
     **/
    @JsonProperty("customizedParam")
    public JsonNode getCustomizedParam() {
        return customizedParam;
    }

    public void setCustomizedParam(JsonNode customizedParam) {
        // Stores the node as given; a null value is accepted.
        this.customizedParam = customizedParam;
    }

    /**
     * 执行进度ID
     **/
    @JsonProperty("implID")
    public String getImplID() {
        // implID has no UUID pattern check here, unlike the ID fields in ServiceReqPara, so any
        // string or null is kept.
        return implID;
    }

    public void setImplID(String implID) {
        this.implID = implID;
    }
}
