/*
 * Writes the outputs of an executed task graph back into a ServiceImplExt. Both public entry
 * points stop early when the implementation, its node map or the graph is null. They then map each
 * non-group task's key id to its task id. Each entry of a task's outputData "nodes" map is keyed
 * by such a key id, resolved to a task id, and its properties and attributes are merged into the
 * NodeInstance stored under that id, guided by a schema. dealDryRunImpl also stores each task's
 * "dryrunResult" as JSON in nodeInfos, and it merges returned nodes only for resource-allocating
 * tasks. dealFulfilmentImpl records every returned key id and, when given a list, appends the
 * tasks whose key ids never came back. The key-id map is stored on the implementation only when it
 * is non-empty.
 */
package com.huawei.dsoe.fulfillment.business;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.fulfillment.common.bean.task.GroupNode;
import com.huawei.dsoe.fulfillment.common.merge.NodeMergeHelper;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.springframework.util.CollectionUtils;

public abstract class FulfillResponseHelper {

    /**
     * One merge helper per instance serves every property and attribute merge and every schema
     * lookup.
     */
    private final NodeMergeHelper nodeMergeHelper = new NodeMergeHelper();

    /**
     * 预检查结果的数据组装
     */
    public void dealDryRunImpl(ServiceImplExt fulfillment, MutableGraph<TaskNode> taskGraph) {
        if (isImplAndTaskNodeNull(fulfillment, taskGraph)) {
            return;
        }
        Map<String, NodeInstance> implementNode = fulfillment.getNodes();
        // key: taskNode.getKeyId(), value: taskNode.getTaskId()
        Map<String, String> resultKeyIds = getkeyIdsMap(taskGraph);
        for (TaskNode node : taskGraph.nodes()) {
            // outputData is null.
            if (node.getOutputData() == null) {
                continue;
            }
            Map<?, ?> responseMap = node.getOutputData();
            // dealwith dry run result.
            addDryRunResultIntoImpl(fulfillment, node.getTaskId(), responseMap.get("dryrunResult"));
            // The dry-run result is stored before this check, so it is kept for every task with
            // output; only resource-allocating tasks merge their returned nodes. The TOSCA node is
            // expected to be non-null here.
            if (!node.getToscaNode().isResourceAllocate()) {
                continue;
            }
            Object objNodes = responseMap.get("nodes");
            // A null "nodes" value is skipped silently, while a value of any other non-map type is
            // logged.
            if (objNodes instanceof Map) {
                dealFulfillmentNodes((Map<?, ?>) objNodes, resultKeyIds, implementNode);
            } else if (objNodes != null) {
                getLogger().warn("outputData.nodes of {} is not map.", node.getTaskId());
            }
        }
        // An empty map is not written, so the implementation keeps whatever key ids it already
        // had.
        if (!CollectionUtils.isEmpty(resultKeyIds)) {
            fulfillment.setKeyIds(resultKeyIds);
        }
    }

    /**
     * The result is stored only when the implementation has a NodeInstance under the task id and
     * the result is non-null. The nodeInfos map is created on first use, and the raw value is
     * converted to a Jackson JsonNode.
     */
    private void addDryRunResultIntoImpl(ServiceImplExt fulfillment, String nodeId, Object dryRunResult) {
        NodeInstance taskNode = Optional.of(fulfillment).map(ServiceImplementation::getNodes)
                .map(nodes -> nodes.get(nodeId)).orElse(null);
        if (taskNode == null || dryRunResult == null) {
            return;
        }

        if (fulfillment.getNodeInfos() == null) {
            fulfillment.setNodeInfos(new HashMap<>());
        }
        JsonNode jsonNodeDryRunResult = JsonUtil.getMapper().convertValue(dryRunResult, JsonNode.class);
        // An existing info map for the task is reused, so only its dryrunResult entry is replaced.
        Map<String, Object> nodeInfo = fulfillment.getNodeInfos()
                .computeIfAbsent(nodeId, map -> new HashMap<>());
        nodeInfo.put("dryrunResult", jsonNodeDryRunResult);
    }

