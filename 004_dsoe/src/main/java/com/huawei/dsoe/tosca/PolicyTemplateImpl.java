/*
 * Holds one policy template as read from the template file. Plain setters fill it during parsing,
 * and the PolicyTemplate getters hand the same values back unchanged, with no defaults and no
 * copying.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.JsonPlusFunctionTpl;
import com.huawei.dsoe.metamodel.PolicyTemplate;

import java.util.List;
import java.util.Map;

/**
 * Parsed policy template, filled by PolicyTemplateParser. targets holds the target names as
 * written in the template.
 */
class PolicyTemplateImpl implements PolicyTemplate {

    private String name;
    private String type;
    private String description;
    private List<String> targets;
    private JsonPlusFunctionTpl properties;
    private Map<String, String> metadata;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<String> getTargets() {
        // Returns the stored list itself, so a caller that changes it changes the template.
        return targets;
    }

    @Override
    public JsonPlusFunctionTpl getProperties() {
        return properties;
    }

    @Override
    public Map<String, String> getMetadata() {
        // Unlike EntityTypeImpl.getMetadata, this puts no empty map in place of null, so a
        // template whose metadata was never set returns null.
        return metadata;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTargets(List<String> targets) {
        this.targets = targets;
    }

    public void setProperties(JsonPlusFunctionTpl properties) {
        this.properties = properties;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }
}
