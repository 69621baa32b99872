/*
 * Records the parent and child links of a service implementation by running a pre-order traversal
 * in the constructor, so both lookups work as soon as the object exists. Each visit stores the
 * node's parent and appends the node to its parent's insertion-ordered child set; every visit
 * returns true.
 */
package com.huawei.dsoe.plan.utils;

import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.implementation.TravelImplTree;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MappingChildToFather extends TravelImplTree {
    private final Map<String, String> childToFather = new HashMap<>();
    private final Map<String, Set<String>> fatherToChild = new HashMap<>();

    public MappingChildToFather(ServiceImplementation impl) {
        super.traversalPreOrder(impl);
    }

    @Override
    protected boolean visitNode(String parentId, String thisId, NodeInstance thisNode) {
        childToFather.put(thisId, parentId);

        if (!fatherToChild.containsKey(parentId)) {
            fatherToChild.put(parentId, new LinkedHashSet<>());
        }
        fatherToChild.get(parentId).add(thisId);
        return true;
    }

    /**
     * Returns null for ids the traversal never visited.
     */
    public String getFather(String child) {
        return childToFather.get(child);
    }

    /**
     * Returns null, not an empty set, for ids with no children. The set returned is the internal
     * one.
     */
    public Set<String> getChildren(String father) {
        return fatherToChild.get(father);
    }
}
