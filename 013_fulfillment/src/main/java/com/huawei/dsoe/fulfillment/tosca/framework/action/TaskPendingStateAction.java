/*
 * Carries a task node's status, and sometimes its action type, over from the last run according to
 * the job type. Normal jobs inherit PEND and in some cases the last action. Resume restores the
 * last status and action when a last fulfilled node exists. Retry and rollback only inherit PEND,
 * and other job types are left alone. Null nodes, or nodes without a tosca node, are skipped.
 */
package com.huawei.dsoe.fulfillment.tosca.framework.action;

import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;

import java.util.Objects;

/**
 * 任务挂起action，将当前节点挂起<br>
 * 
 */
public class TaskPendingStateAction {
    /**
     * 处理taskNode节点状态
     */
    public void doProcess(TaskNode tn) {
        if (Objects.isNull(tn) || Objects.isNull(tn.getToscaNode())) {
            return;
        }
        // 处理PEND的情况
        processPendingNode(tn);

    }

    private void processPendingNode(TaskNode tn) {
        switch (tn.getJobType()) {
            case NORMAL:
                processNormalTask(tn);
                break;
            case RESUME_PENDING:
                processResumeTask(tn);
                break;
            case RETRY:
                processRetryTask(tn);
                break;
            case ROLLBACK:
                processRollbackTask(tn);
                break;
            default:
                break;
        }
    }

    // RESUME_PENDING 断点时，用上一次的状态赋值当前本次的状态
    private void processResumeTask(TaskNode tn) {
        // Without a last fulfilled node, the status and action decided for this run are kept.
        if (Objects.nonNull(tn.getLastFulfillNode())) {
            tn.setStatus(tn.getLastStatus());
            tn.setActionType(tn.getLastActionType());
        }
    }

    // 如果上一次的状态是PEND,将当前节点置为PEND
    private void processNormalTask(TaskNode tn) {
        // Last action CREATE with current UPDATE or HOLD gives PEND with action CREATE, and last
        // action UPDATE always gives action UPDATE. Any other case, such as last action DELETE,
        // sets PEND but keeps the current action.
        if (TaskStatus.PEND == tn.getLastStatus()) {
            tn.setStatus(TaskStatus.PEND);
            TaskActionType lastAction = tn.getLastActionType();
            if (((check(tn, TaskActionType.UPDATE) || check(tn, TaskActionType.HOLD))
                    && (lastAction == TaskActionType.CREATE))
                    || (lastAction == TaskActionType.UPDATE)) {
                tn.setActionType(lastAction);
            }
        }
    }

    // RETRY 继承PEND状态
    private void processRetryTask(TaskNode tn) {
        inheritPendingState(tn);
    }

    private void processRollbackTask(TaskNode tn) {
        inheritPendingState(tn);
    }

    private void inheritPendingState(TaskNode tn) {
        if (TaskStatus.PEND == tn.getLastStatus()) {
            tn.setStatus(TaskStatus.PEND);
        }
    }

    /**
     * A null-safe check that the node's current action type equals the given one.
     */
    private boolean check(TaskNode tn, TaskActionType action) {
        return Objects.nonNull(tn) && Objects.equals(action, tn.getActionType());
    }

}
