/*
 * Moves a service's request forward to an intent state chosen by the caller, keeping the request's
 * original action type. The request is rebuilt with the caller's auto-rollback flag. An
 * ActionParameter is built with that action type, logged, and passed to the service hook invoker's
 * preRequest directly, then run through BlackBoxOperator. executePreHook is overridden with an
 * empty body. initActionParameter turns the auto-rollback flag into the uncommitted-rollback flag
 * only when the target state is PROVISIONEDINACTIVE.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.step;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.committer.StepForwardRequestDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractRequestHandler;
import com.huawei.dsoe.dsoemanagementservice.business.operation.BlackBoxOperator;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogPolicy;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 退服务流程前进
 *
 */
@Component(value = "stepForwardHandler")
public class StepForwardHandler extends AbstractRequestHandler
{
    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Resource
    @Lazy
    private CommonHandler commonHandler;

    @Autowired
    private BlackBoxOperator operator;

    @Resource(name = "StepForwardRequestDBCommitter")
    private StepForwardRequestDBCommitter dbCommitter;

    /**
     * stepForwardRequest
     *
     * @param currentService       currentService
     * @param intentProvisionState intentProvisionState
     * @param autoRollback         autoRollback
     * @return void
     * @throws ServiceException ServiceException
     */
    public void stepForwardRequest(HttpContext context, ServiceInfo currentService,
                                   String intentProvisionState, String autoRollback)
            throws ServiceException
    {
        RequestInfo requestInfo = currentService.getRequestInfo();
        // The action type of the existing request is reused both for the rebuilt request and for
        // the ActionParameter, so a forward step stays the same kind of action.
        ActionType actionType = ActionType.fromName(requestInfo.getActionType());
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(actionType, requestInfo.getId(),
                requestInfo.getReqComment(),
                autoRollback, requestInfo.getReqTimeout());
        // The caller's autoRollback string is stored on the rebuilt request, where
        // initActionParameter later reads it back.
        requestInfo = commonHandler.makeRequestInfo(context, currentService, reqBasicInfo, null);
        currentService.setRequestInfo(requestInfo);
        currentService.setIntentProvisonState(intentProvisionState);

        // The stored service becomes the origin side of the action, while the in-memory service
        // carries the new intent.
        ServiceInfo originService = serviceDao.getMoById(currentService.getId());
        ActionParameter actionParam = new ActionParameter(originService, currentService,
                actionType);
        operationLog.setOperatorInfo(actionParam, context, OperationLogPolicy.STEP_FORWARD);
        HookPluginParam pluginParam = new HookPluginParam(actionParam);
        // The hook receives no old service and the updated current service as the new one, along
        // with the rebuilt request and its action type name.
        pluginParam.setHttpContext(context).setRequestInfo(currentService.getRequestInfo())
                .setOldServiceInfo(null).setNewServiceInfo(currentService)
                .setActionType(requestInfo.getActionType());
        // Pre-request hooks run here, before execution starts; a ServiceException thrown by them
        // stops the step before the operator runs.
        serviceHookInvoker.preRequest(pluginParam);

        operator.execute(this, actionParam);
    }

    @Override
    public void initActionParameter(ActionParameter actionParameter)
    {
        ServiceInfo currService = actionParameter.getDataParameter().getCurrService();
        String intentProvisionState = currService.getIntentProvisonState();
        // Example: with intent PROVISIONEDINACTIVE and auto-rollback "true" (any case), the flag
        // becomes true; with "false", null or any other text, it becomes false. For any other
        // intent state the flag is not set here.
        if (ProvisionStateEnum.PROVISIONEDINACTIVE.getName().equals(intentProvisionState))
        {
            actionParameter
                    .setRollbackUnCommited(Boolean.parseBoolean(currService.getRequestInfo().getIsAutoRollback()));
        }
    }

    @Override
    public void executePreHook(ActionParameter actionParameter)
    {
    }

    @Override
    public void unCommit(ActionParameter actionParameter) throws ServiceException
    {
        // Delegates without further changes, unlike StepBackwardHandler, which also adjusts state
        // after its uncommitted write.
        dbCommitter.unCommit(actionParameter);
    }

    @Override
    public void commit(ActionParameter actionParameter) throws ServiceException
    {
        dbCommitter.commit(actionParameter);
    }
}
