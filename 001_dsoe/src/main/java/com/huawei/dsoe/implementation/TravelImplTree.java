/*
 * Walks a ServiceImplementation breadth-first from its root, calling the subclass's visitNode on
 * each node with its parent id, and the root is visited with a null parent. A false return for the
 * root ends the walk, and a false return for any other node keeps its children from being queued,
 * pruning that subtree. Two queues run side by side, one of instances and one of ids, and are
 * pushed and polled together so each instance stays paired with its id.
 */
package com.huawei.dsoe.implementation;

import java.util.LinkedList;
import java.util.Map;

public abstract class TravelImplTree {

    public void traversalPreOrder(ServiceImplementation impl) {
        // With no implementation or no root id, nothing is visited.
        if ((impl == null) || (impl.getRootNode() == null)) {
            return;
        }
        Map<String, NodeInstance> nodes = impl.getNodes();
        NodeInstance rootNode = nodes.get(impl.getRootNode());
        if (! visitNode(null, impl.getRootNode(), rootNode)) {
            return;
        }

        LinkedList<NodeInstance> nodeInsQueue = new LinkedList<>();
        LinkedList<String> nodeIdQueue = new LinkedList<>();
        nodeInsQueue.add(rootNode);
        nodeIdQueue.add(impl.getRootNode());
        while (! nodeInsQueue.isEmpty()) {
            NodeInstance parent = nodeInsQueue.poll();
            String parentId = nodeIdQueue.poll();

            ChildrenIndexSameParent children = parent.getChildren();
            if (children == null) {
                continue;
            }
            for (ChildrenIndexSameDna sameDna : children.values()) {
                if (sameDna.isSingleton()) {
                    String childId = sameDna.getSingleNode();
                    NodeInstance child = nodes.get(childId);
                    if (visitNode(parentId, childId, child)) {
                        nodeInsQueue.add(child);
                        nodeIdQueue.add(childId);
                    }
                    continue;
                }
                for (ChildIndex childIdx : sameDna.getMultiNodes()) {
                    String childId = childIdx.getNumber();
                    NodeInstance child = nodes.get(childId);

                    if (visitNode(parentId, childId, child)) {
                        // 节点要遍历
                        nodeInsQueue.add(child);
                        nodeIdQueue.add(childId);
                    }
                }
            }
        }
    }

    /**
     * Return true to have the node's children visited next; node is the map lookup result for
     * nodeId.
     */
    protected abstract boolean visitNode(String parentId, String nodeId, NodeInstance node);
}
