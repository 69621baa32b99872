/*
 * Prepares a task graph before it runs. It wraps the message's task info, job type and graph in a
 * TaskGraphWrapper, then asks the ITaskNodeDelegator extension for the delegations of every node.
 * Next it checks for pending temporary exceptions, and only then hands all collected delegations
 * to DelegatorApply. The current task is published through TaskContextMgr only while the delegator
 * works on that node. A delegator failure is written into the node's exception message and
 * rethrown, which ends the whole step.
 */
package com.huawei.dsoe.fulfillment.extensions.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.template.ExceptionTranslateHelper;
import com.huawei.dsoe.fulfillment.common.util.TaskContextMgr;
import com.huawei.dsoe.fulfillment.extensions.ExtensionMgr;
import com.huawei.dsoe.fulfillment.extensions.ITaskGraphProcess;
import com.huawei.dsoe.fulfillment.extensions.delegator.ITaskNodeDelegator;
import com.huawei.dsoe.fulfillment.extensions.delegator.TaskDelegation;
import com.huawei.dsoe.fulfillment.extensions.impl.delegator.TaskDelegatorUtil;
import com.huawei.dsoe.fulfillment.extensions.impl.delegator.apply.DelegatorApply;
import com.huawei.dsoe.fulfillment.extensions.model.TaskGraphWrapper;
import com.huawei.dsoe.fulfillment.model.TaskNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DefaultTaskGraphProcess
 *
 */
public class DefaultTaskGraphProcess implements ITaskGraphProcess {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultTaskGraphProcess.class);

    @Override
    public void beforeExecute(Message message) throws ServiceException {
        // 加载整个任务树上所有任务
        Set<TaskNode> taskNodes = message.getGraph()
                .nodes();
        // A null or empty node set returns early, so no delegation lookup, temp-exception check or
        // apply takes place.
        if (CollectionUtils.isEmpty(taskNodes)) {
            LOGGER.warn("taskNodes is empty, will ignore.");
            return;
        }

        TaskGraphWrapper graphWrapper = new TaskGraphWrapper(
                message.getTaskInfo(), message.getJobType(), message.getGraph());

        List<TaskDelegation> delegationList = new ArrayList<>();
        // 处理其他Task委托逻辑
        for (TaskNode taskNode : taskNodes) {
            // Delegations from every node are collected before any is applied, so the apply step
            // sees the full set and can process it type by type.
            delegationList.addAll(findDelegations(taskNode, graphWrapper));
        }

        // 临时异常处理
        TaskDelegatorUtil.checkTempException(taskNodes);
        // self exception will throw exception
        // 委托信息及合并处理逻辑交由下层实现
        DelegatorApply.applyAll(delegationList, graphWrapper, message);
    }

    private List<TaskDelegation> findDelegations(TaskNode taskNode,
            TaskGraphWrapper graphWrapper) throws ServiceException {
        // The extension is looked up again for each node. When none is registered, every node
        // yields an empty list and nothing is applied.
        ITaskNodeDelegator extension = ExtensionMgr.getExtension(ITaskNodeDelegator.class);
        if (extension == null) {
            return Collections.emptyList();
        }
        List<TaskDelegation> delegations;
        try {
            TaskContextMgr.setCurrentTask(taskNode);
            delegations = extension.process(graphWrapper.getTaskWrapper(taskNode.getTaskId()),
                    graphWrapper);
        } catch (Throwable exception) {
            LOGGER.error(taskNode.toString(), exception);
            taskNode.setExcepMsg(ExceptionTranslateHelper.formatException(exception));
            throw exception;
        } finally {
            // Runs even when process throws, so a failed node stays out of the task context for
            // later work on this thread.
            TaskContextMgr.removeCurrentTask();
        }
        // A null result from the delegator counts as no delegations.
        return delegations != null ? delegations : Collections.emptyList();
    }
}
