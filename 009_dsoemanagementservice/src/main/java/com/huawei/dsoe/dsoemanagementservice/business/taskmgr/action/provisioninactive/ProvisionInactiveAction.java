/*
 * Provisioning action that marks its task requests as dry runs and uses the inactive state
 * variants. It hands ProvisionAction PROVISIONINGINACTIVE, PROVISIONEDINACTIVE and
 * PROVISIONFAILEDINACTIVE as the enter, success and failure states, with DESIGNED for rollback.
 * Task execution, retry and rollback each log a debug line and then delegate unchanged to
 * ProvisionAction. buildTaskInfo tags the outgoing task with DryRunAction.DRYRUN, and
 * processImplInfo merges the returned implementation record into the stored one and saves it.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.provisioninactive;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.provision.ProvisionAction;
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
 * The bean name is fixed to this string, so renaming the class does not change how the bean is
 * registered.
 */
@Component("ProvisionInactiveAction")
public class ProvisionInactiveAction extends ProvisionAction
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ProvisionInactiveAction.class);

    /**
     * Arguments are in the order enter, success, failure, rollback, matching the second
     * constructor.
     */
    public ProvisionInactiveAction()
    {
        super(ProvisionStateEnum.PROVISIONINGINACTIVE,
                ProvisionStateEnum.PROVISIONEDINACTIVE,
                ProvisionStateEnum.PROVISIONFAILEDINACTIVE,
                ProvisionStateEnum.DESIGNED);
    }

    /**
     * Lets a caller reuse this action's behaviour with a different state set.
     */
    public ProvisionInactiveAction(ProvisionStateEnum enterState, ProvisionStateEnum successState,
                                   ProvisionStateEnum failedState, ProvisionStateEnum rollbackState)
    {
        super(enterState, successState, failedState, rollbackState);
    }

    @Override
    public ActionResult doTask(ActionParameter parameter) throws ServiceException
    {
        LOGGER.debug("ProvisionInactiveAction start to doTask");
        return super.doTask(parameter);
    }

    @Override
    public ActionResult retryTask(ActionParameter parameter) throws ServiceException
    {
        LOGGER.debug("ProvisionInactiveAction start to retryTask");
        return super.retryTask(parameter);
    }

    @Override
    public ActionResult rollbackTask(ActionParameter parameter) throws ServiceException
    {
        LOGGER.debug("ProvisionInactiveAction start to rollbackTask");
        return super.rollbackTask(parameter);
    }

    @Override
    public TaskInfo buildTaskInfo(ActionParameter parameter) throws ServiceException
    {
        // Starts from the same basic task info as other provisioning requests; only the dry-run
        // flag is set here.
        TaskInfo taskInfo = fulfillmentAPIService.buildBasicTaskInfo(parameter);
        taskInfo.setDryRunAction(DryRunAction.DRYRUN);
        return taskInfo;
    }

    @Override
    public void processImplInfo(ActionParameter parameter) throws ServiceException
    {
        // Assumes the data parameter and its impl result are present; only the ImplInfo itself and
        // its id are null-checked.
        ImplInfo implInfo = parameter.getDataParameter().getImplResult().getImplInfo();

        if (implInfo == null || implInfo.getId() == null)
        {
            LOGGER.error("ProvisionInactiveAction:processImplInfo, impl result is null!");
            return;
        }

        // The stored record is the one changed and saved, so fields not copied below keep their
        // persisted values.
        ImplInfo dbImplInfo = implDao.getMoById(implInfo.getId());

        // With no stored record there is nothing to merge, so this returns without logging or
        // saving.
        if (dbImplInfo == null)
        {
            return;
        }

        ServiceImplExt fulfillmentImpl = implInfo.getFulfillmentImpl();
        // The fulfillment impl is copied even when null, which clears the stored one, whereas the
        // work plan below is only overwritten when the result carries one.
        dbImplInfo.setFulfillmentImpl(fulfillmentImpl);
        dbImplInfo.setRootServiceID(implInfo.getRootServiceID());

        if (Objects.nonNull(implInfo.getWorkPlan()))
        {
            dbImplInfo.setWorkPlan(implInfo.getWorkPlan());
        }

        // 处理开通结果并回填实现属性
        if (fulfillmentImpl != null && !MapUtils.isEmpty(fulfillmentImpl.getNodes()))
        {
            // Runs only when there are fulfillment nodes. The result is processed on the stored
            // record first and attributes are then filled back from it, and both steps must come
            // before the save to be persisted.
            serviceImplOperator.processFulfillmentResult(dbImplInfo);
            implInfoHelper.fillBackImplAttributes(dbImplInfo);
        }

        // Persists the merged record whether or not the fulfillment branch ran.
        implDao.updateMo(dbImplInfo);
    }
}
