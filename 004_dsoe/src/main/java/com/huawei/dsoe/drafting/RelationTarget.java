/*
 * Holds the node id, capability name and relationship type of one relation target; all three are
 * set at construction and are only read afterwards.
 */
package com.huawei.dsoe.drafting;

class RelationTarget {
    private final String nodeId;
    private final String capabilityName;
    private final String relationshipType;

    RelationTarget(String nodeId, String capabilityName, String relationshipType) {
        this.nodeId = nodeId;
        this.capabilityName = capabilityName;
        this.relationshipType = relationshipType;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getCapabilityName() {
        return capabilityName;
    }

    public String getRelationshipType() {
        return relationshipType;
    }
}
