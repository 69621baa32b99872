/*
 * Holds a service instance as a map of node ids to node instances, a root id and a flat list of
 * relationships, and answers queries over them. getNodesOfType either scans every node or walks
 * breadth-first from a given parent through each node's children index, which groups child ids as
 * one single id or a list of indexed ids. getTargetNodeId and buildDependsByRelations both read
 * the relations list. The latter copies "dependency" targets into each source node's depends list,
 * so it belongs after nodes and relations are set, and each extra call appends the same ids again.
 */
package com.huawei.dsoe.implementation;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ServiceImplementation {
    private String rootNode;
    private Map<String, NodeInstance> nodes;
    /**
     * Relations are left out of serialized JSON when the list is null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<RelationshipInstance> relations;

    /**
     * Returns null both when no map is set and when the id is absent.
     */
    public NodeInstance getNodeInstance(String nodeId) {
        return (nodes != null) ? nodes.get(nodeId) : null;
    }

    /**
     *
     * @param parentNode 父节点，如果为null，表示全局
     * @param typename   节点类型
     * @return 所有满足条件的节点
     */
    public List<String> getNodesOfType(String parentNode, String typename) {
        // A null type gives null, whereas a missing node map gives an empty list.
        if (typename == null) {
            return null;
        }
        List<String> res = new ArrayList<>();
        if (nodes == null) {
            return res;
        }

        // From the root, or with no parent, every entry in the map is tested, not only nodes
        // reachable through children links.
        if ((parentNode == null) || parentNode.equals(this.rootNode)) {
            for (Map.Entry<String, NodeInstance> itNode : nodes.entrySet()) {
                if (typename.equals(itNode.getValue().getType())) {
                    res.add(itNode.getKey());
                }
            }
            return res;
        }

        // The queue is seeded with the parent itself, so the parent is returned when its own type
        // matches, and ids absent from the map are skipped. Example: parent P with a singleton
        // child A and a group [B, C], all of the wanted type, yields P first, then A, B and C in
        // the order the children index iterates.
        LinkedList<String> needSearch = new LinkedList<>();
        needSearch.add(parentNode);
        while (!needSearch.isEmpty()) {
            String currId = needSearch.poll();
            NodeInstance currNode = nodes.get(currId);
            if (currNode == null) {
                continue;
            }
            if (typename.equals(currNode.getType())) {
                res.add(currId);
            }
            if (currNode.getChildren() == null) {
                continue;
            }
            for (ChildrenIndexSameDna idxSameDna : currNode.getChildren().values()) {
                if (idxSameDna.isSingleton()) {
                    needSearch.add(idxSameDna.getSingleNode());
                    continue;
                }
                for (ChildIndex idxChild : idxSameDna.getMultiNodes()) {
                    needSearch.add(idxChild.getNumber());
                }
            }
        }
        return res;
    }

    /**
     * nodeId must not be null, since equals is called on it; a null reqName accepts every
     * requirement name.
     */
    public List<String> getTargetNodeId(String nodeId, String reqName) {
        List<String> targets = new ArrayList<>();
        if (relations == null) {
            return targets;
        }
        for (RelationshipInstance r : relations) {
            if (nodeId.equals(r.getSourceNodeId())) {
                if ((reqName == null) || reqName.equals(r.getRequirementName())) {
                    targets.add(r.getTargetNodeId());
                }
            }
        }
        return targets;
    }

    // 根据relations，增加dependency到对应的节点
    public void buildDependsByRelations() {
        if (nodes == null) {
            return;
        }
        if (relations == null) {
            return;
        }

        for (RelationshipInstance r : relations) {
            // Relations with any other requirement name are skipped.
            if (! "dependency".equals(r.getRequirementName())) {
                continue;
            }

            NodeInstance src = nodes.get(r.getSourceNodeId());
            List<String> dep = src.getDepends();
            if (dep == null) {
                // The list is created on first need and stored on the node, so later relations
                // append to it.
                dep = new ArrayList<>();
                src.setDepends(dep);
            }
            dep.add(r.getTargetNodeId());
        }
    }

    public String getRootNode() {
        return rootNode;
    }

    public Map<String, NodeInstance> getNodes() {
        return nodes;
    }

    public List<RelationshipInstance> getRelations() {
        return relations;
    }

    public void setRootNode(String rootNode) {
        this.rootNode = rootNode;
    }

    /**
     * Replacing nodes or relations does not recompute any depends lists.
     */
    public void setNodes(Map<String, NodeInstance> nodes) {
        this.nodes = nodes;
    }

    public void setRelations(List<RelationshipInstance> relations) {
        this.relations = relations;
    }
}
