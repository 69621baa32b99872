/*
 * Stores or commits a white-box step-forward batch made of a root service and its nested member
 * services. unCommit upserts the batch request and records the root as an uncommitted service with
 * its request. It then flattens the member parameter tree and stores each member service with its
 * request. commit updates the root's consistent state, commits the root, then commits each
 * collected member in list order. Each method runs in one transaction, so an exception from any
 * member also undoes the writes already made for the root and the batch.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Commit or uncommit StepForward type service.
 *
 */
@Component("StepForwardWhiteBoxDBCommitter")
@Lazy
public class StepForwardWhiteBoxDBCommitter
    extends BaseWhiteDBCommitter<BatchWhiteActionParameter>
{

    private static final Logger LOGGER = LoggerFactory.getLogger(StepForwardWhiteBoxDBCommitter.class);

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void unCommit(BatchWhiteActionParameter batchParameter)
        throws ServiceException {

        RequestInfo batchRequest = batchParameter.getBatchRequestInfo();
        String batchRequestId = batchRequest.getId();
        // Upsert by id: an existing batch request is updated, otherwise it is added.
        if (requestDao.isExisted(batchRequestId)) {
            requestDao.updateMo(batchRequest);
        } else {
            LOGGER.info("Add batch request id:{}.", batchRequestId);
            requestDao.addMo(batchRequest);
        }

        // The root is stored as an uncommitted service, while the members below are stored as
        // member services.
        WhiteActionParameter rootParameter = batchParameter.getRootParameter();
        ServiceInfo serviceInfo = rootParameter.getDataParameter().getCurrService();
        // store unCommited request info
        addOrUpdateUnCommitServiceInfo(serviceInfo);
        // store request info
        addOrUpdateRequest(serviceInfo);

        // Members are collected only when the root lists some; otherwise unCommit ends after the
        // root.
        if (CollectionUtils.isNotEmpty(rootParameter.getMemberActionParameterList())) {
            List<WhiteActionParameter> actionParameters = new ArrayList<>();
            // The members nested under the root are gathered into this one flat list before
            // storing.
            collectActionParameter(rootParameter, actionParameters);
            for (WhiteActionParameter member : actionParameters) {
                ServiceInfo currService = member.getDataParameter().getCurrService();
                // store member service info
                LOGGER.info("db addMemberService step forward :{}", LogHelper.log(currService));
                addOrUpdateMemberServiceInfo(currService);
                // store request info
                addOrUpdateRequest(currService);
            }
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void commit(BatchWhiteActionParameter batchParameter) throws ServiceException {
        WhiteActionParameter rootParameter = batchParameter.getRootParameter();

        // Only the root's consistent state is updated; members are committed without this step.
        updateServiceConsistentState(rootParameter);

        LOGGER.warn("commitRootService: {}, actionType: {}",
            LogHelper.log(rootParameter.getDataParameter().getCurrService()),
            rootParameter.getActionType());

        commitServiceInfo(rootParameter);

        List<WhiteActionParameter> memberActionParameter = new ArrayList<>();
        // Unlike unCommit, collection runs even when the root has no members; the emptiness check
        // is made on the result instead.
        collectActionParameter(rootParameter, memberActionParameter);

        if (CollectionUtils.isNotEmpty(memberActionParameter)) {
            for (WhiteActionParameter actionParameter : memberActionParameter) {
                // Member log lines show the root's action type, not the member's own.
                LOGGER.warn("commitMemberService: {}, actionType: {}",
                    LogHelper.log(actionParameter.getDataParameter().getCurrService()),
                    rootParameter.getActionType());

                commitServiceInfo(actionParameter);
            }
        }
    }

}
