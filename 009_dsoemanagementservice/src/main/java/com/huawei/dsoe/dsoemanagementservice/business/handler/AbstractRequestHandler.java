/*
 * Base class for request-level black-box handlers. The pre-hook goes straight to the hook
 * invoker's preRequest, with a parameter built from the thread's HTTP context, while both post
 * hooks go through the shared hook helper. Subclasses also get a lookup of the latest history
 * record for modify and delete requests, with the action type read from the service's request
 * info.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.business.hook.ServiceHookExecuteHelper;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.dao.HistoryServiceDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;
import com.huawei.dsoe.dsoemanagementservice.plugin.ServiceHookInvoker;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

public abstract class AbstractRequestHandler extends AbstractBlackHandler {
    @Autowired
    protected ServiceHookInvoker serviceHookInvoker;

    /**
     * Resolved lazily on first use; only getLatestHistoryService reads it.
     */
    @Lazy
    @Autowired
    private HistoryServiceDao historyServiceDao;

    @Override
    public void executePreHook(ActionParameter actionParameter) throws ServiceException {
        HookPluginParam pluginParam = getHookPluginParam(actionParameter);
        serviceHookInvoker.preRequest(pluginParam);
    }

    @Override
    public void executePostServiceHook(ActionParameter parameter) throws ServiceException {
        ServiceHookExecuteHelper.executePostServiceHook(parameter);
    }

    @Override
    public void executePostRequestHook(ActionParameter parameter) throws ServiceException {
        ServiceHookExecuteHelper.executePostRequestHook(parameter);
    }

    protected HookPluginParam getHookPluginParam(ActionParameter actionParameter) {
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
        // The parameter carries the thread-bound HTTP context, the current service's request info,
        // the previous service as old info, the current service as new info, and the action type's
        // name.
        HookPluginParam pluginParam = new HookPluginParam(actionParameter);
        pluginParam.setHttpContext(context)
            .setRequestInfo(actionParameter.getDataParameter().getCurrService().getRequestInfo())
            .setOldServiceInfo(actionParameter.getDataParameter().getPrevService())
            .setNewServiceInfo(actionParameter.getDataParameter().getCurrService())
            .setActionType(actionParameter.getActionType().getName());
        return pluginParam;
    }

    protected ServiceInfo getLatestHistoryService(ServiceInfo serviceInfo) throws ServiceException {
        // Returns null for a null service or for any action other than MODIFY or DELETE, so other
        // actions never reach the history lookup.
        if (serviceInfo == null) {
            return null;
        }
        ActionType actionType = getActionType(serviceInfo);
        if (!actionType.equals(ActionType.MODIFY) && !actionType.equals(ActionType.DELETE)) {
            return null;
        }
        ServiceInfo latestHisService = this.historyServiceDao.getLatestMoById(serviceInfo.getId());
        // For modify and delete a history record is required; when it is missing, a bad-request
        // exception with status 404 is thrown.
        if (null == latestHisService) {
            throw new BadReqException(ExceptionErrorCode.HISTORY_SERVICE_NOT_EXIST, 404);
        }
        return latestHisService;
    }

    protected ActionType getActionType(ServiceInfo serviceInfo) throws ServiceException {
        // Optional.of throws on a null service, so the caller must pass a non-null one, as
        // getLatestHistoryService does after its null check. A missing request info or action type
        // falls back to an empty name, which is handed to fromName.
        String action = Optional.of(serviceInfo)
            .map(ServiceInformation::getRequestInfo)
            .map(RequestInfo::getActionType)
            .orElse("");
        return ActionType.fromName(action);
    }
}
