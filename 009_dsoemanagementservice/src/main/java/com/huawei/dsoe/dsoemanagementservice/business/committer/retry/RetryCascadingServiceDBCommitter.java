/*
 * Stages and commits retry work for a cascading action made of member services. unCommit writes
 * the batch request, then writes each member as a pending service. Delete members keep their impl
 * ID and get a copy of the previous service's impl under it. Other members get their impl copied
 * under a fresh UUID. commit sends delete members to the delete committer. For other members it
 * removes the old impl and then, depending on the provision state, the recycle-bin flag and the
 * controller-error check, deletes or upserts the member service, clears its pending row and, on
 * termination, its history.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer.retry;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.BaseWhiteDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.committer.delete.DeleteWhiteBoxServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("RetryCascadingServiceDBCommitter")
@Lazy
public class RetryCascadingServiceDBCommitter extends BaseWhiteDBCommitter<CascadingActionParameter> {

    private static final Logger LOGGER = LoggerFactory.getLogger(RetryCascadingServiceDBCommitter.class);

    @Resource(name = "DeleteWhiteBoxServiceDBCommitter")
    private DeleteWhiteBoxServiceDBCommitter deleteCommitter;

    /**
     * Runs in one transaction that rolls back on any exception, so the batch request and every
     * member write succeed or fail together.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unCommit(CascadingActionParameter batchParameter) throws ServiceException {
        // The batch request is written before the member list is checked, so it is stored even
        // when there are no members.
        updateBatchRequest(batchParameter.getBatchRequestInfo());
        // A null or empty member list ends the method after the batch request write.
        if (CollectionUtils.isEmpty(batchParameter.getMemberActionParameterList())) {
            return;
        }
        //更新成员服务待提交
        for (CascadingActionParameter memberActionParameter : batchParameter.getMemberActionParameterList()) {
            ServiceInfo unCommitMemberServiceInfo = memberActionParameter.getDataParameter().getCurrService();
            // For a delete, the previous service's impl row is saved again under the current
            // service's impl ID, so the pending service points at a copy of the impl it had
            // before. If that previous impl no longer exists, nothing is copied.
            if (ActionType.DELETE == memberActionParameter.getActionType()) {
                ServiceInfo oldMemberServiceInfo = memberActionParameter.getDataParameter().getPrevService();
                ImplInfo memberImpl = implDao.getMoById(oldMemberServiceInfo.getImplID());
                if (null != memberImpl) {
                    memberImpl.setId(unCommitMemberServiceInfo.getImplID());
                    implDao.addMo(memberImpl);
                }
                // Delete members go through updateServiceInfoToDb, which never generates a new
                // impl ID, unlike the updateServiceInfo path below.
                updateServiceInfoToDb(unCommitMemberServiceInfo);
            }else{
                updateServiceInfo(unCommitMemberServiceInfo);
            }
            // Runs for both delete and non-delete members, after the member's service row is
            // written.
            addOrUpdateRequest(unCommitMemberServiceInfo);
        }
    }


    /**
     * Unlike unCommit, commit carries no transactional annotation in this class.
     */
    @Override
    public void commit(CascadingActionParameter actionParameter) throws ServiceException {
        commitMemberAction(actionParameter);
    }

    /**
     * Null is skipped; otherwise the request is inserted when its ID is absent and updated when
     * present.
     */
    private void updateBatchRequest(RequestInfo batchRequest) throws ServiceException {
        if (null == batchRequest) {
            return;
        }
        if (!requestDao.isExisted(batchRequest.getId())) {
            requestDao.addMo(batchRequest);
        }else{
            requestDao.updateMo(batchRequest);
        }
    }

    private void commitMemberAction(CascadingActionParameter memberActionParameter) throws ServiceException {
        // A delete member is handled entirely by the delete committer's commitTerminateService,
        // and none of the steps below run for it.
        if (ActionType.DELETE == memberActionParameter.getActionType()) {
            deleteCommitter.commitTerminateService(memberActionParameter.getActionParameter());
            return;
        }
        updateServiceConsistentState(memberActionParameter);
        ServiceInfo uncommittedService = memberActionParameter.getDataParameter().getCurrService();
        LOGGER.info("db commit MemberService OnRetry request:{}", LogHelper.log(uncommittedService));
        // Returns the committed record if there is one, otherwise the pending record, otherwise
        // null.
        ServiceInfo currentServiceInfo = deleteRelatedImpl(uncommittedService);
        // Both conditions are needed: a stored record was found, and the incoming state is
        // TERMINATED. For example, a found record with any other state falls through to the else
        // branch.
        boolean deleteSuccess = Objects.nonNull(currentServiceInfo) && ProvisionStateEnum.TERMINATED.getName().equals(uncommittedService.getProvisonState());
        String toRecycleBin = uncommittedService.getRequestInfo().getToRecycleBin();
        if (deleteSuccess) {
            // Only the exact string "false" means "not to the recycle bin". Null or any other
            // value takes the else branch and keeps the member service row.
            if (Boolean.FALSE.toString().equals(toRecycleBin)) {
                requestDao.updateMo(uncommittedService.getRequestInfo());
                //成功，且不进回收站，删除服务
                memberServiceDao.delMo(currentServiceInfo);
            } else {
                if (memberServiceDao.isExisted(uncommittedService.getId())) {
                    memberServiceDao.updateMo(uncommittedService);
                } else {
                    memberServiceDao.addMoAndUpdateRequest(uncommittedService);
                }
            }

            // The pending row is removed in both recycle-bin cases once the committed table holds
            // the final state.
            uncommittedMemberServiceDao.delMo(uncommittedService);

            // History rows are looked up by the ID of the found record and deleted as a list.
            List<ServiceInfo> hisInfoList = historyServiceDao.getMoByServiceId(currentServiceInfo.getId());
            historyServiceDao.delMos(hisInfoList);

            implDao.delMoById(currentServiceInfo.getImplID());
            // When the service is not kept in the recycle bin, the incoming service's impl is
            // deleted too. Otherwise that impl stays with the kept row.
            if (Boolean.FALSE.toString().equals(toRecycleBin)) {
                implDao.delMoById(uncommittedService.getImplID());
            }
        } else {
            // The member service is upserted only when processControllerError returns false, but
            // the pending row below is deleted either way.
            if (!processControllerError(memberActionParameter.getActionParameter())) {
                if (memberServiceDao.isExisted(uncommittedService.getId())) {
                    memberServiceDao.updateMo(uncommittedService);
                } else {
                    memberServiceDao.addMoAndUpdateRequest(uncommittedService);
                }
            }
            uncommittedMemberServiceDao.delMo(uncommittedService);
        }
    }

    /**
     * Looks in the committed table first and in the pending table only when nothing was found
     * there. delImpl runs on whichever record was found.
     */
    private ServiceInfo deleteRelatedImpl(ServiceInfo uncommittedService) throws ServiceException {
        ServiceInfo currentServiceInfo = memberServiceDao.getMoById(uncommittedService.getId());
        if (Objects.nonNull(currentServiceInfo)) {
            LOGGER.info("retry: delete old memberService impl: {}", currentServiceInfo.getImplID());
            delImpl(currentServiceInfo);
        } else if (Objects.nonNull(currentServiceInfo = uncommittedMemberServiceDao.getMoById(uncommittedService.getId()))) {
            LOGGER.info("retry: delete old memberService impl: {}", currentServiceInfo.getImplID());
            delImpl(currentServiceInfo);
        }
        return currentServiceInfo;
    }


    /**
     * Copies the impl under a new UUID and repoints the service to it, so the retry never edits
     * the impl the existing record uses. Without an impl the implID stays unchanged. The service
     * is staged as a pending row only; the committed row is left for commit to replace.
     */
    private void updateServiceInfo(ServiceInfo uncommittedService) throws ServiceException {
        ImplInfo newImpl = implDao.getMoById(uncommittedService.getImplID());
        if (null != newImpl) {
            newImpl.setId(UUIDUtils.createUuid());
            uncommittedService.setImplID(newImpl.getId());
            implDao.addMo(newImpl);
            LOGGER.warn("Retry service {} request {} generate Impl {}.", uncommittedService.getId(), uncommittedService.getRequestInfo().getId(), uncommittedService.getImplID());        }

        addOrUpdateMemberServiceInfo(uncommittedService);
    }

    /**
     * Writes to one of three places. An existing pending row is updated. With no pending row but a
     * committed one, the committed row is updated directly. With neither, a new pending row is
     * added without a request.
     */
    private void updateServiceInfoToDb(ServiceInfo uncommittedService) throws ServiceException {
        ServiceInfo existedUnCmtService = uncommittedMemberServiceDao.getMoById(uncommittedService.getId());
        if (Objects.isNull(existedUnCmtService)) {
            LOGGER.info("db addService add service:{}", LogHelper.log(uncommittedService));
            existedUnCmtService = memberServiceDao.getMoById(uncommittedService.getId());
            if (Objects.isNull(existedUnCmtService)) {
                uncommittedMemberServiceDao.addMoNoRequest(uncommittedService);
            }else{
                memberServiceDao.updateMo(uncommittedService);
            }
        } else {
            LOGGER.info("db addService update service:{}", LogHelper.log(uncommittedService));
            uncommittedMemberServiceDao.updateMo(uncommittedService);
        }

    }
}
