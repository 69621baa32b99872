/*
 * Builds a NodeAndRelation graph from a ServiceImplementation in three steps: it records
 * allocation relations, walks the node tree depth-first from the root node, and then adds
 * dependency edges once every node exists. prevGraph and currGraph differ in when edges are built.
 * The previous graph gets edges only when hasDeletedNode is true and is never checked for cycles.
 * The current graph always gets edges and is then checked for cycles. During the walk, each node
 * with a resource mapping becomes the nearest resource ancestor for its subtree, and it gets an
 * edge to each mapped descendant below it.
 */
package com.huawei.dsoe.plan.process;

import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.RelationshipInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.ResourceMapping;
import com.huawei.dsoe.plan.exception.CircularDependencyException;
import com.huawei.dsoe.plan.exception.DSOEPlanException;
import com.huawei.dsoe.plan.model.PlanReq;
import com.huawei.dsoe.plan.model.ToscaNode;
import com.huawei.dsoe.plan.utils.DependProcessor;
import com.huawei.dsoe.plan.utils.NodeAndRelation;
import com.huawei.dsoe.plan.utils.ResourceMetaUtil;
import com.huawei.dsoe.plan.utils.ToscaGraphChecker;

import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * build tosca nodes graph, applied for previous and current diagrams using different rules
 *
 */
public class BuildToscaNodeGraph {
    /**
     * Resolves each node's package name and type to a ResourceMapping; a null mapping marks the
     * node as non-resource, so it neither gets nor passes on a parent-before-child edge.
     */
    private final MetaModelLoader metaModelLoader;

    /**
     * build graph from implementation
     *
     * @param impl tosca implementation of previous plan
     * @param hasDeletedNode whether contains deleted node
     * @param planReq plan request
     * @return previous nodes graph
     * @throws DSOEPlanException if init node fails
     */
    public NodeAndRelation prevGraph(ServiceImplementation impl, boolean hasDeletedNode, PlanReq planReq)
            throws DSOEPlanException {
        // The true flag and the previous node group set this graph apart from the one built in
        // currGraph, which passes false and the current node group.
        NodeAndRelation graph = new NodeAndRelation(true, planReq.getPreDefinedAction(), planReq.getPreNodeGroup());

        // A null implementation yields an empty graph rather than an error.
        if (impl != null) {
            loadRelations(graph, impl);
            initGraphNode(graph, impl, impl.getRootNode(), null);

            // Dependency edges in the previous graph are built only when some node is deleted;
            // otherwise it holds only nodes, resource nodes and allocation relations.
            if (hasDeletedNode) {
                buildEdges(graph);
            }
        }

        return graph;
    }

    /**
     * build graph from implementation
     *
     * @param impl tosca implementation of desired plan
     * @param planReq plan request
     * @return nodes graph of desired plan
     * @throws DSOEPlanException if graph init fails
     */
    public NodeAndRelation currGraph(ServiceImplementation impl, PlanReq planReq) throws DSOEPlanException {
        NodeAndRelation graph = new NodeAndRelation(false, planReq.getPreDefinedAction(), planReq.getCurNodeGroup());

        if (impl != null) {
            loadRelations(graph, impl);
            initGraphNode(graph, impl, impl.getRootNode(), null);

            buildEdges(graph);

            // The checker runs twice, once with true and once with false, and only after
            // buildEdges has added every edge.
            ToscaGraphChecker.checkGraphCircle(graph, true);
            ToscaGraphChecker.checkGraphCircle(graph, false);
        }

        return graph;
    }

    /**
     * Runs after all nodes are added, so each dependency processor can resolve targets anywhere in
     * the graph; the two GetAttr results, with flag true and then false, replace the node's
     * property and attribute dependency sets.
     */
    private void buildEdges(NodeAndRelation graph) {
        // each node processes these relations: first_depends_on/allocation/GetAttr
        for (ToscaNode node : graph.nodes()) {
            // first_depends_on
            DependProcessor.processExplicitDepend(graph, node);
            // allocation
            DependProcessor.processAllocateDepend(graph, node);

            // GetAttr
            Set<String> propsDeps = DependProcessor.processGetAttrDepend(graph, node, true);
            node.setPropsDeps(propsDeps);
            Set<String> attrsDeps = DependProcessor.processGetAttrDepend(graph, node, false);
            node.setAttrsDeps(attrsDeps);
        }
    }

