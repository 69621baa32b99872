/*
 * Read-only capability declaration: name, type, description, property schema, named attributes,
 * valid source types and minimum and maximum occurrence.
 */
package com.huawei.dsoe.metamodel;

import java.util.List;
import java.util.Map;

public interface CapabilityDefinition {

    String getName();

    String getType();

    String getDescription();

    SchemaNode getProperties();

    Map<String, AttributeDefinition> getAttributes();

    List<String> getValidSourceTypes();

    int getMinOccurrence();

    int getMaxOccurrence();
}
