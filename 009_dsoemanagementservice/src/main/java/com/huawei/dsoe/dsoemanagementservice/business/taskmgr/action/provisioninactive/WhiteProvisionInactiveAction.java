/*
 * Counterpart of ProvisionInactiveAction built on WhiteProvisionAction, with the same inactive
 * state set and the same DRYRUN task flag. doTask, retryTask and rollbackTask take a
 * BatchWhiteActionParameter, log, and delegate. getProvisionState maps a result's HTTP code to
 * ROLLBACKED, PROVISIONEDINACTIVE or PROVISIONFAILEDINACTIVE. dealInnerException records a failure
 * on the current service as a finished request with code 500. processImplInfo merges the returned
 * implementation from a single WhiteActionParameter into the stored record and saves it.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.provisioninactive;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.provision.WhiteProvisionAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ImplInfoHelper;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.operator.ServiceImplOperator;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.DryRunAction;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;

import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("WhiteProvisionInactiveAction")
public class WhiteProvisionInactiveAction extends WhiteProvisionAction
{
    private static final Logger LOGGER = LoggerFactory.getLogger(WhiteProvisionInactiveAction.class);

    @Resource
    private ImplInfoHelper implInfoHelper;

    /**
     * Used by processImplInfo to process the fulfillment result on the stored record before
     * attributes are filled back.
     */
    @Resource
    private ServiceImplOperator serviceImplOperator;

    public WhiteProvisionInactiveAction()
    {
        super(ProvisionStateEnum.PROVISIONINGINACTIVE,
                ProvisionStateEnum.PROVISIONEDINACTIVE,
                ProvisionStateEnum.PROVISIONFAILEDINACTIVE,
                ProvisionStateEnum.DESIGNED);
    }

    public WhiteProvisionInactiveAction(ProvisionStateEnum enterState, ProvisionStateEnum successState,
                                        ProvisionStateEnum failedState, ProvisionStateEnum rollbackState)
    {
        super(enterState, successState, failedState, rollbackState);
    }

    @Override
    public ActionResult doTask(BatchWhiteActionParameter batchParameter) throws ServiceException
    {
        LOGGER.debug("WhiteProvisionInactiveAction start to doTask");
        return super.doTask(batchParameter);
    }

    @Override
    public ActionResult retryTask(BatchWhiteActionParameter parameter) throws ServiceException
    {
        LOGGER.debug("WhiteProvisionInactiveAction start to retryTask");
        return super.retryTask(parameter);
    }

    @Override
    public ActionResult rollbackTask(BatchWhiteActionParameter batchParameter) throws ServiceException
    {
        LOGGER.debug("WhiteProvisionInactiveAction start to rollbackTask");
        return super.rollbackTask(batchParameter);
    }

    /**
     * Picks the state name from the result's HTTP code. On rollback, a success gives ROLLBACKED;
     * otherwise, a success gives PROVISIONEDINACTIVE; in both cases any failing code gives
     * PROVISIONFAILEDINACTIVE. For example, a failing code with isRollback true yields
     * PROVISIONFAILEDINACTIVE, not DESIGNED. The code must be non-null, since intValue is called
     * on it.
     */
    @Override
    protected String getProvisionState(ImplResult implResult, boolean isRollback)
    {
        String provisonState;
        if (isRollback)
        {
            provisonState = HttpCode.isSucess(implResult.getResultHTTPCode().intValue())
                    ? ProvisionStateEnum.ROLLBACKED.getName() : ProvisionStateEnum.PROVISIONFAILEDINACTIVE.getName();
        } else
        {
            provisonState = HttpCode.isSucess(implResult.getResultHTTPCode().intValue())
                    ? ProvisionStateEnum.PROVISIONEDINACTIVE.getName() : ProvisionStateEnum.PROVISIONFAILEDINACTIVE.getName();
        }
        return provisonState;
    }

    /**
     * Marks the current service as PROVISIONFAILEDINACTIVE and its request as finished with HTTP
     * 500. It stores the exception, formatted with the service's name, as the error info, and
     * nothing is rethrown here.
     */
    @Override
    protected void dealInnerException(ActionDataParameter dataParameter, ServiceException exception)
    {
        dataParameter.getCurrService().setProvisonState(ProvisionStateEnum.PROVISIONFAILEDINACTIVE.getName());
        dataParameter.getCurrService().getRequestInfo().setIsFinished(IsFinish.TRUE.getName());
        dataParameter.getCurrService().getRequestInfo().setResultHTTPCode(500);
        dataParameter.getCurrService().getRequestInfo().setErrorInfo(ExceptionTranslateHelper.formatException(exception, dataParameter.getCurrService().getName()));
    }

    @Override
    public TaskInfo buildTaskInfo(BatchWhiteActionParameter parameter) throws ServiceException
    {
        // The superclass builds the task info, and the DRYRUN flag set afterwards replaces any
        // dry-run value it chose.
        TaskInfo taskInfo = super.buildTaskInfo(parameter);
        taskInfo.setDryRunAction(DryRunAction.DRYRUN);
        return taskInfo;
    }

    @Override
    public void processImplInfo(WhiteActionParameter parameter) throws ServiceException
    {
        // Same merge as ProvisionInactiveAction.processImplInfo, driven by one
        // WhiteActionParameter; the data parameter and its impl result are assumed non-null.
        ImplInfo implInfo = parameter.getDataParameter().getImplResult().getImplInfo();

        if (implInfo == null || implInfo.getId() == null)
        {
            LOGGER.error("ProvisionInactiveAction:processImplInfo, impl result is null!");
            return;
        }

        ImplInfo dbImplInfo = implDao.getMoById(implInfo.getId());

        if (dbImplInfo == null)
        {
            return;
        }

        ServiceImplExt fulfillmentImpl = implInfo.getFulfillmentImpl();
        // Copied even when null, whereas the work plan is only replaced when the result supplies
        // one.
        dbImplInfo.setFulfillmentImpl(fulfillmentImpl);
        dbImplInfo.setRootServiceID(implInfo.getRootServiceID());

        if (Objects.nonNull(implInfo.getWorkPlan()))
        {
            dbImplInfo.setWorkPlan(implInfo.getWorkPlan());
        }

        // 处理开通结果并回填实现属性
        if (fulfillmentImpl != null && !MapUtils.isEmpty(fulfillmentImpl.getNodes()))
        {
            // With nodes present, the fulfillment result is processed on the stored record and
            // attributes are then filled back, both before the save below.
            serviceImplOperator.processFulfillmentResult(dbImplInfo);
            implInfoHelper.fillBackImplAttributes(dbImplInfo);
        }

        // Saved even when no fulfillment nodes were present, so root service id and work plan
        // changes still persist.
        implDao.updateMo(dbImplInfo);
    }
}
