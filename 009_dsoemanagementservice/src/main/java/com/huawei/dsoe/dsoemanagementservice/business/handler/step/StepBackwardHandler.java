/*
 * Moves a service's request one step back to an intent state chosen by the caller. The request is
 * rebuilt with the force flag, and a ROLLBACK ActionParameter is built and flagged as an
 * uncommitted, manual rollback of job type ROLLBACK. That parameter is logged and run through
 * BlackBoxOperator with this handler. In the unCommit hook, after the DB committer runs,
 * prepareActionParameter maps a failed provision state to its stage state through StateMgr. It
 * then resets the request to unfinished at start progress with the new intent.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.step;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.committer.StepBackwardRequestDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractRequestHandler;
import com.huawei.dsoe.dsoemanagementservice.business.operation.BlackBoxOperator;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.StateMgr;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.JobType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogPolicy;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 退服务流程后退
 *
 */
@Component(value = "StepBackwardHandler")
public class StepBackwardHandler extends AbstractRequestHandler
{
    private static final Logger LOGGER = LoggerFactory.getLogger(StepBackwardHandler.class);

    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Resource
    @Lazy
    private CommonHandler commonHandler;

    @Autowired
    private BlackBoxOperator operator;

    @Resource(name = "StepBackwardRequestDBCommitter")
    private StepBackwardRequestDBCommitter dbCommitter;

    /**
     * stepBackwardRequest
     *
     * @param currentService currentService
     * @return void
     * @throws ServiceException ServiceException
     */
    public void stepBackwardRequest(HttpContext context, ServiceInfo currentService,
                                    String intentProvisionState, String force)
            throws ServiceException
    {
        // Runs first so the service carries the rebuilt request, with force set, before the intent
        // state and origin are applied.
        resetRequestInfo(context, currentService, force);

        // The target state comes from the caller instead of the fixed ROLLBACKED that
        // RollbackHandler uses.
        currentService.setIntentProvisonState(intentProvisionState);
        // The stored service is the origin that this step moves back toward.
        ServiceInfo originService = serviceDao.getMoById(currentService.getId());
        ActionParameter actionParam = new ActionParameter(originService, currentService,
                ActionType.ROLLBACK);
        // All three flags are set on every step-backward action; RollbackHandler sets only the
        // uncommitted flag, and only on its uncommitted path.
        actionParam.setRollbackUnCommited(true);
        actionParam.setManualRollback(true);
        actionParam.setJobType(JobType.ROLLBACK);
        operationLog.setOperatorInfo(actionParam, context, OperationLogPolicy.STEP_BACKWARD);
        operator.execute(this, actionParam);
    }

    private void resetRequestInfo(HttpContext context, ServiceInfo serviceInfo, String force)
            throws ServiceException
    {
        RequestInfo requestInfo = serviceInfo.getRequestInfo();
        // The action type is read from the existing request's name, unlike RollbackHandler, which
        // derives it from the service.
        ActionType actionType = ActionType.fromName(requestInfo.getActionType());
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(actionType, requestInfo.getId(),
                requestInfo.getReqComment(),
                "false", requestInfo.getReqTimeout());
        // The caller's HTTP context is used here, and auto-rollback is fixed to "false" in the
        // basic info above.
        requestInfo = commonHandler.makeRequestInfo(context, serviceInfo, reqBasicInfo, null);
        requestInfo.setIsForceRollback(force);
        serviceInfo.setRequestInfo(requestInfo);
    }

    /**
     * Left empty; the parameter already carries everything stepBackwardRequest set.
     */
    @Override
    public void initActionParameter(ActionParameter actionParameter)
    {
    }

    @Override
    public void unCommit(ActionParameter actionParameter) throws ServiceException
    {
        // prepareActionParameter runs after the committer's unCommit, so its state changes reach
        // the parameter only after the committer has used it.
        dbCommitter.unCommit(actionParameter);
        prepareActionParameter(actionParameter);
    }

    @Override
    public void commit(ActionParameter actionParameter) throws ServiceException
    {
        dbCommitter.commit(actionParameter);
    }

    private void prepareActionParameter(ActionParameter parameter) throws ServiceException
    {
        ServiceInfo serviceInfo = parameter.getDataParameter().getCurrService();
        ProvisionStateEnum currentState =
                ProvisionStateEnum.fromName(serviceInfo.getProvisonState());
        // A non-failed state is kept as it is; a failed state is replaced by the stage state
        // StateMgr pairs with it, and a warning is logged.
        if (StateMgr.getInstance().isFailedState(currentState))
        {
            currentState = StateMgr.getInstance().getStageState(currentState);
            LOGGER.warn("StepBackwardHandler, current state:{}.", currentState);
        }

        serviceInfo.setProvisonState(currentState.getName());

        // The request is re-armed for the new step: it takes the service's intent state, is marked
        // not finished, and its progress is set back to the start value.
        serviceInfo.getRequestInfo().setIntentProvisonState(serviceInfo.getIntentProvisonState());
        serviceInfo.getRequestInfo().setIsFinished(IsFinish.FALSE.getName());
        serviceInfo.getRequestInfo().setProgress(RequestProgressEnum.START_PROGRESS.getValue());
    }
}
