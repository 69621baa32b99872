/*
 * Adds ordering edges between the create, update, delete and backfill tasks of changeGraph, using
 * relations from the current topology (currGraph) and the old one (prevGraph). Every method finds
 * tasks through the shared nodeCache: by current node id, by previous node id, or as a node's
 * backfill task. orderForMake draws each edge from a node's own task to the task of an adjacent
 * node. orderForDelete draws edges the other way, into delete tasks, and removes update-task edges
 * that would close a cycle. The two deleteBeforeCreate variants put delete tasks ahead of create
 * tasks for replaced nodes or for resource mappings with the matching deletion policy.
 */
package com.huawei.dsoe.plan.process;

import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.metamodel.ResourceMapping;
import com.huawei.dsoe.plan.model.ToscaGraphNode;
import com.huawei.dsoe.plan.model.ToscaNode;
import com.huawei.dsoe.plan.model.ToscaNodeAction;
import com.huawei.dsoe.plan.model.ToscaNodeRelation;
import com.huawei.dsoe.plan.utils.NodeAndRelation;
import com.huawei.dsoe.plan.utils.PlanCacheMgr;
import com.huawei.dsoe.plan.utils.ToscaGraphChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 根据节点间的依赖关系，向changeGraph图中添加创建、更新、删除任务之间的边
 */
public class ResolveUCDNodesDepend {

    /**
     * Compared with ResourceMapping.getDeletionPolicy() to pick the mappings whose old deletions
     * must finish before new creations.
     */
    private static final String DELETE_BEFORE_CREATE = "delete_before_create";

    /**
     * Shared lookup of tasks by current id, by previous id and by backfill node; whatever it
     * returns is what gets wired into changeGraph.
     */
    private final PlanCacheMgr nodeCache;

    /**
     * 按当前拓扑的依赖关系，为非HOLD任务及回填任务添加指向依赖方任务的边
     */
    public void orderForMake(NodeAndRelation currGraph, MutableGraph<ToscaGraphNode> changeGraph) {
        for (ToscaNode node : currGraph.nodes()) {
            ToscaGraphNode nodeTask = nodeCache.getGraphNode(node.getNodeId());
            ToscaGraphNode backfill = nodeCache.getBFNode(node.getNodeId());
            // A node is handled only if it has a backfill task or a task whose action is not HOLD;
            // otherwise it has no task that could take an edge.
            if (backfill == null && (nodeTask == null || nodeTask.getAction() == ToscaNodeAction.HOLD)) {
                continue;
            }
            Map<ToscaNode, ToscaNodeRelation> adjMap = currGraph.getAdjMap(node.getNodeId());
            if (adjMap == null) {
                continue;
            }
            for (Map.Entry<ToscaNode, ToscaNodeRelation> eachEdge : adjMap.entrySet()) {
                // Ineffective relations impose no ordering.
                if (!eachEdge.getValue().effective()) {
                    continue;
                }
                ToscaGraphNode successorNode = nodeCache.getGraphNode(eachEdge.getKey().getNodeId());
                // 如果所依赖的节点不在更新图中，不需要添加边
                if (successorNode == null) {
                    continue;
                }
                // 获取属性的依赖从回填节点添加边，尾节点为successorNode
                if (eachEdge.getValue().isPropGetAttr() && backfill != null) {
                    // A get-attribute relation is ordered from the backfill task instead of the
                    // node's main task; continue makes sure the main task gets no edge for this
                    // relation.
                    changeGraph.putEdge(backfill, successorNode);
                    continue;
                }
                // Needed because a node may be here only for its backfill; for example, a backfill
                // plus a HOLD task on a non-get-attribute relation adds no edge.
                if (nodeTask != null && nodeTask.getAction() != ToscaNodeAction.HOLD) {
                    changeGraph.putEdge(nodeTask, successorNode);
                }
            }
        }
    }

