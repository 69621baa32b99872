/*
 * Entity type for capabilities, adding a property schema, named attributes and valid source types.
 */
package com.huawei.dsoe.metamodel;

import java.util.List;
import java.util.Map;

public interface CapabilityType extends EntityType {

    SchemaNode getProperties();

    Map<String, AttributeDefinition> getAttributes();

    List<String> getValidSourceTypes();
}
