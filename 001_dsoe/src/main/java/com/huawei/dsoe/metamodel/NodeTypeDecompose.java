/*
 * Decomposition of a node type within a package: attribute and data-provider maps, node and
 * relationship templates by name, capability mappings and policies.
 */
package com.huawei.dsoe.metamodel;

import java.util.List;
import java.util.Map;

public interface NodeTypeDecompose {

    String getPackageName();

    String getName();

    JsonPlusFunctionMap getAttributes();

    JsonPlusFunctionMap getDataProvider();

    Map<String, NodeTemplate> getNodeTemplates();

    Map<String, RelationshipTemplate> getRelationshipTemplates();

    List<RequirementAssignment> getCapabilityMapping();

    List<PolicyTemplate> getPolicies();
}
