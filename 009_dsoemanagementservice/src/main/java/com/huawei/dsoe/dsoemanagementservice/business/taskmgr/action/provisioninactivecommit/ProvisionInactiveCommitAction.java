/*
 * Provisioning action whose task info carries DryRunAction.COMMIT. It hands ProvisionAction
 * PROVISIONING, PROVISIONED and PROVISIONFAILED as the enter, success and failure states, with
 * DESIGNED for rollback. doTask, retryTask and rollbackTask only log and delegate to
 * ProvisionAction. processImplInfo merges the returned implementation record into the stored one,
 * runs fulfillment processing when nodes exist, and saves it.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.provisioninactivecommit;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.provision.ProvisionAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.provisioninactive.ProvisionInactiveAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.DryRunAction;

import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Unlike ProvisionInactiveAction, this class has only a no-argument constructor, so the state set
 * below is fixed.
 */
@Component("ProvisionInactiveCommitAction")
public class ProvisionInactiveCommitAction extends ProvisionAction
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ProvisionInactiveAction.class);

    public ProvisionInactiveCommitAction()
    {
        // Ends in the plain PROVISIONED or PROVISIONFAILED states rather than their inactive
        // variants.
        super(ProvisionStateEnum.PROVISIONING,
                ProvisionStateEnum.PROVISIONED,
                ProvisionStateEnum.PROVISIONFAILED,
                ProvisionStateEnum.DESIGNED);
    }

    @Override
    public ActionResult doTask(ActionParameter parameter) throws ServiceException
    {
        LOGGER.debug("ProvisionInactiveCommitAction start to doTask");
        return super.doTask(parameter);
    }

    @Override
    public ActionResult retryTask(ActionParameter parameter) throws ServiceException
    {
        LOGGER.debug("ProvisionInactiveCommitAction start to retryTask");
        return super.retryTask(parameter);
    }

    @Override
    public ActionResult rollbackTask(ActionParameter parameter) throws ServiceException
    {
        LOGGER.debug("ProvisionInactiveCommitAction start to rollbackTask");
        return super.rollbackTask(parameter);
    }

    @Override
    public TaskInfo buildTaskInfo(ActionParameter parameter) throws ServiceException
    {
        // Same basic task info as the dry-run action; only the flag differs, set to COMMIT here.
        TaskInfo taskInfo = fulfillmentAPIService.buildBasicTaskInfo(parameter);
        taskInfo.setDryRunAction(DryRunAction.COMMIT);
        return taskInfo;
    }

    @Override
    public void processImplInfo(ActionParameter parameter) throws ServiceException
    {
        // The data parameter and impl result must be present; only the ImplInfo and its id are
        // checked, and a miss just logs and returns.
        ImplInfo implInfo = parameter.getDataParameter().getImplResult().getImplInfo();
        if (implInfo == null || implInfo.getId() == null)
        {
            LOGGER.error("ProvisionInactiveAction:processImplInfo, impl result is null!");
            return;
        }

        ImplInfo dbImplInfo = implDao.getMoById(implInfo.getId());

        // No stored record exists for the id, so this returns without saving or logging.
        if (dbImplInfo == null)
        {
            return;
        }

        ServiceImplExt fulfillmentImpl = implInfo.getFulfillmentImpl();
        // The fulfillment impl is overwritten even with null, while the work plan is kept unless
        // the result supplies one.
        dbImplInfo.setFulfillmentImpl(fulfillmentImpl);
        dbImplInfo.setRootServiceID(implInfo.getRootServiceID());

        if (Objects.nonNull(implInfo.getWorkPlan()))
        {
            dbImplInfo.setWorkPlan(implInfo.getWorkPlan());
        }

        // 处理开通结果并回填实现属性
        if (fulfillmentImpl != null && !MapUtils.isEmpty(fulfillmentImpl.getNodes()))
        {
            // Processing on the stored record comes before filling back attributes, and both come
            // before the save.
            serviceImplOperator.processFulfillmentResult(dbImplInfo);
            implInfoHelper.fillBackImplAttributes(dbImplInfo);
        }

        // Saved on every path that reached a stored record.
        implDao.updateMo(dbImplInfo);
    }
}
