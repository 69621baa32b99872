/*
 * Rebuilds the action-parameter tree for retrying a batch request, or for retrying a batch
 * deletion, from the child requests stored under that batch request, and wraps the tree with a
 * fresh parent request. build() first calls rebuildActionParameterByRequest, which loads the child
 * requests by parent id and reloads and validates the services involved. In the normal path these
 * are the services with child requests plus their ancestors; in the delete path they are every
 * current member of the root. Each non-root service becomes a WhiteActionParameter, and every
 * parameter is attached to its parent's member list by parent service id. Services whose current
 * request is a child request get a new request parented to the batch id, with their state moved
 * back one stage; the others are carried along as they are, or as delete actions when isDelete is
 * set. build() then sets the provision state, job type, intent state and action type on the batch
 * parameter.
 */
package com.huawei.dsoe.dsoemanagementservice.business.builder;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.StateMgr;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.JobType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.HistoryServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.MemberServiceDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceCommonValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * batch retry or delete retry builder
 *
 */
public class RetryActionParameterBatchBuilder extends WhiteServiceInfoBaseBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(RetryActionParameterBatchBuilder.class);

    /**
     * The earlier batch request being retried. Its id is used to find the child requests, is
     * reused as the id of the new parent request, and is set as parent id on every rebuilt member
     * request.
     */
    private final RequestInfo batchRequestInfo;

    private final ServiceInfo rootServiceInfo;

    private final ServiceCommonValidator serviceCommonValidator;

    /**
     * Switches how services are reloaded, how services outside the retried requests are wrapped,
     * where recycle-bin and customized parameters come from, and which provision state the batch
     * gets.
     */
    private final boolean isDelete;

    private final HistoryServiceDao historyServiceDao;

    private final RequestDao requestDao;

    private final ServiceDao serviceDao;

    private final MemberServiceDaoImpl memberServiceDao;

    /**
     * Built over the same root service. It is used for status checks and for building delete-flow
     * service info for members whose requests are not being retried.
     */
    private final DeleteBaseBatchBuilder deleteBaseBatchBuilder;

    /**
     *
     * @param rootServiceInfo   the root service parameter
     * @param batchRequest  the rootRequestInfo of retry request
     * @param isDelete is the retry request for deletion
     */
    public RetryActionParameterBatchBuilder(ServiceInfo rootServiceInfo, RequestInfo batchRequest, boolean isDelete) {
        // Collaborators are looked up through SpringContextUtil, by class or by the bean names
        // "serviceDao" and "memberServiceDao" with casts, rather than being injected.
        batchRequestInfo = batchRequest;
        this.rootServiceInfo = rootServiceInfo;
        this.isDelete = isDelete;
        this.requestDao = SpringContextUtil.getBean(RequestDao.class);
        this.serviceDao = (ServiceDao) SpringContextUtil.getBean("serviceDao");
        this.historyServiceDao = SpringContextUtil.getBean(HistoryServiceDao.class);
        this.serviceCommonValidator = SpringContextUtil.getBean(ServiceCommonValidator.class);
        this.memberServiceDao = (MemberServiceDaoImpl) SpringContextUtil.getBean("memberServiceDao");
        this.deleteBaseBatchBuilder = new DeleteBaseBatchBuilder(rootServiceInfo);
    }

    /**
     * build the rootActionParameter
     *
     * @return the rootActionParameter
     * @throws ServiceException the ServiceException
     */
    public BatchWhiteActionParameter build() throws ServiceException {
        // The tree must exist first because setParameterState inspects the root parameter's member
        // list and current service state.
        WhiteActionParameter rootActionParameter = rebuildActionParameterByRequest();
        // 构建批重试或者删除重试的父请求
        final ActionType actionType = ActionType.fromName(batchRequestInfo.getActionType());
        // The new parent request reuses the old batch id, comment and timeout and passes "false"
        // in the auto-rollback position, matching the argument order used in buildNewServiceInfo.
        final ReqBasicInfo reqBasicInfo =
                new ReqBasicInfo(actionType, batchRequestInfo.getId(), batchRequestInfo.getReqComment(), "false",
                        batchRequestInfo.getReqTimeout());
        // The root service gets a new request built with the inherited makeRequestInfo, using the
        // old batch request's customized parameters and the thread-local HTTP context.
        RequestInfo newBatchRequestInfo = makeRequestInfo(HttpContextThreadLocalUtil.getGlobalHttpContext(),
                rootServiceInfo, reqBasicInfo, batchRequestInfo.getCustomizedParam());
        // 重试放通后记录重试前的请求状态
        newBatchRequestInfo.setIntentProvisonState(batchRequestInfo.getIntentProvisonState());
        BatchWhiteActionParameter batchWhiteActionParameter =
                new BatchWhiteActionParameter(rootActionParameter, newBatchRequestInfo);
        // The provision state is set only after the wrapper exists, because it depends on both the
        // isDelete flag and the rebuilt tree.
        setParameterState(rootActionParameter, batchWhiteActionParameter);
        batchWhiteActionParameter.setJobType(JobType.RETRY);
        // The intent state and action type are copied from the old batch request by name, so the
        // retry reports the same intent as the original batch.
        batchWhiteActionParameter.setIntentProvisionState(ProvisionStateEnum.fromName(batchRequestInfo.getIntentProvisonState()));
        batchWhiteActionParameter.setActionType(ActionType.fromName(batchRequestInfo.getActionType()));
        return batchWhiteActionParameter;
    }

    /**
     * isDelete is checked first, so a delete retry gets TERMINATEFAILED even when the root has no
     * members. Otherwise, an empty member list keeps the root's own state, and a non-empty one
     * gives INIT.
     */
    private void setParameterState(final WhiteActionParameter rootActionParameter,
                                   final BatchWhiteActionParameter batchWhiteActionParameter) throws ServiceException {
        if (isDelete) {
            // 如果是删除流程，设置状态为删除失败
            batchWhiteActionParameter.setProvisionState(ProvisionStateEnum.TERMINATEFAILED);
        } else if (CollectionUtils.isEmpty(rootActionParameter.getMemberActionParameterList())) {
            // 根参数无成员时，沿用根服务的当前状态
            batchWhiteActionParameter.setProvisionState(ProvisionStateEnum.fromName(
                    rootActionParameter.getDataParameter().getCurrService().getProvisonState()));
        } else {
            // 设置root服务的状态为init
            batchWhiteActionParameter.setProvisionState(ProvisionStateEnum.INIT);
        }
    }

    /**
     * 根据子请求关系构建成树结构
     *
     * @return 根Parameter的对象树
     * @throws ServiceException 异常
     */
    private WhiteActionParameter rebuildActionParameterByRequest() throws ServiceException {
        // The children of the old batch request are found by its id used as parent id. One request
        // is expected per touched service.
        List<RequestInfo> requestInfoList = requestDao.getMoByParentID(batchRequestInfo.getId());
        List<String> needOperateRequestIds = new ArrayList<>(requestInfoList.size());
        // This call also fills needOperateRequestIds. The returned map may hold the root and
        // ancestor services that have no request of their own.
        Map<String, ServiceInfo> serviceInfoCache = reloadServiceByRequests(requestInfoList, needOperateRequestIds);
        List<WhiteActionParameter> memberActionParameterCache = new ArrayList<>(requestInfoList.size());
        Map<String, List<WhiteActionParameter>> parentServiceInfoMap = new HashMap<>(requestInfoList.size());
        // Iteration follows the LinkedHashMap's insertion order. The root is skipped here and
        // built separately below, so it never appears as its own member.
        for (ServiceInfo serviceInfo : serviceInfoCache.values()) {
            if (serviceInfo.getId().equals(rootServiceInfo.getId())) {
                continue;
            }
            WhiteActionParameter actionParameter = buildActionParameter(serviceInfo, needOperateRequestIds);
            // The stored service keeps its old request, because buildActionParameter works on a
            // deep copy, so the last request recorded here is the pre-retry one.
            actionParameter.getDataParameter().setLastRequestInfo(serviceInfo.getRequestInfo());
            // Parameters are grouped by parent service id. For example, A under the root and B
            // under A give the map {root:[A], A:[B]}.
            String parentServiceId = serviceInfo.getParentServiceId();
            if (!parentServiceInfoMap.containsKey(parentServiceId)) {
                parentServiceInfoMap.put(parentServiceId, new ArrayList<>());
            }
            parentServiceInfoMap.get(parentServiceId).add(actionParameter);
            memberActionParameterCache.add(actionParameter);
        }
        // Children are linked in a second pass, after every member has been built, so the order in
        // which services were cached does not matter.
        Iterator<WhiteActionParameter> iterator = memberActionParameterCache.iterator();
        while (iterator.hasNext()) {
            WhiteActionParameter memberActionParameter = iterator.next();
            // The lookup uses the current service's id. For rebuilt members this is the deep copy,
            // which keeps the same id.
            List<WhiteActionParameter> subServiceInfos = parentServiceInfoMap.get(memberActionParameter.
                    getDataParameter().getCurrService().getId());
            if (CollectionUtils.isNotEmpty(subServiceInfos)) {
                memberActionParameter.getMemberActionParameterList().addAll(subServiceInfos);
            }
        }

        // The root is built with the same rules as members. Its children are the group keyed by
        // the root id; groups keyed by any other id are attached only to the cached member with
        // that id.
        WhiteActionParameter rootActionParameter = buildActionParameter(rootServiceInfo, needOperateRequestIds);
        rootActionParameter.getDataParameter().setLastRequestInfo(rootServiceInfo.getRequestInfo());
        List<WhiteActionParameter> rootParentMember = parentServiceInfoMap.get(rootServiceInfo.getId());
        if (CollectionUtils.isNotEmpty(rootParentMember)) {
            rootActionParameter.getMemberActionParameterList().addAll(rootParentMember);
        }
        return rootActionParameter;
    }

    /**
     * 重新加载所请求ID对应的服务信息
     *
     * @param requestInfoList 请求信息列表
     * @param needOperateRequestIds 需要重试的请求ID列表
     * @return 服务信息Cache
     * @throws ServiceException 异常
     */
    private Map<String, ServiceInfo> reloadServiceByRequests(List<RequestInfo> requestInfoList,
                                                             List<String> needOperateRequestIds) throws ServiceException {
        // All child request ids are collected before either path runs, because both reload paths
        // and buildActionParameter check membership against this list.
        requestInfoList.forEach(req -> needOperateRequestIds.add(req.getId()));
        if (isDelete) {
            return reloadService4Delete(needOperateRequestIds);
        }
        Map<String, ServiceInfo> serviceInfoCache = new LinkedHashMap<>();
        for (RequestInfo requestInfo : requestInfoList) {
            // A child request on the root itself only triggers validation of the root. The root is
            // not cached here unless an ancestor walk reaches it.
            if (requestInfo.getServiceID().equals(rootServiceInfo.getId())) {
                serviceCommonValidator.checkUnCommitState(rootServiceInfo);
                serviceCommonValidator.checkRollbackAndFinishedService(rootServiceInfo);
            } else {
                ServiceInfo serviceInfo =
                        serviceCommonValidator.validateRetryMemberServiceAndRequest(requestInfo.getServiceID());
                // The validator may return null for a member; that service is then left out of the
                // tree.
                if (serviceInfo == null) {
                    continue;
                }
                serviceInfoCache.put(serviceInfo.getId(), serviceInfo);
                String parentServiceID = serviceInfo.getParentServiceId();
                // The walk goes up the parent chain and loads each ancestor not yet cached,
                // stopping at a null parent id or at a cached ancestor. For example, for C→B→A, C,
                // B and A are loaded once, and a later sibling of C under B stops at B.
                while (parentServiceID != null && !serviceInfoCache.containsKey(parentServiceID)) {
                    ServiceInfo parentServiceInfo = serviceDao.getMoById(parentServiceID);
                    serviceInfoCache.put(parentServiceID, parentServiceInfo);
                    parentServiceID = parentServiceInfo.getParentServiceId();
                }
            }
        }
        return serviceInfoCache;
    }

    /**
     * In the delete path, every current member of the root tree is reloaded individually. The root
     * is validated like in the normal path, members without a child request get the
     * uncommitted-status check, and members with one get the retry validation.
     */
    private Map<String, ServiceInfo> reloadService4Delete(List<String> needOperateRequestIds) throws ServiceException {
        List<ServiceInfo> serviceInfos = memberServiceDao.queryCurrentByRootServiceId(rootServiceInfo.getId());
        Map<String, ServiceInfo> serviceInfoCache = new LinkedHashMap<>();
        for (ServiceInfo info : serviceInfos) {
            ServiceInfo serviceInfo = serviceDao.getMoById(info.getId());
            serviceInfoCache.put(serviceInfo.getId(), serviceInfo);
            if (rootServiceInfo.getId().equals(serviceInfo.getId())){
                serviceCommonValidator.checkUnCommitState(rootServiceInfo);
                serviceCommonValidator.checkRollbackAndFinishedService(rootServiceInfo);
                continue;
            }
            if (!needOperateRequestIds.contains(serviceInfo.getRequestInfo().getId())){
                deleteBaseBatchBuilder.checkUncommitServiceStatus(serviceInfo);
                continue;
            }
            serviceCommonValidator.validateRetryMemberServiceAndRequest(serviceInfo.getId());
        }
        return serviceInfoCache;
    }

    /**
     * 构建ActionParameter
     *
     * @param serviceInfo 服务信息
     * @param needOperateRequestIds 需要操作的请求ID
     * @return ActionParameter
     * @throws ServiceException 异常
     */
    private WhiteActionParameter buildActionParameter(ServiceInfo serviceInfo, List<String> needOperateRequestIds)
            throws ServiceException {
        // Services whose current request is not among the child requests are not re-run. In the
        // normal path they are wrapped with no previous service and a false flag; in the delete
        // path they become delete actions.
        RequestInfo oldRequestInfo = serviceInfo.getRequestInfo();
        if (!needOperateRequestIds.contains(oldRequestInfo.getId())) {
            return isDelete ? buildActionParameter4Delete(serviceInfo) : new WhiteActionParameter(null,
                    serviceInfo, ActionType.RETRY, false);
        }

        WhiteActionParameter actionParameter;
        // A finished request with a 2xx result code is not redone. For example, a finished request
        // with code 200 is wrapped as is, while one with code 500, or an unfinished one, is
        // rebuilt below.
        if (IsFinish.TRUE.getName().equals(oldRequestInfo.getIsFinished()) &&
                HttpStatus.isSuccess(oldRequestInfo.getResultHTTPCode())) {
            actionParameter = new WhiteActionParameter(serviceInfo, serviceInfo, ActionType.RETRY, false);
        } else {
            ActionType actionType = ActionType.fromName(oldRequestInfo.getActionType());
            ServiceInfo prevServiceInfo = null;
            // Only MODIFY and DELETE need a previous state, and it comes from the latest history
            // record. A missing history record fails with HISTORY_SERVICE_NOT_EXIST and status
            // 404; other action types keep a null previous service.
            if (actionType.equals(ActionType.MODIFY) || actionType.equals(ActionType.DELETE)) {
                ServiceInfo latestHisService = historyServiceDao.getLatestMoById(serviceInfo.getId());
                if (null == latestHisService) {
                    LOGGER.error("Service {} history is null.", serviceInfo.getId());
                    throw new BadReqException(ExceptionErrorCode.HISTORY_SERVICE_NOT_EXIST, 404);
                } else {
                    prevServiceInfo = latestHisService;
                }
            }
            ServiceInfo newServiceInfo = buildNewServiceInfo(serviceInfo);
            // The rebuilt request is parented to the old batch id, which is also the id the new
            // parent request reuses at build().
            newServiceInfo.getRequestInfo().setParentID(batchRequestInfo.getId());
            actionParameter = new WhiteActionParameter(prevServiceInfo, newServiceInfo, ActionType.RETRY, true);
            // This rejects states other than INIT or a failed state, then moves the copy back one
            // stage.
            resetActionParameter(actionParameter);
        }
        return actionParameter;
    }

    /**
     * The service is read again from the DAO instead of using the cached instance. The delete
     * builder then derives the target service info from it.
     */
    private WhiteActionParameter buildActionParameter4Delete(ServiceInfo serviceInfo) throws ServiceException {
        ServiceInfo oldService = serviceDao.getMoById(serviceInfo.getId());
        ServiceInfo newServiceInfo = deleteBaseBatchBuilder.buildNewServiceInfo4DeleteFlow(oldService);
        return new WhiteActionParameter(oldService, newServiceInfo, ActionType.DELETE);
    }

    /**
     * 构建新的服务信息
     *
     * @param serviceInfo 服务实体
     * @return 新的服务信息
     * @throws ServiceException 服务异常
     */
    private ServiceInfo buildNewServiceInfo(ServiceInfo serviceInfo) throws ServiceException {
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
        // A deep copy is used so that the caller's ServiceInfo keeps its old request, which is
        // later recorded as the last request.
        ServiceInfo newServiceInfo = DeepCopyOperator.copy(serviceInfo);
        RequestInfo requestInfo = serviceInfo.getRequestInfo();
        ActionType actionType = ActionType.fromName(requestInfo.getActionType());
        final ReqBasicInfo reqBasicInfo =
                new ReqBasicInfo(actionType, requestInfo.getId(), requestInfo.getReqComment(),
                        requestInfo.getIsAutoRollback(), requestInfo.getReqTimeout());
        // In a delete retry, the recycle-bin flag and customized parameters come from the batch
        // request; otherwise they come from the member's own old request. An empty flag leaves
        // whatever makeRequestInfo produced.
        final String toRecycleBin = isDelete ? batchRequestInfo.getToRecycleBin() : requestInfo.getToRecycleBin();
        final JsonNode custom = isDelete ? batchRequestInfo.getCustomizedParam() : requestInfo.getCustomizedParam();
        requestInfo = makeRequestInfo(context, newServiceInfo, reqBasicInfo, custom);
        if (StringUtils.isNotEmpty(toRecycleBin)) {
            requestInfo.setToRecycleBin(toRecycleBin);
        }
        newServiceInfo.setRequestInfo(requestInfo);
        return newServiceInfo;
    }

    /**
     * 重新设置新请求的数据
     *
     * @param parameter ActionParameter
     * @throws ServiceException 异常
     */
    private void resetActionParameter(WhiteActionParameter parameter) throws ServiceException {
        // Only INIT or a state that StateMgr reports as failed may be retried; anything else
        // throws SERVICE_ROLLBACK_SUCCESS. The state is then set to StateMgr's previous stage, and
        // the current service's new request is marked unfinished.
        parameter.setActionType(ActionType.RETRY);
        parameter.setJobType(JobType.RETRY);
        ProvisionStateEnum currentState =
                ProvisionStateEnum.fromName(parameter.getDataParameter().getCurrService().getProvisonState());
        StateMgr stateMgr = StateMgr.getInstance();
        if (!currentState.equals(ProvisionStateEnum.INIT) && !stateMgr.isFailedState(currentState)){
            LOGGER.error("{} TaskMgr:preRetryFaild currentState is invlaid.currentState:{}",
                    LogHelper.log(parameter.getDataParameter().getCurrService()), currentState.getName());
            throw new InnerServiceException(ExceptionErrorCode.SERVICE_ROLLBACK_SUCCESS);
        }
        ProvisionStateEnum prevStage = stateMgr.getPrevStageState(currentState);
        ServiceInfo serviceInfo = parameter.getDataParameter().getCurrService();
        serviceInfo.setProvisonState(prevStage.getName());
        serviceInfo.getRequestInfo().setIsFinished(IsFinish.FALSE.getName());
    }
}