    // last parameter is the nearest parent resource node;
    private void initGraphNode(NodeAndRelation graph, ServiceImplementation impl, String nodeId,
                               ToscaNode grandResNode) throws DSOEPlanException {
        // The lookup runs before the empty-id check, so it also receives the root id when that id
        // is empty or null.
        NodeInstance nodeInstance = impl.getNodeInstance(nodeId);

        // Skipping a node also skips its whole subtree, because children are reached only through
        // their parent's child list.
        if (StringUtils.isEmpty(nodeId) || nodeInstance == null || graph.isPreDefinedDelete(nodeId)) {
            return;
        }

        // Reaching an id a second time in the walk means two parents list it, or it is its own
        // ancestor; this is reported as a cycle through a placeholder node that holds only the id.
        if (graph.getNode(nodeId) != null) {
            throw new CircularDependencyException(Collections.singletonList(new ToscaNode(nodeId, null, false)));
        }

        ResourceMapping mapping =
                ResourceMetaUtil.getResourceType(metaModelLoader, nodeInstance.getPackageName(),
                                                 nodeInstance.getType());
        ToscaNode baseToscaNode = new ToscaNode(nodeId, nodeInstance, mapping != null);
        graph.addNode(baseToscaNode);
        graph.addResourceNode(mapping, nodeId);

        // Example: R (mapped) has child A (unmapped), and A has child B (mapped). A passes R on
        // unchanged, so B gets the edge R->B, and B becomes the ancestor for its own children.
        ToscaNode grandRes = grandResNode;
        if (mapping != null) {
            letParentBeforeChild(graph, grandRes, baseToscaNode);
            grandRes = baseToscaNode;
        }

        Deque<String> allChildren = baseToscaNode.allChildrenIds();
        if (allChildren != null) {
            // Children are taken with removeLast, so they are visited in the reverse of the
            // deque's order, and the deque ends up empty.
            String childId = allChildren.isEmpty() ? null : allChildren.removeLast();
            while (childId != null) {
                initGraphNode(graph, impl, childId, grandRes);

                childId = allChildren.isEmpty() ? null : allChildren.removeLast();
            }
        }
    }

    private void loadRelations(NodeAndRelation graph, ServiceImplementation impl) {
        List<RelationshipInstance> relations = impl.getRelations();
        if (CollectionUtils.isEmpty(relations)) {
            return;
        }

        for (RelationshipInstance relation : relations) {
            // Only allocation relations count, and only when neither end is predefined for
            // deletion; the same check in initGraphNode keeps those nodes out of the graph.
            if ("allocation".equals(relation.getRequirementName())
                    && !graph.isPreDefinedDelete(relation.getSourceNodeId())
                    && !graph.isPreDefinedDelete(relation.getTargetNodeId())) {
                graph.addAllocateRelation(relation.getSourceNodeId(), relation.getTargetNodeId());
            }
        }
    }

    private void letParentBeforeChild(NodeAndRelation graph, ToscaNode grand, ToscaNode child) {
        if (grand != null) {
            // if not includes in the depends list, add grand->child to make sure grand first
            List<String> dep = grand.getNodeInstance().getDepends();
            // The edge is added only when the ancestor does not already list the child in its
            // depends list, and it is flagged as a child edge.
            if (dep == null || !dep.contains(child.getNodeId())) {
                graph.addRelation(grand, child).setChild(true);
            }
        }
    }

    public BuildToscaNodeGraph(MetaModelLoader metaModelLoader) {
        this.metaModelLoader = metaModelLoader;
    }
}