    // 首先按旧配置的依赖关系为删除节点添加边，然后为依赖删除节点的修改节点添加边;
    // 修改节点的边与删除节点的边可能形成环，形成环时撤销修改节点的边
    public void orderForDelete(NodeAndRelation prevGraph, MutableGraph<ToscaGraphNode> changeGraph) {
        // Holds the delete tasks that received at least one edge in the first pass; the second
        // pass runs the cycle check only for these.
        Set<ToscaGraphNode> markedNodes = new HashSet<>();
        for (ToscaGraphNode node : changeGraph.nodes()) {
            if (node.getAction() == ToscaNodeAction.DELETE) {
                orderForDeleteDependTarget(node, prevGraph, changeGraph, markedNodes);
            }
        }

        // This loop must run after the DELETE loop, because it reads markedNodes filled there.
        for (ToscaGraphNode node : changeGraph.nodes()) {
            if (node.getAction() == ToscaNodeAction.UPDATE) {
                orderForDeleteDependSource(node, prevGraph, changeGraph, markedNodes);
            }
        }
    }

    // 先依赖于旧拓扑的依赖关系
    private void orderForDeleteDependTarget(ToscaGraphNode node, NodeAndRelation prevGraph,
                                            MutableGraph<ToscaGraphNode> changeGraph, Set<ToscaGraphNode> markedNodes) {
        // Delete tasks are looked up by previous id, since their nodes exist only in the old
        // topology.
        Map<ToscaNode, ToscaNodeRelation> adjMap = prevGraph.getAdjMap(node.getPreNodeId());
        if ( adjMap == null) {
            return;
        }
        for (Map.Entry<ToscaNode, ToscaNodeRelation> eachEdge : adjMap.entrySet()) {
            if (!eachEdge.getValue().effective()) {
                continue;
            }

            ToscaGraphNode successorNode = nodeCache.getGraphNodeByPrevId(eachEdge.getKey().getNodeId());
            // 如果所依赖的节点不在更新图中，不需要添加边
            if (successorNode != null) {
                // The direction is reversed compared with orderForMake: the edge runs from the
                // adjacent node's task into the delete task.
                changeGraph.putEdge(successorNode, node);
                markedNodes.add(node);
            }
        }
    }

    // 修改节点依赖于删除节点时添加边，成环时撤销
    private void orderForDeleteDependSource(ToscaGraphNode node, NodeAndRelation prevGraph,
            MutableGraph<ToscaGraphNode> changeGraph, Set<ToscaGraphNode> markedNodes) {

        Map<ToscaNode, ToscaNodeRelation> adjMap = prevGraph.getAdjMap(node.getPreNodeId());
        if ( adjMap == null) {
            return;
        }
        for (Map.Entry<ToscaNode, ToscaNodeRelation> eachEdge : adjMap.entrySet()) {
            if (!eachEdge.getValue().effective()) {
                continue;
            }

            ToscaGraphNode successorNode = nodeCache.getGraphNodeByPrevId(eachEdge.getKey().getNodeId());
            // 如果该节点不仅仅依赖于删除节点，也被删除节点依赖时，采用删除优先策略
            if (successorNode != null && successorNode.getAction() == ToscaNodeAction.DELETE) {
                // The edge is added first so that checkCycle can see it; it is removed again only
                // if it closes a cycle, so the delete task's own edges always stay.
                changeGraph.putEdge(successorNode, node);

                // A delete task that got no edge in the first pass is not checked for a cycle.
                if (markedNodes.contains(successorNode) && ToscaGraphChecker.checkCycle(changeGraph, node)) {
                    changeGraph.removeEdge(successorNode, node);
                }
            }
        }
    }

    /**
     * Keys are old node ids looked up in prevGraph and values are new node ids looked up in
     * currGraph; a null or empty map does nothing. Pairs where either side is a resource node are
     * skipped.
     */
    public void deleteBeforeCreate(NodeAndRelation currGraph, NodeAndRelation prevGraph,
            MutableGraph<ToscaGraphNode> changeGraph, Map<String, String> replaceOld2New) {
        if (replaceOld2New == null || replaceOld2New.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> eachReplace : replaceOld2New.entrySet()) {
            ToscaNode currNode = currGraph.getNode(eachReplace.getValue());
            ToscaNode prevNode = prevGraph.getNode(eachReplace.getKey());

            if (currNode.isResourceNode() || prevNode.isResourceNode()) {
                continue;
            }

            deleteBeforeCreate(currGraph, prevGraph, changeGraph, currNode, prevNode);
        }
    }

