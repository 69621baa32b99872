/*
 * Builds the relationships between drafted nodes in three steps. First, each node's requirement
 * assignments and capability mappings are grouped into two maps, keyed by node id and then by
 * endpoint name. Then drafting(allNodes) resolves every endpoint with a depth-first walk that
 * follows chains of endpoints to their final target nodes. Finally getRelationshipInstances turns
 * the resolved endpoints into relationship instances. All gen calls must come before drafting, and
 * drafting must come before getRelationshipInstances. The last call only emits endpoints that no
 * other endpoint leads into, so an intermediate hop never produces a relationship of its own.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.implementation.RelationshipInstance;
import com.huawei.dsoe.metamodel.NodeTemplate;
import com.huawei.dsoe.metamodel.NodeTypeDecompose;
import com.huawei.dsoe.metamodel.RequirementAssignment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * service relation generator
 */
public class DrafterRelation {

    /**
     * node id -> requirement/capability name -> endpoint
     */
    private final Map<String, Map<String, EndpointValue>> reqByNode = new HashMap<>();

    /**
     * Same shape as reqByNode, but filled from decompose capability mappings; findTargetEndpoint
     * searches it for non-mapping assignments.
     */
    private final Map<String, Map<String, EndpointValue>> capByNode = new HashMap<>();


    /**
     * generate requirement assignments of the node template
     */
    public void genRequirementAssign(DrafterNode nodeIns) {
        // Nodes without a template or without requirements get no entry in reqByNode, so later
        // lookups of their requirement endpoints find nothing.
        NodeTemplate nodeTpl = nodeIns.getNodeTpl();
        if (nodeTpl == null || nodeTpl.getRequirements() == null) {
            return;
        }
        // Error reports for the assignments below are located under "requirements", each indexed
        // by its position.
        nodeIns.resetLocator("requirements");

        // Requirement assignments are resolved against the node's parent, while capability
        // mappings below pass the node itself as the parent.
        List<RequirementAssign> reqAss = requirementAssignment(nodeIns.getParentNode(), nodeIns,
                nodeTpl.getRequirements());
        addNodeInstance(nodeIns.getNodeId(), reqAss, false);
    }

    /**
     * Records the capability mappings of a decomposed node as endpoints in capByNode; with no
     * mappings the node gets no capability entry.
     */
    public void genCapabilityMapping(DrafterNode nodeIns, NodeTypeDecompose decompose) {
        if (decompose.getCapabilityMapping() == null) {
            return;
        }
        nodeIns.resetLocator("capability_mapping");
        List<RequirementAssign> reqAss = requirementAssignment(nodeIns, nodeIns, decompose.getCapabilityMapping());
        addNodeInstance(nodeIns.getNodeId(), reqAss, true);
    }

    List<RequirementAssign> requirementAssignment(DrafterNode parent, DrafterNode nodeIns,
                                                  List<RequirementAssignment> requirements) {
        List<RequirementAssign> relationList = new ArrayList<>(requirements.size());
        // Starts at -1 so that the first pushed locator index is 0 and matches the assignment's
        // list position.
        int idx = -1;
        for (RequirementAssignment reqAss : requirements) {
            ++idx;
            nodeIns.pushLocator(idx);
            // A null result drops the assignment without an error here; only non-null relations
            // are collected.
            RequirementAssign relation = RequirementAssignBuilder.makeAssign(parent, nodeIns, reqAss);
            if (relation != null) {
                relation.setRelationshipType(reqAss.getRelationship());
                relationList.add(relation);

                for (String targetNodeId : relation.getTargetNodes()) {
                    // A relation targeting its own node is reported as an error but still kept in
                    // the returned list.
                    if (nodeIns.getNodeId().equals(targetNodeId)) {
                        nodeIns.reportError(reqAss.getName(), "can't make relationship between same node");
                    }
                }
            }
            // Pops the index pushed above so the locator is balanced for the next assignment.
            nodeIns.popLocator();
        }
        return relationList;
    }

    void addNodeInstance(String nodeId, List<RequirementAssign> assigns, boolean isCapabilityMapping) {
        Map<String, Map<String, EndpointValue>> addToWhat = isCapabilityMapping ? capByNode : reqByNode;
        // An empty or null list leaves no entry for the node, so a previous map for the same id is
        // only replaced when there is something to add.
        if (assigns == null || assigns.isEmpty()) {
            return;
        }
        Map<String, EndpointValue> endByName = new HashMap<>();
        addToWhat.put(nodeId, endByName);

        for (RequirementAssign item : assigns) {
            // Assignments sharing one requirement name are merged into a single endpoint whose
            // original list keeps them in input order.
            EndpointValue ptrValue = endByName.get(item.getRequirementName());
            if (ptrValue == null) {
                ptrValue = new EndpointValue();
                // WHITE marks the endpoint as not yet visited by visitEndpoint.
                ptrValue.flag = VisitState.WHITE;
                ptrValue.original = new ArrayList<>();
                endByName.put(item.getRequirementName(), ptrValue);
            }
            ptrValue.original.add(item);
        }
    }


