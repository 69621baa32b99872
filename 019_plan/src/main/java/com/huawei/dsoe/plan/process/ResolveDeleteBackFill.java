/*
 * Orders DELETE tasks among themselves using the previous graph's GetAttr relations. For each
 * previous node, determineDeleteOrder builds a set that holds the node's own DELETE task plus the
 * sets of the nodes it reaches through positive GetAttr relations, found recursively and memoized
 * in dependTasks. It then adds an edge from the DELETE task of each node on the opposite property
 * side to every task in that set. The tasks must already be in the cache and the task graph, so
 * ResolveCDNodes must run first.
 */
package com.huawei.dsoe.plan.process;

import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.plan.model.ToscaGraphNode;
import com.huawei.dsoe.plan.model.ToscaNode;
import com.huawei.dsoe.plan.model.ToscaNodeAction;
import com.huawei.dsoe.plan.utils.NodeAndRelation;
import com.huawei.dsoe.plan.utils.PlanCacheMgr;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * resolve the order between deleted nodes
 */
public class ResolveDeleteBackFill {
    private final PlanCacheMgr nodeCache;

    private final MutableGraph<ToscaGraphNode> changeGraph;

    private final NodeAndRelation preGraph;

    /**
     * Maps a previous node id to its finished dependency set; an entry is written only after the
     * node's edges are added, and nodes without a DELETE task are never stored.
     */
    private final Map<String, Set<ToscaGraphNode>> dependTasks = new HashMap<>();

    public ResolveDeleteBackFill(
            PlanCacheMgr nodeCache, NodeAndRelation pGraph, MutableGraph<ToscaGraphNode> changeGraph) {
        this.nodeCache = nodeCache;
        preGraph = pGraph;
        this.changeGraph = changeGraph;
    }


    /**
     * adjust deleted nodes dependencies
     */
    public void doProcess() {
        for (ToscaNode node : preGraph.nodes()) {
            determineDeleteOrder(node.getNodeId());
        }
    }

    private Set<ToscaGraphNode> determineDeleteOrder(String prevNodeId) {
        if (dependTasks.containsKey(prevNodeId)) {
            return dependTasks.get(prevNodeId);
        }

        ToscaGraphNode graphNode = nodeCache.getGraphNodeByPrevId(prevNodeId);

        // A node that has no task, or is not being deleted, returns null, so the positive GetAttr
        // chain is not followed through it.
        if (graphNode == null || graphNode.getAction() != ToscaNodeAction.DELETE) {
            return null;
        }

        Set<ToscaGraphNode> selfDependSet = new HashSet<>();
        selfDependSet.add(graphNode);

        // get self dependencies nodes.
        // positive GetAttr relation
        Set<String> rNodes = preGraph.getPosiAttrGetAttr(prevNodeId);
        if (rNodes != null) {
            for (String rNode : rNodes) {
                // Example: A has a positive GetAttr relation to B, and both are deleted. B's set
                // is {B}, so A's set becomes {A, B}.
                Set<ToscaGraphNode> childDependSet = determineDeleteOrder(rNode);
                if (childDependSet != null) {
                    selfDependSet.addAll(childDependSet);
                }
            }
        }

        // get opposite nodes's properties to process.
        // for GetAttr relation, opposite attributeName are properties.
        Set<String> nodeVs = preGraph.getOppoPropGetAttr(prevNodeId);
        if (nodeVs != null) {
            for (String nodeV : nodeVs) {
                ToscaGraphNode graphV = nodeCache.getGraphNodeByPrevId(nodeV);
                // deleted node only
                if (graphV != null && graphV.getAction() == ToscaNodeAction.DELETE) {
                    for (ToscaGraphNode depend : selfDependSet) {
                        // Continuing the example, an opposite-property node V that is also deleted
                        // gets the edges V->A and V->B.
                        changeGraph.putEdge(graphV, depend);
                    }
                }
            }
        }

        dependTasks.put(prevNodeId, selfDependSet);

        return selfDependSet;
    }

}
