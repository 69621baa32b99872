/*
 * Persists a batch create of a white-box service tree: the root service and every member collected
 * under it. unCommit saves the batch request, then the root as an uncommitted record with its
 * request, then each collected member with its request. commit updates the root's consistent
 * state, then commits the root followed by each member. Both phases build the member list with
 * collectActionParameter, starting from the root parameter.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer.create;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.BaseWhiteDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("CreateServiceDBCommitterV2")
public class CreateServiceDBCommititerV2 extends BaseWhiteDBCommitter<BatchWhiteActionParameter> {
    private static final Logger LOGGER = LoggerFactory.getLogger(CreateServiceDBCommititerV2.class);
    @Resource
    private RequestDao requestDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unCommit(BatchWhiteActionParameter batchParameter) throws ServiceException {
        // The batch request is saved before any per-service request, inside the same transaction.
        requestDao.addMo(batchParameter.getBatchRequestInfo());
        WhiteActionParameter rootParameter = batchParameter.getRootParameter();
        ServiceInfo serviceInfo = rootParameter.getDataParameter().getCurrService();

        addOrUpdateUnCommitServiceInfo(serviceInfo);
        addOrUpdateRequest(serviceInfo);

        // Members are gathered only when the root lists member parameters; with none, only the
        // root and its request are stored.
        if (CollectionUtils.isNotEmpty(rootParameter.getMemberActionParameterList())) {
            List<WhiteActionParameter> actionParameters = new ArrayList<>();
            collectActionParameter(rootParameter, actionParameters);

            // Members are stored through addOrUpdateMemberServiceInfo, not the uncommitted-record
            // helper used for the root.
            for (WhiteActionParameter member : actionParameters) {
                ServiceInfo currService = member.getDataParameter().getCurrService();
                addOrUpdateMemberServiceInfo(currService);
                addOrUpdateRequest(currService);
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void commit(BatchWhiteActionParameter batchParameter) throws ServiceException {
        WhiteActionParameter rootParameter = batchParameter.getRootParameter();
        // Only the root's consistent state is updated; members go straight to commitServiceInfo.
        updateServiceConsistentState(rootParameter);
        commitServiceInfo(rootParameter);

        List<WhiteActionParameter> memberActionParameter = new ArrayList<>();
        collectActionParameter(rootParameter, memberActionParameter);
        // When collectActionParameter adds nothing, only the root has been committed.
        if (CollectionUtils.isNotEmpty(memberActionParameter)) {
            for (WhiteActionParameter actionParameter : memberActionParameter) {
                LOGGER.warn("CreateService commitMemberService: {}, actionType: {}", LogHelper.log(actionParameter.getDataParameter().getCurrService()), batchParameter.getActionType());
                commitServiceInfo(actionParameter);
            }
        }
    }
}