    /**
     * 编排成功后回写数据的组装
     */
    public void dealFulfilmentImpl(ServiceImplExt fulfillment, MutableGraph<TaskNode> taskGraph, List<TaskNode> diffTaskNodes) {
        if (isImplAndTaskNodeNull(fulfillment, taskGraph)) {
            return;
        }
        Map<String, NodeInstance> implementNode = fulfillment.getNodes();
        // key: taskNode.getKeyId(), value: taskNode.getTaskId().
        Map<String, String> resultKeyIds = getkeyIdsMap(taskGraph);
        // 返回结果中包含的model节点id.
        Set<String> responseModleIds = Sets.newHashSet();
        for (TaskNode node : taskGraph.nodes()) {
            // outputData is null.
            if (node.getOutputData() == null) {
                continue;
            }
            Map<?, ?> responseMap = node.getOutputData();
            Object objNodes = responseMap.get("nodes");
            if (objNodes instanceof Map) {
                dealFulfillmentNodes((Map<?, ?>) objNodes, resultKeyIds, implementNode);
                // 依次载入返回结果中包含的modelId.
                for (Object key : ((Map) objNodes).keySet()) {
                    responseModleIds.add((String) key);
                }
            } else if (objNodes != null) {
                getLogger().warn("outputData.nodes of {} is not map.", node.getTaskId());
            }
        }
        // Matching tasks are appended to the caller's list, which is never cleared here.
        if (diffTaskNodes != null) {
            computeDiffTask(resultKeyIds, responseModleIds, diffTaskNodes, taskGraph);
        }
        if (!CollectionUtils.isEmpty(resultKeyIds)) {
            fulfillment.setKeyIds(resultKeyIds);
        }
    }

    /**
     * An empty but non-null node map passes this check; only null values stop processing.
     */
    private boolean isImplAndTaskNodeNull(ServiceImplExt fulfillment, MutableGraph<TaskNode> taskGraph) {
        if (Objects.isNull(fulfillment) || Objects.isNull(fulfillment.getNodes()) || Objects.isNull(taskGraph)) {
            getLogger().warn("fulfillment or fulfillment.nodes or taskGraph is empty.");
            return true;
        }
        return false;

    }

    /**
     * Group nodes and blank key ids are left out. When two tasks share a key id, the one iterated
     * later replaces the earlier mapping.
     */
    private Map<String, String> getkeyIdsMap(MutableGraph<TaskNode> taskGraph) {
        Map<String, String> resultKeyIds = Maps.newHashMap();
        for (TaskNode node : taskGraph.nodes()) {
            if (!(node instanceof GroupNode) && StringUtils.isNotBlank(node.getKeyId())) {
                resultKeyIds.put(node.getKeyId(), node.getTaskId());
            }
        }
        return resultKeyIds;
    }

    /**
     * An entry is skipped when its value is not a map (logged), when its key id belongs to no task
     * (logged), or when the implementation has no node for the resolved task id (silent).
     */
    private void dealFulfillmentNodes(Map<?, ?> nodesMap, Map<String, String> resultKeyIds, Map<String, NodeInstance> implementNode) {
        for (Map.Entry<?, ?> entry : nodesMap.entrySet()) {
            String externalKey = (String) entry.getKey();
            Object externalValue = entry.getValue();
            // external id will be used to get corresponding dsoe node.
            if (!(externalValue instanceof Map)) {
                getLogger().warn("outputData for external node {} is null or not map.", externalKey);
                continue;
            }
            String dsoeNodeId = resultKeyIds.get(externalKey);
            if (dsoeNodeId == null) {
                getLogger().warn("external node {} does not exist in current service.", externalKey);
                continue;
            }
            NodeInstance dsoeNode = implementNode.get(dsoeNodeId);
            if (dsoeNode == null) {
                continue;
            }
            Map<?, ?> mapExternalValue = (Map<?, ?>) externalValue;
            // merge properties
            mergeProperties(externalKey, mapExternalValue, dsoeNode);
            // merge  attributes
            mergeAttributes(externalKey, mapExternalValue, dsoeNode);
            logAttributes(dsoeNode, dsoeNodeId);
        }
    }

