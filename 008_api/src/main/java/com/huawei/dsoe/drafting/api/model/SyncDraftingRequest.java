/*
 * JSON-bound node object for synchronous drafting, nesting child requests through members. Jackson
 * ignores unknown input fields and detects fields directly, so serviceID, nickname and members are
 * read and written through their fields even though automatic getter and setter detection is off.
 * The remaining five fields are also bound through their explicitly annotated accessors under the
 * same names. The properties and customizedParam values are deserialized with
 * CustomFieldValueDeserialize.
 */
package com.huawei.dsoe.drafting.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.collect.Lists;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.netmatrix.unicbb.util.json.CustomFieldValueDeserialize;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Pattern;

import lombok.Getter;
import lombok.Setter;

/**
 * 同步驱动的节点对象，
 * 用于获取节点的驱动结果
 * */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class SyncDraftingRequest {

    @Valid
    @JsonProperty("properties")
    @JsonDeserialize(using = CustomFieldValueDeserialize.class)
    private JsonNode properties;

    @Valid
    @JsonProperty("implementation")
    private ServiceImplementation implementation;

    @Valid
    @JsonProperty("nodeType")
    private String nodeType;

    @Valid
    @JsonProperty("customizedParam")
    @JsonDeserialize(using = CustomFieldValueDeserialize.class)
    private JsonNode customizedParam;

    /**
     * When validated, a non-null implID must be five hyphen-separated hex groups of 8, 4, 4, 4 and
     * 12 characters, e.g. 123e4567-e89b-12d3-a456-426614174000; upper- or lower-case hex both
     * match.
     */
    @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
    @Valid
    @JsonProperty("implID")
    private String implID;

    @Setter
    @Getter
    private String serviceID;

    @Setter
    @Getter
    private String nickname;

    /**
     * The list starts empty, so a payload without members yields an empty list.
     */
    @Setter
    @Getter
    private List<SyncDraftingRequest> members = Lists.newArrayList();


    @JsonProperty("customizedParam")
    public JsonNode getCustomizedParam() {
        return this.customizedParam;
    }


    @JsonProperty("properties")
    public JsonNode getProperties() {
        return this.properties;
    }

    @JsonProperty("implementation")
    public ServiceImplementation getImplementation() {
        return this.implementation;
    }

    @JsonProperty("nodeType")
    public String getNodeType() {
        return this.nodeType;
    }

    @JsonProperty("implID")
    public String getImplID() {
        return this.implID;
    }

    @JsonProperty("properties")
    public void setProperties(JsonNode properties) {
        this.properties = properties;
    }

    @JsonProperty("implementation")
    public void setImplementation(ServiceImplementation implementation) {
        this.implementation = implementation;
    }

    @JsonProperty("nodeType")
    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    /**
     * 同步获取驱动结果时，用于传递的额外参数
     * */
    @JsonProperty("customizedParam")
    public void setCustomizedParam(JsonNode customizedParam) {
        this.customizedParam = customizedParam;
    }

    @JsonProperty("implID")
    public void setImplID(String implID) {
        this.implID = implID;
    }
}
