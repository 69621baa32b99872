/*
 * Builds a directed graph of create actions from one service implementation. It starts at the root
 * node instance and walks child ids depth first, adding a CREATE-tagged graph node for each id
 * that has an instance. It adds a parent-to-child edge unless the parent explicitly depends on
 * that child. A second pass adds dependency-to-dependent edges from each node's depends list and
 * from ids parsed out of its properties, finding nodes through a cache filled during the walk. A
 * self-dependency, or any cycle found afterwards, raises CircularDependencyException. doProcess
 * never clears the node cache between calls on one instance.
 */
package com.huawei.dsoe.plan.process.specific;

import com.google.common.graph.GraphBuilder;
import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.plan.exception.CircularDependencyException;
import com.huawei.dsoe.plan.exception.DSOEPlanException;
import com.huawei.dsoe.plan.model.ToscaGraphNode;
import com.huawei.dsoe.plan.model.ToscaNode;
import com.huawei.dsoe.plan.model.ToscaNodeAction;
import com.huawei.dsoe.plan.utils.PlanCacheMgr;
import com.huawei.dsoe.plan.utils.SimpleFuncParser;
import com.huawei.dsoe.plan.utils.ToscaGraphChecker;

import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class BuildSimplexCreateGraph {
    /**
     * Lets the dependency pass turn an id back into the graph node built for it during the tree
     * walk.
     */
    private final PlanCacheMgr nodeCache = new PlanCacheMgr();

    /**
     * Only one node is kept: if several nodes depend on themselves, the last one seen is the one
     * reported.
     */
    private ToscaGraphNode selfDependNode;

    public MutableGraph<ToscaGraphNode> doProcess(ServiceImplementation impl) throws DSOEPlanException {
        // Reset so that a self-dependency seen in an earlier call on this instance is not reported
        // again.
        selfDependNode = null;
        // Self-loops are disallowed, so putEdge with the same node at both ends would throw
        // IllegalArgumentException; this is why a self-dependency is tracked in a field rather
        // than as an edge.
        MutableGraph<ToscaGraphNode> graph = GraphBuilder.directed().allowsSelfLoops(false).build();
        // Every kind of missing input, including a root id that has no node instance, gives an
        // empty graph rather than an exception.
        if (Objects.isNull(impl) || MapUtils.isEmpty(impl.getNodes())
                || StringUtils.isEmpty(impl.getRootNode())
                || Objects.isNull(impl.getNodeInstance(impl.getRootNode()))) {
            return graph;
        }

        ToscaGraphNode rootNode = buildGraphNode(impl.getRootNode());
        graph.addNode(rootNode);
        nodeCache.addNode(rootNode);
        initChildNode(impl, graph, rootNode);

        // Dependency edges are added only after the whole tree is in the graph and cache, so a
        // dependency on a node reached later in the walk still resolves.
        initDependence(impl, graph);
        if (Objects.nonNull(selfDependNode)) {
            throw new CircularDependencyException(Collections.singletonList(selfDependNode));
        }

        // Runs only when no self-dependency was found, so a one-node cycle is always reported as
        // itself.
        checkCircle(graph);

        return graph;
    }

    private void initChildNode(ServiceImplementation impl, MutableGraph<ToscaGraphNode> graph,
                               ToscaGraphNode node) {
        Deque<String> children = getChildren(impl, node.getCurrNodeId());
        if (children == null) {
            // 此处如果返回null说明impl对应nodeId为空直接返回即可
            return;
        }

        NodeInstance nodeIns = impl.getNodeInstance(node.getCurrNodeId());
        // The containment edge is skipped when the parent depends on the child, because
        // initDependence adds child -> parent for that dependency; parent -> child as well would
        // form a two-node cycle.
        List<String> nodeDep = nodeIns.getDepends();

        // Children are taken from the tail, so siblings are handled in reverse deque order, and
        // each child's subtree is finished before the next sibling is handled.
        String child = children.isEmpty() ? null : children.removeLast();
        while (child != null) {
            // A child id without an instance is skipped together with its whole subtree.
            if (impl.getNodeInstance(child) != null) {
                ToscaGraphNode childNode = buildGraphNode(child);
                graph.addNode(childNode);
                nodeCache.addNode(childNode);
                if (nodeDep == null || !nodeDep.contains(child)) {
                    graph.putEdge(node, childNode);
                }

                initChildNode(impl, graph, childNode);
            }
            child = children.isEmpty() ? null : children.removeLast();
        }
    }

    private void initDependence(ServiceImplementation impl, MutableGraph<ToscaGraphNode> graph) {
        // The ids are copied first so that the loop does not iterate the live graph.nodes() view
        // while edges are being put.
        List<String> nodeList = graph.nodes().stream().map(ToscaGraphNode::getCurrNodeId)
                .collect(Collectors.toList());
        nodeList.forEach(id -> processDependence(impl, graph, id));
    }

    private void processDependence(ServiceImplementation impl, MutableGraph<ToscaGraphNode> graph,
                                   String nodeId) {
        // baseNodeIns is not null-checked: a node only reaches the graph when its instance exists.
        ToscaGraphNode baseNode = nodeCache.getGraphNode(nodeId);
        NodeInstance baseNodeIns = impl.getNodeInstance(nodeId);
        // The set means an id found both in depends and in the parsed properties is handled once.
        Set<String> depends = new HashSet<>();
        if (CollectionUtils.isNotEmpty(baseNodeIns.getDepends())) {
            depends.addAll(baseNodeIns.getDepends());
        }
        if (Objects.nonNull(baseNodeIns.getProperties())) {
            Set<String> attrDepends = SimpleFuncParser.parseGetAttrDepend(baseNodeIns.getProperties());
            if (CollectionUtils.isNotEmpty(attrDepends)) {
                depends.addAll(attrDepends);
            }
        }
        procDepend(graph, baseNode, depends);
    }

    private void procDepend(MutableGraph<ToscaGraphNode> graph, ToscaGraphNode baseNode, Collection<String> depends) {
        if (CollectionUtils.isEmpty(depends)) {
            return;
        }
        // Ids that are not in the cache, such as nodes outside the root's tree, are ignored.
        depends.forEach(dep -> {
            ToscaGraphNode depNode = nodeCache.getGraphNode(dep);
            if (depNode == baseNode) {
                // A node depending on itself is a cycle of one node. The graph holds no self-loops,
                // so it is recorded here and reported by doProcess.
                selfDependNode = baseNode;
            } else if (Objects.nonNull(depNode)) {
                // The edge points from the dependency to the dependent. For example, if B lists A,
                // the edge is A -> B, so A comes before B.
                graph.putEdge(depNode, baseNode);
            }
        });
    }

    /**
     * Returns null when the id has no instance, so callers can tell it apart from a leaf, which
     * has an empty deque.
     */
    private Deque<String> getChildren(ServiceImplementation impl, String nodeId) {
        NodeInstance nodeInstance = impl.getNodeInstance(nodeId);
        if (Objects.isNull(nodeInstance)) {
            return null;
        }
        return new ToscaNode(nodeId, nodeInstance, false).allChildrenIds();
    }

    private void checkCircle(MutableGraph<ToscaGraphNode> graph) throws CircularDependencyException {
        // A cycle across two or more nodes is found here; a non-empty result holds its nodes.
        List<ToscaGraphNode> circle = ToscaGraphChecker.findCycle(graph);
        if (CollectionUtils.isNotEmpty(circle)) {
            throw new CircularDependencyException(circle);
        }
    }

    private ToscaGraphNode buildGraphNode(String nodeId) {
        // Every node in this graph is tagged CREATE because the whole implementation is being
        // built from nothing.
        ToscaGraphNode node = new ToscaGraphNode(null, nodeId);
        node.setAction(ToscaNodeAction.CREATE);
        return node;
    }
}
