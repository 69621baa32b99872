/*
 * Mutable node-type model that NodeTypeParser fills through its setters. Name, package,
 * description, metadata and derived_from are set through setters inherited from EntityTypeImpl.
 * The three schema fields each hold an object-type SchemaNode built by PropertiesDefinitionParser,
 * or null when that section is absent.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.CapabilityDefinition;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.RequirementDefinition;
import com.huawei.dsoe.metamodel.SchemaNode;

import java.util.Map;

class NodeTypeImpl extends EntityTypeImpl implements NodeType {

    private SchemaNode properties;
    private SchemaNode inputs;
    private SchemaNode attributes;
    /**
     * Requirements are collected into a map through ListOfMapParser.parseMap; capabilities come
     * from a MapParser.
     */
    private Map<String, RequirementDefinition> requirements;
    private Map<String, CapabilityDefinition> capabilities;
    // not parsed by parser
    private NodeType derivedFromObject;

    @Override
    public NodeType getDerivedFromObject() {
        return derivedFromObject;
    }


    @Override
    public SchemaNode getProperties() {
        return properties;
    }

    @Override
    public SchemaNode getInputs() {
        return inputs;
    }

    public SchemaNode getAttributes() {
        return attributes;
    }

    public Map<String, RequirementDefinition> getRequirements() {
        return requirements;
    }


    public Map<String, CapabilityDefinition> getCapabilities() {
        return capabilities;
    }

    public void setProperties(SchemaNode properties) {
        this.properties = properties;
    }

    public void setInputs(SchemaNode inputs) {
        this.inputs = inputs;
    }

    public void setAttributes(SchemaNode attributes) {
        this.attributes = attributes;
    }

    public void setRequirements(Map<String, RequirementDefinition> requirements) {
        this.requirements = requirements;
    }

    public void setCapabilities(Map<String, CapabilityDefinition> capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * Must be linked by a caller; until then getDerivedFromObject returns null even when
     * derived_from names a type.
     */
    public void setDerivedFromObject(NodeType derivedFromObject) {
        this.derivedFromObject = derivedFromObject;
    }

}
