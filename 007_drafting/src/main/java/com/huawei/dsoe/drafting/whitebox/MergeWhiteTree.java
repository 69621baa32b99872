/*
 * Flattens a drafted request tree into one ServiceImplementation rooted at the root request's root
 * node. It walks the requests breadth-first and pours each drafted request's nodes and relations
 * into shared collections. For every request that has members, it replaces that request's root
 * node with a copy whose children index lists each member's root node and primary key under the
 * member's nickname. Requests with no impl contribute nothing and are left out of their parent's
 * index.
 */
package com.huawei.dsoe.drafting.whitebox;

import com.huawei.dsoe.implementation.ChildIndex;
import com.huawei.dsoe.implementation.ChildrenIndexSameDna;
import com.huawei.dsoe.implementation.ChildrenIndexSameParent;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.RelationshipInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * 根黑盒的入参作为输入，
 * 根黑盒和成员的实例(node, relation)全部合并到根的实例里
 */
public final class MergeWhiteTree {
    private MergeWhiteTree() {
    }

    /**
     * 根黑盒的入参作为输入，
     * 根黑盒和成员的实例(node, relation)全部合并到根的实例里
     *
     * @param treeReq    待编排的请求
     * @return 合并后的生成的定义态
     */
    public static ServiceImplementation mergeTree(DrafterWhiteTreeData treeReq) {
        // Without a drafted root there is nothing to merge.
        if (treeReq.getImpl() == null) {
            return null;
        }
        if (treeReq.getMembers() == null) {
            // A memberless root returns its own implementation object rather than a merged copy.
            return treeReq.getImpl();
        }
        ServiceImplementation mergedImpl = new ServiceImplementation();
        Map<String, NodeInstance> mergedNodes = new HashMap<>();
        List<RelationshipInstance> mergedRels = new ArrayList<>();
        mergedImpl.setRootNode(treeReq.getImpl().getRootNode());
        mergedImpl.setNodes(mergedNodes);
        mergedImpl.setRelations(mergedRels);
        Queue<DrafterWhiteTreeData> reqQueue = new LinkedList<>();
        reqQueue.add(treeReq);
        while (!reqQueue.isEmpty()) {
            DrafterWhiteTreeData eachReq = reqQueue.poll();
            if (eachReq.getImpl() == null) {
                continue;
            }
            // HashMap.putAll means a node id seen again in a later request overwrites the earlier
            // entry.
            mergedNodes.putAll(eachReq.getImpl().getNodes());
            if (eachReq.getImpl().getRelations() != null) {
                mergedRels.addAll(eachReq.getImpl().getRelations());
            }
            if (eachReq.getMembers() != null) {
                // A copy is used so that adding member indexes does not change the root node
                // inside the request's own implementation; the put below runs after putAll and
                // replaces the original entry.
                NodeInstance copy = copyRootNode(eachReq.getImpl());
                mergedNodes.put(eachReq.getImpl().getRootNode(), copy);
                for (DrafterWhiteTreeData mem : eachReq.getMembers()) {
                    reqQueue.add(mem);
                    // Only the member's root node id and primary key are needed, so the index can
                    // be added before the member itself is merged.
                    addChildrenIndex(copy, mem);
                }
            }
        }
        return mergedImpl;
    }

    private static void addChildrenIndex(NodeInstance parent, DrafterWhiteTreeData child) {
        if (child.getImpl() == null) {
            return;
        }
        ChildrenIndexSameParent childrenIndex = parent.getChildren();
        if (childrenIndex == null) {
            childrenIndex = new ChildrenIndexSameParent();
            parent.setChildren(childrenIndex);
        }
        // For example, two members under nickname "port" with keys "a" and "b" end up as two
        // ChildIndex entries in one list under "port".
        ChildrenIndexSameDna sameDna = childrenIndex.get(child.getNickname());
        if (sameDna == null) {
            sameDna = new ChildrenIndexSameDna(new ArrayList<>());
            childrenIndex.put(child.getNickname(), sameDna);
        }
        ChildIndex oneIndex = new ChildIndex();
        oneIndex.setNumber(child.getImpl().getRootNode());
        oneIndex.setPrimaryKey(child.getPrimaryKey());
        sameDna.getMultiNodes().add(oneIndex);
    }

    private static NodeInstance copyRootNode(ServiceImplementation impl) {
        NodeInstance src = impl.getNodeInstance(impl.getRootNode());
        NodeInstance dst = new NodeInstance();
        dst.setPackageName(src.getPackageName());
        dst.setType(src.getType());
        dst.setCondition(src.getCondition());
        // These fields are the same references as in src, so a later change to them shows in both
        // nodes.
        dst.setProperties(src.getProperties());
        dst.setAttributes(src.getAttributes());
        dst.setDepends(src.getDepends());
        dst.setRoute(src.getRoute());
        // The children map and its per-nickname index lists are new; the child index entries and
        // the single-child entries are shared with src.
        if (src.getChildren() != null) {
            ChildrenIndexSameParent copyIdx = new ChildrenIndexSameParent();
            src.getChildren().forEach((name, sameDna) -> copyIdx.put(name, sameDna.isSingleton() ? sameDna
                : new ChildrenIndexSameDna(new ArrayList<>(sameDna.getMultiNodes()))));
            dst.setChildren(copyIdx);
        }
        return dst;
    }
}
