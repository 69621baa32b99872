/*
 * Builds the retry action tree for a batch request: a root action for the target service, holding
 * a rebuilt batch request, plus one member action per service in the given list. buildAction makes
 * the root first, attaches a new batch request copied from the old one, then adds the member
 * actions. Members whose new service info comes back empty are left out. For modify and delete
 * members, the latest history record becomes the previous state; a missing record stops the whole
 * build with a 404 bad request.
 */
package com.huawei.dsoe.dsoemanagementservice.business.builder.retry;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.business.builder.WhiteServiceInfoBaseBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.dao.HistoryServiceDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.util.retry.RetryAcCascadeCommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryAcParamCascadeBatchBuilder extends WhiteServiceInfoBaseBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(RetryAcParamCascadeBatchBuilder.class);

    private final RequestInfo batchRequestInfo;
    private final ServiceInfo targetServiceInfo;
    /**
     * Filled in the constructor with the caller's elements, so later changes to the caller's list
     * do not change which members are built.
     */
    private final List<ServiceInfo> needOperSrvInfoList = new ArrayList<>();
    private final HistoryServiceDao historyServiceDao;

    public RetryAcParamCascadeBatchBuilder(RequestInfo batchRequest, ServiceInfo targetServiceInfo,
        List<ServiceInfo> needOperSrvInfoList) {
        batchRequestInfo = batchRequest;
        this.targetServiceInfo = targetServiceInfo;
        this.needOperSrvInfoList.addAll(needOperSrvInfoList);
        // Taken from the Spring context at construction time, so the context must be ready before
        // this builder is created.
        historyServiceDao = SpringContextUtil.getBean(HistoryServiceDao.class);
    }

    public CascadingActionParameter buildAction() throws ServiceException {
        CascadingActionParameter rootActionParameter = createRootActionParameter();
        // The root carries the rebuilt batch request, not the original one passed to the
        // constructor.
        rootActionParameter.setBatchRequestInfo(createNewBatchRequest(batchRequestInfo));

        List<CascadingActionParameter> memberActionList = createMemberActionList();
        rootActionParameter.getMemberActionParameterList().addAll(memberActionList);
        return rootActionParameter;
    }

    private RequestInfo createNewBatchRequest(RequestInfo oldBatchRequestInfo) throws ServiceException {
        // The action type, id, comment and timeout are all taken from the old batch request.
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(ActionType.fromName(oldBatchRequestInfo.getActionType()),
            oldBatchRequestInfo.getId(), oldBatchRequestInfo.getReqComment(), "false",
            oldBatchRequestInfo.getReqTimeout());
        // Reads the HTTP context from a thread-local, so this must run on the thread where that
        // context was set.
        RequestInfo newBatchRequestInfo = RetryAcCascadeCommonUtil.makeNewRequestInfo(
            HttpContextThreadLocalUtil.getGlobalHttpContext(), targetServiceInfo, reqBasicInfo,
            oldBatchRequestInfo.getCustomizedParam());
        newBatchRequestInfo.setIntentProvisonState(oldBatchRequestInfo.getIntentProvisonState());
        // copy member requests
        newBatchRequestInfo.getMemberRequests().addAll(oldBatchRequestInfo.getMemberRequests());
        return newBatchRequestInfo;
    }

    private List<CascadingActionParameter> createMemberActionList() throws ServiceException {
        List<CascadingActionParameter> memberActionList = new ArrayList<>(needOperSrvInfoList.size());
        for (ServiceInfo tempService : needOperSrvInfoList) {
            // An empty result is skipped. For example, three services with one empty result give
            // two member actions.
            Optional<CascadingActionParameter> tempAction = buildActionParameter(tempService);
            if (tempAction.isPresent()) {
                memberActionList.add(tempAction.get());
            }
        }
        return memberActionList;
    }

    private Optional<CascadingActionParameter> buildActionParameter(ServiceInfo oldServiceInfo)
        throws ServiceException {
        RequestInfo oldRequestInfo = oldServiceInfo.getRequestInfo();
        ActionType reqActionType = ActionType.fromName(oldRequestInfo.getActionType());
        // Stays null for action types other than modify and delete, so those members have no
        // previous state.
        ServiceInfo prevServiceInfo = null;

        // if action type is modify or delete, need preSerInfo.
        if (reqActionType.equals(ActionType.MODIFY) || reqActionType.equals(ActionType.DELETE)) {
            ServiceInfo latestHisService = historyServiceDao.getLatestMoById(oldServiceInfo.getId());
            if (null == latestHisService) {
                LOGGER.error("Service {} history is null.", oldServiceInfo.getId());
                // Throwing here ends buildAction for the whole batch; no partial member list is
                // returned.
                throw new BadReqException(ExceptionErrorCode.HISTORY_SERVICE_NOT_EXIST, 404);
            }
            prevServiceInfo = latestHisService;
        }
        Optional<ServiceInfo> newServiceInfo = RetryAcCascadeCommonUtil.buildNewServiceInfo(oldServiceInfo,
            batchRequestInfo);

        if (newServiceInfo.isPresent()) {
            // Links each member request to the batch request by its id.
            newServiceInfo.get().getRequestInfo().setParentID(batchRequestInfo.getId());

            // Members pass true as the last argument, while the root passes false.
            CascadingActionParameter actionParameter = new CascadingActionParameter(prevServiceInfo,
                newServiceInfo.get(), ActionType.RETRY, true);
            RetryAcCascadeCommonUtil.resetActionParameter(actionParameter);
            return Optional.of(actionParameter);
        }
        return Optional.empty();
    }

    private CascadingActionParameter createRootActionParameter() throws ServiceException {
        ServiceInfo newServiceInfo = RetryAcCascadeCommonUtil.buildNewServiceInfo(targetServiceInfo,
            batchRequestInfo).get();
        // The root has no previous service info; only modify and delete members get one.
        return new CascadingActionParameter(null, newServiceInfo, ActionType.RETRY, false);
    }
}