    /**
     * When the node has no properties yet, an empty map is attached first so the merge has a
     * target; a non-map properties value is only logged.
     */
    private void mergeProperties(String externalKey, Map<?, ?> nodeInstanceMap, NodeInstance taskNode) {
        Object objProperties = nodeInstanceMap.get("properties");
        if (objProperties instanceof Map) {
            Map<String, Object> propsMap = CastUtil.castMap(taskNode.getProperties());
            if (Objects.isNull(propsMap)) {
                propsMap = new HashMap<>();
                taskNode.setProperties(propsMap);
            }
            nodeMergeHelper.mergeMap(CastUtil.castMap(objProperties), propsMap, getSchemaNode(taskNode, true), true);
        } else if (objProperties != null) {
            getLogger().warn("outputData.properties for external node {} is null or not map.", externalKey);
        }
    }

    /**
     * Mirrors mergeProperties for attributes, passing false where the property merge passes true,
     * both to the schema lookup and to mergeMap.
     */
    private void mergeAttributes(String externalKey, Map<?, ?> nodeInstanceMap, NodeInstance taskNode) {
        Object objAttributes = nodeInstanceMap.get("attributes");
        if (objAttributes instanceof Map) {
            Map<String, Object> attrMap = CastUtil.castMap(taskNode.getAttributes());
            if (Objects.isNull(attrMap)) {
                attrMap = new HashMap<>();
                taskNode.setAttributes(attrMap);
            }
            nodeMergeHelper.mergeMap(CastUtil.castMap(objAttributes), attrMap, getSchemaNode(taskNode, false), false);
        } else if (objAttributes != null) {
            getLogger().warn("outputData.attributes for external node {} is null or not map.", externalKey);
        }
    }

    /**
     * The schema is looked up by the node's package name and type, with the caller's flag passed
     * through unchanged.
     */
    private SchemaNode getSchemaNode(NodeInstance taskNode, boolean isProps) {
        String packageName = taskNode.getPackageName();
        String nodeType = taskNode.getType();
        return nodeMergeHelper.getSchemaNode(packageName, nodeType, isProps);
    }

    /**
     * Logs the attributes after merging, serialized with null fields kept.
     */
    private void logAttributes(NodeInstance taskNode, String taskId) {
        Object attrNode = taskNode.getAttributes();
        getLogger().info("taskId: {}, attributes: {}", taskId, attrNode == null ? null : JsonUtil.toJsonWithNull(attrNode));
    }

    /**
     * 计算模型节点id与响应返回id的差集，响应中未返回的节点放入diffTaskNodes。
     *
     * @param keyIds       模型节点id和dsoe节点id的对应关系
     * @param responseIds  响应返回的节点id
     * @param diffTaskNodes 返回需要删除的节点并放入diffTaskNodes
     */
    private void computeDiffTask(Map<String, String> keyIds, Set<String> responseIds,
                                  List<TaskNode> diffTaskNodes, MutableGraph<TaskNode> taskGraph) {
        // Indexes graph tasks by task id; when task ids repeat, the last one wins.
        Map<String, TaskNode> nodesMap = Maps.newHashMap();
        taskGraph.nodes().forEach(taskNode -> {
            TaskNode node = nodesMap.put(taskNode.getTaskId(), taskNode);
        });
        // Example: key ids {a→t1, b→t2} with only a returned add the task t1's... no: they add
        // task t2, and a key id whose task is not in the graph is skipped.
        keyIds.keySet().forEach(modleId -> {
            if (!responseIds.contains(modleId)) {
                String taskId = keyIds.get(modleId);
                if (nodesMap.containsKey(taskId)) {
                    diffTaskNodes.add(nodesMap.get(taskId));
                }
            }
        });

    }



    abstract Logger getLogger();
}
