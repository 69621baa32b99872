/*
 * Seeds the task graph with one ToscaGraphNode per task and registers each one in the shared
 * PlanCacheMgr, where later stages look tasks up by previous or current id. uniqMapping maps
 * previous node ids (keys) to current node ids (values). createTask adds CREATE tasks for current
 * nodes that are unmapped or predefined as CREATE. modifyTask adds provisional INIT tasks for
 * mapped pairs present in both graphs. deleteTask adds DELETE tasks for previous nodes that are
 * unmapped or predefined as DELETE. A mapped node with a predefined action therefore gets both an
 * INIT task and a CREATE or DELETE task.
 */
package com.huawei.dsoe.plan.process;

import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.plan.model.ToscaGraphNode;
import com.huawei.dsoe.plan.model.ToscaNode;
import com.huawei.dsoe.plan.model.ToscaNodeAction;
import com.huawei.dsoe.plan.utils.NodeAndRelation;
import com.huawei.dsoe.plan.utils.PlanCacheMgr;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * build create, modify or delete tasks
 *
 */
public class ResolveCDNodes {
    /**
     * Shared with the later stages, which find the tasks added here by node id.
     */
    private final PlanCacheMgr nodeCache;

    /**
     * select new nodes to create tasks
     *
     * @param currGraph current graph
     * @param uniqMapping unique mapping
     * @param changeGraph task graph
     */
    public void createTask(
            NodeAndRelation currGraph, Map<String, String> uniqMapping, MutableGraph<ToscaGraphNode> changeGraph) {
        // The values are current-node ids; copying them into a set gives a constant-time
        // membership test for each current node.
        Set<String> currMapping = new HashSet<>(uniqMapping.values());

        for (ToscaNode node : currGraph.nodes()) {
            String nodeId = node.getNodeId();

            if (!currMapping.contains(nodeId)
                    || ToscaNodeAction.CREATE.equals(currGraph.getPreDefinedAction().get(nodeId))) {
                // The previous id is null because a created node has no previous counterpart.
                ToscaGraphNode graphNode = new ToscaGraphNode(null, nodeId);
                graphNode.setAction(ToscaNodeAction.CREATE);
                // Fake nodes still get a task so that ordering edges can pass through them, but
                // the task is flagged as ignored.
                graphNode.setIgnore(node.isFakeNode());

                changeGraph.addNode(graphNode);
                nodeCache.addNode(graphNode);
            }
        }
    }

    /**
     * select mapped nodes to modify tasks
     *
     * @param prevGraph previous graph
     * @param currGraph current graph
     * @param uniqMapping unique mapping
     * @param changeGraph task graph
     */
    public void modifyTask(NodeAndRelation prevGraph, NodeAndRelation currGraph, Map<String, String> uniqMapping,
                        MutableGraph<ToscaGraphNode> changeGraph) {
        for (Map.Entry<String, String> pair : uniqMapping.entrySet()) {
            String preNodeId = pair.getKey();
            String currNodeId = pair.getValue();

            ToscaGraphNode graphNode = new ToscaGraphNode(preNodeId, currNodeId);
            ToscaNode preNode = prevGraph.getNode(preNodeId);
            ToscaNode currNode = currGraph.getNode(currNodeId);

            // A pair gets no task when either id is missing from its graph, for example when
            // initGraphNode skipped a node predefined for deletion.
            if (preNode != null && currNode != null) {
                // INIT is provisional; ResolveNodeUpdate later turns it into UPDATE or HOLD.
                graphNode.setAction(ToscaNodeAction.INIT);
                graphNode.setIgnore(currNode.isFakeNode());

                changeGraph.addNode(graphNode);
                nodeCache.addNode(graphNode);
            }
        }
    }

    /**
     * select previous nodes to delete tasks
     *
     * @param prevGraph previous graph
     * @param uniqMapping unique mapping
     * @param changeGraph task graph
     */
    public void deleteTask(NodeAndRelation prevGraph, Map<String, String> uniqMapping,
                        MutableGraph<ToscaGraphNode> changeGraph) {
        for (ToscaNode node : prevGraph.nodes()) {
            String nodeId = node.getNodeId();

            // The keys are previous ids, so a previous node with no mapped counterpart is deleted.
            if (!uniqMapping.containsKey(nodeId)
                    || ToscaNodeAction.DELETE.equals(prevGraph.getPreDefinedAction().get(nodeId))) {
                // The current id is null because a deleted node has no counterpart in the current
                // graph.
                ToscaGraphNode graphNode = new ToscaGraphNode(nodeId, null);
                graphNode.setAction(ToscaNodeAction.DELETE);
                graphNode.setIgnore(node.isFakeNode());

                changeGraph.addNode(graphNode);
                nodeCache.addNode(graphNode);
            }
        }
    }

    public ResolveCDNodes(PlanCacheMgr nodeCache) {
        this.nodeCache = nodeCache;
    }
}
