/*
 * Merges a drafting plan, a tree of node instances with child and dependency links, into a
 * fulfillment plan, a flat node map, and walks that tree. processFulfillmentResult matches
 * fulfillment nodes to drafting nodes by key. It copies the root id to the fulfillment plan, and
 * copies each matched node's package name, children and dependencies, dropping links to ids that
 * are not keys of the fulfillment map. extractChildrenNodeIds flattens one node's child index into
 * ids. constructPostorderTraversalTree calls it recursively from the root to fill a stack.
 */
package com.huawei.dsoe.dsoemanagementservice.operator;

import com.google.common.collect.Lists;
import com.huawei.dsoe.implementation.ChildIndex;
import com.huawei.dsoe.implementation.ChildrenIndexSameDna;
import com.huawei.dsoe.implementation.ChildrenIndexSameParent;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 服务实现层相关的操作类：如合并编排和定购方案数据，提取节点ID，
 */
@Component
@Lazy
public class ServiceImplOperator {
    private static final  Logger LOGGER = LoggerFactory.getLogger(ServiceImplOperator.class);

    /**
     * 编排方案为结构树，定购方案为线性表。为了能够在后面的相关操作中仍以结构树的形式读取方案，
     * 需将刚获得的定购方案和编排方案合并。
     * 考虑：定购方案的生成没有考虑到冗余的节点ID对象不存在。这里将在合并过程中将其移除
     * @param impInfo 包含定购方案和编排方案的实现信息
     */
    public void processFulfillmentResult(ImplInfo impInfo) {
        // A null input returns without logging, unlike the null fulfillment case below.
        if (impInfo == null) {
            return;
        }
        ServiceImplExt fulfillmentJsonNode = impInfo.getFulfillmentImpl();
        if (null == fulfillmentJsonNode) {
            LOGGER.warn("Fulfillment result is null, no need to process.");
            return;
        }
        // The assert runs only when assertions are enabled; otherwise a null drafting plan fails
        // at the getRootNode call two lines down.
        assert (null != impInfo.getDraftingImpl());
        ServiceImplementation draftingJsonNode = impInfo.getDraftingImpl();
        String rootNode = draftingJsonNode.getRootNode();
        fulfillmentJsonNode.setRootNode(rootNode);

        // 遍历fulfillment节点实例表，复制对应编排节点的包名，并删除不存在的DIS节点关系
        Map<String, NodeInstance> draftingNodeInstanceMap = draftingJsonNode.getNodes();
        Iterator<Map.Entry<String, NodeInstance>> nodeInstanceIter = fulfillmentJsonNode.getNodes().entrySet().iterator();
        // Map.keySet is a view backed by the fulfillment map; the loop only changes node values,
        // so the id set stays the same throughout.
        Set<String> existNodeIdList = getNodeIdSet(fulfillmentJsonNode);
        while(nodeInstanceIter.hasNext()) {
            Map.Entry<String, NodeInstance> curNodeInstance = nodeInstanceIter.next();
            String nodeInstanceID = curNodeInstance.getKey();
            NodeInstance curFulfillmentNode = curNodeInstance.getValue();
            NodeInstance curDraftingNode = draftingNodeInstanceMap.get(nodeInstanceID);
            // A fulfillment node with no drafting node of the same key keeps its own package name,
            // children and dependencies.
            if(curDraftingNode != null && curDraftingNode.getPackageName() != null){
                curFulfillmentNode.setPackageName(curDraftingNode.getPackageName());
            }

            if(curDraftingNode != null && curDraftingNode.getChildren() != null){
                ChildrenIndexSameParent childNode = curDraftingNode.getChildren();
                // trimNotExistChild removes entries from the drafting node's children index in
                // place and returns that same object.
                curFulfillmentNode.setChildren(this.trimNotExistChild(childNode, existNodeIdList));
            }

            if(curDraftingNode != null && curDraftingNode.getDepends() != null){
                List<String> depNode = curDraftingNode.getDepends();
                // Dependencies are copied into a new filtered list, so the drafting list is left
                // unchanged.
                curFulfillmentNode.setDepends(this.trimNotExistDependence(depNode, existNodeIdList));
            }
        }
    }

