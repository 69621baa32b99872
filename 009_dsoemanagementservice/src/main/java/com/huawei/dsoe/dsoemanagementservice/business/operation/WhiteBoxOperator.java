/*
 * Starts a white-box batch action and returns the root service ID with the batch request ID.
 * Several handler steps run before the service is locked. After locking, member pre-hooks and
 * unCommit run, and then work goes to WhiteBoxAsyncExecutor. Upgrade parameters run synchronously
 * instead. Two flags track what this method must still undo: the lock and the long-running task
 * count. executeFinally runs on every exit.
 */
package com.huawei.dsoe.dsoemanagementservice.business.operation;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.executor.WhiteBoxAsyncExecutor;
import com.huawei.dsoe.dsoemanagementservice.business.handler.IWhiteBoxHandler;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.UpgradeActionParameter;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.sharedref.SubOperationHttpContext;
import com.huawei.dsoe.dsoemanagementservice.upgrade.LongRunningTaskCounter;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.util.ThreadLocalUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WhiteBoxOperator {

    private static final Logger LOGGER = LoggerFactory.getLogger(WhiteBoxOperator.class);

    @Autowired
    private WhiteBoxAsyncExecutor asyncExecutor;

    public CUDRspID execute(IWhiteBoxHandler handler, BatchWhiteActionParameter actionParameter) throws ServiceException {
        // lockState is true only between a successful lockService and the hand-off to the
        // executor, so finally unlocks only a lock this call took and still holds.
        boolean lockState = false;
        boolean isLongRunningTaskCanEnd = true;

        try {
            LongRunningTaskCounter.getInstance().addTask();
            handler.executePreHook(actionParameter);
            // The root's current service properties are logged as JSON before the tree is
            // separated.
            LOGGER.info("processed service : {}", JsonUtil.toJson(actionParameter.getRootParameter().getDataParameter().getCurrService().getProperties()));
            handler.separateTree(actionParameter);
            handler.initActionParameter(actionParameter);
            handler.updateModifierInRootService(actionParameter.getRootParameter());
            handler.lockService(actionParameter);
            lockState = true;
            handler.executePreMemberHook(actionParameter);
            handler.unCommit(actionParameter);

            // Non-upgrade batches run asynchronously, and the lock flag is cleared only after
            // asyncExecute returns. Upgrade batches clear it before upgradeSyncExecute runs, so a
            // failure there does not unlock here.
            if (!(actionParameter.getRootParameter() instanceof UpgradeActionParameter)) {
                asyncExecutor.asyncExecute(actionParameter, handler, ThreadLocalUtil.buildThreadContext());
                lockState = false;
            } else {
                lockState = false;
                asyncExecutor.upgradeSyncExecute(actionParameter, handler);
            }

            // Once either path returns, this method no longer ends the count.
            isLongRunningTaskCanEnd = false;
            return constructCUDRspID(actionParameter.getRootParameter().getDataParameter().getCurrService().getId(),
                    actionParameter.getBatchRequestInfo().getId());
        } catch (ServiceException e) {
            // Post-fail runs only for ServiceException, before the unlock and counter steps in
            // finally.
            handler.executePostFail(actionParameter);
            throw e;
        } finally {
            if (lockState) {
                LOGGER.warn("async task is not started properly for some reasons");
                handler.unlockService(actionParameter);
            }
            if (isLongRunningTaskCanEnd) {
                LongRunningTaskCounter.getInstance().endTask();
            }
            // executeFinally runs after the unlock and counter steps, whether the method returns
            // or throws.
            handler.executeFinally(actionParameter);
        }
    }

    private CUDRspID constructCUDRspID(String serviceId, String requestId) {
        CUDRspID rspID = new CUDRspID();
        rspID.setServiceID(serviceId);
        rspID.setRequestID(requestId);
        HttpContext httpContext = HttpContextThreadLocalUtil.getGlobalHttpContext();
        if (httpContext != null && !(httpContext instanceof SubOperationHttpContext)) {
            // 202 Accepted
            httpContext.setResponseStatus(202);
        }

        return rspID;
    }
}
