/*
 * Holds one relationship template as read from the template file. Setters fill it during parsing,
 * and the RelationshipTemplate getters return each value as it was stored.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.JsonPlusFunctionTpl;
import com.huawei.dsoe.metamodel.RelationshipTemplate;

/**
 * Parsed relationship template, filled by RelationshipTemplateParser.
 */
class RelationshipTemplateImpl implements RelationshipTemplate {

    private String name;
    private String type;
    private String description;
    /**
     * Properties and attributes are kept as two separate parsed templates.
     */
    private JsonPlusFunctionTpl properties;
    private JsonPlusFunctionTpl attributes;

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
    public JsonPlusFunctionTpl getProperties() {
        // Returned as set, with no default in place of null, so a template whose properties were
        // never set returns null.
        return properties;
    }

    @Override
    public JsonPlusFunctionTpl getAttributes() {
        return attributes;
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

    public void setProperties(JsonPlusFunctionTpl properties) {
        this.properties = properties;
    }

    public void setAttributes(JsonPlusFunctionTpl attributes) {
        this.attributes = attributes;
    }
}
