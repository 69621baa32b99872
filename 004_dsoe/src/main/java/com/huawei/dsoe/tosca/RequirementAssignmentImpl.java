/*
 * Holds one parsed requirement assignment: the requirement name plus the capability, target node,
 * relationship, node filter and node function read from a template. RequirementAssignmentParser
 * creates it and fills it through the setters, and callers read it through the read-only
 * RequirementAssignment interface.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.JsonPlusFunctionTpl;
import com.huawei.dsoe.metamodel.NodeFilter;
import com.huawei.dsoe.metamodel.RequirementAssignment;

class RequirementAssignmentImpl implements RequirementAssignment {
    private String name;
    private String capability;
    private String node;
    private String relationship;
    private NodeFilter nodeFilter;
    /**
     * Set when the node entry is not a plain string, in which case RequirementAssignmentParser
     * leaves node null, so that parser fills at most one of node and nodeFunction.
     */
    private JsonPlusFunctionTpl nodeFunction;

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
    public NodeFilter getNodeFilter() {
        return nodeFilter;
    }
    @Override
    public JsonPlusFunctionTpl getNodeFunction() {
        return nodeFunction;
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
    public void setNodeFilter(NodeFilter nodeFilter) {
        this.nodeFilter = nodeFilter;
    }
    public void setNodeFunction(JsonPlusFunctionTpl nodeFunction) {
        this.nodeFunction = nodeFunction;
    }

}
