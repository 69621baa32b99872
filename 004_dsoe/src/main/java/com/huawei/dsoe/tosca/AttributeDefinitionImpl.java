package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.AttributeDefinition;
import com.huawei.dsoe.metamodel.JsonPlusFunctionTpl;

/**
 * Parsed attribute definition of a capability or relationship type, filled by
 * AttributeDefinitionParser. value is the parsed "value" section, never null.
 */
class AttributeDefinitionImpl implements AttributeDefinition {

    private String type;
    private String description;
    private JsonPlusFunctionTpl value;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public JsonPlusFunctionTpl getValue() {
        return value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setValue(JsonPlusFunctionTpl value) {
        this.value = value;
    }
}
