/*
 * Mutable record of one requirement's resolved assignment: target node ids, capability,
 * relationship type, whether it maps to the parent, and an optional primary-key filter.
 * RequirementAssignBuilder fills it.
 */
package com.huawei.dsoe.drafting;

import java.util.ArrayList;
import java.util.List;

class RequirementAssign {
    private String requirementName;
    
    // ids of the target nodes
    private final List<String> targetNodes = new ArrayList<>();
    private String capabilityName;

    private String relationshipType;
    /**
     * True when the target is the parent, either through the PARENT keyword or through a function
     * returning the parent id.
     */
    private boolean mapping;
    /**
     * Null means no filter; it is set only when a node_filter primary_key evaluates to a list.
     */
    private List<?> filterPrimaryKey;

    RequirementAssign() {
    }

    String getRequirementName() {
        return requirementName;
    }

    void setRequirementName(String name) {
        this.requirementName = name;
    }

    void addTargetNode(String nodeId) {
        this.targetNodes.add(nodeId);
    }
    
    List<String> getTargetNodes() {
        return targetNodes;
    }

    String getCapabilityName() {
        return capabilityName;
    }

    void setCapabilityName(String name) {
        this.capabilityName = name;
    }

    String getRelationshipType() {
        return relationshipType;
    }

    void setRelationshipType(String typeName) {
        this.relationshipType = typeName;
    }

    boolean isMapping() {
        return mapping;
    }

    void setMapping(boolean mapping) {
        this.mapping = mapping;
    }

    public List<?> getFilterPrimaryKey() {
        return filterPrimaryKey;
    }

    public void setFilterPrimaryKey(List<?> filterPrimaryKey) {
        this.filterPrimaryKey = filterPrimaryKey;
    }

}
