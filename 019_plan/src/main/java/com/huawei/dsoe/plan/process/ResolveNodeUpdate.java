/*
 * Resolves the provisional INIT tasks into UPDATE or HOLD and adds BACKFILL tasks. doProcess first
 * checks every task. An INIT becomes UPDATE when it is predefined as an update, when
 * GraphComparator finds changed properties, or when a node its properties reference is updated,
 * new or has a BACKFILL. Any INIT left over becomes HOLD. getOrMakeBFNode then adds a BACKFILL
 * task to a current node when the node is new or a related node is created, updated or backfilled,
 * with edges from the node's task and from the related tasks. The checked flag keeps the mutual
 * recursion from revisiting a node.
 */
package com.huawei.dsoe.plan.process;

import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.plan.model.ToscaGraphNode;
import com.huawei.dsoe.plan.model.ToscaNode;
import com.huawei.dsoe.plan.model.ToscaNodeAction;
import com.huawei.dsoe.plan.utils.GraphComparator;
import com.huawei.dsoe.plan.utils.NodeAndRelation;
import com.huawei.dsoe.plan.utils.PlanCacheMgr;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;

/**
 * build HOLD/UPDATE/BACK_FILL
 */
public class ResolveNodeUpdate {
    private final PlanCacheMgr nodeCache;
    private final GraphComparator comparator;
    private final MutableGraph<ToscaGraphNode> changeGraph;
    private final NodeAndRelation prevGraph;
    private final NodeAndRelation currGraph;

    public ResolveNodeUpdate(PlanCacheMgr nodeCache, Map<String, String> mapping, NodeAndRelation pGraph,
                             NodeAndRelation cGraph, MutableGraph<ToscaGraphNode> chgGraph) {
        this.nodeCache = nodeCache;
        // The mapping lets the comparator relate previous and current node ids when it compares
        // properties.
        this.comparator = new GraphComparator(mapping);
        this.changeGraph = chgGraph;
        this.prevGraph = pGraph;
        this.currGraph = cGraph;
    }

    /**
     * do process node update
     */
    public void doProcess() {
        // handle node update
        Set<ToscaGraphNode> nodes = new HashSet<>(changeGraph.nodes());
        // The loop runs over a copy because isNodeNeedUpdate can add BACKFILL nodes to changeGraph
        // while it is being iterated.
        nodes.forEach(this::isNodeNeedUpdate);

        // Every INIT task has been checked by now, so any task still INIT had no change and is
        // held.
        for (ToscaGraphNode node : changeGraph.nodes()) {
            if (node.getAction() == ToscaNodeAction.INIT) {
                node.setAction(ToscaNodeAction.HOLD);
            }
        }

        // handle BACK_FILL
        currGraph.nodes().forEach((nodeV) -> getOrMakeBFNode(nodeV.getNodeId()));
    }

    // check node updation
    private boolean isNodeNeedUpdate(ToscaGraphNode graphNode) {
        // handle UPDATE
        if (ToscaNodeAction.UPDATE == graphNode.getAction()) {
            // A task that is already UPDATE needs no new check.
            return true;
        }

        // process HOLD
        if (ToscaNodeAction.INIT == graphNode.getAction() && !graphNode.isChecked()) {
            // Marking the task first means a recursive visit through checkPropertiesChanged falls
            // through to false instead of looping.
            graphNode.setChecked(true);

            ToscaNode preNode = prevGraph.getNode(graphNode.getPreNodeId());
            ToscaNode currNode = currGraph.getNode(graphNode.getCurrNodeId());
            // INIT tasks are made by modifyTask only for pairs found in both graphs, so both nodes
            // are looked up from ids that were present then.
            Object preProps = preNode.getNodeInstance().getProperties();
            Object currProps = currNode.getNodeInstance().getProperties();

            if (isPreDefinedUpdate(graphNode.getCurrNodeId()) || checkPropertiesChanged(preProps, currProps)) {
                graphNode.setAction(ToscaNodeAction.UPDATE);
                return true;
            }

            // update BackFill node
            getOrMakeBFNode(currNode.getNodeId());

            // An unchanged node still gets its BACKFILL check before returning, so a node that
            // will become HOLD can still gain a BACKFILL task when a related node changed.
            return false;
        }

        return false;
    }

