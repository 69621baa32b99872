/*
 * Entity type for relationships, adding a property schema, named attributes and valid target
 * types.
 */
package com.huawei.dsoe.metamodel;

import java.util.List;
import java.util.Map;

public interface RelationshipType extends EntityType {

    SchemaNode getProperties();

    Map<String, AttributeDefinition> getAttributes();

    List<String> getValidTargetTypes();
}
