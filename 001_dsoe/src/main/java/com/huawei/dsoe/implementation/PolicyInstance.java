package com.huawei.dsoe.implementation;

import java.util.Map;

/**
 * One policy of a policy template applied to one target node while drafting: the package that
 * defines the policy, its type and name as in the template, the template's metadata and the
 * properties evaluated for the target node.
 */
public class PolicyInstance {
    private String packageName;

    private String type;

    private String name;

    private Map<String, String> metadata;

    private Object properties;

    public String getPackageName() {
        return packageName;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public Object getProperties() {
        return properties;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public void setProperties(Object properties) {
        this.properties = properties;
    }
}
