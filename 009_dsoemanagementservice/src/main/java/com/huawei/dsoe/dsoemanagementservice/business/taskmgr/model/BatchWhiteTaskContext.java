/*
 * Holds a batch-white action parameter together with the action group that processes it, and
 * exposes both through ITaskContext.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model;

import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.IActionGroup;

public class BatchWhiteTaskContext implements ITaskContext<BatchWhiteActionParameter> {

    /**
     * Both fields are final and set only by the constructor, which stores whatever it is given,
     * null included.
     */
    private final BatchWhiteActionParameter actionParameter;
    private final IActionGroup<BatchWhiteActionParameter> actionGroup;

    public BatchWhiteTaskContext(BatchWhiteActionParameter actionparameter, IActionGroup<BatchWhiteActionParameter> actionGroup) {
        this.actionParameter = actionparameter;
        this.actionGroup = actionGroup;
    }

    @Override
    public BatchWhiteActionParameter getActionParameter() {
        return actionParameter;
    }

    @Override
    public IActionGroup<BatchWhiteActionParameter> getActionGroup() {
        return actionGroup;
    }
}
