/*
 * A static helper that runs service hooks around an action by building a HookPluginParam from the
 * action parameter and passing it to the ServiceHookInvoker bean. executePreHook calls preRequest
 * and then preCUDService with one shared param. executePostServiceHook calls postService, and
 * executePostRequestHook calls postRequest. Both post hooks choose the old and new service from
 * the request's action type. Create and modify pass the previous and current service, delete
 * passes only the current service as old, and any other type runs no hook.
 */
package com.huawei.dsoe.dsoemanagementservice.business.hook;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.AbstractActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;
import com.huawei.dsoe.dsoemanagementservice.plugin.ServiceHookInvoker;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;

/**
 * 执行hook所有
 *
 */
public final class ServiceHookExecuteHelper {

    /**
     * The private constructor stops instantiation, since every member is static.
     */
    private ServiceHookExecuteHelper() {

    }

    /**
     * 业务层和子服务内部执行前动作预处理Hook,包括PreRequest,PreCUDService两个HOOK
     * 主要设置plugin参数
     * 
     * @param actionParameter
     *                actionParameter
     * @throws ServiceException
     *                 ServiceException
     */
    public static <T extends AbstractActionParameter<D>, D extends ActionDataParameter> void executePreHook(T actionParameter)
            throws ServiceException {
        // The helper is static and has no injected fields, so it looks up the invoker bean from
        // the Spring context on each call.
        ServiceHookInvoker serviceHookInvoker = SpringContextUtil.getBean(ServiceHookInvoker.class);
        ServiceInfo curService = actionParameter.getDataParameter().getCurrService();

        // Only the pre hook attaches the global HTTP context; the post hooks leave it unset on
        // their param.
        HookPluginParam pluginParam = new HookPluginParam(actionParameter);
        pluginParam.setHttpContext(HttpContextThreadLocalUtil.getGlobalHttpContext())
                .setRequestInfo(curService.getRequestInfo())
                .setOldServiceInfo(actionParameter.getDataParameter().getPrevService())
                .setNewServiceInfo(curService)
                .setActionType(actionParameter.getActionType().getName());

        // preRequest and preCUDService get the same param instance, so anything preRequest sets on
        // it is visible to preCUDService.
        serviceHookInvoker.preRequest(pluginParam);

        serviceHookInvoker.preCUDService(pluginParam);
    }

    /**
     * 子服务内部执行前动作完成后HOOK,包括PostService
     * 主要使用plugin参数
     * 
     * @param parameter
     *                parameter
     * @throws ServiceException
     *                 ServiceException
     */
    public static <T extends AbstractActionParameter<D>, D extends ActionDataParameter> void executePostServiceHook(T parameter)
            throws ServiceException {
        ServiceHookInvoker serviceHookInvoker = SpringContextUtil.getBean(ServiceHookInvoker.class);

        // The branch is chosen from the action type string stored in the current service's
        // RequestInfo, while the param's own action type comes from
        // actionParameter.getActionType(). The two sources are read separately.
        String actionType = parameter.getDataParameter().getCurrService().getRequestInfo().getActionType();
        ActionType reqActionType = ActionType.fromName(actionType);

        // The constants are on the left of equals, so a null from fromName matches no branch and
        // no hook is called.
        if (ActionType.CREATE.equals(reqActionType) || ActionType.MODIFY.equals(reqActionType)) {
            ServiceInfo curServiceInfo = parameter.getDataParameter().getCurrService();
            RequestInfo requestInfo = curServiceInfo.getRequestInfo();

            HookPluginParam pluginParam = new HookPluginParam(parameter);
            // For create or modify, the old service is the previous snapshot and the new service
            // is the current one.
            pluginParam
                    .setRequestInfo(requestInfo)
                    .setOldServiceInfo(parameter.getDataParameter().getPrevService())
                    .setNewServiceInfo(curServiceInfo)
                    .setActionType(parameter.getActionType().getName());

            serviceHookInvoker.postService(pluginParam);
        }
        if (ActionType.DELETE.equals(reqActionType)) {
            ServiceInfo curServiceInfo = parameter.getDataParameter().getCurrService();
            RequestInfo requestInfo = curServiceInfo.getRequestInfo();

            HookPluginParam pluginParam = new HookPluginParam(parameter);
            // For delete, the current service is passed as the old service and no new service is
            // set.
            pluginParam
                    .setRequestInfo(requestInfo)
                    .setOldServiceInfo(parameter.getDataParameter().getCurrService())
                    .setActionType(parameter.getActionType().getName());

            serviceHookInvoker.postService(pluginParam);
        }
    }

    /**
     * 业务层执行前动作完成后Hook,包括PostRequest
     * 主要使用plugin参数
     * 
     * @param parameter
     *                parameter
     * @throws ServiceException
     *                 ServiceException
     */
    public static <T extends AbstractActionParameter<D>, D extends ActionDataParameter> void executePostRequestHook(T parameter)
            throws ServiceException {
        ServiceHookInvoker serviceHookInvoker = SpringContextUtil.getBean(ServiceHookInvoker.class);

        // This uses the same action-type selection as executePostServiceHook, but the hook called
        // is postRequest.
        String actionType = parameter.getDataParameter().getCurrService().getRequestInfo().getActionType();
        ActionType reqActionType = ActionType.fromName(actionType);
        if (ActionType.CREATE.equals(reqActionType) || ActionType.MODIFY.equals(reqActionType)) {
            ServiceInfo curServiceInfo = parameter.getDataParameter().getCurrService();
            RequestInfo requestInfo = curServiceInfo.getRequestInfo();

            HookPluginParam pluginParam = new HookPluginParam(parameter);
            pluginParam.setRequestInfo(requestInfo)
                    .setOldServiceInfo(parameter.getDataParameter().getPrevService())
                    .setNewServiceInfo(curServiceInfo)
                    .setActionType(parameter.getActionType().getName());

            serviceHookInvoker.postRequest(pluginParam);
        }
        if (ActionType.DELETE.equals(reqActionType)) {
            ServiceInfo curServiceInfo = parameter.getDataParameter().getCurrService();
            RequestInfo requestInfo = curServiceInfo.getRequestInfo();

            HookPluginParam pluginParam = new HookPluginParam(parameter);
            pluginParam
                    .setRequestInfo(requestInfo)
                    .setOldServiceInfo(parameter.getDataParameter().getCurrService())
                    .setActionType(parameter.getActionType().getName());

            serviceHookInvoker.postRequest(pluginParam);
        }
    }

}
