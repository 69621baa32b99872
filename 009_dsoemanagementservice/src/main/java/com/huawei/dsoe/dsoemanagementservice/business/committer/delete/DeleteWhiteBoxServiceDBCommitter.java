/*
 * Persists the deletion of a white-box service tree as a batch. unCommit saves the batch request
 * and copies the root's previous implementation under the root's new implementation id. It then
 * stores the new root as uncommitted with its request and repeats this per member through
 * unCommitMemberService. commit updates the root's consistent state, terminates the root, then
 * walks the collected members. Retry members go to commitRetryServiceInfo and all others to
 * commitDeleteMemberService. Both phases gather members from the root with collectActionParameter.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer.delete;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.BaseWhiteDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("DeleteWhiteBoxServiceDBCommitter")
public class DeleteWhiteBoxServiceDBCommitter extends BaseWhiteDBCommitter<BatchWhiteActionParameter> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeleteWhiteBoxServiceDBCommitter.class);

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unCommit(BatchWhiteActionParameter batchParameter) throws ServiceException {
        requestDao.addMo(batchParameter.getBatchRequestInfo());

        WhiteActionParameter rootParameter = batchParameter.getRootParameter();
        ServiceInfo serviceInfo = rootParameter.getDataParameter().getPrevService();
        ServiceInfo rootServiceInfo = rootParameter.getDataParameter().getCurrService();
        // The copied implementation is only re-keyed and saved here; it is not placed on the
        // root's data parameter.
        ImplInfo newImpl = implDao.getMoById(serviceInfo.getImplID());
        if (null != newImpl) {
            newImpl.setId(rootServiceInfo.getImplID());
        }
        addOrUpdateUnCommitServiceInfo(rootServiceInfo);
        if (null != newImpl) {
            implDao.addMo(newImpl);
        }
        addOrUpdateRequest(rootServiceInfo);

        List<WhiteActionParameter> memberActionParameterList = new ArrayList<>();
        collectActionParameter(rootParameter, memberActionParameterList);
        // These calls are made on this instance directly rather than through the Spring proxy. So
        // they run inside the outer transaction and its rollbackFor setting, not under their own
        // annotation.
        for (WhiteActionParameter memberActionParameter : memberActionParameterList) {
            unCommitMemberService(memberActionParameter);
        }
    }

    @Transactional
    public void unCommitMemberService(WhiteActionParameter memberActionParameter) throws ServiceException {
        ServiceInfo unCommitMemberServiceInfo = memberActionParameter.getDataParameter().getCurrService();
        // The member record is written before its implementation copy. A member whose previous
        // implementation is not found gets no implementation.
        addOrUpdateMemberServiceInfo(unCommitMemberServiceInfo);

        ServiceInfo oldMemberServiceInfo = memberActionParameter.getDataParameter().getPrevService();
        // The implementation is read by the old member's impl id, re-keyed to the new member's
        // impl id, and inserted as a new record.
        ImplInfo memberImpl = implDao.getMoById(oldMemberServiceInfo.getImplID());
        if (null != memberImpl) {
            memberImpl.setId(unCommitMemberServiceInfo.getImplID());
            implDao.addMo(memberImpl);
        }
        addOrUpdateRequest(unCommitMemberServiceInfo);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void commit(BatchWhiteActionParameter batchParameter) throws ServiceException {
        WhiteActionParameter rootParameter = batchParameter.getRootParameter();
        // Only the root's consistent state is updated; members are settled in the loop below.
        updateServiceConsistentState(rootParameter);
        ServiceInfo uncommittedService = rootParameter.getDataParameter().getCurrService();
        LOGGER.warn("db commitService updateMoAndUpdateRequest request:{}", LogHelper.log(uncommittedService));
        commitTerminateService(rootParameter);

        List<WhiteActionParameter> memberServiceInfoList = new ArrayList<>();
        collectActionParameter(rootParameter, memberServiceInfoList);
        for (WhiteActionParameter memberActionParameter : memberServiceInfoList) {
            // A RETRY member is committed as a retry instead of being deleted. For example, with
            // members A (RETRY) and B (DELETE), A goes to commitRetryServiceInfo and B to
            // commitDeleteMemberService.
            if (ActionType.RETRY == memberActionParameter.getActionType()) {
                commitRetryServiceInfo(memberActionParameter);
                continue;
            }
            commitDeleteMemberService(memberActionParameter);
        }
    }
}
