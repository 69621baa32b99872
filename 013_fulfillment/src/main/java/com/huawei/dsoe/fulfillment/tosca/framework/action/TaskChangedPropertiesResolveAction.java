/*
 * Computes which properties of an UPDATE task node with a resource name have changed, by turning
 * the old and new property sets into JSON trees and diffing them deeply. The old side is the
 * pre-fulfill node when comparing fulfilled nodes, and the pre-draft node otherwise. The new side
 * is the current draft node, or the semi-fulfilled node in rollback when fulfilled nodes are
 * compared. The changed paths are stored on the node. Functions in the current draft flag a
 * post-process property change, which setTaskNodeIgnore in TaskActionDescFilledAction reads to
 * keep a node from being ignored.
 */
package com.huawei.dsoe.fulfillment.tosca.framework.action;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.fulfillment.common.json.JsonNodeUtil;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.ToscaNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.fulfillment.tosca.process.NodeProcessHelper;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.netmatrix.unicbb.exception.util.ExceptionUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * resolve changed properties<br>
 * 
 */
public class TaskChangedPropertiesResolveAction {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(TaskChangedPropertiesResolveAction.class);

    /**
     * Passed to the deep diff as its starting path.
     */
    private static final String PRO_ROOT = "";

    public void doProcess(TaskNode tn, boolean cmpFulfillNodes) throws ServiceException {
        ToscaNode node = tn.getToscaNode();
        // 仅仅更新动作计算更新属性
        if (node == null || !needCalcDiff(tn)) {
            return;
        }
        if (NodeProcessHelper.checkPropsHasFunc(tn.getTaskId(), node.getCurrDraftNode())) {
            LOGGER.warn("Task {}:{} has function in current properties", tn.getTaskId(),
                    tn.getNodeType());
            tn.setPostProcChangedProps(true);
        }
        // Either side can be null when its node or that node's properties are missing; the diff
        // receives it as is.
        JsonNode old = getTaskProperties(node, true, cmpFulfillNodes);
        JsonNode update = getTaskProperties(node, false, cmpFulfillNodes);
        // ROLLBACK且cmpFulfillNodes为true时，以履约节点为准进行对比
        if (TaskJobType.ROLLBACK.equals(tn.getJobType()) && cmpFulfillNodes) {
            update = getProperties(node.getSemiFulfillNode());
        }

        JsonNodeUtil jsonNodeUtil = SpringContextUtil.getBean(JsonNodeUtil.class);
        Set<String> changedProps = Sets.newHashSetWithExpectedSize(16);
        jsonNodeUtil.calcDeepChangedPros(PRO_ROOT, changedProps, old, update);
        // The changed set is a HashSet, so the stored list has no fixed order and no duplicates.
        tn.setChangedProperties(Lists.newArrayList(changedProps));
        LOGGER.warn("taskNode {} changed props : {}", tn.getTaskId(), changedProps);

        if (null == tn.getActionType()) {
            tn.setActionType(changedProps.isEmpty() ? TaskActionType.HOLD : TaskActionType.UPDATE);
        }
    }

    private boolean needCalcDiff(TaskNode tn) {
        return TaskActionType.UPDATE.equals(tn.getActionType())
                && StringUtils.isNotEmpty(tn.getResourceName());
    }

    /**
     * isPre with fulfill gives the pre-fulfill node, isPre alone the pre-draft node, and not isPre
     * always gives the current draft whatever fulfill is.
     */
    private JsonNode getTaskProperties(ToscaNode node, boolean isPre, boolean fulfill)
            throws ServiceException {
        NodeInstance flfllNode = isPre && fulfill ? node.getPreFulfillNode()
                : isPre ? node.getPreDraftNode() : node.getCurrDraftNode();
        return getProperties(flfllNode);
    }

    /**
     * Null in, null out. A conversion failure is logged and rethrown as InnerServiceException with
     * the json_trans message key.
     */
    private JsonNode getProperties(NodeInstance node) throws InnerServiceException {
        Object o = null != node ? node.getProperties() : null;
        if (null == o) {
            return null;
        }

        try {
            return JsonUtil.getMapperWithNull().convertValue(o, JsonNode.class);
        } catch (IllegalArgumentException e) {
            LOGGER.error("NodeInstance properties can not trans to JsonNode value! {}",
                    ExceptionUtil.getCallStack(e));
            throw new InnerServiceException("fulfillment.json_trans.failed",
                    new String[] {"NodeInstance properties can not trans to JsonNode value!"});
        }
    }
}
