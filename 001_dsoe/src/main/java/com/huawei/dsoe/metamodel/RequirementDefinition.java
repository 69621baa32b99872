/*
 * Requirement declaration naming a capability, node and relationship, with minimum and maximum
 * occurrence counts.
 */
package com.huawei.dsoe.metamodel;

public interface RequirementDefinition {

    String getName();

    String getCapability();

    String getNode();

    String getRelationship();

    int getMinOccurrence();

    int getMaxOccurrence();
}
