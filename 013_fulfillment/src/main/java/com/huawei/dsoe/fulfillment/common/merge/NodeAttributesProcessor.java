/*
 * Applies script expressions and returned output data to the tosca nodes behind fulfillment tasks.
 * processTaskAttribute runs the supplied attribute processor on a task's tosca node and turns
 * script failures or any reported errors into an InnerServiceException. processResponseData writes
 * output into draft nodes: a group task takes the output map as its attributes, while other tasks
 * spread output.nodes over the graph nodes whose key id matches. Each of those is merged into the
 * current attributes with NodeMergeHelper without force. hasBackFill reports whether a node is
 * being reprocessed or still has an unfinished backfill task in the graph.
 */
package com.huawei.dsoe.fulfillment.common.merge;

import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.common.bean.task.GroupNode;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;
import com.huawei.dsoe.fulfillment.tosca.framework.TaskNodeAttributeProcessor;
import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 节点属性设置(处理tosca中的script表达式)
 */
public class NodeAttributesProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(NodeAttributesProcessor.class);
    /**
     * NodeMergeHelper holds only static fields, so this one instance can serve every call.
     */
    private final NodeMergeHelper nodeMergeHelper = new NodeMergeHelper();

    /**
     * 处理task node属性
     */
    public void processTaskAttribute(TaskNodeAttributeProcessor attrProc, TaskNode taskNode, boolean procAttr)
        throws InnerServiceException {
        if (taskNode == null) {
            return;
        }
        Map<String, String> errors;
        try {
            errors = attrProc.process(taskNode.getToscaNode(), procAttr);
        } catch (ExceptionTermExecute | ScriptExecuteException e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("process task attribute error. " + taskNode.toString(), e);
            }
            throw new InnerServiceException("fulfillment.inner_process.failed", new String[] {e.getMessage()});
        }
        // A non-empty error map means the processor finished but reported errors; the whole map is
        // serialized to JSON as the single message parameter.
        if (!CollectionUtils.isEmpty(errors)) {
            LOGGER.error("process task attribute error. {}, {}", taskNode, errors);
            throw new InnerServiceException("fulfillment.inner_process.failed", new String[] {JsonUtil.toJson(errors)});
        }
    }

    /**
     * 处理cep返回数据
     */
    public void processResponseData(Map<?, ?> outputData, MutableGraph<TaskNode> graph, TaskNode task) {
        if (outputData == null) {
            return;
        }
        // action协议：${group节点属性},对于group节点直接设置Attributes中
        if (task instanceof GroupNode) {
            // Replaces the attribute map outright rather than merging, so earlier attributes of
            // the group's draft node are not kept.
            task.getToscaNode().getCurrDraftNode().setAttributes(outputData);
            return;
        }
        // Create协议：output.nodes
        Map<String, Object> nodesMap = CastUtil.castMap(outputData.get("nodes"));
        if (CollectionUtils.isEmpty(nodesMap)) {
            LOGGER.warn("nodes is empty.");
            return;
        }
        for (Map.Entry<String, Object> entry : nodesMap.entrySet()) {
            // The graph is scanned once per returned node; keys with no matching task, tosca node
            // or draft node are skipped.
            TaskNode targetNode = graph.nodes().stream().filter(tnode ->
                StringUtils.equals(tnode.getKeyId(), entry.getKey())).findAny().orElse(null);
            if (targetNode == null || targetNode.getToscaNode() == null ||
                targetNode.getToscaNode().getCurrDraftNode() == null) {
                continue;
            }
            Map<String, Object> nodeInstanceMap = CastUtil.castMap(entry.getValue());
            Map<String, Object> rspAttrs = CastUtil.castMap(nodeInstanceMap.get("attributes"));
            if (MapUtils.isEmpty(rspAttrs)) {
                continue;
            }
            // 参考 CEP 返回值属性合并
            NodeInstance currNode = targetNode.getToscaNode().getCurrDraftNode();
            Map<String, Object> curAttrs = CastUtil.castMap(currNode.getAttributes());
            // A draft node with no attributes gets a fresh map, which setAttributes below stores
            // on the node.
            if (curAttrs == null) {
                curAttrs = new HashMap<>();
            }
            SchemaNode schemaNode = nodeMergeHelper.getSchemaNode(currNode.getPackageName(), currNode.getType(), false);
            // force is false, so nulls in the response do not clear existing attributes and list
            // items missing from the response are kept.
            nodeMergeHelper.mergeMap(rspAttrs, curAttrs, schemaNode, false);
            currNode.setAttributes(curAttrs);
        }
    }

    /**
     * 是否有补位作业
     */
    public static boolean hasBackFill(TaskNode taskNode, MutableGraph<TaskNode> taskGraph) {
        // True when the node is itself being reprocessed, or when any graph node, this one
        // included, has the same tosca node id, a BACKFILL action and a status other than FINISH.
        return taskNode.isReprocessing()
            || taskGraph.nodes().stream().anyMatch(gnode -> checkBackFillNode(taskNode, gnode));
    }

    private static boolean checkBackFillNode(TaskNode taskNode, TaskNode gnode) {
        // Nodes without a tosca node cannot be matched by node id and never count.
        if (gnode.getToscaNode() == null || taskNode.getToscaNode() == null) {
            return false;
        }
        return gnode.getToscaNode().getNodeId().equals(taskNode.getToscaNode().getNodeId())
            && gnode.getActionType() == TaskActionType.BACKFILL
            && gnode.getStatus() != TaskStatus.FINISH;
    }
}
