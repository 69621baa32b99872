/*
 * Maps each TaskType to the black-list action bean that handles it, so TaskMgr can turn a state
 * transition's operation into the action to execute. Ten entries are loaded from the Spring
 * context by bean name when the single instance is created. More can be added through
 * registerAction.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action;

import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.check.CheckAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.design.DraftingAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.provision.ProvisionAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.provisioninactive.ProvisionInactiveAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.provisioninactivecommit.ProvisionInactiveCommitAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.terminate.TerminateAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.terminateinactive.TerminatedInActiveAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.terminateinactive.TerminatedInActiveCommitAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.workflowdesign.WorkflowDesignAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.workflowprovision.WorkflowProvisionAction;
import com.huawei.dsoe.dsoemanagementservice.common.enums.TaskType;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;

import java.util.HashMap;
import java.util.Map;

public final class BlackActionGroup implements IActionGroup<ActionParameter> {
    /**
     * Holds one action per TaskType; registerAction refuses a second entry for a type, while the
     * constructor fills an empty map.
     */
    private final Map<TaskType, IAction<ActionParameter>> actionGroup = new HashMap<>();

    /**
     * Runs on the first getInstance call, so the Spring context must already hold every named bean
     * by then. Each cast throws ClassCastException if a bean has another type.
     */
    private BlackActionGroup() {
        actionGroup.put(TaskType.CHECK, (CheckAction) SpringContextUtil.getBean("CheckAction"));
        actionGroup.put(TaskType.DESIGN, (DraftingAction) SpringContextUtil.getBean("DraftingAction"));
        actionGroup.put(TaskType.PROVISION, (ProvisionAction) SpringContextUtil.getBean("ProvisionAction"));
        actionGroup.put(
            TaskType.TERMINATE,
            (TerminateAction) SpringContextUtil.getBean("TerminateAction"));
        actionGroup.put(
            TaskType.PROVISION_INACTIVE,
            (ProvisionInactiveAction) SpringContextUtil.getBean("ProvisionInactiveAction"));
        actionGroup.put(
            TaskType.PROVISION_INACTIVE_COMMIT,
            (ProvisionInactiveCommitAction) SpringContextUtil.getBean("ProvisionInactiveCommitAction"));
        actionGroup.put(
            TaskType.TERMINATED_INACTIVE,
            (TerminatedInActiveAction) SpringContextUtil.getBean("TerminatedInActiveAction"));
        actionGroup.put(
            TaskType.TERMINATED_INACTIVE_COMMIT,
            (TerminatedInActiveCommitAction) SpringContextUtil.getBean("TerminatedInActiveCommitAction"));
        // The workflow design action is looked up under the bean name "WorkflowDraftingAction",
        // not one derived from the TaskType.
        actionGroup.put(TaskType.WORKFLOW_DESIGN,
            (WorkflowDesignAction) SpringContextUtil.getBean("WorkflowDraftingAction"));
        actionGroup.put(TaskType.WORKFLOW_PROVISION,
            (WorkflowProvisionAction) SpringContextUtil.getBean("WorkflowProvisionAction"));
    }

    /**
     * Built once, on first access to INSTANCE, through JVM class initialisation.
     */
    private static class LazyHolder {
        private static final BlackActionGroup INSTANCE = new BlackActionGroup();
    }

    public static BlackActionGroup getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    public IAction<ActionParameter> getAction(TaskType taskType) {
        IAction<ActionParameter> action = actionGroup.get(taskType);
        // An unmapped TaskType fails at once with an unchecked exception, which TaskMgr's
        // ServiceException handler does not catch.
        if (action == null) {
            throw new IllegalArgumentException("TaskType invalid");
        }
        return action;
    }

    @Override
    public void registerAction(TaskType taskType, IAction<ActionParameter> action) {
        // Duplicates are refused, so a built-in action cannot be replaced through this method.
        if (actionGroup.containsKey(taskType)) {
            throw new IllegalArgumentException("Exists TaskType:" + taskType);
        }
        actionGroup.put(taskType, action);
    }
}
