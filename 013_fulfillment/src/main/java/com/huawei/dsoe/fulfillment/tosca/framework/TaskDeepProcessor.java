/*
 * Runs a fixed chain of actions over one task node in two directions. process applies the
 * pending-state action, then changed-property extraction, then action description filling, with
 * the last two given false. postProcess undoes the last two: it runs property extraction and
 * description filling again with true, in the same order, and never touches the pending-state
 * action. All three actions are created once per processor and reused for every node it handles.
 */
package com.huawei.dsoe.fulfillment.tosca.framework;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.tosca.framework.action.TaskActionDescFilledAction;
import com.huawei.dsoe.fulfillment.tosca.framework.action.TaskChangedPropertiesResolveAction;
import com.huawei.dsoe.fulfillment.tosca.framework.action.TaskPendingStateAction;

/**
 * 任务属性包深度处理器
 *
 */
public final class TaskDeepProcessor {

    private final TaskChangedPropertiesResolveAction changedPropertiesResolveAction;

    private final TaskActionDescFilledAction actionDescFilledAction;

    /**
     * Used only by process; postProcess has no matching undo step for the pending state.
     */
    private final TaskPendingStateAction pendingStateAction = new TaskPendingStateAction();

    /**
     * 任务包处理器构造
     */
    public TaskDeepProcessor() {
        // Reused for both directions; the boolean passed to doProcess picks extraction (false) or
        // restoration (true).
        this.changedPropertiesResolveAction = new TaskChangedPropertiesResolveAction();
        // Also reused for both directions; false fills the description and true removes it.
        this.actionDescFilledAction = new TaskActionDescFilledAction();
    }

    /**
     * 从草稿任务中构建任务包
     *
     * @param taskNode 任务节点
     * @param misc 任务处理上下文
     * @throws ServiceException if error occurs
     */
    public void process(TaskNode taskNode, Message misc) throws ServiceException {

        // 待处理状态处理
        pendingStateAction.doProcess(taskNode);

        // 变更属性提取
        changedPropertiesResolveAction.doProcess(taskNode, false);

        // 任务描述填写
        actionDescFilledAction.doProcess(taskNode, misc, false);
    }

    /**
     * 任务包草稿态构建
     *
     * @param taskNode 任务节点
     * @param misc 任务处理上下文
     * @throws ServiceException if error occurs
     */
    public void postProcess(TaskNode taskNode, Message misc) throws ServiceException {

        // 变更属性提取的属性恢复
        changedPropertiesResolveAction.doProcess(taskNode, true);

        // 任务描述去除
        actionDescFilledAction.doProcess(taskNode, misc, true);


    }

}
