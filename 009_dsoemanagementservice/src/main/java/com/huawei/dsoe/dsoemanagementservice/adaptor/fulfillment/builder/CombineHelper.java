/*
 * Merges member topologies into one root topology. combineDraftingImpl deep-copies the child's
 * nodes into the root and appends the child's relations. It then registers the child's root node
 * under the parent's node, grouped by role name and primary key, and adds an allocation relation
 * from the child's root to the parent's root. combineFulfillmentImpl merges only nodes, node infos
 * and key ids. The root is changed in place. The parent's root node must already be in the root's
 * node map, since setParent looks it up there.
 */
package com.huawei.dsoe.dsoemanagementservice.adaptor.fulfillment.builder;

import com.google.common.collect.Lists;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.implementation.ChildIndex;
import com.huawei.dsoe.implementation.ChildrenIndexSameDna;
import com.huawei.dsoe.implementation.ChildrenIndexSameParent;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.RelationshipInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 根据子服务在父服务中的关系，进行父子拓扑的合并帮助类
 *
 */
public class CombineHelper {
    /**
     * 将子节点拓扑合并到用于履约草单的根拓扑中，并建立父子关系
     *
     * @param rootImpl  根拓扑
     * @param parentImpl 父节点拓扑
     * @param childMember 子节点
     */
    public void combineDraftingImpl(ServiceImplementation rootImpl, ServiceImplementation parentImpl,
                                    Pair<ServiceInfo, ServiceImplementation> childMember) {
        // The left side supplies the role name and primary key; the right side is the child's
        // topology.
        ServiceImplementation childImpl = childMember.getRight();

        // Nodes are copied first. That way the child's root node is in the root map when the child
        // later acts as a parent for its own members.
        appendNodes(rootImpl, childImpl);
        appendMiscRelations(rootImpl, childImpl);
        setParent(rootImpl, parentImpl, childImpl, childMember.getLeft());
        addParentSonDependence(rootImpl, parentImpl, childImpl);
    }

    /**
     * 生成alloc 类型的关系拓扑对象
     *
     * @param sourceNodeId 源节点Id
     * @param targetNodeId 目的节点Id
     * @return RelationshipInstance
     */
    public RelationshipInstance buildAllocateRelation(String sourceNodeId, String targetNodeId) {
        // Callers pass the child root as the source and the parent root as the target.
        RelationshipInstance relation = new RelationshipInstance();
        relation.setSourceNodeId(sourceNodeId);
        relation.setTargetNodeId(targetNodeId);
        relation.setRequirementName("allocation");

        return relation;
    }

    /**
     * 履约数据的合并：节点、nodeinfo、key_ids 都只需要普通合并
     *
     * @param rootImpl  父履约数据
     * @param childImpl 子履约数据
     */
    public void combineFulfillmentImpl(ServiceImplExt rootImpl, ServiceImplExt childImpl) {
        appendNodes(rootImpl, childImpl);
        appendNodeInfoAndKeyID(rootImpl, childImpl);
    }

    /**
     * Each node is deep-copied, so later edits to the root do not reach the child. A key already
     * in the root is replaced by the child's copy.
     */
    private void appendNodes(ServiceImplementation rootImpl, ServiceImplementation childImpl) {
        for (Map.Entry<String, NodeInstance> entry : childImpl.getNodes().entrySet()) {
            rootImpl.getNodes().put(entry.getKey(), DeepCopyOperator.deepCopy(entry.getValue()));
        }
    }

    private void appendMiscRelations(ServiceImplementation rootImpl, ServiceImplementation childImpl) {
        if (!CollectionUtils.isNotEmpty(childImpl.getRelations())) {
            return;
        }

        // A new ArrayList is made so the root's list can take the allocation relations added
        // later.
        if (rootImpl.getRelations() == null) {

            rootImpl.setRelations(new ArrayList<>(childImpl.getRelations()));
        } else {
            rootImpl.getRelations().addAll(childImpl.getRelations());
        }
    }

    private void addParentSonDependence(ServiceImplementation rootImpl, ServiceImplementation parentImpl,
                                        ServiceImplementation childImpl) {
        RelationshipInstance relationshipInstance = buildAllocateRelation(childImpl.getRootNode(),
                parentImpl.getRootNode());

        if (rootImpl.getRelations() == null) {
            // 使用可修改的列表，后续子节点还会继续追加关系
            rootImpl.setRelations(new ArrayList<>(Collections.singletonList(relationshipInstance)));
        } else {
            rootImpl.getRelations().add(relationshipInstance);
        }
    }

    private void setParent(ServiceImplementation rootImpl, ServiceImplementation parentImpl,
                           ServiceImplementation childImpl, ServiceInfo childService) {
        // The parent node must exist in the root. Its children index is created the first time a
        // child is attached.
        NodeInstance parentNode = rootImpl.getNodeInstance(parentImpl.getRootNode());

        ChildrenIndexSameParent children = parentNode.getChildren();

        if (children == null) {
            children = new ChildrenIndexSameParent();
            parentNode.setChildren(children);
        }

        String childRoleName = childService.getRoleName();
        String childPrimKey = childService.getPrimaryKey();

        // Children are grouped by role name. Within a role, appendChild decides between a single
        // entry and a list.
        ChildrenIndexSameDna childDna = children.get(childRoleName);
        if (childImpl != null) {
            children.put(childRoleName, appendChild(childDna, childPrimKey, childImpl.getRootNode()));
        }
    }

    /**
     * Three cases. A missing role gets a one-entry list. A singleton becomes a list holding the
     * old child and then the new one; for example, a role holding A plus child B gives [A, B]. An
     * existing list has the child appended in place.
     */
    private ChildrenIndexSameDna appendChild(ChildrenIndexSameDna dna, String primKey, String nodeId) {
        if (dna == null) {
            return new ChildrenIndexSameDna(
                    Lists.newArrayList(buildChildIndex(primKey, nodeId)));
        }

        if (dna.isSingleton()) {
            List<ChildIndex> childIndices = new ArrayList<>();
            childIndices.add(buildChildIndex(dna.getSingleNodeKey(), dna.getSingleNode()));
            childIndices.add(buildChildIndex(primKey, nodeId));
            return new ChildrenIndexSameDna(childIndices);
        }

        dna.getMultiNodes().add(buildChildIndex(primKey, nodeId));
        return dna;
    }

    private ChildIndex buildChildIndex(Object primKey, String nodeId) {
        ChildIndex childIndex = new ChildIndex();
        // The child's node id is stored as the number.
        childIndex.setNumber(nodeId);
        childIndex.setPrimaryKey(primKey);
        return childIndex;
    }

    /**
     * The root maps must be non-null. Node infos are deep-copied, key ids are put as they are, and
     * child entries overwrite the root's entries with the same key.
     */
    private void appendNodeInfoAndKeyID(ServiceImplExt rootImpl, ServiceImplExt childImpl) {
        if (MapUtils.isNotEmpty(childImpl.getNodeInfos())) {
            rootImpl.getNodeInfos()
                    .putAll(DeepCopyOperator.deepCopy(childImpl.getNodeInfos()));
        }
        if (MapUtils.isNotEmpty(childImpl.getKeyIds())) {
            rootImpl.getKeyIds().putAll(childImpl.getKeyIds());
        }
    }
}
