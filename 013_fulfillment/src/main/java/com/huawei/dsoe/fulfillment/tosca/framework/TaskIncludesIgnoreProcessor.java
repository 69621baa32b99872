/*
 * Static helpers that mark task nodes as ignored while a task graph is prepared. The first scans a
 * node set and ignores every not-yet-ignored node that creates a resource-allocate resource when
 * the job's task info is CREATE or MODIFY and its customized parameter sets top2Bottom to true.
 * Such nodes also get their stored temporary exception cleared. The second hands one node to an
 * optional ITaskIncludeDelegator extension over a wrapper of the message's graph, and applies any
 * returned delegation as an INCLUDE delegation. The private constructor stops the class from being
 * instantiated.
 */
package com.huawei.dsoe.fulfillment.tosca.framework;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.enums.ResourceNodeTypeEnum;
import com.huawei.dsoe.fulfillment.common.template.ResourceUtil;
import com.huawei.dsoe.fulfillment.extensions.ExtensionMgr;
import com.huawei.dsoe.fulfillment.extensions.delegator.DelegateType;
import com.huawei.dsoe.fulfillment.extensions.delegator.TaskDelegation;
import com.huawei.dsoe.fulfillment.extensions.delegator.proc.ITaskIncludeDelegator;
import com.huawei.dsoe.fulfillment.extensions.delegator.proc.TaskIncludeDelegation;
import com.huawei.dsoe.fulfillment.extensions.impl.delegator.apply.DelegatorApply;
import com.huawei.dsoe.fulfillment.extensions.model.TaskGraphWrapper;
import com.huawei.dsoe.fulfillment.extensions.model.TaskNodeWrapper;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.ActionEnum;
import com.huawei.dsoe.respkg.model.ActionDesc;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Arrays;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * for includes的相似的工具方法处理
 *
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class TaskIncludesIgnoreProcessor {

    private final static Logger LOGGER = LoggerFactory.getLogger(TaskIncludesIgnoreProcessor.class);

    /**
     * Key read from the task info's customized parameter JSON.
     */
    private static final String TOP_TO_BOTTOM = "top2Bottom";
    
    /**
     * 自顶至底分配资源时忽略资源分配节点
     *
     * @param allNodes init nodes
     * @param message msg
     * @throws ServiceException if error occurs
     */
    public static void ignoreTop2BottomResourceAllocate(Set<TaskNode> allNodes, Message message) throws ServiceException {
        for (TaskNode taskNode : allNodes) {
            // Nodes already ignored are skipped, so each node is logged and cleared at most once
            // per call.
            if (!taskNode.isIgnore() && isTop2BottomResourceAllocate(taskNode, message)) {
                taskNode.setIgnore(true);
                LOGGER.warn("<ignore by top-to-bottom resource allocate>: {}", taskNode);
                // Clears the stored exception so an ignored node carries no pending error.
                taskNode.setTempException(null);
            }
        }
    }

    private static boolean isTop2BottomResourceAllocate(TaskNode taskNode, Message message) throws ServiceException {
        // Cheap checks run first: node action, then task action, then the JSON flag; the resource
        // lookup runs only when all of these pass.
        if (!TaskActionType.CREATE.equals(taskNode.getActionType())) {
            return false;
        }

        TaskInfo taskInfo = message.getTaskInfo();
        // Any other task action, for example a delete, never triggers the ignore.
        if (!ActionEnum.MODIFY.equals(taskInfo.getAction()) && !ActionEnum.CREATE.equals(taskInfo.getAction())) {
            return false;
        }

        JsonNode customizedPara = taskInfo.getCustomizedParam();
        // A missing or JSON-null customized parameter means the flag is off.
        if (JsonUtil.isNull(customizedPara)) {
            return false;
        }

        // hasNonNull guards against a missing key or JSON null; Jackson's asBoolean also treats
        // the text "true" or a nonzero number as true.
        if (customizedPara.hasNonNull(TOP_TO_BOTTOM) && customizedPara.get(TOP_TO_BOTTOM).asBoolean()) {

            // 仅资源分配类型的节点符合条件
            ActionDesc actionDesc = ResourceUtil.getActionDesc(taskNode.getResourcePackage(), taskNode.getResourceName());
            // A resource with no action description is never ignored.
            return actionDesc != null && ResourceNodeTypeEnum.RESOURCE_ALLOCATE.getValue().equals(actionDesc.getType());
        }
        return false;
    }

    /**
     * 判断包含节点并动态忽略
     *
     * @param taskNode 任务节点
     * @param message 上下文
     * @throws ServiceException if error occurs
     */
    public static void ignoreIncludedNode(TaskNode taskNode, Message message) throws ServiceException {

        ITaskIncludeDelegator extension = ExtensionMgr.getExtension(ITaskIncludeDelegator.class);
        // With no extension registered, the node is left unchanged.
        if (extension == null) {
            return;
        }

        // The wrapper is rebuilt from the message on every call, so it reflects the graph as it is
        // at that moment.
        TaskGraphWrapper graphWrapper = new TaskGraphWrapper(
                message.getTaskInfo(), message.getJobType(), message.getGraph());
        TaskNodeWrapper taskWrapper = graphWrapper.getTaskWrapper(taskNode.getTaskId());
        TaskIncludeDelegation delegation = extension.process(taskWrapper, graphWrapper);
        // A null delegation means the extension wants no change.
        if (delegation != null) {
            // The single delegation is wrapped in a one-element list because applyByType takes a
            // list.
            DelegatorApply.applyByType(Arrays.<TaskDelegation>asList(delegation), message, graphWrapper,
                    DelegateType.INCLUDE);
        }
    }
}
