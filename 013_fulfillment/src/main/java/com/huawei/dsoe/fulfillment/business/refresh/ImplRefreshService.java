/*
 * Pushes a map of changed node instances into an implementation's current draft nodes and its
 * fulfillment nodes. refreshActualImpl builds a task graph from the implementation, splits it into
 * topological layers and runs executeTask on every node, with the layers taken in the order
 * sortTask returns. executeTask picks one of three paths for each node: delete marking, attribute
 * merge on a base node for reprocessing tasks, or a property merge followed by an attribute merge.
 * Every merge first runs the shared attribute processor, and any error it reports stops the whole
 * refresh with an InnerServiceException. The merged map is then set on both the draft node and the
 * matching fulfillment node, so both end up holding the same map object.
 */
package com.huawei.dsoe.fulfillment.business.refresh;

import com.google.common.collect.Maps;
import com.google.common.graph.MutableGraph;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.common.merge.NodeAttributesProcessor;
import com.huawei.dsoe.fulfillment.common.merge.NodeMergeHelper;
import com.huawei.dsoe.fulfillment.common.merge.NodeProcessUtil;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.tosca.framework.TaskNodeAttributeProcessor;
import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ImplRefreshService extends ImplRefreshHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImplRefreshService.class);

    /**
     * Supplies the schema lookups and the mergeMap calls that every merge in this class goes
     * through.
     */
    @Autowired
    private NodeMergeHelper nodeMergeHelper;

    /**
     * Merges the changed nodes into the draft and fulfillment nodes, layer by layer
     *
     * @param implInfo  impl
     * @param changeNodes changeNodes
     * @throws ServiceException exception
     */
    public void refreshActualImpl(ImplInfo implInfo, Map<String, NodeInstance> changeNodes) throws ServiceException {
        MutableGraph<TaskNode> taskGraph = buildTaskGraph(implInfo, null);
        // A graph with no tasks means nothing is merged and neither the draft nor the fulfillment
        // nodes change.
        if ( isEmpty(taskGraph)) {
            return;
        }
        initInnerFunctions(taskGraph);

        Map<Integer, List<TaskNode>> taskLayerMap = GraphTopologySort.sort(taskGraph);
        // A single processor built on the whole graph is reused for every task in every layer.
        TaskNodeAttributeProcessor attrProc = new TaskNodeAttributeProcessor(taskGraph);

        ServiceImplExt fulfillImpl = implInfo.getFulfillmentImpl();

        // Layer IDs are walked in the order sortTask gives, so every node in an earlier layer is
        // merged before any node in a later one.
        List<Integer> taskLayerIDs = sortTask(taskLayerMap);
        for (Integer layerID : taskLayerIDs) {
            List<TaskNode> taskNodes = taskLayerMap.get(layerID);
            for (TaskNode taskNode : taskNodes) {
                //需要指定构造顺序构造
                executeTask(taskNode, taskGraph, changeNodes, fulfillImpl, attrProc);
            }
        }
    }

    /**
     * changeNodes is read with a direct get here, so callers pass a non-null map. Example: if the
     * change entry for node "n1" is an op-delete, the draft attributes of "n1" are cleared, its
     * fulfillment properties gain patchOperation=op-delete, and attributes are merged only when
     * hasBackFill is false; properties are never merged on that path.
     */
    private void executeTask(TaskNode taskNode, MutableGraph<TaskNode> graph, Map<String, NodeInstance> changeNodes,
                             ServiceImplExt fulfillImpl, TaskNodeAttributeProcessor attrProc) throws ServiceException {
        String nodeId = taskNode.getNodeId();
        if (NodeProcessUtil.isDeleteOperation(changeNodes.get(nodeId))) {
            LOGGER.warn("node is op-delete, {}", nodeId);
            setNodeOpDelete(taskNode, fulfillImpl.getNodes());
            if (!NodeAttributesProcessor.hasBackFill(taskNode, graph)) {
                mergeAttributes(taskNode, changeNodes, fulfillImpl, attrProc);
            }
            return;
        }

        // A reprocessing task merges attributes into the base task node that getBaseTaskNode finds
        // in the graph, and it does not touch properties.
        if (taskNode.isReprocessing()) {
            TaskNode baseTaskNode = getBaseTaskNode(graph, taskNode);
            mergeAttributes(baseTaskNode, changeNodes, fulfillImpl, attrProc);
        } else {
            // Properties are merged before attributes, so the property pass of the processor
            // always runs before the attribute pass for the same node.
            mergeProperties(taskNode, changeNodes, fulfillImpl, attrProc);
            if (!NodeAttributesProcessor.hasBackFill(taskNode, graph)) {
                mergeAttributes(taskNode, changeNodes, fulfillImpl, attrProc);
            }
        }
    }

    /**
     * Runs the attribute pass, then builds the final attribute map. The draft attributes are
     * merged into the fulfillment node's existing attributes, and the changed node's attributes
     * are merged on top of that result. If there is no fulfillment node, or it has no attributes,
     * the draft's own attributes are the base instead. The result is then stored on the draft node
     * and on the fulfillment node.
     */
    private void mergeAttributes(TaskNode taskNode, Map<String, NodeInstance> changeNodes,
                                 ServiceImplExt fulfillImpl,
                                 TaskNodeAttributeProcessor attrProc) throws ServiceException {
        processTaskAttribute(attrProc, taskNode, true);
        NodeInstance currNode = taskNode.getToscaNode().getCurrDraftNode();
        SchemaNode schema = nodeMergeHelper.getSchemaNode(currNode.getPackageName(), currNode.getType(), false);
        Map<String, Object> curAttrs = null;
        NodeInstance fulfillNode = getFulfillmentNode(taskNode.getToscaNode().getNodeId(), fulfillImpl);
        if (fulfillNode != null) {
            Map<String, Object> preAttrs = CastUtil.castMap(fulfillNode.getAttributes());
            if (preAttrs != null) {
                curAttrs = CastUtil.castMap(currNode.getAttributes());
                // mergeMap writes into its second argument, so the fulfillment node's own map
                // receives the draft values.
                nodeMergeHelper.mergeMap(curAttrs, preAttrs, schema, false);
                // The fulfillment map now holds the merged values, so it becomes the base for the
                // changed attributes that follow.
                curAttrs = preAttrs;
            }
        }
        if (curAttrs == null) {
            curAttrs = getProps(currNode, true);
        }
        Map<String, Object> changedAttributes = getProps(getChangedNode(taskNode, changeNodes), true);
        nodeMergeHelper.mergeMap(changedAttributes, curAttrs, schema, false);
        // The same map instance goes to both nodes, so a later change through either node is
        // visible through the other.
        currNode.setAttributes(curAttrs);
        if (fulfillNode != null) {
            fulfillNode.setAttributes(curAttrs);
        }
    }

    /**
     * Runs the property pass and then merges only the changed properties into the draft
     * properties. The resulting draft map is also given to the fulfillment node.
     */
    private void mergeProperties(TaskNode taskNode, Map<String, NodeInstance> changeNodes,
                                 ServiceImplExt fulfillImpl,
                                 TaskNodeAttributeProcessor attrProc) throws ServiceException {
        processTaskAttribute(attrProc, taskNode, false);
        Map<String, Object> changedProperties = getProps(getChangedNode(taskNode, changeNodes), false);
        // With no changed properties the method stops after the processor run, and both the draft
        // node and the fulfillment node keep their properties as they were.
        if (MapUtils.isEmpty(changedProperties)) {
            return;
        }

        NodeInstance nodeInstance = taskNode.getToscaNode().getCurrDraftNode();
        Map<String, Object> properties = getProps(nodeInstance, false);
        // A draft with no properties gets a fresh map attached first, so the merge below has a
        // target and the draft keeps the result.
        if (properties == null) {
            properties = new HashMap<>();
            nodeInstance.setProperties(properties);
        }

        SchemaNode schema = nodeMergeHelper.getSchemaNode(nodeInstance.getPackageName(), nodeInstance.getType(), true);
        nodeMergeHelper.mergeMap(changedProperties, properties, schema, false);

        NodeInstance fulfillNode = getFulfillmentNode(taskNode.getToscaNode().getNodeId(), fulfillImpl);
        if (fulfillNode != null) {
            fulfillNode.setProperties(properties);
        }
    }

    /**
     * procAttr chooses between the attribute pass (true) and the property pass (false). A script
     * or term failure is wrapped with its message. A non-empty error map is serialized to JSON and
     * passed as the argument of the same error code.
     */
    private void processTaskAttribute(TaskNodeAttributeProcessor attrProc, TaskNode taskNode, boolean procAttr)
            throws ServiceException {
        Map<String, String> errors;
        try {
            errors = attrProc.process(taskNode.getToscaNode(), procAttr);
        } catch (ExceptionTermExecute | ScriptExecuteException e) {
            // The guard skips building the concatenated message when error logging is off.
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("process task attribute error. " + taskNode.toString(), e);
            }
            throw new InnerServiceException("fulfillment.inner_process.failed", new String[] {e.getMessage()});
        }

        if (!CollectionUtils.isEmpty(errors)) {
            LOGGER.error("process task attribute error. {}, {}", taskNode, errors); // NOSONAR
            throw new InnerServiceException("fulfillment.inner_process.failed", new String[]{JsonUtil.toJson(errors)});
        }
    }

    /**
     * Only nodes already present in the fulfillment map are marked; any other node, or a null map,
     * is left unchanged. Marking replaces the draft attributes with a new empty map and writes
     * patchOperation=op-delete into the fulfillment node's properties.
     */
    private void setNodeOpDelete(TaskNode taskNode, Map<String, NodeInstance> fulfillmentNodes) {
        String nodeId = taskNode.getNodeId();
        if (fulfillmentNodes == null || !fulfillmentNodes.containsKey(nodeId)) {
            return;
        }
        taskNode.getToscaNode().getCurrDraftNode().setAttributes(new HashMap<String, Object>());
        NodeInstance node = fulfillmentNodes.get(nodeId);
        Object properties = node.getProperties();
        if(null == properties){
            Map<String,Object> prosMap = Maps.newHashMap();
            prosMap.put("patchOperation","op-delete");
            node.setProperties(prosMap);
        } else {
            // Existing properties are changed in place, so other keys stay and only patchOperation
            // is added or overwritten.
            CastUtil.castMap(properties).put("patchOperation","op-delete");
        }
    }

    /**
     * Returns null when changeNodes is null or has no entry for this node's ID.
     */
    private NodeInstance getChangedNode(TaskNode taskNode, Map<String, NodeInstance> changeNodes) {
        return Optional.ofNullable(changeNodes)
                .map(nodes -> nodes.get(taskNode.getNodeId()))
                .orElse(null);
    }
}
