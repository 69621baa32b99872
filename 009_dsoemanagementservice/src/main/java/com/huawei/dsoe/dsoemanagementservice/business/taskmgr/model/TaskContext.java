/*
 * Holds an ActionParameter and the action group that processes it, as the single-task counterpart
 * of BatchWhiteTaskContext.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model;

import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.IActionGroup;

public class TaskContext implements ITaskContext<ActionParameter> {
    private final ActionParameter actionparameter;
    private final IActionGroup<ActionParameter> actionGroup;

    @Override
    public ActionParameter getActionParameter() {
        return actionparameter;
    }

    @Override
    public IActionGroup<ActionParameter> getActionGroup() {
        return actionGroup;
    }

    /**
     * Neither argument is checked, so a null is returned unchanged by the getters.
     */
    public TaskContext(ActionParameter actionparameter, IActionGroup<ActionParameter> actionGroup) {
        this.actionparameter = actionparameter;
        this.actionGroup = actionGroup;
    }
}