    /**
     * 非资源节点被替换时，其旧的资源子节点先删除，新的资源子节点后创建
     */
    private void deleteBeforeCreate(NodeAndRelation currGraph, NodeAndRelation prevGraph,
                                    MutableGraph<ToscaGraphNode> changeGraph, ToscaNode currNode, ToscaNode prevNode) {
        List<ToscaNode> currResChildren = new ArrayList<>();
        List<ToscaNode> prevResChildren = new ArrayList<>();
        currGraph.fetchAllResChildren(currNode, currResChildren, false);
        prevGraph.fetchAllResChildren(prevNode, prevResChildren, false);

        // Builds the full cross product, so every old resource child's delete task comes before
        // every new resource child's create task; for example, 2 old and 3 new children give 6
        // edges.
        for (ToscaNode eachCurrRes : currResChildren) {
            ToscaGraphNode createTask = nodeCache.getGraphNode(eachCurrRes.getNodeId());
            for (ToscaNode eachPrevRes : prevResChildren) {
                ToscaGraphNode deleteTask = nodeCache.getGraphNodeByPrevId(eachPrevRes.getNodeId());
                changeGraph.putEdge(deleteTask, createTask);
            }
        }
    }

    /**
     * 资源映射的删除策略为delete_before_create时，同一资源映射下的删除任务排在创建任务之前
     */
    public void deleteBeforeCreatePolicy(NodeAndRelation currGraph, NodeAndRelation prevGraph,
            MutableGraph<ToscaGraphNode> changeGraph) {
        // Node ids grouped by resource mapping; the old and new groups are matched on the same
        // ResourceMapping key.
        Map<ResourceMapping, Set<String>> currResNodes = currGraph.getNodesByResMapping();
        Map<ResourceMapping, Set<String>> prevResNodes = prevGraph.getNodesByResMapping();

        // If either side has no groups, there is no old/new pair to order.
        if (currResNodes.isEmpty() || prevResNodes.isEmpty()) {
            return;
        }

        for (Map.Entry<ResourceMapping, Set<String>> eachNodeType : currResNodes.entrySet()) {
            // The policy is read from the current side's mapping key.
            if (!DELETE_BEFORE_CREATE.equals(eachNodeType.getKey().getDeletionPolicy())) {
                continue;
            }
            Set<String> currNodes = eachNodeType.getValue();
            Set<String> prevNodes = prevResNodes.get(eachNodeType.getKey());
            if (prevNodes == null) {
                continue;
            }

            deleteBeforeCreatePolicy(changeGraph, currNodes, prevNodes);
        }
    }

    /**
     * 为每个创建任务添加来自旧节点删除任务的边
     */
    private void deleteBeforeCreatePolicy(MutableGraph<ToscaGraphNode> changeGraph, Set<String> currNodes,
            Set<String> prevNodes) {
        for (String currNode : currNodes) {
            ToscaGraphNode createTask = nodeCache.getGraphNode(currNode);
            // Only CREATE tasks receive edges; update or missing tasks are skipped.
            if (createTask == null || !ToscaNodeAction.CREATE.equals(createTask.getAction())) {
                continue;
            }

            for (String prevNode : prevNodes) {
                ToscaGraphNode deleteTask = nodeCache.getGraphNodeByPrevId(prevNode);
                // Example: current {a,b} with a=CREATE and b=UPDATE, previous {x} with x=DELETE,
                // gives the single edge x→a.
                if (deleteTask != null && ToscaNodeAction.DELETE.equals(deleteTask.getAction())) {
                    changeGraph.putEdge(deleteTask, createTask);
                }
            }
        }
    }

    public ResolveUCDNodesDepend(PlanCacheMgr nodeCache) {
        this.nodeCache = nodeCache;
    }
}
