package com.huawei.dsoe.respkg.model;

import java.util.Map;

/**
 * 响应映射出的节点实例：由action响应模板的rspToNodes生成，保存节点的属性和特性
 */
public class RspNodeInstance {
    /**
     * Key of the node in the response map; null when the response maps to a single node.
     */
    private String outerKey;

    private Map<String, Object> properties;

    private Map<String, Object> attributes;

    public String getOuterKey() {
        return outerKey;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setOuterKey(String outerKey) {
        this.outerKey = outerKey;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }
}
