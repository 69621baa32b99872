/*
 * Replays a single service request through the BlackBoxOperator. retryRequest looks up the
 * previous service state unless the service is in a dry-run delete state, builds the new service
 * with any customized parameters, and packs both into a RETRY action parameter that also carries
 * the service's current request. The overridden methods pass parameter setup to
 * RetryServiceInfoBuilder, database writes to RetryServiceDBCommitter and pre-request hooks to the
 * inherited hook invoker.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.retry;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.builder.RetryServiceInfoBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.committer.retry.RetryServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractRequestHandler;
import com.huawei.dsoe.dsoemanagementservice.business.operation.BlackBoxOperator;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogPolicy;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 黑盒重放handler
 *
 */
@Component
public class RequestRetryHandler extends AbstractRequestHandler {

    @Lazy
    @Autowired
    private RetryServiceInfoBuilder infoBuilder;

    @Autowired
    private BlackBoxOperator operator;

    @Resource(name = "RetryServiceDBCommitter")
    private RetryServiceDBCommitter dbCommitter;


    /**
     * 重放
     * 
     * @param context http上下文
     * @param serviceInfo 服务
     * @param customizedParamNode 重放定制化参数
     * @return CUDRspID
     * @throws ServiceException ServiceException
     */
    public CUDRspID retryRequest(HttpContext context, ServiceInfo serviceInfo, JsonNode customizedParamNode)
            throws ServiceException {

        ServiceInfo prevServiceInfo = null;
        // A TERMINATEDINACTIVE service is treated as a dry-run delete and gets no history lookup,
        // so the action carries a null previous service.
        if (!isDryrunDel(serviceInfo)) {
            prevServiceInfo = getLatestHistoryService(serviceInfo);
        }
        ServiceInfo newServiceInfo = infoBuilder.build(serviceInfo, customizedParamNode);

        // 生成retry类型actionParam
        ActionParameter actionParam = new ActionParameter(prevServiceInfo, newServiceInfo, ActionType.RETRY);
        // The request the service held before this retry is recorded as the action's last request
        // info.
        actionParam.getDataParameter().setLastRequestInfo(serviceInfo.getRequestInfo());

        // 设置操作人信息 RETRY_SERVICE
        operationLog.setOperatorInfo(actionParam, context, OperationLogPolicy.RETRY_SERVICE);
        // The response comes from the operator, which receives this handler together with the
        // action parameter.
        return operator.execute(this, actionParam);
    }

    private boolean isDryrunDel(ServiceInfo serviceInfo) {
        return serviceInfo != null
                && ProvisionStateEnum.TERMINATEDINACTIVE.getName().equals(serviceInfo.getIntentProvisonState());
    }

    @Override
    public void initActionParameter(ActionParameter parameter) throws ServiceException {
        infoBuilder.initActionParameter(parameter);
    }

    @Override
    public void executePreHook(ActionParameter actionParameter) throws ServiceException {
        HookPluginParam pluginParam = new HookPluginParam(actionParameter);
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();

        ServiceInfo newServiceInfo = actionParameter.getDataParameter().getCurrService();
        RequestInfo requestInfo = newServiceInfo.getRequestInfo();
        // The branch follows the action type stored in the new service's request, not the RETRY
        // type of the action parameter, which is the type the hook receives.
        ActionType actionType = ActionType.fromName(requestInfo.getActionType());
        if (actionType.equals(ActionType.DELETE)) {
            // For a DELETE the current service is passed as the old service and no new service is
            // set, so the hook sees the service being removed.
            pluginParam.setHttpContext(context).setRequestInfo(newServiceInfo.getRequestInfo())
                    .setOldServiceInfo(newServiceInfo)
                    .setActionType(actionParameter.getActionType().getName());
        } else {
            // Otherwise the hook gets the previous service as old, which is null after a dry-run
            // delete, and the rebuilt service as new.
            pluginParam.setHttpContext(context).setRequestInfo(newServiceInfo.getRequestInfo())
                    .setOldServiceInfo(actionParameter.getDataParameter().getPrevService())
                    .setNewServiceInfo(newServiceInfo).setActionType(actionParameter.getActionType().getName());
        }


        serviceHookInvoker.preRequest(pluginParam);
    }

    @Override
    public void unCommit(ActionParameter actionParameter) throws ServiceException {
        dbCommitter.unCommit(actionParameter);
    }

    @Override
    public void commit(ActionParameter actionParameter) throws ServiceException {
        dbCommitter.commit(actionParameter);
    }
}
