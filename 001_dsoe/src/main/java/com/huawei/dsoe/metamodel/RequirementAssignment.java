/*
 * Requirement assignment naming a capability, node and relationship, with a node function template
 * and a node filter.
 */
package com.huawei.dsoe.metamodel;

public interface RequirementAssignment {

    String getName();

    String getCapability();

    String getNode();

    JsonPlusFunctionTpl getNodeFunction();

    String getRelationship();

    NodeFilter getNodeFilter();
}
