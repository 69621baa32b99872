/*
 * Holds one edit request for processSingleNode: which part of a node to change, the JSON path, and
 * the key and value to apply.
 */
package com.huawei.dsoe.dataapi.helper;

/**
 * @<p> NodeUpgradeParam<p/>
 */
public class NodeUpgradeParam {

    /**
     * True targets a node's properties, and false targets its attributes.
     */
    private boolean isProp;

    private String jsonPath;

    /**
     * Read only by the PUT operation, while value is used by both ADD and PUT.
     */
    private String key;

    private Object value;

    public boolean isProp() {
        return isProp;
    }

    public String getJsonPath() {
        return jsonPath;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public void setProp(boolean isProp) {
        this.isProp = isProp;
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

    public NodeUpgradeParam(boolean isProp, String jsonPath, String key, Object value) {

        this.isProp = isProp;
        this.jsonPath = jsonPath;
        this.key = key;
        this.value = value;
    }
}
