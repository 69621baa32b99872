/*
 * Provides the steps used when refreshing an implementation. It builds the implementation's task
 * graph through the fulfillment plan calculator, orders level keys, resolves node instances and
 * their property or attribute maps, maps reprocessing nodes back to their base node, and checks
 * tosca function parsing, logging failures and rethrowing them as service exceptions.
 */
package com.huawei.dsoe.fulfillment.business.refresh;

import com.google.common.graph.MutableGraph;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.business.TaskExecPlanCalculator;
import com.huawei.dsoe.fulfillment.impl.TaskImplContext;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.fulfillment.tosca.parser.FulfillFuncParser;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.ActionEnum;
import com.huawei.netmatrix.unicbb.exception.util.ExceptionUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ImplRefreshHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImplRefreshHelper.class);

    /**
     * 构建流程图
     */
    MutableGraph<TaskNode> buildTaskGraph(ImplInfo implInfo, ImplInfo parentImplInfo) throws ServiceException {
        try {
            // The graph is always built for a SYNCHRONIZE action of NORMAL job type, with the
            // parent's drafting implementation, if any, as context.
            TaskInfo taskInfo = new TaskInfo();
            taskInfo.setCurrImplInfo(implInfo);
            taskInfo.setAction(ActionEnum.SYNCHRONIZE);
            TaskImplContext taskImplContext = new TaskImplContext(taskInfo, TaskJobType.NORMAL,
                getTaskContext(parentImplInfo));
            return new TaskExecPlanCalculator(taskImplContext, taskInfo).processFulfillment();
        } catch (ServiceException ex) {
            LOGGER.error("Exception when buildTaskGraph. {}", ExceptionUtil.getCallStack(ex));
            throw ex;
        } catch (Throwable throwable) {
            LOGGER.error("Exception when buildTaskGraph.", throwable);
            throw new InnerServiceException("fulfillment.inner_process.failed", throwable.getMessage());
        }
    }

    /**
     * 流程图排序
     */
    List<Integer> sortTask(Map<Integer, List<TaskNode>> taskLayerMap) {
        if (MapUtils.isEmpty(taskLayerMap)) {
            return Collections.emptyList();
        }
        List<Integer> sortedLayerIDs = new ArrayList<>(taskLayerMap.size());
        sortedLayerIDs.addAll(taskLayerMap.keySet());
        // Keys are sorted in ascending numeric order, e.g. {2, 0, 1} gives [0, 1, 2]; a null or
        // empty map gives an immutable empty list.
        Collections.sort(sortedLayerIDs);
        return sortedLayerIDs;
    }

    NodeInstance getFulfillmentNode(String nodeId, ServiceImplExt fulfillImpl) {
        Map<String, NodeInstance> nodes = fulfillImpl.getNodes();
        // Null when the implementation has no nodes map or no node with this id.
        return nodes != null ? nodes.get(nodeId) : null;
    }

    Map<String, Object> getProps(NodeInstance nodeIns, boolean isAttributes) {
        if (nodeIns == null) {
            return null;
        }
        Map<String, Object> props = CastUtil.castMap(isAttributes ? nodeIns.getAttributes() : nodeIns.getProperties());
        // Only the attributes map is created on demand and stored back on the instance, so later
        // writes to it land on the node; a missing properties map is returned as null.
        if (props == null && isAttributes) {
            props = new HashMap<>();
            nodeIns.setAttributes(props);
        }
        return props;
    }

    TaskNode getBaseTaskNode(MutableGraph<TaskNode> taskGraph, TaskNode taskNode) {
        if (!taskNode.isReprocessing()) {
            return taskNode;
        }
        // A reprocessing node resolves to the graph node whose task id equals its tosca node's id;
        // if several match, findAny may return any of them, and with no match the node itself is
        // returned.
        return taskGraph.nodes().stream()
            .filter(node -> node.getTaskId().equals(taskNode.getToscaNode().getNodeId()))
            .findAny().orElse(taskNode);
    }

    void initInnerFunctions(MutableGraph<TaskNode> graph) throws InnerServiceException {
        Map<String, String> errors = FulfillFuncParser.process(graph.nodes());
        // All parse errors are reported together as one JSON string in the log and the exception
        // message.
        if (MapUtils.isNotEmpty(errors)) {
            String errMsg = JsonUtil.toJson(errors);
            LOGGER.error("Analysis tosca function error. {}", errMsg);
            throw new InnerServiceException("fulfillment.inner_process.failed", errMsg);
        }
    }

    boolean isEmpty(MutableGraph<?> graph) {
        return graph == null || CollectionUtils.isEmpty(graph.nodes());
    }

    private ServiceImplExt getTaskContext(ImplInfo parentImplInfo) {
        // Without a parent or a drafting implementation the context is null; otherwise the
        // drafting implementation is converted into a ServiceImplExt through JsonUtil's mapper.
        if (parentImplInfo == null || parentImplInfo.getDraftingImpl() == null) {
            return null;
        }
        return JsonUtil.getMapperWithNull().convertValue(parentImplInfo.getDraftingImpl(),
            ServiceImplExt.class);
    }
}
