/*
 * Applies a sync response to a service implementation. The base dealFulfilmentImpl merges the
 * returned nodes and fills a new list with tasks whose key ids came back from no task.
 * Implementation nodes for those tasks are then marked by setting "patchOperation" to "op-delete"
 * in their properties. Only tasks with no exception message that report lower data are marked, and
 * tasks with no node in the implementation are skipped.
 */
package com.huawei.dsoe.fulfillment.business;

import com.google.common.collect.Lists;
import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class SyncResponseHelper extends FulfillResponseHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(SyncResponseHelper.class);

    public void dealSyncImpl(ServiceImplExt fulfillment, MutableGraph<TaskNode> taskGraph) {
        // 16 is only the starting capacity; the list grows as tasks are appended.
        List<TaskNode> diffTaskNodes = Lists.newArrayListWithCapacity(16);
        // This must run first, since it fills diffTaskNodes. When it stops early on null inputs,
        // the list stays empty and nothing is marked.
        dealFulfilmentImpl(fulfillment, taskGraph, diffTaskNodes);
        dealNeedRemovedNodes(fulfillment, diffTaskNodes);
    }

    /**
     * 需要删除的节点需要在properties中补充patchOperation为op-delete，标志该节点被删除。
     *
     * @param fulfillment  当前服务实现数据
     * @param diffTaskNodes 响应中不包含的节点的Task
     */
    private void dealNeedRemovedNodes(ServiceImplExt fulfillment, List<TaskNode> diffTaskNodes) {
        // This warning is also logged in the normal case where every key id was returned and the
        // list is empty.
        if (Objects.isNull(fulfillment) || Objects.isNull(fulfillment.getNodes()) || CollectionUtils.isEmpty(diffTaskNodes)) {
            LOGGER.warn("fulfillment or fulfillment.nodes or diffTaskNodes is empty.");
            return;
        }
        Map<String, NodeInstance> nodes = fulfillment.getNodes();
        diffTaskNodes.forEach(taskNode -> {
            // 仅处理无异常信息的低层数据节点，否则不处理
            if (StringUtils.isEmpty(taskNode.getExcepMsg()) && taskNode.isLowerData()) {
                LOGGER.warn("Removed task node. {}", taskNode.toString());
                // The implementation node is looked up by the task's node id.
                deleteTaskNode(nodes, taskNode.getNodeId());
            }
        });



    }

    /**
     * Does nothing for an unknown node id. A node without properties gets an empty map first, and
     * any earlier patchOperation value is overwritten.
     */
    private void deleteTaskNode(Map<String, NodeInstance> nodes, String nodeId) {
        if (!nodes.containsKey(nodeId)) {
            return;
        }
        NodeInstance node = nodes.get(nodeId);
        if (node.getProperties() == null) {
            node.setProperties(new HashMap<>());
        }
        Map<String, Object> props = node.getProperties() != null ? CastUtil.castMap(node.getProperties()) :
                new HashMap<>();
        props.put("patchOperation", "op-delete");
        node.setProperties(props);
    }

    @Override
    Logger getLogger() {
        return LOGGER;
    }
}
