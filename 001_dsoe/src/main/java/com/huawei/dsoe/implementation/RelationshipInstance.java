/*
 * Records one link between two nodes: a source node's named requirement and a target node's named
 * capability, with an optional relationship type. It is a plain bean, and the no-arg constructor
 * and setters let Jackson fill it. relationshipType is left out of JSON when null, while the other
 * four fields are always written.
 */
package com.huawei.dsoe.implementation;

import com.fasterxml.jackson.annotation.JsonInclude;

public class RelationshipInstance {
    private String sourceNodeId;

    private String requirementName;

    private String targetNodeId;

    private String capabilityName;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String relationshipType;

    public RelationshipInstance(){
    }

    /**
     * Takes the values in source, requirement, target, capability, type order and stores each as
     * given, null included.
     */
    public RelationshipInstance(String sourceNodeId, String requirementName,
                                String targetNodeId, String capabilityName, String relationshipType) {
        this.sourceNodeId = sourceNodeId;
        this.requirementName = requirementName;
        this.targetNodeId = targetNodeId;
        this.capabilityName = capabilityName;
        this.relationshipType = relationshipType;
    }

    public String getSourceNodeId() {
        return sourceNodeId;
    }

    public String getRequirementName() {
        return requirementName;
    }

    public String getTargetNodeId() {
        return targetNodeId;
    }

    public String getCapabilityName() {
        return capabilityName;
    }

    public String getRelationshipType() {
        return relationshipType;
    }

    public void setSourceNodeId(String sourceNodeId) {
        this.sourceNodeId = sourceNodeId;
    }

    public void setRequirementName(String requirementName) {
        this.requirementName = requirementName;
    }

    public void setTargetNodeId(String targetNodeId) {
        this.targetNodeId = targetNodeId;
    }

    public void setCapabilityName(String capabilityName) {
        this.capabilityName = capabilityName;
    }

    public void setRelationshipType(String relationshipType) {
        this.relationshipType = relationshipType;
    }
}
