/*
 * Indexes plan graph nodes for lookup: backfill nodes by current id in their own table, every
 * other node by current id and by previous id wherever those are set. removeNode follows the same
 * branches as addNode. A node must therefore still have the action it had when added, or removal
 * looks in the wrong table.
 */
package com.huawei.dsoe.plan.utils;

import com.huawei.dsoe.plan.model.ToscaGraphNode;
import com.huawei.dsoe.plan.model.ToscaNodeAction;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class PlanCacheMgr {

    private final Map<String, ToscaGraphNode> nodes = new HashMap<>();
    private final Map<String, ToscaGraphNode> nodesByOldId = new HashMap<>();
    private final Map<String, ToscaGraphNode> bfNodes = new HashMap<>();

    /**
     * A null or empty id returns null without touching the map.
     */
    public ToscaGraphNode getGraphNode(String currNodeId) {
        if (StringUtils.isNotEmpty(currNodeId)) {
            return nodes.get(currNodeId);
        }
        return null;
    }

    public ToscaGraphNode getGraphNodeByPrevId(String preNodeId) {
        return nodesByOldId.get(preNodeId);
    }

    public ToscaGraphNode getBFNode(String nodeId) {
        return StringUtils.isNotEmpty(nodeId) ? bfNodes.get(nodeId) : null;
    }

    /**
     * A node whose current or previous id is already indexed replaces the old entry in that table.
     */
    public void addNode(ToscaGraphNode node) {
        if (node.getAction() == ToscaNodeAction.BACKFILL) {
            bfNodes.put(node.getCurrNodeId(), node);
            return;
        }

        if (node.getCurrNodeId() != null) {
            nodes.put(node.getCurrNodeId(), node);
        }

        if (node.getPreNodeId() != null) {
            nodesByOldId.put(node.getPreNodeId(), node);
        }
    }

    public void removeNode(ToscaGraphNode node) {
        if (node.getAction() == ToscaNodeAction.BACKFILL) {
            bfNodes.remove(node.getCurrNodeId());
            return;
        }

        if (node.getCurrNodeId() != null) {
            nodes.remove(node.getCurrNodeId());
        }

        if (node.getPreNodeId() != null) {
            nodesByOldId.remove(node.getPreNodeId());
        }
    }

}
