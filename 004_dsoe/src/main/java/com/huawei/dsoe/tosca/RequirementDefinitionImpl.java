/*
 * Holds one parsed requirement definition of a type: its name, required capability, node,
 * relationship and the allowed occurrence range. RequirementDefinitionParser fills it through the
 * setters and overwrites the bounds only when an occurrences range parses.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.RequirementDefinition;

class RequirementDefinitionImpl implements RequirementDefinition {
    private String name;
    private String capability;
    private String node;
    private String relationship;
    /**
     * Both bounds start at 1, so a definition without a usable occurrences section means exactly
     * one occurrence (1..1); a parsed range such as [0, 5] replaces both.
     */
    private int minOccurrence = 1;
    private int maxOccurrence = 1;

    @Override
    public String getName() {
        return name;
    }
    @Override
    public String getCapability() {
        return capability;
    }
    @Override
    public String getNode() {
        return node;
    }

    @Override
    public String getRelationship() {
        return relationship;
    }

    @Override
    public int getMinOccurrence() {
        return minOccurrence;
    }

    @Override
    public int getMaxOccurrence() {
        return maxOccurrence;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setCapability(String capability) {
        this.capability = capability;
    }
    public void setNode(String node) {
        this.node = node;
    }
    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }
    public void setMinOccurrence(int minOccurrence) {
        this.minOccurrence = minOccurrence;
    }
    public void setMaxOccurrence(int maxOccurrence) {
        this.maxOccurrence = maxOccurrence;
    }
}