    private boolean isPreDefinedUpdate(String nodeId) {
        return ToscaNodeAction.UPDATE.equals(currGraph.getPreDefinedAction().get(nodeId));
    }

    /**
     * check whether properties or referenced nodes changed
     */
    boolean checkPropertiesChanged(Object preProps, Object currProps) {
        // Collects the referenced node ids that rawCompare reports; the sorted set makes the order
        // of the checks below repeatable.
        Set<String> targetNodes = new TreeSet<>();

        if (comparator.rawCompare(preProps, currProps, targetNodes)) {
            return true;
        }

        // check relative nodes
        for (String targetId : targetNodes) {
            // Example: for a referenced target T, the result is true if T has no task or needs an
            // update, true if T is unchanged but has a BACKFILL task, and otherwise the loop moves
            // on to the next target.
            ToscaGraphNode targetNode = nodeCache.getGraphNode(targetId);
            if (targetNode != null && !isNodeNeedUpdate(targetNode)) {
                ToscaGraphNode bfNode = nodeCache.getBFNode(targetId);
                if (bfNode != null) {
                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    // deal with the BACK_FILL node, relies on CREATE/UPDATE
    private ToscaGraphNode getOrMakeBFNode(String currNodeId) {
        // A node that already has a BACKFILL task returns it directly, which also stops repeated
        // recursion through the same node.
        ToscaGraphNode bfNode = nodeCache.getBFNode(currNodeId);
        if (bfNode != null) {
            return bfNode;
        }

        ToscaGraphNode graphNode = nodeCache.getGraphNode(currNodeId);
        Set<String> relatedNodes = currGraph.getPosiAttrGetAttr(currNodeId);
        // Returns the plain task when no related nodes exist, or null when the node has no task,
        // and callers skip null.
        if (graphNode == null || CollectionUtils.isEmpty(relatedNodes)) {
            return graphNode;
        }

        for (String relatedNode : relatedNodes) {
            // The recursion returns the related node's BACKFILL task when it has one, so the edge
            // waits for that node's latest task.
            ToscaGraphNode targetNode = getOrMakeBFNode(relatedNode);
            if (targetNode == null || !needBackFill(graphNode, targetNode)) {
                continue;
            }

            // add BACK_FILL node if targetNode is modified
            if (bfNode == null) {
                // The BACKFILL task is created once, on the first related node that qualifies, and
                // the edge from the node's own task orders it after that task.
                bfNode = initBFNode(graphNode);
                changeGraph.addNode(bfNode);
                nodeCache.addNode(bfNode);
                changeGraph.putEdge(graphNode, bfNode);
            }
            // Each qualifying related task gets its own edge into the same BACKFILL task.
            changeGraph.putEdge(targetNode, bfNode);
        }

        return bfNode != null ? bfNode : graphNode;
    }

    private ToscaGraphNode initBFNode(ToscaGraphNode graphNode) {
        // Carries the same previous and current ids as the node's task; the BACKFILL action tells
        // it apart in the cache.
        ToscaGraphNode bfNode = new ToscaGraphNode(graphNode.getPreNodeId(), graphNode.getCurrNodeId());
        bfNode.setAction(ToscaNodeAction.BACKFILL);

        return bfNode;
    }

    private boolean needBackFill(ToscaGraphNode nodeV, ToscaGraphNode targetNode) {
        // Resolves the target's action first, so an INIT target is already turned into UPDATE if
        // needed; the returned flag itself is not used.
        isNodeNeedUpdate(targetNode);
        ToscaNodeAction targetAction = targetNode.getAction();
        ToscaNodeAction vAction = nodeV.getAction();

        // Example: if nodeV is CREATE, any related target qualifies; if nodeV is INIT, only a
        // CREATE, UPDATE or BACKFILL target qualifies.
        return vAction == ToscaNodeAction.CREATE || targetAction == ToscaNodeAction.CREATE
                || targetAction == ToscaNodeAction.UPDATE || targetAction == ToscaNodeAction.BACKFILL;
    }
}
