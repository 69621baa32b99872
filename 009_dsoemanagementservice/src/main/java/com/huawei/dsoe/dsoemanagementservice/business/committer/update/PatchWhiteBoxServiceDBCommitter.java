/*
 * Handles patching a batch made of a root service and its members. unCommit adds the batch
 * request, then for each service marked for operation stores an implementation snapshot taken from
 * the previous version, plus the uncommitted service and request. commit refreshes the root's
 * consistency state and commits the root through modifyCommit. It then dispatches each member by
 * its request's action type to a modify, create, retry or delete commit. Any other action type
 * throws, rolling back the whole commit transaction.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer.update;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.BaseWhiteDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("PatchWhiteBoxServiceDBCommitter")
@Lazy(true)
public class PatchWhiteBoxServiceDBCommitter extends BaseWhiteDBCommitter<BatchWhiteActionParameter> {
    private static final Logger LOGGER = LoggerFactory.getLogger(PatchWhiteBoxServiceDBCommitter.class);

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unCommit(BatchWhiteActionParameter batchParameter) throws ServiceException {
        // The batch request is inserted with addMo here, so unCommit creates the batch request
        // rather than updating an existing one.
        requestDao.addMo(batchParameter.getBatchRequestInfo());
        WhiteActionParameter rootParameter = batchParameter.getRootParameter();
        if (rootParameter.isNeedOperate()) {
            ServiceInfo serviceInfo = rootParameter.getDataParameter().getCurrService();
            // When a snapshot exists, it is saved under the current service's implementation id,
            // so the previous implementation stays available under the id that the uncommitted
            // service points to.
            ImplInfo oldImplInfo = initImplInfo(rootParameter);
            if (null != oldImplInfo) {
                oldImplInfo.setId(serviceInfo.getImplID());
                implDao.addMo(oldImplInfo);
            }

            addOrUpdateUnCommitServiceInfo(serviceInfo);
            addOrUpdateRequest(serviceInfo);
        }

        List<WhiteActionParameter> memberActionParameterList = new ArrayList<>();
        collectActionParameter(rootParameter, memberActionParameterList);
        // Members not marked for operation are skipped. For the others, the member service is
        // written before its implementation snapshot and the request last.
        for (WhiteActionParameter memberActionParameter : memberActionParameterList) {
            if (!memberActionParameter.isNeedOperate()) {
                continue;
            }
            ServiceInfo unCommitMemberServiceInfo = memberActionParameter.getDataParameter().getCurrService();
            addOrUpdateMemberServiceInfo(unCommitMemberServiceInfo);
            ImplInfo memberImpl = initImplInfo(memberActionParameter);
            if (null != memberImpl) {
                memberImpl.setId(unCommitMemberServiceInfo.getImplID());
                implDao.addMo(memberImpl);
            }

            addOrUpdateRequest(unCommitMemberServiceInfo);
        }
    }

    /**
     * Returns the previous service's implementation for DELETE or RETRY when a previous service is
     * present; in that branch the id is left for the caller to set. For MODIFY it returns the
     * previous implementation already relabelled with the current service's implementation id. Any
     * other case returns null, and no implementation row is added.
     */
    private ImplInfo initImplInfo(WhiteActionParameter actionParameter) throws ServiceException {
        if ((ActionType.DELETE == actionParameter.getActionType()
                || ActionType.RETRY == actionParameter.getActionType())
                && actionParameter.getDataParameter().getPrevService() != null) {
            return implDao.getMoById(actionParameter.getDataParameter().getPrevService().getImplID());
        }
        if (ActionType.MODIFY == actionParameter.getActionType()) {
            ServiceInfo currService = actionParameter.getDataParameter().getCurrService();
            ImplInfo oldImplInfo = implDao
                    .getMoById(actionParameter.getDataParameter().getPrevService().getImplID());
            oldImplInfo.setId(currService.getImplID());
            return oldImplInfo;
        }
        return null;
    }

    /**
     * Root and member commits share one transaction, so an exception from any member commit rolls
     * back the root's commit as well.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void commit(BatchWhiteActionParameter batchParameter) throws ServiceException {
        WhiteActionParameter rootParameter = batchParameter.getRootParameter();

        updateServiceConsistentState(rootParameter);

        if (rootParameter.isNeedOperate()) {
            modifyCommit(rootParameter);
        }

        List<WhiteActionParameter> memberServiceInfoList = new ArrayList<>();
        collectActionParameter(rootParameter, memberServiceInfoList);

        for (WhiteActionParameter memberActionParameter : memberServiceInfoList) {
            if (!memberActionParameter.isNeedOperate()) {
                continue;
            }
            // The branch is chosen by the action type stored on the member's request. Inside the
            // DELETE branch, the parameter's own action type then separates a retry from a real
            // delete.
            String serviceActionType = memberActionParameter.getDataParameter().getCurrService().getRequestInfo()
                    .getActionType();
            if (ActionType.MODIFY.getName().equals(serviceActionType)) {
                commitModifyMemberService(memberActionParameter);
            } else if (ActionType.CREATE.getName().equals(serviceActionType)) {
                LOGGER.warn("patch whitebox service commitMemberService: {}, actionType: {}",
                        LogHelper.log(memberActionParameter.getDataParameter().getCurrService()),
                        serviceActionType);
                commitServiceInfo(memberActionParameter);
            } else if (ActionType.DELETE.getName().equals(serviceActionType)) {
                // A retried delete is committed through commitRetryServiceInfo instead of being
                // removed as a deleted member.
                if (ActionType.RETRY == memberActionParameter.getActionType()) {
                    commitRetryServiceInfo(memberActionParameter);
                } else {
                    commitDeleteMemberService(memberActionParameter);
                }
            } else {
                // An unsupported action type fails the whole batch commit with an internal error
                // status of 500.
                LOGGER.warn("{} does not Support, no need to execute commit operation.", serviceActionType);
                throw new InnerServiceException("management.inner_process.failed", 500,
                        new String[0]);
            }
        }
    }

    /**
     * Finalises one modified member according to its intent provision state.
     */
    @Transactional
    public void commitModifyMemberService(WhiteActionParameter actionParameter) throws ServiceException {
        ServiceInfo uncommittedService = actionParameter.getDataParameter().getCurrService();
        switch (ProvisionStateEnum
                .fromName(actionParameter.getDataParameter().getCurrService().getIntentProvisonState())) {
            case PROVISIONED:
                // When processControllerError returns false, the stored member is copied to
                // history before the uncommitted version replaces it. The uncommitted member
                // record is deleted in both outcomes.
                if (!processControllerError(actionParameter)) {
                    ServiceInfo currentServiceInfo = memberServiceDao.getMoById(uncommittedService.getId());
                    historyServiceDao.addMo(currentServiceInfo);
                    memberServiceDao.updateMo(uncommittedService);
                }
                uncommittedMemberServiceDao.delMo(uncommittedService);
                break;
            case ROLLBACKED:
                // A rollback of uncommitted data goes through commitUnCommitRollback; any other
                // rollback goes through commitModifyAutoRollback.
                if (actionParameter.isRollbackUnCommited()) {
                    commitUnCommitRollback(uncommittedService);
                } else {
                    commitModifyAutoRollback(uncommittedService);
                }
                break;
            // For these intermediate intents the member stays uncommitted, and its uncommitted
            // record is refreshed only if one already exists.
            case DESIGNED:
            case PROVISIONEDINACTIVE:
                if (uncommittedMemberServiceDao.isExisted(uncommittedService.getId())) {
                    uncommittedMemberServiceDao.updateMo(uncommittedService);
                }
                break;
            // Any other intent state changes nothing and is only logged.
            default:
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn(uncommittedService.getId()
                            + " unknown provisionState, no need to execute commit operation.");
                }
                break;
        }
    }
}
