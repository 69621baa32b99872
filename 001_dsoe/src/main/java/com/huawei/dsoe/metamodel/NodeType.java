/*
 * Node entity type: property, input and attribute schemas, named requirements and capabilities,
 * and the resolved parent type.
 */
package com.huawei.dsoe.metamodel;

import java.util.Map;

public interface NodeType extends EntityType {

    SchemaNode getProperties();

    SchemaNode getInputs();

    SchemaNode getAttributes();

    Map<String, RequirementDefinition> getRequirements();

    Map<String, CapabilityDefinition> getCapabilities();

    NodeType getDerivedFromObject();
}
