/*
 * Describes one change to apply to JSON data: which node operation and JsonPath operation to
 * perform, the path, and a key and value. The operation types are stored as plain strings, which
 * NodeOperationType.fromValue and JsonPathOperationType.fromValue turn into enum constants.
 */
package com.huawei.dsoe.dataapi.model;

public class ApiUpgradeCommand {
    /**
     * Defaults to true for commands made with the no-argument constructor; the full constructor
     * overrides it.
     */
    private boolean isProperties = true;
    private String nodeOperationType;
    private String jsonPathOperationType;
    private String jsonPath;
    private String key;
    /**
     * Any object, including null, is accepted; nothing here checks it against the operation type.
     */
    private Object value;

    public boolean isProperties() {
        return this.isProperties;
    }

    public String getNodeOperationType() {
        return this.nodeOperationType;
    }

    public String getJsonPathOperationType() {
        return this.jsonPathOperationType;
    }

    public String getJsonPath() {
        return this.jsonPath;
    }

    public String getKey() {
        return this.key;
    }

    public Object getValue() {
        return this.value;
    }

    public void setProperties(boolean isProperties) {
        this.isProperties = isProperties;
    }

    public void setNodeOperationType(String nodeOperationType) {
        this.nodeOperationType = nodeOperationType;
    }

    public void setJsonPathOperationType(String jsonPathOperationType) {
        this.jsonPathOperationType = jsonPathOperationType;
    }

    public void setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public ApiUpgradeCommand() {
    }

    /**
     * Takes every field in one call, so isProperties must be given explicitly here.
     */
    public ApiUpgradeCommand(boolean isProperties, String nodeOperationType, String jsonPathOperationType, String jsonPath, String key, Object value) {
        this.isProperties = isProperties;
        this.nodeOperationType = nodeOperationType;
        this.jsonPathOperationType = jsonPathOperationType;
        this.jsonPath = jsonPath;
        this.key = key;
        this.value = value;
    }
}