    // 删除不存在的DIS节点子关系
    private ChildrenIndexSameParent trimNotExistChild(ChildrenIndexSameParent childNode, Set<String> existNodeIdList) {
        if (null == childNode) {
            return null;
        }
        ChildrenIndexSameParent children = childNode;
        Iterator<Map.Entry<String, ChildrenIndexSameDna>> indexIterator = children.entrySet().iterator();
        while (indexIterator.hasNext()) {
            Map.Entry<String, ChildrenIndexSameDna> entry = indexIterator.next();
            ChildrenIndexSameDna indexSameDna = entry.getValue();
            // A singleton entry whose child id is missing is removed whole. A multi-node entry
            // only has its list filtered, so it stays even if the list ends up empty.
            if (indexSameDna.isSingleton()) {
                String childId = indexSameDna.getSingleNode();
                if (!existNodeIdList.contains(childId)) {
                    indexIterator.remove();
                }
            } else {
                List<ChildIndex> multiNodes = indexSameDna.getMultiNodes();
                if (CollectionUtils.isNotEmpty(multiNodes)) {
                    // removeIf needs a mutable list; for example, numbers [a, b] with b missing
                    // from the fulfillment map become [a].
                    multiNodes.removeIf(childIndex -> !existNodeIdList.contains(childIndex.getNumber()));
                }
            }
        }
        return children;
    }

    // 删除不存在的DIS节点依赖关系
    private List<String> trimNotExistDependence(List<String> depNode, Set<String> existNodeIdList) {
        // A null or empty list yields null rather than an empty list; for example, [n1, n9] with
        // n9 missing becomes [n1].
        if (depNode != null && !depNode.isEmpty()) {
            return depNode.stream().filter(dep -> existNodeIdList.contains(dep)).collect(Collectors.toList());
        }
        return null;
    }

    private Set<String> getNodeIdSet(ServiceImplExt fulfillmentJsonNode) {
        Map<String, NodeInstance> nodes = fulfillmentJsonNode.getNodes();
        return nodes.keySet();
    }

    /**
     * 根据父节点id从服务实现中获得子节点id列表
     * @param serviceImpl 服务实现
     * @param parentNodeId 父节点id
     * @return 子节点id列表
     */
    public List<String> extractChildrenNodeIds(ServiceImplementation serviceImpl, String parentNodeId) {
        // A missing parent node or a null child index gives an empty, mutable list rather than
        // null.
        List<String> childrenNodeIds = Lists.newArrayList();
        NodeInstance parentNodeInstance = serviceImpl.getNodeInstance(parentNodeId);
        if (null == parentNodeInstance) {
            return childrenNodeIds;
        }
        ChildrenIndexSameParent nodeInstanceChildren = parentNodeInstance.getChildren();
        if (null == nodeInstanceChildren) {
            return childrenNodeIds;
        }
        // Ids follow the map's iteration order, and multi-node ids keep their list order within
        // each entry.
        for (Map.Entry<String, ChildrenIndexSameDna> nodeChildEntry : nodeInstanceChildren.entrySet()) {
            ChildrenIndexSameDna childrenIndex = nodeChildEntry.getValue();
            if (childrenIndex.isSingleton()) {
                String singleNode = childrenIndex.getSingleNode();
                childrenNodeIds.add(singleNode);
            } else {
                List<ChildIndex> multiNodes = childrenIndex.getMultiNodes();
                for (ChildIndex curChildNode : multiNodes) {
                    childrenNodeIds.add(curChildNode.getNumber());
                }
            }
        }
        return childrenNodeIds;
    }

    /**
     * 对编排方案进行后序遍历构建后序队列
     * @param serviceImpl 方案
     * @return 后续节点id队列
     */
    public Stack<String> constructPostorderTraversalTree(ServiceImplementation serviceImpl) {
        Stack<String> nodeIdStatck = new Stack<>();
        String rootNode = serviceImpl.getRootNode();
        recursionConstruct(nodeIdStatck, rootNode, serviceImpl);
        return nodeIdStatck;
    }

    /**
     * The parent is pushed before its children, so popping returns every descendant before its
     * ancestor. An id that has no node instance is still pushed and ends that branch. Child links
     * must form a tree, because a cycle would recurse without end.
     */
    private void recursionConstruct(Stack<String> nodeIdStatck, String rootNodeId, ServiceImplementation serviceImpl) {
        nodeIdStatck.push(rootNodeId);
        List<String> childrenNodeIds = extractChildrenNodeIds(serviceImpl, rootNodeId);
        for (String childrenNodeId: childrenNodeIds) {
            recursionConstruct(nodeIdStatck, childrenNodeId, serviceImpl);
        }
    }
}
