/*
 * Base class for request-level white-box handlers. The pre-hook and the post-service hook apply to
 * the root parameter only, and the member pre-hook stage only logs, so members get no pre-hooks
 * here. The root pre-hook goes straight to the invoker's preRequest with a parameter built by
 * getHookPluginParam, while the post-service hook goes through the shared helper.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.hook.ServiceHookExecuteHelper;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;
import com.huawei.dsoe.dsoemanagementservice.plugin.ServiceHookInvoker;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractWhiteRequestHandler extends AbstractWhiteHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractWhiteRequestHandler.class);

    @Autowired
    protected ServiceHookInvoker serviceHookInvoker;

    @Override
    public void executePreHook(BatchWhiteActionParameter actionParameter) throws ServiceException {
        HookPluginParam pluginParam = getHookPluginParam(actionParameter.getRootParameter());
        serviceHookInvoker.preRequest(pluginParam);
    }

    @Override
    public void executePostServiceHook(BatchWhiteActionParameter parameter) throws ServiceException {
        ServiceHookExecuteHelper.executePostServiceHook(parameter.getRootParameter());
    }

    @Override
    public void executePreMemberHook(BatchWhiteActionParameter actionParameter) throws ServiceException {
        // Nothing runs here but the log line; the service-level white handler instead runs hooks
        // for every member.
        LOGGER.info("Request no need to exuecute PostHook,ignore it");
    }

    protected HookPluginParam getHookPluginParam(WhiteActionParameter actionParameter) {
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
        // Built the same way as the black-box request handler's parameter: thread-bound HTTP
        // context, the current service's request info, the previous and current services as old
        // and new info, and the action type's name.
        HookPluginParam pluginParam = new HookPluginParam(actionParameter);
        pluginParam.setHttpContext(context)
            .setRequestInfo(actionParameter.getDataParameter().getCurrService().getRequestInfo())
            .setOldServiceInfo(actionParameter.getDataParameter().getPrevService())
            .setNewServiceInfo(actionParameter.getDataParameter().getCurrService())
            .setActionType(actionParameter.getActionType().getName());
        return pluginParam;
    }
}
