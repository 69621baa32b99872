/*
 * The counterpart of CheckAction for batched white-box parameters, registered as the Spring bean
 * WhiteCheckAction with the same four check-stage states. Do, retry and rollback each report
 * TASKSUCCESS immediately without reading the BatchWhiteActionParameter.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.check;

import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.AbstractWhiteAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;

import org.springframework.stereotype.Component;

/**
 * 检查阶段WhiteCheckAction
 */
@Component("WhiteCheckAction")
public class WhiteCheckAction extends AbstractWhiteAction {
    /**
     * 构造函数
     */
    public WhiteCheckAction() {
        // Uses the same state order as CheckAction, so both check variants fill the same
        // base-class positions.
        super(ProvisionStateEnum.CHECKING, ProvisionStateEnum.CHECKED, ProvisionStateEnum.CHECKFAILED,
            ProvisionStateEnum.ROLLBACKED);
    }


    /**
     * Success is returned unconditionally, so a batch passes this stage without any per-member
     * check.
     */
    @Override
    public ActionResult doTask(final BatchWhiteActionParameter parameter) {
        return ActionResult.TASKSUCCESS;
    }

    @Override
    public ActionResult retryTask(final BatchWhiteActionParameter parameter) {
        return ActionResult.TASKSUCCESS;
    }

    @Override
    public ActionResult rollbackTask(final BatchWhiteActionParameter parameter) {
        return ActionResult.TASKSUCCESS;
    }

}
