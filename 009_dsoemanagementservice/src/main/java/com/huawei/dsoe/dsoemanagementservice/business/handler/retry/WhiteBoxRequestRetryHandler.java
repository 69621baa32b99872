/*
 * Replays a white-box retry task over a tree of services rooted at one service. Both entry points
 * build a BatchWhiteActionParameter with RetryActionParameterBatchBuilder and give it, with this
 * handler, to the WhiteBoxOperator; they differ only in how the delete flag is chosen. Pre-request
 * hooks run once for the root through executePreHook and then for every member below it, depth
 * first, through executePreMemberHook, with parameters not marked for operation skipped.
 * Initialization and tree separation do nothing here, and database writes go to
 * RetryWhiteBoxServiceDBCommitter.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.retry;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.builder.RetryActionParameterBatchBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.committer.retry.RetryWhiteBoxServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractWhiteRequestHandler;
import com.huawei.dsoe.dsoemanagementservice.business.operation.WhiteBoxOperator;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 白盒重放handler
 *
 */
@Component
public class WhiteBoxRequestRetryHandler extends AbstractWhiteRequestHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(WhiteBoxRequestRetryHandler.class);

    @Autowired
    private WhiteBoxOperator operator;

    @Resource(name = "RetryWhiteBoxServiceDBCommitter")
    private RetryWhiteBoxServiceDBCommitter dbCommitter;

    /**
     * 重放
     * 
     * @param rootServiceInfo 根服务
     * @param taskRequestInfo 重放任务
     * @throws ServiceException e
     * @return CUDRspID
     */
    public CUDRspID retryRequest(ServiceInfo rootServiceInfo, RequestInfo taskRequestInfo) throws ServiceException {
        // The task counts as a delete only when its intent provision state is TERMINATED; any
        // other state, TERMINATEDINACTIVE included, builds a non-delete retry.
        boolean isDelete = ProvisionStateEnum.TERMINATED.getName().equals(taskRequestInfo.getIntentProvisonState());
        LOGGER.warn("check rootService, id is {}", rootServiceInfo.getId());
        BatchWhiteActionParameter batchWhiteActionParameter =
                new RetryActionParameterBatchBuilder(rootServiceInfo, taskRequestInfo, isDelete).build();

        return operator.execute(this, batchWhiteActionParameter);
    }

    /**
     * 删除重放
     * 
     * @param rootServiceInfo 根服务
     * @param taskRequestInfo 重放任务
     * @throws ServiceException e
     * @return CUDRspID
     */
    public CUDRspID deleteRetryRequest(ServiceInfo rootServiceInfo, RequestInfo taskRequestInfo)
            throws ServiceException {
        LOGGER.warn("check rootService, id is {}", rootServiceInfo.getId());
        // Unlike retryRequest, the delete flag is always true whatever the task's intent provision
        // state.
        BatchWhiteActionParameter batchWhiteActionParameter =
                new RetryActionParameterBatchBuilder(rootServiceInfo, taskRequestInfo, true).build();

        return operator.execute(this, batchWhiteActionParameter);
    }

    @Override
    public void initActionParameter(BatchWhiteActionParameter parameter) throws ServiceException {
        // No initialization takes place; the parameter is used as RetryActionParameterBatchBuilder
        // built it.
        LOGGER.info("Nothing to do.");
    }

    @Override
    public void executePreHook(BatchWhiteActionParameter actionParameter) throws ServiceException {
        // Only the root's hook runs here; its members are handled by executePreMemberHook.
        executeOne(actionParameter.getRootParameter());
    }

    @Override
    public void separateTree(BatchWhiteActionParameter actionParameter) throws ServiceException {}

    @Override
    public void executePreMemberHook(BatchWhiteActionParameter actionParameter) throws ServiceException {
        executePreMemberHook(actionParameter.getRootParameter());
    }

    private void executePreMemberHook(WhiteActionParameter actionParameter) throws ServiceException {
        // Pre-order walk: for root members A (with child A1) and B, hooks run for A, then A1, then
        // B. The root itself is not visited here because executePreHook covers it.
        List<WhiteActionParameter> memberActionParameterList = actionParameter.getMemberActionParameterList();
        for (WhiteActionParameter parameter : memberActionParameterList) {
            executeOne(parameter);
            executePreMemberHook(parameter);
        }
    }

    @Override
    public void unCommit(BatchWhiteActionParameter actionParameter) throws ServiceException {
        dbCommitter.unCommit(actionParameter);
    }

    @Override
    public void commit(BatchWhiteActionParameter actionParameter) throws ServiceException {
        dbCommitter.commit(actionParameter);
    }

    /**
     * Parameters not marked for operation get no hook call, though executePreMemberHook still
     * visits their members.
     */
    private void executeOne(WhiteActionParameter actionParameter) throws ServiceException {
        HookPluginParam pluginParam = new HookPluginParam(actionParameter);
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();

        if (actionParameter.isNeedOperate()) {
            ServiceInfo newServiceInfo = actionParameter.getDataParameter().getCurrService();
            RequestInfo requestInfo = newServiceInfo.getRequestInfo();
            ActionType actionType = ActionType.fromName(requestInfo.getActionType());
            // A DELETE request gives the hook the current service as old and no new service; any
            // other type passes the previous and current services. The action type given to the
            // hook is the parameter's, not the request's.
            if (actionType.equals(ActionType.DELETE)) {
                pluginParam.setHttpContext(context).setRequestInfo(newServiceInfo.getRequestInfo())
                        .setOldServiceInfo(newServiceInfo)
                        .setActionType(actionParameter.getActionType().getName());
            } else {
                pluginParam.setHttpContext(context).setRequestInfo(newServiceInfo.getRequestInfo())
                        .setOldServiceInfo(actionParameter.getDataParameter().getPrevService())
                        .setNewServiceInfo(newServiceInfo).setActionType(actionParameter.getActionType().getName());
            }

            serviceHookInvoker.preRequest(pluginParam);
        }
    }
}
