/*
 * A checking-stage action registered as the Spring bean CheckAction. Its do, retry and rollback
 * hooks each return TASKSUCCESS at once and never read the parameter, so this stage cannot fail
 * here.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.check;

import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.AbstractAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;

import org.springframework.stereotype.Component;

/**
 * 检查阶段CheckAction
 */
@Component("CheckAction")
public class CheckAction extends AbstractAction {
    /**
     * 构造函数
     */
    public CheckAction() {
        // The base class receives the four check-stage states in this order; DraftingAction passes
        // its design states in the same positions, with CHECKED last.
        super(ProvisionStateEnum.CHECKING, ProvisionStateEnum.CHECKED, ProvisionStateEnum.CHECKFAILED,
            ProvisionStateEnum.ROLLBACKED);
    }

    @Override
    public ActionResult doTask(ActionParameter parameter) {
        return ActionResult.TASKSUCCESS;
    }

    @Override
    public ActionResult retryTask(ActionParameter parameter) {
        return ActionResult.TASKSUCCESS;
    }

    @Override
    public ActionResult rollbackTask(ActionParameter parameter) {
        return ActionResult.TASKSUCCESS;
    }

}
