/*
 * Collects the nodes of one plan graph keyed by node id, along with the relations between them and
 * several dependency tables that are recorded separately. These tables are forward
 * attribute-to-attribute links, reversed property-to-attribute links, allocation links, and node
 * ids grouped by resource mapping. Callers fill it through the add methods and then query it;
 * ToscaGraphChecker walks nodes() and getAdjMap to look for cycles. The isPre flag, fixed at
 * construction, decides whether property links are recorded at all and which predefined action
 * counts as a delete.
 */
package com.huawei.dsoe.plan.utils;

import com.huawei.dsoe.metamodel.ResourceMapping;
import com.huawei.dsoe.plan.model.ToscaNode;
import com.huawei.dsoe.plan.model.ToscaNodeAction;
import com.huawei.dsoe.plan.model.ToscaNodeRelation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class NodeAndRelation {

    private final Map<String, ToscaNode> idToNode = new HashMap<>();

    /**
     * Maps a source node id to a map from target node to the single relation object for that edge;
     * a node with no outgoing edges has no entry.
     */
    private final Map<String, Map<ToscaNode, ToscaNodeRelation>> idToAdjMap = new HashMap<>();

    // 下面两个变量作用不同，是单独维护的，非同一个来源
    private final Map<String, Set<String>> posiAttrGetAttr = new HashMap<>();

    /**
     * Keyed by the target node id, holding the ids of nodes whose properties read its attributes,
     * so it points the opposite way to posiAttrGetAttr.
     */
    private final Map<String, Set<String>> oppoPropGetAttr = new HashMap<>();

    private final boolean isPre;

    /**
     * Maps a source id to target ids of allocation links; as a set, adding the same pair twice
     * keeps one entry.
     */
    private final Map<String, Set<String>> allocateRelationMap = new HashMap<>();

    /**
     * 预定义行为列表
     */
    private final Map<String, ToscaNodeAction> preDefinedAction;

    /**
     * Only mappings that carry a deletion policy become keys, see addResourceNode.
     */
    private final Map<ResourceMapping, Set<String>> nodesByResMapping = new HashMap<>();

    /**
     * 提取 阶段中的node分组信息
     */
    private final Map<String, String> nodeGroup;

    /**
     * Null maps become empty immutable maps, so the lookups in isPreDefinedDelete and isSameGroup
     * need no null checks.
     */
    public NodeAndRelation(boolean isPre, Map<String, ToscaNodeAction> preDefinedAction, Map<String, String> group) {
        this.isPre = isPre;
        this.preDefinedAction = (preDefinedAction != null) ? preDefinedAction : Collections.emptyMap();
        this.nodeGroup = (group != null) ? group : Collections.emptyMap();
    }

    public void addNode(ToscaNode node) {
        // A later node with the same id replaces the earlier one.
        idToNode.put(node.getNodeId(), node);
    }

    public ToscaNode getNode(String nodeId) {
        return idToNode.get(nodeId);
    }

    public Collection<ToscaNode> nodes() {
        return idToNode.values();
    }

    /**
     * Ids with no stored node are skipped, so the list can be shorter than the input; order
     * follows the input collection.
     */
    public List<ToscaNode> getNodeSet(Collection<String> nodeIds) {
        List<ToscaNode> nodes = new ArrayList<>();
        for (String nodeId : nodeIds) {
            ToscaNode node = idToNode.get(nodeId);
            if (node != null) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * Returns the existing relation when the edge from nodeU to nodeV is already present, so
     * repeated calls for one pair share one relation object that the caller marks. The inner key
     * is the target node object, not its id.
     */
    public ToscaNodeRelation addRelation(ToscaNode nodeU, ToscaNode nodeV) {
        Map<ToscaNode, ToscaNodeRelation> adjMap = idToAdjMap.get(nodeU.getNodeId());
        if (adjMap == null) {
            adjMap = new HashMap<>();
            idToAdjMap.put(nodeU.getNodeId(), adjMap);
        }
        return adjMap.computeIfAbsent(nodeV, k -> new ToscaNodeRelation());
    }

    /**
     * Returns null, not an empty map, for a node with no outgoing edges.
     */
    public Map<ToscaNode, ToscaNodeRelation> getAdjMap(String nodeId) {
        return idToAdjMap.get(nodeId);
    }

    public void addAttrGetAttr(ToscaNode from, ToscaNode to) {
        Set<String> nodes = posiAttrGetAttr.get(from.getNodeId());
        if (nodes == null) {
            nodes = new HashSet<>();
            posiAttrGetAttr.put(from.getNodeId(), nodes);
        }
        nodes.add(to.getNodeId());
    }

    /**
     * Stores the pair reversed: the set is found by the id of to and receives the id of from, so
     * from=app, to=db gives db -> {app}.
     */
    public void addPropGetAttr(ToscaNode from, ToscaNode to) {
        if (!isPre) {
            // 仅前向关系需要
            return;
        }
        Set<String> nodes = oppoPropGetAttr.get(to.getNodeId());
        if (nodes == null) {
            nodes = new HashSet<>();
            oppoPropGetAttr.put(to.getNodeId(), nodes);
        }
        nodes.add(from.getNodeId());
    }

    /**
     * Returns null when from has no recorded targets.
     */
    public Set<String> getPosiAttrGetAttr(String from) { // from -> [to1, to2, to3, ...]
        return posiAttrGetAttr.get(from);
    }

    public Set<String> getOppoPropGetAttr(String to) { // to -> [from1, from2, from3, ...]
        return oppoPropGetAttr.get(to);
    }


    public Set<String> getAllocateRelation(String source) {
        return allocateRelationMap.get(source);
    }

    public void addAllocateRelation(String source, String target) {
        if (!allocateRelationMap.containsKey(source)) {
            allocateRelationMap.put(source, new HashSet<>());
        }
        allocateRelationMap.get(source).add(target);
    }

    /**
     * Walks children recursively and appends resource nodes to children in depth-first order,
     * skipping children in another group and ids without a stored node. Plain nodes are always
     * descended into; resource nodes only when includeAll is true, so with it false only the
     * nearest resource node on each path is returned. No set of visited nodes is kept, so a node
     * reached by two paths is appended twice.
     */
    public void fetchAllResChildren(ToscaNode toscaNode, List<ToscaNode> children, boolean includeAll) {
        if (Objects.isNull(toscaNode)) {
            return;
        }
        Deque<String> subNodeIDs;
        subNodeIDs = toscaNode.allChildrenIds();
        if (subNodeIDs == null) {
            return;
        }
        for (String subNodeId : subNodeIDs) {
            if (!isSameGroup(toscaNode.getNodeId(), subNodeId)) {
                continue;
            }
            ToscaNode subNode = getNode(subNodeId);
            if (subNode == null) {
                continue;
            }
            // 当 subNode 为资源类节点时，进行单独判断
            if (subNode.isResourceNode()) {
                children.add(subNode);
                if (includeAll) {
                    fetchAllResChildren(subNode, children, includeAll);
                }
            } else {
                // 当 subNode为普通节点时，可能存在包含资源类节点，因此，需要先向下遍历
                fetchAllResChildren(subNode, children, includeAll);
            }
        }
    }

    /**
     * StringUtils.equals treats two nulls as equal, so ungrouped nodes match each other but never
     * match a grouped node.
     */
    private boolean isSameGroup(String srcNode, String dstNode) {
        return StringUtils.equals(nodeGroup.get(srcNode), nodeGroup.get(dstNode));
    }


    /**
     * With isPre set this answers true when the predefined action is CREATE, otherwise when it is
     * DELETE; a node with no predefined action gives false in both cases.
     */
    public boolean isPreDefinedDelete(String nodeId) {
        return isPre ? ToscaNodeAction.CREATE.equals(preDefinedAction.get(nodeId)) : ToscaNodeAction.DELETE.equals(preDefinedAction.get(nodeId));
    }

    public void addResourceNode(ResourceMapping resMapping, String nodeId) {
        // 仅记录配置了删除策略的资源映射
        if (resMapping == null || resMapping.getDeletionPolicy() == null) {
            return;
        }
        // Nodes sharing one mapping gather in one set, and the same nodeId is kept once.
        Set<String> nodes = nodesByResMapping.computeIfAbsent(resMapping, k-> new HashSet<>());
        nodes.add(nodeId);
    }

    public boolean isPre() {
        return isPre;
    }

    public Map<String, ToscaNodeAction> getPreDefinedAction() {
        return preDefinedAction;
    }

    public Map<ResourceMapping, Set<String>> getNodesByResMapping() {
        return nodesByResMapping;
    }

    public Map<String, String> getNodeGroup() {
        return nodeGroup;
    }
}
