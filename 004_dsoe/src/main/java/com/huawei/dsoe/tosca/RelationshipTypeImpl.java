/*
 * Mutable relationship-type model that RelationshipTypeParser fills through its setters. The
 * common entity fields are inherited from EntityTypeImpl.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.AttributeDefinition;
import com.huawei.dsoe.metamodel.RelationshipType;
import com.huawei.dsoe.metamodel.SchemaNode;

import java.util.List;
import java.util.Map;

public class RelationshipTypeImpl extends EntityTypeImpl implements RelationshipType {

    /**
     * An object-type SchemaNode from PropertiesDefinitionParser. attributes is a map of
     * AttributeDefinition from a MapParser, and validTargetTypes is the list of type names read by
     * StringParser.parseList.
     */
    private SchemaNode properties;
    private Map<String, AttributeDefinition> attributes;

    private List<String> validTargetTypes;

    public SchemaNode getProperties() {
        return properties;
    }

    public Map<String, AttributeDefinition> getAttributes() {
        return attributes;
    }

    public List<String> getValidTargetTypes() {
        return validTargetTypes;
    }

    public void setProperties(SchemaNode properties) {
        this.properties = properties;
    }

    public void setAttributes(Map<String, AttributeDefinition> attributes) {
        this.attributes = attributes;
    }

    public void setValidTargetTypes(List<String> validTargetTypes) {
        this.validTargetTypes = validTargetTypes;
    }
}
