/*
 * Drives the rollback of a batch of services arranged as a root with nested members. unCommit
 * updates the batch request, writes uncommitted records for the root and its members, and then
 * prepares every parameter in the tree for rollback. That preparation resets provision states,
 * sets the intent to ROLLBACKED and loads previous versions from history. commit refreshes the
 * root's consistency state and finalises the root, then each collected member, and writes the
 * batch request last. Members are skipped wherever isNeedOperate is false, in both phases.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer.rollback;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.BaseWhiteDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.committer.retry.RetryWhiteBoxServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.StateMgr;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("RollbackServiceDBCommitterV2")
@Lazy(value = true)
public class RollbackServiceDBCommitterV2 extends BaseWhiteDBCommitter<BatchWhiteActionParameter> {
    private static final Logger LOGGER = LoggerFactory.getLogger(RetryWhiteBoxServiceDBCommitter.class);

    /**
     * The batch request row is updated first, within the same transaction as the per-service
     * writes that follow.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unCommit(BatchWhiteActionParameter batchParameter) throws ServiceException {
        requestDao.updateMo(batchParameter.getBatchRequestInfo());
        WhiteActionParameter rootParameter = batchParameter.getRootParameter();
        // The root's uncommitted service and request are written only when the root is marked as
        // needing an operation.
        if (rootParameter.isNeedOperate()) {
            ServiceInfo serviceInfo = rootParameter.getDataParameter().getCurrService();
            addOrUpdateUnCommitServiceInfo(serviceInfo);
            addOrUpdateRequest(serviceInfo);
        }

        // Members are written through the member-specific helper, not the root one. The collected
        // list is whatever collectActionParameter gathers starting from the root, and it is built
        // only when the root has a non-empty direct member list.
        if (CollectionUtils.isNotEmpty(rootParameter.getMemberActionParameterList())) {
            List<WhiteActionParameter> actionParameters = new ArrayList<>();
            collectActionParameter(rootParameter, actionParameters);
            for (WhiteActionParameter member : actionParameters) {
                if (member.isNeedOperate()) {
                    ServiceInfo currService = member.getDataParameter().getCurrService();
                    addOrUpdateMemberServiceInfo(currService);
                    addOrUpdateRequest(currService);
                }
            }
        }
        // Runs after the database writes. An invalid provision state or missing history found here
        // throws, which rolls back the earlier writes of this transaction when the method was
        // entered through the Spring proxy.
        afterUnCommit(rootParameter);
    }

    /**
     * The root is committed before the members, and the batch request is updated only after every
     * service commit has returned. This method itself carries no transactional annotation.
     */
    @Override
    public void commit(BatchWhiteActionParameter batchParameter) throws ServiceException {
        WhiteActionParameter rootParameter = batchParameter.getRootParameter();

        updateServiceConsistentState(rootParameter);
        commitOne(rootParameter);

        List<WhiteActionParameter> memberActionParameter = new ArrayList<>();
        collectActionParameter(rootParameter, memberActionParameter);

        for (WhiteActionParameter actionParameter : memberActionParameter) {
            commitOne(actionParameter);
        }

        requestDao.updateMo(batchParameter.getBatchRequestInfo());
    }

    /**
     * Skips parameters not marked for operation. Otherwise the rollback flag selects the
     * uncommitted-rollback commit or the manual-rollback commit for the current service.
     */
    private void commitOne(WhiteActionParameter actionParameter) throws ServiceException {
        if (!actionParameter.isNeedOperate()) {
            return;
        }
        ServiceInfo uncommittedService = actionParameter.getDataParameter().getCurrService();

        if (actionParameter.isRollbackUnCommited()) {
            commitUnCommitRollback(uncommittedService);
        } else {
            commitManualRollback(uncommittedService);
        }
    }

    private void afterUnCommit(WhiteActionParameter parameter) throws ServiceException {
        resetIntent(parameter);
    }

    /**
     * Walks the tree depth first through each level's member list, preparing the parent before its
     * children, so an exception in any node stops the rest of the walk.
     */
    private void resetIntent(WhiteActionParameter parameter) throws ServiceException {
        prepareRollbackParameter(parameter);

        List<WhiteActionParameter> memberActionParameterList = parameter.getMemberActionParameterList();
        if (CollectionUtils.isNotEmpty(memberActionParameterList)) {
            for (WhiteActionParameter memberActionParameter : memberActionParameterList) {
                resetIntent(memberActionParameter);
            }
        }
    }

    /**
     * Rewrites the current service in memory for a rollback: provision state, intent state and
     * request progress. For MODIFY and DELETE requests it also attaches the latest history record
     * as the previous service.
     */
    public void prepareRollbackParameter(WhiteActionParameter parameter) throws ServiceException
    {
        ServiceInfo serviceInfo = parameter.getDataParameter().getCurrService();
        ProvisionStateEnum currentState = ProvisionStateEnum.fromName(serviceInfo.getProvisonState());
        StateMgr stateMgr = StateMgr.getInstance();
        // A state that is neither a failed state nor a stage state, as classified by StateMgr, is
        // rejected with SERVICE_ROLLBACK_SUCCESS.
        if (!stateMgr.isFailedState(currentState) && !stateMgr.isStageState(currentState))
        {
            LOGGER.error("{} TaskMgr:preRollback currentState is invalid.currentState:{}",
                    LogHelper.log(parameter.getDataParameter().getCurrService()),
                    currentState.getName());
            throw new InnerServiceException(ExceptionErrorCode.SERVICE_ROLLBACK_SUCCESS, new String[0]);
        }

        // TERMINATEFAILED passes the first check as a failed state but is still rejected, with
        // SERVICE_ROLLBACK_NOTSUPPORT.
        if (currentState.equals(ProvisionStateEnum.TERMINATEFAILED)) {
            LOGGER.error("{} TaskMgr:preRollback currentState is invlaid.currentState:{}",
                    LogHelper.log(parameter.getDataParameter().getCurrService()),
                    currentState.getName());
            throw new InnerServiceException(ExceptionErrorCode.SERVICE_ROLLBACK_NOTSUPPORT, new String[0]);
        }

        // A failed state is replaced by the stage state StateMgr maps it to; a stage state is kept
        // as it is.
        if (stateMgr.isFailedState(currentState)) {
            currentState = stateMgr.getStageState(currentState);
        }

        // The service and its request both get ROLLBACKED as intent, and the request is marked
        // unfinished and reset to its start progress so the rollback runs as a fresh request.
        serviceInfo.setProvisonState(currentState.getName());
        serviceInfo.setIntentProvisonState(ProvisionStateEnum.ROLLBACKED.getName());
        serviceInfo.getRequestInfo().setIntentProvisonState(ProvisionStateEnum.ROLLBACKED.getName());
        serviceInfo.getRequestInfo().setIsFinished(IsFinish.FALSE.getName());
        serviceInfo.getRequestInfo().setProgress(RequestProgressEnum.START_PROGRESS.getValue());

        ActionType actionType = ActionType.fromName(serviceInfo.getRequestInfo().getActionType());

        // MODIFY and DELETE need the last historical version to roll back to, so a missing history
        // record fails with a 404 BadReqException. Every other action type clears the previous
        // service.
        if (actionType.equals(ActionType.MODIFY) || actionType.equals(ActionType.DELETE)) {
            ServiceInfo latestService = historyServiceDao.getLatestMoById(serviceInfo.getId());
            if (null == latestService) {
                LOGGER.error("Service {} history is null.", serviceInfo.getId());
                throw new BadReqException(ExceptionErrorCode.HISTORY_SERVICE_NOT_EXIST, 404, new String[0]);
            }
            parameter.getDataParameter().setPrevService(latestService);
        } else
        {
            parameter.getDataParameter().setPrevService(null);
        }
    }
}
