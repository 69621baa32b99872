/*
 * Static helpers that add dependency relations for one node to a NodeAndRelation graph. The
 * relations come from explicit depends, allocate relations and get_attribute references. Each
 * relation runs from the dependency to the dependent node and is flagged by its kind. Dependencies
 * predefined for deletion are skipped. For explicit and allocate dependencies, a non-resource node
 * is replaced by the resource nodes gathered by fetchAllResChildren.
 */
package com.huawei.dsoe.plan.utils;

import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.plan.model.ToscaNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public final class DependProcessor {

    private DependProcessor() {
    }

    public static void processExplicitDepend(NodeAndRelation graph, ToscaNode node) {
        List<String> depends = node.getNodeInstance().getDepends();
        // A node with no explicit depends gets no relations.
        if (CollectionUtils.isEmpty(depends)) {
            return;
        }

        // node直接连到资源
        if (node.isResourceNode()) {
            for (String dependId : depends) {
                // Ids that are not in the graph are skipped.
                ToscaNode dependNode = graph.getNode(dependId);
                if (dependNode != null && !graph.isPreDefinedDelete(dependId)) {
                    graph.addRelation(dependNode, node).setDepend(true);
                }
            }
        } else {
            // Every depended node is linked to every resource descendant. For example, 2 depends
            // and 3 descendants give 6 relations.
            List<ToscaNode> dependNodes = graph.getNodeSet(depends);
            List<ToscaNode> subNodes = new ArrayList<>();
            graph.fetchAllResChildren(node, subNodes, false);
            for (ToscaNode subNode : subNodes) {
                for (ToscaNode depNode : dependNodes) {
                    if (!graph.isPreDefinedDelete(depNode.getNodeId())) {
                        graph.addRelation(depNode, subNode).setDepend(true);
                    }
                }
            }
        }
    }

    public static void processAllocateDepend(NodeAndRelation graph, ToscaNode node) {
        // The targets recorded in the graph's allocate relations for this node.
        Set<String> allocateTargets = graph.getAllocateRelation(node.getNodeId());
        if (CollectionUtils.isEmpty(allocateTargets)) {
            return;
        }

        List<ToscaNode> subNodes = new ArrayList<>();
        // A resource node is its own only target; otherwise its resource descendants are the
        // targets.
        if (node.isResourceNode()) {
            subNodes.add(node);
        } else {
            graph.fetchAllResChildren(node, subNodes, false);
        }
        // A non-resource node without resource descendants gets no allocate relations.
        if (CollectionUtils.isEmpty(subNodes)) {
            return;
        }

        // node直接连到资源
        List<ToscaNode> allocateNodes = graph.getNodeSet(allocateTargets);
        List<ToscaNode> dependNodes = new ArrayList<>();
        // Each allocate target adds itself if it is a resource node, and then its resource
        // children, all into the one list.
        for (ToscaNode allocateNode : allocateNodes) {
            if (allocateNode.isResourceNode()) {
                dependNodes.add(allocateNode);
            }
            graph.fetchAllResChildren(allocateNode, dependNodes, true);
        }

        // Same cross product as explicit depends, with the allocate side as the dependency.
        for (ToscaNode subNode : subNodes) {
            for (ToscaNode depNode : dependNodes) {
                if (!graph.isPreDefinedDelete(depNode.getNodeId())) {
                    graph.addRelation(depNode, subNode).setDepend(true);
                }
            }
        }
    }

    public static Set<String> processGetAttrDepend(NodeAndRelation graph, ToscaNode node, boolean isProps) {
        NodeInstance nodeInstance = node.getNodeInstance();
        // isProps selects whether properties or attributes are parsed for references.
        Object object = isProps ? nodeInstance.getProperties() : nodeInstance.getAttributes();
        Set<String> depends = SimpleFuncParser.parseGetAttrDepend(object);
        if (CollectionUtils.isEmpty(depends)) {
            return depends;
        }

        for (String dependId : depends) {
            ToscaNode dependNode = graph.getNode(dependId);
            if (dependNode != null && !graph.isPreDefinedDelete(dependId)) {
                if (isProps) {
                    // Besides flagging the relation, the pair is indexed on the graph as node ->
                    // dependNode, the reverse of the edge direction.
                    graph.addRelation(dependNode, node).setPropGetAttr(true);
                    graph.addPropGetAttr(node, dependNode);
                } else {
                    graph.addRelation(dependNode, node).setAttrGetAttr(true);
                    graph.addAttrGetAttr(node, dependNode);
                }
            }
        }

        // Returns every parsed id, including ids skipped for being absent or predefined for
        // deletion.
        return depends;
    }
}
