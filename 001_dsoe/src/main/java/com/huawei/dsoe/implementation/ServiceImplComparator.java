package com.huawei.dsoe.implementation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;

public class ServiceImplComparator {

    private static final int[] EMPTY_ARRAY = new int[]{};

    /**
     * Replaced on every call to compare(ServiceImplementation, ServiceImplementation), so it
     * reflects only the latest comparison.
     */
    private Map<String, String> replaceOld2New = new HashMap<>();

    /**
     * Compare two ServiceImplementation instances 'Old' and 'New', get a mapping from old nodes to new nodes.
     * replaceOld2New is also updated, which is a map from old nodes to new nodes to replace old nodes.
     *
     * @param implOld The old ServiceImplementation instance.
     * @param implNew The new ServiceImplementation instance.
     * @return The mapping from old node to new node. If implOld or implNew is null, the old2new is empty map.
     */
    public Map<String, String> compare(ServiceImplementation implOld, ServiceImplementation implNew) {
        Map<String, String> old2new = new HashMap<>();
        replaceOld2New = new HashMap<>();

        if (implOld == null || implNew == null) {
            return old2new;
        }

        // BFS
        LinkedList<String> tasks = new LinkedList<>();
        // The queue holds ids in pairs, old then new. The loop always polls two at a time to keep
        // each pair aligned.
        tasks.add(implOld.getRootNode());
        tasks.add(implNew.getRootNode());

        while (!tasks.isEmpty()) {
            String idOld = tasks.poll();
            String idNew = tasks.poll();
            old2new.put(idOld, idNew);

            // A pair whose node is missing on either side is still recorded in old2new, but its
            // children are not explored.
            NodeInstance nodeOld = implOld.getNodes() == null ? null : implOld.getNodes().get(idOld);
            NodeInstance nodeNew = implNew.getNodes() == null ? null : implNew.getNodes().get(idNew);

            Map<String, String> old2newChildren = compare(nodeOld, nodeNew);
            if (old2newChildren == null) {
                continue;
            }

            // Only children matched on both sides are queued. Singletons whose keys differ go to
            // replaceOld2New instead, and their subtrees are not compared.
            for (Map.Entry<String, String> entry : old2newChildren.entrySet()) {
                tasks.add(entry.getKey());
                tasks.add(entry.getValue());
            }
        }

        return old2new;
    }

    /**
     * Compare two NodeInstance instances 'Old' and 'New', get a mapping from old child nodes to new child nodes.
     *
     * @param nodeOld The old NodeInstance instance.
     * @param nodeNew The new NodeInstance instance.
     * @return The mapping from old child nodes to new child nodes, or null if either node or either node's
     * children is null.
     */
    public Map<String, String> compare(NodeInstance nodeOld, NodeInstance nodeNew) {
        if (nodeOld == null || nodeNew == null) {
            return null;
        }

        return compareNodeInstance(nodeOld, nodeNew);
    }

    private Map<String, String> compareNodeInstance(NodeInstance nodeOld, NodeInstance nodeNew) {
        ChildrenIndexSameParent childrenOld = nodeOld.getChildren();
        ChildrenIndexSameParent childrenNew = nodeNew.getChildren();
        if (childrenOld == null || childrenNew == null) {
            return null;
        }

        PatternRoute routeOld = nodeOld.getRoute();
        PatternRoute routeNew = nodeNew.getRoute();
        int[] old2newRoute = compareRoute(routeOld, routeNew);

        Map<String, String> old2newChildren = new HashMap<>();
        for (Entry<String, ChildrenIndexSameDna> entryOld : childrenOld.entrySet()) {
            compareEntry(entryOld, old2newChildren, childrenNew, old2newRoute);
        }

        return old2newChildren;
    }

    private void compareEntry(Entry<String, ChildrenIndexSameDna> entryOld,
            Map<String, String> old2newChildren,
            ChildrenIndexSameParent childrenNew, int[] old2newRoute) {
        ChildrenIndexSameDna dnaOld = entryOld.getValue();

        ChildrenIndexSameDna dnaNew = childrenNew.get(entryOld.getKey());
        // A nickname that is missing in the new node, or that switches between single child and
        // list, produces no mapping.
        if (dnaNew == null || dnaOld.isSingleton() != dnaNew.isSingleton()) {
            return;
        }

        if (dnaOld.isSingleton()) {
            if (NodeInstance.compareKey(dnaOld.getSingleNodeKey(), dnaNew.getSingleNodeKey())) {
                old2newChildren.put(dnaOld.getSingleNode(), dnaNew.getSingleNode());
            } else {
                replaceOld2New.put(dnaOld.getSingleNode(), dnaNew.getSingleNode());
            }
            return;
        }

        // Every old and new pair is tested. If several new children match one old child, the last
        // match wins.
        for (ChildIndex childOld : dnaOld.getMultiNodes()) {
            for (ChildIndex childNew : dnaNew.getMultiNodes()) {
                if (isSameChild(childOld, childNew, old2newRoute)) {
                    old2newChildren.put(childOld.getNumber(), childNew.getNumber());
                }
            }
        }
    }

    /**
     * Maps each old route index to a new route index with equal resource, pattern and start, or to
     * -1 if there is none. Scanning new from the end picks the highest match: old [A, B] against
     * new [B, A, B] gives [1, 2].
     */
    private int[] compareRoute(PatternRoute routeOld, PatternRoute routeNew) {
        if (routeOld == null || routeNew == null) {
            // An empty array tells isSameChild to ignore route nodes. An empty old route has the
            // same effect.
            return EMPTY_ARRAY;
        }

        int[] old2newRoute = new int[routeOld.size()];

        for (int iOld = routeOld.size() - 1; iOld >= 0; iOld--) {
            old2newRoute[iOld] = -1;
            for (int iNew = routeNew.size() - 1; iNew >= 0; iNew--) {
                PatternRouteNode rnOld = routeOld.get(iOld);
                PatternRouteNode rnNew = routeNew.get(iNew);
                if (StringUtils.equals(rnOld.getResource(), rnNew.getResource()) &&
                        StringUtils.equals(rnOld.getPattern(), rnNew.getPattern()) &&
                        StringUtils.equals(rnOld.getStart(), rnNew.getStart())) {
                    old2newRoute[iOld] = iNew;
                    break;
                }
            }
        }

        return old2newRoute;
    }

    private boolean isSameChild(ChildIndex childOld, ChildIndex childNew, int[] old2newRoute) {
        boolean samePk;
        if (childOld.getPrimaryKey() == null) {
            samePk = childNew.getPrimaryKey() == null;
        } else {
            samePk = childOld.getPrimaryKey().equals(childNew.getPrimaryKey());
        }

        boolean sameRn;
        // An old route position without a match maps to -1, which no valid routenode index equals,
        // so such children never match.
        if (old2newRoute.length == 0) {
            sameRn = true;
        } else if (childNew.getRouteNode() == null) {
            sameRn = childOld.getRouteNode() == null;
        } else {
            sameRn = childOld.getRouteNode() != null &&
                    childNew.getRouteNode().equals(old2newRoute[childOld.getRouteNode()]);
        }

        return samePk && sameRn;
    }

    public Map<String, String> getReplaceOld2New() {
        return replaceOld2New;
    }
}
