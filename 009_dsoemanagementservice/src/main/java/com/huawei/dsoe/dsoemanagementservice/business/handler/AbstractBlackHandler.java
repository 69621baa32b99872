/*
 * Base class for black-box handlers that supplies the post-operation step, the asynchronous
 * success step and the context commit that subclasses inherit. executePostOperation first decides
 * whether to send a notification, then writes the operation log. The decision depends on the
 * parameter's rollback and controller-check flags and on the current service's intent provisioning
 * state. asyncExecutePostSuccess runs the batch post action only for non-root services and then
 * refreshes the service group cache. Every collaborator except the log operator is fetched from
 * the Spring context at call time.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.cache.DsoeContextCacheHelper;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ImplInfoHelper;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.group.ServiceGroupManager;
import com.huawei.dsoe.dsoemanagementservice.handle.NotificationHandler;
import com.huawei.dsoe.dsoemanagementservice.operationlog.CommonOperationLogOperator;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

public abstract class AbstractBlackHandler implements IBlackBoxHandler {
    /**
     * Injected lazily, so the operator is resolved on first use rather than when the handler is
     * created.
     */
    @Autowired
    @Lazy
    protected CommonOperationLogOperator operationLog;

    @Override
    public void executePostOperation(ActionParameter actionParameter) throws ServiceException {
        // Notification comes before logging, so if sending throws, the method exits and no log
        // entry is written.
        sendNotification(actionParameter);
        operationLog.writeLog(actionParameter);
    }

    @Override
    public void asyncExecutePostSuccess(ActionParameter actionParameter) throws ServiceException {
        // Only a present, non-root current service gets the batch post action; a root service or a
        // missing current service goes straight to the group refresh.
        if ((null != actionParameter.getDataParameter().getCurrService())
            && (!actionParameter.getDataParameter().getCurrService().isRoot())) {
            ImplInfoHelper implInfoHelper = SpringContextUtil.getBean(ImplInfoHelper.class);
            // The third argument is the inverse of the save-once flag, so a save-once parameter
            // passes false; the first and last arguments are fixed at true.
            implInfoHelper.executePostBatchAction(true, actionParameter, !actionParameter.isSaveDBOnce(), true);
        }
        // The refresh runs on every call, whether or not the batch action ran.
        ServiceGroupManager groupManager = SpringContextUtil.getBean(ServiceGroupManager.class);
        groupManager.refresh();
    }

    @Override
    public void commitDsoeContext(ActionParameter parameter) {
        // A null parameter is ignored rather than handed to the cache helper.
        if (parameter == null) {
            return;
        }
        DsoeContextCacheHelper.cacheExtendContext(parameter);
    }

    private void sendNotification(ActionParameter actionParameter) throws ServiceException {
        if (checkIfNeedToSendNotification(actionParameter)) {
            NotificationHandler notificationHandler = SpringContextUtil.getBean(NotificationHandler.class);
            notificationHandler.sendNotification(actionParameter);
        }
    }

    private boolean checkIfNeedToSendNotification(ActionParameter actionParameter) throws ServiceException {
        // An uncommitted rollback or a controller-check error returns false before the state is
        // read. Otherwise, for example, PROVISIONED gives true, and any state outside PROVISIONED,
        // TERMINATED and ROLLBACKED gives false.
        if (actionParameter.isRollbackUnCommited()) {
            return false;
        }
        if (checkControllerError(actionParameter)) {
            return false;
        }
        ProvisionStateEnum curIntentProvisonState =
            ProvisionStateEnum.fromName(actionParameter.getDataParameter().getCurrService().getIntentProvisonState());
        return ProvisionStateEnum.PROVISIONED.equals(curIntentProvisonState)
            || ProvisionStateEnum.TERMINATED.equals(curIntentProvisonState)
            || ProvisionStateEnum.ROLLBACKED.equals(curIntentProvisonState);
    }

    private boolean checkControllerError(ActionParameter actionParameter) {
        return actionParameter != null && actionParameter.isControllerCheckError();
    }
}
