/*
 * Base class for white-box handlers, which act on a tree of action parameters: a root whose member
 * list holds child parameters, each with its own members. lockService first makes the root's lock
 * match its need-operate flag, then locks every flagged descendant and releases those locks if one
 * fails; unlockService releases the same set. Post-request hooks run on the root and then on every
 * descendant. Notification and the operation log use the root only. The batch post action runs
 * only for a root service that has members and is not being deleted.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.hook.ServiceHookExecuteHelper;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.cache.DsoeContextCacheHelper;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ImplInfoHelper;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.handle.NotificationHandler;
import com.huawei.dsoe.dsoemanagementservice.operationlog.CommonOperationLogOperator;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

public abstract class AbstractWhiteHandler implements IWhiteBoxHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractWhiteHandler.class);
    @Resource
    @Lazy
    protected LockOperator lockOperator;
    @Resource
    @Lazy
    private NotificationHandler notificationHandler;
    @Autowired
    @Lazy
    private CommonOperationLogOperator logOperator;

    @Override
    public void executePostOperation(BatchWhiteActionParameter actionParameter) throws ServiceException {
        sendNotification(actionParameter);
        // The log is written for the root parameter only; if the notification step throws, no log
        // is written.
        logOperator.writeLog(actionParameter.getRootParameter());
    }

    @Override
    public void lockService(BatchWhiteActionParameter batchParameter) throws ServiceException {
        WhiteActionParameter rootActionParameter = batchParameter.getRootParameter();
        // The root's lock is made to match its flag: a locked root that needs no operation is
        // released, an unlocked root that needs operation is locked, and a root already in the
        // wanted state is left alone.
        boolean isRootLocked = lockOperator.isLocked(rootActionParameter.getDataParameter().getCurrService().getId());
        if (!rootActionParameter.isNeedOperate() && isRootLocked) {
            unLock(rootActionParameter);
        } else if (rootActionParameter.isNeedOperate() && !isRootLocked) {
            lockOperator.lock(rootActionParameter.getDataParameter().getCurrService());
        }
        // Only descendants flagged need-operate are locked, in the depth-first order produced by
        // collectOperateService.
        List<WhiteActionParameter> operateService = collectOperateService(rootActionParameter);
        List<WhiteActionParameter> successList = new ArrayList<>();
        try {
            for (WhiteActionParameter parameter : operateService) {
                lockOperator.lock(parameter.getDataParameter().getCurrService());
                successList.add(parameter);
            }
        } catch (ServiceException e) {
            // When a member lock throws, the members already locked in this call are released,
            // then the root if it needs operation, and the original exception is rethrown. The
            // member whose lock failed is not in successList, so it is not unlocked.
            for (WhiteActionParameter actionParameter : successList) {
                unLock(actionParameter);
            }
            if (rootActionParameter.isNeedOperate()) {
                unLock(rootActionParameter);
            }
            throw e;
        }
    }

    @Override
    public void unlockService(BatchWhiteActionParameter batchParameter) {
        WhiteActionParameter rootActionParameter = batchParameter.getRootParameter();
        // Releases the member set recomputed from the current flags, then the root only if it
        // needs operation. A root that lockService already released because it needed no operation
        // is not touched again.
        collectOperateService(rootActionParameter).forEach(this::unLock);
        if (rootActionParameter.isNeedOperate()) {
            unLock(rootActionParameter);
        }
    }

    @Override
    public void executePostRequestHook(BatchWhiteActionParameter actionParameter) throws ServiceException {
        ServiceHookExecuteHelper.executePostRequestHook(actionParameter.getRootParameter());
        // The root's hook runs first, then each member's hook, parent before children.
        executeMemberServicePostRequestHook(actionParameter.getRootParameter());
    }

    @Override
    public void asyncExecutePostSuccess(BatchWhiteActionParameter actionParameter) throws ServiceException {
        doPostBatchAction(actionParameter);
    }

    @Override
    public void commitDsoeContext(BatchWhiteActionParameter parameter) {
        if (parameter == null) {
            return;
        }
        DsoeContextCacheHelper.cacheExtendContext(parameter);
    }

    private void unLock(WhiteActionParameter actionParameter) {
        // Because failures are swallowed here, one failed unlock never stops the remaining unlocks
        // in unlockService or the rethrow in lockService.
        try {
            lockOperator.unLock(actionParameter.getDataParameter().getCurrService());
        } catch (ServiceException e) {
            // unlock failures are only logged so they do not affect the response
            LOGGER.warn("Unlock member {} failed", actionParameter.getDataParameter().getCurrService().getId());
        }
    }

    private void doPostBatchAction(BatchWhiteActionParameter batchParameter) throws ServiceException {
        WhiteActionParameter actionParameter = batchParameter.getRootParameter();
        // Runs only when the root's current service exists, is marked root, is not being deleted
        // and has at least one member. This is the opposite of the black-box base, which runs the
        // action for non-root services.
        if ((null != actionParameter.getDataParameter().getCurrService())
            && actionParameter.getDataParameter().getCurrService().isRoot()
            && !actionParameter.getActionType().equals(ActionType.DELETE)
            && !CollectionUtils.isEmpty(actionParameter.getMemberActionParameterList())) {
            ImplInfoHelper implInfoHelper = SpringContextUtil.getBean(ImplInfoHelper.class);
            // The last two arguments are the inverses of the root's save-once and need-operate
            // flags, so a root with needOperate false passes true last.
            implInfoHelper.executePostBatchAction(false, actionParameter, !actionParameter.isSaveDBOnce(),
                !actionParameter.isNeedOperate());
        }
    }

    private void executeMemberServicePostRequestHook(WhiteActionParameter actionParameter) throws ServiceException {
        List<WhiteActionParameter> memberActionParameterList = actionParameter.getMemberActionParameterList();
        // Every member is visited, whatever its need-operate flag, in depth-first pre-order; an
        // empty or missing list ends the recursion.
        if (CollectionUtils.isNotEmpty(memberActionParameterList)) {
            for (WhiteActionParameter curActionParameter : memberActionParameterList) {
                ServiceHookExecuteHelper.executePostRequestHook(curActionParameter);
                executeMemberServicePostRequestHook(curActionParameter);
            }
        }
    }

    private List<WhiteActionParameter> collectOperateService(WhiteActionParameter actionParameter) {
        List<WhiteActionParameter> linkedList = new LinkedList<>();
        buildMemberList(linkedList, actionParameter);
        return linkedList;
    }

    /**
     * Appends flagged members in depth-first pre-order but always descends, so a flagged child
     * under an unflagged parent is still collected. For example, root members A (flagged) and B
     * (unflagged), where B has a flagged child C, give [A, C].
     */
    private void buildMemberList(List<WhiteActionParameter> actionParameterList, WhiteActionParameter actionParameter) {
        List<WhiteActionParameter> members = actionParameter.getMemberActionParameterList();
        if (CollectionUtils.isEmpty(members)) {
            return;
        }
        for (WhiteActionParameter member : members) {
            if (member.isNeedOperate()) {
                actionParameterList.add(member);
            }
            buildMemberList(actionParameterList, member);
        }
    }

    private void sendNotification(BatchWhiteActionParameter actionParameter) throws ServiceException {
        WhiteActionParameter rootParameter = actionParameter.getRootParameter();
        if (checkIfNeedToSendNotification(rootParameter)) {
            notificationHandler.sendNotification(rootParameter);
        }
    }

    /**
     * Same rule as the black-box base, applied to the root: no notification on an uncommitted
     * rollback or a controller-check error, otherwise only for PROVISIONED, TERMINATED or
     * ROLLBACKED intent state.
     */
    private boolean checkIfNeedToSendNotification(WhiteActionParameter actionParameter) throws ServiceException {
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

    private boolean checkControllerError(WhiteActionParameter actionParameter) {
        return actionParameter != null && actionParameter.isControllerCheckError();
    }
}