    private void visitEndpoint(Map<String, DrafterNode> allNodes, EndpointValue endpoint) {
        // GRAY (in progress) and BLACK (done) endpoints return at once. A cycle that reaches a
        // GRAY endpoint therefore uses whatever that endpoint has collected so far.
        if (endpoint.flag != VisitState.WHITE) {
            return;
        }
        endpoint.flag = VisitState.GRAY;
        endpoint.result = new ArrayList<>();
        assert endpoint.original != null;

        for (RequirementAssign item : endpoint.original) {
            for (String nextNodeId : item.getTargetNodes()) {
                // If another endpoint exists for the target node and capability name, its resolved
                // targets replace the direct target. A node with a requirement "host" on B, where
                // B's capability mapping "host" points at C, ends up with C as its target.
                EndpointValue nextEp = findTargetEndpoint(item.isMapping(), nextNodeId, item.getCapabilityName());
                if (nextEp != null) {
                    // Marking the inner endpoint as referenced stops implGetRelation from emitting
                    // it as its own relationship.
                    nextEp.referencedByOthers = true;
                    visitEndpoint(allNodes, nextEp);
                    for (RelationTarget target : nextEp.result) {
                        if (applyNodeFilter(allNodes, item, target)) {
                            addToResult(endpoint, item, target);
                        }
                    }
                } else if (!item.isMapping()) {
                    RelationTarget resultItem = new RelationTarget(nextNodeId, item.getCapabilityName(),
                            item.getRelationshipType());
                    if (applyNodeFilter(allNodes, item, resultItem)) {
                        endpoint.result.add(resultItem);
                    }
                }
            }
        }

        endpoint.flag = VisitState.BLACK;
    }

    private void addToResult(EndpointValue endpoint, RequirementAssign origin, RelationTarget target) {
        // The relationship type of the outer assignment, when set, overrides the type carried up
        // from the inner endpoint.
        if (origin.getRelationshipType() == null) {
            endpoint.result.add(target);
        } else {
            endpoint.result.add(new RelationTarget(target.getNodeId(), target.getCapabilityName(),
                    origin.getRelationshipType()));
        }
    }

    private EndpointValue findTargetEndpoint(boolean reqMapping, String targetNodeId, String capName) {
        // Mapping assignments look among the target node's requirement endpoints; all others look
        // among its capability-mapping endpoints. Both use the capability name as the key.
        Map<String, EndpointValue> byNameTarget = reqMapping ? reqByNode.get(targetNodeId) : capByNode.get(targetNodeId);
        if (byNameTarget != null) {
            return byNameTarget.get(capName);
        }
        return null;
    }

    private boolean applyNodeFilter(Map<String, DrafterNode> allNodes, RequirementAssign filter, RelationTarget target) {
        // With no primary-key filter, every target passes. Otherwise the target node must be in
        // allNodes and its primary key must appear in the filter.
        if (filter.getFilterPrimaryKey() == null) {
            return true;
        }
        DrafterNode targetNode = allNodes.get(target.getNodeId());
        return filter.getFilterPrimaryKey().contains(targetNode.getPrimaryKey());
    }

    public void drafting(Map<String, DrafterNode> allNodes) {
        // Capability endpoints are walked before requirement endpoints. Each endpoint is resolved
        // at most once because the WHITE check skips it on later calls.
        for (Map.Entry<String, Map<String, EndpointValue>> itNode : capByNode.entrySet()) {
            for (Map.Entry<String, EndpointValue> itCap : itNode.getValue().entrySet()) {
                visitEndpoint(allNodes, itCap.getValue());
            }
        }

        for (Map.Entry<String, Map<String, EndpointValue>> itNode : reqByNode.entrySet()) {
            for (Map.Entry<String, EndpointValue> itReq : itNode.getValue().entrySet()) {
                visitEndpoint(allNodes, itReq.getValue());
            }
        }
    }

    /**
     * Requirement endpoints are listed before capability endpoints. The order within each group
     * follows HashMap iteration.
     */
    public List<RelationshipInstance> getRelationshipInstances() {
        List<RelationshipInstance> result = new ArrayList<>();

        for (Map.Entry<String, Map<String, EndpointValue>> itNode : reqByNode.entrySet()) {
            implGetRelation(result, itNode.getKey(), itNode.getValue());
        }

        for (Map.Entry<String, Map<String, EndpointValue>> itNode : capByNode.entrySet()) {
            implGetRelation(result, itNode.getKey(), itNode.getValue());
        }

        return result;
    }

    private void implGetRelation(List<RelationshipInstance> result, String srcNode,
                                 Map<String, EndpointValue> nameTarget) {
        for (Map.Entry<String, EndpointValue> itName : nameTarget.entrySet()) {
            EndpointValue ep = itName.getValue();
            // A null result means drafting never visited this endpoint; referenced endpoints were
            // already folded into the endpoints that point at them.
            if (ep.result == null || ep.referencedByOthers) {
                continue;
            }
            for (RelationTarget rt : ep.result) {
                RelationshipInstance ins = new RelationshipInstance(srcNode, itName.getKey(), rt.getNodeId(),
                        rt.getCapabilityName(), rt.getRelationshipType());
                result.add(ins);
            }
        }
    }
}
