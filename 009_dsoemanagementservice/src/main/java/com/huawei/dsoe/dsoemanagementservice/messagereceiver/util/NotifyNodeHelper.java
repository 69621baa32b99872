/*
 * Gathers node change notifications into a two-level map from service id to node id to
 * NodeInstance. A node seen again under the same service and node id is merged into the instance
 * stored first: properties and attributes are each deep-merged with NodeMergeHelper, and the later
 * notification's values win. The first instance is stored by reference, so later merges change the
 * caller's object.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereceiver.util;

import com.huawei.dsoe.dsoemanagementservice.messagereceiver.model.NotifyNode;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;

/**
 * Node Change Merge Helper
 */
public final class NotifyNodeHelper {
    private NotifyNodeHelper() {
    }

    /**
     * grouping notify node to the changed node hierarchy.
     *
     * @param notifyNodeList node change list
     * @return changed nodes
     */
    public static Map<String, Map<String, NodeInstance>> groupChangedNodes(List<NotifyNode> notifyNodeList) {
        Map<String, Map<String, NodeInstance>> changedNodeGroup = new HashMap<>();
        for (NotifyNode notifyNode : notifyNodeList) {
            mergeNotifyNode(notifyNode, changedNodeGroup);
        }
        return changedNodeGroup;
    }

    /**
     * Merge notify node into the node map grouped by service id.
     */
    public static void mergeNotifyNode(NotifyNode notifyNode, Map<String, Map<String, NodeInstance>> notifyNodeMap) {
        if (!notifyNodeMap.containsKey(notifyNode.getServiceId())) {
            Map<String, NodeInstance> initNodes = new HashMap<>();
            initNodes.put(notifyNode.getNodeId(), notifyNode.getNodeInstance());
            notifyNodeMap.put(notifyNode.getServiceId(), initNodes);
        } else {
            Map<String, NodeInstance> changedNodes = notifyNodeMap.get(notifyNode.getServiceId());
            if (changedNodes.containsKey(notifyNode.getNodeId())) {
                mergeNodeInstance(notifyNode.getNodeInstance(), changedNodes.get(notifyNode.getNodeId()));
            } else {
                changedNodes.put(notifyNode.getNodeId(), notifyNode.getNodeInstance());
            }
        }
    }

    /**
     * 合并props、attr到dst
     *
     * @param patchNode patch
     * @param dstNode   dst
     */
    public static void mergeNodeInstance(NodeInstance patchNode, NodeInstance dstNode) {
        if (dstNode == null || patchNode == null) {
            return;
        }
        dstNode.setProperties(mergeProps(
            CastUtil.castMap(patchNode.getProperties()), CastUtil.castMap(dstNode.getProperties())));
        dstNode.setAttributes(mergeProps(
            CastUtil.castMap(patchNode.getAttributes()), CastUtil.castMap(dstNode.getAttributes())));
    }

    /**
     * A null patch keeps the destination. A null or empty destination is replaced by the patch map
     * object itself, which is then shared. Otherwise the destination is changed in place and
     * returned.
     */
    private static Map<String, Object> mergeProps(Map<String, Object> patchProps, Map<String, Object> dstProps) {
        if (Objects.isNull(patchProps)) {
            return dstProps;
        }
        if (MapUtils.isEmpty(dstProps)) {
            return patchProps;
        }

        NodeMergeHelper.mergeMap(patchProps, dstProps);
        return dstProps;
    }
}
