/*
 * Starts a black-box action on the request thread and returns its service and request IDs without
 * waiting for the work to finish. The handler's steps run in a fixed order: init, pre-hook,
 * unCommit, then a hand-off to BlackBoxAsyncExecutor. The long-running task counter is incremented
 * first. It is decremented here only when the hand-off does not complete. A ServiceException
 * before the hand-off also triggers the handler's post-fail step and is then rethrown.
 */
package com.huawei.dsoe.dsoemanagementservice.business.operation;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.executor.BlackBoxAsyncExecutor;
import com.huawei.dsoe.dsoemanagementservice.business.handler.IBlackBoxHandler;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.AbstractActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ActionParameterOperator;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.plugin.ServiceHookInvoker;
import com.huawei.dsoe.dsoemanagementservice.sharedref.SubOperationHttpContext;
import com.huawei.dsoe.dsoemanagementservice.upgrade.LongRunningTaskCounter;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.util.ThreadLocalUtil;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BlackBoxOperator {

    private static final Logger LOGGER = LoggerFactory.getLogger(BlackBoxOperator.class);

    @Autowired
    protected ServiceHookInvoker serviceHookInvoker;

    @Autowired
    protected BlackBoxAsyncExecutor asyncExecutor;

    public CUDRspID execute(IBlackBoxHandler handler, ActionParameter actionParameter) throws ServiceException {
        // This flag records whether this method still owns the counter increment; it is true until
        // the async hand-off returns.
        boolean isLongRunningTaskCanEnd = true;
        try {
            // The task is counted before any work. Once the work is handed off, the async executor
            // ends the count; if anything before that throws, finally ends it here.
            LongRunningTaskCounter.getInstance().addTask();

            log(actionParameter);
            handler.initActionParameter(actionParameter);
            handler.executePreHook(actionParameter);
            handler.unCommit(actionParameter);

            // The thread context is built here, on the calling thread, and passed to the executor
            // with the parameter and handler.
            asyncExecutor.asyncExecute(actionParameter, handler, ThreadLocalUtil.buildThreadContext());
            // If asyncExecute throws, this line is skipped and finally still ends the count.
            isLongRunningTaskCanEnd = false;
            return constructCUDRspID(actionParameter.getDataParameter().getCurrService().getId(),
                    actionParameter.getDataParameter().getCurrService().getRequestInfo().getId());
        } catch (ServiceException e) {
            // Only ServiceException runs executePostFail; other exceptions skip it but still pass
            // through finally.
            handler.executePostFail(actionParameter);
            throw e;
        } finally {
            if (isLongRunningTaskCanEnd) {
                LongRunningTaskCounter.getInstance().endTask();
            }
        }
    }

    private CUDRspID constructCUDRspID(String serviceId, String requestId) {
        CUDRspID rspID = new CUDRspID();
        rspID.setServiceID(serviceId);
        rspID.setRequestID(requestId);
        HttpContext httpContext = HttpContextThreadLocalUtil.getGlobalHttpContext();
        // Status 202 is set only when a global HTTP context exists and is not a
        // SubOperationHttpContext, so a sub-operation's context keeps its status.
        if (httpContext != null && !(httpContext instanceof SubOperationHttpContext)) {
            // 202 Accepted
            httpContext.setResponseStatus(202);
        }

        return rspID;
    }

    /**
     * 记录日志方便定位问题
     * 
     * @param actionParam
     *                actionParam
     */
    private void log(ActionParameter actionParam) {
        // 服务动作类型
        String type = Optional.ofNullable(actionParam)
                .map(AbstractActionParameter::getActionType).map(ActionType::getName)
                .orElse(null);
        // 当前资源及其服务信息
        Optional<ServiceInfo> curSrvInfo = Optional.ofNullable(actionParam)
                .map(parameter -> parameter.getDataParameter().getCurrService());

        // 当前服务实现ID
        String currImplID = ActionParameterOperator.getCurrImplID(actionParam);
        // Both implementation IDs are read with actionParam passed unchanged, unlike the
        // Optional-wrapped lookups around them.
        String preImplID = ActionParameterOperator.getPreImplID(actionParam);

        // The logged service id is the root service id, not the current service's own id.
        String srvID = curSrvInfo.map(ServiceInfo::getRootServiceId).orElse(null);
        String state = curSrvInfo.map(ServiceInformation::getProvisonState).orElse(null);
        String intentState = curSrvInfo.map(ServiceInformation::getIntentProvisonState)
                .orElse(null);
        // Each value may be null when the parameter or its current service is absent.
        LOGGER.warn("{} service id:{}, state:{}, intentState:{}, currImplID:{}, preImplID:{}.",
                type, srvID, state, intentState, currImplID, preImplID);
    }
}
