/*
 * Carries the body of a deployment-publishing request as a Jackson-mapped bean. It holds free-form
 * JSON trees for the deployment properties and the customized parameters, a template object, a
 * node type and an implementation ID. Every field starts as null, and Jackson skips unknown
 * properties when reading. A partial request body therefore still deserializes, with the missing
 * parts left null.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 发布部署请求
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncDraftingRequest {

    /**
     * 部署参数
     */
    @JsonProperty("properties")
    private com.fasterxml.jackson.databind.JsonNode properties = null;

    /**
     * 部署模板
     */
    @JsonProperty("implementation")
    private Implementation implementation = null;

    /**
     * nodeType
     */
    @JsonProperty("nodeType")
    private String nodeType = null;

    /**
     * 自定义参数
     */
    @JsonProperty("customizedParam")
    private com.fasterxml.jackson.databind.JsonNode customizedParam = null;

    /**
     * implID
     */
    @JsonProperty("implID")
    private String implID = null;

    /**
     * 部署参数(properties)
     *
     * @return 部署参数(properties)
     */
    public com.fasterxml.jackson.databind.JsonNode getProperties() {
        // Returns the stored JsonNode itself, so edits made to a mutable node through the caller
        // show up in this request.
        return properties;
    }

    /**
     * 部署参数(properties)
     *
     * @param properties 部署参数(properties)
     */

    public void setProperties(com.fasterxml.jackson.databind.JsonNode properties) {
        // No shape is checked here; any node, or null, is kept as given.
        this.properties = properties;
    }

    /**
     * 部署模板(implementation)
     *
     * @return 部署模板(implementation)
     **/
    public Implementation getImplementation() {
        return implementation;
    }

    /**
     * 部署模板(implementation)
     *
     * @param implementation 部署模板(implementation)
     */
    public void setImplementation(Implementation implementation) {
        this.implementation = implementation;
    }

    /**
     * nodeType
     *
     * @return nodeType
     **/
    public String getNodeType() {
        // nodeType is a plain string with no validation in this bean.
        return nodeType;
    }

    /**
     * nodeType
     *
     * @param nodeType nodeType
     */
    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    /**
     * 自定义参数(customizedParam)
     *
     * @return 自定义参数(customizedParam)
     **/
    public com.fasterxml.jackson.databind.JsonNode getCustomizedParam() {
        // Like the deployment properties, this is a raw JSON tree with no fixed schema in this
        // class, so the caller decides its keys.
        return customizedParam;
    }

    /**
     * 自定义参数(customizedParam)
     *
     * @param customizedParam 自定义参数(customizedParam)
     */
    public void setCustomizedParam(com.fasterxml.jackson.databind.JsonNode customizedParam) {
        this.customizedParam = customizedParam;
    }

    /**
     * implID(implID)
     *
     * @return implID(implID)
     **/
    public String getImplID() {
        return implID;
    }

    /**
     * implID(implID)
     *
     * @param implID implID(implID)
     */
    public void setImplID(String implID) {
        this.implID = implID;
    }

}
