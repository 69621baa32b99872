/*
 * Builds one cascading rollback parameter from a list of uncommitted services and a list of
 * committed services. Each service has its state checked and any failed state mapped to its stage
 * state, gets a new request linked to the batch request, and is wrapped as a manual ROLLBACK job.
 * Uncommitted services are flagged rollbackUnCommited, and committed MODIFY services get their
 * latest history snapshot as the previous service. The first parameter becomes the target: it
 * holds every parameter, itself included, as members and carries a new batch request built from
 * the original.
 */
package com.huawei.dsoe.dsoemanagementservice.business.builder;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.StateMgr;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.JobType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.HistoryServiceDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 级联回退ServiceInfo的构造
 *
 */
public class RollbackServiceInfoCascadeBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(RollbackServiceInfoCascadeBuilder.class);

    private final RequestInfo batchRequest;

    private final String force;

    private final List<ServiceInfo> uncommitServices;

    private final List<ServiceInfo> commitServices;

    private final HistoryServiceDao historyServiceDao;

    private final CommonHandler commonHandler;

    /**
     * Both lists must be non-null, because build takes their sizes before the emptiness checks.
     * Together they must hold at least one service, or build fails at get(0).
     */
    public RollbackServiceInfoCascadeBuilder(RequestInfo batchRequest, List<ServiceInfo> uncommitServices,
        List<ServiceInfo> commitServices, String force) {
        this.batchRequest = batchRequest;
        this.force = force;
        this.uncommitServices = uncommitServices;
        this.commitServices = commitServices;
        historyServiceDao = (HistoryServiceDao) SpringContextUtil.getBean("historyServiceDao");
        commonHandler = SpringContextUtil.getBean(CommonHandler.class);
    }

    public CascadingActionParameter build() throws ServiceException {
        List<CascadingActionParameter> memberActionParams = new ArrayList<>(uncommitServices.size() + commitServices
            .size());
        // Uncommitted services are added first. The target is therefore the first uncommitted
        // service if there is one, and otherwise the first committed service.
        if (CollectionUtils.isNotEmpty(uncommitServices)) {
            for (ServiceInfo serviceInfo : uncommitServices) {
                CascadingActionParameter actionParameter = buildActionParameter(serviceInfo, false);
                actionParameter.getActionParameter().setRollbackUnCommited(true);
                initActionBean(actionParameter);
                memberActionParams.add(actionParameter);
            }
        }
        if (CollectionUtils.isNotEmpty(commitServices)) {
            for (ServiceInfo serviceInfo : commitServices) {
                CascadingActionParameter actionParameter = buildActionParameter(serviceInfo, true);
                initActionBean(actionParameter);
                memberActionParams.add(actionParameter);
            }
        }
        CascadingActionParameter targetParameter = memberActionParams.get(0);
        // The target is placed in its own member list along with every other parameter.
        targetParameter.getMemberActionParameterList().addAll(memberActionParams);
        ActionType actionType = ActionType.fromName(batchRequest.getActionType());
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(actionType, batchRequest.getId(),
                batchRequest.getReqComment(),
                Boolean.FALSE.toString(), batchRequest.getReqTimeout());
        // Unlike the member requests, which pass null, the batch request keeps the original
        // batch's customized parameters.
        RequestInfo batchRequestInfo = commonHandler.makeRequestInfo(HttpContextThreadLocalUtil.getGlobalHttpContext(),
                targetParameter.getDataParameter().getCurrService(), reqBasicInfo,
                batchRequest.getCustomizedParam());
        // The body, the service id and a ROLLBACKED intent are copied onto the new batch request
        // after it is created.
        batchRequestInfo.setReqBody(batchRequest.getReqBody());
        batchRequestInfo.setIsForceRollback(force);
        batchRequestInfo.setServiceID(batchRequest.getServiceID());
        batchRequestInfo.setIntentProvisonState(ProvisionStateEnum.ROLLBACKED.getName());
        targetParameter.setBatchRequestInfo(batchRequestInfo);
        return targetParameter;
    }

    private CascadingActionParameter buildActionParameter(ServiceInfo serviceInfo, boolean isCommitService)
        throws ServiceException {
        // The check runs first, so an invalid state throws before this service's request is
        // replaced. Services handled earlier in the loop have already been changed by then.
        checkAndResetParameterState(serviceInfo);
        RequestInfo requestInfo = serviceInfo.getRequestInfo();
        ActionType actionType = ActionType.fromName(requestInfo.getActionType());
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(actionType, requestInfo.getId(), requestInfo.getReqComment(),
                Boolean.FALSE.toString(), requestInfo.getReqTimeout());
        RequestInfo requestInfoNew = commonHandler.makeRequestInfo(HttpContextThreadLocalUtil.getGlobalHttpContext(),
                serviceInfo, reqBasicInfo, null);
        requestInfoNew.setIsForceRollback(force);
        requestInfoNew.setParentID(batchRequest.getId());
        serviceInfo.setRequestInfo(requestInfoNew);
        serviceInfo.setIntentProvisonState(ProvisionStateEnum.ROLLBACKED.getName());
        ServiceInfo preService = null;
        // Uncommitted services always get a null previous service.
        if (isCommitService) {
            preService = getPreService(serviceInfo);
        }
        return new CascadingActionParameter(preService, serviceInfo, ActionType.ROLLBACK);
    }

    private ServiceInfo getPreService(ServiceInfo currentService) throws ServiceException {
        RequestInfo requestInfo = currentService.getRequestInfo();
        ActionType actionType = ActionType.fromName(requestInfo.getActionType());
        // Only MODIFY reads the latest history snapshot, and a missing one ends with a 404
        // BadReqException. DELETE and every other action type return null here.
        if (actionType.equals(ActionType.MODIFY)) {
            ServiceInfo latestService = historyServiceDao.getLatestMoById(currentService.getId());
            if (null == latestService) {
                LOGGER.error("Service {} history is null!", currentService.getId());
                throw new BadReqException(ExceptionErrorCode.HISTORY_SERVICE_NOT_EXIST, 404);
            }
            return latestService;
        }
        return null;
    }

    private void checkAndResetParameterState(ServiceInfo serviceInfo) throws ServiceException {
        String state = serviceInfo.getProvisonState();
        ProvisionStateEnum currentState = ProvisionStateEnum.fromName(state);
        StateMgr stateMgr = StateMgr.getInstance();
        // Unlike the single-service builder, INIT is rejected here, and TERMINATEFAILED, like
        // every failed state, is mapped to its stage state.
        if (!stateMgr.isFailedState(currentState) && !stateMgr.isStageState(currentState)) {
            LOGGER.error("{} TaskMgr:preRollback currentState is invalid.currentState:{}", LogHelper.log(serviceInfo),
                currentState.getName());
            throw new InnerServiceException(ExceptionErrorCode.SERVICE_ROLLBACK_SUCCESS);
        }
        if (stateMgr.isFailedState(currentState)) {
            currentState = stateMgr.getStageState(currentState);
        }
        serviceInfo.setProvisonState(currentState.getName());
    }

    private void initActionBean(CascadingActionParameter parameter) {
        // The flags are set on the inner action parameter, not on the cascading wrapper.
        parameter.getActionParameter().setManualRollback(true);
        parameter.getActionParameter().setJobType(JobType.ROLLBACK);
    }

}
