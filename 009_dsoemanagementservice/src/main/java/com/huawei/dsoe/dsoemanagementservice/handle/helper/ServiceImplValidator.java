/*
 * Checks whether two service implementations have the same tree shape. They must share a root id,
 * and under every node, starting from the root and recursing down, both must hold the same set of
 * child node ids. Only ids collected from the child indexes are compared, never node properties.
 * build simply returns a new instance.
 */
package com.huawei.dsoe.dsoemanagementservice.handle.helper;

import com.huawei.dsoe.implementation.ChildIndex;
import com.huawei.dsoe.implementation.ChildrenIndexSameDna;
import com.huawei.dsoe.implementation.ChildrenIndexSameParent;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class ServiceImplValidator {

    public static ServiceImplValidator build() {
        return new ServiceImplValidator();
    }

    public boolean checkImplTreeChange(ServiceImplementation srcImpl, ServiceImplementation dstImpl) {
        String srcRootId = srcImpl.getRootNode();
        String dstRootId = dstImpl.getRootNode();
        // Different roots give false; two null roots pass StringUtils.equals and go on to the
        // comparison with a null id.
        if (StringUtils.equals(srcRootId, dstRootId)) {
            return compareNodeChildren(srcImpl, dstImpl, srcRootId);
        }
        return false;
    }

    private boolean compareNodeChildren(ServiceImplementation srcImpl, ServiceImplementation dstImpl, String nodeId) {
        NodeInstance srcNode = srcImpl.getNodeInstance(nodeId);
        NodeInstance dstNode = dstImpl.getNodeInstance(nodeId);
        // A node missing from both trees counts as matching, while a node present in only one tree
        // ends the check with false.
        if (srcNode == null && dstNode == null) {
            return true;
        }
        if (srcNode == null || dstNode == null) {
            return false;
        }
        Set<String> srcChildNodes = getChildNodes(srcNode.getChildren());
        Set<String> dstChildNodes = getChildNodes(dstNode.getChildren());
        // The comparison ignores order, and the recursion can walk only the source ids because
        // both sets are equal here.
        if (!CollectionUtils.isEqualCollection(srcChildNodes, dstChildNodes)) {
            return false;
        }
        for (String srcChildNode : srcChildNodes) {
            if (!compareNodeChildren(srcImpl, dstImpl, srcChildNode)) {
                return false;
            }
        }
        return true;
    }

    public Set<String> getChildNodes(ChildrenIndexSameParent childIndex) {
        Set<String> idSet = new HashSet<>();
        // A null or empty index yields an empty set, so a leaf matches another leaf.
        if (childIndex == null || MapUtils.isEmpty(childIndex)) {
            return idSet;
        }
        for (Map.Entry<String, ChildrenIndexSameDna> child : childIndex.entrySet()) {
            idSet.addAll(getChildNodeIds(child.getValue()));
        }
        return idSet;
    }

    private Set<String> getChildNodeIds(ChildrenIndexSameDna childDNA) {
        Set<String> idSet = new HashSet<>();
        if (childDNA == null) {
            return idSet;
        }
        // A singleton contributes its single node id; otherwise each multi-node index contributes
        // its number, and a null or empty list adds nothing.
        if (childDNA.isSingleton()) {
            idSet.add(childDNA.getSingleNode());
        } else if (CollectionUtils.isNotEmpty(childDNA.getMultiNodes())) {
            for (ChildIndex childIndex : childDNA.getMultiNodes()) {
                idSet.add(childIndex.getNumber());
            }
        }
        return idSet;
    }
}
